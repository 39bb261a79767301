/*
 * From the email-or-code screen, sends a magic link to a valid address and checks the success
 * screen. Its open-email button starts a MAIN intent in the email app category. On a device with
 * no mail app the same tap leaves the screen in place. Resend records a second link to the same
 * address.
 */
package com.prirero.android.activation.emaillogin.success;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import com.prirero.android.R;
import com.prirero.android.activation.ActivationAppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivationEmailSuccessTest extends ActivationAppTest {

    @Test
    public void successScreenOpensTheMailAppAndResendsTheMagicLink() throws Exception {
        open("With my email or code", "email_login_fragment");
        tickAll(view("email_login_fragment", R.id.prireRoPolicyContainer));
        ((TextInputLayout) view("email_login_fragment", R.id.emailTextInput)).getEditText().setText("carol@example.com");
        view("email_login_fragment", R.id.continueButton).performClick();
        waitFor(() -> fragment(activity, "email_login_success_fragment") != null);

        view("email_login_success_fragment", R.id.openEmailButton).performClick();
        // The started intent is read from the activity's shadow instead of being launched.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, mail.getAction());
        assertTrue(mail.hasCategory(Intent.CATEGORY_APP_EMAIL));
        // With checkActivities on, Robolectric throws for an intent that no activity resolves, so
        // the next tap meets a device with no mail app and must not crash the screen.
        shadowOf(activity.getApplication()).checkActivities(true); // a device with no mail app
        view("email_login_success_fragment", R.id.openEmailButton).performClick();
        assertTrue(view("email_login_success_fragment", R.id.openEmailButton).isShown());

        View resend = view("email_login_success_fragment", R.id.resendMail);
        resend.performClick();
        // Two links are expected: the first from Continue and the second from resend.
        waitFor(() -> backend.getMagicLinks().size() == 2 && resend.isShown());
        assertEquals("carol@example.com", backend.getMagicLinks().get(1).get("email"));
    }
}
