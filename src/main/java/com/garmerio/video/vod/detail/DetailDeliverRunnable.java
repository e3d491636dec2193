/*
 * Carries a response body to NewVodDetailsActivity.parseDetail. run posts again through
 * runOnUiThread, which executes at once when it is already on the UI thread, so parsing happens on
 * the UI thread in either case.
 */
package com.garmerio.video.vod.detail;

public class DetailDeliverRunnable implements Runnable {
    private final DetailCallback callback;
    private final String body;

    public DetailDeliverRunnable(DetailCallback ownerCallback,String body) {
        this.callback=ownerCallback;
        this.body=body;
    }

    @Override
    public void run() {
        callback.activity.runOnUiThread(()->deliverDetail(body));
    }

    private void deliverDetail(String body) {
        callback.activity.parseDetail(body);
    }
}
