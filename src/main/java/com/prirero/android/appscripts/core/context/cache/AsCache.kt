/*
 * Lets scripts store string values by key through RxCache's script providers, and read back either
 * those values or files under the app's cache directory. Both kinds of read return an
 * AsCacheResult.
 */
package com.prirero.android.appscripts.core.context.cache

import com.prirero.android.PrireRoApplication
import com.prirero.android.appscripts.core.context.JsObjectSelfAdapter
import com.prirero.android.appscripts.core.context.cache.cacheresult.AsCacheResult
import com.prirero.android.appscripts.core.context.cache.cacheresult.DiskCacheResult
import com.prirero.android.appscripts.core.context.cache.cacheresult.RxCacheResult
import com.prirero.android.functions.RxCache
import java.io.File

/** The cache API: values the scripts keep by key, and files of the app's cache folder. */
class AsCache : JsObjectSelfAdapter {
    fun get(key: String): AsCacheResult = RxCacheResult.from(key)

    fun put(key: String, value: String) = RxCache.Scripts.getCacheProvider(key).write(value)

    /**
     * The path is resolved against the app's cacheDir, so "img/a.png" becomes cacheDir/img/a.png.
     */
    fun file(path: String): AsCacheResult = DiskCacheResult.from(File(PrireRoApplication.getInstance().cacheDir, path))
}
