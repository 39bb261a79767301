/*
 * Fetches the legal requirements of a brand, or of a brand and an event, over HTTP in a background
 * task and maps the outcome onto one of three callbacks. Both public methods only build the
 * service URL and hand it to load, which does the request, the status checks and the JSON parsing
 * in doInBackground.
 */
package com.prirero.android.legalrequirements;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.api.AppService;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.legalrequirements.data.LegalRequirement;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

/**
 * Reads the requirements from the app service: a 404 or an empty list is "missing", any other
 * failure "failed".
 */
public class LegalRequirementsManagerImpl implements LegalRequirementsManager {

    /**
     * One shared instance with no state of its own; each call builds its own task, so calls can
     * overlap.
     */
    private static final LegalRequirementsManagerImpl INSTANCE = new LegalRequirementsManagerImpl();

    public static LegalRequirementsManagerImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public void getLegalRequirementsForBrand(@NonNull String brand, @NonNull LoadLegalRequirementsCallback callback) {
        load(AppService.getLegalRequirements(brand), callback);
    }

    @Override
    public void getLegalRequirementsForBrandAndShortCode(@NonNull String brand, @NonNull String shortCode, @NonNull LoadLegalRequirementsCallback callback) {
        load(AppService.getLegalRequirements(brand, shortCode), callback);
    }

    private void load(String url, LoadLegalRequirementsCallback callback) {
        new AsyncTask<Void, Void, ArrayList<LegalRequirement>>() {
            @Override
            protected ArrayList<LegalRequirement> doInBackground(Void... voids) throws Exception {
                // try-with-resources closes the response, and with it its body, on every path,
                // including the early null return and a thrown error.
                try (Response response = new RemoteUrlLoader(url).get()) {
                    if (response.code() == 404) {
                        // Null travels to onSuccess, where it takes the same branch as an empty
                        // list.
                        return null;
                    }
                    if (!response.isSuccessful()) {
                        // Any other unsuccessful status is thrown; a 500, for example, gives the
                        // message "Legal requirements: HTTP 500".
                        throw new IOException("Legal requirements: HTTP " + response.code());
                    }
                    // The whole body is read into memory and parsed as a JSON array of
                    // requirements; a malformed body throws from here too.
                    return ObjectMapperFactory.getObjectMapper().readValue(response.body().bytes(), new TypeReference<ArrayList<LegalRequirement>>() {
                    });
                }
            }

            @Override
            protected void onSuccess(ArrayList<LegalRequirement> legalRequirements) {
                if (legalRequirements == null || legalRequirements.isEmpty()) {
                    callback.onDownloadMissing();
                } else {
                    callback.onDownloadSuccess(legalRequirements);
                }
            }

            @Override
            protected void onError(Throwable error) {
                callback.onDownloadFailed(error);
            }
        }.execute();
    }
}
