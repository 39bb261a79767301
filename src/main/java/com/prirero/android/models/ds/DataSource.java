package com.prirero.android.models.ds;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Where a nav's rows come from: "source" is the rows themselves (a list), a server URL (queried
 * with "params"), a document type of the event database ("params" are further fields to match),
 * or an app script ({"js_path", "params"}) whose result is the rows.
 */
public class DataSource implements Serializable {

    @JsonProperty("source")
    private Object source;

    @JsonProperty("params")
    private Map<String, Object> params = new HashMap<>();

    public Object getSource() {
        return source;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
