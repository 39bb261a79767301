/*
 * Signs in, taps the list's add button to reach the landing page, and enters another event's code
 * there. That event becomes the active one and its home opens, and the events fragment is removed
 * rather than shown again.
 */
package com.prirero.android.fragments;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** EVL-ADD: the add button opens the landing page; an event added there opens instead of the list. */
public class EventListAddTest extends EventListAppTest {

    @Test
    public void addButtonOpensTheLandingPageAndTheAddedEventOpens() throws Exception {
        launch();
        signIn("alice@example.com", "Alice-pass-18");
        view("events", R.id.event_list_add).performClick();
        // While the landing page is up, the events fragment is still known to the manager but no
        // longer added.
        waitFor(() -> fragment(activity, "landing_fragment") != null && !fragment(activity, "events").isAdded());

        enterCode("DWK-ALICE-2");
        waitFor(() -> fragment(activity, "home") != null && fragment(activity, "home").getView() != null);
        assertEquals("ev-workshop", PrireRoApplication.getInstance().getActiveEvent().getEventId());
        // Null here means the list fragment was removed entirely once the event opened.
        assertNull(fragment(activity, "events"));
    }
}
