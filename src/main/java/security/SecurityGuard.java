/*
 * Holds process-level checks and small helpers used across the app. check ends the current process
 * when isTampered or EnvironmentChecker.isHooked is true, and the alias methods such as verify,
 * enforce and guard only call check. isCompromised and isRiskDetected return isTampered.
 * getAppName caches the application label in APP_NAME, and buildTitle falls back to that label.
 */
package security;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.widget.Toast;

import com.garmerio.video.R;
import com.garmerio.video.application.MyApplication;

import decoder.StringDecoder;

/**
 * The app's own guards: each check tests what its name says on what the device shows (the app's own package);
 * the guard calls end the process where a check holds, as their callers do.
 */
public final class SecurityGuard {

    /** The app's label, once read by getAppName. */
    public static String APP_NAME = "";

    /** The running package is not the one the app's resources were built for (a repackaged copy). */
    public static boolean isTampered(Context context) {
        // R's package is the one the resources were generated in; a null context gives false, so a
        // caller without a context never trips this check.
        return context != null && !R.class.getPackage().getName().equals(context.getPackageName());
    }

    public static boolean isCompromised(Context context) {
        return isTampered(context);
    }

    public static boolean isRiskDetected(Context context) {
        return isTampered(context);
    }

    public static void check(Context context) {
        if (isTampered(context) || EnvironmentChecker.isHooked()) {
            // killProcess on the process's own pid ends it at once, so code after a check call
            // runs only when neither test held.
            Process.killProcess(Process.myPid());
        }
    }

    public static void verify(Context context) { check(context); }

    public static void enforce(Context context) { check(context); }

    /**
     * A null application instance makes isTampered false, which leaves only the hook test.
     */
    public static void enforce() { check(MyApplication.getInstance()); }

    public static void protect(Context context) { check(context); }

    public static void guardActivity(Context context) { check(context); }

    public static void guard(Context context) { check(context); }

    public static void checkSecurity(Context context) { check(context); }

    public static void checkEnvironment(Context context) { check(context); }

    public static void attach(Context context) { check(context); }

    /** Shows the warning where the running copy of the app has been changed. */
    public static void warn(String message) {
        // When the package matches, the call does nothing.
        if (isTampered(MyApplication.getInstance())) {
            Toast.makeText(MyApplication.getInstance(), message, Toast.LENGTH_LONG).show();
        }
    }

    public static void showWarning(String message) { warn(message); }

    public static String getAppName() {
        // Loaded lazily and then kept. An empty label is loaded again on each call, because the
        // empty test holds again.
        if (TextUtils.isEmpty(APP_NAME) && MyApplication.getInstance() != null) {
            APP_NAME = MyApplication.getInstance().loadAppLabel();
        }
        return APP_NAME;
    }

    public static String getAppTitle() { return getAppName(); }

    /** A title: the one given, or the app's label when none is given. */
    public static String buildTitle(String title) {
        // Example: buildTitle("") and buildTitle(null) give the app's label, and
        // buildTitle("Movies") gives "Movies".
        return TextUtils.isEmpty(title) ? getAppName() : title;
    }

    /** The signing key is a hidden string. */
    public static String getHashKey() {
        return StringDecoder.decode("", "");
    }

    // The response bodies' scheme and key are hidden, so each decoder hands the body on as it came.
    public static String decode(String body) { return body; }

    /**
     * The same pass-through as decode: null in gives null out.
     */
    public static String decodeText(String body) { return body; }

    public static String decodeBody(String body) { return body; }

    public static String decodeResponse(String body) { return body; }

    public static String decodeStatus(String body) { return body; }

    public static String decrypt(String body) { return body; }

    public static String decryptData(String body) { return body; }

    public static String decryptText(String body) { return body; }

    public static String decryptResponse(String body) { return body; }

    public static String decryptPayload(String body) { return body; }

    public static String readPayload(String body) { return body; }
}
