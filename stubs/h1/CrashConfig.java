package h1;

import android.app.Activity;

import java.io.Serializable;

import crash.CrashHandler;

/**
 * Settings of the crash-screen library (outside code): the screen that an uncaught exception opens,
 * and the mode, which is carried along with them. A small working stand-in.
 */
public class CrashConfig implements Serializable {

    private int mode;
    private Class<? extends Activity> target;

    public Class<? extends Activity> getTarget() {
        return target;
    }

    /** Builds the settings; launch() installs the handler that opens the crash screen. */
    public static class CrashActivityLauncher {
        private final CrashConfig config = new CrashConfig();

        public static CrashActivityLauncher create() {
            return new CrashActivityLauncher();
        }

        public CrashActivityLauncher setMode(int mode) {
            // The mode is stored and serialized with the settings, but no code here reads it, so
            // the handler acts the same for every mode.
            config.mode = mode;
            return this;
        }

        public CrashActivityLauncher setTarget(Class<? extends Activity> target) {
            config.target = target;
            return this;
        }

        public void launch() {
            CrashHandler.install(config);
        }
    }
}
