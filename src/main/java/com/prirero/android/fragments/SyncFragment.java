/*
 * Gets an event and makes it the active one. The event is either one handed over through
 * startSyncFragmentWithPendingEvent or one installed by calling the server's /event/activate with
 * the activation code. The static starters put the fragment fullscreen once an activity is
 * visible, and onCreate starts an InstallTask at once. The task's background step also rebuilds
 * the script executor when the event changes. On success the event and its navs go into the
 * application, and the home nav replaces any earlier home screen. On failure the screen removes
 * itself, the landing page may come back, and an error dialog shows.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.api.AppService;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.api.exceptions.DatabaseOperationException;
import com.prirero.android.appscripts.core.JsEngine;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.dialogs.NoInternetDialog;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.models.ActivationPlus;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * Installs an event from its activation code (or takes an installed one), makes it the active
 * event, and shows progress meanwhile. A failed install ends in an error and takes the screen away.
 */
public class SyncFragment extends CoreFragment {

    private static final String ACT_CODE_ARG = "act_code";
    private static final String ACTIVATION_PLUS_ARG = "activation_plus";
    private static final String PUBLIC_ARG = "public_act_code";

    /**
     * Static hand-over from startSyncFragmentWithPendingEvent to the next onCreate, which takes it
     * and resets it to null.
     */
    private static PrireRoEvent pendingEvent;

    /** The event that the script executor runs for; the first one takes the executor as created. */
    private static PrireRoEvent scriptsEvent;

    public static void startSyncFragmentWithActCode(String actCode, boolean fromInvitation) {
        commitOnAppVisible(newInstance(actCode));
    }

    /**
     * After the install, this code is also stored on the me doc as its public app code.
     */
    public static void startSyncFragmentWithPublicActCode(String publicActCode) {
        SyncFragment fragment = newInstance(publicActCode);
        fragment.getArguments().putBoolean(PUBLIC_ARG, true);
        commitOnAppVisible(fragment);
    }

    /**
     * The event is not downloaded again; its own activation code only fills the argument.
     */
    public static void startSyncFragmentWithPendingEvent(PrireRoEvent event) {
        pendingEvent = event;
        commitOnAppVisible(newInstance(event.getInfo().getActCode()));
    }

    /**
     * Adds a pax field and value to the activation query; the caller shows the returned fragment
     * itself.
     */
    public static SyncFragment newInstanceWithActivationPlus(String actCode, ActivationPlus activationPlus) {
        SyncFragment fragment = newInstance(actCode);
        fragment.getArguments().putSerializable(ACTIVATION_PLUS_ARG, activationPlus);
        return fragment;
    }

    private static SyncFragment newInstance(String actCode) {
        SyncFragment fragment = new SyncFragment();
        Bundle args = new Bundle();
        args.putString(ACT_CODE_ARG, actCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Offline, only the no-internet dialog shows. Otherwise the activation screens are cleared (an
     * event list that clearing brings back under the landing page goes too) and the sync screen
     * goes fullscreen.
     */
    private static void commitOnAppVisible(SyncFragment fragment) {
        // Runs with that activity's fragment manager once an activity is visible.
        AppHelper.INSTANCE.onActivityVisible(fragmentManager -> {
            if (!NetworkHelper.isOnline()) {
                new NoInternetDialog().show(fragmentManager, "no_internet_dialog");
                return;
            }
            FragmentHelper.clearFragmentsBackStack(fragmentManager);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (String tag : new String[]{"landing_fragment", "events"}) {
                Fragment screen = fragmentManager.findFragmentByTag(tag);
                if (screen != null) {
                    transaction.remove(screen);
                }
            }
            transaction.add(R.id.fullscreen_container, fragment, "sync").commit();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateFragmentView(inflater, container, R.layout.fragment_loading);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taking the pending event and nulling it before the task starts means a later sync
        // fragment without one installs from its code instead of reusing this event.
        PrireRoEvent event = pendingEvent;
        pendingEvent = null;
        new InstallTask(event).execute(getArguments());
    }

    /**
     * The event becomes the active one with its navs, and its home nav the root screen.
     */
    private void onEventInstalled(PrireRoEvent event) {
        mApp.setActiveEvent(event);
        // The navs must be in the application before showHomeNav, which looks the home nav up in
        // mApp.getAllNavs().
        mApp.setAllNavs(navsOf(event));
        showHomeNav(event.getInfo().homeNav);
        removeSelf();
    }

    /** The documents of the event that are navs, by _id. */
    private static Map<String, Map<String, Object>> navsOf(PrireRoEvent event) {
        Map<String, Map<String, Object>> navs = new HashMap<>();
        try {
            // An empty selector is passed, and every returned document with a nav key is kept; a
            // later doc with the same _id replaces an earlier one.
            for (Map<String, Object> doc : event.getEventDatabase().query(new HashMap<>())) {
                if (doc.containsKey("nav")) {
                    navs.put(doc.get("_id").toString(), doc);
                }
            }
        } catch (DatabaseOperationException e) {
            // On a database error the map holds only what was collected so far, possibly nothing,
            // and showHomeNav then logs that there is no home nav.
            PrireRoLog.w(TAG, "Unable to read the navs of " + event.getEventId(), e);
        }
        return navs;
    }

    private void showHomeNav(String homeNavId) {
        Map<String, Object> homeNav = mApp.getAllNavs().get(homeNavId);
        FragmentManager fragmentManager = getFragmentManager();
        // A missing home nav, or no fragment manager because the fragment is detached, only logs a
        // warning, and nothing is shown.
        if (homeNav == null || fragmentManager == null) {
            PrireRoLog.w(TAG, "No home nav " + homeNavId);
            return;
        }
        try {
            // createNavFragment throws IllegalStateException for a nav type without a screen; the
            // catch below turns that into a warning.
            NavFragment home = NavFragment.createNavFragment(ObjectMapperFactory.getObjectMapper().convertValue(homeNav, NavDoc.class));
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Only one home screen: an earlier fragment tagged home is removed in the same
            // transaction as the add.
            Fragment previousHome = fragmentManager.findFragmentByTag("home");
            if (previousHome != null) {
                transaction.remove(previousHome);
            }
            // commitAllowingStateLoss lets the change go through even after the activity has saved
            // its state, where commit would throw.
            transaction.add(R.id.nav_container, home, "home").commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            PrireRoLog.w(TAG, "Unable to show the home nav " + homeNavId, e);
        }
    }

    private void removeSelf() {
        // A detached fragment has no manager and is left as it is.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Works off the main thread; its only parameter is the arguments bundle passed in onCreate.
     */
    private class InstallTask extends AsyncTask<Bundle, Void, PrireRoEvent> {

        /** An installed event to take, or null to install the activation code's. */
        private final PrireRoEvent pending;

        InstallTask(PrireRoEvent pending) {
            this.pending = pending;
        }

        @Override
        protected PrireRoEvent doInBackground(Bundle... args) throws Exception {
            PrireRoEvent event = pending != null ? pending : install(args);
            // scriptsEvent is static and compared by reference. The first sync sets it without a
            // rebuild. Handing in the same pending object again also skips the rebuild. A fresh
            // install of the same code gives a new object and does rebuild.
            if (scriptsEvent != null && scriptsEvent != event) {
                // Another event's runtimes, timers and modules go (or the killed executor's): new
                // ones for this event, made here on a worker thread.
                JsEngine.getInstance().reInitExecutor();
            }
            scriptsEvent = event;
            return event;
        }

        private PrireRoEvent install(Bundle... args) throws Exception {
            String actCode = args[0].getString(ACT_CODE_ARG);
            Map<String, String> query = new HashMap<>();
            query.put("code", actCode);
            ActivationPlus activationPlus = (ActivationPlus) args[0].getSerializable(ACTIVATION_PLUS_ARG);
            // With activationPlus the query is code, pax_field and pax_value; without it, code
            // alone.
            if (activationPlus != null) {
                query.put("pax_field", activationPlus.getPaxField());
                query.put("pax_value", activationPlus.getValue());
            }
            // try-with-resources closes the response on every path, including the throw below.
            try (Response response = new RemoteUrlLoader(AppService.getServerUrl() + "/event/activate").get(query)) {
                // A non-2xx status ends the task in onError, for example with "Event install
                // failed with HTTP 404".
                if (!response.isSuccessful()) {
                    throw new IOException("Event install failed with HTTP " + response.code());
                }
                Map<String, Object> payload = ObjectMapperFactory.getObjectMapper().readValue(response.body().bytes(), Map.class);
                PrireRoEvent event = PrireRoEvent.fromInstallPayload(payload);
                // blockingGet and blockingAwait wait here on the worker thread; an error they
                // rethrow also ends in onError.
                MeDoc meDoc = MeDoc.get().blockingGet();
                if (args[0].getBoolean(PUBLIC_ARG)) {
                    meDoc.setPublicAppCode(actCode);
                }
                meDoc.storeEvent(event).blockingAwait();
                return event;
            }
        }

        @Override
        protected void onSuccess(PrireRoEvent event) {
            onEventInstalled(event);
        }

        /**
         * The sync screen goes away; when nothing else is left under it, the landing page shows.
         */
        @Override
        protected void onError(Throwable error) {
            super.onError(error);
            // Read before removeSelf so the landing check uses the same manager.
            FragmentManager fragmentManager = getFragmentManager();
            removeSelf();
            // commit only schedules the removal, so this fragment is still counted; a size of 1 or
            // less means the sync screen had nothing under it.
            if (fragmentManager != null && fragmentManager.getFragments().size() <= 1) {
                FragmentHelper.displayLoginFragment(fragmentManager);
            }
            // The error dialog shows on every failure, whether or not the landing page came back.
            ErrorUiNotifier.showDialogBundled(1601, "instantiation.activation_assistance");
        }
    }
}
