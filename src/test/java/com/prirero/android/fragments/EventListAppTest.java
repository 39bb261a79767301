package com.prirero.android.fragments;

import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.activation.ActivationAppTest;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Reaches the event list ("events") as a user does: after signing in or a third-party login, at a
 * restart, or from inside events.
 */
@Config(qualifiers = "w360dp-h1280dp")
public abstract class EventListAppTest extends ActivationAppTest {

    /** Starts the app (or restarts it, as after the user closed it). */
    protected void launch() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        activity = startApp();
    }

    /** From the landing page, signs in with an account's email and password; ends on its event list. */
    protected void signIn(String email, String password) throws InterruptedException {
        openFromLanding("With my account", "account_login_landing_fragment");
        view("account_login_landing_fragment", R.id.loginManually).performClick();
        submit("account_login_fragment", R.id.emailTextInput, email, R.id.button);
        submit("account_password_fragment", R.id.passwordTextInput, password, R.id.button);
        waitForRows(4);
    }

    /** From the landing page, logs in on the partner (third-party) form. */
    protected void partnerLogin(String username, String password) throws InterruptedException {
        openFromLanding("With my partner account", "third_party_login");
        ViewGroup form = view("third_party_login", R.id.formContainer);
        ((TextInputLayout) form.findViewWithTag("username")).getEditText().setText(username);
        ((TextInputLayout) form.findViewWithTag("password")).getEditText().setText(password);
        tickAll(view("third_party_login", R.id.prireRoPolicyContainer));
        view("third_party_login", R.id.continueButton).performClick();
    }

    /** From the landing page, enters the activation code on "With my email or code", its policies ticked. */
    protected void enterCode(String code) throws InterruptedException {
        openFromLanding("With my email or code", "email_login_fragment");
        tickAll(view("email_login_fragment", R.id.prireRoPolicyContainer));
        ((TextInputLayout) view("email_login_fragment", R.id.emailTextInput)).getEditText().setText(code);
        view("email_login_fragment", R.id.continueButton).performClick();
    }

    /** Enters a code of the summit (see enterCode), accepts the summit's own policies and waits for its home nav. */
    protected void enterSummitCode(String code) throws InterruptedException {
        enterCode(code);
        AlertDialog policies = (AlertDialog) dialog("event_policy_dialog");
        tickAll(policies.getWindow().getDecorView());
        policies.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> fragment(activity, "home") != null && "ev-summit".equals(PrireRoApplication.getInstance().getActiveEvent().getEventId()));
    }

    /** Installs the events one after the other, then opens the event list from inside the last one. */
    protected void inEventsOpenList(String... actCodes) throws InterruptedException {
        launch();
        for (String actCode : actCodes) {
            SyncFragment.startSyncFragmentWithActCode(actCode, false);
            waitFor(() -> PrireRoApplication.getInstance().getActiveEvent() != null
                    && actCode.equals(PrireRoApplication.getInstance().getActiveEvent().getInfo().getActCode()));
        }
        openListInEvent();
    }

    /** Taps "Switch event" on the app bar of the open event (the bar updates at the next frame). */
    protected void openListInEvent() throws InterruptedException {
        ArrayList<View> item = new ArrayList<>();
        waitFor(() -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().findViewsWithText(item, "Switch event", View.FIND_VIEWS_WITH_TEXT);
            return !item.isEmpty();
        });
        item.get(0).performClick();
        waitFor(() -> fragment(activity, "events") != null && fragment(activity, "events").getView() != null);
    }

    protected void submit(String tag, int field, String text, int button) throws InterruptedException {
        waitFor(() -> fragment(activity, tag) != null && fragment(activity, tag).getView() != null);
        ((TextInputLayout) view(tag, field)).getEditText().setText(text);
        view(tag, button).performClick();
    }

    protected void waitForRows(int count) throws InterruptedException {
        waitFor(() -> fragment(activity, "events") != null && fragment(activity, "events").getView() != null
                && rows().size() == count);
    }

    /** The titles of the list's rows (headers and events), top to bottom. */
    protected List<String> rows() {
        List<String> titles = new ArrayList<>();
        ViewGroup list = view("events", R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    protected View row(String title) {
        ViewGroup list = view("events", R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Presses the view as long as a long press takes, then lets go. */
    protected static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
