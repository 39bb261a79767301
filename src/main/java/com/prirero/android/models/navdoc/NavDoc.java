package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A nav document of the event: what one screen shows.
 */
public class NavDoc implements Serializable {

    @JsonProperty("_id")
    protected String id;

    @JsonProperty("nav")
    protected String nav;

    @JsonProperty("title")
    protected String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
