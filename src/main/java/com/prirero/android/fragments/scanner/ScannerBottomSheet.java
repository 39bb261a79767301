/*
 * Shows a scan result in a bottom sheet dialog that displays a header card when collapsed and a
 * nav fragment when expanded. The result arrives as a serializable argument. Once the dialog is
 * shown, the header block is built, its first measured height becomes the peek height, and the
 * starting state is taken from another argument. When the result carries a nav, dragging
 * cross-fades header and nav, and the nav document is taken from the application cache or loaded
 * from the event database before a NavFragment is added as a child. A listener is told when the
 * sheet is destroyed.
 */
package com.prirero.android.fragments.scanner;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.exceptions.DatabaseOperationException;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class ScannerBottomSheet extends BottomSheetDialogFragment {

    /**
     * Argument keys: the ScanResult to show, and the BottomSheetBehavior state to apply once the
     * header has been measured.
     */
    public static final String EXTRA_SCAN_RESULT = "ScannerBottomSheet#ScanResult";
    public static final String EXTRA_STATE = "ScannerBottomSheet#State";

    /**
     * Assigned only in the dialog's show listener, so it is null until the dialog is shown; the
     * header click handler checks for that.
     */
    private BottomSheetBehavior bottomSheetBehavior;

    private ScanResult scanResult;
    private FrameLayout headerLayout;
    private FrameLayout navLayout;
    /**
     * Told about destruction in onDestroy; may be null.
     */
    private SheetCallbacks listener;

    public BottomSheetBehavior getBottomSheetBehavior() {
        return bottomSheetBehavior;
    }

    public void setListener(SheetCallbacks listener) {
        this.listener = listener;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Clears the dim flag so the content behind the sheet is not darkened.
        if(dialog.getWindow() != null) dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Without this argument scanResult stays null, and the show listener and resultHasNav
        // dereference it, so the argument is required.
        if (getArguments() != null && getArguments().getSerializable(EXTRA_SCAN_RESULT) != null) {
            scanResult = (ScanResult) getArguments().getSerializable(EXTRA_SCAN_RESULT);
        }
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.bottom_sheet_scanner, container, true);

        headerLayout = contentView.findViewById(R.id.header);
        navLayout = contentView.findViewById(R.id.nav);

        // Tapping the header expands the sheet, but only once the behavior exists and there is a
        // nav to expand to.
        headerLayout.setOnClickListener(v -> {
            if (bottomSheetBehavior != null && resultHasNav()) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        // Deferred until the dialog is shown so the design_bottom_sheet frame can be looked up in
        // it and its behavior obtained.
        getDialog().setOnShowListener(dialog -> {
            FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(android.support.design.R.id.design_bottom_sheet);
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

            // Creates the header block view inside headerLayout; the view is set up and themed
            // only in the callback that runs after its lazy data has loaded.
            BlockCreator blockCreator = scanResult.getHeaderCardBlock().getNewBlockCreator().createNewBlockView(headerLayout, 1).registerReloadTriggers();
            blockCreator.loadLazyBlockData(() -> blockCreator.setupBlockView().themeBlockView());

            final View headerView = blockCreator.getBlockView();
            headerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Acts on the first layout that gives a non-zero height different from the old
                    // one. For example, old bounds of 0 to 0 and a new height of 180 set the peek
                    // height to 180 and apply the requested state. The listener then removes
                    // itself, so later resizes leave the peek height alone.
                    int oldHeight = oldBottom - oldTop;
                    if (v.getHeight() != 0 && v.getHeight() != oldHeight) {
                        // view height has changed and is not 0, so it's been initialised
                        // record its height, and unregister this listener
                        headerView.removeOnLayoutChangeListener(this);

                        bottomSheetBehavior.setPeekHeight(v.getHeight());
                        // If EXTRA_STATE is missing this falls back to STATE_COLLAPSED, which
                        // shows only the header at peek height.
                        bottomSheetBehavior.setState(getArguments().getInt(EXTRA_STATE, BottomSheetBehavior.STATE_COLLAPSED));
                    }
                }
            });
            // The layout listener is attached before the view is added, so its first layout pass
            // is observed.
            headerLayout.addView(headerView);

            if (resultHasNav()) {
                // Without a nav no callback is set, so there is no cross-fade and hiding the sheet
                // does not lead to dismiss from here.
                bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // React to state change
                        switch (newState) {
                            case BottomSheetBehavior.STATE_EXPANDED:
                                // bringToFront reorders the two stacked frames so the one being
                                // shown sits on top.
                                navLayout.bringToFront();
                                headerLayout.setAlpha(0);
                                navLayout.setAlpha(1f);
                                break;
                            case BottomSheetBehavior.STATE_COLLAPSED:
                                headerLayout.setAlpha(1f);
                                navLayout.setAlpha(0);
                                headerLayout.bringToFront();
                                break;
                            case BottomSheetBehavior.STATE_HIDDEN:
                                dismiss();
                                break;
                        }
                    }

                    // slideOffset goes from 0 when collapsed to 1 when expanded, so at 0.25 the
                    // header is at 0.75 opacity and the nav at 0.25.
                    @Override
                    public void onSlide(View bottomSheet, float slideOffset) {
                        // React to dragging events
                        headerLayout.setAlpha(1.0f - slideOffset);
                        navLayout.setAlpha(slideOffset);
                    }
                });
                loadNav(scanResult.getNav());
            }
        });

        return contentView;
    }

    private boolean resultHasNav() {
        return scanResult.getNav() != null;
    }

    /**
     * Resolves the nav doc by its _id. A cached doc is copied into a new map and shown at once.
     * Otherwise the doc is read from the active event's database in the background, the nav map's
     * entries are laid over it, and the result is shown when the load finishes.
     */
    private void loadNav(final HashMap<String, Object> nav) {
        final Map<String, Map<String, Object>> allNavs = PrireRoApplication.getInstance().getAllNavs();
        final String navDocId = (String) nav.get("_id");

        if (allNavs.containsKey(navDocId)) {
            // We have the nav doc in the cache, so can load it quickly
            final Map<String, Object> cachedNavDoc = allNavs.get(navDocId);

            final Map<String, Object> navDoc = new HashMap<>();
            navDoc.putAll(cachedNavDoc);

            displayNav(navDoc);
        } else {
            // Nav doc wasn't cached, need to load and then display
            new AsyncTask<Void, Void, Map<String, Object>>() {
                @Override
                protected Map<String, Object> doInBackground(Void... params) throws Exception {
                    PrireRoDatabase db = PrireRoApplication.getInstance().getActiveEvent().getEventDatabase();

                    Map<String, Object> doc = new HashMap<>();
                    try {
                        // Replaces the empty map on success. On a DatabaseOperationException the
                        // empty map stays, so only the nav's own entries are used.
                        doc = db.get(Map.class, navDocId);
                    } catch (DatabaseOperationException doe) {
                        // Seems we don't have this nav-doc, continue with empty override Map
                        Timber.w(doe, "DatabaseOperationException during loading of home-launcher");
                    }

                    // Entries from the scan result's nav override stored entries with the same
                    // key.
                    doc.putAll(nav);

                    return doc;
                }

                @Override
                protected void onError(Throwable t) {
                    // Nothing to do, won't display nav
                }

                @Override
                protected void onSuccess(Map<String, Object> result) {
                    // Runs after the background load succeeds; a failure goes to onError and
                    // nothing is shown.
                    displayNav(result);
                }
            }.execute();
        }
    }

    /**
     * Converts the map into a NavDoc with Jackson, builds the matching NavFragment and adds it to
     * the nav frame as a child fragment. An IllegalStateException from createNavFragment skips
     * display silently, and any other exception is logged.
     */
    private void displayNav(final Map<String, Object> info) {
        try {
            ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
            NavDoc navDocument = mapper.convertValue(info, NavDoc.class);

            if (getTargetFragment() != null) {
                // Shown with a target fragment: use the scan section title
                navDocument.setTitle(TrHelper.getInstance().find("section_title.scan"));
            }

            NavFragment navFragment;
            try {
                navFragment = NavFragment.createNavFragment(navDocument);
            } catch (IllegalStateException e) {
                return;
            }

            getChildFragmentManager().beginTransaction().add(R.id.nav, navFragment).commit();
        } catch (Exception e) {
            Timber.e("Exception while adding nav to Scanner Bottom Sheet: " + e);
        }
    }

    @Override
    public void onDestroy() {
        // The listener is told before the fragment's own teardown runs.
        if (listener != null) {
            listener.onDialogDestroyed();
        }
        super.onDestroy();
    }

    /**
     * Set through setListener by the code that shows the sheet; its single method is called from
     * onDestroy.
     */
    public interface SheetCallbacks {
        void onDialogDestroyed();
    }
}
