/*
 * Starts the app, taps the landing button and checks the activation list: its title, exactly six
 * buttons, none of them showing the fallback label text, and the account button in second place.
 * Tapping that button must open the account login landing screen.
 */
package com.prirero.android.activation.activationlistpage;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirero.android.AppTest;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

/**
 * ACT-LANDING-GO and ACT-LIST: with several pages the landing button opens the list, one button per
 * page, and a page's button opens its screen.
 */
public class ActivationListPageFragmentTest extends AppTest {

    @Test
    public void listsOneButtonPerPageThatOpensItsScreen() throws Exception {
        PrireRoActivity activity = startApp();
        // findViewById searches the whole activity tree and returns the first match, so the
        // landing button must be the first R.id.button in that tree.
        Button landingButton = activity.findViewById(R.id.button);
        waitFor(() -> landingButton.getVisibility() == View.VISIBLE);
        landingButton.performClick();
        waitFor(() -> fragment(activity, "activation_list_page_fragment") != null
                && fragment(activity, "activation_list_page_fragment").getView() != null);

        View list = fragment(activity, "activation_list_page_fragment").getView();
        assertEquals("How do you want to join?", ((TextView) list.findViewById(R.id.titleTextView)).getText().toString());
        LinearLayout buttons = list.findViewById(R.id.activationListButton);
        // Each activation page the app offers is one child of this layout, and six are expected.
        assertEquals(6, buttons.getChildCount());
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // No button may show the fallback text for a missing label.
            assertNotEquals("NO SUCH ACTIVATION LABEL", ((Button) buttons.getChildAt(i)).getText().toString());
        }
        // The buttons keep the order of the pages, so the account page is expected second.
        Button accountButton = (Button) buttons.getChildAt(1);
        assertEquals("With my account", accountButton.getText().toString());

        accountButton.performClick();
        waitFor(() -> fragment(activity, "account_login_landing_fragment") != null);
        assertNotNull(fragment(activity, "account_login_landing_fragment"));
    }
}
