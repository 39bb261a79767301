/*
 * Launches the app three times: first to sign in, then to find the event list in place of the
 * landing page, and last, after an event has been picked, to start straight inside that event.
 */
package com.prirero.android;

import com.prirero.android.fragments.EventListAppTest;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** START: the first screen is the event list once accounts are stored, the active event once one is open. */
public class PrireRoActivityStartTest extends EventListAppTest {

    @Test
    public void storedAccountsStartOnTheEventListAndAnActiveEventInThatEvent() throws Exception {
        launch();
        signIn("alice@example.com", "Alice-pass-18");

        launch();
        waitForRows(4);
        assertNull(fragment(activity, "landing_fragment"));
        assertEquals(Arrays.asList("Conferences", "AW18 Summit", "Workshops", "Design workshop"), rows());
        row("Design workshop").performClick();
        // Picking an event replaces the list with that event's home.
        waitFor(() -> fragment(activity, "home") != null && fragment(activity, "events") == null);

        // With an event open, neither the event list nor the landing page may appear.
        launch();
        waitFor(() -> fragment(activity, "home") != null && fragment(activity, "home").getView() != null);
        assertEquals("ev-workshop", PrireRoApplication.getInstance().getActiveEvent().getEventId());
        assertNull(fragment(activity, "events"));
        assertNull(fragment(activity, "landing_fragment"));
    }
}
