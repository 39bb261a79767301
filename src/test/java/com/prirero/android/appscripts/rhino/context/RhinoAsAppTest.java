/*
 * Checks that a script can read app details and run another script of the event, with the version,
 * package name and greeting joined by spaces.
 */
package com.prirero.android.appscripts.rhino.context;

import com.prirero.android.appscripts.core.AsTest;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class RhinoAsAppTest extends AsTest {

    @Test
    public void scriptReadsTheAppAndRunsAnotherScriptOfTheEvent() throws Exception {
        startWithEvent();
        assertEquals("1.36.1+4 com.prirero.aw18 Hello Ann", runAndWait("scripts/app.js", Collections.emptyMap()));
    }
}
