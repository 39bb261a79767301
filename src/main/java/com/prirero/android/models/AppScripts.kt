package com.prirero.android.models

import com.prirero.android.PrireRoApplication
import com.prirero.android.api.exceptions.DatabaseOperationException
import java.io.FileNotFoundException
import java.io.IOException

/**
 * The app scripts of the active event: the "sources" of its app-scripts document, script path to
 * JS source.
 */
object AppScripts {

    private fun document(): Map<*, *>? = try {
        PrireRoApplication.getInstance().activeEvent?.eventDatabase?.get(Map::class.java, PrireRoEvent.APP_SCRIPTS_ID)
    } catch (e: DatabaseOperationException) {
        null
    }

    /** Script path to JS source; null without an active event or scripts. */
    @Suppress("UNCHECKED_CAST")
    val sources: Map<String, Any?>?
        get() = document()?.get("sources") as Map<String, Any?>?

    /** The scripts document's "_rev", when it has one. */
    val currentRevision: Any?
        get() = document()?.get("_rev")

    /** The source of the script at this path ("lib/a", "/lib/a" and "./lib/a" are the same). */
    @Throws(IOException::class)
    fun getJsSourceCode(path: String): String =
            sources?.get(path.removePrefix(".").removePrefix("/")) as? String
                    ?: throw FileNotFoundException("No app script at $path")

    /** The source of a module that a script requires. */
    @Throws(IOException::class)
    fun getJsSourceForRequire(path: String): String = getJsSourceCode(path)
}
