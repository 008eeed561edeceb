/*
 * Static helpers for null-aware equality and ordering, null-to-string conversion, and
 * element-by-element copying between primitive and boxed int and long arrays.
 */
package com.brisara.traffic.jiepledge;

/**
 * 数据操作函数集合
 */
public class ObjectUtils {
    private ObjectUtils() {
        throw new AssertionError();
    }

    public static boolean isEquals(Object actual, Object expected) {
        // The same reference, including both being null, counts as equal; otherwise a null actual
        // equals only null, and a non-null one defers to its own equals.
        return actual == expected || (actual == null ? expected == null : actual.equals(expected));
    }

    /**
     * null 转成 空字符串
     */
    public static String nullStrToEmpty(Object obj) {
        // Strings pass through unchanged; other objects use toString, e.g. the Integer 5 gives
        // "5".
        return obj == null ? "" : (obj instanceof String ? (String) obj : obj.toString());
    }

    public static Long[] transformLongArray(long[] source) {
        Long[] dest = new Long[source.length];
        for (int i = 0; i < source.length; i++) {
            dest[i] = source[i];
        }
        return dest;
    }

    public static long[] transformLongArray(Long[] source) {
        long[] dest = new long[source.length];
        for (int i = 0; i < source.length; i++) {
            // Unboxing a null element throws NullPointerException, so source must hold no nulls.
            dest[i] = source[i];
        }
        return dest;
    }

    public static Integer[] transformIntArray(int[] source) {
        Integer[] dest = new Integer[source.length];
        for (int i = 0; i < source.length; i++) {
            dest[i] = source[i];
        }
        return dest;
    }

    public static int[] transformIntArray(Integer[] source) {
        int[] dest = new int[source.length];
        for (int i = 0; i < source.length; i++) {
            dest[i] = source[i];
        }
        return dest;
    }

    public static <V> int compare(V a, V b) {
        // Nulls sort first: compare(null, x) is -1 for any non-null x. A non-null a must be
        // Comparable, or the cast throws ClassCastException.
        if (a == null) {
            return b == null ? 0 : -1;
        } else if (b == null) {
            return 1;
        } else {
            Comparable ca = (Comparable) a;
            return ca.compareTo(b);
        }
    }
}
