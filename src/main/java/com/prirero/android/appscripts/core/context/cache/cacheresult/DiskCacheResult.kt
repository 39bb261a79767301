package com.prirero.android.appscripts.core.context.cache.cacheresult

import com.google.common.base.Charsets
import com.google.common.io.Files
import com.prirero.android.helpers.FileHelper

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

/**
 * A cached file wrapped and ready to be consumed by JS-land or serialised to return to JS-land.
 */
class DiskCacheResult
/**
 * @param cachedFile not null.
 */
private constructor(cachedFile: File) : SingleParseCacheResult<File>(cachedFile, "file-based-cache") {

    @Throws(IOException::class)
    override fun readAsString(): String {
        // Reads the whole file into memory as UTF-8.
        return Files.toString(cacheSource, Charsets.UTF_8)
    }

    @Throws(IOException::class)
    override fun readAsObject(): Any {
        // Parses the file as JSON into a generic value, such as a Map or a List.
        return getObjectMapper().readValue(cacheSource, Any::class.java)
    }

    override fun uri(): String? {
        return cacheSource.toURI().toString()
    }

    override fun file(): File? {
        return cacheSource
    }

    @Throws(FileNotFoundException::class)
    protected override fun readAsInputStream(): FileInputStream {
        // The caller owns the returned stream and must close it.
        return FileInputStream(cacheSource)
    }

    /**
     * @return true, if the wrapped object is null.
     */
    override fun isNull(): Boolean {
        // A DiskCacheResult is never the shared empty result. Emptiness is signalled by from()
        // returning NullCacheResult instead of a wrapper.
        return this === emptyCacheResult
    }

    override fun toString(): String {
        return "DiskCacheResult: " + cacheSource.toString()
    }

    companion object {

        val emptyCacheResult: AsCacheResult = NullCacheResult

        /**
         * @param cachedFile not null.
         * @return wrapper for a given file, or the empty result if the file is not valid.
         */
        fun from(cachedFile: File): AsCacheResult {
            // Invalid files map to the shared NullCacheResult singleton, never to a wrapper around
            // a bad file.
            return if (FileHelper.isValid(cachedFile)) DiskCacheResult(cachedFile) else emptyCacheResult
        }
    }
}
