/*
 * Provides a static setup entry that takes the Application; its body is empty, so a call changes
 * no state.
 */
package x0;

import android.app.Application;

/**
 * Start-up set-up called by MyApplication before its own set-up. Nothing in the code tells of more
 * work than MyApplication.onCreate already does, so it sets nothing up.
 */
public final class AppSetup {

    public static void setup(Application application) {
    }
}
