package com.prirero.android.appscripts.v8.debugger;

import android.preference.PreferenceManager;

import com.alexii.j2v8debugger.V8Helper;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.AsTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

public class AsSourceProviderTest extends AsTest {

    @Test
    public void debugInProductionEnablesV8DebuggingAndTheScriptsAreListed() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("enableV8", true).putBoolean("debugInProduction", true).commit();
        startWithEvent();
        AsExecutor.getInstance();
        assertTrue(V8Helper.INSTANCE.isDebuggingEnabled());

        AsSourceProvider provider = new AsSourceProvider();
        assertTrue(provider.getAllScriptIds().contains("lib/math.js"));
        String source = provider.getSource("scripts/greet.js");
        assertTrue(source, source.startsWith("function(context, params, done){ done(null, 'Hello '") && source.contains("running by V8JsEngine"));
    }
}
