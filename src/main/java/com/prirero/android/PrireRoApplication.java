package com.prirero.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.PowerManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.PrireRoLog;

import okhttp3.OkHttpClient;

/**
 * The application. Its instance is set on construction, before any class reads it in a static
 * initialiser.
 */
public class PrireRoApplication extends Application {

    private static PrireRoApplication instance;

    private final OkHttpClient httpClient = new OkHttpClient();

    private int startedActivities = 0;

    private PrireRoEvent activeEvent;

    public PrireRoApplication() {
        instance = this;
    }

    public static PrireRoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PrireRoLog.setUpLogsPreferences();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(getImageOptionBuilder().build()).build());
        registerActivityLifecycleCallbacks(new AppHelper.ActivityVisibleListener() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }
        });
    }

    /**
     * A new builder with the app's image defaults (memory cache), for callers to complete.
     */
    public DisplayImageOptions.Builder getImageOptionBuilder() {
        return new DisplayImageOptions.Builder().cacheInMemory(true);
    }

    /**
     * The event the user is in, or null.
     */
    public PrireRoEvent getActiveEvent() {
        return activeEvent;
    }

    public void setActiveEvent(PrireRoEvent activeEvent) {
        this.activeEvent = activeEvent;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public String getAppBranding() {
        return BuildConfig.BRANDING_CODE;
    }

    /**
     * The URL scheme the servers send the user back on (SSO, password reset); the activity
     * receives it.
     */
    public String getAppSchemeId() {
        return BuildConfig.APPLICATION_ID;
    }

    /** Screen-size based: a smallest width of 600dp or more. */
    public boolean isTablet() {
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * A tablet in landscape shows two nav panes side by side.
     */
    public boolean isDualPanes() {
        return isTablet() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * True while an activity of the app is started and the screen is on.
     */
    public boolean isVisible() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        return startedActivities > 0 && powerManager.isInteractive();
    }
}
