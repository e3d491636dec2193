/*
 * Lets a signed-in user redeem a VIP card number and shows the result. A button click reads the
 * typed number and a stored user ID and passes them to sendCardRequest, which builds a timestamped
 * payload, encrypts and signs it with stored keys, and posts it. The request callback maps the
 * server status to a message code, and the Handler turns each code into a toast or, on success, a
 * jump to VipActivity. Security checks run on create, on each request, and on resume and pause,
 * where a failing check ends the process.
 */
package com.garmerio.video.vip;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.umeng.analytics.MobclickAgent;
import com.garmerio.video.R;
import com.garmerio.video.activity.BaseActivity;

import decoder.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import app.AppConfig;
import app.AppUtils;
import app.DateUtils;
import app.DigestUtil;
import app.Rc4Cipher;

import model.HttpParams;
import model.HttpResponse;
import request.PostRequest;
import http.HttpClient;
import callback.RequestCallback;

import security.EnvironmentChecker;
import security.SecurityGuard;

public class CardActivity extends BaseActivity {

    /**
     * Passed to the analytics page start and end calls, so onResume and onPause report the same
     * page.
     */
    private final String pageName = StringDecoder.decode("", "");
    private EditText cardInput;
    private TextView confirmButton;
    private ImageView avatarView;
    private TextView titleText;
    private TextView messageText;
    /**
     * Read by message 6, which formats it with DateUtils.formatTime.
     */
    private String pendingText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);
        // Runs before initViews, so views are not bound or given listeners until the check has
        // run.
        SecurityGuard.verify(this);
        initViews();
    }

    /**
     * Builds the payload as a decoded prefix, the user ID, a separator, the card number, another
     * separator and the current Unix time. A null userID becomes the text "null" through string
     * concatenation. The payload is sent in two fields: the RC4 hex ciphertext and a digest of the
     * payload plus a decoded string and a second stored value.
     */
    private void sendCardRequest(String userID, String cardNumber) {
        SecurityGuard.verify(this);
        String cleanPassword = StringDecoder.decode("", "");
        String postData = cleanPassword + userID + StringDecoder.decode("", "") + cardNumber
                + StringDecoder.decode("", "") + DateUtils.currentUnixTime();
        // The payload is encrypted with the stored key and signed with an MD5 digest
        String apikeySecond = (String) Hawk.get(StringDecoder.decode("", ""), "");
        String apikey = Rc4Cipher.encryptHex(postData, apikeySecond);
        String sign = DigestUtil.hexDigest(postData + StringDecoder.decode("", "")
                + (String) Hawk.get(StringDecoder.decode("", ""), ""));

        // The endpoint is the media base URL, then a stored path value, then a decoded suffix.
        String openUrl = AppConfig.mediaBaseUrl + (String) Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", "");

        HttpParams params = new HttpParams();
        params.put(StringDecoder.decode("", ""), apikey, new boolean[0]);
        params.put(StringDecoder.decode("", ""), sign, new boolean[0]);


        // The two encrypted fields are the only request parameters.
        PostRequest<String> request = HttpClient.<String>post(openUrl).params(params);

        request.execute(new RequestCallback() {
            @Override
            public void onError(HttpResponse<String> response) {
                // Any transport failure becomes message 1, which shows an error toast.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onSuccess(HttpResponse<String> response) {
                // A null body ends the callback without any message or toast.
                String body = response.body();
                if (body != null) {
                    try {

                        JSONObject Jsobj = new JSONObject(body);
                        // optInt returns 0 when the field is missing or not numeric, so that case
                        // takes the final else branch.
                        int status = Jsobj.optInt(StringDecoder.decode("", ""));

                        // Maps status 200 to 2 (success), 150 to 3 and 149 to 4. Any other status
                        // shows the server's own text.
                        if (status == 200) {
                            handler.sendEmptyMessage(2);
                        } else if (status == 150) {
                            handler.sendEmptyMessage(3);
                        } else if (status == 149) {
                            handler.sendEmptyMessage(4);
                        } else {
                            String details = Jsobj.optString(StringDecoder.decode("", ""));
                            // The server detail is decrypted with a stored key, then URL-decoded
                            // before it is shown. This toast is shown directly from the callback
                            // and does not go through the Handler.
                            String decrpty_v = Rc4Cipher.decrypt(details, (String) Hawk.get(StringDecoder.decode("", ""), ""));
                            AppUtils.showToast(context, AppUtils.urlDecode(decrpty_v), R.drawable.toast_error);
                        }


                    } catch (JSONException e) {
                        // A malformed body is only logged, so the user sees no feedback.
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Created during activity construction, so it uses that thread's looper and runs the view and
     * navigation work for each message code.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
                    break;
                case 2:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_success);
                    // Only a successful redemption leaves this screen. It opens VipActivity and
                    // finishes this activity, so Back does not return here.
                    startActivity(new Intent(context, VipActivity.class));
                    finish();
                    break;
                case 3:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
                    break;
                case 4:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
                    break;
                case 5:
                    messageText.setText(StringDecoder.decode("", ""));
                    break;
                case 6:
                    messageText.setText(DateUtils.formatTime(pendingText, ""));
                    break;
                case 7:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
            }
        }
    };

    /**
     * vip_but is cast to Button but stored as a TextView, since Button extends TextView.
     */
    private void bindViews() {
        SecurityGuard.verify(this);
        cardInput = (EditText) findViewById(R.id.input);
        confirmButton = (Button) findViewById(R.id.vip_but);
        avatarView = (ImageView) findViewById(R.id.account_avatar_img);
        titleText = (TextView) findViewById(R.id.vip_tip_tv);
    }

    /**
     * Must run after setContentView, because bindViews looks views up in that layout.
     */
    protected void initViews() {

        bindViews();
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The number is read at click time and sent as typed, even when it is empty.
                String cardNumber = cardInput.getText().toString();
                String userID = Hawk.get(StringDecoder.decode("", ""), null);
                sendCardRequest(userID, cardNumber);
            }
        });

        RelativeLayout content = findViewById(R.id.rl_card_content);
        // The avatar container stays in its layout visibility unless a non-empty image URL is
        // stored.
        String imgurl = Hawk.get(StringDecoder.decode("", ""), null);
        if (!TextUtils.isEmpty(imgurl)) {
            content.setVisibility(View.VISIBLE);
            imageLoader.displayImage(imgurl, avatarView);
        }


        //这里修改vip的文字内容
        String tipText = Hawk.get(StringDecoder.decode("", ""), null);
        // The stored tip replaces the layout's text only when it is non-empty.
        if (!TextUtils.isEmpty(tipText)) {
            titleText.setText(tipText);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Matched by onPageEnd in onPause, so each visible period is reported as one page view.
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
        // Ends the process when tampering or an unsafe environment is detected
        if (SecurityGuard.isCompromised(this)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // If any one of debugger, emulator, root or hook detection returns true, the process is
        // killed. Verification runs only when all four return false.
        if (!EnvironmentChecker.isDebugged() && !EnvironmentChecker.isEmulator() && !EnvironmentChecker.isRooted() && !EnvironmentChecker.isHooked()) {
            SecurityGuard.verify(this);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
        if (SecurityGuard.isCompromised(this)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        if (!EnvironmentChecker.isDebugged() && !EnvironmentChecker.isEmulator() && !EnvironmentChecker.isRooted() && !EnvironmentChecker.isHooked()) {
            SecurityGuard.verify(this);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calling finish here has no further effect, because the activity is already being
        // destroyed.
        finish();
    }

}
