package com.prirero.android.branding.manager;

import android.preference.PreferenceManager;

import com.prirero.android.api.AppService;
import com.prirero.android.backend.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BrandingManagerImplTest {

    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStandIn.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(AppService.SERVER_URL_KEY, backend.getBaseUrl()).commit();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void existingBrandSucceedsAndUnknownBrandFails() throws Exception {
        assertEquals("success", check("aw18"));
        assertEquals("failure", check("no-such-brand"));
    }

    private static String check(String brand) throws InterruptedException {
        String[] result = new String[1];
        BrandingManagerImpl.getInstance().checkIfBrandingExist(brand, new BrandingManager.CheckBrandingCallback() {
            @Override
            public void onSuccess() {
                result[0] = "success";
            }

            @Override
            public void onFailure() {
                result[0] = "failure";
            }
        });
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return result[0];
    }
}
