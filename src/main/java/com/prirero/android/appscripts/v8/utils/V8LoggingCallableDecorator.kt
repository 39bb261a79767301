package com.prirero.android.appscripts.v8.utils

import com.prirero.android.appscripts.core.utils.LoggingCallableDecorator
import java.util.concurrent.Callable

/** Logs failed V8 loop tasks under V8AsExecutor. */
class V8LoggingCallableDecorator<R>(callable: Callable<R>) : LoggingCallableDecorator<R>(callable) {
    override val tag: String
        get() = "V8AsExecutor"
}
