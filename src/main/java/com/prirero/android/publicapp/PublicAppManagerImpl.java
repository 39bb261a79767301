/*
 * Fetches the public activation code through an AsyncTask. doInBackground loads the URL and pulls
 * the code out of the JSON reply, throwing on any failure; onSuccess or onError then hands the
 * code or the error to the caller's callback. One shared instance serves every caller, and each
 * call starts its own task.
 */
package com.prirero.android.publicapp;

import android.support.annotation.NonNull;

import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;

import okhttp3.Response;

/**
 * GETs the init URL, whose JSON reply holds the code as "actcode".
 */
public class PublicAppManagerImpl implements PublicAppManager {

    private static final PublicAppManagerImpl INSTANCE = new PublicAppManagerImpl();

    public static PublicAppManagerImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public void getPublicActivationCode(@NonNull String url, @NonNull PublicAppCallback callback) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) throws Exception {
                // The try-with-resources closes the response on every path, including when one of
                // the IOExceptions below is thrown.
                try (Response response = new RemoteUrlLoader(url).get()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("Public app code: HTTP " + response.code());
                    }
                    // Jackson's path gives a missing node for an absent field, and asText turns
                    // that into an empty string. So {"actcode":"AB12"} yields "AB12", while {}
                    // yields "" and fails the check below.
                    String code = ObjectMapperFactory.getObjectMapper().readTree(response.body().bytes()).path("actcode").asText();
                    if (code.isEmpty()) {
                        throw new IOException("Public app code: no actcode");
                    }
                    return code;
                }
            }

            @Override
            protected void onSuccess(String code) {
                callback.onActCodeSuccess(code);
            }

            @Override
            protected void onError(Throwable error) {
                callback.onActCodeFailed(error);
            }
        }.execute();
    }
}
