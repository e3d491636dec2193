/*
 * Checks application start-up and the home screen. The launcher intent builds HomeActivity, and
 * since every request fails the tests read app fields, statics and Robolectric shadows: started
 * intents, dialogs, toasts, the killed-process flag and registered receivers. Several tests set
 * HomeActivity's public fields such as typeList, notes and apppath to drive one branch directly.
 * Process-wide statics such as HttpServer.serverSocket, ActivityStack.activities and
 * WebViewManager's webView are checked before and after the calls that change them.
 */
package com.garmerio.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerio.video.activity.HistoryActivity;
import com.garmerio.video.activity.HomeActivity;
import com.garmerio.video.activity.UserActivity;
import com.garmerio.video.application.MyApplication;
import com.garmerio.video.vod.domain.VodTypeBean;
import com.garmerio.video.vod.type.VodTypeActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;

import app.ActivityStack;
import app.AppUtils;
import app.dialog.ConfirmDialog;
import app.dialog.WebViewManager;
import app.server.HttpServer;
import security.EnvironmentChecker;
import security.SecurityGuard;

/** Start-up and the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class HomeTest {

    private MyApplication app;

    @Before
    public void setUp() {
        // Robolectric builds the application class named in the manifest, so the cast reaches
        // MyApplication's fields.
        app = (MyApplication) RuntimeEnvironment.getApplication();
        AppUtils.lastToastTime = 0;
        // Resets both the time and the text of the last toast, so the toast helper does not drop a
        // first toast whose text matches one from an earlier test.
        AppUtils.lastToastText = "";
    }

    private HomeActivity start() {
        // The package manager's launch intent is the one the launcher would send, so this
        // exercises the real entry filter.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return controller.setup().get();
    }

    /** Runs the main looper until the app's own toast (invoke_completion_tips) shows, as requests fail on OkHttp's threads. */
    private static Toast awaitAppToast() throws InterruptedException {
        // Up to 100 tries 20 ms apart, about two seconds. Only a toast whose view contains
        // popup_text, the app's own layout, counts; null on timeout lets the caller's
        // assertNotNull report it.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Toast toast = ShadowToast.getLatestToast();
            if (toast != null && toast.getView() != null && toast.getView().findViewById(R.id.popup_text) != null) {
                return toast;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void startUpRunsInFullWithNoGuardFiring() {
        // The application's start-up ran to the end: the process was not killed, the Hawk defaults
        // are play_type 1 and fast_time 10, ImageLoader is set up, the crash handler is installed,
        // the app folder exists, the server socket is open and the network receiver is registered.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals(Integer.valueOf(1), Hawk.get("play_type", 0));
        assertEquals(Integer.valueOf(10), Hawk.get("fast_time", 0));
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith("crash.CrashHandler"));
        assertTrue(new File(MyApplication.appDirPath).isDirectory());
        assertNotNull(HttpServer.serverSocket);
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver == app.networkReceiver));
    }

    @Test
    public void guardsAnswerFalseHereAndTrueWhereTheirConditionHolds() {
        // Under Robolectric every environment check answers false, which is why start-up went
        // through.
        assertFalse(EnvironmentChecker.isEmulator() || EnvironmentChecker.isRooted() || EnvironmentChecker.isHooked()
                || EnvironmentChecker.isDebuggerAttached() || EnvironmentChecker.isRunningEnvDetected()
                || EnvironmentChecker.hasProxy() || EnvironmentChecker.hasVpn() || EnvironmentChecker.isDebuggable());
        assertFalse(SecurityGuard.isTampered(app));
        // This wrapper changes only the package name the guard sees.
        ContextWrapper repackaged = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "other.copy.of.video";
            }
        };
        assertTrue(SecurityGuard.isTampered(repackaged));
        // check() kills the process for the wrapped context; ShadowProcess records the kill and
        // the JVM keeps running.
        SecurityGuard.check(repackaged);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void createAppDirCleansAndKeepsTheFolder() throws Exception {
        File stale = new File(MyApplication.appDirPath, "old.apk");
        // createNewFile returns false if the file already exists, so this assertion also proves
        // the folder was there.
        assertTrue(stale.createNewFile());
        app.createAppDir();
        assertFalse(stale.exists());
        assertTrue(new File(MyApplication.appDirPath).isDirectory());
    }

    @Test
    public void homeScreenShowsItsPartsAndTicksTheClock() {
        HomeActivity home = start();
        assertEquals(app.getString(R.string.app_name), home.TvVersions.getText().toString());
        assertEquals(app.getString(R.string.app_name), home.textView.getText().toString());
        assertTrue(home.textView.isSelected());
        assertTrue(((RecyclerView) home.findViewById(R.id.rv_type)).getAdapter() == home.typeAdapter);
        assertTrue(home.RlRoot.getBackground() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) home.RlRoot.getBackground()).getBitmap());
        assertEquals(View.VISIBLE, home.LlLogin.getVisibility());
        assertEquals(View.GONE, home.ll_topic.getVisibility());
        assertEquals(6, home.TvRcmds.length);
        assertEquals(5, home.TvTpcs.length);

        assertFalse(home.TvTime.getText().toString().isEmpty());
        int week = home.TvWeek.getVisibility();
        // Advancing the clock by one second lets the clock tick run once, and each tick flips the
        // week label's visibility.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(week, home.TvWeek.getVisibility());

        FrameLayout tile = home.TvRcmds[2];
        // The focus listener is called directly; 300 ms of clock lets the scale animation end at
        // 1.05. -16777216 is opaque black.
        tile.getOnFocusChangeListener().onFocusChange(tile, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1.05f, tile.getScaleX(), 0.001f);
        assertEquals(-16777216, home.Rcmddes[2].getCurrentTextColor());
        FrameLayout topic = home.TvTpcs[0];
        topic.getOnFocusChangeListener().onFocusChange(topic, true);
        // A focused topic tile shows its description.
        assertEquals(View.VISIBLE, home.Tpcdes[0].getVisibility());
    }

    @Test
    public void menuAndTilesAskForSignInFirst() {
        HomeActivity home = start();
        int[] items = {R.id.ll_history, R.id.ll_search, R.id.ll_clear, R.id.ll_about, R.id.ll_user, R.id.ll_setting, R.id.ll_other};
        for (int id : items) {
            // Cleared before each click so getNextStartedActivity reads only this item's launch.
            shadowOf(home).clearNextStartedActivities();
            home.findViewById(id).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
        }
        home.TvTpcs[1].performClick();
        assertEquals(UserActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        Toast toast = ShadowToast.getLatestToast();
        // The sign-in toast uses the layout with popup_image.
        assertNotNull(toast.getView().findViewById(R.id.popup_image));
    }

    @Test
    public void requestsEndInTheAppsErrorToast() throws Exception {
        // Clears earlier toasts so only one raised after this start counts.
        ShadowToast.reset();
        HomeActivity home = start();
        Toast toast = awaitAppToast();
        assertNotNull("a failed request shows the app's toast", toast);
        // No list, recommendation or topic data was parsed.
        assertNull(home.typeList);
        assertNull(home.recommendinfo);
        assertNull(home.topicinfo);
    }

    @Test
    public void categoryPasswordPromptOpensTheCategoryOnlyForTheRightWord() {
        HomeActivity home = start();
        VodTypeBean type = new VodTypeBean();
        type.setName("Films");
        type.setTypePwd("1234");
        home.typeList = new ArrayList<>();
        home.typeList.add(type);

        // A category with a password opens a prompt and does not open the category.
        home.onItemClick(0);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(app.getString(R.string.type_password_hint),
                ((TextView) prompt.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals(app.getString(R.string.input_ok), ((TextView) prompt.findViewById(R.id.btn_dialog_positive)).getText().toString());
        assertEquals(app.getString(R.string.input_cancel), ((TextView) prompt.findViewById(R.id.btn_dialog_negative)).getText().toString());
        EditText input = (EditText) ((FrameLayout) prompt.findViewById(R.id.fl_dialog_content)).getChildAt(0);
        input.setText("0000");
        ShadowToast.reset();
        // The throttle is reset so the wrong-password toast is not dropped.
        AppUtils.lastToastTime = 0;
        shadowOf(home).clearNextStartedActivities();
        prompt.findViewById(R.id.btn_dialog_positive).performClick();
        // A wrong word closes the prompt, starts nothing and shows a toast.
        assertFalse(prompt.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNotNull(ShadowToast.getLatestToast());

        home.onItemClick(0);
        prompt = ShadowDialog.getLatestDialog();
        ((EditText) ((FrameLayout) prompt.findViewById(R.id.fl_dialog_content)).getChildAt(0)).setText("1234");
        prompt.findViewById(R.id.btn_dialog_positive).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // The right word starts VodTypeActivity with the category in its extras.
        assertEquals(VodTypeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getExtras().getSerializable("") instanceof VodTypeBean);
    }

    @Test
    public void exitDialogNegativeStaysAndPositiveReleasesAndEnds() {
        HomeActivity home = start();
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The exit dialog's title is the app name followed by "1".
        assertEquals(app.getString(R.string.app_name) + "1", ((TextView) exit.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals(app.getString(R.string.exit_cancel),
                ((TextView) exit.findViewById(R.id.btn_dialog_negative)).getText().toString());
        // Negative only closes the dialog and leaves the home screen running.
        exit.findViewById(R.id.btn_dialog_negative).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        exit = ShadowDialog.getLatestDialog();
        SecurityManager previous = System.getSecurityManager();
        // Permits everything but turns System.exit into a SecurityException, so the test JVM
        // survives the exit call; the old manager is restored in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            exit.findViewById(R.id.btn_dialog_positive).performClick();
            fail("the positive button ends the app");
        } catch (SecurityException e) {
            // The message carries the exit status, here 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // Before exiting, the positive path closed the server socket, finished the screen and
        // killed the process.
        assertNull(HttpServer.serverSocket);
        assertTrue(home.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void confirmDialogWithReturnHomeUnsetJustClosesOnItsSignInButton() {
        HomeActivity home = start();
        // A dialog built with only the activity, so its return-home setting is unset; sign-in then
        // just closes it and starts nothing.
        ConfirmDialog dialog = new ConfirmDialog(home);
        dialog.show();
        shadowOf(home).clearNextStartedActivities();
        dialog.findViewById(R.id.ll_confirm_login).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void finishActivityTakesTheScreenOffTheStack() {
        // Clears the static stack so it holds only what this start adds.
        ActivityStack.activities = null;
        HomeActivity home = start();
        ActivityStack.getInstance().finishActivity(HomeActivity.class);
        assertTrue(home.isFinishing());
        assertNull(ActivityStack.getInstance().findActivity(HomeActivity.class));
    }

    @Test
    public void backgroundAndNetworkBroadcastsUpdateTheScreen() {
        HomeActivity home = start();
        Drawable before = home.RlRoot.getBackground();
        home.Ivnet.setImageDrawable(null);
        // The broadcast reaches the app's receivers on the main looper, hence the idle. Afterwards
        // the background is replaced and the network icon, cleared just before, is set again.
        app.sendBroadcast(new Intent(""));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(before, home.RlRoot.getBackground());
        assertNotNull(home.Ivnet.getDrawable());
    }

    @Test
    public void updateAsksForPermissionThenDownloadsWithProgressUpToItsErrorPath() throws Exception {
        HomeActivity home = start();
        home.notes = "Fixes";
        home.apppath = "no-such-host";
        // Message 4 on the screen's handler shows the update dialog with the notes.
        home.mHandler.sendEmptyMessage(4);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog update = ShadowDialog.getLatestDialog();
        // the notes' hidden separator is "", so each character stands on its own line
        assertEquals("Fixes", ((TextView) update.findViewById(R.id.tv_dialog_message)).getText().toString().replace("\n", ""));
        update.findViewById(R.id.btn_dialog_positive).performClick();
        assertFalse(update.isShowing());
        // Confirming closes the dialog and requests a permission with request code 1.
        assertEquals(1, shadowOf(home).getLastRequestedPermission().requestCode);

        ShadowToast.reset();
        AppUtils.lastToastTime = 0;
        // A simulated grant starts the download with a progress dialog. The bad apppath makes the
        // request fail, which shows the app's toast and leaves isdown false.
        home.onRequestPermissionsResult(1, new String[]{""}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(home.progressDialog.isShowing());
        assertNotNull(awaitAppToast());
        assertFalse(home.isdown);
    }

    @Test
    public void updateResolvesThroughTheWebViewAndGivesUpOnTimeout() {
        HomeActivity home = start();
        home.apppath = "";
        // The update check opens the progress dialog and a WebViewManager web view.
        home.checkUpdate();
        assertTrue(home.progressDialog.isShowing());
        assertNotNull(WebViewManager.getInstance().webView);
        // Sixteen seconds of clock passes the lookup's time limit, after which the progress dialog
        // is closed and the web view is released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertFalse(home.progressDialog.isShowing());
        assertNull(WebViewManager.getInstance().webView);
    }

    @Test
    public void installHandsTheApkToTheInstallerThroughTheFileProvider() {
        HomeActivity home = start();
        // appDirPath is fixed once a process, and each test here has its own external storage: use this test's
        home.installApkFile(new File(android.os.Environment.getExternalStorageDirectory(), "update.apk"));
        // The installer intent gets a content URI whose authority is the package name, along with
        // the read grant flag, and the home screen finishes.
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        assertEquals(app.getPackageName(), install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(home.isFinishing());
    }
}
