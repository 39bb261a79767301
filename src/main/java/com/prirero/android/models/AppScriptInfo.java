package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * An action bound to an app script, as nav docs give it: {"js_path": ..., "params": {...}}.
 */
public class AppScriptInfo implements Serializable {

    @JsonProperty("js_path")
    private String jsPath;

    @JsonProperty("params")
    private Map<String, Object> params = new HashMap<>();

    public String getJsPath() {
        return jsPath;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
