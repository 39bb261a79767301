/*
 * Drives the email-or-code login screen to check its policy checkboxes. Tapping a policy's
 * clickable span either starts an activity for its link or puts a PolicyTextDialog over the
 * content. The continue button brings up the event policy dialog only after the boxes are ticked,
 * and that dialog's own boxes gate its positive button before the code's event is installed. A
 * second test saves and restores the container's view state to show that each checkbox gets its
 * own tick back. Both tests rely on open from ActivationAppTest having set activity.
 */
package com.prirero.android.activation;

import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.os.Parcelable;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.dialogs.PolicyTextDialog;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivationPoliciesTest extends ActivationAppTest {

    @Test
    public void policiesGateTheButtonOpenTheirLinkOrTextAndTheEventPolicyDialogGoesOn() throws Exception {
        open("With my email or code", "email_login_fragment");
        View policies = view("email_login_fragment", R.id.prireRoPolicyContainer);
        ((TextInputLayout) view("email_login_fragment", R.id.emailTextInput)).getEditText().setText("AWS-ALICE-7");
        // With the policies unticked this tap must not bring up the event policy dialog; that is
        // checked further down, after the policy links have been tried.
        view("email_login_fragment", R.id.continueButton).performClick();

        link(policies, "terms of use");
        // The terms policy opens as an external link: the span's click starts an activity, and its
        // data string is read from the Robolectric shadow of the activity.
        assertEquals("https://www.example.com/aw18/terms", shadowOf(activity).getNextStartedActivity().getDataString());
        link(policies, "privacy notice");
        // The privacy policy opens as text in a PolicyTextDialog placed on android.R.id.content,
        // so it is looked up by container id rather than by tag.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PolicyTextDialog);
        TextView text = activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(R.id.description);
        assertTrue(text.getText().toString().startsWith("AW18 keeps your name"));
        // Popping the dialog returns to the login screen before any box is ticked.
        activity.getSupportFragmentManager().popBackStackImmediate();
        assertNull(fragment(activity, "event_policy_dialog"));

        // tickAll sets every CheckBox under the container, so the continue click now goes on to
        // the event policy dialog.
        tickAll(policies);
        view("email_login_fragment", R.id.continueButton).performClick();
        AlertDialog dialog = (AlertDialog) dialog("event_policy_dialog");
        // The dialog's positive button stays disabled until its own checkboxes, found under the
        // window's decor view, are ticked.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        tickAll(dialog.getWindow().getDecorView());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // installed waits until the stored document holds an event for the code, so this assertion
        // runs only once the install is done.
        assertEquals("ev-summit", installed("AWS-ALICE-7").getEventId());
    }

    @Test
    public void eachPolicyGetsBackItsOwnTickWhenTheScreenStateIsRestored() throws Exception {
        open("With my email or code", "email_login_fragment");
        View policies = view("email_login_fragment", R.id.prireRoPolicyContainer);
        // The container's first child holds one row per policy, and each row's first child is its
        // CheckBox; only the first box is ticked, so a restore that shared or swapped states would
        // show on the second.
        ViewGroup rows = (ViewGroup) ((ViewGroup) policies).getChildAt(0);
        CheckBox first = (CheckBox) ((ViewGroup) rows.getChildAt(0)).getChildAt(0);
        CheckBox second = (CheckBox) ((ViewGroup) rows.getChildAt(1)).getChildAt(0);
        first.setChecked(true);

        SparseArray<Parcelable> state = new SparseArray<>();
        // Saving and restoring through one SparseArray keys each saved state by view id, so boxes
        // that shared an id would come back with the same tick.
        policies.saveHierarchyState(state);
        policies.restoreHierarchyState(state);
        assertTrue(first.isChecked());
        assertFalse(second.isChecked());
    }

    /** Taps the link part of the policy text that holds `label`. */
    private static void link(View root, String label) {
        // findViewsWithText collects the views whose text contains label, and the first match is
        // taken; the first ClickableSpan in its text is then clicked directly, as a tap on that
        // span would do.
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        TextView policy = (TextView) found.get(0);
        ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class)[0].onClick(policy);
    }
}
