/*
 * Follows the forgot-password link from the account password screen to the recover screen, which
 * comes prefilled with the email typed at login. An unknown address shows an error toast. An
 * address that differs from the account's only in letter case is accepted, and exactly one reset
 * token is issued. The success screen keeps the address exactly as it was typed.
 */
package com.prirero.android.activation.accountlogin.recoverpassword;

import com.prirero.android.R;
import com.prirero.android.activation.ActivationTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** ACT-ACC-FORGOT, ACT-ACC-RECOVER */
public class RecoverPasswordTest extends ActivationTest {

    @Test
    public void forgottenPasswordMailsAResetLinkToTheAccount() throws Exception {
        startAt("With my account");
        click("account_login_landing_fragment", "Sign in with a password");
        type("account_login_fragment", R.id.emailTextInput, "alice@example.com");
        click("account_login_fragment", "Continue");
        click("account_password_fragment", "Forgot your password?");
        String screen = "account_login_recover_fragment";
        shows(screen, "Reset your password");
        assertEquals("alice@example.com", field(screen, R.id.emailTextInput).getEditText().getText().toString());

        type(screen, R.id.emailTextInput, "nobody@example.com");
        click(screen, "Continue");
        // The error comes as a toast rather than as a field error, so the wait polls the text of
        // Robolectric's latest toast.
        waitFor(() -> "Error, check your email and try again :(".equals(ShadowToast.getTextOfLatestToast()));

        type(screen, R.id.emailTextInput, "Alice@Example.com");
        click(screen, "Continue");
        shows("email_login_success_fragment", "We sent you an email with a link to reset your password.");
        // Exactly one token shows that the earlier unknown address issued none.
        assertEquals(1, backend.getResetTokens().size());
        // "Send again" goes to the address the mail was sent to.
        assertEquals("Alice@Example.com", fragment(activity, "email_login_success_fragment").getArguments().getString("user_email"));
    }
}
