/*
 * Routes each reload broadcast to one of three hooks by checking extras in a fixed order: document
 * first, then notification type, otherwise plain notify. Subclasses override only the hooks they
 * need, since the defaults do nothing.
 */
package com.prirero.android.appreload.receivers;

import android.content.Context;
import android.content.Intent;

import com.prirero.android.appreload.BaseAppReloadReceiver;

import java.util.HashMap;

/**
 * Tells what a reload broadcast carries: a changed document (EXTRA_DOCUMENT), notification data
 * (EXTRA_NOTIFICATION_TYPE + EXTRA_NOTIFICATION_DATA), or nothing in particular (onNotify).
 */
public class AppReloadReceiver extends BaseAppReloadReceiver {

    public static final String EXTRA_DOCUMENT = "document";
    public static final String EXTRA_NOTIFICATION_TYPE = "notification_type";
    public static final String EXTRA_NOTIFICATION_DATA = "notification_data";

    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent) {
        // When both extras are present, the document wins and the notification extras are ignored.
        if (intent.hasExtra(EXTRA_DOCUMENT)) {
            // This is an unchecked cast, so a document extra that is not a HashMap makes onReceive
            // throw ClassCastException.
            onDocumentChanged((HashMap<String, Object>) intent.getSerializableExtra(EXTRA_DOCUMENT));
        } else if (intent.hasExtra(EXTRA_NOTIFICATION_TYPE)) {
            // If the data extra is missing, the hook receives a null map alongside the type.
            onNotificationData(intent.getStringExtra(EXTRA_NOTIFICATION_TYPE),
                    (HashMap<String, Object>) intent.getSerializableExtra(EXTRA_NOTIFICATION_DATA));
        } else {
            onNotify();
        }
    }

    protected void onNotify() {
    }

    protected void onDocumentChanged(HashMap<String, Object> changedDoc) {
    }

    protected void onNotificationData(String notificationType, HashMap<String, Object> notificationData) {
    }
}
