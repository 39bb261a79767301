// PLACEHOLDER owned by the helpers task
package com.prirero.android.utils;

import java.util.Map;

public class RenderValues {
    private final Map<String, Object> values;

    public RenderValues(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String key) {
        return values.get(key);
    }
}
