package com.prirero.android.appscripts.core.context.cache.cacheresult

import java.io.File
import java.io.InputStream

/** A cached value as scripts read it: as text, as parsed JSON, as bytes, or as its file. */
interface AsCacheResult {
    fun string(): String?

    fun `object`(): Any?

    fun isObject(): Boolean

    fun isString(): Boolean

    fun isNull(): Boolean

    fun binary(): InputStream?

    fun file(): File?

    fun uri(): String?
}
