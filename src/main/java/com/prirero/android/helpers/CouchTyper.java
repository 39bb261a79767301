package com.prirero.android.helpers;

/**
 * Reads typed values out of the untyped maps of the event's documents.
 */
public class CouchTyper {

    public static String toString(Object value) {
        return value == null ? null : value.toString();
    }

    /** A number, or a string of digits, as a Long; null for anything else. */
    public static Long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? null : Long.valueOf(value.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static boolean toBoolean(Object value, boolean defaultValue) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }
}
