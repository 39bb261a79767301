package com.prirero.android.reporting.reporter;

import java.util.Map;

/**
 * Reporting of app script failures.
 */
public final class SentryAppScriptsReporter {

    private SentryAppScriptsReporter() {
    }

    /** A script run that failed at its top level, with the script's name and params. */
    public static class TopLevelAppScriptCallException extends RuntimeException {
        public final String jsSourceName;
        public final Map<String, Object> params;

        public TopLevelAppScriptCallException(String message, Throwable cause, String jsSourceName, Map<String, Object> params) {
            super(message + ": " + jsSourceName, cause);
            this.jsSourceName = jsSourceName;
            this.params = params;
        }
    }
}
