package com.prirero.android.appscripts.core.context.cache.cacheresult

import com.fasterxml.jackson.core.JsonProcessingException
import com.prirero.android.functions.RxCache

import io.reactivex.Single
import io.reactivex.exceptions.CompositeException
import io.rx_cache2.RxCacheException

import java.io.ByteArrayInputStream
import java.io.IOException

import timber.log.Timber

/**
 * Wraps a Java/Android cached object ready to be serialised or to be consumed in JS-land.
 * Reading blocks on the cached Single, so it should happen outside the UI thread.
 */
class RxCacheResult private constructor(cacheSource: Single<*>, cacheKeyForDebug: String) :
        SingleParseCacheResult<Single<*>>(cacheSource, cacheKeyForDebug), AsCacheResult {

    /**
     * read() only obtains the Single. Nothing blocks until one of the read methods runs.
     */
    private constructor(cacheKey: String) : this(RxCache.Scripts.getCacheProvider(cacheKey).read(), cacheKey) {}

    @Throws(JsonProcessingException::class)
    override fun readAsString(): String? {
        try {
            // Blocks the calling thread until the cached value arrives.
            val cachedObject = cacheSource.blockingGet()
            // Strings are returned unchanged. Any other value is serialised to JSON text.
            val asString: String? = cachedObject as? String
            if (null == asString) {
                return getObjectMapper().writeValueAsString(cachedObject)
            }
            return asString
        } catch (rxCacheEx: RxCacheException) {
            return null
        } catch (ce: CompositeException) {
            return handleCompositeException(ce)
        }

    }

    /**
     * A CompositeException that wraps an RxCacheException is logged and read as a missing entry.
     * Any other composite is rethrown.
     */
    private fun <T> handleCompositeException(ce: CompositeException): T? {
        // The match is on the exact class, so subclasses of RxCacheException are not recognised.
        val hasRxCacheException = ce.exceptions
                .map {
                    it.javaClass.kotlin
                }
                .filter { it == RxCacheException::class }
                .any()
        if (hasRxCacheException) {
            Timber.e(ce)
            return null
        } else {
            throw ce
        }
    }

    @Throws(IOException::class)
    override fun readAsObject(): Any? {
        try {
            val cachedObject = cacheSource.blockingGet()
            // This is an unchecked cast. Any Map passes, whatever its key and value types.
            val asMap: MutableMap<String, Any>? = cachedObject as? MutableMap<String, Any>
            if (null == asMap) {
                if (cachedObject is String) {
                    // The text is parsed as JSON; parse errors are IOExceptions.
                    return getObjectMapper().readValue(cachedObject, Any::class.java)
                } else {
                    return cachedObject//List and others.
                }
            }
            return asMap
        } catch (rxCacheEx: RxCacheException) {
            return null
        } catch (iae: IllegalArgumentException) {
            //Jackson reports conversion failures as IllegalArgumentException; surface them as IO exceptions.
            throw IOException(iae)
        } catch (ce: CompositeException) {
            return handleCompositeException(ce)
        }

    }

    override fun isNull(): Boolean {
        try {
            // A null value or a missing entry (also inside a composite) counts as empty. Other errors
            // propagate to the caller.
            return null == cacheSource.blockingGet()
        } catch (rxCacheEx: RxCacheException) {
            return true
        } catch (ce: CompositeException) {
            return null == handleCompositeException<Any>(ce)
        }

    }

    @Throws(JsonProcessingException::class)
    public override fun readAsInputStream(): ByteArrayInputStream {
        // Blocks, and buffers the whole serialised value in memory. An RxCacheException is not
        // caught here.
        val bytes = getObjectMapper().writeValueAsBytes(cacheSource.blockingGet())
        return ByteArrayInputStream(bytes)
    }

    companion object {

        fun from(cacheKey: String): RxCacheResult {
            return RxCacheResult(cacheKey)
        }

        fun from(cacheSource: Single<*>, cacheKeyForDebug: String): RxCacheResult {
            return RxCacheResult(cacheSource, cacheKeyForDebug)
        }
    }
}
