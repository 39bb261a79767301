/*
 * Enters codes on the landing page's email-or-code form and checks three outcomes. A good code
 * installs the event's navs, people and scripts and makes it active. An unknown code shows the
 * error dialog and leaves the earlier event's home nav. With no network the no-internet dialog
 * shows and no sync fragment appears. enterCode holds the shared form steps, and each later
 * attempt first re-adds the landing fragment.
 */
package com.prirero.android.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.TextInputLayout;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.activation.ActivationAppTest;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.models.PrireRoEvent;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SyncFragmentTest extends ActivationAppTest {

    @Test
    public void codeInstallsTheEventAndMakesItActiveWhileABadCodeOrNoNetworkEndsInAMessage() throws Exception {
        activity = startApp();
        enterCode("DWK-CAROL-9");
        PrireRoEvent event = installed("DWK-CAROL-9");
        // Both conditions are polled together: sync counts as done once the new event is active
        // and the sync fragment is gone.
        waitFor(() -> event.equals(PrireRoApplication.getInstance().getActiveEvent()) && fragment(activity, "sync") == null);
        PrireRoDatabase db = event.getEventDatabase();
        assertEquals("webview_nav", db.get(Map.class, "nav-ws-home").get("nav"));
        assertEquals("Dubois", db.get(Map.class, "p-ws-carol").get("last_name"));
        // The app-scripts document keeps its scripts in a "sources" map keyed by script path.
        assertTrue(((Map<?, ?>) db.get(Map.class, PrireRoEvent.APP_SCRIPTS_ID).get("sources")).containsKey("scripts/count.js"));
        assertEquals("Carol Dubois", event.getActivatedPerson().getStringUserName());

        // The event list's add-event button brings the landing page back.
        FragmentHelper.addLandingFragment(activity.getSupportFragmentManager());
        enterCode("ZZZ-NOPE-1");
        // The error dialog is found by the tag ErrorUiNotifier's simple class name.
        dialog(ErrorUiNotifier.class.getSimpleName());
        // The sync screen goes; the installed event's home nav stays under it.
        waitFor(() -> fragment(activity, "sync") == null && fragment(activity, "home") != null);

        FragmentHelper.addLandingFragment(activity.getSupportFragmentManager());
        waitFor(() -> fragment(activity, "landing_fragment") != null && fragment(activity, "landing_fragment").getView() != null
                && view("landing_fragment", R.id.button).isShown());
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info makes the shadowed connectivity manager report no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        enterCode("DWK-ALICE-2");
        dialog("no_internet_dialog");
        // Unlike the bad-code case, no sync fragment is present once the no-internet dialog shows.
        assertNull(fragment(activity, "sync"));
    }

    private void enterCode(String code) throws InterruptedException {
        openFromLanding("With my email or code", "email_login_fragment");
        // Every box in the policy container is ticked before the code is typed and continue is
        // clicked.
        tickAll(view("email_login_fragment", R.id.prireRoPolicyContainer));
        ((TextInputLayout) view("email_login_fragment", R.id.emailTextInput)).getEditText().setText(code);
        view("email_login_fragment", R.id.continueButton).performClick();
    }
}
