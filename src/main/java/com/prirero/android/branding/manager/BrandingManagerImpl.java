/*
 * Checks over HTTP whether a named branding exists on the app service, keeps the currently active
 * branding name, and downloads a splash image for that branding sized for phone or tablet. A
 * single shared instance is created lazily through a holder class, and tests can swap it out. The
 * existence check posts its outcome to the main thread through a handler, while the splash
 * download decodes the response body into a bitmap and reports through its own callback. The
 * stored branding string is the only mutable state, and an empty value means no rebranding is
 * active.
 */
package com.prirero.android.branding.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.AppService;
import com.prirero.android.api.RemoteUrlLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.nio.charset.CharacterCodingException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class BrandingManagerImpl implements BrandingManager {

    /**
     * The branding name is appended directly, so branding "blue" is checked at the service URL
     * followed by "/branding/blue".
     */
    public static final String BRANDING_SERVICE = AppService.getAppServiceUrl() + "/branding/";
    /**
     * Only HTTP 200 counts as an existing branding, and any other status, such as 404 or 500, is
     * reported as a failure.
     */
    public static final int BRANDING_EXIST_CODE = 200;

    public static final String BRANDING_SPLASH_URL_PHONE = "/assets/branding/background_phone.png";
    public static final String BRANDING_SPLASH_URL_TABLET = "/assets/branding/background_tablet.png";

    private PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();
    /**
     * Read once when the instance is built, so this value alone decides between the tablet and
     * phone splash URLs.
     */
    private boolean isTablet = prireRoApplication.isTablet();

    /**
     * An empty string means no rebranding, which is the test isRebrandingActivation makes.
     */
    private String branding = "";
    /**
     * Bound to the main looper so that existence-check callbacks run on the UI thread rather than
     * on OkHttp's worker thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private BrandingManagerImpl() {
    }

    public static BrandingManagerImpl getInstance() {
        return BrandingManagerImpl.SingletonHelper.INSTANCE;
    }

    /**
     * The holder class is loaded on the first getInstance call, which creates the instance lazily.
     * The field is not final so that setInstance can replace it.
     */
    private static class SingletonHelper {
        private static BrandingManagerImpl INSTANCE = new BrandingManagerImpl();
    }

    @VisibleForTesting
    public static void setInstance(BrandingManagerImpl mockedBrandingManager) {
        SingletonHelper.INSTANCE = mockedBrandingManager;
    }

    @Override
    public void checkIfBrandingExist(@NonNull String branding, final @NonNull CheckBrandingCallback checkBrandingCallback) {

        OkHttpClient client = prireRoApplication.getHttpClient();
        Request request = new Request.Builder().url(BRANDING_SERVICE + branding).build();
        // The request runs asynchronously, and both outcomes are posted through mainHandler rather
        // than called directly.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                mainHandler.post(checkBrandingCallback::onFailure);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Only the status code is needed, so the response is closed right away to release
                // the connection.
                response.close();
                if (response.code() != BRANDING_EXIST_CODE) {
                    mainHandler.post(checkBrandingCallback::onFailure);
                } else {
                    mainHandler.post(checkBrandingCallback::onSuccess);
                }
            }
        });
    }

    @Override
    public void setRebranding(String branding) {
        // Stored as given, and passing an empty string turns rebranding off.
        this.branding = branding;
    }

    @Override
    public String getRebranding() { return branding; }

    @Override
    public boolean isRebrandingActivation() { return !branding.isEmpty(); }

    @Override
    public void getBrandingSplashImage(@NonNull String branding, @NonNull BrandingSplashCallback brandingSplashCallback) {

        // A null argument throws NullPointerException with this message before any download
        // starts.
        Preconditions.checkNotNull(branding, "Branding is NULL!");
        Preconditions.checkNotNull(brandingSplashCallback, "BrandingSplashCallback is NULL!");

        downloadSplashImage(branding, brandingSplashCallback);
    }

    @VisibleForTesting
    public void downloadSplashImage(String branding, BrandingSplashCallback brandingSplashCallback) {
        String downloadSplashScreenUrl = generateDownloadSplashScreenUrl(branding);
        RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(downloadSplashScreenUrl, null);
        try {
            remoteUrlLoader.getEnqueued(null, new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    brandingSplashCallback.onFailure();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // decodeStream returns null when the bytes are not a decodable image, and that
                    // case goes to onFailure below.
                    InputStream inputStream = response.body().byteStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    // Closed only after decoding, because the stream reads from this response's
                    // body.
                    response.close();
                    if (bitmap != null) {
                        brandingSplashCallback.onLoad(bitmap);
                    } else {
                        brandingSplashCallback.onFailure();
                    }
                }
            });
        } catch (MalformedURLException mue) {
            Timber.e(mue);
        } catch (CharacterCodingException cce) {
            Timber.e(cce);
        }
    }

    private String generateDownloadSplashScreenUrl(String branding) {
        // For example, on a tablet with branding "blue", the URL is the service URL, then
        // "/branding/blue/assets/branding/background_tablet.png".
        return isTablet ? BrandingManagerImpl.BRANDING_SERVICE + branding + BrandingManagerImpl.BRANDING_SPLASH_URL_TABLET
                : BrandingManagerImpl.BRANDING_SERVICE + branding + BrandingManagerImpl.BRANDING_SPLASH_URL_PHONE;
    }

}
