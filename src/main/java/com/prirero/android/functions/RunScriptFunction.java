/*
 * Builds an AppScriptInfo from the URL's path and params parameters and hands it to the script
 * executor with an EmptyOnScriptExecutedCallback for that path. An IOException thrown while
 * starting the script goes to the same callback's onErrorResult. The root fragment is not used.
 */
package com.prirero.android.functions;

import android.support.v4.app.Fragment;

import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.EmptyOnScriptExecutedCallback;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * prirero://runscript?{"path": ..., "params": {...}}: runs that app script of the event.
 */
public class RunScriptFunction extends PrireRoFunction {

    @Override
    public void execute(Fragment root) {
        Map<String, Object> script = new HashMap<>();
        script.put("js_path", getParameters().get("path"));
        script.put("params", getParameters().get("params"));
        // A missing path or params parameter becomes a null js_path or params value in the map
        // passed to convertValue.
        AppScriptInfo info = ObjectMapperFactory.getObjectMapper().convertValue(script, AppScriptInfo.class);
        EmptyOnScriptExecutedCallback callBack = new EmptyOnScriptExecutedCallback(info.getJsPath());
        try {
            AsExecutor.getInstance().runScript(info, callBack);
        } catch (IOException e) {
            callBack.onErrorResult(e);
        }
    }
}
