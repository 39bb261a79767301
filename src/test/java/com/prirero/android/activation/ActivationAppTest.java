package com.prirero.android.activation;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prirero.android.AppTest;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;

/**
 * Starts the app and goes from the landing page to one activation screen, as a user taps.
 */
public abstract class ActivationAppTest extends AppTest {

    protected PrireRoActivity activity;

    /** Starts the app, then goes on as {@link #openFromLanding}. */
    protected Fragment open(String label, String tag) throws InterruptedException {
        activity = startApp();
        return openFromLanding(label, tag);
    }

    /** Taps the landing button, then the list button labelled `label`; returns the screen with `tag`. */
    protected Fragment openFromLanding(String label, String tag) throws InterruptedException {
        waitFor(() -> fragment(activity, "landing_fragment") != null && fragment(activity, "landing_fragment").getView() != null);
        View button = view("landing_fragment", R.id.button);
        waitFor(button::isShown);
        button.performClick();
        waitFor(() -> fragment(activity, "activation_list_page_fragment") != null);
        clickText(fragment(activity, "activation_list_page_fragment").getView(), label);
        waitFor(() -> fragment(activity, tag) != null && fragment(activity, tag).getView() != null);
        return fragment(activity, tag);
    }

    protected <T extends View> T view(String tag, int id) {
        return fragment(activity, tag).getView().findViewById(id);
    }

    /** The dialog fragment shown under `tag`, once its dialog is showing. */
    protected Dialog dialog(String tag) throws InterruptedException {
        waitFor(() -> fragment(activity, tag) instanceof DialogFragment && ((DialogFragment) fragment(activity, tag)).getDialog() != null
                && ((DialogFragment) fragment(activity, tag)).getDialog().isShowing());
        return ((DialogFragment) fragment(activity, tag)).getDialog();
    }

    /** The installed event of this activation code, once the install has stored it. */
    protected static PrireRoEvent installed(String actCode) throws InterruptedException {
        waitFor(() -> MeDoc.get().blockingGet().getEvent(actCode) != null);
        return MeDoc.get().blockingGet().getEvent(actCode);
    }

    /** Ticks every policy checkbox under root. */
    protected static void tickAll(View root) {
        if (root instanceof CheckBox) {
            ((CheckBox) root).setChecked(true);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tickAll(((ViewGroup) root).getChildAt(i));
            }
        }
    }

    /** Taps the view under root whose text is `text`. */
    protected static boolean clickText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
