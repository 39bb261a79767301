/*
 * Checks that the landing page shows the texts of the brand config served by the backend once it
 * has loaded. These are the title, the button label, the left footer and the universal-mode label
 * that offers another brand, with the progress bar hidden.
 */
package com.prirero.android.activation.landingpage;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prirero.android.AppTest;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * ACT-LANDING and BRAND: the brand's config from the stand-in (universal mode) fills the landing page.
 */
public class LandingPageFragmentTest extends AppTest {

    @Test
    public void showsTheBrandConfigFromTheServer() throws Exception {
        PrireRoActivity activity = startApp();
        Button button = activity.findViewById(R.id.button);
        waitFor(() -> button.getVisibility() == View.VISIBLE);

        assertEquals("Welcome", ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("Get started", button.getText().toString());
        TextView universalLabel = activity.findViewById(R.id.universalDescriptionTextView);
        // The universal label is visible because the served config is in universal mode; the
        // bundled fallback config leaves it GONE.
        assertEquals(View.VISIBLE, universalLabel.getVisibility());
        assertEquals("Use another brand", universalLabel.getText().toString());
        assertEquals("Contact us", ((TextView) activity.findViewById(R.id.left_footer)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }
}
