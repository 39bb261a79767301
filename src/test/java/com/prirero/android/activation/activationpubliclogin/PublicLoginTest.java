/*
 * Fills the public registration form, whose fields are found by tag inside the form container.
 * Continue must not send anything before the policies are ticked. A malformed email brings up an
 * error alert and records no magic link. A valid email records one link, and Send again records a
 * second one to the same address.
 */
package com.prirero.android.activation.activationpubliclogin;

import android.app.AlertDialog;
import android.support.design.widget.TextInputLayout;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.activation.ActivationTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** ACT-PUBLIC */
public class PublicLoginTest extends ActivationTest {

    @Test
    public void filledFormWithPoliciesRegistersAndCanBeResent() throws Exception {
        startAt("Register");
        String screen = "public_login";
        shows(screen, "Register and we mail you your access.");
        ViewGroup form = fragment(activity, screen).getView().findViewById(R.id.formContainer);
        TextInputLayout email = form.findViewWithTag("email");
        email.getEditText().setText("erin@example.com");
        ((TextInputLayout) form.findViewWithTag("first_name")).getEditText().setText("Erin");
        ((TextInputLayout) form.findViewWithTag("last_name")).getEditText().setText("Moss");
        // The policies are still unticked here, so this tap must not send anything; the link count
        // further down checks this.
        click(screen, "Continue");

        // acceptPolicies toggles each box by clicking it, so it runs only once.
        acceptPolicies(screen);
        email.getEditText().setText("erin");
        click(screen, "Continue");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("We could not log you in. Please contact the organiser for help. (1601)", shadowOf(error).getMessage().toString());
        error.dismiss();
        // Neither the unticked attempt nor the malformed email may have recorded a magic link.
        assertEquals(0, backend.getMagicLinks().size());

        email.getEditText().setText("erin@example.com");
        click(screen, "Continue");
        click("email_login_success_fragment", "Send again");
        // Two links are expected, one from Continue and one from Send again, and the second must
        // go to the same address.
        waitFor(() -> backend.getMagicLinks().size() == 2);
        assertEquals("erin@example.com", backend.getMagicLinks().get(1).get("email"));
    }
}
