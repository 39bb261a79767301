package com.prirero.android.appscripts.rhino

import com.prirero.android.utils.PrireRoLog
import org.mozilla.javascript.Context

/** The scripts' console: its lines go to the app log under the tag "AsConsole". */
class AsConsole {
    fun log(vararg args: Any?) = PrireRoLog.i(TAG, line(args))

    fun info(vararg args: Any?) = PrireRoLog.i(TAG, line(args))

    fun warn(vararg args: Any?) = PrireRoLog.w(TAG, line(args))

    fun error(vararg args: Any?) = PrireRoLog.e(TAG, line(args))

    /** Values as JS prints them (50, not 50.0). */
    private fun line(args: Array<out Any?>) = args.joinToString(" ") { Context.toString(it) }

    companion object {
        const val TAG = "AsConsole"
    }
}
