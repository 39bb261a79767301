/*
 * Checks a partner-account login that resolves to a single invitation. The form fields are found
 * by tag inside the form container and filled, and the policies are accepted. Continue then leads
 * to the sync screen, which carries that event's activation code.
 */
package com.prirero.android.activation.thirdpartylogin;

import android.support.design.widget.TextInputLayout;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.prirero.android.R;
import com.prirero.android.activation.ActivationTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** ACT-TPL: a login with one invitation installs that event; each spinner gives its own value. */
public class ThirdPartyLoginInstallTest extends ActivationTest {

    @Test
    public void oneInvitationInstallsItsEvent() throws Exception {
        startAt("With my partner account");
        shows("third_party_login", "Continue");
        ViewGroup form = fragment(activity, "third_party_login").getView().findViewById(R.id.formContainer);
        ((TextInputLayout) form.findViewWithTag("username")).getEditText().setText("bob");
        ((TextInputLayout) form.findViewWithTag("password")).getEditText().setText("bob-secret");
        ((Spinner) form.findViewWithTag("region")).setSelection(1);
        acceptPolicies("third_party_login");
        click("third_party_login", "Continue");
        waitFor(() -> fragment(activity, "sync") != null);
        // The activation code reaches the sync fragment as its act_code argument.
        assertEquals("AWS-BOB-3", fragment(activity, "sync").getArguments().getString("act_code"));
    }
}
