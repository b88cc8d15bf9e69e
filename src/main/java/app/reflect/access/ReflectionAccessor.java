package app.reflect.access;

import app.reflect.JavaVersion;

import java.lang.reflect.AccessibleObject;

/**
 * Picks one accessor per JVM when the class loads; callers share it via getInstance.
 */
public abstract class ReflectionAccessor {
    private static final ReflectionAccessor instance;

    public abstract void makeAccessible(AccessibleObject accessibleObject);

    static {
        // Java 8 and older allow setAccessible directly; newer versions need another accessor
        instance = JavaVersion.getMajorJavaVersion() < 9 ? new LegacyReflectionAccessor() : new ModernReflectionAccessor();
    }

    public static ReflectionAccessor getInstance() {
        return instance;
    }
}
