package com.prirero.android.helpers;

public final class StringUtils {

    private StringUtils() {
    }

    /** True for null, empty or whitespace-only. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** False when either is null. */
    public static boolean contains(String s, String search) {
        return s != null && search != null && s.contains(search);
    }
}
