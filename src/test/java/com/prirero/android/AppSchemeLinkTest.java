package com.prirero.android;

import android.content.Intent;
import android.net.Uri;

import com.prirero.android.activation.ActivationTest;
import com.prirero.android.models.MeDoc;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;

/** The way back into the running app on its scheme (SSO, mailed login link): email and token. */
public class AppSchemeLinkTest extends ActivationTest {

    @Test
    public void linkWithEmailAndTokenStoresTheAccountAndOpensItsEvents() throws Exception {
        ActivityController<PrireRoActivity> app = Robolectric.buildActivity(PrireRoActivity.class).setup();
        activity = app.get();
        shows("landing_fragment", "Get started");
        new OkHttpClient().newCall(new Request.Builder().url(backend.getBaseUrl() + "/account/magiclink")
                .post(new FormBody.Builder().add("email", "carol@example.com").add("scheme", "com.prirero.aw18").build()).build()).execute().close();
        String link = backend.getMagicLinks().get(0).get("link");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        assertEquals(PrireRoActivity.class.getName(), activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        app.newIntent(intent);
        waitFor(() -> MeDoc.getCachedMeDocument() != null && MeDoc.getCachedMeDocument().getAccounts().containsKey("carol@example.com"));
        assertEquals(backend.getMagicLinks().get(0).get("token"), MeDoc.getCachedMeDocument().getAccounts().get("carol@example.com").token);
        // The account's event list opens (and goes on to install the account's landing event).
        waitFor(() -> fragment(activity, "events") != null || fragment(activity, "sync") != null || fragment(activity, "home") != null);
    }
}
