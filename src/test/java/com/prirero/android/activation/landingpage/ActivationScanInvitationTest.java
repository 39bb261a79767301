/*
 * Checks that scanning an invitation link stores its account and leaves the event list on top. A
 * magic link is requested from the backend over HTTP first, so the backend holds a token for the
 * scan. The scan button is switched on in the default preferences before launch, so the landing
 * page shows the scan icon.
 */
package com.prirero.android.activation.landingpage;

import android.preference.PreferenceManager;
import android.view.View;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.fragments.EventListAppTest;
import com.prirero.android.host.CameraStandIn;
import com.prirero.android.models.MeDoc;

import org.junit.Test;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** ACT-SCAN: a scanned invitation stores the account and shows its event list on top. */
public class ActivationScanInvitationTest extends EventListAppTest {

    @Test
    public void scannedInvitationShowsTheAccountsEventList() throws Exception {
        // The response is closed at once; the test only needs the token the backend records for
        // this request.
        new OkHttpClient().newCall(new Request.Builder().url(backend.getBaseUrl() + "/account/magiclink")
                .post(new FormBody.Builder().add("email", "alice@example.com").build()).build()).execute().close();
        PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance()).edit().putBoolean("showScanButton", true).commit();
        launch();
        View scanIcon = view("landing_fragment", R.id.scanIconImage);
        waitFor(scanIcon::isShown);
        scanIcon.performClick();
        waitFor(() -> fragment(activity, "scan_qrcode") != null && fragment(activity, "scan_qrcode").isVisible());

        // The scanned text carries the email and the first recorded magic-link token, so it
        // depends on the request above being the first one.
        CameraStandIn.scan(activity, "com.prirero.aw18://activate?email=alice@example.com&token=" + backend.getMagicLinks().get(0).get("token"));
        // Waits for four rows in the event list before it checks the stored accounts and the top
        // screen.
        waitForRows(4);
        assertTrue(MeDoc.getCachedMeDocument().getAccounts().containsKey("alice@example.com"));
        assertSame(fragment(activity, "events"), topScreen(activity));
    }
}
