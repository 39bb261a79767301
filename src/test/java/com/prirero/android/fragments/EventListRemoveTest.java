/*
 * Installs two events one after the other, opens the list from inside the second and long-presses
 * the first event's row. A confirmation dialog appears without switching events. Confirming
 * deletes the event from the me document and leaves the list with a single header row.
 */
package com.prirero.android.fragments;

import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.MeDoc;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** EVL-REMOVE: a long press on an installed event asks, then removes it from the device and the list. */
public class EventListRemoveTest extends EventListAppTest {

    @Test
    public void longPressAsksThenRemovesTheEventWithoutOpeningIt() throws Exception {
        inEventsOpenList("DWK-ALICE-2", "AWS-ALICE-7");
        // Two rows are expected once the list is opened from inside the second event.
        waitForRows(2);
        longPress(row("Design workshop"));
        AlertDialog ask = (AlertDialog) dialog("remove_installed_event_dialog");
        assertEquals("Remove this event from your device?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The long press does not open the pressed event: the second event stays active and the
        // list stays open.
        assertEquals("ev-summit", PrireRoApplication.getInstance().getActiveEvent().getEventId());
        assertNotNull(fragment(activity, "events"));

        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> MeDoc.getCachedMeDocument().getEvent("DWK-ALICE-2") == null && rows().size() == 1);
        // The only row left is the past events header.
        assertEquals(Collections.singletonList("Past events"), rows());
        // No sync fragment exists, so the removal did not start syncing the removed event.
        assertNull(fragment(activity, "sync"));
    }
}
