package com.prirero.android.activation.landingpage;

import android.view.View;
import android.widget.Button;

import com.prirero.android.AppTest;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * ACT-LANDING offline of the server: the bundled fallback config is used, with a toast.
 */
public class LandingPageFallbackTest extends AppTest {

    @Test
    public void fallsBackToTheBundledConfigWhenTheServerIsDown() throws Exception {
        backend.stop();
        PrireRoActivity activity = startApp();
        Button button = activity.findViewById(R.id.button);
        waitFor(() -> button.getVisibility() == View.VISIBLE);

        assertTrue(ShadowToast.showedToast("The login settings could not be loaded. (1720)"));
        // The fallback config is not in universal mode.
        assertEquals(View.GONE, activity.findViewById(R.id.universalDescriptionTextView).getVisibility());
    }
}
