package com.prirero.android.publicapp;

import android.support.annotation.NonNull;

/**
 * Gets an activation code from the brand's public_app_init_url. Callbacks on the main thread.
 */
public interface PublicAppManager {

    void getPublicActivationCode(@NonNull String url, @NonNull PublicAppCallback callback);

    interface PublicAppCallback {
        void onActCodeSuccess(@NonNull String publicActivationCode);

        void onActCodeFailed(@NonNull Throwable error);
    }
}
