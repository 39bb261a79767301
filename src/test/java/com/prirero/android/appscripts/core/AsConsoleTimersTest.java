/*
 * Checks a script's console logging and timeout. A Timber tree collects info messages tagged
 * AsConsole, then the timer script runs with a delay of 50, and both its delayed result and its
 * one logged line are checked.
 */
package com.prirero.android.appscripts.core;

import android.util.Log;

import com.google.common.collect.ImmutableMap;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import static org.junit.Assert.assertEquals;

public class AsConsoleTimersTest extends AsTest {

    @Test
    public void consoleLogsAndTimeOutsFireUnlessCleared() throws Exception {
        List<String> logs = new ArrayList<>();
        Timber.plant(new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                // Other priorities and tags are left out, so only the script console's output is
                // compared.
                if (priority == Log.INFO && "AsConsole".equals(tag)) {
                    logs.add(message);
                }
            }
        });
        startWithEvent();
        assertEquals("later", runAndWait("scripts/timer.js", ImmutableMap.of("ms", 50)));
        assertEquals("[waiting 50]", logs.toString());
    }
}
