/*
 * Lets a script debugger list and show the app scripts held in AppScripts. getAllScriptIds
 * flattens the nested sources map into slash-joined path ids, and getSource returns one script's
 * code plus a footer comment naming the revision and engine.
 */
package com.prirero.android.appscripts.v8.debugger

import com.alexii.j2v8debugger.ScriptSourceProvider
import com.prirero.android.appscripts.core.JsEngine
import com.prirero.android.models.AppScripts
import java.io.IOException

class AsSourceProvider : ScriptSourceProvider {
    var appScripts = AppScripts
    /**
     * To allow settings breakpoints in the console
     */
    override fun getAllScriptIds(): Collection<String> {
        // A null sources map gives an empty id list.
        val docSegmentMap = appScripts.sources ?: mapOf()
        return asDocSegmentMapToIdsList(docSegmentMap)
    }

    private fun asDocSegmentMapToIdsList(docSegmentMap: Map<*, *>): Collection<String> {
        val idsList = mutableListOf<String>()
        docSegmentMap.forEach { asPathEntry ->
            val pathSegmentValue = asPathEntry.value
            val pathSegmentName = asPathEntry.key as String

            // String values are leaf scripts and Map values are folders; anything else becomes a
            // placeholder id holding the entry rather than an error.
            val pathSegmentIds = when (pathSegmentValue) {
                is String -> listOf(pathSegmentName)
                is Map<*,*> -> {
                    // Recursion nests paths: {"lib": {"a": "x"}} yields "lib/a".
                    val subFiles = asDocSegmentMapToIdsList(pathSegmentValue)
                    // prefixed with path of parent
                    subFiles.map { "$pathSegmentName/$it" }
                }
                else -> listOf("{unknow_app_script_doc_segment_formart__$asPathEntry}")
            }

            idsList.addAll(pathSegmentIds)
        }

        return idsList
    }

    /**
     * Allows to show script source in the console
     */
    @Throws(IOException::class)
    override fun getSource(scriptId: String): String {
        val scriptFooterInfo = """/**
                    | - appscripts _rev is ${AppScripts.currentRevision}
                    | - running by ${JsEngine.getInstance()}
                    | **/
                 |""".trimMargin()
        // A blank line separates the code from the footer.
        return "${appScripts.getJsSourceCode(scriptId)}\n\n$scriptFooterInfo"
    }
}
