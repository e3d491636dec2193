/*
 * A started service that calls ReceiverHelper.register in onCreate and keeps the receiver returned
 * by ReceiverHelper.createReceiver so onDestroy can unregister it. onStartCommand filters the
 * intent by action, then by a command string extra. For one command with non-empty content, the
 * text goes one of three ways, depending on which activity is on top: a broadcast, a
 * SearchActivity launch, or a broadcast again. A second command reads two more extras.
 */
package com.garmerio.video.server;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.garmerio.video.activity.HomeActivity;
import com.garmerio.video.activity.OldHomeActivity;
import com.garmerio.video.vod.search.SearchActivity;

import decoder.StringDecoder;

import helper.ReceiverHelper;

import app.AppUtils;

public class AIOpenService extends Service {
    /**
     * Set in onCreate and passed to unregisterReceiver in onDestroy, so onCreate must run before
     * onDestroy for this to be non-null.
     */
    public AIOpenReceiver receiver = null;
    public String pendingAction = StringDecoder.decode("", "");

    @Override
    public void onCreate() {
        super.onCreate();

        ReceiverHelper.register(this);
        receiver = ReceiverHelper.createReceiver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs through start requests
        // handled in onStartCommand.
        return null;
    }

    /**
     * HomeActivity is checked first, then OldHomeActivity, both with the flag true; if either one
     * is on top, this returns true.
     */
    public boolean isHomeActivityRunning() {
        if (AppUtils.isActivityOnTop(this, HomeActivity.class, true)) {
            return true;
        }
        if (AppUtils.isActivityOnTop(this, OldHomeActivity.class, true)) {
            return true;
        }
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            String action = intent.getAction();

            if (!TextUtils.isEmpty(action)) {
                if (action.equals(StringDecoder.decode("", ""))) {
                    if (extras != null) {
                        String command = extras.getString(StringDecoder.decode("", ""));
                        if (!TextUtils.isEmpty(command)) {
                            if (StringDecoder.decode("", "").equals(command)) {
                                String content = extras.getString(StringDecoder.decode("", ""));
                                if (!TextUtils.isEmpty(content)) {
                                    // Routing: with no home screen on top, the text is broadcast.
                                    // With a home screen on top but SearchActivity not on top,
                                    // SearchActivity is started. When SearchActivity is already on
                                    // top, the same broadcast is sent.
                                    if(!isHomeActivityRunning()) {
                                        Intent broad = new Intent(StringDecoder.decode("", ""));
                                        broad.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                                        broad.putExtra(StringDecoder.decode("", ""), content);
                                        sendBroadcast(broad);
                                    } else if (!AppUtils.isActivityOnTop(this, SearchActivity.class, false)) {
                                        Intent searchIntent = new Intent(AIOpenService.this, SearchActivity.class);
                                        // NEW_TASK is needed because a Service context has no task
                                        // of its own to start an activity in. CLEAR_TOP reuses an
                                        // existing SearchActivity in the task and removes any
                                        // activities above it.
                                        searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        searchIntent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                                        searchIntent.putExtra(StringDecoder.decode("", ""), content);
                                        startActivity(searchIntent);
                                    } else {
                                        Intent broad = new Intent(StringDecoder.decode("", ""));
                                        broad.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                                        broad.putExtra(StringDecoder.decode("", ""), content);
                                        sendBroadcast(broad);
                                    }
                                }
                            } else if (StringDecoder.decode("", "").equals(command)) {
                                String letv = extras.getString(StringDecoder.decode("", ""));
                                String encode = extras.getString(StringDecoder.decode("", ""));
                            }
                        }
                    }
                }
            }
        }
        // Returns the Service default restart mode, so this method adds no restart behaviour of
        // its own.
        return super.onStartCommand(intent, flags, startId);
    }
}
