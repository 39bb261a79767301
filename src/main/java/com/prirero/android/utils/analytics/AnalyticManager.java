package com.prirero.android.utils.analytics;

import com.prirero.android.utils.analytics.events.AnalyticEvent;

import timber.log.Timber;

/**
 * Collects the app's analytics events. No analytics service is wired, so they go to the app log.
 */
public final class AnalyticManager {

    private static final AnalyticManager instance = new AnalyticManager();

    public static AnalyticManager getInstance() {
        return instance;
    }

    public void add(AnalyticEvent event) {
        Timber.i("Analytics: %s", event);
    }
}
