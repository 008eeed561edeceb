/*
 * Finds the neighbour of a value in an array, either before it (getLast) or after it (getNext),
 * optionally wrapping around at the ends. The generic overloads locate the first element equal to
 * cur via ObjectUtils.isEquals. They return defaultValue, or null, when the array is empty, cur is
 * absent, or an edge is reached without wrapping. The int and long overloads box the array through
 * ObjectUtils and delegate to the generic versions.
 */
package com.brisara.traffic.jiepledge;

/**
 * 数组相关函数集合
 */
public class ArrayUtils {

    private ArrayUtils() {
        // Throwing from the private constructor stops instantiation, even through reflection, so
        // only the static methods are used.
        throw new AssertionError();
    }

    public static <V> boolean isEmpty(V[] array) {
        return array == null || array.length == 0;
    }

    /**
     * 获取数组中上一个元素
     *
     * @param strings      要取元素的数组
     * @param cur          当前元素
     * @param defaultValue 默认返回值
     * @param isLoop       是否可以循环取值
     */
    public static <V> V getLast(V[] strings, V cur, V defaultValue, boolean isLoop) {
        if (ArrayUtils.isEmpty(strings)) {
            return defaultValue;
        }
        // -1 marks cur as not found; the scan stops at the first match, so with duplicates the
        // first occurrence decides the neighbour.
        int index = -1;
        for (int i = 0; i < strings.length; i++) {
            if (ObjectUtils.isEquals(cur, strings[i])) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return defaultValue;
        }
        // Example: for {a,b,c} with cur a, the result is c when isLoop is true, else defaultValue;
        // cur b gives a.
        if (index == 0) {
            return isLoop ? strings[strings.length - 1] : defaultValue;
        } else {
            return strings[index - 1];
        }
    }

    /**
     * 获取数组中下一个元素
     *
     * @param strings      要取元素的数组
     * @param cur          当前元素
     * @param defaultValue 默认返回值
     * @param isLoop       是否可以循环取值
     */
    public static <V> V getNext(V[] strings, V cur, V defaultValue, boolean isLoop) {
        if (ArrayUtils.isEmpty(strings)) {
            return defaultValue;
        }
        int index = -1;
        for (int i = 0; i < strings.length; i++) {
            if (ObjectUtils.isEquals(cur, strings[i])) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return defaultValue;
        }
        // Example: for {1,2,3} with cur 3, the result is 1 when looping, else defaultValue; cur 2
        // gives 3.
        if (index == strings.length - 1) {
            return isLoop ? strings[0] : defaultValue;
        } else {
            return strings[index + 1];
        }
    }

    /**
     * 获取数组中上一个元素
     *
     * @param strings 要取元素的数组
     * @param cur     当前元素
     * @param isLoop  是否可以循环取值
     */
    public static <V> V getLast(V[] strings, V cur, boolean isLoop) {
        // With a null default, a null result can mean either no neighbour or a null element.
        return getLast(strings, cur, null, isLoop);
    }

    /**
     * 获取数组中下一个元素
     *
     * @param strings 要取元素的数组
     * @param cur     当前元素
     * @param isLoop  是否可以循环取值
     */
    public static <V> V getNext(V[] strings, V cur, boolean isLoop) {
        return getNext(strings, cur, null, isLoop);
    }

    public static long getLast(final long[] source, long cur, long defaultValue, boolean isLoop) {
        // Unlike the generic overloads, an empty primitive array is rejected with an exception
        // instead of returning defaultValue.
        if (source.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        // cur and defaultValue are boxed to Long for the generic search, and the Long result is
        // unboxed on return.
        return getLast(ObjectUtils.transformLongArray(source), cur, defaultValue, isLoop);
    }

    public static long getNext(final long[] source, long cur, long defaultValue, boolean isLoop) {
        if (source.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        return getNext(ObjectUtils.transformLongArray(source), cur, defaultValue, isLoop);
    }

    public static int getLast(final int[] source, int cur, int defaultValue, boolean isLoop) {
        if (source.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        return getLast(ObjectUtils.transformIntArray(source), cur, defaultValue, isLoop);
    }

    public static int getNext(final int[] source, int cur, int defaultValue, boolean isLoop) {
        if (source.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        return getNext(ObjectUtils.transformIntArray(source), cur, defaultValue, isLoop);
    }
}
