/*
 * Drives the local new-meeting form: the preset participant, autocomplete over the event's people,
 * then creation. The nav's script refuses a meeting starting at today's midnight, and the form
 * returns to its button. A meeting tomorrow afternoon is created and closes the nav. A reopened
 * nav whose create action points at a script the event lacks never shows the spinner.
 */
package com.prirero.android.meeting.newmeeting;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirero.android.AppTest;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NewMeetingLocalParticipantsTest extends AppTest {

    @Test
    public void invitedAndEventParticipantsAreOfferedAndTheRoomIsBookedOnceTheScriptAcceptsIt() throws Exception {
        PrireRoActivity activity = startAppInEvent("AWS-ALICE-7");
        tapLinkInHome(activity, "prirero://shownav?_id=nav-meeting-local");
        waitFor(() -> fragment(activity, "nav-meeting-local") instanceof NewMeetingNavUi && fragment(activity, "nav-meeting-local").isResumed());
        NewMeetingNavUi ui = (NewMeetingNavUi) fragment(activity, "nav-meeting-local");
        NewMeetingNavPresenter.NewMeetingViewHolder form = ui.getPresenter().getViewHolder();
        assertEquals("Carol", ((TextView) form.participantsContainerView.findViewById(R.id.text)).getText().toString());

        // the event's people are offered as a name is typed, less the user (Alice)
        AutoCompleteTextView participants = form.participantsContainerView.getEditText();
        // The people list is only ready to filter once the progress bar hides.
        waitFor(() -> ui.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // the activity's window is shown and has the focus, as on a device
        ViewRootImpl window = activity.getWindow().getDecorView().getViewRootImpl();
        // AutoCompleteTextView shows its drop-down only while it has focus and its window has
        // focus, so the window is first made visible and focused.
        ReflectionHelpers.callInstanceMethod(window, "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        ((ShadowViewRootImpl) Shadow.extract(window)).callWindowFocusChanged(true);
        participants.requestFocus();
        participants.setText("B");
        // Typing "B" must leave exactly one suggestion before the list is read.
        waitFor(() -> participants.isPopupShowing() && participants.getAdapter().getCount() == 1);
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        assertEquals("Bob Silva", suggestions.getAdapter().getItem(0).toString());
        // After the pick, the first text view in the container reads the chosen person's short
        // name instead of the preset one.
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        assertEquals("Bob", ((TextView) form.participantsContainerView.findViewById(R.id.text)).getText().toString());
        participants.setText("A");
        waitFor(() -> participants.getAdapter().getCount() == 0);

        form.titleTextInput.getEditText().setText("Sync");
        form.locationTextInput.getEditText().setText("Room 4");
        // the nav's script refuses a meeting that has already begun: the button comes back
        NewMeetingNavUiTest.pickDateTimeAndDuration(ui, DateTime.now().withTimeAtStartOfDay());
        assertTrue(form.createButtonContainer.isEnabled());
        form.createButtonContainer.performClick();
        // The spinner is visible right after the click, before the script answers; it is asserted
        // at once and then awaited.
        assertEquals(View.VISIBLE, form.createProgressBar.getVisibility());
        waitFor(() -> form.createProgressBar.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, form.createButtonContainer.getVisibility());

        // Tomorrow at 14:30 lies ahead whatever the run time, so the script accepts it.
        NewMeetingNavUiTest.pickDateTimeAndDuration(ui, DateTime.now().plusDays(1).withTime(14, 30, 0, 0));
        form.createButtonContainer.performClick();
        waitFor(() -> fragment(activity, "nav-meeting-local") == null);
        // The success toast is read after the fragment is gone.
        assertEquals("Meeting created", ShadowToast.getTextOfLatestToast());

        // a create script that the event lacks cannot start: the spinner stops, the button comes back
        // (the same nav opened again within a second would count as a repeat)
        SystemClock.sleep(1000);
        // The link gives the nav as JSON with a create_meeting action pointing at a script path
        // the event has no source for.
        tapLinkInHome(activity, "prirero://shownav?{\"_id\":\"nav-meeting-local\",\"actions\":{\"create_meeting\":{\"js_path\":\"scripts/book_room.js\"}}}");
        waitFor(() -> fragment(activity, "nav-meeting-local") instanceof NewMeetingNavUi && fragment(activity, "nav-meeting-local").isResumed());
        NewMeetingNavUi again = (NewMeetingNavUi) fragment(activity, "nav-meeting-local");
        NewMeetingNavPresenter.NewMeetingViewHolder retry = again.getPresenter().getViewHolder();
        retry.titleTextInput.getEditText().setText("Sync");
        retry.locationTextInput.getEditText().setText("Room 4");
        NewMeetingNavUiTest.pickDateTimeAndDuration(again, DateTime.now().plusDays(1).withTime(14, 30, 0, 0));
        retry.createButtonContainer.performClick();
        // Both checks run right after the click with no wait, so the spinner is already hidden and
        // the button visible by the time the click returns.
        assertEquals(View.GONE, retry.createProgressBar.getVisibility());
        assertEquals(View.VISIBLE, retry.createButtonContainer.getVisibility());
    }
}
