/*
 * Runs on the UI thread after a failed detail request. It dismisses the loading dialog through
 * resetCache and shows the fetch-error toast with the error icon.
 */
package com.garmerio.video.vod.detail;

import com.garmerio.video.R;

import app.AppUtils;

public class DetailErrorRunnable implements Runnable {
    private final DetailCallback callback;

    public DetailErrorRunnable(DetailCallback ownerCallback) {
        this.callback=ownerCallback;
    }

    @Override
    public void run() {
        this.callback.activity.resetCache();
        AppUtils.showToast(this.callback.activity.context, this.callback.activity.getString(R.string.video_info_fetch_error), R.drawable.icon_error);
    }
}
