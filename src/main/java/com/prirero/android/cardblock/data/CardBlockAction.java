package com.prirero.android.cardblock.data;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * The app script a card runs when tapped, with its params (written out as JSON).
 */
public class CardBlockAction {

    @JsonProperty("path") private String actionPath;
    @JsonProperty("params") private JsonNode actionParams;

    public String getActionPath() {
        return actionPath;
    }

    public JsonNode getActionParams() {
        return actionParams;
    }
}
