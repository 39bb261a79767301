package com.prirero.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prirero.android.di.DaggerAppComponent;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.PrireRoLog;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;
import okhttp3.OkHttpClient;

/**
 * The application. Its instance is set on construction, before any class reads it in a static
 * initialiser.
 */
public class PrireRoApplication extends Application implements HasActivityInjector {

    private static PrireRoApplication instance;

    private final OkHttpClient httpClient = new OkHttpClient();

    private int startedActivities = 0;

    private PrireRoEvent activeEvent;

    private Map<String, Map<String, Object>> allNavs = new HashMap<>();

    private FragmentManager jsFragmentManager;

    @Inject
    DispatchingAndroidInjector<Activity> dispatchingAndroidInjector;

    public PrireRoApplication() {
        instance = this;
    }

    public static PrireRoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DaggerAppComponent.builder().application(this).build().inject(this);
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

    @Override
    public AndroidInjector<Activity> activityInjector() {
        return dispatchingAndroidInjector;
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

    /**
     * The navs of the active event by their _id (filled when the event is synced).
     */
    public Map<String, Map<String, Object>> getAllNavs() {
        return allNavs;
    }

    public void setAllNavs(Map<String, Map<String, Object>> allNavs) {
        this.allNavs = allNavs;
    }

    /**
     * The fragment manager that screens opened without a fragment (by scripts) go to: the
     * activity's.
     */
    public FragmentManager getJsFragmentManager() {
        return jsFragmentManager;
    }

    public void setJsFragmentManager(FragmentManager jsFragmentManager) {
        this.jsFragmentManager = jsFragmentManager;
    }

    /**
     * The server of the active event's data (its node); getHost() gives its host name.
     */
    public Uri getDeviceServer() {
        return Uri.parse(activeEvent.getNodeUrl());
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
