/*
 * Checks a UI script. It starts a share chooser with the text to share and shows an alert.
 * Pressing the alert's positive button lets the script finish, and its result is then checked.
 */
package com.prirero.android.appscripts.rhino.context;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.prirero.android.appscripts.core.AsTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class RhinoAsUiTest extends AsTest {

    @Test
    public void scriptSharesShowsAnAlertAndItsButtonRunsTheAction() throws Exception {
        startWithEvent();
        run("scripts/ui.js", Collections.emptyMap());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // The chooser is started on the application, not the activity, so it is read from the
        // application's shadow.
        Intent chooser = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hi all", share.getStringExtra(Intent.EXTRA_TEXT));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sure?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The test waits for the result only after this click on the positive button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> result.get() != null);
        assertEquals("nav-home false", result.get());
    }
}
