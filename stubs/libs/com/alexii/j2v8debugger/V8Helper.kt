// Stand-in for j2v8-debugger's V8Helper (com.alexii.j2v8debugger, served on JitPack only): turns on
// V8's debug object for the runtimes created next and keeps one DebugHandler per runtime.
package com.alexii.j2v8debugger

import com.eclipsesource.v8.V8
import com.eclipsesource.v8.debug.DebugHandler
import java.util.WeakHashMap

object V8Helper {
    var isDebuggingEnabled = false
        private set

    private val debuggers = WeakHashMap<V8, DebugHandler>()

    fun enableDebugging() {
        V8.setFlags("--expose-debug-as=" + DebugHandler.DEBUG_OBJECT_NAME)
        isDebuggingEnabled = true
    }

    fun getOrCreateV8Debugger(v8: V8): DebugHandler = synchronized(debuggers) { debuggers.getOrPut(v8) { DebugHandler(v8) } }

    internal fun releaseDebugger(v8: V8) = synchronized(debuggers) { debuggers.remove(v8)?.release() }
}

/** Releases the runtime's debugger, then the runtime. */
fun releaseDebuggable(v8: V8, reportMemoryLeaks: Boolean) {
    V8Helper.releaseDebugger(v8)
    v8.release(reportMemoryLeaks)
}
