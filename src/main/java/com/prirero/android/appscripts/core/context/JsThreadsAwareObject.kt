package com.prirero.android.appscripts.core.context

import android.support.v4.app.FragmentManager
import com.google.common.util.concurrent.SettableFuture
import com.prirero.android.helpers.AppHelper
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/** Script APIs are called on the script threads; these reach the main thread and its screens. */
open class JsThreadsAwareObject {

    protected fun runOnUiThread(action: () -> Unit) = AppHelper.runOnUiThread(Runnable(action))

    /** Runs block on the main thread with the fragment manager of the visible activity, once there is one. */
    protected fun whenActivityVisible(block: (FragmentManager) -> Unit) = runOnUiThread {
        AppHelper.onActivityVisible(object : AppHelper.OnAppVisibleCallBack {
            override fun onAppVisible(currentFragmentManager: FragmentManager?) {
                currentFragmentManager?.let(block)
            }
        })
    }

    /** Like whenActivityVisible, and waits for the answer: null when no activity shows within 2 s. */
    protected fun <T> askVisibleActivity(block: (FragmentManager) -> T): T? {
        val answer = SettableFuture.create<T>()
        whenActivityVisible {
            try {
                answer.set(block(it))
            } catch (e: Exception) {
                answer.setException(e)
            }
        }
        return try {
            answer.get(2, TimeUnit.SECONDS)
        } catch (e: TimeoutException) {
            null
        }
    }
}
