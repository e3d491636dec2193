/*
 * Handles one broadcast action: it URL-decodes a text extra through AppUtils.urlDecode and routes
 * non-empty text by which screen is on top. With no home screen on top, the text is rebroadcast.
 * With a home screen on top but SearchActivity not on top, SearchActivity is started. With
 * SearchActivity on top, the text is rebroadcast. The receiver keeps no state between calls.
 */
package com.garmerio.video.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garmerio.video.activity.HomeActivity;
import com.garmerio.video.activity.OldHomeActivity;
import com.garmerio.video.vod.search.SearchActivity;

import decoder.StringDecoder;

import app.AppUtils;

public class VoiceCommandReceiver extends BroadcastReceiver {
    public VoiceCommandReceiver() {
        super();
    }

    /**
     * Same check as in AIOpenService: HomeActivity first, then OldHomeActivity, with either on top
     * counting as running.
     */
    public boolean isHomeActivityRunning(Context context) {
        if (AppUtils.isActivityOnTop(context, HomeActivity.class, true)) {
            return true;
        }
        if (AppUtils.isActivityOnTop(context, OldHomeActivity.class, true)) {
            return true;
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if (StringDecoder.decode("", "").equals(intent.getAction())) {
                String text = AppUtils.urlDecode(intent.getStringExtra(StringDecoder.decode("", "")));

                // Empty decoded text stops processing here, so no broadcast is sent and no
                // activity is started.
                if (!TextUtils.isEmpty(text)) {
                    if(!isHomeActivityRunning(context)) {
                        Intent broad = new Intent(StringDecoder.decode("", ""));
                        broad.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        broad.putExtra(StringDecoder.decode("", ""), text);
                        context.sendBroadcast(broad);
                    } else if (!AppUtils.isActivityOnTop(context, SearchActivity.class, false)) {
                        Intent searchIntent = new Intent(context, SearchActivity.class);
                        // NEW_TASK is required because a receiver's context is not an activity;
                        // CLEAR_TOP brings an existing SearchActivity forward and drops whatever
                        // sits above it.
                        searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        searchIntent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        searchIntent.putExtra(StringDecoder.decode("", ""), text);
                        context.startActivity(searchIntent);
                    } else {
                        Intent broad = new Intent(StringDecoder.decode("", ""));
                        broad.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        broad.putExtra(StringDecoder.decode("", ""), text);
                        context.sendBroadcast(broad);
                    }
                }
            }
        }
    }
}
