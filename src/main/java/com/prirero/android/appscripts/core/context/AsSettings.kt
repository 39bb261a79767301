package com.prirero.android.appscripts.core.context

/** Reads the settings a script is given: one key, or several keys into a key to value map. */
object AsSettings {
    fun getParam(key: String, properties: Map<String, Any>): Any? = properties[key]

    fun getParamList(keys: List<String>, properties: Map<String, Any>): Any? = keys.associateWith { properties[it] }
}
