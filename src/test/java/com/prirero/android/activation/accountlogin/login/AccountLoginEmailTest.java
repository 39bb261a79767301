/*
 * Covers the account login landing screen and its email step. It tries the magic-link option and
 * goes back from it. The email check then refuses a malformed address with a field error, sends a
 * known address to the password screen and an unknown one to account creation, and keeps the user
 * on the email screen when the backend is stopped.
 */
package com.prirero.android.activation.accountlogin.login;

import com.prirero.android.R;
import com.prirero.android.activation.ActivationTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** ACT-ACC-LANDING, ACT-ACC-EMAIL */
public class AccountLoginEmailTest extends ActivationTest {

    @Test
    public void knownEmailAsksThePasswordUnknownOneSignsUpInvalidOneIsRefused() throws Exception {
        startAt("With my account");
        String landing = "account_login_landing_fragment";
        click(landing, "Send me a link");
        shows("email_login_fragment", "We will email you a link to log in.");
        // Back returns from the magic-link screen to the account landing page, where its texts are
        // checked.
        activity.onBackPressed();

        shows(landing, "Your AW18 account");
        shows(landing, "Sign in with the email of your account.");
        click(landing, "Sign in with a password");
        String login = "account_login_fragment";
        type(login, R.id.emailTextInput, "alice@");
        click(login, "Continue");
        assertEquals("Please enter a valid email address", error(login, R.id.emailTextInput));

        type(login, R.id.emailTextInput, "alice@example.com");
        click(login, "Continue");
        waitFor(() -> fragment(activity, "account_password_fragment") != null);
        // Going back returns to the email screen each time, so the field can be typed again.
        activity.onBackPressed();
        type(login, R.id.emailTextInput, "dave@example.com");
        click(login, "Continue");
        waitFor(() -> fragment(activity, "account_login_creation_fragment") != null);

        activity.onBackPressed();
        // With the backend stopped, the Continue tap must leave the user on the email screen.
        backend.stop();
        click(login, "Continue");
        shows(login, "Continue");
    }
}
