/*
 * Installs an event from an activation code typed into the email-or-code screen. It then brings
 * the landing page back and enters the same code in lower case. Because the event is already
 * installed, a yes/no dialog appears, and the stored event stays the same object until the
 * dialog's positive button is tapped. After that tap a new event object replaces the stored one.
 */
package com.prirero.android.activation.activationpage;

import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;

import com.prirero.android.R;
import com.prirero.android.activation.ActivationAppTest;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class ActivationByCodeTest extends ActivationAppTest {

    @Test
    public void codeInstallsTheEventAndAnInstalledOneAsksBeforeReopening() throws Exception {
        open("With my email or code", "email_login_fragment");
        PrireRoEvent first = enterCode("DWK-ALICE-2");
        assertEquals("ev-workshop", first.getEventId());

        // The event list's add-event button brings the landing page back.
        FragmentHelper.addLandingFragment(activity.getSupportFragmentManager());
        openFromLanding("With my email or code", "email_login_fragment");
        // The lower-case code still matches the stored upper-case one, and that match brings up
        // the reopen dialog.
        enterCode("dwk-alice-2");
        AlertDialog reopen = (AlertDialog) dialog("yes_no_dialog");
        // assertSame shows that nothing was reinstalled while the dialog waits for an answer.
        assertSame(first, MeDoc.get().blockingGet().getEvent("DWK-ALICE-2"));
        reopen.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> MeDoc.get().blockingGet().getEvent("DWK-ALICE-2") != first);
    }

    private PrireRoEvent enterCode(String code) throws InterruptedException {
        // enterCode always waits on the upper-case code, whatever case was typed; on the second
        // call it returns at once, because the first event is already stored.
        tickAll(view("email_login_fragment", R.id.prireRoPolicyContainer));
        ((TextInputLayout) view("email_login_fragment", R.id.emailTextInput)).getEditText().setText(code);
        view("email_login_fragment", R.id.continueButton).performClick();
        return installed("DWK-ALICE-2");
    }
}
