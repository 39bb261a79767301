package com.prirero.android.models.voting;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * An answer of a push vote: its text, the value sent when it is voted for, and its votes so far.
 */
public class VotingOption implements Serializable {

    @JsonProperty("title") private String title;
    @JsonProperty("value") private Object serverValue;
    @JsonProperty("votes") private int votes;
    @JsonIgnore private boolean selected;
    @JsonIgnore private boolean loading;

    public String getTitle() {
        return title;
    }

    public Object getServerValue() {
        return serverValue;
    }

    public int getVotes() {
        return votes;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
