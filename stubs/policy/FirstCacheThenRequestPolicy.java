package policy;

import com.lzy.okgo.request.base.Request;

import cache.CacheEntry;
import callback.CacheCallback;

/** Stand-in for an OkGo-like cache policy (outside code): the kept answer where there is one, then the network, keeping its answer. */
public class FirstCacheThenRequestPolicy extends BaseCachePolicy {

    public FirstCacheThenRequestPolicy(Request request) {
        super(request);
    }

    @Override
    public void execute(CacheEntry cacheEntry, CacheCallback callback) {
        if (cacheEntry != null) {
            deliverCache(callback, cacheEntry);
        }
        requestNetwork(callback, true, null);
    }
}
