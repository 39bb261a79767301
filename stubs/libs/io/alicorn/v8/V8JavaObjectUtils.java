package io.alicorn.v8;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Object;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for v8-adapter's V8JavaObjectUtils (io.alicorn.v8, not served): frees the JS objects
 * that V8JavaAdapter made for a runtime.
 */
public final class V8JavaObjectUtils {

    private static final Map<V8, List<V8Object>> injected = new WeakHashMap<>();

    private V8JavaObjectUtils() {
    }

    static synchronized void keep(V8 v8, V8Object jsObject) {
        injected.computeIfAbsent(v8, k -> new ArrayList<>()).add(jsObject);
    }

    public static synchronized void releaseV8Resources(V8 v8) {
        List<V8Object> objects = injected.remove(v8);
        if (objects != null) {
            for (V8Object jsObject : objects) {
                jsObject.release();
            }
        }
    }
}
