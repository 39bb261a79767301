/*
 * Gives app scripts a CommonJS-style require whose sources come from AppScripts. install registers
 * invoke as the native _require and defines a JS require that caches each module's result by path.
 * On a cache miss, invoke checks the argument, loads the module source, runs it inside a wrapper
 * that supplies module and exports, and returns module.exports.
 */
package com.prirero.android.appscripts.v8;

import android.support.annotation.NonNull;

import com.eclipsesource.v8.JavaCallback;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;
import com.eclipsesource.v8.utils.V8ObjectUtils;
import com.prirero.android.models.AppScripts;

import java.io.IOException;
import java.util.List;

public class V8Require implements JavaCallback {

    private final static String MODULE = "module";
    private final static String EXPORTS = "exports";

    private final AppScripts sourceProvider;

    public V8Require(final AppScripts sourceProvider) {
        this.sourceProvider = sourceProvider;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object invoke(final V8Object receiver, final V8Array jsParameters) {

        // Any extra arguments after the first are ignored.
        final List<Object> params = (List<Object>) V8ObjectUtils.toList(jsParameters);

        // An empty or non-string first argument throws, and the error surfaces in the calling
        // script.
        if (params.size() == 0) {
            throw new IllegalArgumentException("Non-empty argument is mandatory for .require(...) !");
        }

        final Object firstParam = params.get(0);

        if (!(firstParam instanceof String)) {
            throw new IllegalArgumentException(".require(...) argument must be String !");
        }

        final String moduleName = (String) firstParam;
        final V8 v8 = receiver.getRuntime();

        return getExports(moduleName, v8);
    }

    @NonNull
    private V8Value getExports(String moduleName, V8 v8) {
        try {
            final String jsSourceCode = sourceProvider.getJsSourceForRequire(moduleName);
            // Source "exports.a = 1" becomes "(function (module) {var exports =
            // module.exports;\nexports.a = 1;\nreturn module.exports;})({exports: {}});", which
            // yields {a: 1}. Because module.exports is read at the end, a module may also replace
            // it outright.
            final String returnExportsJsScript = "(function (module) {var exports = module.exports;\n" +
                    jsSourceCode +
                    ";\nreturn module.exports;})(" +
                    "{exports: {}}" +
                    ");";

            // The module name serves as the script name. IOException is wrapped because invoke
            // cannot throw checked exceptions.
            return v8.executeObjectScript(returnExportsJsScript, moduleName, -1);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void install(final V8 v8) {
        // The JS cache below checks truthiness, so a module whose exports are falsy is loaded
        // again on every call.
        v8.registerJavaMethod(this, "_require");
        // caches each module's exports by path on the JS side
        v8.executeVoidScript("var require = (function () {\n" +
                "  var cachedExports = {};\n" +
                "\n" +
                "  return function requireCachingNativeImpl(path) {\n" +
                "    if (cachedExports[path]) {\n" +
                "      return cachedExports[path];\n" +
                "    } else {\n" +
                "      return cachedExports[path] = _require(path);\n" +
                "    }\n" +
                "  }\n" +
                "})();");
    }

    /**
     * Each call returns a new instance bound to the given source provider.
     */
    public static V8Require createRequire(final AppScripts sourceProvider) {
        return new V8Require(sourceProvider);
    }

}
