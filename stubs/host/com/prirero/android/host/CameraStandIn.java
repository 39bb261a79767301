package com.prirero.android.host;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.prirero.android.fragments.ActivateScanFragment;
import com.prirero.android.fragments.ScannerNavFragment;

/**
 * Host stand-in for the device camera: a QR code held in front of it is read as text and handed to
 * the scan screen the user sees (ActivateScanFragment or ScannerNavFragment onScanned), as the
 * scanner library would.
 */
public final class CameraStandIn {

    private CameraStandIn() {
    }

    /** Delivers the scanned text to the visible scan screen; fails when none is visible. */
    public static void scan(FragmentActivity activity, String text) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ActivateScanFragment && fragment.isVisible()) {
                ((ActivateScanFragment) fragment).onScanned(text);
                return;
            }
            if (fragment instanceof ScannerNavFragment && fragment.isVisible()) {
                ((ScannerNavFragment) fragment).onScanned(text);
                return;
            }
        }
        throw new IllegalStateException("No scan screen is visible");
    }
}
