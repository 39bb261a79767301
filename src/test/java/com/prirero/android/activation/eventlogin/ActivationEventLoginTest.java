/*
 * Drives the email-and-event-code login screen end to end: it opens the screen by its menu label,
 * ticks every policy, fills in an address and an event code, presses the button, and checks the
 * person name on the event installed for that code.
 */
package com.prirero.android.activation.eventlogin;

import android.support.design.widget.TextInputLayout;

import com.prirero.android.R;
import com.prirero.android.activation.ActivationAppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ActivationEventLoginTest extends ActivationAppTest {

    @Test
    public void emailAndCodeInstallTheEventOfThatPerson() throws Exception {
        open("With email and event code", "event_login_fragment");
        tickAll(view("event_login_fragment", R.id.prireRoPolicyContainer));
        ((TextInputLayout) view("event_login_fragment", R.id.emailTextInput)).getEditText().setText("bob@example.com");
        ((TextInputLayout) view("event_login_fragment", R.id.passwordTextInput)).getEditText().setText("AWS-BOB-3");
        view("event_login_fragment", R.id.button).performClick();
        assertEquals("Bob Silva", installed("AWS-BOB-3").getActivatedPerson().getStringUserName());
    }
}
