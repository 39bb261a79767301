package com.prirero.android.api;

import android.preference.PreferenceManager;

import com.prirero.android.BuildConfig;
import com.prirero.android.PrireRoApplication;

/**
 * URLs of the app service. Every server URL of the app starts with the one setting
 * SERVER_URL_KEY (default SharedPreferences).
 */
public class AppService {

    public static final String SERVER_URL_KEY = "serverUrl";

    static String getServerUrl(String defaultUrl) {
        return PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance()).getString(SERVER_URL_KEY, defaultUrl);
    }

    /** Base URL of the servers, also where events are installed: GET {base}/event/activate?code=... */
    public static String getServerUrl() {
        return getServerUrl(BuildConfig.IDS_SERVER_URL);
    }

    public static String getAppServiceUrl() {
        return getServerUrl() + "/api/v1/appservice";
    }

    /** The brand's activation config (ActivationInfo JSON). */
    public static String getActivationPages(String brand) {
        return getAppServiceUrl() + "/activation/" + brand;
    }

    public static String getLegalRequirements(String brand) {
        return getAppServiceUrl() + "/legal/" + brand;
    }

    public static String getLegalRequirements(String brand, String shortCode) {
        return getLegalRequirements(brand) + "/" + shortCode;
    }
}
