package com.prirero.android.appscripts.core.context.cache.cacheresult

import com.fasterxml.jackson.databind.ObjectMapper
import com.prirero.android.utils.ObjectMapperFactory
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * Reads the cached value once as text and once as an object, and keeps both. Values that parse to
 * a JSON object or array are objects; others are strings.
 */
abstract class SingleParseCacheResult<T>(protected val cacheSource: T, private val cacheKeyForDebug: String) : AsCacheResult {

    private val asString by lazy { readAsString() }
    private val asObject by lazy { readAsObject() }

    protected fun getObjectMapper(): ObjectMapper = ObjectMapperFactory.getObjectMapper()

    @Throws(IOException::class)
    protected abstract fun readAsString(): String?

    @Throws(IOException::class)
    protected abstract fun readAsObject(): Any?

    @Throws(IOException::class)
    protected abstract fun readAsInputStream(): InputStream

    override fun string(): String? = asString

    override fun `object`(): Any? = asObject

    override fun isObject() = !isNull() && try {
        asObject.let { it is Map<*, *> || it is Collection<*> }
    } catch (e: IOException) {
        false
    }

    override fun isString() = !isNull() && !isObject()

    override fun isNull() = asString == null

    override fun binary(): InputStream? = if (isNull()) null else readAsInputStream()

    override fun file(): File? = null

    override fun uri(): String? = null

    override fun toString() = javaClass.simpleName + ": " + cacheKeyForDebug
}
