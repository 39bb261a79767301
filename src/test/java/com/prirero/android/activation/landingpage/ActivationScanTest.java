/*
 * Checks the scan path from the landing page. With the scan button enabled in preferences, tapping
 * the scan icon opens the QR scanner fragment, and a scanned plain activation code installs the
 * event of that code.
 */
package com.prirero.android.activation.landingpage;

import android.preference.PreferenceManager;
import android.view.View;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.activation.ActivationAppTest;
import com.prirero.android.fragments.ActivationWithScanFragment;
import com.prirero.android.host.CameraStandIn;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ActivationScanTest extends ActivationAppTest {

    @Test
    public void scanIconOpensTheScannerAndAScannedCodeInstallsItsEvent() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance()).edit().putBoolean("showScanButton", true).commit();
        activity = startApp();
        View scanIcon = view("landing_fragment", R.id.scanIconImage);
        waitFor(scanIcon::isShown);
        scanIcon.performClick();
        // The scan only starts once the fragment under this tag is an ActivationWithScanFragment
        // and is visible.
        waitFor(() -> fragment(activity, "scan_qrcode") instanceof ActivationWithScanFragment && fragment(activity, "scan_qrcode").isVisible());
        // Here the scanned text is a bare event code, not an activation link.
        CameraStandIn.scan(activity, "DWK-ALICE-2");
        assertEquals("ev-workshop", installed("DWK-ALICE-2").getEventId());
    }
}
