package com.prirero.android.fragments;

import android.preference.PreferenceManager;
import android.widget.TextView;

import com.prirero.android.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** EVL-ADMIN: in admin mode each row shows the name of its person, from the event's server. */
public class EventListAdminTest extends EventListAppTest {

    @Test
    public void adminModeShowsThePersonOfEachRow() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("adminMode", true).commit();
        launch();
        signIn("alice@example.com", "Alice-pass-18");
        waitFor(() -> "Alice Martin".equals(((TextView) row("AW18 Summit").findViewById(R.id.eventUsername)).getText().toString())
                && row("AW18 Summit").findViewById(R.id.eventUsername).isShown());
    }
}
