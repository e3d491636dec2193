/*
 * Handles the reply to the play-info POST sent by NewVodDetailsActivity.requestPlayInfo. On
 * success the body is parsed as JSON. When its status field is 200, an inner payload is
 * RC4-decrypted with a key read from Hawk, URL-decoded and parsed again. A token, a message and a
 * code from that inner object are then written back into Hawk. Error replies are ignored.
 */
package com.garmerio.video.vod.detail;

import com.orhanobut.hawk.Hawk;

import app.AppUtils;
import app.Rc4Cipher;

import model.HttpResponse;

import java.util.Objects;

import decoder.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import callback.RequestCallback;

public class AuthCallback extends RequestCallback {
    final NewVodDetailsActivity activity;

    public AuthCallback(NewVodDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(HttpResponse response) {
        String body = (String) response.getBody();
        if (body != null) {
            try {
                JSONObject jsonObject = new JSONObject(body);
                // Only a status of 200 goes on. Other statuses leave Hawk unchanged, and so do
                // bodies that are not JSON, whose JSONException is printed.
                if (jsonObject.optInt(StringDecoder.decode("", "")) == 200) {
                    // The decryption key comes from Hawk and defaults to the empty string.
                    // requireNonNull throws NullPointerException if urlDecode returns null, and
                    // the JSONException catch below does not handle that exception.
                    JSONObject object = new JSONObject(Objects.requireNonNull(AppUtils.urlDecode(Rc4Cipher.decrypt(jsonObject.optString(StringDecoder.decode("", ""))
                        , (String) Hawk.get(StringDecoder.decode("", ""), "")))
                    ));
                    int code = object.optInt(StringDecoder.decode("", ""));
                    String msg = object.optString(StringDecoder.decode("", ""));
                    // Unlike the optInt and optString reads above, getString throws JSONException
                    // when the field is missing, so none of the three Hawk writes happens in that
                    // case.
                    String token = object.getString(StringDecoder.decode("", ""));
                    Hawk.put(StringDecoder.decode("", ""), token);
                    Hawk.put(StringDecoder.decode("", ""), msg);
                    Hawk.put(StringDecoder.decode("", ""), code);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

        }
    }

    @Override
    public void onError(HttpResponse response) {

    }
}
