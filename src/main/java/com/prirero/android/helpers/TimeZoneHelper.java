package com.prirero.android.helpers;

import org.joda.time.DateTimeZone;

import java.util.TimeZone;

public final class TimeZoneHelper {

    private TimeZoneHelper() {
    }

    /** The zone the device is set to now. */
    public static DateTimeZone getDeviceTimeZone() {
        return DateTimeZone.forTimeZone(TimeZone.getDefault());
    }
}
