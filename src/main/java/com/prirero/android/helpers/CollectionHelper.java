package com.prirero.android.helpers;

import java.util.Collections;
import java.util.Map;

public final class CollectionHelper {

    private CollectionHelper() {
    }

    /** The map, or an empty one for null. */
    public static <K, V> Map<K, V> nullToEmpty(Map<K, V> map) {
        return map != null ? map : Collections.emptyMap();
    }
}
