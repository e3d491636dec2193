/*
 * Answers questions about the device and process with static boolean tests: Build property
 * matches, whether known files exist, Debug state, whether named classes can be found, the app's
 * flags and data-folder layout, and ConnectivityManager proxy and transport data. Tests that need
 * a Context read it from MyApplication and give false while none is available. Several public
 * methods return another method's answer, so any of them gives the same result. Nothing is cached,
 * so each call probes again.
 */
package security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.ProxyInfo;
import android.os.Build;
import android.os.Debug;

import com.garmerio.video.application.MyApplication;

import java.io.File;

/**
 * The app's own environment checks: each tests what its name says on what the device shows
 * (Build fields, files in Android's system paths, the debugger, loaded hook classes, proxy and VPN state).
 */
public final class EnvironmentChecker {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su",
            "/system/app/Superuser.apk"};
    private static final String[] QEMU_FILES = {"/dev/qemu_pipe", "/dev/socket/qemud", "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace", "/system/bin/qemu-props"};
    private static final String[] VBOX_FILES = {"/dev/vboxguest", "/dev/vboxuser", "/system/lib/vboxguest.ko", "/system/lib/vboxsf.ko"};
    private static final String[] BLUESTACKS_FILES = {"/data/.bluestacks.prop", "/system/bin/bstfolderd", "/system/bin/bstshutdown",
            "/data/data/com.bluestacks.home", "/sdcard/windows/BstSharedFolder"};
    private static final String[] HOOK_CLASSES = {"de.robv.android.xposed.XposedBridge", "de.robv.android.xposed.XposedHelpers",
            "com.saurik.substrate.MS", "com.swift.sandhook.SandHook", "top.canyie.pine.Pine"};

    /**
     * Returns at the first path that exists, so later entries are probed only when the earlier
     * ones are absent; an empty array gives false.
     */
    private static boolean anyExists(String[] paths) {
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmulator() {
        // || short-circuits, so the Build string tests run first and the file probes run only when
        // none of them matched.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion") || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu") || Build.PRODUCT.startsWith("sdk")
                || isQEmulatorDetected() || isVEmulatorDetected() || isBEmulatorDetected();
    }

    public static boolean isQEmulatorDetected() {
        return anyExists(QEMU_FILES);
    }

    public static boolean isVEmulatorDetected() {
        return Build.HARDWARE.contains("vbox86") || Build.PRODUCT.contains("vbox86") || anyExists(VBOX_FILES);
    }

    public static boolean isBEmulatorDetected() {
        return anyExists(BLUESTACKS_FILES);
    }

    /** The app runs inside another app's container: its data folder lies in Android's data path but not in its own. */
    public static boolean isRunningEnvDetected() {
        Context context = MyApplication.getInstance();
        if (context == null) {
            return false;
        }
        String dir = context.getFilesDir().getAbsolutePath();
        String pkg = context.getPackageName();
        // pkg.replace escapes the dots so they match literally, and (_de)? also accepts
        // device-protected folders. Example for package com.x: /data/user/0/com.x/files matches
        // and gives false, /data/data/com.y/files gives true, and a folder outside /data/ gives
        // false.
        return dir.startsWith("/data/") && !dir.startsWith("/data/data/" + pkg + "/")
                && !dir.matches("/data/user(_de)?/\\d+/" + pkg.replace(".", "\\.") + "/.*");
    }

    public static boolean isVirtualEnv() {
        return isRunningEnvDetected();
    }

    public static boolean isRooted() {
        return anyExists(SU_PATHS);
    }

    public static boolean isDebuggerAttached() {
        // Also true while the process is waiting for a debugger to attach.
        return Debug.isDebuggerConnected() || Debug.waitingForDebugger();
    }

    public static boolean isDebugged() {
        return isDebuggerAttached();
    }

    public static boolean isDebugging() {
        return isDebuggerAttached();
    }

    /** The app's own flags say it is debuggable. */
    public static boolean isDebuggable() {
        Context context = MyApplication.getInstance();
        // A null context gives false; otherwise the result is the FLAG_DEBUGGABLE bit of the app's
        // ApplicationInfo.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isHooked() {
        for (String name : HOOK_CLASSES) {
            try {
                // With initialize false the class is only looked up and its static set-up doesn't
                // run. The search uses the system class loader, and any Throwable, not only
                // ClassNotFoundException, counts as not found.
                Class.forName(name, false, ClassLoader.getSystemClassLoader());
                return true;
            } catch (Throwable e) {
                // not loaded
            }
        }
        return false;
    }

    public static boolean isHookFramework() {
        return isHooked();
    }

    private static ConnectivityManager connectivity() {
        Context context = MyApplication.getInstance();
        return context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static boolean hasProxy() {
        ConnectivityManager cm = connectivity();
        // A proxy with a null or empty host counts as none, and a null context or manager also
        // gives false.
        ProxyInfo proxy = cm == null ? null : cm.getDefaultProxy();
        return proxy != null && proxy.getHost() != null && !proxy.getHost().isEmpty();
    }

    public static boolean isProxied() {
        return hasProxy();
    }

    public static boolean hasVpn() {
        ConnectivityManager cm = connectivity();
        // getActiveNetwork needs API 23; a missing manager or missing capabilities give false.
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }
}
