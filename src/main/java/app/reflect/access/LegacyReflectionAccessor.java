/*
 * Makes a reflected member accessible by calling setAccessible(true) directly.
 */
package app.reflect.access;

import java.lang.reflect.AccessibleObject;

final class LegacyReflectionAccessor extends ReflectionAccessor {
    LegacyReflectionAccessor() {
    }

    @Override
    public void makeAccessible(AccessibleObject ao) {
        ao.setAccessible(true);
    }
}
