/*
 * Answers whether the device is online by asking the system connectivity service for its active
 * network.
 */
package com.prirero.android.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prirero.android.PrireRoApplication;

public final class NetworkHelper {

    private NetworkHelper() {
    }

    /** True when the device has a connected network. */
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) PrireRoApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network, so the result is false rather than
        // an exception.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
