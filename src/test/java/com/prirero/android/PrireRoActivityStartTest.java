package com.prirero.android;

import com.prirero.android.fragments.EventListAppTest;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** START: the first screen is the event list once accounts are stored. */
public class PrireRoActivityStartTest extends EventListAppTest {

    @Test
    public void storedAccountsStartOnTheEventList() throws Exception {
        launch();
        signIn("alice@example.com", "Alice-pass-18");

        launch();
        waitForRows(4);
        assertNull(fragment(activity, "landing_fragment"));
        assertEquals(Arrays.asList("Conferences", "AW18 Summit", "Workshops", "Design workshop"), rows());
    }
}
