/*
 * Checks that with both V8 and debugInProduction switched on, running a script turns on V8
 * debugging. It also checks that an AsSourceProvider is handed to the debugger helper, which lists
 * the event's script ids and returns each script's source.
 */
package com.prirero.android.appscripts.v8.debugger;

import android.preference.PreferenceManager;

import com.alexii.j2v8debugger.ScriptSourceProvider;
import com.alexii.j2v8debugger.StethoHelper;
import com.alexii.j2v8debugger.V8Helper;
import com.google.common.collect.ImmutableMap;
import com.prirero.android.appscripts.core.AsTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

public class AsSourceProviderTest extends AsTest {

    @Test
    public void debugInProductionEnablesV8DebuggingAndHandsTheDebuggerTheEventsScripts() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("enableV8", true).putBoolean("debugInProduction", true).commit();
        startWithEvent();
        run("scripts/greet.js", ImmutableMap.of("name", "Ann"));
        // Checked right after the run without waiting for its outcome, since V8 itself cannot run
        // under the test runtime.
        assertTrue(V8Helper.INSTANCE.isDebuggingEnabled());

        ScriptSourceProvider provider = StethoHelper.INSTANCE.getScriptSourceProvider();
        assertTrue(provider instanceof AsSourceProvider);
        assertTrue(provider.getAllScriptIds().contains("lib/math.js"));
        String source = provider.getSource("scripts/greet.js");
        // The source given to the debugger is wrapped as a function of context, params and done,
        // and contains a marker naming V8JsEngine.
        assertTrue(source, source.startsWith("function(context, params, done){ done(null, 'Hello '") && source.contains("running by V8JsEngine"));
    }
}
