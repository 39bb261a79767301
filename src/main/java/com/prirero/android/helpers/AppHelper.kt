package com.prirero.android.helpers

import android.annotation.TargetApi
import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.annotation.UiThread
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.view.View
import android.view.ViewTreeObserver
import com.prirero.android.BuildConfig
import com.prirero.android.PrireRoApplication
import com.prirero.android.utils.PrireRoLog
import java8.util.J8Arrays
import java.util.LinkedList

/**
 * A helper class for operations on the app and/or screen.
 */

object AppHelper {
    private val app: PrireRoApplication = PrireRoApplication.getInstance()
    /**
     * Initializers run in declaration order, so the fields declared below this block are assigned
     * after it. Registration is fine only because the callbacks fire later.
     */
    init {
        println("Calling init in AppHelper")
        // Set up a listener to keep track of when an activity is visible.
        // As soon as an activity is visible, it is safe to do some UI updates
        app.registerActivityLifecycleCallbacks(object : ActivityVisibleListener() {
            // Only the activity resumed last counts: another one finishing behind it changes nothing.
            override fun onActivityStopped(activity: Activity) {
                if (!isLastResumed(activity)) return
                postResumed = false
            }

            // Fragment transactions after the state is saved throw IllegalStateException. Clearing
            // the flag here makes later onActivityVisible calls wait for notifyPostResume.
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
                postResumed = false
            }

            // Queued callbacks are discarded, not delivered, when the activity resumed last (or one
            // that never resumed while none did) is destroyed.
            override fun onActivityDestroyed(activity: Activity) {
                if (resumedFragmentManager != null && !isLastResumed(activity)) return
                activityExists = false
                resumedFragmentManager = null
                appVisibleListeners.clear()
            }

            private fun isLastResumed(activity: Activity) =
                    (activity as? FragmentActivity)?.supportFragmentManager === resumedFragmentManager
        })
    }

    internal val TAG = AppHelper::class.java.simpleName

    private val appVisibleListeners = LinkedList<OnAppVisibleCallBack>()

    private var activityExists: Boolean = false

    private var postResumed: Boolean = false

    private var resumedFragmentManager: FragmentManager? = null

    private var uiHandler: Handler? = null

    private val handler: Handler?
        get() {
            if (uiHandler == null)
                uiHandler = Handler(Looper.getMainLooper())
            return uiHandler
        }

    abstract class ActivityVisibleListener : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {}

        override fun onActivityDestroyed(activity: Activity) {}
    }

    /**
     * Gets the app id of this app.
     * */
    val appId: String
        get() = app.packageName

    /**
     * Get the version name string of the app.
     */
    val appVersionName: String
        get() = BuildConfig.VERSION_NAME

    /**
     * Get the version string of the app.
     */
    val appVersion: String
        get() = BuildConfig.VERSION_NAME

    /**
     * Returns whether the app is in visible/foreground mode - true represents
     * the device screen is on and the app is visible, false otherwise.
     */
    val isVisible: Boolean
        get() = app.isVisible

    /**
     * Compares identity with the main looper's thread.
     */
    private val isUiThread: Boolean
        get() = Looper.getMainLooper().getThread() === Thread.currentThread()

    /**
     * checkSelfPermission exists only from API 23, so callers must guard lower levels.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun hasPermission(permissionToCheck: String): Boolean {
        return app.checkSelfPermission(permissionToCheck) == PackageManager.PERMISSION_GRANTED
    }

    @TargetApi(Build.VERSION_CODES.M)
    fun hasPermissions(vararg permissionsToCheck: String): Boolean {
        // With no permissions passed, allMatch returns true.
        return J8Arrays.stream(permissionsToCheck).allMatch { permission ->
            app.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
        }
    }

    interface OnViewCreatedCallBack {
        /**
         * Called when the view has been created in the view hierarchy.
         */
        fun onViewCreated(listenedView: View?)
    }

    /**
     * Schedule an action to be ran after the view specified has been created. Use for views that are created dynamically
     * at runtime.
     */
    fun schedule(view: View?, callBack: OnViewCreatedCallBack) {
        if (view == null) {
            PrireRoLog.e(TAG, "Unable to perform action after view creation since it's null")
            return
        }

        // The height is captured when the action is scheduled. If layout never changes it, the
        // callback never runs and the listener stays attached.
        val oldViewHeight = view.height

        view.viewTreeObserver
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The view is laid out once its height has changed
                        if (view.height != oldViewHeight) {
                            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            callBack.onViewCreated(view)
                        }
                    }
                }
                )
    }

    interface OnHeightCalculatedCallBack {
        /**
         * Called once the height of the view is known.
         */
        fun onHeightCalculated(viewHeight: Int)
    }

    /**
     * Waits until the view specified has been created, then calculates and returns the height in pixels of the view.
     * Calculated using pre draw listeners (called even before the fragment has finished creating the view hierarchy).
     */
    fun waitViewHeight(view: View?, callBack: OnHeightCalculatedCallBack) {
        if (view == null) {
            PrireRoLog.e(TAG, "Unable to perform action after view creation since it's null")
            return
        }

        val preDrawListener = object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Removed before the callback so it fires only once. Returning true lets the
                // current draw proceed.
                view.viewTreeObserver.removeOnPreDrawListener(this)
                callBack.onHeightCalculated(view.height)
                return true
            }
        }
        view.viewTreeObserver.addOnPreDrawListener(preDrawListener)
    }

    interface OnAppVisibleCallBack {
        /**
         * @param currentFragmentManager may be null if the fragment manager does not exist
         */
        fun onAppVisible(currentFragmentManager: FragmentManager?)
    }

    /**
     * When it's considered safe to update the UI (when an activity is visible).
     */
    @UiThread
    fun onActivityVisible(callBack: OnAppVisibleCallBack) {
        // Without an existing activity the callback is silently dropped.
        if (!activityExists) {
            return
        }

        if (postResumed) {
            // Runs right away with the fragment manager of the activity resumed last, the one that
            // queued callbacks receive in notifyPostResume.
            runOnUiThread(Runnable { callBack.onAppVisible(resumedFragmentManager) })
        } else {
            appVisibleListeners.add(callBack)
        }
    }

    fun runOnUiThread(action: Runnable) {
        if (isUiThread) {
            action.run()
        } else {
            // Never null here, because the getter creates the handler on first use.
            handler!!.post(action)
        }
    }

    fun setActivityExists(activityExists: Boolean) {
        this.activityExists = activityExists
    }

    /**
     * @param supportFragmentManager the fragment manager of the activity that was just resumed.
     */
    @UiThread
    fun notifyPostResume(supportFragmentManager: FragmentManager) {
        // Set before draining, so a callback that calls onActivityVisible runs directly instead of
        // being added to the list during iteration.
        postResumed = true
        resumedFragmentManager = supportFragmentManager

        val iterator = appVisibleListeners.iterator()
        while (iterator.hasNext()) {
            val appVisibleListener = iterator.next()
            appVisibleListener.onAppVisible(supportFragmentManager)
            // Each callback is removed after delivery, so it runs only once.
            iterator.remove()
        }
    }
}
