/*
 * Adds LoginFragmentOld by hand to the activity's full-screen container. It then checks the
 * activation pager's page count, the first page's title, the page indicator and both footer
 * labels.
 */
package com.prirero.android.fragments;

import android.view.View;
import android.widget.TextView;

import com.prirero.android.AppTest;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.ui.layouts.LoginViewPager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** OLD-LOGIN */
public class LoginFragmentOldTest extends AppTest {

    @Test
    public void legacyLoginPagesThroughTheActivationPagesWithItsFooters() throws Exception {
        PrireRoActivity activity = startApp();
        // commitNow runs the transaction at once, so the fragment and its view exist by the next
        // line; a plain commit is deferred, and getView would still be null there.
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.fullscreen_container, new LoginFragmentOld(), "login_old").commitNow();
        View login = fragment(activity, "login_old").getView();
        waitFor(() -> login.findViewById(R.id.activation_layout).isShown());
        LoginViewPager pager = login.findViewById(R.id.activation_pager);
        assertEquals(6, pager.getAdapter().getCount());
        // The adapter's count is known at once, but pager children appear only after the pager has
        // laid out its pages, so the test waits before reading child 0.
        waitFor(() -> pager.getChildCount() > 0);
        assertEquals("Email or code", ((TextView) pager.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.circles_indicator).getVisibility());
        assertEquals("Contact us", ((TextView) login.findViewById(R.id.left_footer)).getText().toString());
        assertEquals("Help", ((TextView) login.findViewById(R.id.right_footer)).getText().toString());
    }
}
