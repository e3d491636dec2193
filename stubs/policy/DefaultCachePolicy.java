package policy;

import com.lzy.okgo.request.base.Request;

import cache.CacheEntry;
import callback.CacheCallback;

/** Stand-in for an OkGo-like cache policy (outside code): the network, whose own HTTP caching is OkHttp's business. */
public class DefaultCachePolicy extends BaseCachePolicy {

    public DefaultCachePolicy(Request request) {
        super(request);
    }

    @Override
    public void execute(CacheEntry cacheEntry, CacheCallback callback) {
        // The kept entry is ignored and nothing is saved, unlike OkGo's default mode, which
        // answers a 304 from its cache.
        requestNetwork(callback, false, null);
    }
}
