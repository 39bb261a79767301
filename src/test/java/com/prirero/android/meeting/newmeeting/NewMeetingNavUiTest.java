/*
 * Drives the new-meeting screen from start to finish through the activity of the test base. It
 * opens the screen from a home link, fills in the title and location, and picks a participant from
 * the search suggestions. Date, time and duration are set through pickDateTimeAndDuration, which
 * confirms the date dialog, then the time dialog that follows it, then the duration dialog
 * fragment tagged "duration_picker". The test then taps create and waits for the screen to close
 * and show a toast.
 */
package com.prirero.android.meeting.newmeeting;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirero.android.AppTest;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NewMeetingNavUiTest extends AppTest {

    @Test
    public void filledFormCreatesTheMeetingThroughTheNavScript() throws Exception {
        PrireRoActivity activity = startAppInEvent("AWS-ALICE-7");
        tapLinkInHome(activity, "prirero://shownav?_id=nav-meeting");
        // The link opens the fragment asynchronously, so the test waits until it is a
        // NewMeetingNavUi and resumed; without this wait, the cast on the next line could fail or
        // meet a screen that is not ready.
        waitFor(() -> fragment(activity, "nav-meeting") instanceof NewMeetingNavUi && fragment(activity, "nav-meeting").isResumed());
        NewMeetingNavUi ui = (NewMeetingNavUi) fragment(activity, "nav-meeting");
        NewMeetingNavPresenter.NewMeetingViewHolder form = ui.getPresenter().getViewHolder();
        // The create button starts disabled on the empty form and is only asserted enabled after
        // every field has been set.
        assertFalse(form.createButtonContainer.isEnabled());
        form.titleTextInput.getEditText().setText("Design review");
        form.locationTextInput.getEditText().setText("Room 2");

        // typing pauses: the server is searched and the list opens; typing on offers its people
        AutoCompleteTextView participants = form.participantsContainerView.getEditText();
        participants.requestFocus();
        participants.setText("bo");
        waitFor(participants::isPopupShowing);
        participants.setText("bob");
        // After the first query opens the list, the test waits until typing "bob" narrows the
        // adapter to exactly one entry, so position 0 can only be that person.
        waitFor(() -> participants.getAdapter().getCount() == 1);
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // Builds the row view for position 0 from the adapter and clicks it with id 0, as a tap on
        // the single suggestion would.
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        assertEquals("Bob Silva", ((TextView) form.participantsContainerView.findViewById(R.id.text)).getText().toString());

        // Uses tomorrow at 14:30 with seconds and millis zeroed, so the picked time lies in the
        // future.
        pickDateTimeAndDuration(ui, DateTime.now().plusDays(1).withTime(14, 30, 0, 0));
        // Only the time suffix is checked, so the format of the date part does not affect the
        // test.
        assertTrue(form.dateTextInput.getText().endsWith(" 14:30"));
        assertEquals("60 min", form.durationTextInput.getText());
        assertTrue(form.createButtonContainer.isEnabled());

        form.createButtonContainer.performClick();
        // The progress bar shows as soon as create is tapped, while the request is still running.
        assertEquals(View.VISIBLE, form.createProgressBar.getVisibility());
        // The fragment being removed is the sign that creation finished and the screen closed.
        waitFor(() -> fragment(activity, "nav-meeting") == null);
        assertEquals("Meeting created", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, form.createProgressBar.getVisibility());
    }

    /** The day and time from the date and time pickers, the last duration from its dialog. */
    static void pickDateTimeAndDuration(NewMeetingNavUi ui, DateTime at) throws InterruptedException {
        NewMeetingNavPresenter.NewMeetingViewHolder form = ui.getPresenter().getViewHolder();
        form.dateTextInput.getEditText().performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Joda months run from 1 to 12 and DatePickerDialog months from 0 to 11, so March (3) is
        // passed as 2.
        date.updateDate(at.getYear(), at.getMonthOfYear() - 1, at.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time dialog opens only after the date is confirmed, so the test waits until it is
        // the latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(at.getHourOfDay(), at.getMinuteOfHour());
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date field is filled only after both dialogs are confirmed, so it stays empty until
        // then.
        waitFor(() -> !form.dateTextInput.getText().isEmpty());

        form.durationTextInput.getEditText().performClick();
        // Runs the pending fragment transaction so the duration dialog fragment is added before
        // the lookup by tag; otherwise that lookup could find nothing.
        ui.getFragmentManager().executePendingTransactions();
        ListView durations = ((AlertDialog) ((DialogFragment) ui.getFragmentManager().findFragmentByTag("duration_picker")).getDialog()).getListView();
        // Clicks the last row of the duration list with no view; the test expects this choice to
        // read "60 min".
        durations.performItemClick(null, durations.getCount() - 1, 0);
    }
}
