/*
 * Lets a user submit an activation code and shows when access expires. onCreate runs integrity and
 * environment checks, then initViews wires the submit button, updateExpireText renders the expiry
 * already kept in Hawk, and loadAvatar shows the avatar. Submitting calls activate, which posts an
 * RC4-encrypted, digest-signed query; on acceptance it chains into fetchExpireDate and
 * requestExpireDate, which store the new expiry in Hawk and in the expire field. The request
 * callbacks never touch views directly: they post numbered messages to handler, which does the UI
 * work, and pending messages are dropped in onPause and onStop.
 */
package com.garmerio.video.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.umeng.analytics.MobclickAgent;
import com.garmerio.video.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import decoder.StringDecoder;

import model.HttpParams;
import model.HttpResponse;
import request.PostRequest;
import http.HttpClient;
import callback.RequestCallback;
import security.SecurityGuard;
import security.EnvironmentChecker;

import org.json.JSONException;
import org.json.JSONObject;

import app.AppConfig;
import app.DateUtils;
import app.DigestUtil;
import app.Rc4Cipher;
import app.AppUtils;

/**
 * Screen state is the view fields below plus expire, which only requestExpireDate assigns and
 * which is read there and by message 6.
 */
@SuppressLint("SimpleDateFormat")
public class EmpowerActivity extends BaseActivity {
    public ImageView imageViewAvatar;
    public TextView tvMsg;
    public TextView tvexpire;
    public EditText etCode;
    public String expire;
    public Button btSubmit;

    public final String pageName = StringDecoder.decode("", "");

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates the activity, the main thread. Request callbacks post what codes here, so toasts and
     * text changes run on that thread. Code 1 is a transport error, 2 is an accepted activation, 3
     * and 4 are the server's 150 and 149 replies, and 5 and 6 are the two expiry outcomes of
     * requestExpireDate.
     */
    public final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_icon_wrong);
                    break;
                case 2:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_icon_right);
                    break;
                case 3:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_icon_wrong);
                    break;
                case 4:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_icon_wrong);
                    break;
                case 5:
                    tvexpire.setText(StringDecoder.decode("", ""));
				break;
                case 6:
                    tvexpire.setText(DateUtils.formatTime(expire, ""));
				break;
                case 7:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_icon_wrong);
				break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the plain query qx from decoded fragments, uid, code and the current Unix time, so
     * two submissions of the same code differ in their last part. qy is qx RC4-encrypted to hex
     * with a key from Hawk, and qz is a hex digest of qx joined to a second Hawk value. A null uid
     * is concatenated as the text "null".
     */
    public final void activate(String uid, String code) {
        String qx = StringDecoder.decode("", "") + uid + StringDecoder.decode("", "") + code
                + StringDecoder.decode("", "") + DateUtils.currentUnixTime();
        String qy = Rc4Cipher.encryptHex(qx, Hawk.get(StringDecoder.decode("", ""), ""));
        String qz = DigestUtil.hexDigest(qx + StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), ""));
        String url = AppConfig.mediaBaseUrl + Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", "");
        HttpParams params = new HttpParams();
        params.put(StringDecoder.decode("", ""), qy);
        params.put(StringDecoder.decode("", ""), qz);
        PostRequest<String> post = (PostRequest<String>) HttpClient.post(url)
                .params(params);
        post.execute(new RequestCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                String result = (String) response.getBody();
                if (result != null) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // Only 200, 150 and 149 are handled. Any other code, a null body or
                        // malformed JSON shows nothing to the user.
                        int code = object.optInt(StringDecoder.decode("", ""));
                        if (code == 200) {
                            // On acceptance the expiry is refetched before toast 2 is queued; the
                            // refreshed date arrives later through message 5 or 6.
                            fetchExpireDate();
                            handler.sendEmptyMessage(2);
                        } else if (code == 150) {
                            handler.sendEmptyMessage(3);
                        } else if (code == 149) {
                            handler.sendEmptyMessage(4);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(HttpResponse response) {
                // Any transport failure shows toast 1, and the response itself is not inspected.
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Must run before updateExpireText and loadAvatar, because they dereference tvMsg, tvexpire
     * and imageViewAvatar, which are assigned here.
     */
    public void initViews() {
        View toolbarView = findViewById(R.id.toolbar);
        toolbarView.setBackgroundResource(R.drawable.app_banner);
        findViewById(R.id.iv_back);
        btSubmit = (Button) findViewById(R.id.bt_submit);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        tvexpire = (TextView) findViewById(R.id.tv_expire);
        etCode = (EditText) findViewById(R.id.et_code);
        imageViewAvatar = (ImageView) findViewById(R.id.iv_user_avatar);
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = etCode.getText()
                        .toString();
                // uid is read at click time rather than cached, so a value written to Hawk after
                // the screen opened is used. It may be null.
                String uid = Hawk.get(StringDecoder.decode("", ""), null);
                activate(uid, code);
            }
        });
    }

    /**
     * Skips loading when the stored URL is null or empty. Otherwise the inherited imageLoader
     * fills imageViewAvatar.
     */
    public final void loadAvatar()
    {
        String url = Hawk.get(StringDecoder.decode("", ""), null);
        if (!TextUtils.isEmpty(url) ) {
            imageLoader.displayImage(url, imageViewAvatar);
        }
    }

    /**
     * Renders only what Hawk already holds and makes no network call. The local expire shadows the
     * field, so this method neither reads nor updates the field.
     */
    public void updateExpireText() {
        tvMsg.setVisibility(View.VISIBLE);
        tvMsg.setText(Hawk.get(StringDecoder.decode("", ""), ""));
        tvexpire.setVisibility(View.VISIBLE);
        DateFormat formatter = new SimpleDateFormat(StringDecoder.decode("", ""));
        String expire = Hawk.get(StringDecoder.decode("", ""), "");
        boolean active = false;
        try {
            Date currentDate = new Date(System.currentTimeMillis());
            // If parsing fails, active stays false and the not-active text is shown. Example: an
            // expireTimestamp of 5000 ms against a current time of 4000 ms sets active; a current
            // time of 5000 or later leaves it false.
            long expireTimestamp = formatter.parse(DateUtils.formatTime(expire, "")).getTime();
            if (currentDate.getTime() < expireTimestamp) {
                active = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The sentinel comparison runs first, so a stored value equal to that decoded string takes
        // precedence over the date check.
        if (expire.equals(StringDecoder.decode("", ""))) {
            tvexpire.setText(StringDecoder.decode("", ""));
        } else {
            if (active) {
                tvexpire.setText(DateUtils.formatTime(expire, ""));
            } else {
                tvexpire.setText(StringDecoder.decode("", ""));
            }
        }
    }

    /**
     * Posts the already-encrypted query and its sign to url. Callers must build both values, as
     * fetchExpireDate does.
     */
    public final void requestExpireDate(String url, String query, String sign) {
        HttpParams params = new HttpParams();
        params.put(StringDecoder.decode("", ""), query);
        params.put(StringDecoder.decode("", ""), sign);
        PostRequest<String> post = (PostRequest<String>) HttpClient.post(url)
                .params(params);
        post.execute(new RequestCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                String result = (String) response.getBody();
                if (result != null) {
                    try {
                        JSONObject object = new JSONObject(result);
                        int code = object.optInt(StringDecoder.decode("", ""));
                        if (code == 200) {
                            // The payload is RC4-decrypted with a Hawk key and URL-decoded. It is
                            // then parsed as a second JSON object, whose field becomes the new
                            // expiry.
                            String dateStr = AppUtils.urlDecode(Rc4Cipher.decrypt(object.optString(StringDecoder.decode("", ""))
                                    , Hawk.get(StringDecoder.decode("", ""), "")));
                            expire = new JSONObject(dateStr).optString(StringDecoder.decode("", ""));
                            // The field is assigned and persisted before the message is sent,
                            // because message 6 formats the field when it is handled, and
                            // updateExpireText reads the persisted copy on the next visit.
                            Hawk.put(StringDecoder.decode("", ""), expire);
                            if (expire.equals(StringDecoder.decode("", ""))) {
                                handler.sendEmptyMessage(5);
                            } else {
                                handler.sendEmptyMessage(6);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(HttpResponse response) {
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Follows the same scheme as activate but without a code: query holds uid and the current Unix
     * time, and the URL is the media base URL plus a Hawk value and a decoded suffix.
     */
    public final void fetchExpireDate() {
        String uid = Hawk.get(StringDecoder.decode("", ""), null);
        String query = StringDecoder.decode("", "") + uid + StringDecoder.decode("", "") + DateUtils.currentUnixTime();
        String url = AppConfig.mediaBaseUrl + Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", "");
        String encryptedQuery = Rc4Cipher.encryptHex(query, Hawk.get(StringDecoder.decode("", ""), ""));
        // The signature covers the plain query, not the encrypted one
        String sign = DigestUtil.hexDigest(query + StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), ""));
        requestExpireDate(url, encryptedQuery, sign);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.white_activate_layout);
        // Terminate the process when an integrity or environment check fails
        if (SecurityGuard.isTampered(this)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // The screen is set up only when no debugger, root, emulator or hook is detected. If any
        // check reports true, control falls through to killProcess.
        if (!EnvironmentChecker.isDebuggerAttached()
                && !EnvironmentChecker.isRooted()
                && !EnvironmentChecker.isEmulator()
                && !EnvironmentChecker.isHooked()) {
            SecurityGuard.protect(this);
            initViews();
            updateExpireText();
            loadAvatar();
            return;
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Analytics page end and pause are reported only after the checks pass. Clearing the
        // handler drops queued toasts and text updates so they do not appear while the screen is
        // paused.
        if (SecurityGuard.isTampered(this)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        if (!EnvironmentChecker.isDebuggerAttached()
                && !EnvironmentChecker.isRooted()
                && !EnvironmentChecker.isEmulator()
                && !EnvironmentChecker.isHooked()) {
            SecurityGuard.protect(this);
            MobclickAgent.onPageEnd(pageName);
            MobclickAgent.onPause(this);
            handler.removeCallbacksAndMessages(null);
            return;
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike onPause, this method records the analytics start before the checks, so it is
        // recorded even when the checks then end the process.
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
        if (SecurityGuard.isTampered(this)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        if (!EnvironmentChecker.isDebuggerAttached()
                && !EnvironmentChecker.isRooted()
                && !EnvironmentChecker.isEmulator()
                && !EnvironmentChecker.isHooked()) {
            SecurityGuard.protect(this);
            return;
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops pending messages again, covering any posted by callbacks that completed between
        // onPause and onStop.
        handler.removeCallbacksAndMessages(null);
    }
}
