/*
 * Compares ints through Integer.compare, so compare(3, 7) is negative.
 */
package com.prirero.android.helpers;

public final class NumberUtils {

    private NumberUtils() {
    }

    public static int compare(int x, int y) {
        return Integer.compare(x, y);
    }
}
