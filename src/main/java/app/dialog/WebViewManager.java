/*
 * Keeps one hidden WebView at a time in a single shared instance. start replaces any earlier view,
 * loads the page, and waits for either a download from the page or the timeout, whichever comes
 * first. Both outcomes release the view before the callback runs. Each also checks that its view
 * is still the current one, so events from a replaced view are ignored.
 */
package app.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import app.UrlBlocker;

/**
 * 用不显示的WebView打开一个页面，取得它最终交给下载的地址（及其Cookie与User-Agent），超时则回调onTimeout
 */
public class WebViewManager {

    public interface WebViewCallback {
        void onTimeout();

        void onResult(String url, HashMap headers);
    }

    private static final WebViewManager instance = new WebViewManager();
    private static final int DEFAULT_TIMEOUT_MS = 15000;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public WebView webView;

    public static WebViewManager getInstance() {
        return instance;
    }

    /** timeoutMs of 0 or less takes the default; javaScript enables the page's scripts. */
    public void start(Activity activity, String url, int timeoutMs, boolean javaScript, final WebViewCallback callback) {
        // An earlier view is destroyed here, but its timeout may still be posted; the webView ==
        // view check makes that timeout do nothing.
        release();
        final WebView view = new WebView(activity);
        webView = view;
        view.getSettings().setJavaScriptEnabled(javaScript);
        final Runnable timeout = () -> {
            if (webView == view) {
                release();
                callback.onTimeout();
            }
        };
        view.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView v, WebResourceRequest request) {
                // the page's requests for blocked words get an empty answer
                return UrlBlocker.containsBlocked(request.getUrl().toString()) ? UrlBlocker.emptyResponse() : null;
            }
        });
        // The first download wins: it cancels the timeout and releases the view, so later
        // downloads from this view fail the check above. headers gets the page's User-Agent and,
        // when present, the cookies for the download address.
        view.setDownloadListener((downloadUrl, userAgent, contentDisposition, mimeType, contentLength) -> {
            if (webView != view) {
                return;
            }
            handler.removeCallbacks(timeout);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("User-Agent", userAgent);
            String cookie = CookieManager.getInstance().getCookie(downloadUrl);
            if (cookie != null) {
                headers.put("Cookie", cookie);
            }
            release();
            callback.onResult(downloadUrl, headers);
        });
        // The timeout is posted before loading starts, so it also covers pages that never finish
        // loading.
        handler.postDelayed(timeout, timeoutMs > 0 ? timeoutMs : DEFAULT_TIMEOUT_MS);
        view.loadUrl(url);
    }

    public void release() {
        if (webView != null) {
            // Setting the field to null after destroy is what makes pending callbacks from this
            // view treat themselves as stale.
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }
}
