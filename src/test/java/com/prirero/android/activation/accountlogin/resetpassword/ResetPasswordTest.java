/*
 * Opens the activity from a reset deep link that carries a token, then drives the reset screen.
 * The first test gets a real token by posting the reset form to the backend over OkHttp, saves a
 * new password and signs in with it. The second test uses a fixed token, stops the backend, and
 * expects a Password reset failed alert with the save button still shown.
 */
package com.prirero.android.activation.accountlogin.resetpassword;

import android.content.Intent;
import android.net.Uri;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.activation.ActivationTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** ACT-ACC-RESET */
public class ResetPasswordTest extends ActivationTest {

    @Test
    public void resetLinkSetsANewPasswordThatThenSignsIn() throws Exception {
        // The response is closed at once, because only the request's side effect, a stored reset
        // token, is needed.
        new OkHttpClient().newCall(new Request.Builder().url(backend.getBaseUrl() + "/account/password/reset")
                .post(new FormBody.Builder().add("email", "alice@example.com").build()).build()).execute().close();
        // The link uses the app's custom scheme and carries the token as a query parameter, and it
        // is delivered in a VIEW intent.
        Uri link = Uri.parse("com.prirero.aw18://reset?token=" + backend.getResetTokens().get(0));
        // The activity is built directly from the intent instead of through startApp, so activity
        // must be set here before the ActivationTest helpers can look up fragments.
        activity = Robolectric.buildActivity(PrireRoActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        String screen = "account_login_reset_fragment";
        type(screen, R.id.passwordTextInput, "Alice-new-19");
        shows(screen, "Very strong password");
        type(screen, R.id.passwordConfirmTextInput, "Alice-new-19");
        // The landing page is checked while the reset screen is still open, so the link leaves the
        // landing page under the reset screen.
        shows("landing_fragment", "Get started");
        click(screen, "Save password");

        // After saving, the email login screen comes next, and the new password is tried there.
        type("account_login_fragment", R.id.emailTextInput, "alice@example.com");
        click("account_login_fragment", "Continue");
        type("account_password_fragment", R.id.passwordTextInput, "Alice-new-19");
        click("account_password_fragment", "Sign in");
        waitForEventList();
    }

    @Test
    public void saveSaysItFailedAndComesBackWhenTheServerIsDown() throws Exception {
        Uri link = Uri.parse("com.prirero.aw18://reset?token=t1");
        activity = Robolectric.buildActivity(PrireRoActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        String screen = "account_login_reset_fragment";
        type(screen, R.id.passwordTextInput, "Alice-new-19");
        type(screen, R.id.passwordConfirmTextInput, "Alice-new-19");
        // The backend is stopped only after both fields are filled, so the failure comes from the
        // save request.
        backend.stop();
        click(screen, "Save password");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Password reset failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        shows(screen, "Save password");
    }
}
