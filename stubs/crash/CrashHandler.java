package crash;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.io.PrintWriter;
import java.io.StringWriter;

import h1.CrashConfig;

/**
 * The crash-screen library's handler (outside code), a small working stand-in: an uncaught exception
 * opens the configured screen in a new task with the error's stack trace and the settings, then ends
 * the process; the screen reads them back and can restart the app.
 */
public final class CrashHandler {

    private static final String EXTRA_STACK_TRACE = "crash.stack_trace";
    private static final String EXTRA_CONFIG = "crash.config";

    private CrashHandler() {
    }

    public static void install(final CrashConfig config) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            Application application = currentApplication();
            if (application == null || config.getTarget() == null) {
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
                return;
            }
            StringWriter trace = new StringWriter();
            error.printStackTrace(new PrintWriter(trace));
            Intent intent = new Intent(application, config.getTarget())
                    .putExtra(EXTRA_STACK_TRACE, trace.toString())
                    .putExtra(EXTRA_CONFIG, config)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            application.startActivity(intent);
            Process.killProcess(Process.myPid());
        });
    }

    /** The device, the app's version and the stack trace that the intent carries. */
    public static String getErrorDetails(Context context, Intent intent) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        return "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\nAndroid: " + Build.VERSION.RELEASE
                + "\nVersion: " + version + "\n\n" + intent.getStringExtra(EXTRA_STACK_TRACE);
    }

    public static CrashConfig getConfigFromIntent(Intent intent) {
        return (CrashConfig) intent.getSerializableExtra(EXTRA_CONFIG);
    }

    /** Starts the app's launcher screen in a new task and closes the crash screen. */
    public static void restartApplication(Activity activity, CrashConfig config) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(launch);
        }
        activity.finish();
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
