package cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the OkGo-like library's cache entry (outside code): a body kept in memory under its request's key. */
public final class CacheEntry {

    /**
     * Entries are lost with the process, unlike OkGo's cache, which a database keeps.
     */
    private static final Map<String, CacheEntry> ENTRIES = new ConcurrentHashMap<>();

    public final Object body;
    public final int code;

    private CacheEntry(Object body, int code) {
        this.body = body;
        this.code = code;
    }

    public static CacheEntry get(String key) {
        return ENTRIES.get(key);
    }

    public static void put(String key, Object body, int code) {
        ENTRIES.put(key, new CacheEntry(body, code));
    }
}
