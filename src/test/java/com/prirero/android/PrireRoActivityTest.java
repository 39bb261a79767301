/*
 * Checks that the activity inflates its four containers, and that AppHelper.onActivityVisible
 * gives callbacks the fragment manager of the live activity. Delivery is held while the activity
 * is only started, happens at resume, is immediate once resumed, and still reaches a newer
 * activity after an older one is destroyed.
 */
package com.prirero.android;

import android.support.v4.app.FragmentManager;

import com.prirero.android.helpers.AppHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class PrireRoActivityTest extends AppTest {

    @Test
    public void appVisibleCallbacksGetTheActivityFragmentManagerBeforeAndAfterResume() {
        // The activity is started but not resumed, so the app does not count as visible yet.
        ActivityController<PrireRoActivity> controller = Robolectric.buildActivity(PrireRoActivity.class).create().start();
        PrireRoActivity activity = controller.get();
        for (int id : new int[]{R.id.nav_container, R.id.nav_container2, R.id.fullscreen_container, R.id.sync_container}) {
            assertNotNull(activity.findViewById(id));
        }
        List<FragmentManager> received = new ArrayList<>();
        AppHelper.OnAppVisibleCallBack callBack = new AppHelper.OnAppVisibleCallBack() {
            @Override
            public void onAppVisible(FragmentManager currentFragmentManager) {
                received.add(currentFragmentManager);
            }
        };

        AppHelper.INSTANCE.onActivityVisible(callBack);
        // The callback is held, not dropped, and is delivered at resume.
        assertEquals(0, received.size());
        controller.resume();
        AppHelper.INSTANCE.onActivityVisible(callBack);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // The two entries are the held callback delivered at resume and the call made while
        // resumed.
        assertEquals(Arrays.asList(fragmentManager, fragmentManager), received);

        // The finished activity is destroyed after the reopened one is up: callbacks still reach the live one.
        FragmentManager reopened = Robolectric.buildActivity(PrireRoActivity.class).setup().get().getSupportFragmentManager();
        // Destroying the older activity after the newer one is up must not reset the manager that
        // callbacks receive.
        controller.pause().stop().destroy();
        AppHelper.INSTANCE.onActivityVisible(callBack);
        // The third entry is the reopened activity's manager, not the destroyed one's.
        assertEquals(Arrays.asList(fragmentManager, fragmentManager, reopened), received);
    }
}
