/*
 * Checks the default script running on Rhino. A greeting script returns its text, a failing script
 * passes its message to the error callback with no result, and a run without parameters still
 * succeeds.
 */
package com.prirero.android.appscripts.core;

import com.google.common.collect.ImmutableMap;
import com.prirero.android.appscripts.rhino.RhinoJsEngine;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class AsRunTest extends AsTest {

    @Test
    public void scriptsOfTheEventRunOnRhinoAndCallBack() throws Exception {
        startWithEvent();
        assertEquals("Hello Ann", runAndWait("scripts/greet.js", ImmutableMap.of("name", "Ann")));
        assertSame(RhinoJsEngine.INSTANCE, JsEngine.getInstance());

        run("scripts/fail.js", ImmutableMap.of("why", "closed"));
        waitFor(() -> error.get() != null);
        assertEquals("Refused: closed", error.get().getMessage());
        // run clears both fields first, so a null result here means the failing run produced none.
        assertNull(result.get());

        // With an empty parameter map the script answers with its default name.
        run("scripts/greet.js", Collections.emptyMap());
        waitFor(() -> result.get() != null);
        assertEquals("Hello you", result.get());
    }
}
