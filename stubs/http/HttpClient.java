package http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import request.GetRequest;
import request.PostRequest;

/**
 * Stand-in for the entry point of the OkGo-like HTTP library (outside code): it makes GET and POST
 * requests, holds the OkHttpClient that sends them and cancels them by tag.
 */
public final class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();
    private OkHttpClient client;

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    /** Nothing to set up: requests use a plain client until setClient gives the app's own. */
    public HttpClient init(Context context) {
        // The context is ignored; OkGo's init keeps it as the library's context.
        return this;
    }

    public HttpClient setClient(OkHttpClient client) {
        this.client = client;
        return this;
    }

    public synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public void cancelTag(Object tag) {
        for (Call call : getClient().dispatcher().queuedCalls()) {
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : getClient().dispatcher().runningCalls()) {
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public void cancelAll() {
        getClient().dispatcher().cancelAll();
    }

    /** Callbacks run on the main thread. */
    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
