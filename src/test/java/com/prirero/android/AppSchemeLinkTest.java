/*
 * Goes through the email login from the account landing page: ticks the policy boxes, submits an
 * address and waits for the backend to record one link, then opens that link as if tapped. The
 * stored account must then hold that link's token, and the event list must be the top screen.
 */
package com.prirero.android;

import com.prirero.android.fragments.EventListAppTest;
import com.prirero.android.models.MeDoc;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The way back into the running app on its scheme: the account page's mailed login link (email and token). */
public class AppSchemeLinkTest extends EventListAppTest {

    @Test
    public void mailedLinkStoresTheAccountAndShowsItsEventList() throws Exception {
        open("With my account", "account_login_landing_fragment");
        clickText(fragment(activity, "account_login_landing_fragment").getView(), "Send me a link");
        waitFor(() -> fragment(activity, "email_login_fragment") != null && fragment(activity, "email_login_fragment").getView() != null);
        tickAll(view("email_login_fragment", R.id.prireRoPolicyContainer));
        submit("email_login_fragment", R.id.emailTextInput, "alice@example.com", R.id.continueButton);
        // Waiting for exactly one link means get(0) below is the link this submission produced.
        waitFor(() -> backend.getMagicLinks().size() == 1);

        tapMailedLink(backend.getMagicLinks().get(0).get("link"));
        // Four rows show that the event list loaded after the link was handled.
        waitForRows(4);
        assertEquals(backend.getMagicLinks().get(0).get("token"), MeDoc.getCachedMeDocument().getAccounts().get("alice@example.com").token);
        assertSame(fragment(activity, "events"), topScreen(activity));
    }
}
