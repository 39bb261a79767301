package com.prirero.android.appscripts.core;

import com.google.common.collect.ImmutableMap;
import com.prirero.android.appscripts.rhino.RhinoAsExecutor;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AsLifecycleTest extends AsTest {

    @Test
    public void reInitGivesNewRuntimesAndKillStopsScripts() throws Exception {
        startWithEvent();
        AsExecutor first = AsExecutor.getInstance();
        assertEquals("Hello Ann", runAndWait("scripts/greet.js", ImmutableMap.of("name", "Ann")));

        JsEngine.getInstance().reInitExecutor();
        assertNotSame(first, AsExecutor.getInstance());
        assertEquals("Hello Bo", runAndWait("scripts/greet.js", ImmutableMap.of("name", "Bo")));

        JsEngine.getInstance().killExecutor();
        assertTrue(AsExecutor.getInstance() instanceof RhinoAsExecutor.NullStateAsExecutor);
        run("scripts/greet.js", ImmutableMap.of("name", "Cy"));
        Thread.sleep(300);
        assertNull(result.get());
        assertNull(error.get());
    }
}
