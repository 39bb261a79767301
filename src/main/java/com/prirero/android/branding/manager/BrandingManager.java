/*
 * Callers check that a brand exists, then set it as the rebranding, and can load a brand's splash
 * image. Both lookups report through callbacks with success or failure, not through return values.
 */
package com.prirero.android.branding.manager;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

/**
 * Brand existence on the branding service, the active rebranding and its splash image.
 */
public interface BrandingManager {

    void checkIfBrandingExist(@NonNull String branding, @NonNull CheckBrandingCallback checkBrandingCallback);

    void setRebranding(String branding);

    String getRebranding();

    boolean isRebrandingActivation();

    void getBrandingSplashImage(@NonNull String branding, @NonNull BrandingSplashCallback brandingSplashCallback);

    interface CheckBrandingCallback {
        void onSuccess();

        void onFailure();
    }

    interface BrandingSplashCallback {
        void onLoad(Bitmap bitmap);

        void onFailure();
    }
}
