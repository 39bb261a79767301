package com.prirero.android.utils.analytics.events;

/**
 * The app is being used (a screen shown or left).
 */
public class UsageEvent extends AnalyticEvent {

    @Override
    public String getName() {
        return "usage";
    }
}
