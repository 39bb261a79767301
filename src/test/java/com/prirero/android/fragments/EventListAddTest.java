package com.prirero.android.fragments;

import android.support.design.widget.TextInputLayout;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** EVL-ADD: the add button opens the landing page; an event added there opens instead of the list. */
public class EventListAddTest extends EventListAppTest {

    @Test
    public void addButtonOpensTheLandingPageAndTheAddedEventOpens() throws Exception {
        launch();
        signIn("alice@example.com", "Alice-pass-18");
        view("events", R.id.event_list_add).performClick();
        waitFor(() -> fragment(activity, "landing_fragment") != null && !fragment(activity, "events").isAdded());

        openFromLanding("With my email or code", "email_login_fragment");
        tickAll(view("email_login_fragment", R.id.prireRoPolicyContainer));
        ((TextInputLayout) view("email_login_fragment", R.id.emailTextInput)).getEditText().setText("DWK-ALICE-2");
        view("email_login_fragment", R.id.continueButton).performClick();
        waitFor(() -> fragment(activity, "home") != null && fragment(activity, "home").getView() != null);
        assertEquals("ev-workshop", PrireRoApplication.getInstance().getActiveEvent().getEventId());
        assertNull(fragment(activity, "events"));
    }
}
