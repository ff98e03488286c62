package com.quanetia.android.util;

/**
 * Loads classes and makes instances by name.
 */
public class ReflectHelper {

    private ReflectHelper() {
        throw new AssertionError();
    }

    /**
     * The class named className, or null when there is none.
     */
    public static Class<?> getClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A new instance made by the class's no-argument constructor, or null when it cannot be made.
     */
    public static Object getClassInstance(Class<?> clazz) {
        if (clazz == null) {
            return null;
        }
        try {
            java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
