/*
 * Static helpers for null-tolerant equality, comparison and string conversion, and for copying
 * between primitive and boxed arrays.
 */
package com.quanetia.android.util;

public class ObjectUtils {

    @SuppressWarnings("unused")
    private ObjectUtils() {
        throw new AssertionError();
    }

    /**
     * 比较两个对象是否相等。<br>
     * 相同的条件有两个，满足其一即可：<br>
     * 1. obj1 == null ? obj2 == null : obj1.equals(obj2)<br>
     * 2. obj1 == obj2<br>
     *
     * @return true : 相同<br>false: 不相同
     */
    public static boolean isEquals(Object obj1, Object obj2) {
        return obj1 == obj2 || (obj1 == null ? obj2 == null : obj1.equals(obj2));
    }

    /**
     * 如果为null，转为长度为0的字符串
     */
    public static String nullStrToEmpty(Object s) {
        return (s == null ? "" : (s instanceof String ? (String) s : s.toString()));
    }

    public static Long[] transformLongArray(long[] array) {
        Long[] result = new Long[array.length];
        for (int i = 0; i < array.length; i++) {
            // Autoboxing copies each value; a null array throws NullPointerException at length.
            result[i] = array[i];
        }
        return result;
    }

    public static long[] transformLongArray(Long[] array) {
        long[] result = new long[array.length];
        for (int i = 0; i < array.length; i++) {
            // Unboxing fails with NullPointerException on any null element, so every element must
            // be set.
            result[i] = array[i];
        }
        return result;
    }

    public static Integer[] transformIntArray(int[] array) {
        Integer[] result = new Integer[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i];
        }
        return result;
    }

    public static int[] transformIntArray(Integer[] array) {
        int[] result = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i];
        }
        return result;
    }

    public static <V> int compare(V lhs, V rhs) {
        // Nulls sort first: compare(null, 5) is -1, compare(5, null) is 1, and two nulls are 0.
        if (lhs == null) return rhs == null ? 0 : -1;
        if (rhs == null) return 1;
        // Unchecked cast: a lhs that is not Comparable throws ClassCastException here.
        return ((Comparable<V>) lhs).compareTo(rhs);
    }

}
