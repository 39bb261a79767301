/*
 * Loads the activation pages and their translations for the current brand from a remote endpoint,
 * and falls back to a bundled asset when the request, the parsing or the page list fails. Every
 * successful parse, remote or bundled, stores that document's i18n map in a static field, and
 * translateBranding reads from it. Until a load has run, or after a fallback that failed, both
 * translateBranding methods return an empty string.
 */
package com.prirero.android.helpers;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.AppService;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.branding.manager.BrandingManagerImpl;
import com.prirero.android.models.ActivationInfo;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Response;

public class ActivationHelper {

    private static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    private static Map<String, Object> mActivationI18n;
    private static final String TAG = ActivationHelper.class.getSimpleName();

    public static ActivationInfo loadActivationInfoWithCachedi18n() throws IOException {

        String brand = BrandingManagerImpl.getInstance().getRebranding();
        // Fall back to the app branding when no rebranding is set
        if (brand.isEmpty()) {
            brand = mApp.getAppBranding();
        }
        final RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(AppService.getActivationPages(brand));
        final ActivationInfo activationInfo;
        // Any failure in this block goes to the bundled fallback after a 1720 toast: the network
        // call, a missing body, a JSON error, or the empty-pages check below.
        try {
            Response response = remoteUrlLoader.get();
            activationInfo = convertToActivationInfoWithCachedi18n(response.body().byteStream());

            // The i18n map from this response is already cached at this point. Throwing here makes
            // the fallback replace it with the bundled one.
            if (activationInfo.pages == null) {
                throw new Exception("no pages from the api");
            }
        } catch (Exception e) {
            PrireRoLog.w(TAG, "Unable to load login config [1720]", e);

            ErrorUiNotifier.toast(1720, "activation.login_conf_failed");

            return getLoginConfigurationFallbackWithCachedi18n();
        }
        return activationInfo;
    }

    public static ActivationInfo getLoginConfigurationFallbackWithCachedi18n() throws IOException {
        // The cache is cleared before the asset is read. If the open or the parse throws,
        // translations then come back as "" and not from an earlier remote map.
        mActivationI18n = null;
        InputStream is = mApp.getResources().getAssets().open("login_conf_fallback.json");
        return convertToActivationInfoWithCachedi18n(is);
    }

    private static void cacheActivationi18n(ActivationInfo activationInfo) {
        mActivationI18n = activationInfo.i18n;
    }

    /**
     * Parses with the shared ObjectMapper and closes the stream. The parsed i18n map becomes the
     * active translation source as a side effect.
     */
    private static ActivationInfo convertToActivationInfoWithCachedi18n(InputStream input) throws IOException {
        ActivationInfo activationInfo = ObjectMapperFactory.getObjectMapper().readValue(input, ActivationInfo.class);
        input.close();
        cacheActivationi18n(activationInfo);
        return activationInfo;
    }

    public static String translateBranding(String key) {
        return mActivationI18n == null ? "" : TrHelper.getInstance().findWithSystemLanguage(key, mActivationI18n);
    }

    public static String translateBranding(String key, String defaultI18nKey) {
        // Uses the bundled defaultI18nKey when key is null or empty, or when the lookup returns
        // the key itself (compared ignoring case), which counts as a miss. Otherwise it returns
        // the looked-up translation. For example, with key "title" found as "Welcome", the result
        // is "Welcome". If the lookup returns "TITLE", the bundled text for defaultI18nKey is
        // used.
        return mActivationI18n == null ? "" : (key == null || key.isEmpty() ? TrHelper.getInstance().findBundled(defaultI18nKey) : (TrHelper.getInstance().findWithSystemLanguage(key, mActivationI18n).equalsIgnoreCase(key) ? TrHelper.getInstance().findBundled(defaultI18nKey) : TrHelper.getInstance().findWithSystemLanguage(key, mActivationI18n)));
    }

}
