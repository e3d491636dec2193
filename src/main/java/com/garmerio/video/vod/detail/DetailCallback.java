/*
 * Receives the result of the detail GET request started by fetchDetail and passes every outcome to
 * the activity's UI thread. A non-null body goes to DetailDeliverRunnable for parsing, a null body
 * only dismisses the loading dialog, and an error goes to DetailErrorRunnable.
 */
package com.garmerio.video.vod.detail;

import model.HttpResponse;

import callback.RequestCallback;

public class DetailCallback extends RequestCallback {
    final NewVodDetailsActivity activity;

    public DetailCallback(NewVodDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(HttpResponse response) {
        String body = (String) response.getBody();
        if (body != null) {
            activity.runOnUiThread(new DetailDeliverRunnable(this, body));
        } else {
            activity.runOnUiThread(activity::resetCache);
        }
    }

    @Override
    public void onError(HttpResponse response) {
        activity.runOnUiThread(new DetailErrorRunnable(this));
    }
}
