/*
 * Shows the user's membership status, lists purchasable goods and runs a pay-by-QR-code order
 * flow. Every network call builds a query string, RC4-encrypts it to hex with a key kept in Hawk,
 * signs the plain string with a hex digest, and POSTs both values as parameters. Results come back
 * as numbered messages to messageHandler, which updates the views. onCreate loads user info and
 * profile, and onResume loads goods and payment options. Picking a good opens a payment dialog and
 * calls requestOrder; its success shows a QR code and starts pollRunnable. pollRunnable calls
 * submitOrder every five seconds until payment is confirmed or five minutes pass.
 */
package com.garmerio.video.vip;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;
import com.umeng.analytics.MobclickAgent;
import com.garmerio.video.R;
import com.garmerio.video.activity.BaseActivity;
import com.garmerio.video.domain.VipMsgBean;
import com.garmerio.video.domain.Vipinfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import decoder.StringDecoder;

import adapter.GoodsAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import app.AppConfig;
import app.DateUtils;
import app.DigestUtil;
import app.Rc4Cipher;
import app.AppUtils;

import security.SecurityGuard;
import security.EnvironmentChecker;
import random.RandomUtils;
import http.HttpClient;
import model.HttpParams;
import model.HttpResponse;
import callback.RequestCallback;

public class VipActivity extends BaseActivity {
    /**
     * Page name passed to MobclickAgent: onPause ends the page and onResume starts it.
     */
    private final String pageName = StringDecoder.decode("", "");
    private ImageView avatarView, vipIcon, floatImage;
    private LinearLayout loadingLayout, goodsLayout, progressLayout, shopLayout;
    private RelativeLayout vipInfoLayout;
    private TextView expireView, nicknameView, titleView, statusView, coinView;
    private TextView cardButton, refreshButton;

    /**
     * qrCodeText is filled from requestOrder's response and turned into a bitmap by message 9.
     */
    private String vipType, expireDate, nickname, qrCodeText;
    private String memberLevel = StringDecoder.decode("", "");
    /**
     * Coin balance from fetchUserInfo. It is also stored in Hawk, and updateVipView reads it back
     * from there.
     */
    private int coinCount = 0;

    private Animation translateAnimation;
    /**
     * Runs only pollRunnable, kept apart from messageHandler so removeCallbacks(pollRunnable)
     * stops polling without dropping queued UI messages.
     */
    private final Handler timerHandler = new Handler();

    /**
     * Time in milliseconds when the last order was created; both the 30-second resubmit gate and
     * the poll timeout count from it.
     */
    private long lastRequestTime;
    /**
     * Poll every 5000 ms; with the 300000 ms timeout below that is at most about 60 order checks
     * (300000 / 5000) per order.
     */
    private final int POLL_INTERVAL = 5000;
    private final int POLL_TIMEOUT = 300000;
    /**
     * Last code returned by submitOrder; message 4 appends it to its toast text.
     */
    private int resultCode;
    private RecyclerView goodsList;
    private GoodsAdapter goodsAdapter;
    /**
     * payType holds the code from mapPayType, orderNo the current order id, and resultText the
     * text returned with the QR code.
     */
    private String payType = "", orderNo = "", resultText;
    /**
     * Goods and payment options from queryVipMsg; showPaymentDialog and showGoodsList both read
     * it, so it must be set before either runs.
     */
    private VipMsgBean vipMsg;
    /**
     * When true, requestOrder skips the 30-second gate. It is set after a confirmed payment
     * (message 2) or a code 135 reply (message 10), and cleared by the next order.
     */
    private boolean forceRefresh = false;
    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {
        @SuppressLint({"SetTextI18n", "NotifyDataSetChanged"})
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Code 1: generic request failure, sent by every onError and by empty
                    // responses.
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
                    break;
                case 2:
                    // Code 2: payment confirmed. Polling stops, and user info is fetched again so
                    // the new status and expiry date appear.
                    progressLayout.setVisibility(View.VISIBLE);
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_success);
                    forceRefresh = true;
                    timerHandler.removeCallbacks(pollRunnable);
                    fetchUserInfo(); //刷新界面
                    break;
                case 3:
                    // Code 3: the poll timed out; the goods layout is shown again so another order
                    // can be placed.
                    goodsLayout.setVisibility(View.VISIBLE);
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
                    break;
                case 4:
                    AppUtils.showToast(context, StringDecoder.decode("", "") + resultCode, R.drawable.toast_error);
                    break;
                case 5:
                    // Code 5 also hides the loading and info layouts and shows the membership
                    // icon.
                    updateVipView();
                    loadingLayout.setVisibility(View.GONE);
                    vipInfoLayout.setVisibility(View.GONE);
                    vipIcon.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    updateVipView();
                    break;
                case 7:
                    // Code 7: the order request failed. The nickname view is restored from the
                    // stored profile because showPaymentDialog wrote payment text into it.
                    loadUserProfile();
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
                    break;
                case 8:
                    updateVipView();
                    break;
                case 9:
                    // Code 9: renders qrCodeText as a square bitmap sized by the qr_code_size
                    // dimension into avatarView, plays the floating image animation and shows the
                    // server text or a fallback.
                    Bitmap qrCodeBitmap = AppUtils.createQrCode(qrCodeText,
                            getResources().getDimensionPixelOffset(R.dimen.qr_code_size),
                            getResources().getDimensionPixelOffset(R.dimen.qr_code_size));
                    avatarView.setImageBitmap(qrCodeBitmap);
                    floatImage.setVisibility(View.VISIBLE);
                    startTranslateAnimation();
                    if (TextUtils.isEmpty(resultText) || resultText == null || resultText.equals(StringDecoder.decode("", ""))) {
                        resultText = StringDecoder.decode("", "");
                    }
                    AppUtils.showToast(context, resultText, R.drawable.toast_success);
                    // Polling starts right away with post rather than postDelayed, so the first
                    // order check runs on the next loop pass.
                    timerHandler.post(pollRunnable);
                    break;
                case 10:
                    // Code 10 (server code 135): the profile view is restored and forceRefresh is
                    // set so the next order is not held back by the 30-second gate.
                    loadUserProfile();
                    forceRefresh = true;
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_warning);
                    break;
                case 11:
                    // Code 11: a new order was refused because the last one is less than 30
                    // seconds old.
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_warning);
                    break;
                case 12:
                    // Code 12 comes only from pollRunnable; each tick checks the order state once.
                    submitOrder();
                    break;
                case 13:
                    // Code 13: queryVipMsg found at least one good, so the adapter is built here
                    // on the main thread.
                    showGoodsList();
                    break;
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        //检测
        if (SecurityGuard.isTampered(this)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        if (!EnvironmentChecker.isEmulator() && !EnvironmentChecker.isDebuggerAttached() && !EnvironmentChecker.isHooked() && !EnvironmentChecker.isProxied()) {
            SecurityGuard.check(this);
            //初始化视图
            bindViews();
            initExtras();
            //点击事件
            bindClickListeners();
            //请求用户
            fetchUserInfo();
            //显示用户
            loadUserProfile();
            return;
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    public void bindViews() {
        SecurityGuard.check(this);
        titleView = findViewById(R.id.vip_title);
        expireView = findViewById(R.id.vip_time);
        vipInfoLayout = findViewById(R.id.vip_view_info);
        progressLayout = findViewById(R.id.vip_progress_layout);
        goodsList = findViewById(R.id.vip_buy_list);
        // Vertical, non-reversed list; setHasFixedSize lets the RecyclerView skip re-measuring
        // itself when the adapter content changes.
        goodsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        goodsList.setHasFixedSize(true);
        avatarView = findViewById(R.id.vip_avatar);
        nicknameView = findViewById(R.id.vip_nickname);
        shopLayout = findViewById(R.id.vip_shop_layout);
        loadingLayout = findViewById(R.id.vip_loading_layout);
        floatImage = findViewById(R.id.vip_float_img);
        vipIcon = findViewById(R.id.vip_icon);
        goodsLayout = findViewById(R.id.vip_buy_layout);
        statusView = findViewById(R.id.vip_status);
        coinView = findViewById(R.id.vip_coin);
        cardButton = findViewById(R.id.vip_card);
        refreshButton = findViewById(R.id.vip_refresh);
    }
    public void initExtras() {
    }
    public void bindClickListeners() {
        SecurityGuard.check(this);
        shopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ShopActivity.class));
            }
        });
        cardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), CardActivity.class));
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh asks the server to re-check membership; on code 200 its callback fetches
                // user info again.
                queryVipInfo();
            }
        });
    }
    /**
     * Requests a membership re-check and shows the decrypted server message as a success or
     * warning toast, depending on whether the code is 200.
     */
    private void queryVipInfo() {
        SecurityGuard.check(this);
        // Decoded labels joined with a value stored in Hawk and the current Unix time; the
        // timestamp makes each request's ciphertext and signature differ.
        String queryParamStr = StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), null) + StringDecoder.decode("", "") + DateUtils.currentUnixTime();
        String encryptedQueryStr = Rc4Cipher.encryptHex(queryParamStr, (String) Hawk.get(StringDecoder.decode("", ""), ""));
        // The digest covers the plain query plus a decoded separator and another stored value, so
        // the receiver can check the signature after decrypting.
        String sign = DigestUtil.hexDigest(queryParamStr + StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), ""));
        HttpParams queryParams = new HttpParams();
        queryParams.put(StringDecoder.decode("", ""), encryptedQueryStr);
        queryParams.put(StringDecoder.decode("", ""), sign);
        // URL is the media base URL plus a path segment stored in Hawk plus a decoded suffix; the
        // tag lets HttpClient cancel the request by name.
        HttpClient.post(AppConfig.mediaBaseUrl + Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", ""))
                .tag(StringDecoder.decode("", ""))
                .params(queryParams)
                .execute(new RequestCallback() {
                    @Override
                    public void onError(HttpResponse<String> response) {
                        messageHandler.sendEmptyMessage(1);
                    }
                    @Override
                    public void onSuccess(HttpResponse<String> response) {
                        String result = response.getBody();
                        if (!TextUtils.isEmpty(result) && result != null) {
                            try {
                                // msg holds RC4 ciphertext: it is decrypted with the stored key
                                // and then URL-decoded into display text. Nothing is shown when
                                // msg is empty, and any parse or decrypt exception is only
                                // printed.
                                Vipinfo vip_info = new Gson().fromJson(result, Vipinfo.class);
                                if (vip_info.getMsg() != null && !TextUtils.isEmpty(vip_info.getMsg())) {
                                    String base64 = vip_info.getMsg();
                                    String decrypt_text = Rc4Cipher.decrypt(base64, Hawk.get(StringDecoder.decode("", ""), ""));
                                    String resultMsgInfo = AppUtils.urlDecode(decrypt_text);
                                    if (vip_info.getCode() == 200) {
                                        fetchUserInfo(); //重新拉取用户信息
                                        AppUtils.showToast(context, resultMsgInfo, R.drawable.toast_success);
                                    } else {
                                        AppUtils.showToast(context, resultMsgInfo, R.drawable.toast_warning);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
    /**
     * Loads the goods list and the enabled payment methods into vipMsg, using the same
     * encrypt-and-sign request scheme as the other calls.
     */
    private void queryVipMsg() {
        SecurityGuard.check(this);
        String queryParamStr = StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), null) + StringDecoder.decode("", "") + DateUtils.currentUnixTime();
        String encryptedQueryStr = Rc4Cipher.encryptHex(queryParamStr, (String) Hawk.get(StringDecoder.decode("", ""), ""));
        String sign = DigestUtil.hexDigest(queryParamStr + StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), ""));
        HttpParams queryParams = new HttpParams();
        queryParams.put(StringDecoder.decode("", ""), encryptedQueryStr);
        queryParams.put(StringDecoder.decode("", ""), sign);
        HttpClient.post(AppConfig.mediaBaseUrl + Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", ""))
                .tag(StringDecoder.decode("", ""))
                .params(queryParams)
                .execute(new RequestCallback() {
                    @Override
                    public void onError(HttpResponse<String> response) {
                        messageHandler.sendEmptyMessage(1);
                    }
                    @Override
                    public void onSuccess(HttpResponse<String> response) {
                        String result = response.getBody();
                        if (!TextUtils.isEmpty(result) && result != null) {
                            try {
                                Vipinfo vip_info = new Gson().fromJson(result, Vipinfo.class);
                                // A non-200 code leaves vipMsg and the list untouched; only an
                                // empty body sends message 1.
                                if (vip_info.getCode() == 200) {
                                    if (vip_info.getMsg() != null) {
                                        String base64 = vip_info.getMsg();
                                        String decrypt_text = Rc4Cipher.decrypt(base64, Hawk.get(StringDecoder.decode("", ""), ""));
                                        String resultMsgInfo = AppUtils.urlDecode(decrypt_text);
                                        // The decrypted, URL-decoded payload is JSON that Gson
                                        // maps onto VipMsgBean.
                                        vipMsg = new Gson().fromJson(resultMsgInfo, VipMsgBean.class);
                                        // Message 13 is sent only when at least one good exists;
                                        // otherwise the list is hidden. For example, a payload
                                        // with an empty goods array hides the list.
                                        if (vipMsg !=null && (vipMsg.getGoods() !=null && vipMsg.getGoods().size()>0)){
                                            messageHandler.sendEmptyMessage(13);
                                        }else{
                                            goodsList.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            messageHandler.sendEmptyMessage(1);
                        }
                    }
                });
    }
    /**
     * Fetches coin count, expiry date and membership type, caches them in Hawk and then redraws
     * the membership view.
     */
    private void fetchUserInfo() {
        SecurityGuard.check(this);
        String queryParamStr = StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), null) + StringDecoder.decode("", "") + DateUtils.currentUnixTime();
        String encryptedQueryStr = Rc4Cipher.encryptHex(queryParamStr, (String) Hawk.get(StringDecoder.decode("", ""), ""));
        String sign = DigestUtil.hexDigest(queryParamStr + StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), ""));
        HttpParams queryParams = new HttpParams();
        queryParams.put(StringDecoder.decode("", ""), encryptedQueryStr);
        queryParams.put(StringDecoder.decode("", ""), sign);
        HttpClient.post(AppConfig.mediaBaseUrl + Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", ""))
                .params(queryParams)
                .execute(new RequestCallback() {
                    @Override
                    public void onError(HttpResponse<String> response) {
                        messageHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onSuccess(HttpResponse<String> response) {
                        String result = response.getBody();
                        if (result != null) {
                            try {
                                // Parsed with JSONObject: optInt returns 0 for a missing code,
                                // which then takes the error branch.
                                JSONObject userInfo = new JSONObject(result);
                                int code = userInfo.optInt(StringDecoder.decode("", ""));
                                if (code == 200) {
                                    String base64 = userInfo.optString(StringDecoder.decode("", ""));
                                    String decrypt_text = Rc4Cipher.decrypt(base64, Hawk.get(StringDecoder.decode("", ""), ""));
                                    String resultMsgInfo = AppUtils.urlDecode(decrypt_text);
                                    JSONObject resultInfo = new JSONObject(Objects.requireNonNull(resultMsgInfo));
                                    coinCount = resultInfo.optInt(StringDecoder.decode("", ""));
                                    expireDate = resultInfo.optString(StringDecoder.decode("", ""));
                                    // getString throws JSONException when the type key is missing;
                                    // the catch below then skips both caching and the view update,
                                    // while optInt and optString fall back to 0 and an empty
                                    // string.
                                    String type = resultInfo.getString(StringDecoder.decode("", ""));
                                    // The values must be stored before updateVipView runs, because
                                    // that method reads type, expiry and coins from Hawk rather
                                    // than from these locals.
                                    Hawk.put(StringDecoder.decode("", ""), type);
                                    Hawk.put(StringDecoder.decode("", ""), expireDate);
                                    Hawk.put(StringDecoder.decode("", ""), coinCount);
                                    updateVipView();
                                } else {
                                    // On a non-200 code the response field is decrypted and
                                    // URL-decoded the same way and shown as an error toast.
                                    String error = userInfo.optString(StringDecoder.decode("", ""));
                                    String decrypt_text = Rc4Cipher.decrypt(error, Hawk.get(StringDecoder.decode("", ""), ""));
                                    String resultRrror = AppUtils.urlDecode(decrypt_text);
                                    AppUtils.showToast(context, resultRrror, R.drawable.toast_error);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
    /**
     * Creates a payment order for good_id with the chosen pay_type; a code 200 reply triggers QR
     * display and polling through message 9.
     */
    public void requestOrder(final int good_id, String pay_type) {
        SecurityGuard.check(this);
        progressLayout.setVisibility(View.GONE);
        goodsLayout.setVisibility(View.GONE);
        // Throttle: without forceRefresh, a new order within 30000 ms of the last one is refused.
        // An order at time T blocks a tap at T+10 s but allows one at T+31 s.
        if (!forceRefresh && System.currentTimeMillis() < lastRequestTime + 30000) {
            messageHandler.sendEmptyMessage(11);
            return;
        }
        forceRefresh = false;
        // Stops polling of the previous order, so only the order created here is checked.
        timerHandler.removeCallbacks(pollRunnable);
        // Order id is the current date in a decoded pattern followed by three random characters.
        orderNo = new SimpleDateFormat(StringDecoder.decode("", "")).format(new Date()) + RandomUtils.randomString(3);
        // Set before sending, so the 300000 ms poll timeout and the 30-second gate both count from
        // this moment.
        lastRequestTime = System.currentTimeMillis();
        // The plain query carries the stored user value, orderNo, another stored value, the
        // payment code, the good id and the time, each after a decoded label.
        String queryParamStr = StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), null) +
                StringDecoder.decode("", "") + orderNo +
                StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), "") +
                StringDecoder.decode("", "") + pay_type +
                StringDecoder.decode("", "") + good_id +
                StringDecoder.decode("", "") + DateUtils.currentUnixTime();
        String encryptedQueryStr = Rc4Cipher.encryptHex(queryParamStr, (String) Hawk.get(StringDecoder.decode("", ""), ""));
        String sign = DigestUtil.hexDigest(queryParamStr + StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), ""));
        HttpParams queryParams = new HttpParams();
        queryParams.put(StringDecoder.decode("", ""), encryptedQueryStr);
        queryParams.put(StringDecoder.decode("", ""), sign);
        HttpClient.post(AppConfig.mediaBaseUrl + Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", ""))
                .tag(StringDecoder.decode("", ""))
                .params(queryParams)
                .execute(new RequestCallback() {
                    @Override
                    public void onError(HttpResponse<String> response) {
                        messageHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onSuccess(HttpResponse<String> response) {
                        String result = response.getBody();
                        if (result != null) {
                            try {
                                JSONObject msgObj = new JSONObject(result);
                                int code = msgObj.optInt(StringDecoder.decode("", ""));
                                // 200 yields the payment text and QR content and sends message 9,
                                // 135 sends message 10, and any other code sends message 7. Parse
                                // or decrypt exceptions are printed and no message is sent.
                                if (code == 200) {
                                    String encoded_text = msgObj.optString(StringDecoder.decode("", ""));
                                    String decodedInfo = Rc4Cipher.decrypt(encoded_text, Hawk.get(StringDecoder.decode("", ""), ""));
                                    String resultMsg = AppUtils.urlDecode(decodedInfo);
                                    JSONObject requestObj = new JSONObject(resultMsg);
                                    resultText = requestObj.optString(StringDecoder.decode("", ""));
                                    qrCodeText = requestObj.optString(StringDecoder.decode("", ""));
                                    messageHandler.sendEmptyMessage(9); //生成二维码
                                } else if (code == 135) {
                                    messageHandler.sendEmptyMessage(10);
                                } else {
                                    messageHandler.sendEmptyMessage(7);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
    /**
     * Asks the server whether order orderNo is paid; pollRunnable calls it through message 12 on
     * each tick.
     */
    private void submitOrder() {
        SecurityGuard.check(this);
        // Cancels in-flight requests with a decoded tag before sending this one, so overlapping
        // ticks do not pile up requests carrying that tag.
        HttpClient.getInstance().cancelTag(StringDecoder.decode("", ""));
        String query_param_str = StringDecoder.decode("", "")
                + orderNo
                + StringDecoder.decode("", "")
                + DateUtils.currentUnixTime();
        // Same signature scheme as the other calls: plain query, decoded separator, stored value,
        // then digested.
        String md5_str = query_param_str + StringDecoder.decode("", "") + (String) Hawk.get(StringDecoder.decode("", ""), "");
        String encryptedQueryStr = Rc4Cipher.encryptHex(query_param_str,  (String) Hawk.get(StringDecoder.decode("", ""), ""));
        String sign = DigestUtil.hexDigest(md5_str);
        HttpParams queryParams = new HttpParams();
        queryParams.put(StringDecoder.decode("", ""), encryptedQueryStr);
        queryParams.put(StringDecoder.decode("", ""), sign);
        HttpClient.post(AppConfig.mediaBaseUrl + Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", ""))
                .tag(StringDecoder.decode("", ""))
                .params(queryParams)
                .execute(new RequestCallback() {
                    @Override
                    public void onError(HttpResponse<String> response) {
                        messageHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onSuccess(HttpResponse<String> response) {
                        String result = response.getBody();
                        if (result != null) {
                            try {
                                JSONObject msgObj = new JSONObject(result);
                                resultCode = msgObj.optInt(StringDecoder.decode("", ""));
                                // 200 confirms payment (message 2). 154 means still pending:
                                // nothing is done and the next tick asks again. Any other code
                                // shows the decrypted message while polling keeps running.
                                if (resultCode == 200) {
                                    messageHandler.sendEmptyMessage(2);
                                } else if (resultCode == 154) {
                                    //等待查询
                                } else {
                                    String encoded_text = msgObj.optString(StringDecoder.decode("", ""));
                                    String decodedInfo = Rc4Cipher.decrypt(encoded_text, Hawk.get(StringDecoder.decode("", ""), ""));
                                    String resultMsg = AppUtils.urlDecode(decodedInfo);
                                    AppUtils.showToast(context, resultMsg, R.drawable.toast_error);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            messageHandler.sendEmptyMessage(1);
                        }
                    }
                });
    }
    // Polls the order state every few seconds until it is paid or the poll times out
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Once now reaches lastRequestTime + 300000 ms, message 3 is sent and the runnable
            // stops rescheduling itself. For example, with the order at T, the first tick at or
            // after T+300 s ends polling.
            long time_step = System.currentTimeMillis();
            if (time_step >= lastRequestTime + POLL_TIMEOUT) {
                messageHandler.sendEmptyMessage(3);
                return;
            }
            // Removing any pending 12 before sending keeps at most one queued order check, even if
            // the main thread falls behind.
            messageHandler.removeMessages(12);
            messageHandler.sendEmptyMessage(12);
            // Re-posts itself every 5000 ms; removeCallbacks(pollRunnable) elsewhere is the only
            // other way to stop the loop.
            timerHandler.postDelayed(this, POLL_INTERVAL);
        }
    };
    public void startTranslateAnimation() {
        // X stays fixed while Y slides from 0 to one full parent height, dropping the image
        // through its parent.
        translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0F,
                Animation.ABSOLUTE, 0.0F,
                Animation.RELATIVE_TO_PARENT, 0.0F,
                Animation.RELATIVE_TO_PARENT, 1.0F);
        translateAnimation.setDuration(3000L);
        // repeatCount 2 gives three runs of 3000 ms, about 9 s in total, after which the listener
        // hides the image.
        translateAnimation.setRepeatCount(2);
        floatImage.setAnimation(translateAnimation);
        translateAnimation.startNow();
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }
            public void onAnimationEnd(Animation animation) {
                floatImage.setVisibility(View.GONE);
            }
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
    /**
     * Fills the avatar and nickname from Hawk. Each is applied only when non-empty, so views keep
     * earlier content when nothing is stored.
     */
    private void loadUserProfile() {
        SecurityGuard.check(this);
        String img = (String) Hawk.get(StringDecoder.decode("", ""), null);
        if (!TextUtils.isEmpty(img)) {
            imageLoader.displayImage(img, avatarView);
        }
        nickname = (String) Hawk.get(StringDecoder.decode("", ""), null);
        if (!TextUtils.isEmpty(nickname)) {
            nicknameView.setText(nickname);
        }
    }
    @SuppressLint("SetTextI18n")
    private void updateVipView() {
        SecurityGuard.check(this);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText((String) Hawk.get(StringDecoder.decode("", ""), ""));
        expireView.setVisibility(View.VISIBLE);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(StringDecoder.decode("", ""));
        vipType = (String) Hawk.get(StringDecoder.decode("", ""), "");
        memberLevel = (String) Hawk.get(StringDecoder.decode("", ""), "");
        try {
            // When the type matches a decoded value, the status is chosen by member level, the
            // expiry text is fixed, and the goods list is hidden.
            if (vipType.equals(StringDecoder.decode("", ""))) {
                if (!TextUtils.isEmpty(memberLevel)) {
                    if (memberLevel.equals(StringDecoder.decode("", ""))) {
                        statusView.setText(StringDecoder.decode("", ""));
                    } else if (memberLevel.equals(StringDecoder.decode("", ""))) {
                        statusView.setText(StringDecoder.decode("", ""));
                    } else {
                        statusView.setText(StringDecoder.decode("", ""));
                    }
                } else {
                    statusView.setText(StringDecoder.decode("", ""));
                }
                expireView.setText(StringDecoder.decode("", ""));
                goodsList.setVisibility(View.GONE);
                vipIcon.setVisibility(View.VISIBLE);
            } else {
                Date lastDate = new Date(System.currentTimeMillis());
                // Otherwise expireDate is normalized by DateUtils.formatTime and parsed with the
                // decoded pattern; a ParseException skips the rest, including the coin update.
                Date date = simpleDateFormat.parse(DateUtils.formatTime(expireDate, ""));
                long endStamp = date.getTime();
                // Expired when the current time in milliseconds is past the parsed end time; the
                // status then depends only on whether the level matches one decoded value.
                if (lastDate.getTime() > endStamp) {
                    if (memberLevel.equals(StringDecoder.decode("", ""))) {
                        statusView.setText(StringDecoder.decode("", ""));
                    } else {
                        statusView.setText(StringDecoder.decode("", ""));
                    }
                    expireView.setText(StringDecoder.decode("", ""));
                } else {
                    // Not expired: the status label is chosen among three level cases, with a
                    // separate label when no level is stored.
                    if (!TextUtils.isEmpty(memberLevel)) {
                        if (memberLevel.equals(StringDecoder.decode("", ""))) {
                            statusView.setText(StringDecoder.decode("", ""));
                        } else if (memberLevel.equals(StringDecoder.decode("", ""))) {
                            statusView.setText(StringDecoder.decode("", ""));
                        } else {
                            statusView.setText(StringDecoder.decode("", ""));
                        }
                    } else {
                        statusView.setText(StringDecoder.decode("", ""));
                    }
                    expireView.setText(DateUtils.formatTime(vipType,""));
                }
            }
            // The current field value is the default, so a missing Hawk entry keeps the balance
            // already in memory.
            coinCount = Hawk.get(StringDecoder.decode("", ""), coinCount);
            coinView.setText("" + coinCount);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    /**
     * Maps a localized payment label back to its request code; an unknown label gives an empty
     * string.
     */
    private String mapPayType(String text) {
        if (text.equals(getString(R.string.pay_wechat))) return StringDecoder.decode("", "");
        if (text.equals(getString(R.string.pay_alipay))) return StringDecoder.decode("", "");
        if (text.equals(getString(R.string.pay_qq))) return StringDecoder.decode("", "");
        return "";
    }
    private float payMoney;
    /**
     * Offers only the payment methods whose flag in vipMsg equals a decoded value, then places an
     * order for the chosen one.
     */
    public void showPaymentDialog(int good_id, float money) {
        SecurityGuard.check(this);
        ArrayList<String> payList = new ArrayList<>();
        if (StringDecoder.decode("", "").equals(vipMsg.getPayment().getWx())) payList.add(getString(R.string.pay_wechat));
        if (StringDecoder.decode("", "").equals(vipMsg.getPayment().getAli())) payList.add(getString(R.string.pay_alipay));
        if (StringDecoder.decode("", "").equals(vipMsg.getPayment().getQq())) payList.add(getString(R.string.pay_qq));
        // When no method is enabled, an error toast replaces the dialog and no order is made.
        if (payList.isEmpty()) {
            AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
            return;
        }
        String[] payArray = payList.toArray(new String[0]);
        // Maps each label to the string resource with its scan instructions, shown once a method
        // is picked.
        Map<String, Integer> payAppMap = new HashMap<>();
        payAppMap.put(getString(R.string.pay_wechat), R.string.pay_scan_wechat);
        payAppMap.put(getString(R.string.pay_alipay), R.string.pay_scan_alipay);
        payAppMap.put(getString(R.string.pay_qq), R.string.pay_scan_qq);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.pay_choose_title);
        builder.setItems(payArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String selectedPay = payArray[which];
                if (payAppMap.containsKey(selectedPay)) {
                    int displayId = payAppMap.get(selectedPay);
                    // payType and payMoney are stored before requestOrder so buildPayText and the
                    // order request see the selected method and price.
                    payType = mapPayType(selectedPay);
                    payMoney = money;
                    // The instruction text with the amount is rendered as HTML into the nickname
                    // view; messages 7 and 10 restore the nickname afterwards.
                    nicknameView.setText(Html.fromHtml(buildPayText(getString(displayId))));
                    requestOrder(good_id, payType);
                } else {
                    messageHandler.sendEmptyMessage(1);
                }
            }
        });
        builder.show();
    }
    /**
     * Binds vipMsg's goods to the list; a tapped row opens the payment dialog with that good's id
     * and price and hides the goods layout.
     */
    private void showGoodsList() {
        SecurityGuard.check(this);
        try {
            //规格列表
            goodsAdapter = new GoodsAdapter(this, vipMsg.getGoods(), new GoodsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    showPaymentDialog(vipMsg.getGoods().get(position).getGid(), vipMsg.getGoods().get(position).getGmoney());
                    goodsLayout.setVisibility(View.GONE);
                }
            });
            goodsList.setAdapter(goodsAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the animation, the poll loop, queued messages and all HTTP requests so no late
        // callback touches this activity's views.
        if (translateAnimation != null) translateAnimation.cancel();
        timerHandler.removeCallbacks(pollRunnable);
        timerHandler.removeCallbacksAndMessages(null);
        messageHandler.removeCallbacksAndMessages(null);
        HttpClient.getInstance().cancelAll();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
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
    public void onPause() {
        super.onPause();
        // Ends the analytics page and session, then repeats the tamper and environment checks,
        // killing the process if any check fails.
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
        if (SecurityGuard.isTampered(this)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        if (EnvironmentChecker.isEmulator() || EnvironmentChecker.isDebuggerAttached() || EnvironmentChecker.isHooked() || EnvironmentChecker.isProxied()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        SecurityGuard.check(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page, repeats the checks and reloads goods on every resume, for
        // example after returning from ShopActivity or CardActivity.
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
        if (SecurityGuard.isTampered(this)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        if (!EnvironmentChecker.isEmulator() && !EnvironmentChecker.isDebuggerAttached() && !EnvironmentChecker.isHooked() && !EnvironmentChecker.isProxied()) {
            SecurityGuard.check(this);
            queryVipMsg();
            return;
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    private String buildPayText(String method) {
        // Joins the instruction text, a decoded separator, the float amount and a decoded suffix;
        // a price of 30 prints as 30.0.
        return method + StringDecoder.decode("", "") + payMoney + StringDecoder.decode("", "");
    }
}
