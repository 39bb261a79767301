package com.prirero.android.functions

import io.reactivex.Single
import io.rx_cache2.RxCacheException
import java.util.concurrent.ConcurrentHashMap

/** The app's caches of values by key, read as Singles; a missing entry fails with RxCacheException. */
object RxCache {
    /** Values the app scripts keep (cache API). */
    object Scripts {
        private val entries = ConcurrentHashMap<String, Any>()

        fun getCacheProvider(key: String) = Provider(key, entries)
    }

    class Provider(private val key: String, private val entries: MutableMap<String, Any>) {
        fun read(): Single<Any> = Single.fromCallable { entries[key] ?: throw RxCacheException("Nothing cached for $key") }

        fun write(value: Any) {
            entries[key] = value
        }
    }
}
