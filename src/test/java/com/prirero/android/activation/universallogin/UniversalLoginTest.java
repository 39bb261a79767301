/*
 * Checks the universal login from the landing page. An unknown brand code is refused with a toast,
 * and back returns to the landing page with no rebranding kept. A known brand code then rebrands
 * the app and goes on to the sync screen with that brand's activation code.
 */
package com.prirero.android.activation.universallogin;

import com.prirero.android.R;
import com.prirero.android.activation.ActivationTest;
import com.prirero.android.activation.activationpage.ActivationPagePresenter;
import com.prirero.android.branding.manager.BrandingManagerImpl;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** ACT-UNIVERSAL */
public class UniversalLoginTest extends ActivationTest {

    @Test
    public void knownBrandCodeLoadsThatBrandUnknownOneIsRefusedBackRestoresTheApp() throws Exception {
        activity = startApp();
        String screen = "universal_login_fragment";
        click("landing_fragment", "Use another brand");
        type(screen, R.id.brandingTextInput, "nosuch");
        click(screen, "Continue");
        waitFor(() -> "This brand code is not valid".equals(ShadowToast.getTextOfLatestToast()));

        activity.onBackPressed();
        waitFor(() -> fragment(activity, screen) == null);
        // Going back has to undo the attempted brand, so the landing page shows its own Get
        // started button again.
        assertEquals("", BrandingManagerImpl.getInstance().getRebranding());
        shows("landing_fragment", "Get started");

        click("landing_fragment", "Use another brand");
        type(screen, R.id.brandingTextInput, "demo");
        click(screen, "Continue");
        waitFor(() -> fragment(activity, "sync") != null);
        assertEquals("OPN-GUEST-1", fragment(activity, "sync").getArguments().getString("act_code"));
        assertEquals("demo", BrandingManagerImpl.getInstance().getRebranding());
        // The activation info loaded for the new brand holds a single page.
        assertEquals(1, ActivationPagePresenter.Companion.getActivationInfo().pages.size());
    }
}
