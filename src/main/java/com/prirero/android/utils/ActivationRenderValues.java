/*
 * Fills the template values with build-time app identifiers, plus the device's OS release, model
 * and default locale.
 */
package com.prirero.android.utils;

import android.os.Build;

import com.prirero.android.BuildConfig;

import java.util.Locale;

/**
 * App and device values for the activation screens' templates (e.g. footer URLs).
 */
public class ActivationRenderValues extends RenderValues {

    public ActivationRenderValues() {
        put("branding", BuildConfig.BRANDING_CODE);
        put("app_id", BuildConfig.APPLICATION_ID);
        put("app_version", BuildConfig.VERSION_NAME);
        put("os", BuildConfig.OS);
        put("os_version", Build.VERSION.RELEASE);
        put("device_model", Build.MODEL);
        // These values are read once, at construction. The locale gives a value such as en_US, and
        // the language only en.
        put("locale", Locale.getDefault().toString());
        put("language", Locale.getDefault().getLanguage());
    }
}
