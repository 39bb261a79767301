/*
 * Reaches the email success screen through password recovery, then taps the resend button twice.
 * With the backend up, a second reset token is issued and the button comes back. With the backend
 * stopped, the button comes back, the spinner is hidden and no third token appears.
 */
package com.prirero.android.activation.emaillogin.success;

import android.support.design.widget.TextInputLayout;
import android.view.View;

import com.prirero.android.R;
import com.prirero.android.activation.ActivationAppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ActivationEmailSuccessResetTest extends ActivationAppTest {

    @Test
    public void resendAfterPasswordRecoveryMailsAgainAndEndsItsSpinnerWhenTheServerIsDown() throws Exception {
        open("With my account", "account_login_landing_fragment");
        // The login screens are driven here by view ids rather than by their texts.
        view("account_login_landing_fragment", R.id.loginManually).performClick();
        waitFor(() -> fragment(activity, "account_login_fragment") != null);
        ((TextInputLayout) view("account_login_fragment", R.id.emailTextInput)).getEditText().setText("alice@example.com");
        view("account_login_fragment", R.id.button).performClick();
        waitFor(() -> fragment(activity, "account_password_fragment") != null);
        view("account_password_fragment", R.id.forgotPasswordTextView).performClick();
        waitFor(() -> fragment(activity, "account_login_recover_fragment") != null);
        view("account_login_recover_fragment", R.id.button).performClick();
        waitFor(() -> fragment(activity, "email_login_success_fragment") != null);

        View resend = view("email_login_success_fragment", R.id.resendMail);
        resend.performClick();
        // The wait covers both the token count and the button showing again, so the first resend
        // has finished before the backend is stopped.
        waitFor(() -> backend.getResetTokens().size() == 2 && resend.isShown());
        backend.stop();
        resend.performClick();
        waitFor(resend::isShown);
        // After the failed resend the spinner must be hidden, not left running.
        assertFalse(view("email_login_success_fragment", R.id.progressBar).isShown());
        assertEquals(2, backend.getResetTokens().size());
    }
}
