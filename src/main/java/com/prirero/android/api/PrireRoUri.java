package com.prirero.android.api;

import android.net.Uri;

import com.prirero.android.functions.OpenNavFunction;
import com.prirero.android.functions.PrireRoFunction;
import com.prirero.android.functions.RunScriptFunction;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A prirero://command?query URL. The query is either a JSON object or name=value pairs; e.g.
 * prirero://shownav?_id=nav-chat opens that nav, prirero://runscript?{"path":"a.js"} runs a script.
 */
public class PrireRoUri {

    public static final String SCHEME = "prirero";
    public static final String BEFORE_START = "before_start";

    private final String command;
    private final Map<String, Object> parameters;

    private PrireRoUri(String command, Map<String, Object> parameters) {
        this.command = command;
        this.parameters = parameters;
    }

    /**
     * @throws IllegalArgumentException for a URL of another scheme or with a broken JSON query
     */
    @SuppressWarnings("unchecked")
    public static PrireRoUri parse(String url) {
        Uri uri = Uri.parse(url);
        if (!SCHEME.equals(uri.getScheme())) {
            throw new IllegalArgumentException("Not a prirero URL: " + url);
        }
        Map<String, Object> parameters = new HashMap<>();
        String query = uri.getQuery();
        if (query != null && query.startsWith("{")) {
            try {
                parameters = ObjectMapperFactory.getObjectMapper().readValue(query, Map.class);
            } catch (IOException e) {
                throw new IllegalArgumentException("Broken query in " + url, e);
            }
        } else if (query != null) {
            for (String name : uri.getQueryParameterNames()) {
                parameters.put(name, uri.getQueryParameter(name));
            }
        }
        return new PrireRoUri(uri.getHost(), parameters);
    }

    public String getCommand() {
        return command;
    }

    public Map<String, Object> getParameters() {
        return new HashMap<>(parameters);
    }

    /** The function of the command, null for an unknown one. */
    public PrireRoFunction getFunction() {
        PrireRoFunction function;
        if ("shownav".equals(command)) {
            function = new OpenNavFunction();
        } else if ("runscript".equals(command)) {
            function = new RunScriptFunction();
        } else {
            return null;
        }
        function.setUri(this);
        return function;
    }

    /** The URL asks for its screen to be opened before the event's home has started. */
    public boolean isBeforeStart() {
        return CouchTyper.toBoolean(parameters.get(BEFORE_START), false);
    }
}
