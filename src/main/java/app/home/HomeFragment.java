/*
 * Builds a TV home screen of six recommendation cards plus search, user and history icons, and
 * gates every entry except the user icon behind a server check. initView creates the view arrays,
 * binds the views, prepares the image options and listeners, and then fetches recommendations when
 * none are held yet. The response is decrypted and bound into the card titles and posters. A click
 * goes from onClick to handleEntry, which builds a token, a hash and a URL and sets accessState
 * from the stored expiry. It then goes to openRecommend, which posts these and navigates by a
 * position code: 0 to 5 for the cards, 6 for search and 7 for history. Errors and redirects are
 * sent as what-codes 1 to 4 to messageHandler.
 */
package app.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orhanobut.hawk.Hawk;
import com.garmerio.video.R;
import com.garmerio.video.activity.HistoryActivity;
import com.garmerio.video.activity.UserActivity;
import com.garmerio.video.domain.Recommend;
import com.garmerio.video.domain.RecommendInfo;
import com.garmerio.video.view.FlyBorderView;
import com.garmerio.video.vip.VipActivity;
import com.garmerio.video.vod.detail.NewVodDetailsActivity;
import com.garmerio.video.vod.detail.VodDetailsActivity;
import com.garmerio.video.vod.search.SearchActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import callback.RequestCallback;
import decoder.StringDecoder;
import model.HttpParams;
import model.HttpResponse;
import http.HttpClient;
import security.EnvironmentChecker;
import security.SecurityGuard;
import app.AppConfig;
import app.AppUtils;
import app.DateUtils;
import app.DigestUtil;
import app.Rc4Cipher;

/**
 * 首页
 */

public class HomeFragment extends BaseFragment implements View.OnFocusChangeListener, View.OnClickListener {

    public final String tagName = StringDecoder.decode("", "");

    /**
     * Highlight frame that follows focus; onFocusChange makes it visible on first use and fits it
     * to each focused or unfocused view at the same 1.1 factor as the scale animation.
     */
    public FlyBorderView focusBorder;

    public ImageView searchIcon;
    public ImageView userIcon;
    public ImageView historyIcon;

    /**
     * Parallel arrays indexed by card position 0 to 5: the container, poster and title at one
     * index form one card. The same index selects the item in recommendList when the card is
     * opened.
     */
    public FrameLayout[] itemContainers;
    public ImageView[] posterImages;
    public TextView[] itemTitles;
    public TextView currentTitle = null;

    /**
     * Built once in initView and read by every loadPoster call, including the backup retry. It
     * must be set before the first recommendation response is bound.
     */
    public DisplayImageOptions imageOptions;
    /**
     * Singleton from Universal Image Loader; loadRecommend reassigns it with the same getInstance
     * call.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();

    // 访问状态 0 会员过期 1 可访问
    public int accessState;
    // VIP状态 0 会员过期 1 正常
    public int vipState;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs each time the fragment returns to the foreground. If the tamper check or any of the
        // four environment probes reports true, the process is killed at once, so no message is
        // shown and nothing after it runs.
        SecurityGuard.verify(activity);
        if (SecurityGuard.isTampered(context)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        if (EnvironmentChecker.isDebuggerAttached() || EnvironmentChecker.isRooted()
                || EnvironmentChecker.isEmulator() || EnvironmentChecker.isHooked()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public int getLayoutId() {
        // This layout must contain every id looked up in bindViews, or findView returns views that
        // later calls dereference.
        return R.layout.ac_home;
    }

    @Override
    public void initView() {
        // 安全校验
        SecurityGuard.verify(activity);

        // 初始化视图
        initArrays();
        // initArrays must run first, because bindViews assigns into the arrays by index and would
        // throw NullPointerException on null arrays.
        bindViews();

        // 初始化数据
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.img_loading)
                .showImageForEmptyUri(R.mipmap.img_default)
                .showImageOnFail(R.mipmap.img_default)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // Runs after bindViews because it dereferences every icon, container and title.
        bindListeners();

        // recommendList lives as long as the fragment instance, so recreating the view does not
        // fetch again. It stays null after a failed request or a response without data, and the
        // next initView then retries.
        if (recommendList == null) {
            loadRecommend();
        }
    }

    /**
     * Card k in the id names (1 to 6) goes into slot k-1, the same position that onFocusChange and
     * onClick compute for that id.
     */
    public void bindViews() {
        SecurityGuard.verify(activity);

        // 焦点边框
        focusBorder = (FlyBorderView) findView(R.id.focus_border);

        // 搜索、用户、历史
        searchIcon = (ImageView) findView(R.id.iv_search);
        userIcon = (ImageView) findView(R.id.iv_user);
        historyIcon = (ImageView) findView(R.id.iv_history);

        // 卡片容器
        itemContainers[0] = (FrameLayout) findView(R.id.rl_recommend_1);
        itemContainers[1] = (FrameLayout) findView(R.id.rl_recommend_2);
        itemContainers[2] = (FrameLayout) findView(R.id.rl_recommend_3);
        itemContainers[3] = (FrameLayout) findView(R.id.rl_recommend_4);
        itemContainers[4] = (FrameLayout) findView(R.id.rl_recommend_5);
        itemContainers[5] = (FrameLayout) findView(R.id.rl_recommend_6);

        // 海报
        posterImages[0] = (ImageView) findView(R.id.iv_recommend_1);
        posterImages[1] = (ImageView) findView(R.id.iv_recommend_2);
        posterImages[2] = (ImageView) findView(R.id.iv_recommend_3);
        posterImages[3] = (ImageView) findView(R.id.iv_recommend_4);
        posterImages[4] = (ImageView) findView(R.id.iv_recommend_5);
        posterImages[5] = (ImageView) findView(R.id.iv_recommend_6);

        // 标题
        itemTitles[0] = (TextView) findView(R.id.tv_recommend_title_1);
        itemTitles[1] = (TextView) findView(R.id.tv_recommend_title_2);
        itemTitles[2] = (TextView) findView(R.id.tv_recommend_title_3);
        itemTitles[3] = (TextView) findView(R.id.tv_recommend_title_4);
        itemTitles[4] = (TextView) findView(R.id.tv_recommend_title_5);
        itemTitles[5] = (TextView) findView(R.id.tv_recommend_title_6);
    }

    /** 初始化数组引用 */
    public void initArrays() {
        SecurityGuard.verify(activity);

        // Size 6 matches the six card ids; bindRecommend caps its loop at itemTitles.length.
        itemContainers = new FrameLayout[6];
        posterImages = new ImageView[6];
        itemTitles = new TextView[6];
    }

    //
    // 接口调用
    //

    /** 推荐列表 */
    public List<RecommendInfo> recommendList = null;

    /** 加载推荐 */
    public final void loadRecommend() {
        SecurityGuard.verify(activity);

        imageLoader = ImageLoader.getInstance();

        // One timestamp value is used twice in the path: once encrypted with a device-specific key
        // by AppUtils and once as plain text, joined by decoded separators.
        String timestamp = DateUtils.currentUnixTime();
        String endPath = StringDecoder.decode("", "")
                + AppUtils.encryptWithDeviceKey(context, timestamp)
                + StringDecoder.decode("", "")
                + timestamp;
        String url = AppConfig.recommendUrl + endPath;

        // A failure only sends message 1, a warning toast, and recommendList is left unchanged. A
        // success with a null body is ignored without any message.
        HttpClient.get(url).tag(StringDecoder.decode("", ""))
                .execute(new RequestCallback() {
                    @Override
                    public void onError(HttpResponse<String> response) {
                        messageHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onSuccess(HttpResponse<String> response) {
                        String body = response.body();
                        if (body != null) {
                            // Binding is posted to messageHandler with a 50 ms delay, so it runs
                            // on the looper of the thread that created the fragment instead of
                            // inside the network callback.
                            messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bindRecommend(body);
                                }
                            }, 50);
                        }
                    }
                });
    }

    /** 绑定推荐数据 */
    public final void bindRecommend(String json) {
        // The body is decrypted before Gson parses it. If Gson yields null, for example on empty
        // text, nothing is bound and recommendList keeps its previous value.
        String decrypted = SecurityGuard.decrypt(json);
        Recommend recommend = new Gson().fromJson(decrypted, Recommend.class);

        if (recommend != null) {
            recommendList = recommend.getData();
            if (recommendList != null && !recommendList.isEmpty()) {
                // Example: 4 items fill cards 0 to 3 and leave cards 4 and 5 as they were, while 9
                // items fill only the six cards.
                for (int i = 0; i < Math.min(recommendList.size(), itemTitles.length); i++) {
                    itemTitles[i].setText(recommendList.get(i).getTjinfo());

                    String posterUrl;
                    // The slide picture is used unless getTjwei equals a decoded marker or the
                    // slide URL is empty. getTjpicur is always passed as the fallback.
                    if (recommendList.get(i).getTjwei().equals(StringDecoder.decode("", ""))
                            || TextUtils.isEmpty(recommendList.get(i).getTjpicslideur())) {
                        posterUrl = recommendList.get(i).getTjpicur();
                    } else {
                        posterUrl = recommendList.get(i).getTjpicslideur();
                    }

                    loadPoster(i, posterUrl, recommendList.get(i).getTjpicur());
                }
            }
        }
    }

    /** 加载海报 */
    public final void loadPoster(int position, String primaryUrl, String backupUrl) {
        // An empty primary URL requests nothing, and the view keeps its current drawable. On
        // failure the backup is tried once, and only when it differs from the primary, so the same
        // address is not retried. That retry has no listener, so a second failure shows the fail
        // image from imageOptions.
        if (!TextUtils.isEmpty(primaryUrl)) {
            imageLoader.displayImage(primaryUrl, posterImages[position], imageOptions,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {}

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            if (!primaryUrl.equals(backupUrl)) {
                                imageLoader.displayImage(backupUrl, posterImages[position], imageOptions);
                            }
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {}

                        @Override
                        public void onLoadingCancelled(String s, View view) {}
                    });
        }
    }

    /** 打开推荐 */
    public final void openRecommend(String url, String token, String hash, int position) {
        // Called only from handleEntry, after accessState has been refreshed. The token and hash
        // go as two form fields in a POST. The result code is read with optInt, which gives 0 when
        // the key is absent; 0 matches neither branch, so nothing happens.
        SecurityGuard.verify(activity);
        if (SecurityGuard.isTampered(context)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        HttpParams params = new HttpParams();
        params.put(StringDecoder.decode("", ""), token, new boolean[0]);
        params.put(StringDecoder.decode("", ""), hash, new boolean[0]);

        HttpClient.post(url).params(params)
                .execute(new RequestCallback() {
                    @Override
                    public void onError(HttpResponse<String> response) {
                        messageHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onSuccess(HttpResponse<String> response) {
                        String body = response.body();
                        if (body != null) {
                            try {
                                JSONObject json = new JSONObject(body);
                                int resultCode = json.optInt(StringDecoder.decode("", ""));

                                // With code 200 and accessState 1 it navigates by position. With
                                // accessState 0 it clears vipState and sends message 2, which
                                // shows a toast and opens VipActivity. Any other accessState value
                                // does nothing.
                                if (resultCode == 200) {
                                    // 可访问
                                    if (accessState == 1) {
                                        Intent intent;

                                        // Position 7 opens history and 6 opens search with one
                                        // decoded extra. 0 to 5 open the details screen for that
                                        // recommendation.
                                        if (position == 7) {
                                            intent = new Intent(context, HistoryActivity.class);
                                            startActivity(intent);
                                        } else if (position == 6) {
                                            intent = new Intent();
                                            intent.setClass(context, SearchActivity.class);
                                            intent.putExtra(StringDecoder.decode("", ""),
                                                    StringDecoder.decode("", ""));
                                            startActivity(intent);
                                        } else {
                                            // The size check covers a card tapped before
                                            // recommendations arrived, or when fewer than
                                            // position+1 items came back. It shows a warning and
                                            // returns before the transition animation.
                                            if (recommendList != null && recommendList.size() > position) {
                                                intent = new Intent();

                                                // A stored integer, 0 when unset, picks the details
                                                // screen: 0 gives NewVodDetailsActivity and any
                                                // other value gives VodDetailsActivity.
                                                int source = Hawk.get(StringDecoder.decode("", ""), 0);
                                                if (source == 0) {
                                                    intent.setClass(context, NewVodDetailsActivity.class);
                                                } else {
                                                    intent.setClass(context, VodDetailsActivity.class);
                                                }

                                                // Four extras are taken from the chosen item:
                                                // getTjurl, getState, getTjtype upper-cased and
                                                // getTjpwd, each under a decoded key.
                                                intent.putExtra(StringDecoder.decode("", ""),
                                                        recommendList.get(position).getTjurl());
                                                intent.putExtra(StringDecoder.decode("", ""),
                                                        recommendList.get(position).getState());
                                                intent.putExtra(StringDecoder.decode("", ""),
                                                        recommendList.get(position).getTjtype().toUpperCase());
                                                intent.putExtra(StringDecoder.decode("", ""),
                                                        recommendList.get(position).getTjpwd());
                                                startActivity(intent);
                                            } else {
                                                AppUtils.showToast(context,
                                                        StringDecoder.decode("", ""),
                                                        R.mipmap.icon_warning);
                                                return;
                                            }
                                        }

                                        // The fade transition follows whichever of the three
                                        // launches ran; the early return above skips it.
                                        activity.overridePendingTransition(
                                                android.R.anim.fade_in,
                                                android.R.anim.fade_out);
                                    } else if (accessState == 0) {
                                        // 已到期
                                        vipState = 0;
                                        messageHandler.sendEmptyMessage(2);
                                    }

                                } else if (resultCode == 127) {
                                    // 清空本地保存的数据
                                    messageHandler.sendEmptyMessage(3);
                                    // Result code 127 sends message 3 for a warning and sets four
                                    // stored Hawk entries to null, chosen by their decoded keys.
                                    Hawk.put(StringDecoder.decode("", ""), null);
                                    Hawk.put(StringDecoder.decode("", ""), null);
                                    Hawk.put(StringDecoder.decode("", ""), null);
                                    Hawk.put(StringDecoder.decode("", ""), null);
                                }
                            } catch (JSONException e) {
                                // A malformed JSON body is only logged; the user sees no message.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    //
    // 业务逻辑
    //

    /** 处理入口点击（搜索/历史/推荐） */
    public final void handleEntry(int position) {
        // Entry point for every click except the user icon. It rebuilds the credentials on each
        // call, refreshes accessState, then hands off to openRecommend.
        SecurityGuard.verify(activity);
        if (SecurityGuard.isTampered(context)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        // rawToken joins a decoded prefix, a stored value and the current Unix time. By Java
        // string concatenation, a missing stored value becomes the text null. The token is
        // rawToken passed through Rc4Cipher.encryptHex keyed with another stored value.
        String timestamp = DateUtils.currentUnixTime();
        String rawToken = StringDecoder.decode("", "")
                + Hawk.get(StringDecoder.decode("", ""), null)
                + StringDecoder.decode("", "")
                + timestamp;

        String urlPassword = Hawk.get(StringDecoder.decode("", ""), "");
        String token = Rc4Cipher.encryptHex(rawToken, urlPassword);

        // The hash is the hex digest of rawToken, a decoded separator and a further stored value
        // (empty when unset). It is sent alongside the token.
        String hash = DigestUtil.hexDigest(rawToken + StringDecoder.decode("", "")
                + (String) Hawk.get(StringDecoder.decode("", ""), ""));

        // The target URL is AppConfig.mediaBaseUrl, then a stored path (empty when unset), then a
        // decoded suffix.
        String openUrl = AppConfig.mediaBaseUrl
                + (String) Hawk.get(StringDecoder.decode("", ""), "")
                + StringDecoder.decode("", "");

        // The stored expiry is reformatted by DateUtils.formatTime and then parsed with a decoded
        // pattern.
        DateFormat sdf = new SimpleDateFormat(StringDecoder.decode("", ""));
        try {
            String expireTime = Hawk.get(StringDecoder.decode("", ""), null);
            if (expireTime != null && !expireTime.isEmpty()) {
                String formattedTime = DateUtils.formatTime(expireTime, "");
                Date expireDate = sdf.parse(formattedTime);
                long currentTime = new Date().getTime();

                // Once the current time reaches the expiry, and the expiry is not a decoded
                // marker, a second stored value decides: matching another marker sets both states
                // to 1, anything else sets both to 0. Before expiry, or with the marker, only
                // accessState becomes 1.
                if (currentTime >= expireDate.getTime() && !expireTime.equals(StringDecoder.decode("", ""))) {
                    String expire = Hawk.get(StringDecoder.decode("", ""), null);
                    if (expire.equals(StringDecoder.decode("", ""))) {
                        accessState = 1;
                        vipState = 1;
                    } else {
                        accessState = 0;
                        vipState = 0;
                    }
                } else {
                    accessState = 1;
                }
            }
        } catch (ParseException e) {
            // With no stored expiry, or when the time cannot be parsed, accessState keeps its
            // prior value, which is 0 on a new fragment, so openRecommend then sends the user to
            // the VIP screen.
            e.printStackTrace();
        }

        openRecommend(openUrl, token, hash, position);
    }

    //
    // 事件绑定
    //

    public void bindListeners() {
        // This fragment handles both focus and click events for all nine views, and dispatches on
        // the view id.
        SecurityGuard.verify(activity);
        if (SecurityGuard.isTampered(context)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        // 搜索/用户/历史 焦点
        searchIcon.setOnFocusChangeListener(this);
        userIcon.setOnFocusChangeListener(this);
        historyIcon.setOnFocusChangeListener(this);

        // 搜索/用户/历史 点击
        searchIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        historyIcon.setOnClickListener(this);

        // 推荐卡片 点击+焦点
        for (FrameLayout container : itemContainers) {
            container.setOnClickListener(this);
            container.setOnFocusChangeListener(this);
        }

        // 默认隐藏所有标题
        for (TextView title : itemTitles) {
            // All titles start hidden; onFocusChange shows a card's title only while that card has
            // focus.
            if (title.getVisibility() != View.GONE) {
                title.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // position stays -1 for the three icons and is read only when isRecommendCard is true.
        // Icons therefore animate and get the border, but show no title.
        int position = -1;
        boolean isRecommendCard = false;

        switch (v.getId()) {
            case R.id.rl_recommend_1:
                position = 0;
                isRecommendCard = true;
                break;
            case R.id.rl_recommend_2:
                position = 1;
                isRecommendCard = true;
                break;
            case R.id.rl_recommend_3:
                position = 2;
                isRecommendCard = true;
                break;
            case R.id.rl_recommend_4:
                position = 3;
                isRecommendCard = true;
                break;
            case R.id.rl_recommend_5:
                position = 4;
                isRecommendCard = true;
                break;
            case R.id.rl_recommend_6:
                position = 5;
                isRecommendCard = true;
                break;
        }

        AnimatorSet set;
        if (hasFocus) {
            if (isRecommendCard) {
                itemTitles[position].setVisibility(View.VISIBLE);
            }

            // Brought to the front so that the enlarged view draws over its neighbours instead of
            // under them.
            v.bringToFront();

            // Gaining focus scales from 1.0 to 1.1 and runs a third property from 0 to 1 over 200
            // ms. Property names come from decoded strings.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, StringDecoder.decode("", ""), 1.0f, 1.1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, StringDecoder.decode("", ""), 1.0f, 1.1f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(v, StringDecoder.decode("", ""), 0f, 1f);

            set = new AnimatorSet();
            set.play(scaleX).with(scaleY).with(alpha);
            set.setDuration(200);
        } else {
            if (isRecommendCard) {
                itemTitles[position].setVisibility(View.GONE);
            }

            // Losing focus runs the same three animations in reverse, 1.1 back to 1.0 and 1 to 0,
            // also over 200 ms.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, StringDecoder.decode("", ""), 1.1f, 1.0f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, StringDecoder.decode("", ""), 1.1f, 1.0f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(v, StringDecoder.decode("", ""), 1f, 0f);

            set = new AnimatorSet();
            set.setDuration(200);
            set.play(scaleX).with(scaleY).with(alpha);
        }

        set.start();

        // 焦点边框
        if (focusBorder.getVisibility() == View.GONE) {
            focusBorder.setVisibility(View.VISIBLE);
        }

        // Called on both gain and loss, so the border is fitted to whichever view reported the
        // change.
        focusBorder.fitToView(v, 1.1f);
    }

    @Override
    public void onClick(View v) {
        // Every click, the user icon included, first needs a stored non-empty value. Without it,
        // message 4 shows a warning and opens UserActivity, so handleEntry never runs in that
        // state.
        String userToken = Hawk.get(StringDecoder.decode("", ""), null);
        if (userToken == null || userToken.equals("")) {
            messageHandler.sendEmptyMessage(4);
            return;
        }

        // The six cards map to positions 0 to 5, search to 6 and history to 7, matching the
        // branches in openRecommend.
        switch (v.getId()) {
            case R.id.rl_recommend_1:
                handleEntry(0);
                break;
            case R.id.rl_recommend_2:
                handleEntry(1);
                break;
            case R.id.rl_recommend_3:
                handleEntry(2);
                break;
            case R.id.rl_recommend_4:
                handleEntry(3);
                break;
            case R.id.rl_recommend_5:
                handleEntry(4);
                break;
            case R.id.rl_recommend_6:
                handleEntry(5);
                break;
            case R.id.iv_search:
                handleEntry(6);
                break;
            case R.id.iv_user:
                // The user icon opens UserActivity directly, with no server check and no expiry
                // check.
                startActivity(new Intent(context, UserActivity.class));
                break;
            case R.id.iv_history:
                handleEntry(7);
                break;
        }
    }

    //
    // Handler
    //

    /** 消息处理器 */
    public final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 1 means a request failed and shows a toast. 2 shows a toast and opens
            // VipActivity. 3 follows result code 127 and shows a toast. 4 means no stored value
            // and opens UserActivity.
            switch (msg.what) {
                case 1:
                    // 请求失败
                    AppUtils.showToast(context, StringDecoder.decode("", ""),
                            R.mipmap.icon_warning);
                    break;
                case 2:
                    // 跳转会员页
                    AppUtils.showToast(context, StringDecoder.decode("", ""),
                            R.mipmap.icon_warning);
                    startActivity(new Intent(context, VipActivity.class));
                    break;
                case 3:
                    // 返回码 127
                    AppUtils.showToast(context, StringDecoder.decode("", ""),
                            R.mipmap.icon_warning);
                    break;
                case 4:
                    // 未登录，跳转用户页
                    AppUtils.showToast(context, StringDecoder.decode("", ""),
                            R.mipmap.icon_warning);
                    startActivity(new Intent(context, UserActivity.class));
                    break;
            }
        }
    };
}
