package com.prirero.android.models.ds;

import java.util.List;
import java.util.Map;

/**
 * Receives a data source's rows on the main thread.
 */
public interface SourceConsumer {

    void onSourceLoaded(List<Map<String, Object>> sourceItems);

    default void onError() {
    }
}
