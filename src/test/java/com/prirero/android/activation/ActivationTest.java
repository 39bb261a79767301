package com.prirero.android.activation;

import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prirero.android.AppTest;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.fragments.EventListFragment;

import static org.junit.Assert.assertTrue;

/**
 * Activation screens as a user drives them: start at the landing page, tap texts, type into
 * fields, each screen found by its fragment tag.
 */
public abstract class ActivationTest extends AppTest {

    protected PrireRoActivity activity;

    /** Starts the app and opens the activation page whose button has this text. */
    protected void startAt(String pageButton) throws Exception {
        activity = startApp();
        click("landing_fragment", "Get started");
        click("activation_list_page_fragment", pageButton);
    }

    protected View find(String tag, String text) {
        Fragment fragment = fragment(activity, tag);
        return fragment == null || fragment.getView() == null ? null : find(fragment.getView(), text);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until the screen of this tag shows the text. */
    protected View shows(String tag, String text) throws InterruptedException {
        waitFor(() -> find(tag, text) != null);
        return find(tag, text);
    }

    protected void click(String tag, String text) throws InterruptedException {
        shows(tag, text).performClick();
    }

    /** Ticks every policy box of the screen. */
    protected void acceptPolicies(String tag) {
        acceptPolicies(fragment(activity, tag).getView());
    }

    private static void acceptPolicies(View view) {
        if (view instanceof CheckBox) {
            view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            acceptPolicies(((ViewGroup) view).getChildAt(i));
        }
    }

    protected TextInputLayout field(String tag, int id) {
        Fragment fragment = fragment(activity, tag);
        return fragment == null || fragment.getView() == null ? null : (TextInputLayout) fragment.getView().findViewById(id);
    }

    /** The field's error once it shows one. */
    protected String error(String tag, int id) throws InterruptedException {
        waitFor(() -> field(tag, id) != null && field(tag, id).getError() != null);
        return field(tag, id).getError().toString();
    }

    protected void type(String tag, int id, String text) throws InterruptedException {
        waitFor(() -> field(tag, id) != null);
        field(tag, id).getEditText().setText(text);
    }

    /** Waits for the event list under "events". */
    protected void waitForEventList() throws InterruptedException {
        waitFor(() -> fragment(activity, "events") != null);
        assertTrue(fragment(activity, "events") instanceof EventListFragment);
    }
}
