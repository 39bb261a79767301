package com.couchbase.lite;

/**
 * Stand-in for Couchbase Lite's Manager (not served by any registry): only the log switches the app
 * calls. It keeps whether the database logs warnings.
 */
public class Manager {

    private static boolean warnLogsEnabled = false;

    public static void enableAllWarnLogs() {
        warnLogsEnabled = true;
    }

    public static void disableAllLogs() {
        warnLogsEnabled = false;
    }
}
