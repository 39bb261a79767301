package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.AppScriptInfo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The new-meeting nav: participants (from their own source, or searched on the server through the
 * data source), the durations offered, the participants already invited and the create script.
 */
public class MeetingNavDoc extends NavDoc {

    @JsonProperty("durations_list")
    private NavDoc durationsList = new NavDoc();

    @JsonProperty("participants")
    private NavDoc participants = new NavDoc();

    @JsonProperty("invited_participants")
    private List<Map<String, Object>> invitedParticipants;

    @JsonProperty("actions")
    private Actions actions = new Actions();

    public NavDoc getDurationsList() {
        return durationsList;
    }

    public NavDoc getParticipants() {
        return participants;
    }

    public List<Map<String, Object>> getInvitedParticipants() {
        return invitedParticipants;
    }

    public Actions getActions() {
        return actions;
    }

    public static class Actions implements Serializable {
        @JsonProperty("create_meeting") private AppScriptInfo createMeeting;

        public AppScriptInfo getCreateMeetingAppScriptAction() {
            return createMeeting;
        }
    }
}
