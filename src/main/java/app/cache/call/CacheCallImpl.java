/*
 * Maps a request's cache mode to one of five policy classes, lets a policy carried by the request
 * override that choice, and fails if none results. enqueue has that policy load its cache entry,
 * then execute with the entry and the callback.
 */
package app.cache.call;

import cache.CacheEntry;
import callback.CacheCallback;

import com.lzy.okgo.request.base.Request;

import policy.CachePolicy;
import policy.DefaultCachePolicy;
import policy.FirstCacheThenRequestPolicy;
import policy.IfNoneCachePolicy;
import policy.NoCachePolicy;
import policy.RequestFailedCachePolicy;

import util.Preconditions;

/**
 * 描    述：缓存具体执行逻辑类
 */
public class CacheCallImpl implements Call {

    public CachePolicy policy;
    public Request request;

    public CacheCallImpl(Request request) {
        policy = null;
        // request must be set before createPolicy runs, because createPolicy reads it.
        this.request = request;
        // createPolicy also writes the field itself; this assignment stores the same object it
        // returned.
        policy = createPolicy();
    }

    @Override
    public void enqueue(CacheCallback callback) {
        Preconditions.checkNotNull(callback, "callback == null");
        CacheEntry entry = policy.loadCache();
        policy.execute(entry, callback);
    }

    @Override
    public Call clone() {
        // Reruns policy selection from the same request instead of copying this call's policy
        // field.
        return new CacheCallImpl(request);
    }

    public final CachePolicy createPolicy() {
        switch (request.getCacheMode()) {
            case DEFAULT:
                policy = new DefaultCachePolicy(request);
                break;
            case NO_CACHE:
                policy = new NoCachePolicy(request);
                break;
            case IF_NONE_CACHE_REQUEST:
                policy = new IfNoneCachePolicy(request);
                break;
            case FIRST_CACHE_THEN_REQUEST:
                policy = new FirstCacheThenRequestPolicy(request);
                break;
            case REQUEST_FAILED_READ_CACHE:
                policy = new RequestFailedCachePolicy(request);
                break;
            // Any other mode leaves policy null, and the check below throws unless the request
            // supplies its own policy.
            default:
                break;
        }
        // a policy set on the request takes precedence over the cache mode
        if (request.getCachePolicy() != null) {
            policy = request.getCachePolicy();
        }
        Preconditions.checkNotNull(policy, "policy == null");
        return policy;
    }
}
