package com.prirero.android.functions;

import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.prirero.android.NavFragmentType;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.api.exceptions.DatabaseOperationException;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.fragments.BottomNavigationNavFragment;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.pdf.PdfManager;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.utils.BottomNavUtils;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Requests navigation to a specific screen.
 * EXPECTS: NavDoc as function parameters or its _id (looked up in the nav cache or the event database)
 */
public class OpenNavFunction extends UIPrireRoFunction {

    protected static final String TAG = OpenNavFunction.class.getSimpleName();
    private static final boolean HAS_OWN_TOOLBAR = true;
    /**
     * Milliseconds, compared against SystemClock.elapsedRealtime() to detect a repeated request
     * for the same nav.
     */
    private static final int TIME_BETWEEN_EXECUTION = 1000;         // one second
    /**
     * Static, so duplicate detection spans every instance of this function, not just one call
     * site.
     */
    private static NavDoc lastNavDoc;
    private static long lastExecutionTime = 0;
    private PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();

    @Override
    public void execute(final Fragment root) {

        FragmentManager fragmentManager;

        // Without a root fragment, the application's JS fragment manager is used instead.
        if (root != null) {
            fragmentManager = root.getFragmentManager();
        } else {
            fragmentManager = prireRoApplication.getJsFragmentManager();
        }

        // Capture the parametters for streamlined use later
        final Map<String, Object> queryParams = getParameters();
        // The cast assumes "_id" is a String; any other type throws ClassCastException here.
        final String navDocId = (String) queryParams.get("_id");

        // Prepare the list of nav for future lookup
        Map<String, Map<String, Object>> allNavs = prireRoApplication.getAllNavs();

        // With no id, the parameters themselves must describe the whole nav doc.
        if (Strings.isNullOrEmpty(navDocId)) {
            // We give priority to the nav doc object (ID is not enough)
            loadNavDocument(queryParams, fragmentManager);
        } else {
            // Both home ids reset navigation instead of opening a screen. If the reset throws, the
            // home id falls through and is looked up like any other id.
            if (navDocId.equals("nav_home1") || navDocId.equals("nav_home")) {

                // If user requested home, clear the backstack
                try {
                    FragmentHelper.clearFragmentsBackStack(fragmentManager, "shownav 'home'");
                    BottomNavigationNavFragment.navBackstack.clear();
                    LocalBroadcastManager.getInstance(prireRoApplication).sendBroadcast(new Intent("BottomNavigationNavFragment#navEvent"));
                    BottomNavUtils.onNavigationUpdated(fragmentManager); //TODO: replace with single call which has both clearFragmentsBackStack and BottomNavigationNavFragment.navBackstack.clear()
                    return;

                } catch (Exception e) {
                    PrireRoLog.w(TAG, "Unable to pop backstack to " + navDocId, e);
                }
            }

            if (allNavs.containsKey(navDocId)) {

                Map<String, Object> cachedNavDoc = allNavs.get(navDocId);
                // Copied so the cached entry is never mutated. Query params are applied last, so
                // they override cached fields with the same key.
                Map<String, Object> navDoc = new HashMap<>();
                navDoc.putAll(cachedNavDoc);
                navDoc.putAll(queryParams);

                loadNavDocument(navDoc, fragmentManager);
            } else {
                // The nav id is not in the all_navs cache, need to load it from database
                // The database read runs off the calling thread, and loadNavDocument runs in
                // onSuccess.
                new AsyncTask<Void, Void, Map<String, Object>>() {
                    @Override
                    protected Map<String, Object> doInBackground(Void... params) throws Exception {
                        final PrireRoDatabase db = prireRoApplication.getActiveEvent().getEventDatabase();
                        // If the read throws DatabaseOperationException, doc stays empty and only
                        // queryParams become the nav doc. Any other exception reaches onError and
                        // nothing opens.
                        Map<String, Object> doc = new HashMap<>();
                        try {
                            // if load fails for some reason use queryParams instead
                            doc = db.get(Map.class, navDocId);
                        } catch (DatabaseOperationException doe) {
                            Timber.w(doe, "DatabaseOperationException during loading of home-launcher");
                        }
                        doc.putAll(queryParams);
                        return doc;
                    }

                    @Override
                    protected void onError(Throwable t) {
                        PrireRoLog.e(TAG, "Unable to load nav with the id: " + navDocId, t);
                    }

                    @Override
                    protected void onSuccess(Map<String, Object> result) {
                        loadNavDocument(result, fragmentManager);
                    }
                }.execute();
            }
        }
    }

    @VisibleForTesting
    public void loadNavDocument(final Map<String, Object> info, final FragmentManager fmgr) {
        try {
            final ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
            final NavDoc navDocument = mapper.convertValue(info, NavDoc.class);
            // The same nav opened again within TIME_BETWEEN_EXECUTION is treated as a duplicate
            if (navDocument.equals(lastNavDoc) && (SystemClock.elapsedRealtime() - lastExecutionTime < TIME_BETWEEN_EXECUTION)) {
                // This nav is probably a duplicate and should not be shown
                return;
            }
            // Updated only when a nav is not treated as a duplicate, so repeated duplicates do not
            // extend the one-second window.
            lastExecutionTime = SystemClock.elapsedRealtime();
            lastNavDoc = navDocument;

            // Fullscreen is honoured only on tablets, and the nav doc's flag is ignored on phones.
            final boolean fullScreenRequired = prireRoApplication.isTablet() && navDocument.isFullscreen();

            ReportingUtils.leaveBreadcrumb("opening screen " + navDocument.getBreadcrumbName());

            // Document navs open in the PDF viewer and skip addTopFragment.
            if (navDocument.getNavType() == NavFragmentType.DocumentNav) {
                PdfManager.getInstance().showPdfFragment(fmgr, (DocumentNavDoc) navDocument, fullScreenRequired);
            } else {
                NavFragment navFragment;

                try {
                    // lastNavDoc is already set at this point, so retrying the same nav within a
                    // second after this failure is still suppressed.
                    navFragment = NavFragment.createNavFragment(navDocument, mUri.isBeforeStart(), true);
                } catch (IllegalStateException e) {
                    PrireRoLog.e(TAG, "Unable to create fragment", e);
                    return;
                }

                addTopFragment(navFragment, navDocument.getId(), fullScreenRequired);
            }
        } catch (Exception e) { // Catch any exception
            PrireRoLog.e(TAG, "Unable to execute fragment transaction!", e);
        }
    }

    @VisibleForTesting
    public void setPrireRoUri(final PrireRoUri prireRoUri) {
        super.setUri(prireRoUri);
    }

    /**
     * Lets tests seed the duplicate check.
     */
    @VisibleForTesting
    public void setLastNavDoc(final NavDoc navDoc) {
        lastNavDoc = navDoc;
    }
}
