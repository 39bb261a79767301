/*
 * Turns a Java object into a JS object with one function for each public method name not declared
 * by Object, and keeps that JS object in V8JavaObjectUtils so it can be released with the runtime.
 * A call runs the first public method that matches the name and argument count, passing JS arrays
 * and objects as List or Map where the parameter asks for one. A null, string, number, boolean or
 * V8 value result is returned as is. Any other result goes through the runtime's first matching
 * transformation, or else is injected under a generated name.
 */
package io.alicorn.v8;

import com.eclipsesource.v8.JavaCallback;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;
import com.eclipsesource.v8.utils.V8ObjectUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.WeakHashMap;

/**
 * Stand-in for v8-adapter's V8JavaAdapter (io.alicorn.v8, not served; setJsTransformation is from
 * a fork): a Java object becomes a JS object whose functions call its public methods (chosen by
 * name and argument count). Returned values are converted by the runtime's transformations;
 * other objects are injected in turn.
 */
public final class V8JavaAdapter {

    public interface JsTransformation<T> {
        V8Object transform(V8 v8, T javaObject);
    }

    private static final Map<V8, Map<Class<?>, JsTransformation<Object>>> transformations = new WeakHashMap<>();

    private V8JavaAdapter() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> void setJsTransformation(V8 v8, Class<T> type, JsTransformation<? super T> transformation) {
        transformations.computeIfAbsent(v8, k -> new WeakHashMap<>()).put(type, (JsTransformation<Object>) transformation);
    }

    /** Adds the object to target under name (a generated name for null) and returns the name. */
    public static String injectObject(String name, Object javaObject, V8Object target) {
        V8 v8 = target.getRuntime();
        String jsName = name != null ? name : "__java_" + System.identityHashCode(javaObject);
        V8Object jsObject = new V8Object(v8);
        for (Method method : javaObject.getClass().getMethods()) {
            if (method.getDeclaringClass() != Object.class) {
                jsObject.registerJavaMethod((JavaCallback) (receiver, args) -> call(javaObject, method.getName(), args), method.getName());
            }
        }
        target.add(jsName, jsObject);
        V8JavaObjectUtils.keep(v8, jsObject);
        return jsName;
    }

    private static Object call(Object javaObject, String methodName, V8Array args) {
        for (Method method : javaObject.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(methodName) && types.length == args.length()) {
                Object[] javaArgs = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    Object arg = args.get(i);
                    if (arg instanceof V8Array && List.class.isAssignableFrom(types[i])) {
                        arg = V8ObjectUtils.toList((V8Array) arg);
                    } else if (arg instanceof V8Object && Map.class.isAssignableFrom(types[i])) {
                        arg = V8ObjectUtils.toMap((V8Object) arg);
                    }
                    javaArgs[i] = arg;
                }
                try {
                    return toJs(args.getRuntime(), method.invoke(javaObject, javaArgs));
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(methodName, e);
                }
            }
        }
        throw new IllegalArgumentException("No " + methodName + " with " + args.length() + " arguments");
    }

    private static synchronized Object toJs(V8 v8, Object value) {
        if (value == null || value instanceof V8Value || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        Map<Class<?>, JsTransformation<Object>> forRuntime = transformations.get(v8);
        if (forRuntime != null) {
            for (Entry<Class<?>, JsTransformation<Object>> entry : forRuntime.entrySet()) {
                if (entry.getKey().isInstance(value)) {
                    return entry.getValue().transform(v8, value);
                }
            }
        }
        return v8.getObject(injectObject(null, value, v8));
    }
}
