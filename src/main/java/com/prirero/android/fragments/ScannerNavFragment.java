/*
 * Sends each scanned code to the nav doc's on_scan script, with the script's params plus the
 * scanned content, and shows the script's result in a ScannerBottomSheet. One flag lets only one
 * scan at a time through. It is set before the script runs and cleared on a script error, on a
 * throw while starting it, or when the sheet reports onDialogDestroyed. Scans that arrive in the
 * meantime are dropped, not queued. Reload broadcasts do nothing on this screen.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.fragments.scanner.ScanResult;
import com.prirero.android.fragments.scanner.ScannerBottomSheet;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.navdoc.ScannerNavDoc;
import com.prirero.android.ui.views.NavFragmentView;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * The scanner nav: the camera view. A scanned code goes to the nav's on_scan script, and its answer
 * opens in the scanner sheet; scanning pauses until the sheet is gone.
 */
public class ScannerNavFragment extends NavFragment<ScannerNavDoc, NavFragmentView> implements ScannerBottomSheet.SheetCallbacks {

    /**
     * True from the moment a scan is accepted until the sheet is gone or the script fails; while
     * it is true, onScanned ignores new content.
     */
    private boolean sheetShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateFragmentView(inflater, container, R.layout.fragment_scan);
    }

    /** The camera read this content. */
    public void onScanned(String content) {
        AppScriptInfo onScan = getNavDoc().getOnScan();
        // Without an on_scan script, scans are ignored and the flag stays false.
        if (sheetShown || onScan == null) {
            return;
        }
        sheetShown = true;
        // The put goes into a copy, so the map returned by onScan.getParams() gets no content key.
        Map<String, Object> params = new HashMap<>(onScan.getParams());
        params.put("content", content);
        try {
            AsExecutor.getInstance().runScript(AppScripts.INSTANCE.getJsSourceCode(onScan.getJsPath()), params, onScan.getJsPath(), new OnScriptExecutedCallBack() {
                @Override
                public void onSuccessResult(Object result) {
                    // The result is converted to a ScanResult inside the main-thread runnable,
                    // where the sheet is then shown.
                    AppHelper.INSTANCE.runOnUiThread(() -> showSheet(ObjectMapperFactory.getObjectMapper().convertValue(result, ScanResult.class)));
                }

                @Override
                public void onErrorResult(Throwable error) {
                    Timber.w(error, "No scan result for %s", content);
                    // Cleared on the main thread so the next scan can try again.
                    AppHelper.INSTANCE.runOnUiThread(() -> sheetShown = false);
                }
            });
        } catch (Exception e) {
            Timber.w(e);
            // A failure while loading or starting the script also releases the flag, so scanning
            // does not stay blocked.
            sheetShown = false;
        }
    }

    private void showSheet(ScanResult scanResult) {
        Bundle args = new Bundle();
        args.putSerializable(ScannerBottomSheet.EXTRA_SCAN_RESULT, scanResult);
        args.putInt(ScannerBottomSheet.EXTRA_STATE, BottomSheetBehavior.STATE_COLLAPSED);
        ScannerBottomSheet sheet = new ScannerBottomSheet();
        sheet.setArguments(args);
        sheet.setListener(this);
        sheet.setTargetFragment(this, 0);
        sheet.show(getFragmentManager(), "scanner_sheet");
    }

    @Override
    public void onDialogDestroyed() {
        // The sheet is gone, so the next scanned code is accepted again.
        sheetShown = false;
    }

    @Override
    protected void onReloadTriggered() {
    }
}
