package com.prirero.android.legalrequirements;

import android.support.annotation.NonNull;

import com.prirero.android.legalrequirements.data.LegalRequirement;

import java.util.ArrayList;

/**
 * Downloads the legal requirements of a brand, or of a brand and an event short code. The
 * callbacks arrive on the main thread.
 */
public interface LegalRequirementsManager {

    void getLegalRequirementsForBrand(@NonNull String brand, @NonNull LoadLegalRequirementsCallback callback);

    void getLegalRequirementsForBrandAndShortCode(@NonNull String brand, @NonNull String shortCode, @NonNull LoadLegalRequirementsCallback callback);

    interface LoadLegalRequirementsCallback {
        void onDownloadSuccess(@NonNull ArrayList<LegalRequirement> legalRequirements);

        void onDownloadFailed(@NonNull Throwable error);

        /** None defined. */
        void onDownloadMissing();
    }
}
