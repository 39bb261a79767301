package io.rx_cache2;

/**
 * Stand-in for RxCache's RxCacheException (RxCache is not served): the error a cache provider
 * signals, e.g. for a missing entry.
 */
public class RxCacheException extends RuntimeException {

    public RxCacheException(String message) {
        super(message);
    }
}
