package com.prirero.android.appscripts.core.context

/**
 * The part of settings object that is revealed to a JS code
 * relevant to a definite plugin being executed.
 */
class AsSubSettings
/**
 * @param properties not null
 */
(var properties: Map<String, Any>) : JsObject, JsObjectSelfAdapter {

    fun toObject(): Map<String, Any> {
        return properties
    }

    // A String key reads one parameter. Any other argument is cast to List<String>, so a different
    // type throws ClassCastException.
    operator fun get(props: Any?): Any? {
        return if (props is String) {
            AsSettings.getParam(props, properties)
        } else {
            AsSettings.getParamList(props as List<String>, properties)
        }
    }
}
