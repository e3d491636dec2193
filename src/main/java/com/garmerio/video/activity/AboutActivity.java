/*
 * Shows the about screen and fills its avatar image from a URL stored in Hawk.
 * BaseActivity.onCreate does the common setup first, then this class repeats the process-ending
 * integrity and environment checks, inflates its layout and loads the avatar. The same checks run
 * again in onResume and onPause, next to the Umeng page and session calls, which pair onPageStart
 * with onPageEnd under one PAGE_NAME.
 */
package com.garmerio.video.activity;

import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.widget.ImageView;

import com.orhanobut.hawk.Hawk;
import com.umeng.analytics.MobclickAgent;
import com.garmerio.video.R;

import decoder.StringDecoder;

import app.BitmapCache;

import security.EnvironmentChecker;
import security.SecurityGuard;

/**
 * @description: 关于
 **/
public class AboutActivity extends BaseActivity {
    public ImageView imageView;
    public BitmapCache bitmapCache;
    /**
     * The same label goes to onPageStart in onResume and onPageEnd in onPause, so each page start
     * has a matching end.
     */
    public static final String PAGE_NAME = StringDecoder.decode("", "");

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Goes through BaseActivity.finish, which adds the fade transition to the close.
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These checks repeat the ones BaseActivity.onCreate already ran; once killProcess ends
        // the process, nothing below it runs.
        if (SecurityGuard.isTampered(this)) {
            Process.killProcess(Process.myPid());
        }

        if (EnvironmentChecker.isRunningEnvDetected() || EnvironmentChecker.isQEmulatorDetected()
                || EnvironmentChecker.isVEmulatorDetected() || EnvironmentChecker.isBEmulatorDetected()) {
            Process.killProcess(Process.myPid());
            return;
        }

		SecurityGuard.verify(this);

        // The layout must be inflated before initViews, because findViewById returns null until it
        // is.
        setContentView(R.layout.activity_about);
        bitmapCache = BitmapCache.getInstance();
        initViews();
        // Must follow initViews, since loadAvatar draws into the imageView that initViews looks
        // up.
        loadAvatar();
    }

    public void initViews() {
        findViewById(R.id.menu_btn).setBackgroundResource(R.drawable.ic_home);
        imageView = findViewById(R.id.avatar_image);
    }

    public final void loadAvatar() {
        // With the empty default, a missing entry leaves the view showing whatever the layout
        // gives it.
        String url = Hawk.get(StringDecoder.decode("", ""), "");
        if (!TextUtils.isEmpty(url)) {
            // The imageLoader field comes from BaseActivity and holds the Universal Image Loader
            // singleton.
            imageLoader.displayImage(url, imageView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(PAGE_NAME);
        MobclickAgent.onResume(this);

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

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(PAGE_NAME);
        MobclickAgent.onPause(this);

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
}
