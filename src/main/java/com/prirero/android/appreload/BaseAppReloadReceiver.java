/*
 * Registers and unregisters the receiver with LocalBroadcastManager for the reload action only, so
 * these broadcasts never leave the app process.
 */
package com.prirero.android.appreload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Hears the app's local "reload" broadcasts (data of the event changed) while registered.
 */
public abstract class BaseAppReloadReceiver extends BroadcastReceiver {

    public static final String ACTION_APP_RELOAD = "com.prirero.android.APP_RELOAD";

    public void register(Context context) {
        // Pair every register with an unregister on the same context.
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(ACTION_APP_RELOAD));
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }
}
