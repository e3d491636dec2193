/*
 * Builds the app's OkHttp clients and sends GET requests through HttpClient. init must run first.
 * It runs the SecurityGuard checks and ends the process on a flagged device, then sets up
 * HttpClient with the application instance. It builds a client with logging, 60-second timeouts
 * and a TLS socket factory backed by the platform trust store, stores it in the static client
 * field and passes it to HttpClient. Last, it calls createDefaultClient, which gives ClientManager
 * a second client that retries and follows redirects. Both clients log request bodies only when
 * SharedState.sharedCounter is above 5.
 */
package app;

import com.garmerio.video.application.MyApplication;

import java.io.File;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import interceptor.LoggingInterceptor;
import model.HttpHeaders;
import model.HttpParams;
import decoder.StringDecoder;
import security.SecurityGuard;
import okhttp3.Cache;
import okhttp3.OkHttpClient;
import http.HttpClient;
import client.ClientManager;
import callback.RequestCallback;

public abstract class HttpClientFactory {
    public static OkHttpClient client;
    /**
     * Set once when the class loads, so the application instance must already exist at that point;
     * it names a subfolder of the app cache directory.
     */
    public static File cacheDir = new File(MyApplication.getInstance().getCacheDir().toString(), StringDecoder.decode("", ""));

    public static void request(String path, HttpParams params, HttpHeaders headers, RequestCallback callback) {
        // Only a null headers argument gets the decoded default header pair; headers that are
        // passed in are sent unchanged.
        if (headers == null) {
            headers = new HttpHeaders();
            headers.put(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
        HttpClient.get(path).params(params).headers(headers).execute(callback);
    }

    public static void init() {
        SecurityGuard.enforce();
        if (SecurityGuard.isCompromised(MyApplication.getInstance())) {
            // killProcess on the app's own pid ends it at once, so nothing after this runs on a
            // flagged device.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        HttpClient.getInstance().init(MyApplication.getInstance());
        new Cache(cacheDir, 10485760);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        LoggingInterceptor interceptor = new LoggingInterceptor(StringDecoder.decode("", ""));
        // A counter of 6 or more switches on full body logging at INFO, while 5 or less turns
        // logging off.
        if (SharedState.sharedCounter > 5) {
            interceptor.setBodyLevel(LoggingInterceptor.LogLevel.BODY);
            interceptor.setLogLevel(Level.INFO);
        } else {
            interceptor.setBodyLevel(LoggingInterceptor.LogLevel.NONE);
            interceptor.setLogLevel(Level.OFF);
        }
        OkHttpClient.Builder clientBuilder = builder.addInterceptor(interceptor).connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS);
        // A TLS setup failure is only printed, and the client is still built without the custom
        // socket factory.
        try {
            clientBuilder = applySslSocketFactory(clientBuilder);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        HttpHeaders.setUserAgent(AppUtils.getUserAgent());
        client = clientBuilder.build();
        HttpClient.getInstance().setClient(client);
        // This second builder sets no timeouts, so OkHttp's defaults apply to it.
        createDefaultClient();
    }

    public static void createDefaultClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        LoggingInterceptor interceptor = new LoggingInterceptor(StringDecoder.decode("", ""));
        if (SharedState.sharedCounter > 5) {
            interceptor.setBodyLevel(LoggingInterceptor.LogLevel.BODY);
            interceptor.setLogLevel(Level.INFO);
        } else {
            interceptor.setBodyLevel(LoggingInterceptor.LogLevel.NONE);
            interceptor.setLogLevel(Level.OFF);
        }
        builder.addInterceptor(interceptor);
        builder.retryOnConnectionFailure(true);
        builder.followRedirects(true);
        builder.followSslRedirects(true);
        try {
            applySslSocketFactory(builder);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        ClientManager.getInstance(MyApplication.getInstance()).setClient(builder.build());
    }

    public static synchronized OkHttpClient.Builder applySslSocketFactory(OkHttpClient.Builder builder) {
        synchronized (HttpClientFactory.class) {
            try {
                // platform default trust store
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                // OkHttp takes the trust manager together with the socket factory, so the first
                // one from the default factory is cast to X509TrustManager and passed alongside
                // it.
                X509TrustManager trustManager = (X509TrustManager) factory.getTrustManagers()[0];
                builder.sslSocketFactory(new EnabledProtocolSocketFactory(new TlsCompatSocketFactory(trustManager)), trustManager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The builder is changed in place and also returned, which is why createDefaultClient can
        // ignore the return value.
        return builder;
    }
}
