/*
 * Listens for one action and, when the intent carries a long extra equal to 8, calls
 * ReceiverHelper.register with the receiving context; every other intent is ignored.
 */
package com.garmerio.video.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import decoder.StringDecoder;

import helper.ReceiverHelper;

public class AIOpenReceiver extends BroadcastReceiver {
    public String pendingAction = StringDecoder.decode("", "");

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        Bundle extras = intent.getExtras();

        if(TextUtils.isEmpty(action)) {
            return;
        }

        if (action.equals(StringDecoder.decode("", ""))) {
            if (extras != null) {
                // A missing extra comes back as the default -1, which fails the check, so an
                // absent key and any value other than 8 both do nothing.
                long screenMode = extras.getLong(StringDecoder.decode("", ""), -1);
                if (screenMode == 8) {
                    ReceiverHelper.register(context);
                }
            }
        }
    }
}
