/*
 * Checks the company sign-on screen: its button starts nothing until every policy is ticked, and
 * then it starts an activity on the sign-on endpoint with the language and the app scheme as query
 * parameters.
 */
package com.prirero.android.activation.singlesignon;

import com.prirero.android.R;
import com.prirero.android.activation.ActivationAppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ActivationSsoTest extends ActivationAppTest {

    @Test
    public void buttonOpensTheEndpointWithTheAppSchemeInACustomTabOncePoliciesAreAccepted() throws Exception {
        open("Company sign-on", "sso_login_fragment");
        view("sso_login_fragment", R.id.button).performClick();
        // A null next activity shows that the first click, made before the policies were ticked,
        // started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        tickAll(view("sso_login_fragment", R.id.prireRoPolicyContainer));
        view("sso_login_fragment", R.id.button).performClick();
        assertEquals("https://sso.example.com/aw18/login?lang=en&scheme=com.prirero.aw18", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
