/*
 * Taps an invitation row, which brings up the event policy dialog with its accept button disabled.
 * Every check box in the dialog is ticked before accepting. The test then checks that the event's
 * home opens, the list goes away and the stored event equals the active one.
 */
package com.prirero.android.fragments;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.MeDoc;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** EVL-INSTALL: an invitation with legal requirements asks for them, then installs its event. */
public class EventListInstallTest extends EventListAppTest {

    @Test
    public void invitationShowsItsPoliciesThenInstallsItsEvent() throws Exception {
        launch();
        signIn("alice@example.com", "Alice-pass-18");
        row("AW18 Summit").performClick();
        Dialog policies = dialog("event_policy_dialog");
        // Accept stays disabled until the required policies are ticked.
        assertFalse(((AlertDialog) policies).getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        tickAll(policies.getWindow().getDecorView());
        ((AlertDialog) policies).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> fragment(activity, "home") != null && fragment(activity, "events") == null);
        // The event stored under the activation code in the cached me document must be the one now
        // active.
        assertTrue(MeDoc.getCachedMeDocument().getEvent("AWS-ALICE-7").equals(PrireRoApplication.getInstance().getActiveEvent()));
    }
}
