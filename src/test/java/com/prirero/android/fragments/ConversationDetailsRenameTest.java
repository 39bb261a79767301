/*
 * Checks that, for a chat opened with a null chat_name, typing one character into the details
 * rename field shows the save item and clearing it hides it again. An empty name therefore counts
 * as no change. The details screen is opened through the chat toolbar's first action, as in the
 * other details test.
 */
package com.prirero.android.fragments;

import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import com.prirero.android.AppTest;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.ui.views.PrireRoEditText;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** NAV-CONV-DETAILS: a name typed for a nameless chat and erased again leaves nothing to save. */
public class ConversationDetailsRenameTest extends AppTest {

    @Test
    public void aNamelessChatsNameTypedThenErasedIsUnchanged() throws Exception {
        PrireRoActivity activity = startAppInEvent("AWS-ALICE-7");
        // The JSON form of the link overrides the nav's chat_name with null, which makes the
        // conversation nameless.
        tapLinkInHome(activity, "prirero://shownav?{\"_id\":\"nav-chat\",\"chat_name\":null}");
        waitFor(() -> fragment(activity, "nav-chat") != null && fragment(activity, "nav-chat").getView() != null);
        ((NavFragment) fragment(activity, "nav-chat")).getFragmentToolbar().getMenu().getItem(0).getActionView().performClick();
        // Waiting for both member rows ensures the details view is fully bound before its toolbar
        // menu and rename field are read.
        waitFor(() -> fragment(activity, "ConversationDetails") != null
                && ((ViewGroup) fragment(activity, "ConversationDetails").getView().findViewById(R.id.participantsContainer)).getChildCount() == 2);
        NavFragment details = (NavFragment) fragment(activity, "ConversationDetails");
        MenuItem save = details.getFragmentToolbar().getMenu().getItem(0);
        AutoCompleteTextView rename = ((PrireRoEditText) details.getView().findViewById(R.id.rename)).getEditText();
        rename.setText("S");
        assertTrue(save.isVisible());
        rename.setText("");
        assertFalse(save.isVisible());
    }
}
