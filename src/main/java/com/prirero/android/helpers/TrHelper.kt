package com.prirero.android.helpers

import com.prirero.android.PrireRoApplication
import com.prirero.android.utils.ObjectMapperFactory
import com.prirero.android.utils.PrireRoLog
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Translations: the app's bundled texts (asset i18n/en.json, a flat key → text map) and
 * per-language maps from server data. A missing translation gives the key itself.
 */
@Singleton
class TrHelper @Inject constructor() {

    private val bundled: Map<String, Any?> by lazy {
        try {
            PrireRoApplication.getInstance().assets.open(BUNDLED_ASSET).use {
                @Suppress("UNCHECKED_CAST")
                ObjectMapperFactory.getObjectMapper().readValue(it, Map::class.java) as Map<String, Any?>
            }
        } catch (e: Exception) {
            PrireRoLog.e(TAG, "Unable to read $BUNDLED_ASSET", e)
            emptyMap<String, Any?>()
        }
    }

    /** The active event's translations first, then the bundled ones; no event translations are loaded yet. */
    fun find(key: String): String = findBundled(key)

    fun findBundled(key: String): String = bundled[key] as? String ?: key

    /**
     * [i18n] maps keys to per-language values ({"en": "..", "fr": ".."}) or to plain texts. Gives
     * the device-language value, else the key itself ("" for a null key).
     */
    fun findWithSystemLanguage(key: String?, i18n: Map<String, *>): String {
        if (key == null) return ""
        val value = i18n[key]
        return when (value) {
            is Map<*, *> -> value[Locale.getDefault().language] as? String ?: key
            is String -> value
            else -> key
        }
    }

    companion object {
        private const val TAG = "TrHelper"
        private const val BUNDLED_ASSET = "i18n/en.json"

        @JvmStatic
        val instance: TrHelper by lazy { TrHelper() }
    }
}
