package policy;

import com.lzy.okgo.request.base.Request;

import java.io.IOException;

import cache.CacheEntry;
import callback.CacheCallback;
import http.HttpClient;
import model.HttpResponse;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Stand-in for what the OkGo-like library's policies share (outside code): the cache lookup, and the
 * request through OkHttp with its outcome delivered on the main thread. A URL that OkHttp cannot take,
 * a failed call, an answer that is not 2xx or one that cannot be read end in onError.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class BaseCachePolicy implements CachePolicy {

    protected final Request request;

    protected BaseCachePolicy(Request request) {
        this.request = request;
    }

    @Override
    public CacheEntry loadCache() {
        return CacheEntry.get(request.getCacheKey());
    }

    protected void deliverCache(CacheCallback callback, CacheEntry entry) {
        // A kept answer reaches onSuccess, unlike OkGo, which hands cached answers to
        // onCacheSuccess.
        HttpClient.runOnMainThread(() -> callback.onSuccess(new HttpResponse(entry.body, entry.code)));
    }

    /** Sends the request; saveCache keeps a good answer; fallback, where given, answers an error instead. */
    protected void requestNetwork(final CacheCallback callback, final boolean saveCache, final CacheEntry fallback) {
        okhttp3.Request okRequest = request.generateRequest();
        if (okRequest == null) {
            deliverError(callback, -1, fallback);
            return;
        }
        HttpClient.getInstance().getClient().newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    deliverError(callback, -1, fallback);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response answer = response) {
                    if (!answer.isSuccessful()) {
                        deliverError(callback, answer.code(), fallback);
                        return;
                    }
                    Object body = callback.convertResponse(answer);
                    if (saveCache) {
                        CacheEntry.put(request.getCacheKey(), body, answer.code());
                    }
                    HttpClient.runOnMainThread(() -> callback.onSuccess(new HttpResponse(body, answer.code())));
                } catch (Exception e) {
                    deliverError(callback, response.code(), fallback);
                }
            }
        });
    }

    private void deliverError(CacheCallback callback, int code, CacheEntry fallback) {
        if (fallback != null) {
            deliverCache(callback, fallback);
        } else {
            HttpClient.runOnMainThread(() -> callback.onError(new HttpResponse(null, code)));
        }
    }
}
