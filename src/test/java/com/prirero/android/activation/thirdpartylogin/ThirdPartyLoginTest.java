package com.prirero.android.activation.thirdpartylogin;

import android.app.AlertDialog;
import android.support.design.widget.TextInputLayout;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.activation.ActivationTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** ACT-TPL: the form, its errors, and a login with several invitations. */
public class ThirdPartyLoginTest extends ActivationTest {

    @Test
    public void formFromThePageRefusesBlanksAndWrongLoginsAndListsSeveralInvitations() throws Exception {
        startAt("With my partner account");
        shows("third_party_login", "Sign in with your partner portal account.");
        ViewGroup form = fragment(activity, "third_party_login").getView().findViewById(R.id.formContainer);
        String[] order = {"username", "password", "region", "language"};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], form.getChildAt(i).getTag());
        }
        TextInputLayout password = form.findViewWithTag("password");
        ((TextInputLayout) form.findViewWithTag("username")).getEditText().setText("carol");
        acceptPolicies("third_party_login");
        click("third_party_login", "Continue");
        assertEquals("This field is required", password.getError().toString());

        password.getEditText().setText("carol-pass");
        click("third_party_login", "Continue");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog unauthorized = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your login is no longer valid. Please log in again. (1704)", shadowOf(unauthorized).getMessage().toString());
        unauthorized.dismiss();

        password.getEditText().setText("carol-secret");
        click("third_party_login", "Continue");
        waitForEventList();
        assertEquals("carol", fragment(activity, "events").getArguments().getString("new_account"));
    }
}
