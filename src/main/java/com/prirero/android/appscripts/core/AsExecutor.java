package com.prirero.android.appscripts.core;

import com.prirero.android.helpers.CollectionHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.AppScripts;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

/**
 * Runs the active event's app scripts on the selected engine. A script is one function expression
 * called as fn(context, params, done).
 */
public abstract class AsExecutor {

    public static AsExecutor getInstance() {
        return JsEngine.getInstance().getAsExecutor();
    }

    /** Shuts the script threads down and starts new ones with new runtimes. */
    public abstract void reInitInstance() throws ExecutionException;

    /** Shuts the script threads down; from then on scripts are not run. */
    public abstract void killInstance() throws ExecutionException;

    /** The event loop of the calling script thread. */
    public abstract ExecutorService getCurrentEventLoopExecutorService();

    public abstract void runScript(String scriptSource, Map<String, Object> params, String jsSourceName, OnScriptExecutedCallBack callback);

    /** Runs the script at info's path with a copy of its params. */
    public void runScript(AppScriptInfo info, OnScriptExecutedCallBack callback) throws IOException {
        runScript(AppScripts.INSTANCE.getJsSourceCode(info.getJsPath()), paramsOf(info), info.getJsPath(), callback);
    }

    /** Runs the script at info's path with its params plus paramName, and only logs the result. */
    public void runScript(AppScriptInfo info, String paramName, Map<String, Object> value) throws IOException {
        Map<String, Object> params = paramsOf(info);
        params.put(paramName, value);
        runScript(AppScripts.INSTANCE.getJsSourceCode(info.getJsPath()), params, info.getJsPath(), new EmptyOnScriptExecutedCallback(info.getJsPath()));
    }

    private static Map<String, Object> paramsOf(AppScriptInfo info) {
        return new HashMap<>(CollectionHelper.nullToEmpty(info.getParams()));
    }
}
