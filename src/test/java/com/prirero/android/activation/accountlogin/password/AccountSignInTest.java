/*
 * Signs in from the account password screen. An empty password keeps the Sign in button visible,
 * and a wrong one sets a Wrong password field error. A stopped backend keeps the user on the
 * screen. The right password then opens the event list and caches the account under its email with
 * the Email type.
 */
package com.prirero.android.activation.accountlogin.password;

import android.view.View;

import com.prirero.android.R;
import com.prirero.android.activation.ActivationTest;
import com.prirero.android.backend.BackendStandIn;
import com.prirero.android.models.MeDoc;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** ACT-ACC-SIGNIN */
public class AccountSignInTest extends ActivationTest {

    @Test
    public void rightPasswordStoresTheAccountAndOpensItsEventsWrongOneSaysSo() throws Exception {
        startAt("With my account");
        click("account_login_landing_fragment", "Sign in with a password");
        type("account_login_fragment", R.id.emailTextInput, "alice@example.com");
        click("account_login_fragment", "Continue");
        String screen = "account_password_fragment";
        // Tapping with no password typed must not leave the screen.
        click(screen, "Sign in");
        assertEquals(View.VISIBLE, find(screen, "Sign in").getVisibility());

        type(screen, R.id.passwordTextInput, "alice-pass");
        click(screen, "Sign in");
        assertEquals("Wrong password", error(screen, R.id.passwordTextInput));
        shows(screen, "Forgot your password?");

        type(screen, R.id.passwordTextInput, "Alice-pass-18");
        // With the backend stopped even the correct password fails, so the screen stays with its
        // forgot-password link.
        backend.stop();
        click(screen, "Sign in");
        shows(screen, "Forgot your password?");
        backend = BackendStandIn.start();
        click(screen, "Sign in");
        waitForEventList();
        // The cached account map is keyed by the email typed at login.
        assertEquals(MeDoc.AccountType.Type.Email, MeDoc.getCachedMeDocument().getAccounts().get("alice@example.com").type);
    }
}
