/*
 * Switches to a public-app branding, whose landing button fetches a code and installs its event
 * without going through the activation list. Three taps are checked. The first, with an earlier
 * code still stored, ends with the button back and the spinner gone. The second, with no code and
 * the backend down, ends the same way. The third, with a running backend, installs the event of a
 * new code.
 */
package com.prirero.android.activation.activationpage;

import android.view.View;

import com.prirero.android.R;
import com.prirero.android.activation.ActivationAppTest;
import com.prirero.android.backend.BackendStandIn;
import com.prirero.android.branding.manager.BrandingManagerImpl;
import com.prirero.android.models.MeDoc;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ActivationPublicAppTest extends ActivationAppTest {

    @Test
    public void publicAppGetsACodeAndInstallsItsEventAndTheSpinnerEndsWhenItGetsNone() throws Exception {
        // The branding is set before startApp, so the started app already uses it.
        BrandingManagerImpl.getInstance().setRebranding("demo");
        // An earlier public activation left its code.
        MeDoc.get().blockingGet().setPublicAppCode("OPN-GUEST-0");
        activity = startApp();
        View button = view("landing_fragment", R.id.button);
        View spinner = view("landing_fragment", R.id.progressBar);
        waitFor(button::isShown);
        button.performClick();
        waitFor(() -> button.isShown() && !spinner.isShown());

        // Clearing the stored code and stopping the backend leaves the button with no code and no
        // server to get one from.
        MeDoc.get().blockingGet().setPublicAppCode(null);
        backend.stop();
        button.performClick();
        waitFor(() -> button.isShown() && !spinner.isShown());

        backend = BackendStandIn.start();
        button.performClick();
        // installed waits until the event of the code from the running backend is stored.
        assertEquals("ev-openday", installed("OPN-GUEST-1").getEventId());
    }
}
