package policy;

import cache.CacheEntry;
import callback.CacheCallback;

/** Stand-in for the OkGo-like library's cache policy (outside code): where a request's answer comes from. */
public interface CachePolicy {

    CacheEntry loadCache();

    void execute(CacheEntry cacheEntry, CacheCallback callback);
}
