/*
 * Opens each nav type except UNKNOWN through a shownav link in the home page. For each, it waits
 * for a resumed fragment of that type's exact class under that type's own tag.
 */
package com.prirero.android;

import android.support.v4.app.Fragment;

import org.junit.Test;

public class NavFragmentTypeTest extends AppTest {

    @Test
    public void everyNavTypeOpens() throws Exception {
        PrireRoActivity activity = startAppInEvent("AWS-ALICE-7");
        for (NavFragmentType type : NavFragmentType.values()) {
            if (type != NavFragmentType.UNKNOWN) {
                // A separate tag per type keeps each wait from matching an earlier type's
                // fragment.
                String id = "type-" + type.name();
                tapLinkInHome(activity, "prirero://shownav?_id=" + id + "&nav=" + type.getNavString() + "&title=" + type.name());
                waitFor(() -> {
                    Fragment fragment = fragment(activity, id);
                    return fragment != null && fragment.getClass() == type.getFragmentClass() && fragment.isResumed();
                });
            }
        }
    }
}
