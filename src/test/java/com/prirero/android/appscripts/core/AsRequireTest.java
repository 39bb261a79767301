/*
 * Checks that a script using require gets its module: given n of 21, it must return the string 42
 * true.
 */
package com.prirero.android.appscripts.core;

import com.google.common.collect.ImmutableMap;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AsRequireTest extends AsTest {

    @Test
    public void requireLoadsAnAppScriptModuleOnce() throws Exception {
        startWithEvent();
        assertEquals("42 true", runAndWait("scripts/require.js", ImmutableMap.of("n", 21)));
    }
}
