/*
 * Turns one row's render values into a ConversationRowInfo for the conversation list, starting
 * from the base calculator's result and adding the message id, conversation id, image, read
 * status, body, owner and notice texts as strings. The timestamp is also normalised into the
 * render values before the time text is rendered from them.
 */
package com.prirero.android.adapters.recyclerviews;

import com.google.common.base.MoreObjects;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.ui.inflaters.datacalculator.RowInfoCalculatorImpl;
import com.prirero.android.ui.inflaters.rowinfo.ConversationRowInfo;
import com.prirero.android.utils.RenderValues;

public class ConversationRowInfoCalculator extends RowInfoCalculatorImpl<ConversationRowInfo> {

    public static final String READ_STATUS = "status";
    private static final String TIMESTAMP_KEY = "timestamp";


    @Override
    public ConversationRowInfo preCalculateRow(RenderValues rv) {
        ConversationRowInfo conversationRowInfo = super.preCalculateRow(rv);

        conversationRowInfo.id = CouchTyper.toString(rv.get("_id"));
        conversationRowInfo.conversationId = CouchTyper.toString(rv.get("conversation_id"));
        conversationRowInfo.img = renderString(rv, RecyclerModelAdapter.IMG);
        // This status is what ConversationAdapter compares with its unread value to decide whether
        // to mark the row read.
        conversationRowInfo.status = CouchTyper.toString(rv.get(READ_STATUS));
        conversationRowInfo.body = CouchTyper.toString(rv.get("body"));
        conversationRowInfo.fpOwner = CouchTyper.toString(rv.get("fp_owner"));
        conversationRowInfo.dateNotification = CouchTyper.toString(rv.get("date_notification"));
        conversationRowInfo.systemNotification = CouchTyper.toString(rv.get("system_notification"));

        // A timestamp that converts to a Long is written back into rv, so the time text rendered
        // below reads the converted value.
        Long timestampSeconds = CouchTyper.toLong(rv.get(TIMESTAMP_KEY));
        if(timestampSeconds != null) {
            rv.put(TIMESTAMP_KEY, timestampSeconds);
        }
        // A missing timestamp becomes 0, which makes addMessage place such a row before every row
        // with a positive timestamp.
        conversationRowInfo.timestampSeconds = MoreObjects.firstNonNull(timestampSeconds, 0L);

        conversationRowInfo.time = renderString(rv, "time");

        return conversationRowInfo;
    }

    @Override
    protected ConversationRowInfo createInfoObject() {
        return new ConversationRowInfo();
    }
}
