package com.prirero.android.reporting;

import timber.log.Timber;

/**
 * Breadcrumbs: the trail of screens and actions, left in the app log.
 */
public final class ReportingUtils {

    private ReportingUtils() {
    }

    public static void leaveBreadcrumb(String breadcrumb) {
        Timber.i("Breadcrumb: %s", breadcrumb);
    }

    public static void leaveOpenScreenBreadcrumb(String screen) {
        leaveBreadcrumb("open screen " + screen);
    }

    public static void leaveCloseScreenBreadcrumb(String screen) {
        leaveBreadcrumb("close screen " + screen);
    }
}
