/*
 * Current Unix time in whole seconds; 1999 ms truncates to 1.
 */
package com.prirero.android.helpers;

public final class TimeHelper {

    private TimeHelper() {
    }

    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }
}
