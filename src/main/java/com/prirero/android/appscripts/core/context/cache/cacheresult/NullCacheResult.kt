/*
 * Shared empty cache result: every content accessor returns null and both type checks return
 * false, so isNull is the only check that reports true.
 */
package com.prirero.android.appscripts.core.context.cache.cacheresult

object NullCacheResult : AsCacheResult {

    override fun string(): Nothing? {
        return null
    }

    override fun isObject(): Boolean {
        return false
    }

    override fun isString(): Boolean {
        return false
    }

    override fun `object`(): Nothing? {
        return null
    }

    override fun isNull(): Boolean {
        return true
    }

    override fun binary(): Nothing? {
        return null
    }

    override fun file(): Nothing? {
        return null
    }

    override fun uri(): Nothing? {
        return null
    }

    /**
     * Prints only the simple class name, because there is no cached source to show.
     */
    override fun toString(): String {
        return javaClass.simpleName
    }
}
