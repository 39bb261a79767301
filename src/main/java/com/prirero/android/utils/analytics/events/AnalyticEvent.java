package com.prirero.android.utils.analytics.events;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An analytics event: a name, when it happened and its properties.
 */
public abstract class AnalyticEvent {

    public final long timestamp = System.currentTimeMillis();
    public final Map<String, Object> properties = new LinkedHashMap<>();

    public abstract String getName();

    @Override
    public String toString() {
        return getName() + "@" + timestamp + properties;
    }
}
