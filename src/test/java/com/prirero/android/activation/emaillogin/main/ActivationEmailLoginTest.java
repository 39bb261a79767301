/*
 * Uses the event list test base to go through the email-or-code screen. A malformed email gets a
 * field error. A valid one records a magic link with the email, the branding and a legacy flag of
 * false. Opening that link loads four event rows and leaves the events screen on top.
 */
package com.prirero.android.activation.emaillogin.main;

import android.support.design.widget.TextInputLayout;

import com.prirero.android.R;
import com.prirero.android.fragments.EventListAppTest;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class ActivationEmailLoginTest extends EventListAppTest {

    @Test
    public void emailGetsMagicLinkThatOpensItsEventsAndInvalidEmailShowsFieldError() throws Exception {
        open("With my email or code", "email_login_fragment");
        TextInputLayout input = view("email_login_fragment", R.id.emailTextInput);
        tickAll(view("email_login_fragment", R.id.prireRoPolicyContainer));
        input.getEditText().setText("alice@");
        view("email_login_fragment", R.id.continueButton).performClick();
        // The error is already set when the click returns, so it is asserted without waiting.
        assertEquals("Please enter a valid email address", input.getError());

        input.getEditText().setText("alice@example.com");
        view("email_login_fragment", R.id.continueButton).performClick();
        waitFor(() -> fragment(activity, "email_login_success_fragment") != null);
        Map<String, String> mail = backend.getMagicLinks().get(0);
        assertEquals("alice@example.com", mail.get("email"));
        assertEquals("aw18", mail.get("branding"));
        assertEquals("false", mail.get("legacy"));

        // tapMailedLink and waitForRows come from the base class, and four rows are expected for
        // this account's events.
        tapMailedLink(mail.get("link"));
        waitForRows(4);
        assertSame(fragment(activity, "events"), topScreen(activity));
    }
}
