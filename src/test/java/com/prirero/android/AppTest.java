package com.prirero.android;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.prirero.android.api.AppService;
import com.prirero.android.backend.BackendStandIn;
import com.prirero.android.fragments.SyncFragment;
import com.prirero.android.fragments.WebViewNavFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs the app against the backend stand-in: the "serverUrl" setting points at it before the app
 * starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendStandIn backend;

    protected ActivityController<PrireRoActivity> controller;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStandIn.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(AppService.SERVER_URL_KEY, backend.getBaseUrl()).commit();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected PrireRoActivity startApp() {
        controller = Robolectric.buildActivity(PrireRoActivity.class).setup();
        return controller.get();
    }

    /** The user taps a link in a mail: the OS hands it to the running app (singleTask) as a new intent. */
    protected void tapMailedLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        assertEquals(PrireRoActivity.class.getName(), controller.get().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        controller.newIntent(intent);
    }

    /** The screen the user sees: the fragment whose view is drawn last in the topmost container holding one. */
    protected static Fragment topScreen(PrireRoActivity activity) {
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.fullscreen_container).getParent();
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            ViewGroup container = (ViewGroup) root.getChildAt(i);
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (container.getChildCount() > 0 && fragment.getView() == container.getChildAt(container.getChildCount() - 1)) {
                    return fragment;
                }
            }
        }
        return null;
    }

    /**
     * Starts the app and installs the event of the activation code, as the activation screens do;
     * returns once the event's home nav is on screen.
     */
    protected PrireRoActivity startAppInEvent(String actCode) throws InterruptedException {
        PrireRoActivity activity = startApp();
        SyncFragment.startSyncFragmentWithActCode(actCode, false);
        waitFor(() -> fragment(activity, "home") != null && fragment(activity, "home").getView() != null);
        return activity;
    }

    /**
     * The user taps a link to the URL in the page of the home nav (a web view nav); true when the
     * page does not follow the link itself.
     */
    protected static boolean tapLinkInHome(PrireRoActivity activity, String url) {
        WebView page = ((WebViewNavFragment) fragment(activity, "home")).getWebView();
        return Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    /**
     * Runs the main looper until the condition holds (background work lands there), 20 s at most.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    protected static Fragment fragment(PrireRoActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
