/*
 * Single-method contract for running a cached request with a CacheCallback.
 */
package app.cache.call;

import callback.CacheCallback;

/**
 * 描    述：缓存请求Call接口
 */
public interface Call {
    void enqueue(CacheCallback callback);
}
