/*
 * Receives the reply to the access-check POST that checkVodAccess sends on each resume. For a 200
 * response with a body, the body is decoded by SecurityGuard.decodeText and compared with a
 * decoded string. Any exception there is swallowed, and error replies are ignored.
 */
package com.garmerio.video.vod.detail;

import model.HttpResponse;

import decoder.StringDecoder;

import security.SecurityGuard;

import callback.RequestCallback;

public class VerifyCallback extends RequestCallback {
    final NewVodDetailsActivity activity;

    public VerifyCallback(NewVodDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(HttpResponse response) {
        if (response.getBody() != null) {
            try {
                // The body is non-null here, but the status is checked as well, so a body that
                // comes with another status code is skipped.
                if (response.getCode() == 200 && response.getBody() != null) {
                    SecurityGuard.decodeText((String) response.getBody()).equals(StringDecoder.decode("", ""));
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onError(HttpResponse response) {

    }
}
