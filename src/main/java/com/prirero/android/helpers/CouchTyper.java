package com.prirero.android.helpers;

/**
 * Reads typed values out of the untyped maps of the event's documents.
 */
public class CouchTyper {

    public static String toString(Object value) {
        return value == null ? null : value.toString();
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
