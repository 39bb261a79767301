package com.prirero.android.fragments;

import com.prirero.android.api.exceptions.DatabaseOperationException;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.navdoc.MessageNavDoc;
import com.prirero.android.ui.views.NavFragmentView;
import com.prirero.android.utils.PrireRoLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A screen of one conversation: the conversation_id of the nav's data-source context.
 */
public abstract class BaseConversationNavFragment<N extends MessageNavDoc, V extends NavFragmentView> extends NavFragment<N, V> {

    /** The conversation's id, "" when the nav names none. */
    public String getConversationId() {
        Object id = getNavDoc().getDsContext().get("conversation_id");
        return id != null ? id.toString() : "";
    }

    /** Id to full name of the event's persons. */
    public Map<String, String> getAllParticipants() {
        Map<String, String> participants = new HashMap<>();
        try {
            for (Map<String, Object> person : mApp.getActiveEvent().getEventDatabase()
                    .query(Collections.singletonMap("fp_type", "person"))) {
                participants.put(CouchTyper.toString(person.get("_id")), CouchTyper.toString(person.get("full_name")));
            }
        } catch (DatabaseOperationException e) {
            PrireRoLog.w(TAG, "Unable to read the persons of the event", e);
        }
        return participants;
    }
}
