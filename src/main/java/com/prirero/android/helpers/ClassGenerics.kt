package com.prirero.android.helpers

import java.lang.reflect.ParameterizedType

/** The first type argument of the class's generic superclass (RhinoAsUi: AsUi), or null. */
fun Class<*>.getClassGenericArgument(): Class<*>? =
        ((genericSuperclass as? ParameterizedType)?.actualTypeArguments?.firstOrNull() as? Class<*>)
