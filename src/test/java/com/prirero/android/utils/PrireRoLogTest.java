/*
 * Switches the appLogs preference on and then off, each time polling Timber's planted trees until
 * a StethoDebugTree appears and then until none is left.
 */
package com.prirero.android.utils;

import android.preference.PreferenceManager;

import com.prirero.android.AppTest;
import com.prirero.android.log.StethoDebugTree;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import timber.log.Timber;

/**
 * LOG: the "appLogs" preference plants the app's log tree and takes it away again.
 */
public class PrireRoLogTest extends AppTest {

    @Test
    public void appLogsPreferencePlantsAndUprootsTheTree() throws Exception {
        startApp();
        // commit writes the preference synchronously, but the tree is planted later, so the next
        // line polls rather than asserting at once.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("appLogs", true).commit();
        waitFor(() -> Timber.forest().stream().anyMatch(tree -> tree instanceof StethoDebugTree));

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("appLogs", false).commit();
        waitFor(() -> Timber.forest().stream().noneMatch(tree -> tree instanceof StethoDebugTree));
    }
}
