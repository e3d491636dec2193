package com.garmerio.video.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;
import com.umeng.analytics.MobclickAgent;
import com.garmerio.video.R;
import com.garmerio.video.application.MyApplication;
import com.garmerio.video.view.AlwaysMarqueeTextView;
import com.garmerio.video.vod.domain.VodTypeBean;
import com.garmerio.video.vod.search.SearchActivity;
import com.garmerio.video.vod.type.VodTypeActivity;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import decoder.StringDecoder;
import http.HttpClient;
import request.GetRequest;
import request.PostRequest;
import callback.RequestCallback;
import callback.DownloadCallback;
import model.HttpResponse;
import model.HttpParams;
import model.HttpProgress;

import m2.HomePagerAdapter;

import security.EnvironmentChecker;
import security.SecurityGuard;

import app.home.HomeFragment;
import app.home.SecondHomeFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.server.AppStartupHelper;

import q2.CustomPageTransformer;
import q2.FixedSpeedScroller;

import app.AppConfig;
import app.AppUtils;
import app.BitmapCache;
import app.DateUtils;
import app.FastBlur;
import app.DigestUtil;
import app.Rc4Cipher;

import app.dialog.AccountHelper;
import app.dialog.CustomDialog;
import app.dialog.InputDialogHelper;
import app.dialog.LoadingDialog;
import app.dialog.WebViewManager;

import app.vod.ui.VodCategoryAdapter;

/**
 * VodCategoryAdapter is given this activity as its listener in initViews, so onItemClick and
 * onFocusMove are driven by the category list.
 */
public class OldHomeActivity extends BaseActivity implements VodCategoryAdapter.OnCategoryClickListener {

    public FrameLayout frameContainer;
    public RelativeLayout backgroundLayout;
    public ImageView bannerImage;
    public TextView clockText;
    public TextView dateText;
    public AlwaysMarqueeTextView marqueeText;

    public ImageView networkIcon;
    public RecyclerView recyclerView;
    public RadioGroup tabGroup;
    public RadioButton firstRadio;
    public RadioButton secondRadio;
    public LinearLayout radioContainer;

    public TextView blinkTextView;
    public ViewPager viewPager;
    /**
     * Holds the two pager fragments in tab order, so index 0 and 1 match both the ViewPager
     * position and the tabGroup child index.
     */
    public List fragments;
    /**
     * X of the tab the indicator last moved to; onPageSelected uses it as the start of the next
     * slide and then replaces it with the new tab's X.
     */
    public float indicatorX;
    public HomeFragment firstFragment;
    public SecondHomeFragment secondFragment;
    public ImageView indicatorView;
    public TextView progressText;
    /**
     * Static, so the last selected page index is shared by every instance of this activity and
     * outlives any one of them.
     */
    public static int currentPageIndex;
    public AnimationSet indicatorAnimSet;
    public HomePagerAdapter pagerAdapter;
    public TranslateAnimation indicatorMove;

    /**
     * Set true by download progress and cleared on success, error or return from the install
     * settings screen; while true, checkPermissionAndDownload only re-shows the existing dialog
     * instead of starting a second download.
     */
    public boolean downloading;
    public VodCategoryAdapter categoryAdapter;
    /**
     * Created in checkPermissionAndDownload before any download starts; downloadApk's callbacks
     * dereference it without a null check, so that order must hold.
     */
    public LoadingDialog progressDialog;
    /**
     * Page name reported to the analytics agent in onResume and onPause, so it has to be the same
     * value in both calls.
     */
    public final String pageName = StringDecoder.decode("", "");


    /**
     * Read from Hawk in initData, passed as the password to submitLogin, and written back to Hawk
     * after a successful login.
     */
    public String userKey;
    /**
     * downloadTotal and downloadedBytes are filled by eventHandler messages 1001 and 1002, and
     * their ratio gives the percentage shown in progressText.
     */
    public float downloadTotal;
    public float downloadedBytes;
    public String updateDescription;
    public String userId;
    /**
     * Written by both postLoginRequest and checkAppVersion, so it holds the code from whichever
     * response arrived last; uiHandler message 3 shows it.
     */
    public int resultCode;
    /**
     * Set from the version-check response; checkPermissionAndDownload may replace it with the URL
     * that WebViewManager resolves.
     */
    public String downloadUrl;
    /**
     * Static so that uiHandler case 0 can read it after loadPopupImage has set it.
     */
    public static String popupImageUrl;
    public String pendingValue = "";
    public boolean resumed = false;
    /**
     * Cached by updateMarqueeText and reused by fetchMarqueeText when the server returns no
     * decodable text.
     */
    public String nickname = "";

    /**
     * Must be assigned before initAll runs, because initViews and loadBackgroundImage read it
     * straight away.
     */
    public BitmapCache bitmapCache;

    /**
     * 网络状态广播接收器
     */
    public final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(StringDecoder.decode("", ""))) {
                // Context.getSystemService(Class) needs API 23 or newer.
                ConnectivityManager cm = getSystemService(ConnectivityManager.class);
                NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
                // A connected or connecting network of a type other than wifi, mobile or ethernet
                // leaves the icon as it was; no active network shows the "none" icon.
                if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting()) {
                    if (cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                        networkIcon.setImageResource(R.drawable.ic_net_wifi);
                    } else if (cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE) {
                        networkIcon.setImageResource(R.drawable.ic_net_mobile);
                    } else if (cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_ETHERNET) {
                        networkIcon.setImageResource(R.drawable.ic_net_ethernet);
                    }
                } else {
                    networkIcon.setImageResource(R.drawable.ic_net_none);
                }
            }
        }
    };
    //获取配置信息
    public final void fetchNotice() {
        ((GetRequest) HttpClient.get(StringDecoder.decode("", ""))
                .tag(StringDecoder.decode("", "")))
                .execute(new RequestCallback() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        String body = (String) response.body();

                        if (response.code() != 200 || body == null) {
                            uiHandler.sendEmptyMessage(8);
                            return;
                        }

                        try {
                            JSONObject json = new JSONObject(body);
                            String uh = json.getString(StringDecoder.decode("", ""));
                            String paramsStr1 = json.getString(StringDecoder.decode("", ""));
                            String paramsStr2 = json.getString(StringDecoder.decode("", ""));
                            String paramsStr3 = json.getString(StringDecoder.decode("", ""));
                            String paramsStr4 = json.getString(StringDecoder.decode("", ""));
                            // The same trim-then-format test is applied by every step of the chain
                            // before anything is saved.
                            if (!TextUtils.isEmpty(uh) && AppUtils.isMatchingFormat(uh.trim())) {
                                saveCredentials(uh, paramsStr1 + paramsStr2 + paramsStr3 + paramsStr4);
                            } else {
                                uiHandler.sendEmptyMessage(8);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(HttpResponse response) {
                        uiHandler.sendEmptyMessage(8);
                    }
                });
    }

    /**
     * Posts the cipher text and signature built by submitLogin, which arrive here as username and
     * password. On code 200 it decrypts the payload, stores the user values and may trigger
     * submitDeviceInfo or a logout dialog; any other code clears the cached settings and shows the
     * server's decrypted message.
     */
    public final void postLoginRequest(String url, String username, String password) {
        // guardActivity is called at the entry of most methods in this class, before any work is
        // done.
        SecurityGuard.guardActivity(this);
        HttpParams params = new HttpParams();
        params.put(StringDecoder.decode("", ""), username, new boolean[0]);
        params.put(StringDecoder.decode("", ""), password, new boolean[0]);
        ((PostRequest) HttpClient.post(url)
                .params(params))
                .execute(new RequestCallback() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        String body = (String) response.body();
                        // A null body is dropped with no toast and no change to state.
                        if (body == null) return;
                        try {
                            JSONObject json = new JSONObject(body);
                            resultCode = json.optInt(StringDecoder.decode("", ""));
                            if (resultCode == 200) {
                                String data = json.optString(StringDecoder.decode("", ""));
                                // The payload is RC4-decrypted with the key stored in Hawk first,
                                // and only then URL-decoded, because the encrypted text is what
                                // was URL-encoded.
                                data = AppUtils.urlDecode(Rc4Cipher.decrypt(data, Hawk.get(StringDecoder.decode("", ""), "")));
                                JSONObject userData = new JSONObject(data);
                                // The user record is a JSON string nested inside a string field,
                                // so it takes a second parse.
                                JSONObject userObj = new JSONObject(userData.getString(StringDecoder.decode("", "")));
                                String cacheKey = userData.getString(StringDecoder.decode("", ""));
                                String profileValue = userObj.getString(StringDecoder.decode("", ""));
                                String authVal = userObj.getString(StringDecoder.decode("", ""));
                                String configB64 = userObj.getString(StringDecoder.decode("", ""));
                                // When authVal is empty or equals either of two marker values, the
                                // device registration is sent using the current userId and the
                                // cacheKey from this same response.
                                if (TextUtils.isEmpty(authVal) || authVal.equals(StringDecoder.decode("", "")) || authVal.equals(StringDecoder.decode("", ""))) {
                                    submitDeviceInfo(userId, cacheKey);
                                }
                                if (userObj.has(StringDecoder.decode("", ""))) {
                                    String serverTs = userObj.getString(StringDecoder.decode("", ""));
                                    // The logout dialog needs three things at once: a stored flag
                                    // equal to 1, a per-user flag (key built from userId plus a
                                    // suffix, default 0) still at 0, and an empty or marker server
                                    // timestamp.
                                    if (Hawk.get(StringDecoder.decode("", ""), 0) == 1
                                            && Hawk.get(userId + StringDecoder.decode("", ""), 0) == 0
                                            && (TextUtils.isEmpty(serverTs) || serverTs.equals(StringDecoder.decode("", "")))) {
                                        AccountHelper.showLogoutDialog(context, userId);
                                    }
                                }

                                // The success toast is queued before the values are stored; it
                                // runs later on the main thread and reads the userId field.
                                uiHandler.sendEmptyMessage(2);
                                // Storing userId and userKey here lets initData log in again on
                                // the next start.
                                Hawk.put(StringDecoder.decode("", ""), userId);
                                Hawk.put(StringDecoder.decode("", ""), userKey);
                                Hawk.put(StringDecoder.decode("", ""), configB64);
                                Hawk.put(StringDecoder.decode("", ""), cacheKey);
                                Hawk.put(StringDecoder.decode("", ""), profileValue);

                            } else {
                                // On a rejected login the four stored settings are wiped before
                                // the error message is shown.
                                clearCachedSettings();
                                String message = json.optString(StringDecoder.decode("", ""));
                                AppUtils.showToast(context,
                                        AppUtils.urlDecode(Rc4Cipher.decrypt(message, Hawk.get(StringDecoder.decode("", ""), ""))),
                                        R.drawable.toast_error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(HttpResponse response) {
                        // Any transport failure shows the generic error toast for code 1.
                        uiHandler.sendEmptyMessage(1);
                    }
                });
    }

    /**
     * Sets the home background from a broadcast: an empty image extra restores the bundled default
     * drawable, and a non-empty one loads that file through loadBackgroundImage and shows a toast.
     */
    public final BroadcastReceiver imageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String imageUrl = intent.getStringExtra(StringDecoder.decode("", ""));
            if (TextUtils.isEmpty(imageUrl)) {
                Drawable bg = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.home_background, null);
                backgroundLayout.setBackground(bg);
            } else {
                loadBackgroundImage(imageUrl);
                Toast.makeText(context, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Created during construction with the no-argument Handler constructor, so it binds to the
     * Looper of the thread building the activity, which is the main thread; it passes every
     * message to handleUiMessage.
     */
    public final Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleUiMessage(msg);
        }
    };

    /**
     * Turns the message codes posted by network callbacks into UI actions on the main thread; a
     * what value that has no case here does nothing.
     */
    public final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Case 0 reads the static popupImageUrl that loadPopupImage set just before
                    // posting.
                    showImageDialog(context, popupImageUrl);
                    break;
                case 1:
                    AppUtils.showToast(OldHomeActivity.this, StringDecoder.decode("", ""), R.drawable.toast_error);
                    break;
                case 2:
                    AppUtils.showToast(OldHomeActivity.this, userId + StringDecoder.decode("", ""), R.drawable.toast_success);
                    break;
                case 3:
                    AppUtils.showToast(OldHomeActivity.this, StringDecoder.decode("", "") + resultCode, R.drawable.toast_error);
                    break;
                case 4:
                    // Case 4 depends on checkAppVersion having filled updateDescription and
                    // downloadUrl before it posts.
                    showUpdateDialog(updateDescription, downloadUrl);
                    break;
                case 5:
                    AppUtils.showDialog(context, R.string.please_wait);
                    break;
                case 9:
                    updateMarqueeText();
                    break;
                case 10:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
                    break;
                case 12:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
                    break;
                case 13:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
                    break;
                case 15:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
                    break;
                case 16:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
                    break;
                case 17:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
                    break;
                case 18:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
                    break;
                case 19:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
                    break;
            }
        }
    };

    /**
     * Second step of the chain. It sends two request headers and reads a token and a parameter;
     * any failure, whether a bad code, a null body, a parse error, a network error or a bad token,
     * moves on to fetchTertiaryNotice.
     */
    public void fetchSecondaryNotice() {
        ((GetRequest) ((GetRequest) HttpClient.get(StringDecoder.decode("", ""))
                .headers(StringDecoder.decode("", ""), StringDecoder.decode("", "")))
                .headers(StringDecoder.decode("", ""), StringDecoder.decode("", "")))
                .execute(new RequestCallback() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        String body = (String) response.body();
                        if (response.code() != 200 || body == null) {
                            fetchTertiaryNotice();
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(body);
                            String tk = json.getString(StringDecoder.decode("", ""));
                            String param = json.getString(StringDecoder.decode("", ""));
                            if (!TextUtils.isEmpty(tk) && AppUtils.isMatchingFormat(tk.trim())) {
                                saveCredentials(tk, param);
                            } else {
                                fetchTertiaryNotice();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            fetchTertiaryNotice();
                        }
                    }

                    @Override
                    public void onError(HttpResponse response) {
                        fetchTertiaryNotice();
                    }
                });
    }

    /**
     * Third step of the chain. It joins at most the first four strings of a JSON array:
     * ["a","b","c","d","e"] gives "abcd", a shorter array uses all of its entries, and an empty
     * array gives "". Matches of a pattern are then removed before saving; any failure moves on to
     * fetchQuaternaryNotice.
     */
    public void fetchTertiaryNotice() {
        ((GetRequest) HttpClient.get(StringDecoder.decode("", ""))
                .tag(StringDecoder.decode("", "")))
                .execute(new RequestCallback() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        String body = (String) response.body();
                        if (response.code() != 200 || body == null) {
                            fetchQuaternaryNotice();
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(body);
                            String paramUh = json.getString(StringDecoder.decode("", ""));
                            JSONArray parts = json.getJSONArray(StringDecoder.decode("", ""));
                            // 最多拼接前四段
                            StringBuilder builder = new StringBuilder();
                            for (int i = 0; i < Math.min(4, parts.length()); i++) {
                                builder.append(parts.getString(i));
                            }
                            String token = builder.toString();
                            if (!TextUtils.isEmpty(paramUh) && AppUtils.isMatchingFormat(paramUh.trim())) {
                                saveCredentials(paramUh, token.replaceAll(StringDecoder.decode("", ""), ""));
                            } else {
                                fetchQuaternaryNotice();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            fetchQuaternaryNotice();
                        }
                    }

                    @Override
                    public void onError(HttpResponse response) {
                        fetchQuaternaryNotice();
                    }
                });
    }

    /**
     * Builds the marquee from the app name, adding a separator and the stored nickname when one
     * exists; this runs from initData and from uiHandler case 9.
     */
    public final void updateMarqueeText() {
        SecurityGuard.guardActivity(this);
        nickname = Hawk.get(StringDecoder.decode("", ""), "");
        String displayText;
        if (!TextUtils.isEmpty(nickname)) {
            displayText =
                    SecurityGuard.getAppName()
                            + StringDecoder.decode("", "")
                            + nickname;
        } else {
            displayText = SecurityGuard.getAppName();
        }
        marqueeText.setText(displayText);
        // A repeat limit of -1 makes the marquee scroll forever.
        marqueeText.setMarqueeRepeatLimit(-1);
        marqueeText.startMarquee();
    }

    /**
     * Writes null under four stored keys; it is called when the server rejects a login.
     */
    public final void clearCachedSettings() {
        Hawk.put(StringDecoder.decode("", ""), null);
        Hawk.put(StringDecoder.decode("", ""), null);
        Hawk.put(StringDecoder.decode("", ""), null);
        Hawk.put(StringDecoder.decode("", ""), null);
    }

    /**
     * The set is kept at its end state after the 250 ms slide because of setFillAfter; without it,
     * the view animation would snap the indicator back to its laid-out position. Each call gets a
     * new set and move from onPageSelected.
     */
    public final void configureIndicator(AnimationSet animationSet, TranslateAnimation move) {
        animationSet.addAnimation(move);
        animationSet.setFillBefore(true);
        animationSet.setFillAfter(true);
        animationSet.setDuration(250L);
    }

    /**
     * Shared sink for all five config requests: it stores the trimmed token and the parameter with
     * pattern matches removed, then calls fetchMarqueeText. The stores must come first, because
     * fetchMarqueeText reads the token back from Hawk to build its URL.
     */
    public final void saveCredentials(String token, String param) {
        Hawk.put(StringDecoder.decode("", ""), token.trim());
        Hawk.put(StringDecoder.decode("", ""), param.replaceAll(StringDecoder.decode("", ""), ""));
        fetchMarqueeText();
    }

    /**
     * Fourth step of the chain. It reads three values from nested objects and joins them as token2
     * + token3 + token1, so "X", "Y", "Z" give "YZX"; any failure falls back to fetchNotice.
     */
    public void fetchQuaternaryNotice() {
        ((GetRequest) HttpClient.get(StringDecoder.decode("", ""))
                .tag(StringDecoder.decode("", "")))
                .execute(new RequestCallback() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        String body = (String) response.body();
                        if (response.code() != 200 || body == null) {
                            fetchNotice();
                            return;
                        }

                        try {
                            JSONObject json = new JSONObject(body);
                            String paramUh = json.getString(StringDecoder.decode("", ""));
                            String token1 = json.getJSONObject(StringDecoder.decode("", "")).getString(StringDecoder.decode("", ""));
                            String token2 = json.getJSONObject(StringDecoder.decode("", "")).getString(StringDecoder.decode("", ""));
                            String token3 = json.getJSONObject(StringDecoder.decode("", "")).getString(StringDecoder.decode("", ""));
                            if (!TextUtils.isEmpty(paramUh) && AppUtils.isMatchingFormat(paramUh.trim())) {
                                saveCredentials(paramUh, token2 + token3 + token1);
                            } else {
                                fetchNotice();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            fetchNotice();
                        }
                    }

                    @Override
                    public void onError(HttpResponse response) {
                        fetchNotice();
                    }
                });
    }

    /**
     * Fetches the marquee text using a URL built from AppConfig.marqueeUrlPath plus a stored
     * value.
     */
    public final void fetchMarqueeText() {
        SecurityGuard.guardActivity(this);
        // Cancelling requests that share this tag first means a newer call replaces a pending one
        // instead of racing it.
        HttpClient.getInstance().cancelTag(StringDecoder.decode("", ""));
        ((GetRequest) HttpClient.get(AppConfig.marqueeUrlPath
                        + StringDecoder.decode("", "")
                        + String.valueOf((Object) Hawk.get(StringDecoder.decode("", ""), null)))
                .tag(StringDecoder.decode("", "")))  // 添加标签
                .execute(new RequestCallback() {

                    @Override
                    public void onSuccess(HttpResponse response) {
                        String body = (String) response.body();
                        // An empty body leaves the marquee as it was; a body that decodes to empty
                        // falls back to the nickname, or to the app name alone.
                        if (!TextUtils.isEmpty(body)) {
                            String decoded = SecurityGuard.decode(body);
                            if (!TextUtils.isEmpty(decoded)) {
                                marqueeText.setText(SecurityGuard.getAppName()
                                        + StringDecoder.decode("", "") + decoded);
                            } else {
                                if (!TextUtils.isEmpty(nickname)) {
                                    marqueeText.setText(SecurityGuard.getAppName()
                                            + StringDecoder.decode("", "") + nickname);
                                } else {
                                    marqueeText.setText(SecurityGuard.getAppName());
                                }
                            }
                            marqueeText.setMarqueeRepeatLimit(-1);
                            marqueeText.startMarquee();
                        }
                    }

                    @Override
                    public void onError(HttpResponse response) {
                        uiHandler.sendEmptyMessage(1);
                    }
                });
    }

    /**
     * Builds a plaintext from a prefix, a stored value, a separator and the current Unix seconds
     * (12345678 ms gives 12345). The plaintext is sent RC4-encrypted as hex, with a hex digest of
     * plaintext + separator + stored secret as the signature. On code 200 the decrypted session
     * token is stored; other codes are ignored.
     */
    public final void fetchSessionToken() {
        SecurityGuard.guardActivity(this);
        String input = StringDecoder.decode("", "")
                + String.valueOf((Object) Hawk.get(StringDecoder.decode("", ""), null))
                + StringDecoder.decode("", "")
                + System.currentTimeMillis() / 1000;
        String parama = Rc4Cipher.encryptHex(input, Hawk.get(StringDecoder.decode("", ""), ""));
        String paramb = DigestUtil.hexDigest(input + StringDecoder.decode("", "")
                + Hawk.get(StringDecoder.decode("", ""), ""));
        HttpParams params = new HttpParams();
        params.put(StringDecoder.decode("", ""), parama, new boolean[0]);
        params.put(StringDecoder.decode("", ""), paramb, new boolean[0]);
        ((PostRequest) HttpClient.post(AppConfig.mediaBaseUrl
                        + Hawk.get(StringDecoder.decode("", ""), "")
                        + StringDecoder.decode("", ""))
                .params(params))
                .execute(new RequestCallback() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        String body = (String) response.body();
                        if (body == null) return;
                        try {
                            JSONObject json = new JSONObject(body);
                            int code = json.optInt(StringDecoder.decode("", ""));
                            if (code == 200) {
                                String data = json.optString(StringDecoder.decode("", ""));
                                data = AppUtils.urlDecode(Rc4Cipher.decrypt(data,
                                        Hawk.get(StringDecoder.decode("", ""), "")));
                                // Empty decrypted data shows an error toast and keeps the
                                // previously stored token.
                                if (!TextUtils.isEmpty(data)) {
                                    JSONObject session = new JSONObject(data);
                                    String token = session.optString(StringDecoder.decode("", ""));
                                    Hawk.put(StringDecoder.decode("", ""), token);
                                } else {
                                    AppUtils.showToast(OldHomeActivity.this, StringDecoder.decode("", ""), R.drawable.toast_error);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(HttpResponse response) {
                        uiHandler.sendEmptyMessage(1);
                    }
                });
    }

    /**
     * Requests the VOD category list. The URL carries the current Unix time both encrypted with
     * the device key and as plain text, and the body is handed to applyTypesJson.
     */
    public final void fetchStartupImage() {
        SecurityGuard.guardActivity(this);
        String timeParam = DateUtils.currentUnixTime();
        ((GetRequest) HttpClient.get(
                        AppConfig.uploadUrlPath
                                + StringDecoder.decode("", "")
                                + AppUtils.encryptWithDeviceKey(context, timeParam)
                                + StringDecoder.decode("", "")
                                + timeParam)
                .tag(StringDecoder.decode("", "")))
                .execute(new RequestCallback() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        String body = (String) response.body();
                        if (body != null) {
                            // The category adapter is updated through runOnUiThread, so it changes
                            // on the main thread whatever thread runs the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    applyTypesJson(body);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(HttpResponse response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uiHandler.sendEmptyMessage(1);
                            }
                        });
                    }
                });
    }

    /**
     * Sets the background from a file under the app's files directory, with url as the relative
     * name. A null url, or a files directory that does not exist, leaves the background unchanged.
     * A stored flag picks between a blurred copy and the plain image.
     */
    public final void loadBackgroundImage(String url) {
        if (url == null) return;
        Bitmap bitmap;

        if (context.getFilesDir().exists()) {
            if (StringDecoder.decode("", "").equals(Hawk.get(StringDecoder.decode("", ""), StringDecoder.decode("", "")))) {
                // The blurred bitmap is cached under the plain key plus a suffix, so it sits apart
                // from the unblurred bitmap of the same file.
                bitmap = bitmapCache.getBitmap(context.getFilesDir().getAbsolutePath() + StringDecoder.decode("", "") + url + StringDecoder.decode("", ""));
                // On a miss it takes the plain bitmap from the cache or decodes and caches it,
                // blurs it with radius 7, and caches the result under the suffixed key.
                if (bitmap == null) {
                    try {
                        bitmap = bitmapCache.getBitmap(context.getFilesDir().getAbsolutePath() + StringDecoder.decode("", "") + url);
                        if (bitmap == null) {
                            bitmap = BitmapFactory.decodeFile(context.getFilesDir().getAbsolutePath() + StringDecoder.decode("", "") + url);
                            bitmapCache.putBitmap(context.getFilesDir().getAbsolutePath() + StringDecoder.decode("", "") + url, bitmap);
                        }
                        bitmap = FastBlur.blur(bitmap, 7, false);
                        bitmapCache.putBitmap(context.getFilesDir().getAbsolutePath() + StringDecoder.decode("", "") + url + StringDecoder.decode("", ""), bitmap);

                    } catch (OutOfMemoryError e) {
                        // After an OutOfMemoryError the whole cache is cleared to free memory and
                        // the same steps run once more; a second error is not caught.
                        bitmapCache.clear();
                        bitmap = bitmapCache.getBitmap(context.getFilesDir().getAbsolutePath() + StringDecoder.decode("", "") + url);
                        if (bitmap == null) {
                            bitmap = BitmapFactory.decodeFile(context.getFilesDir().getAbsolutePath() + StringDecoder.decode("", "") + url);
                            bitmapCache.putBitmap(context.getFilesDir().getAbsolutePath() + StringDecoder.decode("", "") + url, bitmap);
                        }
                        bitmap = FastBlur.blur(bitmap, 7, false);
                        bitmapCache.putBitmap(context.getFilesDir().getAbsolutePath() + StringDecoder.decode("", "") + url + StringDecoder.decode("", ""), bitmap);
                    }
                }
                backgroundLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));

            } else {
                // The plain branch caches decoded files by path, so later calls for the same file
                // skip the decode.
                bitmap = bitmapCache.getBitmap(context.getFilesDir().getAbsolutePath() + StringDecoder.decode("", "") + url);
                if (bitmap == null) {
                    try {
                        bitmap = BitmapFactory.decodeFile(context.getFilesDir().getAbsolutePath() + StringDecoder.decode("", "") + url);
                        bitmapCache.putBitmap(context.getFilesDir().getAbsolutePath() + StringDecoder.decode("", "") + url, bitmap);
                    } catch (OutOfMemoryError e) {
                        bitmapCache.clear();
                        bitmap = BitmapFactory.decodeFile(context.getFilesDir().getAbsolutePath() + StringDecoder.decode("", "") + url);
                        bitmapCache.putBitmap(context.getFilesDir().getAbsolutePath() + StringDecoder.decode("", "") + url, bitmap);
                    }
                }
                backgroundLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
            }
        }
    }

    /**
     * Packs account, password, device id and Unix time with separators into one string. RC4 hex of
     * that string becomes the first parameter and a digest of it with a stored secret becomes the
     * second; both go to postLoginRequest with a URL built from mediaBaseUrl and a stored path.
     */
    public final void submitLogin(String account, String password) {
        String paramsStr = StringDecoder.decode("", "") + account + StringDecoder.decode("", "") + password + StringDecoder.decode("", "") + AppUtils.getDeviceId(this) + StringDecoder.decode("", "") + DateUtils.currentUnixTime();
        String parama = Rc4Cipher.encryptHex(paramsStr, Hawk.get(StringDecoder.decode("", ""), ""));
        String paramb = DigestUtil.hexDigest(paramsStr + StringDecoder.decode("", "")
                + Hawk.get(StringDecoder.decode("", ""), ""));
        postLoginRequest(AppConfig.mediaBaseUrl + Hawk.get(StringDecoder.decode("", ""), "")
                + StringDecoder.decode("", ""), parama, paramb);
    }

    /**
     * Shows a borderless dialog holding the image at url; the transparent window background leaves
     * only the image visible, and a touch outside closes it.
     */
    public final void showImageDialog(Context context, String url) {
        SecurityGuard.guardActivity(this);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_image);
        ImageView img = (ImageView) dialog.findViewById(R.id.iv_dialog_image);
        imageLoader.displayImage(url, img);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.onWindowAttributesChanged(window.getAttributes());
        dialog.show();
    }

    /**
     * Starts the update download, or only re-shows the progress dialog if one is already running.
     * downloadUrl comes from optString in checkAppVersion, which gives "" rather than null for a
     * missing field.
     */
    public final void checkPermissionAndDownload() {
        if (downloading) {
            if (progressDialog != null) {
                progressDialog.show();
            }
            return;
        }
        progressDialog = new LoadingDialog(context);
        progressDialog.setMaxProgress(100);
        progressDialog.setMessage(StringDecoder.decode("", ""));
        progressDialog.setLabel(StringDecoder.decode("", ""));
        progressDialog.show();
        // URLs matching a pattern are first resolved through WebViewManager; the resolved URL
        // replaces downloadUrl before downloadApk runs, and a timeout only closes the dialog.
        if (downloadUrl.matches(StringDecoder.decode("", ""))) {
            WebViewManager.getInstance().start(this, downloadUrl, 0, true, new WebViewManager.WebViewCallback() {
                @Override
                public void onTimeout() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onResult(String url, HashMap headers) {
                    downloadUrl = url;
                    downloadApk();
                }
            });
            return;
        }
        downloadApk();
    }

    /**
     * Splits the description on a pattern and joins the parts with newlines, with no newline after
     * the last part, so parts A, B and C become "A\nB\nC".
     */
    public final void showUpdateDialog(String message, String url) {
        SecurityGuard.guardActivity(this);
        CustomDialog.Builder builder = new CustomDialog.Builder(context, false);
        builder.setTitle(StringDecoder.decode("", ""));
        String[] desc = message.split(StringDecoder.decode("", ""));
        String text = "";
        for (int i = 0; i < desc.length; i++) {
            if (i == desc.length - 1) {
                text = text + desc[i];
            } else {
                text = text + desc[i] + "\n";
            }
        }
        builder.setMessage(text);
        builder.setPositiveButton(StringDecoder.decode("", ""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_success);
                // Without the permission it is requested with code 1, and
                // onRequestPermissionsResult continues the download once it is granted; with it,
                // the download starts at once.
                int check = androidx.core.content.ContextCompat.checkSelfPermission(context, StringDecoder.decode("", ""));
                if (check != PackageManager.PERMISSION_GRANTED) {
                    androidx.core.app.ActivityCompat.requestPermissions(OldHomeActivity.this, new String[]{StringDecoder.decode("", "")}, 1);
                } else {
                    checkPermissionAndDownload();
                }
                dialog.dismiss();
            }
        });
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Back does not call super, so leaving the activity goes only through this dialog. Its title
     * is the app title plus the version name and its message is a stored text.
     */
    @Override
    public void onBackPressed() {
        CustomDialog.Builder builder = new CustomDialog.Builder(context, true);
        builder.setTitle(SecurityGuard.buildTitle(SecurityGuard.APP_NAME)
                + StringDecoder.decode("", "")
                + AppUtils.getAppVersionName(this));
        builder.setMessage(Hawk.get(StringDecoder.decode("", ""), null));
        builder.setPositiveButton(R.string.exit_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming exit releases the startup helper and ends the whole process, not just
                // this activity.
                AppStartupHelper.getInstance().release();
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.exit_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Runs the tamper check, then requires that none of the emulator, debugger, root or hook
     * checks fire; only then does it inflate the layout and initialise, and otherwise the process
     * is killed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (SecurityGuard.isTampered(this)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        if (!EnvironmentChecker.isEmulator()
                && !EnvironmentChecker.isDebuggerAttached()
                && !EnvironmentChecker.isRooted()
                && !EnvironmentChecker.isHooked()) {
            SecurityGuard.guardActivity(this);
            setContentView(R.layout.activity_old_home);

            // bitmapCache is set before initAll because initViews reads it, and initAll runs
            // before initData because initData updates views that initViews looks up.
            bitmapCache = BitmapCache.getInstance();
            initAll();
            initData();
            return;
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Unregisters the two receivers that initAll registered and drops queued messages and
     * runnables, which stops the clock loop and any delayed search launch.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(imageReceiver);
        unregisterReceiver(networkReceiver);
        AppStartupHelper.getInstance().release();
        uiHandler.removeCallbacksAndMessages(null);
        eventHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Must equal the literal 1 passed to requestPermissions in showUpdateDialog.
     */
    private static final int RC_REQUEST_PERMISSION = 1;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_REQUEST_PERMISSION) {
            // A grant resumes the download; a denial shows a toast and opens this app's settings
            // page, with the URI built from the package name.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPermissionAndDownload();
            } else {
                Toast.makeText(this, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(StringDecoder.decode("", ""));
                Uri uri = Uri.fromParts(StringDecoder.decode("", ""), getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        }
    }

    /**
     * Ends the analytics page and session that onResume began.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    /**
     * Repeats the same environment checks on every resume. It then restarts the config chain and
     * asks for a new session token; both run at the same time, so the token request uses values
     * stored by earlier runs.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (SecurityGuard.isTampered(this)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        if (!EnvironmentChecker.isEmulator()
                && !EnvironmentChecker.isDebuggerAttached()
                && !EnvironmentChecker.isRooted()
                && !EnvironmentChecker.isHooked()) {
            SecurityGuard.guardActivity(this);
            MobclickAgent.onPageStart(pageName);
            MobclickAgent.onResume(this);
            resumed = true;
            fetchPrimaryNotice();
            fetchSessionToken();
            return;
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Downloads to a fixed file name in the app directory. On Android 8.0 and above, if the app
     * may not install packages, it asks the user: the positive button opens the install-source
     * settings with request 100, and the negative button tries to install anyway.
     */
    public final void downloadApk() {
        SecurityGuard.guardActivity(this);
        HttpClient.get(downloadUrl)
                .execute(new DownloadCallback(MyApplication.appDirPath, StringDecoder.decode("", "")) {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (!getPackageManager().canRequestPackageInstalls()) {
                                new AlertDialog.Builder(OldHomeActivity.this)
                                        .setTitle(StringDecoder.decode("", ""))
                                        .setMessage(StringDecoder.decode("", ""))
                                        .setPositiveButton(StringDecoder.decode("", ""), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(StringDecoder.decode("", ""));
                                                intent.setData(Uri.parse(StringDecoder.decode("", "") + getPackageName()));
                                                startActivityForResult(intent, 100);
                                            }
                                        })
                                        .setNegativeButton(StringDecoder.decode("", ""), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                installApk((File) response.body());
                                            }
                                        })
                                        .create()
                                        .show();
                                // This return leaves downloading set; onActivityResult clears it
                                // when the settings screen returns.
                                return;
                            }
                        }
                        downloading = false;
                        installApk((File) response.body());
                    }

                    @Override
                    public void onError(HttpResponse response) {
                        super.onError(response);
                        uiHandler.sendEmptyMessage(10);
                        // The error path closes the dialog and clears the flag, so a later tap can
                        // start a fresh download.
                        progressDialog.dismiss();
                        downloading = false;
                    }

                    @Override
                    public void onProgress(HttpProgress progress) {
                        super.onProgress(progress);
                        downloading = true;
                        // fraction runs from 0 to 1, so 0.375 shows as 37 after the int cast.
                        progressDialog.setProgress((int) (progress.fraction * 100));
                    }
                });
    }
    /**
     * Must equal the literal 100 passed to startActivityForResult in downloadApk.
     */
    private static final int RC_INSTALL_REQUEST = 100;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_INSTALL_REQUEST) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean canInstall = getPackageManager().canRequestPackageInstalls();
                downloading = false;
                if (canInstall) {
                    installApk(new File(MyApplication.appDirPath, StringDecoder.decode("", "")));
                } else {
                    installApk(new File(MyApplication.appDirPath, StringDecoder.decode("", "")));
                    Toast.makeText(this, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
                }
            } else {
                downloading = false;
                installApk(new File(MyApplication.appDirPath, StringDecoder.decode("", "")));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        SecurityGuard.guardActivity(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Wires the screen in order: the subclass hook, view lookup, listeners that need those views,
     * the first tab checked, the receivers, the startup helper, and the clock loop, which starts
     * after one second with message 5.
     */
    public void initAll() {
        onSetupHook();
        initViews();
        initListeners();
        firstRadio.setChecked(true);
        registerNetworkReceiver();
        buildDataFilter();
        registerImageReceiver();
        AppStartupHelper.getInstance().init();
        eventHandler.sendEmptyMessageDelayed(5, 1000);
    }

    /**
     * 初始化业务数据
     */
    public final void initData() {
        SecurityGuard.guardActivity(this);
        userId = Hawk.get(StringDecoder.decode("", ""), null);
        userKey = Hawk.get(StringDecoder.decode("", ""), null);

        checkAppVersion();
        if (userId != null) submitLogin(userId, userKey);
        updateMarqueeText();
        loadPopupImage();
        fetchStartupImage();
        handleIntentExtras();
    }
    /**
     * The popup is shown through a queued message, so it opens after the current main-thread work
     * such as onCreate has finished.
     */
    public final void loadPopupImage() {
        SecurityGuard.guardActivity(this);
        popupImageUrl = Hawk.get(StringDecoder.decode("", ""), null);
        if (!TextUtils.isEmpty(popupImageUrl)) {
            uiHandler.sendEmptyMessage(0);
        }
    }
    /**
     * Forwards a search from the launch intent when the type extra equals an expected value and
     * the keyword is non-empty. The 500 ms delay goes through uiHandler, so onDestroy cancels it
     * if the activity ends first.
     */
    public final void handleIntentExtras() {
        Intent intent = getIntent();
        String type = intent.getStringExtra(StringDecoder.decode("", ""));
        String keyword = intent.getStringExtra(StringDecoder.decode("", ""));

        if (!TextUtils.isEmpty(type) && type.equals(StringDecoder.decode("", "")) && !TextUtils.isEmpty(keyword)) {

            Intent searchIntent = new Intent(OldHomeActivity.this, SearchActivity.class);
            searchIntent.putExtra(StringDecoder.decode("", ""), type);
            searchIntent.putExtra(StringDecoder.decode("", ""), keyword);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    startActivity(searchIntent);
                }
            }, 500);
        }
    }

    /**
     * Empty hook that initAll calls before building views; it can be overridden because it is
     * public and not final.
     */
    public void onSetupHook() {
    }

    public final void registerNetworkReceiver() {
        // The receiver only gets broadcasts for the single action in this filter, the same action
        // it checks again in onReceive.
        IntentFilter netFilter = new IntentFilter(StringDecoder.decode("", ""));
        registerReceiver(networkReceiver, netFilter);
    }

    public final void registerImageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(StringDecoder.decode("", ""));
        registerReceiver(imageReceiver, filter);
    }

    public final void buildDataFilter() {
        // 构建过滤器，但并未注册
        IntentFilter dataFilter = new IntentFilter();
        dataFilter.addAction(StringDecoder.decode("", ""));
        dataFilter.addAction(StringDecoder.decode("", ""));
        dataFilter.addDataScheme(StringDecoder.decode("", ""));

    }


    /**
     * The default background is cached under its resource id as a string, so later creations reuse
     * the decoded bitmap.
     */
    public void initViews() {
        SecurityGuard.guardActivity(this);
        backgroundLayout = findViewById(R.id.layout_root);
        Bitmap bgmap = bitmapCache.getBitmap(String.valueOf(R.drawable.home_background));
        if (bgmap == null) {
            bgmap = BitmapFactory.decodeResource(getResources(), R.drawable.home_background);
            bitmapCache.putBitmap(String.valueOf(R.drawable.home_background), bgmap);
        }
        backgroundLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), bgmap));
        frameContainer = findViewById(R.id.cl_container);
        clockText = findViewById(R.id.tv_clock);
        blinkTextView = findViewById(R.id.text_blink);
        networkIcon = findViewById(R.id.network_state_view);
        indicatorView = findViewById(R.id.indicator_view);
        viewPager = findViewById(R.id.view_pager);
        tabGroup = findViewById(R.id.rg_nav_content);
        firstRadio = findViewById(R.id.rb_live_tv);
        recyclerView = findViewById(R.id.hList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        categoryAdapter = new VodCategoryAdapter(context, this, false);
        recyclerView.setAdapter(categoryAdapter);
        secondRadio = findViewById(R.id.rb_vod);
        radioContainer = findViewById(R.id.ll_content);
        dateText = findViewById(R.id.tv_date);
        progressText = findViewById(R.id.tv_load);
        bannerImage = findViewById(R.id.image_marquee);
        String data = Hawk.get(StringDecoder.decode("", ""), null);
        // The banner only becomes visible when the stored image URL is longer than four
        // characters.
        if (!TextUtils.isEmpty(data) && !data.equals("") && data.length() > 4) {
            bannerImage.setVisibility(View.VISIBLE);
            imageLoader.displayImage(data, bannerImage);
        }
        marqueeText = findViewById(R.id.text_play);

        fragments = new ArrayList();


        Bundle bundle = new Bundle();

        firstFragment = new HomeFragment();
        bundle.putInt(StringDecoder.decode("", ""), 0);
        firstFragment.setArguments(bundle);
        fragments.add(firstFragment);


        secondFragment = new SecondHomeFragment();
        // A new Bundle is needed here; reusing the first one would overwrite the index already set
        // in firstFragment's arguments.
        bundle = new Bundle();
        bundle.putInt(StringDecoder.decode("", ""), 1);
        secondFragment.setArguments(bundle);
        fragments.add(secondFragment);


        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), fragments);


        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(0);

        viewPager.setPageTransformer(true, new CustomPageTransformer());
        // Reflection swaps ViewPager's private scroller for one with a fixed 700 ms duration; any
        // failure is swallowed and the default scroller stays.
        try {

            Field mScroller = ViewPager.class.getDeclaredField(StringDecoder.decode("", ""));
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(), new AccelerateInterpolator());

            mScroller.set(viewPager, scroller);

            scroller.setDuration(700);
        } catch (Exception e) {

        }

    }

    /**
     * 设置背景图和导航栏监听
     */
    public void initListeners() {
        SecurityGuard.guardActivity(this);
        // A stored background is applied on start, the same way imageReceiver applies one later.
        final String bgImage = Hawk.get(StringDecoder.decode("", ""), null);
        if (bgImage != null && !"".equals(bgImage)) {
            loadBackgroundImage(bgImage);
        }
        // This runs before the first layout pass, so the X read here is the child's position at
        // that moment, which stays 0 until layout sets it.
        indicatorX = tabGroup.getChildAt(0).getX();
        for (int i = 0, count = tabGroup.getChildCount(); i < count; i++) {
            View view = tabGroup.getChildAt(i);
            final int position = i;
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Moving focus onto a tab switches the page without a click and hides the
                    // fragments' focus borders.
                    if (hasFocus) {
                        hideOverlays();
                        tabGroup.getChildAt(position).setSelected(true);

                        viewPager.setCurrentItem(position, true);
                    } else {
                        tabGroup.getChildAt(position).setSelected(false);


                    }

                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position, true);

                }
            });

        }
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });
        tabGroup.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        viewPager.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The radio is checked only for a valid index. Focus moves into the fragment's
                // first poster only when the tab is not marked selected, that is, when the page
                // changed without focus on the tab.
                if (position < tabGroup.getChildCount()) {
                    ((RadioButton) tabGroup.getChildAt(position)).setChecked(true);
                }
                View view = null;
                if (position == 0) {
                    if (!tabGroup.getChildAt(position).isSelected()) {
                        if (firstFragment.posterImages != null) {
                            view = firstFragment.posterImages[0];
                            view.requestFocus();
                        }
                    }
                }
                if (position == 1) {
                    if (!tabGroup.getChildAt(position).isSelected()) {
                        if (secondFragment.posterViews != null) {
                            view = secondFragment.posterViews[0];
                            view.requestFocus();
                        }
                    }
                }
                // The indicator slides from the previous tab's X to this one's: with indicatorX at
                // 0 and this tab at 200, it moves from 0 to 200 over 250 ms.
                float currentX = tabGroup.getChildAt(position).getX();
                indicatorAnimSet = new AnimationSet(true);
                indicatorMove = new TranslateAnimation(indicatorX, currentX, 0, 0);
                configureIndicator(indicatorAnimSet, indicatorMove);

                indicatorView.startAnimation(indicatorAnimSet);

                indicatorX = currentX;
                currentPageIndex = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    /**
     * Hides the focus border in each fragment if it is showing; the null checks let it run before
     * the fragments have built their views.
     */
    public final void hideOverlays() {
        if (firstFragment != null && firstFragment.focusBorder != null) {

            if (firstFragment.focusBorder.getVisibility() == View.VISIBLE) {

                firstFragment.focusBorder.setVisibility(View.GONE);
            }
        }
        if (secondFragment != null && secondFragment.focusBorder != null) {

            if (secondFragment.focusBorder.getVisibility() == View.VISIBLE) {

                secondFragment.focusBorder.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles eventHandler messages. Messages 1001 and 1002 must carry a boxed Float in obj, since
     * the cast unboxes it and any other type throws ClassCastException.
     */
    public final void handleUiMessage(Message msg) {
        if (msg != null) {
            switch (msg.what) {
                case 4:
                    Toast.makeText(getApplicationContext(), StringDecoder.decode("", ""), Toast.LENGTH_LONG).show();

                    break;
                case 5:

                    // 更新时钟和日期，并切换闪烁控件
                    clockText.setText(AppUtils.buildTimeString("   "));
                    dateText.setText(AppUtils.getDateString());
                    if (blinkTextView.getVisibility() == View.VISIBLE) {
                        blinkTextView.setVisibility(View.GONE);
                    } else {
                        blinkTextView.setVisibility(View.VISIBLE);
                    }

                    // 每秒更新一次
                    eventHandler.sendEmptyMessageDelayed(5, 1000);

                    break;
                case 16:
                    Toast.makeText(getApplicationContext(), StringDecoder.decode("", ""), Toast.LENGTH_LONG).show();

                    break;
                case 1001:
                    downloadTotal = (float) msg.obj;
                    break;
                case 1002:
                    downloadedBytes = (float) msg.obj;

                    // The percentage is downloaded / total × 100 cut to an int: 512 of 2048 shows
                    // 25. With total still 0, the float division gives Infinity or NaN, which the
                    // cast turns into Integer.MAX_VALUE or 0.
                    progressText.setText(StringDecoder.decode("", "") + (int) (downloadedBytes / downloadTotal * 100) + StringDecoder.decode("", ""));
                    if (downloadedBytes >= downloadTotal) {
                        progressText.setVisibility(View.GONE);
                    }

                    break;
            }
        }
    }


    /**
     * First step of the config chain, started from onResume. It reads a token and a parameter from
     * nested objects; any failure falls through to fetchSecondaryNotice.
     */
    public void fetchPrimaryNotice() {
        ((GetRequest) HttpClient.get(StringDecoder.decode("", ""))
                .tag(StringDecoder.decode("", "")))
                .execute(new RequestCallback() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        String json = (String) response.body();
                        if (response.code() != 200 || json == null) {
                            fetchSecondaryNotice();
                            return;
                        }

                        try {
                            JSONObject root = new JSONObject(json);
                            String paramUh = root.getJSONObject(StringDecoder.decode("", "")).getString(StringDecoder.decode("", ""));
                            String token = root.getJSONObject(StringDecoder.decode("", "")).getString(StringDecoder.decode("", ""));
                            if (!TextUtils.isEmpty(paramUh) && AppUtils.isMatchingFormat(paramUh.trim())) {
                                saveCredentials(paramUh, token.replaceAll(StringDecoder.decode("", ""), ""));
                            } else {
                                fetchSecondaryNotice();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            fetchSecondaryNotice();
                        }
                    }

                    @Override
                    public void onError(HttpResponse response) {
                        fetchSecondaryNotice();
                    }
                });
    }


    /**
     * Set true once a category list has been applied, and reset to false when an item is opened.
     */
    public boolean typesLoaded = false;

    @Override
    public void onFocusMove(int position) {
        hideOverlays();
        LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
        int tempIndex = (layoutManager.findFirstVisibleItemPosition() + layoutManager.findLastVisibleItemPosition()) / 2;
        recyclerView.smoothScrollToPosition(position < tempIndex ? (position > 0 ? position - 1 : position) : position + 1);

    }


    /**
     * Passed back to the adapter when categories reload, so the last opened category stays
     * selected.
     */
    public int selectedTypeIndex = 0;

    /**
     * Reads the server version, update text and download URL, stores three further values, and
     * posts message 4 when the server version is higher. A non-200 code or a null body returns
     * silently, and a network error shows toast 1.
     */
    public final void checkAppVersion() {
        SecurityGuard.guardActivity(this);
        ((GetRequest) HttpClient.get(AppConfig.mediaBaseUrl
                        + Hawk.get(StringDecoder.decode("", ""), "")
                        + StringDecoder.decode("", ""))
                .tag(StringDecoder.decode("", "")))
                .execute(new RequestCallback() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        String body = (String) response.body();
                        if (response.code() != 200 || body == null) {
                            return;
                        }

                        try {
                            JSONObject json = new JSONObject(body);
                            resultCode = json.optInt(StringDecoder.decode("", ""));
                            JSONObject data = new JSONObject(AppUtils.urlDecode(Rc4Cipher.decrypt(json.optString(StringDecoder.decode("", ""))
                                    , Hawk.get(StringDecoder.decode("", ""), ""))));

                            String version = data.optString(StringDecoder.decode("", ""));
                            updateDescription =
                                    data.optString(StringDecoder.decode("", ""));
                            downloadUrl = data.optString(StringDecoder.decode("", ""));

                            Hawk.put(StringDecoder.decode("", ""), data.optString(StringDecoder.decode("", "")));
                            Hawk.put(StringDecoder.decode("", ""), data.optString(StringDecoder.decode("", "")));
                            // getInt throws when the field is missing or not a number, which skips
                            // the version comparison through the catch below.
                            Hawk.put(StringDecoder.decode("", ""), data.getInt(StringDecoder.decode("", "")));

                            // Both version strings go through the same character removal and must
                            // then parse as integers; if they reduce to 123 and 130, 123 < 130 and
                            // the update dialog is posted.
                            int currentVersionCode = Integer.parseInt(AppUtils.getAppVersionName(context).replaceAll(StringDecoder.decode("", ""), ""));
                            if (!TextUtils.isEmpty(version)) {
                                int serverVersionCode = Integer.parseInt(version.replaceAll(StringDecoder.decode("", ""), ""));
                                if (currentVersionCode < serverVersionCode) {
                                    uiHandler.sendEmptyMessage(4);
                                }
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(HttpResponse response) {
                        uiHandler.sendEmptyMessage(1);
                    }
                });
    }

    /**
     * Registers the device, using the stored device id or falling back to the given id. It is
     * encrypted and signed the same way as submitLogin; the reply is only parsed, and no state
     * changes.
     */
    public final void submitDeviceInfo(String id, String nowKey) {
        String deviceId = Hawk.get(StringDecoder.decode("", ""), null);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = id;
        }

        String params = StringDecoder.decode("", "") + nowKey + StringDecoder.decode("", "") + deviceId + StringDecoder.decode("", "") + DateUtils.currentUnixTime();
        String encrypted = Rc4Cipher.encryptHex(params, Hawk.get(StringDecoder.decode("", ""), ""));
        String signature = DigestUtil.hexDigest(params + StringDecoder.decode("", "")
                + Hawk.get(StringDecoder.decode("", ""), ""));
        HttpParams httpParams = new HttpParams();
        httpParams.put(StringDecoder.decode("", ""), encrypted, new boolean[0]);
        httpParams.put(StringDecoder.decode("", ""), signature, new boolean[0]);
        ((PostRequest) HttpClient.post(AppConfig.mediaBaseUrl + Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", ""))
                .params(httpParams))
                .execute(new RequestCallback() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        String body = (String) response.body();
                        if (body == null) return;
                        try {
                            new JSONObject(body);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(HttpResponse response) {
                        uiHandler.sendEmptyMessage(1);
                    }
                });
    }

    /**
     * Decodes the body, maps it to category beans, and replaces vodTypes with a new list. A null
     * or empty result keeps the current list and selection.
     */
    public final void applyTypesJson(String json) {
        Gson gson = new Gson();
        String decoded = SecurityGuard.decode(json);
        VodTypeBean[] beans = gson.fromJson(decoded, VodTypeBean[].class);
        if (beans != null && beans.length > 0) {
            try {
                vodTypes = new ArrayList<VodTypeBean>();
                Collections.addAll(vodTypes, beans);
                categoryAdapter.updateData(vodTypes, selectedTypeIndex, true);
                typesLoaded = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Null until the first category load succeeds; onItemClick indexes into it.
     */
    public ArrayList<VodTypeBean> vodTypes;

    /**
     * Opens the clicked category. An empty password opens it directly; one special password value
     * needs a stored VIP marker; any other value prompts for input, which must match exactly with
     * equals.
     */
    @Override
    public void onItemClick(int position) {
        selectedTypeIndex = position;
        typesLoaded = false;
        Bundle bundle = new Bundle();
        bundle.putSerializable(StringDecoder.decode("", ""), (Serializable) vodTypes.get(position));
        String pwd = vodTypes.get(position).getTypePwd();
        if (!TextUtils.isEmpty(pwd)) {

            if (pwd.equals(StringDecoder.decode("", ""))) {
                String sc = Hawk.get(StringDecoder.decode("", ""), "");
                if (!sc.equals(StringDecoder.decode("", ""))) {
                    AppUtils.showToast(context, getString(R.string.type_vip_only), R.drawable.toast_error);

                    return;
                }
                openActivity(VodTypeActivity.class, bundle);
            } else {

                InputDialogHelper.showInputDialog(OldHomeActivity.this, getString(R.string.type_password_hint), new InputDialogHelper.InputCallback() {
                    @Override
                    public void onDismissed(String result) {
                    }

                    @Override
                    public void onConfirm(String result) {
                        if (pwd.equals(result)) {

                            openActivity(VodTypeActivity.class, bundle);

                        } else {

                            AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
                        }
                    }

                    @Override
                    public void cancel() {
                    }
                });
            }
        } else {
            openActivity(VodTypeActivity.class, bundle);
        }

    }

    /**
     * Runs a shell command on the file path first, printing an IOException and carrying on. It
     * then starts an install view intent with NEW_TASK and CLEAR_TOP and finishes this activity.
     */
    public final void installApk(File file) {
        SecurityGuard.guardActivity(this);
        try {
            String[] command = {StringDecoder.decode("", ""), StringDecoder.decode("", ""), file.getPath()};
            Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(StringDecoder.decode("", ""));
        Uri uriForFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uriForFile = FileProvider.getUriForFile(this, getPackageName() + StringDecoder.decode("", ""), file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uriForFile = Uri.fromFile(file);
        }
        intent.setDataAndType(uriForFile, StringDecoder.decode("", ""));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);

        finish();
    }
}
