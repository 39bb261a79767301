/*
 * Checks the brand lookup: an existing brand reaches onSuccess, and an unknown one reaches
 * onFailure.
 */
package com.prirero.android.branding.manager;

import com.prirero.android.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BrandingManagerImplTest extends AppTest {

    @Test
    public void existingBrandSucceedsAndUnknownBrandFails() throws Exception {
        assertEquals("success", check("aw18"));
        assertEquals("failure", check("no-such-brand"));
    }

    /**
     * Turns the callback into a string. A one-element array holds the outcome, and the method
     * returns once either callback has set it.
     */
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
        waitFor(() -> result[0] != null);
        return result[0];
    }
}
