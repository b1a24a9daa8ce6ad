/*
 * Keeps news replies keyed by request URL in a size-bounded LRU map; both get and put ignore a
 * null URL, and put also ignores null content.
 */
package com.galrero.informationutils;

import android.util.LruCache;

/**
 * In-memory twin of PbLocalCacheUtils: news replies by request url, the least recently used
 * dropped first once they pass an eighth of the heap.
 */
public class PbMemoryCacheUtils {

    private final LruCache<String, String> cache;

    public PbMemoryCacheUtils() {
        // The bound is counted in characters at two bytes each, so an eighth of the heap is
        // halved: a 256 MB heap gives 32 MB, which is 16,777,216 chars; the min guards the int
        // cast.
        int maxChars = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8 / 2);
        cache = new LruCache<String, String>(maxChars) {
            @Override
            protected int sizeOf(String key, String value) {
                // Entries are weighed by their length in characters, not counted as one each.
                return value.length();
            }
        };
    }

    /** The cached reply for url, or null. */
    public String getNewsFromMem(String url) {
        if (url == null) {
            return null;
        }
        return cache.get(url);
    }

    public void putNewsToMem(String url, String content) {
        if (url != null && content != null) {
            cache.put(url, content);
        }
    }
}
