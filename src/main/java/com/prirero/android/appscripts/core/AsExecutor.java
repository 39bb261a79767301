// PLACEHOLDER owned by the scripts task
package com.prirero.android.appscripts.core;

import com.prirero.android.models.AppScriptInfo;

import java.util.Map;

public abstract class AsExecutor {

    public static AsExecutor getInstance() {
        throw new UnsupportedOperationException("The script engine comes with the scripts task");
    }

    public abstract void runScript(String src, Map<String, Object> params, String jsPath, OnScriptExecutedCallBack cb);

    public abstract void runScript(AppScriptInfo info, String paramName, Map<String, Object> params);

    public abstract void runScript(AppScriptInfo info, OnScriptExecutedCallBack cb);
}
