package com.prirero.android.appscripts.core.utils

import java.lang.reflect.InvocationTargetException

/** Creates the engine's instance of a class found by name. */
interface AsObjectFactory<T> {
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun newObject(clazz: Class<*>): T
}
