/*
 * Shared base for the app's screens. It opens other activities with a fade transition and builds a
 * reusable dialog for loading messages. On creation it ends the process if the integrity or
 * environment checks trip, then adds itself to ActivityStack, measures the display, and locks the
 * window to landscape with no title bar. Subclasses call super.onCreate first, so these checks and
 * the screen fields are set before they inflate their own layouts. The checks run again on every
 * onResume. Width, height and diagonal belong to each instance, but aspectRatio is static and only
 * the first activity created sets it.
 */
package com.garmerio.video.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import decoder.StringDecoder;

import app.ActivityStack;
import app.dialog.ConfirmDialog;

import security.EnvironmentChecker;
import security.SecurityGuard;

/**
 * @description: baseActivity
 **/
public abstract class BaseActivity extends FragmentActivity {
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public Context context;
    public int screenWidth;
    public int screenHeight;
    public double screenInches;
    public static final String defaultKey = StringDecoder.decode("", "");
    public static String storageKey = StringDecoder.decode("", "");
    /**
     * The negative start value means the ratio has not been computed yet; onCreate fills it once
     * and later activities keep that value.
     */
    public static float aspectRatio = -100f;
    public ConfirmDialog dialog = null;
    public ConfirmDialog loadingDialog = null;

    public void openActivity(Class<?> pClass) {
        // A null bundle means the new activity starts with no extras.
        openActivity(pClass, null);
    }

    public void openActivity(Class<?> pClass, Bundle pBundle) {
        Intent mIntent = new Intent(this, pClass);
        if (pBundle != null)
            mIntent.putExtras(pBundle);
        startActivity(mIntent);
        // Fades the incoming screen in and the outgoing one out, instead of using the default
        // slide.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void showLoading(Context context) {
        // The dialog is built once and reused, so the context passed on later calls is ignored.
        if (loadingDialog == null) {
            loadingDialog = new ConfirmDialog(context);
        }
        loadingDialog.setReturnHome(true);
        loadingDialog.setHeaderText(StringDecoder.decode("", ""));
        loadingDialog.setMessageText(StringDecoder.decode("", ""));
        loadingDialog.setLeftText(StringDecoder.decode("", ""));
        loadingDialog.setRightText(StringDecoder.decode("", ""));
        // The back key can dismiss the dialog, but taps outside it cannot.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so the closing screen also fades.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Terminate when tampering or an unsafe runtime environment is detected
        if (SecurityGuard.isTampered(this)) {
            Process.killProcess(Process.myPid());
        }
        if (EnvironmentChecker.isRunningEnvDetected() || EnvironmentChecker.isQEmulatorDetected()
                || EnvironmentChecker.isVEmulatorDetected() || EnvironmentChecker.isBEmulatorDetected()) {
            Process.killProcess(Process.myPid());
            return;
        }

        SecurityGuard.verify(this);
        // The activity is registered only after both checks pass.
        ActivityStack.getInstance().push(this);

        this.context = this;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Diagonal in inches is the pixel diagonal divided by the pixel density. For example,
            // at 1920x1080 with density 3, sqrt(3686400 + 1166400) ≈ 2202.9 px, divided by 480 ≈
            // 4.59 inches.
            double x = Math.pow(dm.widthPixels, 2);
            double y = Math.pow(dm.heightPixels, 2);
            double diagonal = Math.sqrt(x + y);
            double density = dm.density * 160;

            this.screenInches = diagonal / density;
            this.screenWidth = dm.widthPixels;
            this.screenHeight = dm.heightPixels;

            // Using max over min gives the same ratio in either orientation, for example 1920 /
            // 1080 ≈ 1.78.
            if (aspectRatio < 0) {
                aspectRatio = (float) Math.max(screenWidth, screenHeight) / (float) Math.min(screenWidth, screenHeight);
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
        // requestWindowFeature must run before any content is added; this holds because subclasses
        // call setContentView after super.onCreate returns.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void onStart() {
        super.onStart();
    }

    public void onResume() {
        super.onResume();

        if (SecurityGuard.isTampered(this)) {
            Process.killProcess(Process.myPid());
        }
        if (EnvironmentChecker.isRunningEnvDetected() || EnvironmentChecker.isQEmulatorDetected()
                || EnvironmentChecker.isVEmulatorDetected() || EnvironmentChecker.isBEmulatorDetected()) {
            Process.killProcess(Process.myPid());
            return;
        }

        SecurityGuard.verify(this);
    }

    public void onPause() {
        super.onPause();
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();
    }

}
