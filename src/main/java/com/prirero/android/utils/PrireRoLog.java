/*
 * Routes tagged log calls at five levels to Timber and holds two switches: whether app logs reach
 * a StethoDebugTree, and whether Couchbase Lite's Manager logs warnings. The static initializer
 * turns both switches off when the class loads. setUpLogsPreferences then binds them to the
 * "appLogs" and "dbLogs" shared preferences, so stored changes re-apply them. Every logging method
 * is synchronized on the class, so only one runs at a time.
 */
package com.prirero.android.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.couchbase.lite.Manager;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.log.StethoDebugTree;

import timber.log.Timber;

public class PrireRoLog {

    private static RxSharedPreferences rxPreferences;

    public static final boolean LOGS_ENABLED_IN_BUILD = false;

    private static boolean showAppLogs = false;

    /**
     * A single tree instance lets forest().contains tell whether it is already planted.
     */
    private static StethoDebugTree stethoDebugTree = new StethoDebugTree();

    static {
        // App output and database logs stay off until setUpLogsPreferences runs.
        setUpAppLogs(showAppLogs);
        setUpDbLogs(false);
    }

    public static boolean isShowAppLogs() {
        return showAppLogs;
    }


    /**
     * Requires the application instance to exist. Each observable emits the stored value (false
     * when the key is absent) right away and again on every change, so from this call on the
     * switches follow the preferences.
     */
    public static void setUpLogsPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance().getApplicationContext());
        rxPreferences = RxSharedPreferences.create(preferences);

        rxPreferences.getBoolean("appLogs", false).asObservable()
                .subscribe(b -> setUpAppLogs(b));

        rxPreferences.getBoolean("dbLogs", false).asObservable()
                .subscribe(b -> setUpDbLogs(b));
    }


    private static void setUpAppLogs(Boolean appLogsEnabled) {
        showAppLogs = appLogsEnabled;

        // Checking first makes this idempotent. Enabling twice does not plant a second copy that
        // would duplicate every line, and disabling when nothing is planted skips an uproot that
        // Timber rejects.
        boolean debugOutputSet = Timber.forest().contains(stethoDebugTree);

        if(appLogsEnabled) {
            if (!debugOutputSet) {
                Timber.plant(stethoDebugTree);
            }
        }else if(debugOutputSet){
            Timber.uproot(stethoDebugTree);
        }
    }


    private static void setUpDbLogs(Boolean dbLogsEnabled) {
        if(dbLogsEnabled) {
            // When on, Couchbase logs warnings; when off, all of its logs are silenced, not just
            // warnings.
            Manager.enableAllWarnLogs();
        }else{
            Manager.disableAllLogs();
        }
    }

    /**
     * Each level has overloads with no error, with an Exception, or with a Throwable. The
     * Exception forms behave the same as the Throwable ones.
     */
    public static synchronized void v(String tag, String log) {
        Timber.tag(tag).v(log);
    }

    public static synchronized void v(String tag, String log, Exception e) {
        Timber.tag(tag).v(e, log);
    }

    public static synchronized void v(String tag, String log, Throwable e) {
        Timber.tag(tag).v(e, log);
    }

    public static synchronized void d(String tag, String log) {
        Timber.tag(tag).d(log);
    }

    public static synchronized void d(String tag, String log, Exception e) {
        Timber.tag(tag).d(e, log);
    }

    public static synchronized void d(String tag, String log, Throwable e) {
        Timber.tag(tag).d(e, log);
    }

    public static synchronized void i(String tag, String log) {
        Timber.tag(tag).i(log);
    }

    public static synchronized void i(String tag, String log, Exception e) {
        Timber.tag(tag).i(e, log);
    }

    public static synchronized void i(String tag, String log, Throwable e) {
        Timber.tag(tag).i(e, log);
    }

    /**
     * Logs only the throwable, with no message.
     */
    public static synchronized void w(String tag, Throwable e) {
        Timber.tag(tag).w(e);
    }

    public static synchronized void w(String tag, String log) {
        Timber.tag(tag).w(log);
    }

    public static synchronized void w(String tag, String log, Exception e) {
        Timber.tag(tag).w(e, log);
    }

    public static synchronized void w(String tag, String log, Throwable e) {
        Timber.tag(tag).w(e, log);
    }

    public static synchronized void e(String tag, String log) {
        Timber.tag(tag).e(log);
    }

    public static synchronized void e(String tag, String log, Exception e) {
        Timber.tag(tag).e(e, log);
    }

    public static synchronized void e(String tag, String log, Throwable e) {
        Timber.tag(tag).e(e, log);
    }

}
