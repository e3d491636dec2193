package com.lzy.okgo.request.base;

import java.util.Map;

import app.cache.call.CacheCallImpl;
import callback.CacheCallback;
import model.HttpHeaders;
import model.HttpParams;
import okhttp3.HttpUrl;
import policy.CachePolicy;

/**
 * Stand-in for the base request of the OkGo-like HTTP library (outside code): the URL, tag, params,
 * headers and cache mode of one request, which execute() hands to the app's own CacheCallImpl.
 */
@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {

    public enum CacheMode { DEFAULT, NO_CACHE, IF_NONE_CACHE_REQUEST, FIRST_CACHE_THEN_REQUEST, REQUEST_FAILED_READ_CACHE }

    protected final String url;
    protected final HttpParams params = new HttpParams();
    protected final HttpHeaders headers = new HttpHeaders();
    protected Object tag;
    protected CacheMode cacheMode = CacheMode.NO_CACHE;
    protected CachePolicy cachePolicy;

    protected Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /**
     * Only URL params are copied here; OkGo also copies file params.
     */
    public R params(HttpParams params) {
        if (params != null) {
            this.params.urlParamsMap.putAll(params.urlParamsMap);
        }
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R headers(HttpHeaders headers) {
        if (headers != null) {
            this.headers.headersMap.putAll(headers.headersMap);
        }
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public CachePolicy getCachePolicy() {
        return cachePolicy;
    }

    public String getCacheKey() {
        return url + params.urlParamsMap;
    }

    public void execute(CacheCallback<?> callback) {
        new CacheCallImpl(this).enqueue(callback);
    }

    /** The OkHttp request, or null where OkHttp cannot take the URL or a header. */
    public okhttp3.Request generateRequest() {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            return null;
        }
        try {
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().tag(tag);
            if (HttpHeaders.getUserAgent() != null) {
                builder.header("User-Agent", HttpHeaders.getUserAgent());
            }
            for (Map.Entry<String, String> header : headers.headersMap.entrySet()) {
                // an empty (hidden) name names no header
                if (!header.getKey().isEmpty()) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
            return withMethod(builder, httpUrl).build();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    protected abstract okhttp3.Request.Builder withMethod(okhttp3.Request.Builder builder, HttpUrl httpUrl);
}
