package com.prirero.android.ui.inflaters.rowinfo;

/**
 * One chat row: a message, or a date/system notification.
 */
public class ConversationRowInfo extends RowInfo {
    public String id;
    public String conversationId;
    public String img;
    public String status;
    public String body;
    public String fpOwner;
    public String dateNotification;
    public String systemNotification;
    public String time;
    public long timestampSeconds;
    public boolean sending;
}
