package com.prirero.android.fragments;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.TimeHelper;
import com.prirero.android.ui.views.MessagingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A screen that sends the user's text as a "mail" document of a conversation.
 */
public interface MessageSender {

    String getConversationId();

    String getPreviousMessageId();

    /** Participant id to name. */
    Map<String, String> getAllParticipants();

    MessagingView getNavView();

    /** The message is about to be stored (main thread). */
    void onMessageDispatching(Map<String, Object> messageData);

    /** The message is stored (main thread). */
    void onMessageDispatched(Map<String, Object> messageDoc);

    /**
     * Reads the input, conversation and previous message once, announces the message, then
     * stores it in the event database off the main thread.
     */
    default void sendMessage() {
        String body = getNavView().getUserInputForSending();
        String conversationId = getConversationId();
        String previousId = getPreviousMessageId();
        Map<String, Object> message = new HashMap<>();
        message.put("_id", PrireRoDatabase.generateDocumentId());
        message.put("fp_type", "mail");
        message.put("conversation_id", conversationId);
        message.put("previous", previousId);
        message.put("body", body);
        message.put("participants", new ArrayList<>(getAllParticipants().keySet()));
        message.put("fp_owner", PrireRoApplication.getInstance().getActiveEvent().getActivatedPerson().getId());
        message.put("timestamp", TimeHelper.currentTimeSeconds());
        message.put("status", "read");
        onMessageDispatching(message);
        new AsyncTask<Void, Void, Map<String, Object>>() {
            @Override
            protected Map<String, Object> doInBackground(Void... params) throws Exception {
                Map<String, Object> stored = new HashMap<>(message);
                PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().create(stored);
                return stored;
            }

            @Override
            protected void onSuccess(Map<String, Object> stored) {
                onMessageDispatched(stored);
            }

            @Override
            protected void onError(Throwable error) {
                getNavView().notifyMessageSendError(error);
            }
        }.execute();
    }
}
