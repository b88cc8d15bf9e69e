package app.reflect.access;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

final class ModernReflectionAccessor extends ReflectionAccessor {
    private Object theUnsafe;
    private Method objectFieldOffset;
    private Method putBoolean;
    private Field overrideField;

    ModernReflectionAccessor() {
        // From Java 9, setAccessible(true) is refused for members of modules that are not open to
        // this code. Writing the override flag of AccessibleObject through sun.misc.Unsafe
        // bypasses that check; where Unsafe or the flag cannot be reached, the fields stay null.
        try {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field unsafeField = unsafeClass.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            theUnsafe = unsafeField.get(null);
            objectFieldOffset = unsafeClass.getMethod("objectFieldOffset", Field.class);
            putBoolean = unsafeClass.getMethod("putBoolean", Object.class, long.class, boolean.class);
            overrideField = AccessibleObject.class.getDeclaredField("override");
        } catch (Exception e) {
            overrideField = null;
        }
    }

    @Override
    public void makeAccessible(AccessibleObject ao) {
        if (!makeAccessibleWithUnsafe(ao)) {
            // Java 12 and later hide the override field; plain setAccessible still works for
            // open modules and the class path.
            ao.setAccessible(true);
        }
    }

    private boolean makeAccessibleWithUnsafe(AccessibleObject ao) {
        if (overrideField == null) {
            return false;
        }
        try {
            long offset = (Long) objectFieldOffset.invoke(theUnsafe, overrideField);
            putBoolean.invoke(theUnsafe, ao, offset, true);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
