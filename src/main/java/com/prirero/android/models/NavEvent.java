package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An event of a nav element (e.g. a tap) and the prirero:// URLs (mustache templates) it runs.
 */
public class NavEvent implements Serializable {

    public enum NavEventType {
        Tap
    }

    @JsonProperty("type") private NavEventType type;
    @JsonProperty("targets") private List<String> targets = new ArrayList<>();

    public NavEventType getType() {
        return type;
    }

    public List<String> getTargets() {
        return targets;
    }
}
