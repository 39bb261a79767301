// Stand-in for j2v8-debugger's StethoHelper (com.alexii.j2v8debugger, served on JitPack only):
// Stetho, the DevTools bridge, is not served either, so it keeps the debugger and the loop its
// commands must run on, and (scriptSourceProvider, the one member added for the app's
// AsSourceProvider) the provider of the script ids and sources that the DevTools would list.
package com.alexii.j2v8debugger

import com.eclipsesource.v8.debug.DebugHandler
import java.util.concurrent.ExecutorService

object StethoHelper {
    var v8Debugger: DebugHandler? = null
        private set
    var v8Executor: ExecutorService? = null
        private set

    var scriptSourceProvider: ScriptSourceProvider? = null

    fun initializeWithV8Debugger(v8Debugger: DebugHandler, v8Executor: ExecutorService) {
        this.v8Debugger = v8Debugger
        this.v8Executor = v8Executor
    }
}
