/*
 * Opens the scanner nav and feeds it a code through CameraStandIn. It then checks the bottom sheet
 * that follows: the header card's title, a vote nav in the sheet's child fragment manager, and
 * that tapping the header expands the sheet.
 */
package com.prirero.android.fragments.scanner;

import android.support.design.widget.BottomSheetBehavior;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirero.android.AppTest;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.fragments.PushVoteNavFragment;
import com.prirero.android.fragments.ScannerNavFragment;
import com.prirero.android.host.CameraStandIn;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ScannerBottomSheetTest extends AppTest {

    @Test
    public void scannedCodeOpensTheSheetWithItsHeaderCardAndNav() throws Exception {
        PrireRoActivity activity = startAppInEvent("AWS-ALICE-7");
        tapLinkInHome(activity, "prirero://shownav?_id=nav-scanner");
        waitFor(() -> fragment(activity, "nav-scanner") instanceof ScannerNavFragment && fragment(activity, "nav-scanner").isVisible());
        CameraStandIn.scan(activity, "SESSION-7");
        // The nav lives in the sheet's child fragment manager, so the wait looks there and not in
        // the activity's manager.
        waitFor(() -> fragment(activity, "scanner_sheet") != null
                && ((ScannerBottomSheet) fragment(activity, "scanner_sheet")).getChildFragmentManager().findFragmentById(R.id.nav) != null);
        ScannerBottomSheet sheet = (ScannerBottomSheet) fragment(activity, "scanner_sheet");
        ViewGroup header = sheet.getView().findViewById(R.id.header);
        // The title is taken as the first child of the header's card layout.
        TextView title = (TextView) ((ViewGroup) header.findViewById(R.id.blockCardLayout)).getChildAt(0);
        assertEquals("Keynote: live vote", title.getText().toString());
        PushVoteNavFragment nav = (PushVoteNavFragment) sheet.getChildFragmentManager().findFragmentById(R.id.nav);
        // The nav's own title, "Scan", differs from the card title shown in the header.
        assertEquals("Scan", nav.getNavDoc().getTitle());

        header.performClick();
        // The state is polled because the sheet need not reach STATE_EXPANDED within the click
        // itself.
        waitFor(() -> sheet.getBottomSheetBehavior().getState() == BottomSheetBehavior.STATE_EXPANDED);
    }
}
