/*
 * Shows a topic's items in a horizontal Gallery, updates the detail views for the selected item
 * and opens a video detail screen when an item is clicked. The items come from one of two sources,
 * recorded in isStringMode: delimited strings passed in the intent and split into parallel lists,
 * or a server GET whose body is decrypted and mapped by Gson into a TopicBean. Both listeners
 * branch on that flag, so the flag must match whichever adapter is on the gallery. onCreate runs
 * environment checks, inflates the layout, prepares views, listeners and image options, loads the
 * items, then posts a signed session request whose reply is stored in Hawk. The loading layout
 * gives way to the content layout only once an adapter has been set.
 */
package com.garmerio.video.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orhanobut.hawk.Hawk;
import com.umeng.analytics.MobclickAgent;
import com.garmerio.video.R;
import com.garmerio.video.domain.TopicBean;
import com.garmerio.video.vod.detail.NewVodDetailsActivity;
import com.garmerio.video.vod.detail.VodDetailsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import decoder.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import app.AppConfig;
import app.AppUtils;
import app.DateUtils;
import app.DrawableUtils;
import app.DigestUtil;
import app.Rc4Cipher;
import app.dialog.BitmapUtils;

import security.EnvironmentChecker;
import security.SecurityGuard;

import http.HttpClient;
import request.GetRequest;
import request.PostRequest;
import model.HttpParams;
import model.HttpResponse;
import callback.RequestCallback;
import m2.TopicBeanAdapter;
import m2.TopicStringAdapter;

public class TopicActivity extends BaseActivity {

    /**
     * Page label that onResume and onPause pass to MobclickAgent, so each start is paired with an
     * end.
     */
    public static final String pageName = StringDecoder.decode("", "");
    public TextView describeView;
    public ImageView picView;
    public TextView nameView;
    /**
     * Server-mode items, indexed directly by gallery position in both listeners; stays null until
     * parseTopicJson gets a non-null bean.
     */
    public List<TopicBean.DataBean> dataList;
    public Gallery galleryView;
    public TopicBeanAdapter listAdapter;
    public int position;
    public String topicName;
    public TextView titleView;
    public String link;
    public ImageView coverImage;
    /**
     * String-mode list, kept parallel with pics and descriptions so one gallery position indexes
     * all three; the lists are raw, so the listeners cast each entry to String.
     */
    public List titles;
    public TopicStringAdapter topicAdapter;
    /**
     * Undivided intent extras that bindStringLists splits with a decoded separator.
     */
    public String descriptionsRaw;
    public String titlesRaw;
    public String picsRaw = null;

    public List pics;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public List descriptions;
    public String topicId;
    /**
     * Built in init, which runs before any adapter is set, so it is ready before the first
     * selection callback can use it.
     */
    public DisplayImageOptions displayOptions;
    public LinearLayout loadingLayout;
    public LinearLayout contentLayout;
    public String baseUrl;
    public ImageView bannerImage;
    // True when the topic lists come from the intent instead of the server
    public boolean isStringMode = false;

    /**
     * Must run before setListeners and before any data binding, since both dereference these view
     * fields.
     */
    public void findViews() {
        SecurityGuard.verify(this);
        galleryView = findViewById(R.id.gallery);
        describeView = findViewById(R.id.describe_text);
        titleView = findViewById(R.id.title_text);
        coverImage = findViewById(R.id.cover_image);
        bannerImage = findViewById(R.id.banner_image);
        nameView = findViewById(R.id.name_text);
        picView = findViewById(R.id.pic_image);
        contentLayout = findViewById(R.id.content_layout);
        loadingLayout = findViewById(R.id.progress_view_layout);
    }


    public final void initData() {
        readIntentAndRequest();
    }

    /**
     * Picks the data source: a non-empty titles extra switches to string mode and binds at once;
     * otherwise the items are requested from baseUrl. The URL carries the same Unix timestamp
     * twice, once encrypted with the device key and once as is.
     */
    public final void readIntentAndRequest() {
        SecurityGuard.verify(this);
        Intent intent = getIntent();
        position = intent.getIntExtra(StringDecoder.decode("", ""), 0);
        topicName = intent.getStringExtra(StringDecoder.decode("", ""));
        if (TextUtils.isEmpty(topicName)) {
            // Fallback name for a missing or empty extra; the name is forwarded in every click
            // bundle.
            topicName = StringDecoder.decode("", "");
        }
        link = intent.getStringExtra(StringDecoder.decode("", ""));
        topicId = intent.getStringExtra(StringDecoder.decode("", ""));
        baseUrl = intent.getStringExtra(StringDecoder.decode("", ""));
        descriptionsRaw = intent.getStringExtra(StringDecoder.decode("", ""));
        titlesRaw = intent.getStringExtra(StringDecoder.decode("", ""));
        picsRaw = intent.getStringExtra(StringDecoder.decode("", ""));
        // Only the titles extra decides the mode; the descriptions and pics extras are not checked
        // here.
        if (titlesRaw != null && !TextUtils.isEmpty(titlesRaw)) {
            isStringMode = true;
            bindStringLists();
        } else {
            String timestamp = DateUtils.currentUnixTime();
            GetRequest getRequest = HttpClient.get(baseUrl
                    +
                    StringDecoder.decode("", "")
                    + AppUtils.encryptWithDeviceKey(context, timestamp) +
                    StringDecoder.decode("", "")
                    + timestamp);
            getRequest.tag(StringDecoder.decode("", ""));
            getRequest.execute(new RequestCallback() {
                @Override
                public void onError(HttpResponse httpResponse) {
                    // runOnUiThread keeps the toast on the main thread, whatever thread the
                    // callback runs on; the loading layout stays visible after an error.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.navigation_order_icon);
                        }
                    });
                }

                @Override
                public void onSuccess(HttpResponse httpResponse) {
                    final String body = (String) httpResponse.body();
                    // A null body returns without touching the UI, so the loading layout stays on
                    // screen.
                    if (body == null) {
                        return;
                    }
                    // Parsing is posted to the UI thread because parseTopicJson sets the adapter
                    // and changes view visibility.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseTopicJson(body);
                        }
                    });
                }
            });
        }
    }

    /**
     * Splits the three raw strings with the same decoded separator, so entry i of each list
     * belongs to gallery item i; for example, two titles joined by one separator give a two-entry
     * titles list. Each array is copied into an ArrayList, so the lists are not fixed-size views
     * of the arrays. The adapter receives only titles and pics; descriptions are read only on
     * click.
     */
    public final void bindStringLists() {
        SecurityGuard.verify(this);
        String[] descriptionArray = descriptionsRaw.split(StringDecoder.decode("", ""));
        String[] titleArray = titlesRaw.split(StringDecoder.decode("", ""));
        String[] picArray = picsRaw.split(StringDecoder.decode("", ""));
        pics = new ArrayList<>(Arrays.asList(picArray));
        titles = new ArrayList<>(Arrays.asList(titleArray));
        descriptions = new ArrayList<>(Arrays.asList(descriptionArray));
        topicAdapter = new TopicStringAdapter(context, titles, pics);
        galleryView.setAdapter(topicAdapter);
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * findViews has to precede setListeners, which attaches to galleryView. The options show the
     * error drawable on failure, clear the view before each load, cache in memory and on disk,
     * decode to full-colour ARGB_8888 and fade in over 200 ms.
     */
    public void init() {
        preInit();
        findViews();
        setListeners();
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.error)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new FadeInBitmapDisplayer(200))
                .build();
    }

    /**
     * Empty hook that runs before the views are found.
     */
    public void preInit() {
    }

    /**
     * Decrypts the raw body before Gson sees it. Gson returns null for empty input, and in that
     * case the adapter is not set and the loading layout stays visible.
     */
    public final void parseTopicJson(String safeBody) {
        String body = SecurityGuard.decryptPayload(safeBody);
        Gson gson = new Gson();
        TopicBean bean = gson.fromJson(body, TopicBean.class);
        if (bean != null) {
            dataList = bean.getData();
            listAdapter = new TopicBeanAdapter(context, dataList);
            galleryView.setAdapter(listAdapter);
            loadingLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a token from a decoded prefix, a value stored in Hawk, a decoded separator and the
     * current Unix time. It sends the token RC4-encrypted as hex under a stored key, with a hex
     * digest of the token plus a stored value as its signature. It returns nothing and changes no
     * views; only its stored results outlive it.
     */
    public final void fetchSessionInfo() {
        SecurityGuard.verify(this);
        String sessionToken =
                StringDecoder
                        .decode("",
                                "")
                        + Hawk.get(StringDecoder.decode("", ""), (String) null)
                        + StringDecoder.decode("", "") + DateUtils.currentUnixTime();
        String encryptedToken = Rc4Cipher
                .encryptHex(sessionToken, Hawk.get(StringDecoder.decode("", ""), ""));
        String signatureKey = DigestUtil.hexDigest(sessionToken +
                StringDecoder.decode("", "")
                +
                Hawk.get(StringDecoder.decode("", ""), ""));
        HttpParams params = new HttpParams();
        // The empty boolean array fills the varargs parameter, so no optional flags are set for
        // either parameter.
        params.put(StringDecoder.decode("", ""), encryptedToken, new boolean[0]);
        params.put(StringDecoder.decode("", ""), signatureKey, new boolean[0]);
        // Target URL is the configured media base, then a path stored in Hawk, then a decoded
        // suffix.
        final PostRequest<String> postRequest =
                HttpClient.post(AppConfig.mediaBaseUrl + Hawk.get(StringDecoder.decode("", ""), "") +
                        StringDecoder.decode("",
                                ""))
                        .params(params);
        postRequest.execute(new RequestCallback() {
            // Failures are ignored, so the values stored in Hawk keep whatever they held before.
            @Override
            public void onError(HttpResponse httpResponse) {

            }

            @Override
            public void onSuccess(HttpResponse httpResponse) {
                String decryptedString = null;
                String responseBody = (String) httpResponse.body();
                if (responseBody == null) {
                    return;
                }
                String expiry = null;
                try {
                    JSONObject json = new JSONObject(responseBody);
                    // optInt yields 0 for a missing status, so a reply without one is skipped just
                    // like any non-200 status.
                    int status = json.optInt(StringDecoder.decode("", ""));
                    if (status == 200) {
                        String encryptedResponse = json.optString(StringDecoder.decode("", ""));
                        // The payload is decrypted with the stored key and URL-decoded before it
                        // is parsed as JSON.
                        decryptedString = Rc4Cipher.decrypt(encryptedResponse,
                                Hawk.get(StringDecoder.decode("", ""), ""));
                        JSONObject data =
                                new JSONObject(Objects.requireNonNull(AppUtils.urlDecode(decryptedString)));
                        int expires = data.optInt(StringDecoder.decode("", ""));
                        String token = data.optString(StringDecoder.decode("", ""));
                        // getString throws JSONException when the field is absent; it runs before
                        // the three puts, so a missing field leaves all three stored values
                        // unchanged.
                        expiry = data.getString(StringDecoder.decode("", ""));
                        Hawk.put(StringDecoder.decode("", ""), expiry);
                        Hawk.put(StringDecoder.decode("", ""), token);
                        Hawk.put(StringDecoder.decode("", ""), expires);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The process is killed if the guard or any environment check reports a problem;
        // killProcess ends the process, so setup below runs only when every check passes.
        super.onCreate(savedInstanceState);
        if (SecurityGuard.isCompromised(this)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        if (EnvironmentChecker.isEmulator() || EnvironmentChecker.isRooted()
                || EnvironmentChecker.isDebugged() || EnvironmentChecker.isHooked()) {
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }
        SecurityGuard.verify(this);
        setContentView(R.layout.z_activity_topic_detail);

        // init comes first because loading the data uses the views and displayOptions it prepares.
        // The session request runs on its own, and this activity does not read its result.
        init();
        initData();

        fetchSessionInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page opened in onResume, then repeats the same checks as onCreate.
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
        if (SecurityGuard.isCompromised(this)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        if (EnvironmentChecker.isEmulator() || EnvironmentChecker.isRooted()
                || EnvironmentChecker.isDebugged() || EnvironmentChecker.isHooked()) {
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }
        SecurityGuard.verify(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page that onPause ends and repeats the environment checks on every
        // return to the foreground.
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
        if (SecurityGuard.isCompromised(this)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        if (EnvironmentChecker.isEmulator() || EnvironmentChecker.isRooted()
                || EnvironmentChecker.isDebugged() || EnvironmentChecker.isHooked()) {
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }
        SecurityGuard.verify(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void setListeners() {
        SecurityGuard.verify(this);
        galleryView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // In string mode, an empty picture or title entry skips that update, so the views
                // keep the previous item's values. The title goes to both nameView and titleView.
                if (isStringMode) {
                    if (!TextUtils.isEmpty((String) pics.get(position))) {
                        loadImageInto(((String) pics.get(position)).trim(), picView);
                    }
                    if (!TextUtils.isEmpty((String) titles.get(position))) {
                        nameView.setText((String) titles.get(position));
                        titleView.setText((String) titles.get(position));
                    }
                } else {
                    // Server mode shows the cover through the blurring loader and hides the
                    // description view when the text is empty.
                    loadImageInto(dataList.get(position).getPic(), coverImage);
                    titleView.setText(dataList.get(position).getTitle());
                    if (!TextUtils.isEmpty(dataList.get(position).getDescribe())) {
                        describeView.setText(dataList.get(position).getDescribe());
                        if (describeView.getVisibility() == View.GONE) {
                            describeView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        describeView.setVisibility(View.GONE);
                    }
                    // The banner prefers the large picture; for an item whose bigpic is empty it
                    // falls back to the same pic used for the cover.
                    if (TextUtils.isEmpty(dataList.get(position).getBigpic())) {
                        imageLoader.displayImage(dataList.get(position).getPic(), bannerImage, displayOptions);
                    } else {
                        imageLoader.displayImage(dataList.get(position).getBigpic(), bannerImage,
                                displayOptions);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        galleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // String mode forwards the topic name, the description and title at this position,
                // and a decoded constant. Server mode forwards the topic name, a decoded constant,
                // the item's next link and pwd.
                Bundle bundle;
                if (isStringMode) {
                    bundle = new Bundle();
                    bundle.putString(StringDecoder.decode("", ""), topicName);
                    bundle.putString(StringDecoder.decode("", ""), (String) descriptions.get(position));
                    bundle.putString(StringDecoder.decode("", ""), (String) titles.get(position));
                    bundle.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                } else {
                    TopicBean.DataBean data = dataList.get(position);
                    bundle = new Bundle();
                    bundle.putString(StringDecoder.decode("", ""), topicName);
                    bundle.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    bundle.putString(StringDecoder.decode("", ""), data.getNextlink());
                    bundle.putString(StringDecoder.decode("", ""), data.getPwd());
                }
                // A stored integer picks the destination: 0, which is also the default when
                // nothing is stored, opens NewVodDetailsActivity, and any other value opens
                // VodDetailsActivity.
                if (Hawk.get(StringDecoder.decode("", ""), 0) == 0) {
                    openActivity(NewVodDetailsActivity.class, bundle);
                } else {
                    openActivity(VodDetailsActivity.class, bundle);
                }
            }
        });
    }

    /**
     * Loads the URL into the given view, then blurs whatever drawable the view holds at radius 60
     * when loading completes, fails or is cancelled. Because it reads the view and not the loaded
     * bitmap, a failed load blurs the error drawable set in displayOptions.
     */
    public final void loadImageInto(String url, final ImageView imageView) {
        SecurityGuard.verify(this);
        imageLoader.displayImage(url, imageView, displayOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // resetViewBeforeLoading can leave the view empty when a load is cancelled, and
                // the null check skips blurring in that case.
                Drawable drawable = imageView.getDrawable();
                if (drawable != null) {
                    Bitmap source = DrawableUtils.toBitmap(drawable);
                    Bitmap blurredBitmap = BitmapUtils.blur(source, 60);
                    imageView.setImageBitmap(blurredBitmap);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Drawable drawable = imageView.getDrawable();
                if (drawable != null) {
                    Bitmap source = DrawableUtils.toBitmap(drawable);
                    Bitmap blurredBitmap = BitmapUtils.blur(source, 60);
                    imageView.setImageBitmap(blurredBitmap);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Drawable drawable = imageView.getDrawable();
                if (drawable != null) {
                    Bitmap source = DrawableUtils.toBitmap(drawable);
                    Bitmap blurredBitmap = BitmapUtils.blur(source, 60);
                    imageView.setImageBitmap(blurredBitmap);
                }
            }
        });
    }


}
