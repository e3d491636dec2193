package policy;

import com.lzy.okgo.request.base.Request;

import cache.CacheEntry;
import callback.CacheCallback;

/** Stand-in for an OkGo-like cache policy (outside code): the network, keeping its answer; the kept answer where it fails. */
public class RequestFailedCachePolicy extends BaseCachePolicy {

    public RequestFailedCachePolicy(Request request) {
        super(request);
    }

    @Override
    public void execute(CacheEntry cacheEntry, CacheCallback callback) {
        requestNetwork(callback, true, cacheEntry);
    }
}
