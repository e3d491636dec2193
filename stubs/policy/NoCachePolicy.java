package policy;

import com.lzy.okgo.request.base.Request;

import cache.CacheEntry;
import callback.CacheCallback;

/** Stand-in for an OkGo-like cache policy (outside code): the network alone, keeping nothing. */
public class NoCachePolicy extends BaseCachePolicy {

    public NoCachePolicy(Request request) {
        super(request);
    }

    @Override
    public void execute(CacheEntry cacheEntry, CacheCallback callback) {
        requestNetwork(callback, false, null);
    }
}
