/*
 * Shows a VIP shop screen: it loads the list of purchasable goods, the user's points and VIP
 * expiry, and posts an order when a goods item is tapped. Each of getShopList, getVipState and
 * postOrder builds a payload from separators, a value stored in Hawk and the current Unix time,
 * encrypts it with Rc4Cipher under a key read from Hawk, and sends it with a DigestUtil hex
 * digest. Replies carry an encrypted message field that is decrypted and URL-decoded before use.
 * onCreate and onResume run environment checks first and end the process when any check fails.
 * Views must be bound before any reply arrives, because the callbacks write to them.
 */
package com.garmerio.video.vip;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.GoodsAdapter;

import app.AppConfig;
import app.AppUtils;
import app.DateUtils;
import app.DigestUtil;
import app.Rc4Cipher;

import decoder.StringDecoder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.hawk.Hawk;
import com.umeng.analytics.MobclickAgent;
import com.garmerio.video.R;
import com.garmerio.video.activity.BaseActivity;
import com.garmerio.video.domain.ShopBean;
import com.garmerio.video.domain.Vipinfo;

import callback.RequestCallback;

import http.HttpClient;

import model.HttpParams;
import model.HttpResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import security.EnvironmentChecker;
import security.SecurityGuard;

public class ShopActivity extends BaseActivity {
    /**
     * Page name passed to Umeng's onPageStart and onPageEnd in onResume and onPause, so both calls
     * report the same page.
     */
    public final String pageName = StringDecoder.decode("", "");
    public TextView nameView, expireView, tipView, pointsView;
    public RecyclerView recyclerView;
    /**
     * Raw list of ShopBean, replaced on each successful getShopList reply; it stays null until the
     * first load, and initRV and postOrder read it by position.
     */
    public List shopList;
    public LinearLayout emptyLayout;
    /**
     * expireTime is the raw expiry string last received by getVipState; vipState is reloaded from
     * Hawk in initUserInfo.
     */
    public String expireTime, vipState = StringDecoder.decode("", "");
    public final Handler handler = new Handler();
    /**
     * Created while the activity is constructed, so it is bound to the main thread's Looper and
     * handleMessage runs on the UI thread whatever thread sends the message.
     */
    public final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Sent by every request's onError callback and by getShopList when the reply has
                // no message, to show an error toast.
                case 1:
                    AppUtils.showToast(ShopActivity.this.context, StringDecoder.decode("", ""), R.drawable.toast_error);
                    break;
                case 5:
                    expireView.setText(StringDecoder.decode("", ""));
                    pointsView.setText("" + points);
                    shop();
                    break;
                case 6:
                    pointsView.setText("" + points);
                    expireView.setText(DateUtils.formatTime(expireTime, ""));
                    break;
                case 8:
                    expireView.setText(StringDecoder.decode("", ""));
                    pointsView.setText("" + points);
                    break;
                case 13:
                    initRV();
                    break;
            }
        }
    };
    /**
     * Starts at 0 so the points view has a value before getVipState returns; initUserInfo keeps it
     * as the fallback when Hawk has no stored points.
     */
    public int points = 0;

    @Override
    public void onCreate(Bundle paramBundle) {
        // The layout is set before the checks so that initView can find its views when the checks
        // pass.
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_shop);
        // Stop the process when the security checks fail
        if (SecurityGuard.isTampered(this)) {
            Process.killProcess(Process.myPid());
        }
        // All four environment checks must be false to continue; otherwise control falls through
        // to killProcess below. initView runs before the two requests because their callbacks
        // write to the views it binds.
        if (!EnvironmentChecker.isDebugged() && !EnvironmentChecker.isEmulator()
                && !EnvironmentChecker.isRooted() && !EnvironmentChecker.isHooked()) {
            // After verify, both requests are started without waiting on each other, so the shop
            // list and the VIP state may arrive in either order.
            SecurityGuard.verify(this);
            initView();
            getShopList();
            getVipState();
            return;
        }
        // Reached only when at least one environment check reported true.
        Process.killProcess(Process.myPid());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
        if (SecurityGuard.isTampered(this)) {
            Process.killProcess(Process.myPid());
        }
        // The same checks repeat on every resume. Since onResume also follows onCreate, the shop
        // list is requested twice on first launch, and again after each return to the screen; the
        // VIP state is not refreshed here.
        if (!EnvironmentChecker.isDebugged() && !EnvironmentChecker.isEmulator()
                && !EnvironmentChecker.isRooted() && !EnvironmentChecker.isHooked()) {
            SecurityGuard.verify(this);
            getShopList();
            return;
        }
        Process.killProcess(Process.myPid());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void initViews() {
        SecurityGuard.verify(this);
        nameView = findViewById(R.id.username);
        expireView = findViewById(R.id.expire_time);
        recyclerView = findViewById(R.id.points_recyclerview);
        // Horizontal list, so goods items are laid out in a row that scrolls sideways.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        pointsView = findViewById(R.id.points);
        emptyLayout = findViewById(R.id.hint_empty_tv);
        tipView = findViewById(R.id.tip);
    }

    /**
     * Binds the views before shop() so that anything shop() does can rely on the fields being set.
     */
    public void initView() {
        initViews();
        shop();
    }

    public final void initRV() {
        SecurityGuard.verify(this);
        try {
            // The adapter receives the current shopList; a tap hands the item's adapter position
            // to postOrder, which uses it as an index back into that same list.
            GoodsAdapter goodsAdapter = new GoodsAdapter(this, shopList, new GoodsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    postOrder(position);
                }
            });
            recyclerView.setAdapter(goodsAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void postOrder(int position) {
        SecurityGuard.verify(this);
        // The order payload joins, with decoded separators, the tapped item's fid and vnumber, a
        // value stored in Hawk (null if absent) and the current Unix time; for example, tapping
        // position 2 uses shopList.get(2) for both item fields. The timestamp makes every order
        // payload differ, even for the same item.
        String aesSerect = StringDecoder.decode("", "") + ((ShopBean) shopList.get(position)).getFid() + StringDecoder.decode("", "") +
                ((ShopBean) shopList.get(position)).getVnumber() + StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), null) + StringDecoder.decode("", "") + DateUtils.currentUnixTime();
        String encData = Rc4Cipher.encryptHex(aesSerect, Hawk.get(StringDecoder.decode("", ""), ""));
        // The digest covers the plain payload plus a separator and a second stored value, so the
        // server can check the payload after decrypting encData.
        String mac2 = DigestUtil.hexDigest(aesSerect + StringDecoder.decode("", "") + (String) Hawk.get(StringDecoder.decode("", ""), ""));
        HttpParams params = new HttpParams();
        params.put(StringDecoder.decode("", ""), encData, new boolean[0]);
        params.put(StringDecoder.decode("", ""), mac2, new boolean[0]);
        // The URL is the media base URL, a path stored in Hawk and a decoded suffix; a missing
        // stored path yields an empty segment.
        HttpClient.post(AppConfig.mediaBaseUrl +
                (String) Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", ""))
                .tag(StringDecoder.decode("", ""))
                .params(params)
                .execute(new RequestCallback() {
                    @Override
                    public void onError(HttpResponse response) {
                        messageHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onSuccess(HttpResponse body) {
                        String string = (String) body.body();
                        // TextUtils.isEmpty already treats null as empty, so an empty or missing
                        // body is ignored without any message to the user.
                        if (!TextUtils.isEmpty(string) && string != null) {
                            try {
                                Vipinfo vipinfo = new Gson().fromJson(string, Vipinfo.class);
                                if (vipinfo.getMsg() != null && !TextUtils.isEmpty(vipinfo.getMsg())) {
                                    // The message is decrypted before the code is checked, because
                                    // both the success and the warning toast show it.
                                    String result = AppUtils.urlDecode(Rc4Cipher.decrypt(vipinfo.getMsg(),
                                            Hawk.get(StringDecoder.decode("", ""), "")));
                                    // On code 200 the VIP state is fetched again so points and
                                    // expiry reflect the purchase; the success toast appears at
                                    // once, before that reply.
                                    if (vipinfo.getCode() == 200) {
                                        getVipState();
                                        AppUtils.showToast(ShopActivity.this.context, result, R.drawable.toast_success);
                                    } else {
                                        AppUtils.showToast(ShopActivity.this.context, result, R.drawable.toast_warning);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    public void shop() {
    }

    public final void getShopList() {
        SecurityGuard.verify(this);
        // The payload is a decoded prefix, a stored value from Hawk, a separator and the current
        // Unix time; the digest below covers this text plus a separator and another stored value.
        StringBuilder userInfo = new StringBuilder();
        userInfo.append(StringDecoder.decode("", ""));
        userInfo.append((String) Hawk.get(StringDecoder.decode("", ""), null));
        userInfo.append(StringDecoder.decode("", ""));
        userInfo.append(DateUtils.currentUnixTime());
        String encData = Rc4Cipher.encryptHex(userInfo.toString(), Hawk.get(StringDecoder.decode("", ""), ""));
        String mac = DigestUtil.hexDigest(userInfo + StringDecoder.decode("", "") + (String) Hawk.get(StringDecoder.decode("", ""), ""));
        HttpParams params = new HttpParams();
        params.put(StringDecoder.decode("", ""), encData, new boolean[0]);
        params.put(StringDecoder.decode("", ""), mac, new boolean[0]);
        HttpClient.post(AppConfig.mediaBaseUrl +
                (String) Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", ""))
                .tag(StringDecoder.decode("", ""))
                .params(params)
                .execute(new RequestCallback() {
                    @Override
                    public void onError(HttpResponse response) {
                        messageHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onSuccess(HttpResponse body) {
                        String string = (String) body.body();
                        if (!TextUtils.isEmpty(string) && string != null) {
                            try {
                                Vipinfo vipinfo = new Gson().fromJson(string, Vipinfo.class);
                                if (vipinfo.getMsg() != null && !TextUtils.isEmpty(vipinfo.getMsg())) {
                                    String result = AppUtils.urlDecode(Rc4Cipher.decrypt(vipinfo.getMsg(),
                                            Hawk.get(StringDecoder.decode("", ""), "")));
                                    // The decrypted text is expected to be a JSON array of
                                    // ShopBean; the TypeToken keeps the element type so Gson
                                    // builds ShopBean objects rather than maps.
                                    shopList = new Gson().fromJson(result, new TypeToken<List<ShopBean>>() {
                                    }.getType());
                                    // A null or empty list shows the empty hint instead of
                                    // building an adapter, so a zero-item reply never reaches
                                    // initRV.
                                    if (shopList == null || shopList.size() <= 0) {
                                        emptyLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        initRV();
                                    }
                                } else {
                                    // A reply with no message both shows the empty hint and posts
                                    // message 1 for the error toast.
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    messageHandler.sendEmptyMessage(1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    public final void getVipState() {
        SecurityGuard.verify(this);
        StringBuilder userInfo = new StringBuilder();
        userInfo.append(StringDecoder.decode("", ""));
        userInfo.append((String) Hawk.get(StringDecoder.decode("", ""), null));
        // Unlike getShopList, the separator and the timestamp are joined into one string before
        // being appended; the result is the same text.
        userInfo.append(StringDecoder.decode("", "") + DateUtils.currentUnixTime());
        String encData = Rc4Cipher.encryptHex(userInfo.toString(), Hawk.get(StringDecoder.decode("", ""), ""));
        String mac = DigestUtil.hexDigest(userInfo + StringDecoder.decode("", "") + (String) Hawk.get(StringDecoder.decode("", ""), ""));
        HttpParams params = new HttpParams();
        params.put(StringDecoder.decode("", ""), encData, new boolean[0]);
        params.put(StringDecoder.decode("", ""), mac, new boolean[0]);
        HttpClient.post(AppConfig.mediaBaseUrl +
                (String) Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", ""))
                .params(params)
                .execute(new RequestCallback() {
                    @Override
                    public void onError(HttpResponse response) {
                        messageHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onSuccess(HttpResponse body) {
                        String result = (String) body.body();
                        // Unlike the other two requests, an empty body is still handed to
                        // JSONObject, which throws and is caught below.
                        if (result != null) {
                            try {
                                JSONObject resultJSONObject = new JSONObject(result);
                                // optInt returns 0 for a missing code field, so a reply without a
                                // code takes the error branch.
                                if (resultJSONObject.optInt(StringDecoder.decode("", "")) == 200) {
                                    result = AppUtils.urlDecode(Rc4Cipher.decrypt(resultJSONObject.optString(StringDecoder.decode("", "")),
                                            Hawk.get(StringDecoder.decode("", ""), "")));
                                    JSONObject dataJSONObject = new JSONObject(Objects.requireNonNull(result));
                                    // points and expireTime are set before the phone field is
                                    // read; if getString throws because that field is missing, the
                                    // fields are already updated but Hawk is not and initUserInfo
                                    // does not run.
                                    points = dataJSONObject.optInt(StringDecoder.decode("", ""));
                                    expireTime = dataJSONObject.optString(StringDecoder.decode("", ""));
                                    String phone = dataJSONObject.getString(StringDecoder.decode("", ""));
                                    Hawk.put(StringDecoder.decode("", ""), phone);
                                    Hawk.put(StringDecoder.decode("", ""), expireTime);
                                    Hawk.put(StringDecoder.decode("", ""), points);
                                    // Runs only after the three Hawk writes above, because
                                    // initUserInfo reads those stored values rather than the
                                    // fields.
                                    initUserInfo();
                                } else {
                                    // On any code other than 200 the same message field is
                                    // decrypted and shown as an error toast.
                                    AppUtils.showToast(ShopActivity.this.context,
                                            AppUtils.urlDecode(Rc4Cipher.decrypt(resultJSONObject.optString(StringDecoder.decode("", "")),
                                                    Hawk.get(StringDecoder.decode("", ""), ""))), R.drawable.toast_error);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Fills the name, tip, expiry and points views from values that getVipState stores in Hawk
     * just before calling this method.
     */
    public final void initUserInfo() {
        SecurityGuard.verify(this);
        nameView.setVisibility(View.VISIBLE);
        nameView.setText((String) Hawk.get(StringDecoder.decode("", ""), ""));
        vipState = Hawk.get(StringDecoder.decode("", ""), "");
        expireView.setVisibility(View.VISIBLE);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(StringDecoder.decode("", ""));
        String expireDateFromHawk = Hawk.get(StringDecoder.decode("", ""), "");
        try {
            // A stored expiry equal to this decoded marker skips date parsing; the tip then
            // depends only on vipState, with a separate text when vipState is empty.
            if (expireDateFromHawk.equals(StringDecoder.decode("", ""))) {
                if (!TextUtils.isEmpty(vipState)) {
                    if (vipState.equals(StringDecoder.decode("", ""))) {
                        tipView.setText(StringDecoder.decode("", ""));
                    } else if (vipState.equals(StringDecoder.decode("", ""))) {
                        tipView.setText(StringDecoder.decode("", ""));
                    } else {
                        tipView.setText(StringDecoder.decode("", ""));
                    }
                } else {
                    tipView.setText(StringDecoder.decode("", ""));
                }
                expireView.setText(StringDecoder.decode("", ""));
            } else {
                // This equals System.currentTimeMillis(); it is compared in milliseconds with the
                // parsed expiry date.
                long currentTime = new Date(System.currentTimeMillis()).getTime();
                // The expiry is formatted by DateUtils and then parsed back with simpleDateFormat,
                // so the two patterns must agree or a ParseException skips the rest of this
                // method, including the points update.
                Date expDate = simpleDateFormat.parse(DateUtils.formatTime(expireTime, ""));
                // An expiry earlier than now counts as expired: the tip is picked from vipState
                // and the expiry view shows a fixed text instead of the date.
                if (currentTime > expDate.getTime()) {
                    if (vipState.equals(StringDecoder.decode("", ""))) {
                        tipView.setText(StringDecoder.decode("", ""));
                    } else {
                        tipView.setText(StringDecoder.decode("", ""));
                    }
                    expireView.setText(StringDecoder.decode("", ""));
                } else {
                    // Still valid: the tip is picked from vipState as in the marker branch, and
                    // the expiry view shows the stored expiry formatted by DateUtils.
                    if (!TextUtils.isEmpty(vipState)) {
                        if (vipState.equals(StringDecoder.decode("", ""))) {
                            tipView.setText(StringDecoder.decode("", ""));
                        } else if (vipState.equals(StringDecoder.decode("", ""))) {
                            tipView.setText(StringDecoder.decode("", ""));
                        } else {
                            tipView.setText(StringDecoder.decode("", ""));
                        }
                    } else {
                        tipView.setText(StringDecoder.decode("", ""));
                    }
                    expireView.setText(DateUtils.formatTime(expireDateFromHawk, ""));
                }
            }
            // Falls back to the current field value when Hawk has no stored points, so the view
            // keeps what getVipState just set, or 0.
            points = Hawk.get(StringDecoder.decode("", ""), points);
            pointsView.setText("" + points);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
