package com.prirero.android.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The values a mustache template is rendered against: a copy of the given map, open to additions.
 */
public class RenderValues extends HashMap<String, Object> {

    protected RenderValues() {
    }

    public RenderValues(Map<String, ?> values) {
        super(values);
    }
}
