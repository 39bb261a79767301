/*
 * Holds the settings of a conversation or new-message screen, read by Jackson from the nav doc.
 * Besides the inherited data source and templates, it carries the chat name, the context map, the
 * admin person ids, a nested participant nav, the app scripts for the message actions and where
 * the details document lives. ConversationDetails and ParticipantDetails map a participants list
 * of ids, full names, descriptions and image URLs. getRowInfoCalculator gives the doc's mustache
 * templates to a calculator for conversation rows.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.adapters.recyclerviews.ConversationRowInfoCalculator;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.ds.DataSource;
import com.prirero.android.ui.inflaters.datacalculator.RowInfoCalculator;
import com.prirero.android.ui.inflaters.rowinfo.ConversationRowInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A messaging nav (a conversation or a new message): its messages or recipients come from the data
 * source; "ds_context" holds the conversation_id; the actions are app scripts.
 */
public class MessageNavDoc extends RenderableNavDoc {

    @JsonProperty("chat_name")
    private String chatName;

    /**
     * Starts as an empty map, so it is null only when the JSON sets "ds_context" to null.
     */
    @JsonProperty("ds_context")
    private Map<String, Object> dsContext = new HashMap<>();

    /**
     * Starts as an empty Actions, so getActions is not null when the JSON has no "actions", but
     * each script inside it may still be null.
     */
    @JsonProperty("actions")
    private Actions actions = new Actions();

    /**
     * Has no default, unlike dsContext and actions, so it is null when the doc has no "details".
     */
    @JsonProperty("details")
    private Details details;

    /**
     * Starts as an empty list, so a doc without "admin_pid_list" has no admins rather than a null
     * list.
     */
    @JsonProperty("admin_pid_list")
    private List<String> adminPidList = new ArrayList<>();

    /**
     * Null when absent; otherwise it is a plain NavDoc unless its own "nav" names a subtype.
     */
    @JsonProperty("participant_list")
    private NavDoc participantList;

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public Map<String, Object> getDsContext() {
        return dsContext;
    }

    public Actions getActions() {
        return actions;
    }

    public Details getDetails() {
        return details;
    }

    public List<String> getAdminPidList() {
        return adminPidList;
    }

    public NavDoc getParticipantList() {
        return participantList;
    }

    public RowInfoCalculator<ConversationRowInfo> getRowInfoCalculator() {
        // Each call builds a new calculator and gives it this doc's templates.
        ConversationRowInfoCalculator calculator = new ConversationRowInfoCalculator();
        calculator.setMustacheTemplates(getMustacheTemplates());
        return calculator;
    }

    public static class Actions implements Serializable {
        @JsonProperty("on_message_sent") private AppScriptInfo onMessageSent;
        @JsonProperty("participant_interactions") private AppScriptInfo participantInteractions;
        @JsonProperty("rename_chat_room") private AppScriptInfo renameChatRoom;
        @JsonProperty("mark_message_as_read") private AppScriptInfo markMessageAsRead;

        public AppScriptInfo getOnMessageSent() {
            return onMessageSent;
        }

        public AppScriptInfo getParticipantInteractions() {
            return participantInteractions;
        }

        public AppScriptInfo getRenameChatRoom() {
            return renameChatRoom;
        }

        public AppScriptInfo getMarkMessageAsRead() {
            return markMessageAsRead;
        }
    }

    /** Where the conversation's details document is: its id in the data source. */
    public static class Details implements Serializable {
        @JsonProperty("_id") private String id;
        /**
         * Starts as an empty DataSource; its null source makes loadRows return an empty list.
         */
        @JsonProperty("data_source") private DataSource dataSource = new DataSource();

        public String getId() {
            return id;
        }

        public DataSource getDataSource() {
            return dataSource;
        }
    }

    public static class ConversationDetails {
        /**
         * Has no default, so it is null when the document has no "participants".
         */
        @JsonProperty("participants") private List<ParticipantDetails> participants;

        public List<ParticipantDetails> getParticipants() {
            return participants;
        }
    }

    public static class ParticipantDetails {
        @JsonProperty("_id") private String id;
        @JsonProperty("full_name") private String fullName;
        @JsonProperty("description") private String description;
        @JsonProperty("image_url") private String imageUrl;

        public String getId() {
            return id;
        }

        public String getFullName() {
            return fullName;
        }

        public String getDescription() {
            return description;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
