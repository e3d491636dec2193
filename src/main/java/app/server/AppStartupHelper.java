/*
 * Singleton that starts and stops HttpServer. start, init and the static start(Context) all end in
 * HttpServer.start, which returns early when a server is already running, so repeated calls open
 * only one socket; the Context argument is not used.
 */
package app.server;

import android.content.Context;

/** Starts and stops what the app runs beside its screens: the local playlist server (HttpServer). */
public class AppStartupHelper {

    private static final AppStartupHelper instance = new AppStartupHelper();

    public static AppStartupHelper getInstance() {
        return instance;
    }

    public static void start(Context context) {
        getInstance().start();
    }

    public void start() {
        HttpServer.start();
    }

    public void init() {
        start();
    }

    public void release() {
        HttpServer.stop();
    }
}
