/*
 * Immutable pairing of a cache key string with its version number.
 */
package com.evvaro.meteogram;

public final class CacheKey {

    public final String key;
    public final int version;

    public CacheKey(String cacheKey, int cacheVersion) {
        key = cacheKey;
        version = cacheVersion;
    }

}
