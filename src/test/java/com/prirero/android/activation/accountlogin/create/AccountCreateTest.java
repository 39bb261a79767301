/*
 * Walks the account sign-up screen, reached through the password login path with an unknown email.
 * The create button keeps the user on the screen while the policies are unticked or the first
 * password is empty. A four-character password with the policies ticked reaches the server and
 * ends in a Sign-up failed alert, and so does a strong password while the backend is stopped. With
 * the backend restarted, a strong matching password ends on the mail confirmation screen.
 */
package com.prirero.android.activation.accountlogin.create;

import android.app.AlertDialog;

import com.prirero.android.R;
import com.prirero.android.activation.ActivationTest;
import com.prirero.android.backend.BackendStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** ACT-ACC-SIGNUP */
public class AccountCreateTest extends ActivationTest {

    @Test
    public void signUpNeedsMatchingPasswordsAndPoliciesThenAsksToConfirmByMail() throws Exception {
        startAt("With my account");
        click("account_login_landing_fragment", "Sign in with a password");
        type("account_login_fragment", R.id.emailTextInput, "dave@example.com");
        click("account_login_fragment", "Continue");
        String screen = "account_login_creation_fragment";
        type(screen, R.id.passwordTextInput, "dave");
        shows(screen, "The password must contain at least 5 characters");
        type(screen, R.id.passwordConfirmTextInput, "dave");
        shows(screen, "Match");
        // With the policies unticked the tap must leave the create button on screen.
        click(screen, "Create my account");
        assertNotNull(find(screen, "Create my account"));

        // acceptPolicies clicks each CheckBox and so toggles it; it must run only once here,
        // because a second pass would untick the boxes.
        acceptPolicies(screen);
        click(screen, "Create my account");
        // With the policies ticked, the four-character password is sent and rejected, and the
        // rejection shows as a Sign-up failed alert.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog failure = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sign-up failed", shadowOf(failure).getTitle().toString());
        failure.dismiss();

        type(screen, R.id.passwordTextInput, "Dave-pass-18");
        shows(screen, "The password is strong");
        // Changing the first password after the confirm field was filled turns the match hint back
        // into a mismatch.
        shows(screen, "Passwords must match");
        type(screen, R.id.passwordConfirmTextInput, "Dave-pass-18");
        // An empty first password with a filled confirm field keeps the create button from leaving
        // the screen.
        type(screen, R.id.passwordTextInput, "");
        click(screen, "Create my account");
        assertNotNull(find(screen, "Create my account"));

        type(screen, R.id.passwordTextInput, "Dave-pass-18");
        shows(screen, "The password is strong");
        backend.stop();
        click(screen, "Create my account");
        // The failure from the stopped backend opens a new dialog, so the wait compares against
        // the earlier dialog rather than against null.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != failure);
        assertEquals("Sign-up failed", shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The new backend replaces the stopped one in the shared field, so the final tap and any
        // later checks use the running instance.
        backend = BackendStandIn.start();
        click(screen, "Create my account");
        shows("email_login_success_fragment", "We sent you an email to confirm your account.");
    }
}
