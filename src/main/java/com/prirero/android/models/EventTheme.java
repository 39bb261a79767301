package com.prirero.android.models;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * A theme document: {"activation_screens": {..}, "navs": {"<nav id>": {directives}}}.
 */
public class EventTheme {

    private final JsonNode root;

    public EventTheme(JsonNode root) {
        this.root = root;
    }

    /**
     * Null when the theme has no activation screens section.
     */
    public JsonNode getActivationScreens() {
        return root.get("activation_screens");
    }

    /**
     * The nav's directives; a missing node (never null) when the theme has none for it.
     */
    public JsonNode getNav(String navId) {
        return root.path("navs").path(navId);
    }
}
