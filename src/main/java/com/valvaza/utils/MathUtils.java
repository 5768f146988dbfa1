/*
 * Three-way comparison of longs that returns -1, 0 or 1, with an overload whose flag swaps
 * operands for descending order.
 */
package com.valvaza.utils;

public class MathUtils {

    private MathUtils() {
        // Util
    }

    public static int compareLongs(long lhs, long rhs, boolean asc) {
        if (asc) {
            return compareLongs(lhs, rhs);
        } else {
            return compareLongs(rhs, lhs);
        }
    }

    public static int compareLongs(long lhs, long rhs) {
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }
}
