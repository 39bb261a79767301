/*
 * Checks that the enableV8 preference, set before the event starts, selects the V8 engine and the
 * V8 executor. Running a script then fails under the JVM test runtime, and the failure comes
 * through the error callback instead of a result.
 */
package com.prirero.android.appscripts.core;

import android.preference.PreferenceManager;

import com.google.common.collect.ImmutableMap;
import com.prirero.android.appscripts.v8.V8AsExecutor;
import com.prirero.android.appscripts.v8.V8JsEngine;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Rhino by default: see AsRunTest. */
public class AsEngineTest extends AsTest {

    @Test
    public void theEnableV8SwitchSelectsV8WhichCannotRunOnTheJvm() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("enableV8", true).commit();
        startWithEvent();
        assertSame(V8JsEngine.INSTANCE, JsEngine.getInstance());
        assertTrue(AsExecutor.getInstance() instanceof V8AsExecutor);

        run("scripts/greet.js", ImmutableMap.of("name", "Ann"));
        waitFor(() -> error.get() != null);
        // The message is also the assertion text, so a different failure shows what was actually
        // received.
        assertTrue(error.get().getMessage(), error.get().getMessage().startsWith("No V8-runtime instance"));
    }
}
