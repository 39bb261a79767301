/*
 * Checks that a script can read the active event's settings by one key, by several keys and as a
 * whole, with the three values joined by spaces.
 */
package com.prirero.android.appscripts.core.context;

import com.prirero.android.appscripts.core.AsTest;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class AsSubSettingsTest extends AsTest {

    @Test
    public void scriptReadsTheEventSettingsByKeyKeysOrWhole() throws Exception {
        startWithEvent();
        assertEquals("ev-summit Europe/Lisbon Lisbon", runAndWait("scripts/settings.js", Collections.emptyMap()));
    }
}
