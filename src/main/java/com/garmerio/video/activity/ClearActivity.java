/*
 * Provides a screen of clear actions. Each row removes one kind of stored data and then shows a
 * toast: Album records of one type through AlbumDao, one named entry under the cache directory,
 * the account entry kept in Hawk, or all app data. onCreate inflates the layout, and init creates
 * the DAO before findViews and bindListeners wire up the rows, so the DAO exists before any click
 * can reach it. The clear-all button combines the three type deletions with the app-data wipe. The
 * integrity and environment checks run again on resume and pause, next to the Umeng page tracking.
 */
package com.garmerio.video.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.umeng.analytics.MobclickAgent;
import com.garmerio.video.R;

import java.io.File;

import decoder.StringDecoder;

import app.BitmapCache;
import app.FileUtil;
import app.AppUtils;

import security.SecurityGuard;
import security.EnvironmentChecker;

import dao.AlbumDao;

/**
 * @description: 缓存清理
 **/
public class ClearActivity extends BaseActivity {
    /**
     * Each row is a layout that acts as one clear button.
     */
    public RelativeLayout videoLayout, imageLayout, historyLayout, appDataLayout, cacheLayout, accountLayout;
    public TextView clearAllView;
    public AlbumDao albumDao;
    public static final String PAGE_NAME = StringDecoder.decode("", "");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated before init, because findViews looks up views from this layout.
        setContentView(R.layout.activity_clear);

        SecurityGuard.verify(this);

        if (SecurityGuard.isTampered(this)) {
            Process.killProcess(Process.myPid());
        }

        // Replaces the menu button's background with the home icon.
        findViewById(R.id.clear_menu_btn).setBackgroundResource(R.drawable.ic_home);

        init();
        
    }

    public void init() {

        SecurityGuard.verify(this);

        // Created before bindListeners so that every click handler that uses it finds it already
        // set.
        albumDao = new AlbumDao(this);

        findViews();
        bindListeners();
    }

    public void findViews() {
        SecurityGuard.verify(this);

        accountLayout = findViewById(R.id.account_btn);
        cacheLayout = findViewById(R.id.clear_cache_btn);
        imageLayout = findViewById(R.id.clear_image_btn);
        historyLayout = findViewById(R.id.clear_history_btn);
        videoLayout = findViewById(R.id.clear_video_btn);
        appDataLayout = findViewById(R.id.clear_app_btn);
        clearAllView = findViewById(R.id.clear_all_btn);
    }

    public void bindListeners() {

        SecurityGuard.verify(this);

        cacheLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Removes one named entry inside getCacheDir, not the whole cache directory.
                FileUtil.deleteFile(new File(getCacheDir().toString(), StringDecoder.decode("", "")));
                AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.icon_tip_right);
            }
        });

        accountLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BitmapCache bitmapCache = BitmapCache.getInstance();
                // With a null default, a missing URL skips evicting the bitmap but still deletes
                // the Hawk entry below.
                String url = Hawk.get(StringDecoder.decode("", ""), null);
                if (!TextUtils.isEmpty(url)) {
                    bitmapCache.removeBitmap(url);
                }
                Hawk.delete(StringDecoder.decode("", ""));
                // Broadcasts the clear only after the Hawk entry has been deleted.
                sendClearBroadcast();
                AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.icon_tip_right);
            }
        });

        imageLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The type code follows the row: 1 for the image row, 2 for history and 0 for
                // video. Clear-all deletes the same three codes.
                albumDao.deleteByType(1);
                AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.icon_tip_right);
            }
        });

        historyLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                albumDao.deleteByType(2);
                AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.icon_tip_right);
            }
        });

        videoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                albumDao.deleteByType(0);
                AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.icon_tip_right);
            }
        });

        clearAllView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Black text while focused and white otherwise, so key or remote navigation shows
                // which item has focus.
                clearAllView.setTextColor(hasFocus ? Color.BLACK : Color.WHITE);
            }
        });

        clearAllView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Runs all three per-type deletions before the app-data wipe, and a single toast
                // covers the whole operation.
                albumDao.deleteByType(0);
                albumDao.deleteByType(1);
                albumDao.deleteByType(2);
                FileUtil.clearAppData(context);
                AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.icon_tip_right);
            }
        });

        appDataLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // This row only wipes app data; it makes no AlbumDao calls.
                FileUtil.clearAppData(context);
                AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.icon_tip_right);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name matches the onPageEnd call in onPause, so tracking pairs them.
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

    /**
     * Sends an implicit broadcast with one action and one extra whose value is an empty string;
     * any receiver registered for that action gets it.
     */
    public final void sendClearBroadcast() {
        Intent intent = new Intent();
        intent.setAction(StringDecoder.decode("", ""));
        intent.putExtra(StringDecoder.decode("", ""), "");
        sendBroadcast(intent);
    }

}
