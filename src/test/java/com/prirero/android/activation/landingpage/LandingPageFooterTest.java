/*
 * Checks the two landing page footers once the page has loaded. The left one starts a chooser that
 * wraps a mail intent with the brand's help address and a subject naming the app. The right one
 * starts an activity on the help page URL.
 */
package com.prirero.android.activation.landingpage;

import android.content.Intent;
import android.view.View;

import com.prirero.android.AppTest;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;

/**
 * ACT-FOOTER: the mail footer opens a mail chooser, the URL footer a custom tab on the rendered URL.
 */
public class LandingPageFooterTest extends AppTest {

    @Test
    public void footersOpenTheMailChooserAndTheHelpPage() throws Exception {
        PrireRoActivity activity = startApp();
        // The main button becoming visible marks that the brand config has been applied, so the
        // footers are only clicked after that.
        waitFor(() -> activity.findViewById(R.id.button).getVisibility() == View.VISIBLE);
        ShadowActivity shadowActivity = Shadows.shadowOf(activity);

        activity.findViewById(R.id.left_footer).performClick();
        // getNextStartedActivity takes the started intents in order, so each footer click is
        // followed by exactly one read.
        Intent chooser = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@aw18.example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Question about the AW18 app (aw18)", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        activity.findViewById(R.id.right_footer).performClick();
        Intent customTab = shadowActivity.getNextStartedActivity();
        assertEquals("http://www.example.com/aw18/help", customTab.getDataString());
    }
}
