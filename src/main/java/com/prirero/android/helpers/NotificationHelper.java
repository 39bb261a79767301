package com.prirero.android.helpers;

import android.app.NotificationManager;
import android.content.Context;

import com.prirero.android.PrireRoApplication;

/**
 * The app's notifications are tagged by what they are about (e.g. a conversation id), with one id.
 */
public final class NotificationHelper {

    private static final int NOTIFICATION_ID = 0;
    private static final NotificationHelper instance = new NotificationHelper();

    public static NotificationHelper getInstance() {
        return instance;
    }

    public void cancelNotification(String tag) {
        NotificationManager manager = (NotificationManager) PrireRoApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(tag, NOTIFICATION_ID);
        }
    }
}
