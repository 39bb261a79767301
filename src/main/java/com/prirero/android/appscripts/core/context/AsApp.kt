package com.prirero.android.appscripts.core.context

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.prirero.android.BuildConfig
import com.prirero.android.PrireRoApplication
import com.prirero.android.api.RemoteUrlLoader
import com.prirero.android.appscripts.core.AsExecutor
import com.prirero.android.appscripts.core.AsFunction
import com.prirero.android.appscripts.core.BaseAsExecutor
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack
import com.prirero.android.fragments.SyncFragment
import com.prirero.android.helpers.AppHelper
import com.prirero.android.models.MeDoc
import com.prirero.android.models.PrireRoEvent
import com.prirero.android.utils.concurrent.VoidCallable
import java.io.IOException

/**
 * The app API: build facts, the landing event, and calls that activate or open events, lock the
 * active one, run other scripts or open other apps. Callbacks get (error, result) later, on the
 * script's thread.
 */
class AsApp : JsAwareObject() {
    private val app = PrireRoApplication.getInstance()

    val buildDate: String? get() = BuildConfig.BUILD_ISO8601_DATE_TIME
    val theme: String? get() = BuildConfig.FLAVOR
    val scheme: String? get() = app.appSchemeId
    val type: String? get() = BuildConfig.BUILD_TYPE
    val version: String? get() = BuildConfig.VERSION_NAME
    val isVisible: Boolean get() = AppHelper.isVisible

    /** The event id the app opens first, if an account gave one. */
    val landingEvent: String? get() = MeDoc.get().blockingGet().landingEvent

    val invitations get() = jsEngine.newObject(AsAppInvitations::class.java)
    val crypto get() = jsEngine.newObject(AsCrypto::class.java)

    /** Installs and opens the event of the code, as the activation screens do; the callback is not called. */
    fun activateEvent(actcode: String?, notImplementedCallBack: AsFunction) =
            runOnUiThread { SyncFragment.startSyncFragmentWithActCode(actcode, false) }

    fun openLandingEvent(callBack: AsFunction?) {
        val reply = toCallBack(callBack)
        val event = installedEvent(landingEvent)
        if (event == null) {
            reply.onErrorResult(IllegalStateException("The landing event is not installed"))
        } else {
            runOnUiThread { SyncFragment.startSyncFragmentWithPendingEvent(event) }
            reply.onSuccessResult(null)
        }
    }

    /** Locks the active event, as the server's "locked" flag does. */
    fun lock(callBack: AsFunction?) {
        val reply = toCallBack(callBack)
        val event = app.activeEvent ?: return reply.onErrorResult(IllegalStateException("No active event"))
        event.info.locked = true
        MeDoc.get().blockingGet().saveAsync()
        reply.onSuccessResult(null)
    }

    /** config {url, params}: loads the script from the URL and runs it. */
    fun runRemoteAppScript(config: Map<String, Any>?, callBack: AsFunction?) {
        val reply = toCallBack(callBack)
        val url = config?.get("url").toString()
        (AsExecutor.getInstance() as BaseAsExecutor).executeAppScriptsWorker(VoidCallable {
            try {
                val source = RemoteUrlLoader(url).get().use { if (it.isSuccessful) it.body()!!.string() else throw IOException("HTTP ${it.code()} for $url") }
                AsExecutor.getInstance().runScript(source, paramsOf(config), url, reply)
            } catch (e: IOException) {
                reply.onErrorResult(e)
            }
        })
    }

    /** config {event, js_path, params}: runs a script of an installed event (the active one without event). */
    fun runAppScriptInEvent(config: Map<String, Any>?, callBack: AsFunction?) {
        val reply = toCallBack(callBack)
        val path = config?.get("js_path").toString()
        val event = config?.get("event")?.let { installedEvent(it.toString()) } ?: app.activeEvent
        val sources = event?.eventDatabase?.get(Map::class.java, PrireRoEvent.APP_SCRIPTS_ID)?.get("sources") as Map<*, *>?
        val source = sources?.get(path) as String? ?: return reply.onErrorResult(IOException("No app script at $path"))
        AsExecutor.getInstance().runScript(source, paramsOf(config), path, reply)
    }

    /** config {package} opens that app, config {url} what handles the URL. */
    fun openApp(config: Map<String, Any>?, callBack: AsFunction?) {
        val reply = toCallBack(callBack)
        val intent = (config?.get("package") as String?)?.let { app.packageManager.getLaunchIntentForPackage(it) }
                ?: Intent(Intent.ACTION_VIEW, Uri.parse(config?.get("url").toString()))
        runOnUiThread {
            try {
                app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                reply.onSuccessResult(null)
            } catch (e: ActivityNotFoundException) {
                reply.onErrorResult(e)
            }
        }
    }

    private fun installedEvent(eventId: String?) = MeDoc.get().blockingGet().events.values.firstOrNull { it.eventId == eventId }

    @Suppress("UNCHECKED_CAST")
    private fun paramsOf(config: Map<String, Any>?) = HashMap(config?.get("params") as Map<String, Any>? ?: emptyMap())

    /** Made on the script's thread, so the callback runs there whatever thread replies. */
    private fun toCallBack(callBack: AsFunction?): OnScriptExecutedCallBack {
        val pending = callBack?.let { toPendingFunction(it) }
        return object : OnScriptExecutedCallBack {
            override fun onSuccessResult(resultObj: Any?) {
                pending?.call(null, resultObj)
            }

            override fun onErrorResult(error: Throwable) {
                pending?.call(if (error is Exception) toErrorMap(error) else toErrorMap(error.toString()), null)
            }
        }
    }
}
