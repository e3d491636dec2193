/*
 * Runs a search screen for a video catalogue. Keypad clicks, an intent extra, a broadcast or a
 * tapped suggestion become a query whose results are fetched page by page into a grid, while a
 * list of suggested words is fetched on a worker thread and shown in a vertical list. onCreate,
 * onResume and onPause each repeat environment checks that end the process when they fail. Worker
 * threads and HTTP callbacks hand results back through the handler or runOnUiThread. The paging
 * fields and vodDataList are shared by search, loadNextPage and initData, and search resets them
 * before each new query.
 */
package com.garmerio.video.vod.search;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.hawk.Hawk;
import com.umeng.analytics.MobclickAgent;
import com.garmerio.video.R;
import com.garmerio.video.activity.BaseActivity;
import com.garmerio.video.activity.UserActivity;
import com.garmerio.video.vip.VipActivity;
import com.garmerio.video.vod.detail.NewVodDetailsActivity;
import com.garmerio.video.vod.detail.VodDetailsActivity;
import com.garmerio.video.vod.domain.RequestVo;
import com.garmerio.video.vod.domain.VodDataInfo;
import com.garmerio.video.vod.domain.VodTypeInfo;

import app.vod.ui.ItemActionListener;
import app.vod.ui.TitleListAdapter;
import app.vod.ui.VodInfoAdapter;
import app.AppConfig;
import app.AppUtils;
import app.DateUtils;
import app.DigestUtil;
import app.Rc4Cipher;
import callback.RequestCallback;
import app.dialog.QrCodeDialog;
import model.HttpParams;
import model.HttpResponse;
import http.HttpClient;
import request.PostRequest;
import security.EnvironmentChecker;
import security.SecurityGuard;
import decoder.StringDecoder;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener interface, but its onClick is empty; keypad buttons are routed
 * through doClick by view id instead.
 */
public class SearchActivity extends BaseActivity implements
        OnClickListener {

    /**
     * Message codes for the handler below, sent from worker threads and HTTP callbacks so that
     * toasts and screen changes run on the main thread.
     */
    private static final int MSG_REQUEST_ERROR = 1;
    private static final int MSG_VIP_PROMPT = 2;
    private static final int MSG_CLIENT_LOGIN_DIALOG = 3;
    private static final int MSG_USER_PROMPT = 4;
    private static final int MSG_HOT_WORD_LOAD_SUCCESS = 5;

    /**
     * Page name passed to the analytics agent in onResume and onPause, so time spent on this
     * screen is bracketed by those two calls.
     */
    public static final String pageName = StringDecoder.decode("", "");
    public EditText inputText;
    public String defaultTitleText = "";
    /**
     * Buffer for keypad input built in doClick; the cancel branch replaces it, the delete branch
     * trims it, other keys append their tag.
     */
    public StringBuilder idxStr;
    /**
     * Set to null by search, and initData uses that null or empty state to tell a first page of
     * results from a later page to append.
     */
    public ArrayList<VodDataInfo> vodDataList;
    public VodTypeInfo vodTypeInfo;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public VodInfoAdapter adapter;

    /**
     * Starts at 20 but is replaced by the server's page size each time a later page is appended.
     */
    public int pageSize = 20;
    /**
     * Number of pages already held, from integer division; e.g. 45 items with pageSize 20 gives 2.
     */
    public int pageCount;
    /**
     * Read only from the first page of a search; loadNextPage never asks for a page beyond it.
     */
    public int totalPage;

    /**
     * Search URL prefix holding the encoded query; loadCurrentPage appends the page number and
     * request signature.
     */
    public String path = null;
    public String hotWordUrl;
    public int selectVodIdx = -1;
    /**
     * One-based page index of the last page requested.
     */
    public int currPage = 1;

    public String title = null;
    public int freeFlag = 0;

    public TextView emptyText;
    public GridView gridView;
    public TextView moreText;
    public TextView titleText;
    public TextView titleText1;
    public RecyclerView recyclerView;
    public ScrollView scrollView;
    public TitleListAdapter titleListAdapter;
    public List<String> stringList;
    public Button searchCancelBtn;
    /**
     * Set in openVodDetail; after a successful detail check, 1 opens the detail screen and 0 sends
     * the VIP prompt. Any other value does nothing.
     */
    public int vipFlag;
    /**
     * Created by the more button and the search button, and dismissed and cleared by search.
     */
    public QrCodeDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vod_search);

        //运行环境检测不通过时结束进程
        if (SecurityGuard.isTampered(this)) {
            // Ends the whole process at once when the tamper check reports a change, so the rest
            // of onCreate never runs.
            Process.killProcess(Process.myPid());
        }

        // Same exit when a proxy, VPN, root access or an emulator is detected.
        if (EnvironmentChecker.hasProxy() || EnvironmentChecker.hasVpn()|| EnvironmentChecker.isRooted() || EnvironmentChecker.isEmulator()) {
            Process.killProcess(Process.myPid());
        }

        SecurityGuard.check(this);

        IntentFilter intent_filter = new IntentFilter(StringDecoder.decode("", ""));
        // Not exported, so only broadcasts from this app reach the receiver; onDestroy unregisters
        // it.
        registerReceiver(receiver, intent_filter, Context.RECEIVER_NOT_EXPORTED);

        // Must run before getIntentData, which writes into inputText and, through search, into
        // titleText.
        setupPage();
        // A null keyword asks for the default suggestion list.
        loadHotWords(null);
        getIntentData();
        getVipInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd and onPause in onPause to time this page.
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);

        //运行环境检测不通过时结束进程
        if (SecurityGuard.isTampered(this)) {
            Process.killProcess(Process.myPid());
        }

        if (EnvironmentChecker.hasProxy() || EnvironmentChecker.hasVpn()|| EnvironmentChecker.isRooted() || EnvironmentChecker.isEmulator()) {
            Process.killProcess(Process.myPid());
        }

        SecurityGuard.check(this);
        // A statistics request is sent on every resume, not only on first start.
        postStatisticsRequest();
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);

        //运行环境检测不通过时结束进程
        if (SecurityGuard.isTampered(this)) {
            Process.killProcess(Process.myPid());
        }

        if (EnvironmentChecker.hasProxy() || EnvironmentChecker.hasVpn()|| EnvironmentChecker.isRooted() || EnvironmentChecker.isEmulator()) {
            Process.killProcess(Process.myPid());
        }

        SecurityGuard.check(this);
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
    public void onDestroy() {
        super.onDestroy();

        SecurityGuard.check(this);
        // Drops queued messages so no toast or activity start is handled after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        // Matches the registerReceiver call in onCreate; without it the receiver would leak.
        unregisterReceiver(receiver);
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    public void initViews(){

        SecurityGuard.check(this);

        idxStr = new StringBuilder();
        inputText = findViewById(R.id.input_text);
        searchCancelBtn = findViewById(R.id.search_cancel_btn);
        titleText = findViewById(R.id.head_title_text);
        emptyText = findViewById(R.id.empty_text);
        moreText = findViewById(R.id.more_current_btn);
        titleText1 = findViewById(R.id.head_title_text2);
        recyclerView = findViewById(R.id.search_title_new);
        // Vertical list that holds the suggested words once they arrive.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // 禁用选择高亮效果
        gridView = findViewById(R.id.vod_gridview);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 禁用默认选择高亮

        scrollView = findViewById(R.id.vod_scrollview);
        // The keyboard shows a Done action instead of a newline.
        inputText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        inputText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showKeyboard();
            }
        });

        inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboard(); //有焦点
                } else {
                    hideKeyboard(); //没有焦点
                }
            }
        });

        // Focus goes to the cancel button at start, so the focus listener on inputText does not
        // open the keyboard when the screen appears.
        hideKeyboard();
        searchCancelBtn.requestFocus();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Views must be looked up first because setupExtras and bindListeners use the view fields.
     */
    public void setupPage() {
        initViews();
        setupExtras();
        bindListeners();
    }

    public void setupExtras() {
    }

    public void bindListeners() {

        SecurityGuard.check(this);

        moreText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog = new QrCodeDialog(context, R.style.load_dialog_no_shadow);//创建对话框

                //显示
                loadingDialog.show();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Opening an item needs a stored value in Hawk; a missing or empty value sends the
                // user prompt, which opens UserActivity instead.
                if (Hawk.get(StringDecoder.decode("", ""), null)==null||Hawk.get(StringDecoder.decode("", ""), null).equals("")){
                    handler.sendEmptyMessage(MSG_USER_PROMPT);
                }else {
                    openVodDetail(position);
                }
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // True once the last row is visible; e.g. with 40 items and 12 visible, scrolling
                // to first visible 28 fires. It fires on each scroll event, so loadNextPage's
                // guard is what prevents repeat requests.
                if (firstVisibleItem >= totalItemCount - visibleItemCount) {
                    loadNextPage();
                }
            }
        });

        gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Handles keypad clicks by view id. Each branch that changes text writes it into inputText and
     * calls onSearchChanged, which searches on the whole field text.
     */
    public void doClick(View v) {
        int v_id = v.getId();
        // 点击取消按钮
        if (v_id == R.id.cancel_btn) {
            // Cancel throws away the buffer and empties the field.
            idxStr = new StringBuilder();
            title = StringDecoder.decode("", "");
            inputText.setText(idxStr.toString());
            onSearchChanged();
        }
        // 点击删除按钮
        else if (v_id == R.id.delete_btn) {
            // The guard keeps deleteCharAt from running on an empty buffer, where index -1 would
            // throw.
            if (idxStr.length() > 0) {
                idxStr.deleteCharAt(idxStr.length() - 1);
            }
            if (idxStr.length()<=0){
                title = StringDecoder.decode("", "");
            }
            inputText.setText(idxStr.toString());
            onSearchChanged();
        }
        // 点击查询按钮
        else if (v_id == R.id.search_btn) {
            loadingDialog = new QrCodeDialog(context, R.style.load_dialog_no_shadow);//创建对话框

            //显示
            loadingDialog.show(); }
        // 点击清空按钮
        else if (v_id == R.id.clear_btn){
            title = StringDecoder.decode("", "");
            onSearchChanged();
        }
        else {
            // Any other view supplies its tag as the typed text; e.g. tag "A" after buffer "B"
            // gives "BA".
            Object tag = v.getTag();
            idxStr.append(tag);
            inputText.setText(idxStr.toString());
            onSearchChanged();
        }
    }

    public void dismissLoading(){
        AppUtils.dismissDialog();
    }

    public void showLoading() {
        AppUtils.showDialog(this, R.string.loading);
    }

    public void loadVodList(RequestVo requestVo) {

        SecurityGuard.check(this);
        // Every path below dismisses the loading dialog: onError, a null body, and initData on
        // success.
        showLoading();
        HttpClient.get(requestVo.requestUrl).tag(StringDecoder.decode("", "")).execute(new RequestCallback() {
            @Override
            public void onError(HttpResponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showToast(context, getString(R.string.data_load_error), R.drawable.toast_fail);
                        if (vodDataList != null && vodDataList.size() > 0) {
                            // After a failed page the page index falls back to the pages held;
                            // e.g. 40 items with pageSize 20 sets currPage to 2, so the next
                            // scroll asks for page 3 again.
                            pageCount = vodDataList.size() / pageSize;
                            currPage = pageCount;
                        } else {
                            currPage = 0;
                        }
                        dismissLoading();
                    }
                });
            }

            @Override
            public void onSuccess(HttpResponse response) {
                final String result = (String) response.body();
                if (result != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // initData touches the adapter and grid, so it is posted to the UI
                            // thread.
                            initData(result);
                        }
                    });
                } else {
                    runOnUiThread(SearchActivity.this::dismissLoading);
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQUEST_ERROR:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_fail);
                    break;
                case MSG_VIP_PROMPT:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_fail);
                    startActivity(new Intent(context, VipActivity.class));
                    break;
                case MSG_CLIENT_LOGIN_DIALOG:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_fail);
                    break;
                case MSG_USER_PROMPT:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_fail);
                    startActivity(new Intent(context, UserActivity.class));
                    break;
                case MSG_HOT_WORD_LOAD_SUCCESS:
                    // Builds a fresh adapter from the shared stringList each time suggestions
                    // arrive; tapping a word runs search with it.
                    titleListAdapter = new TitleListAdapter(SearchActivity.this, stringList);
                    recyclerView.setAdapter(titleListAdapter);
                    titleListAdapter.setListener(new ItemActionListener() {
                        @Override
                        public void onItemClick(int position) {
                            search(stringList.get(position));
                        }

                        @Override
                        public void onItemFocus(int position) {
                        }
                    });
                    break;
            }
        }
    };

    public final void loadHotWords(final String keyword) {
        // The request is built and sent on a new thread, and the result comes back through
        // HotWordsCallback.
        new Thread(() -> postHotWordRequest(keyword)).start();
    }

    private void postHotWordRequest(final String keyword) {
        SecurityGuard.check(this);
        final String timestamp = DateUtils.currentUnixTime();

        // With no keyword the base URL asks for default suggestions; otherwise the keyword follows
        // the base. Both carry the timestamp encrypted with the device key, plus the plain
        // timestamp.
        if (keyword==null){
            hotWordUrl = AppConfig.avatarUrlPath + StringDecoder.decode("", "") + AppUtils.encryptWithDeviceKey(context, timestamp) + StringDecoder.decode("", "") + timestamp;
        }else {
            hotWordUrl = AppConfig.avatarUrlPath + keyword + StringDecoder.decode("", "") + AppUtils.encryptWithDeviceKey(context, timestamp) + StringDecoder.decode("", "") + timestamp;
        }

        HttpClient.get(hotWordUrl).execute(new HotWordsCallback());
    }

    public final void initData(String result) {

        SecurityGuard.check(this);
        Gson gson = new Gson();

        // The response body is decrypted before Gson parses it into the paging wrapper.
        VodTypeInfo info = gson.fromJson(SecurityGuard.decryptData(result), VodTypeInfo.class);
        if (info != null && info.getData() != null && info.getData().size() > 0) {
            // A non-empty held list means this response is a later page to append to it.
            if (vodDataList != null && vodDataList.size() > 0){
                vodTypeInfo = info;
                List<VodDataInfo> nextPageList = vodTypeInfo.getData();
                pageSize = vodTypeInfo.getPagesize();
                if (nextPageList != null && nextPageList.size() > 0) {
                    vodDataList.addAll(nextPageList);
                    // Recomputed after each append; e.g. 20 held plus 20 new with pageSize 20
                    // gives 2, which lets loadNextPage go on.
                    pageCount = vodDataList.size() / pageSize;
                    adapter.setItems(vodDataList);
                }
            }else {
                // First page: one page held, total pages stored, and the returned list becomes the
                // adapter's backing list.
                pageCount = 1;
                vodTypeInfo = info;
                totalPage = vodTypeInfo.getTotalpage();
                List<VodDataInfo> vodInfoList = vodTypeInfo.getData();
                if (vodInfoList != null && vodInfoList.size() > 0) {
                    vodDataList = (ArrayList<VodDataInfo>) vodInfoList;
                    adapter = new VodInfoAdapter(context, vodDataList, imageLoader);
                    gridView.setAdapter(adapter);
                }
            }

        } else {
            // An empty or unparsable response, even after earlier pages, shows a toast and
            // replaces the grid with an empty list.
            AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_fail);
            vodDataList = new ArrayList<VodDataInfo>();
            adapter = new VodInfoAdapter(context, vodDataList, imageLoader);
            gridView.setAdapter(adapter);
        }

        dismissLoading();
    }

    public final void openVodDetail(final int position) {

        SecurityGuard.check(this);
        final SimpleDateFormat sdf = new SimpleDateFormat(StringDecoder.decode("", ""));
        final Object userId = Hawk.get(StringDecoder.decode("", ""), null);
        final String token = (String)Hawk.get(StringDecoder.decode("", ""), "");
        final String t = DateUtils.currentUnixTime();
        // The user id and timestamp are joined, encrypted with a stored key into hex, and hashed
        // with another stored value into a checksum. The server gets both.
        String user = StringDecoder.decode("", "") + String.valueOf(userId) + StringDecoder.decode("", "") + t;
        String encodeUser = Rc4Cipher.encryptHex(user, Hawk.get(StringDecoder.decode("", ""), ""));
        String checkSum = DigestUtil.hexDigest(user + StringDecoder.decode("", "") + (String)Hawk.get(StringDecoder.decode("", ""), ""));
        // The detail-check URL is built from the base media URL and the stored token.
        final String getFlag = AppConfig.mediaBaseUrl + token + StringDecoder.decode("", "");

        //判断VIP
        String endTime = Hawk.get(StringDecoder.decode("", ""), null);
        // The VIP state comes from a stored end time. With no stored time, or when parsing fails,
        // vipFlag keeps its earlier value, which starts at 0.
        if (endTime != null && !endTime.isEmpty()) {
            Date endDate;
            try {
                endDate = sdf.parse(DateUtils.formatTime(endTime, ""));
                long endTimeLong = endDate.getTime();
                long currentTimeLong = new Date().getTime();
                // Expired and not equal to a particular stored marker: another stored value then
                // sets both flags to 1 or both to 0. A time still in the future sets vipFlag to 1.
                if (currentTimeLong >= endTimeLong && !endTime.equals(StringDecoder.decode("", ""))) {
                    if (Hawk.get(StringDecoder.decode("", ""), null).equals(StringDecoder.decode("", ""))){
                        vipFlag = 1;
                        freeFlag = 1;
                    }else {
                        vipFlag = 0;
                        freeFlag = 0;
                    }
                } else {
                    vipFlag = 1;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The request is sent whatever the flags are; they are only read in its callback.
        requestVodDetail(getFlag, encodeUser, checkSum, position);
    }

    public final void requestVodDetail(String url, String encodeUser, String checkSum, final int position) {
        HttpParams params = new HttpParams();
        params.put(StringDecoder.decode("", ""), encodeUser, new boolean[0]);
        params.put(StringDecoder.decode("", ""), checkSum, new boolean[0]);
        HttpClient.post(url).params(params).execute(new RequestCallback() {
            @Override
            public void onError(HttpResponse response) {
                handler.sendEmptyMessage(MSG_REQUEST_ERROR);
            }

            @Override
            public void onSuccess(HttpResponse response) {
                String result = (String) response.body();
                if (result != null) {
                    JSONObject jSONObject;
                    try {
                        jSONObject = new JSONObject(result);
                        int status = jSONObject.optInt(StringDecoder.decode("", ""));
                        // Only status 200 can open details, and only when vipFlag is 1; status 127
                        // is handled below, and other statuses are ignored.
                        if (status == 200) {
                            if (vipFlag == 1){
                                Intent intent = new Intent();
                                // A stored integer picks the screen: 0, or no stored value since
                                // the default is 0, gives NewVodDetailsActivity, anything else
                                // VodDetailsActivity.
                                if (Hawk.get(StringDecoder.decode("", ""), 0)==0){
                                    intent.setClass(context, NewVodDetailsActivity.class);
                                }else {
                                    intent.setClass(context, VodDetailsActivity.class);
                                }
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // Extras come from the grid item at the clicked position, so
                                // vodDataList must still hold that item when the response arrives.
                                intent.putExtra(StringDecoder.decode("", ""), vodDataList.get(position).getType());
                                intent.putExtra(StringDecoder.decode("", ""), vodDataList.get(position).getState());
                                intent.putExtra(StringDecoder.decode("", ""), vodDataList.get(position).getNextlink());
                                startActivity(intent);
                                overridePendingTransition(android.R.anim.fade_in,
                                        android.R.anim.fade_out);
                            }else if (vipFlag ==0){
                                handler.sendEmptyMessage(MSG_VIP_PROMPT);
                            }
                        } else if (status == 127) {
                            // Status 127 shows the login message and clears four stored values.
                            handler.sendEmptyMessage(MSG_CLIENT_LOGIN_DIALOG);
                            Hawk.put(StringDecoder.decode("", ""), null);
                            Hawk.put(StringDecoder.decode("", ""), null);
                            Hawk.put(StringDecoder.decode("", ""), null);
                            Hawk.put(StringDecoder.decode("", ""), null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public final void getIntentData(){
        SecurityGuard.check(this);
        Intent intent = getIntent();
        title = intent.getStringExtra(StringDecoder.decode("", ""));
        String startSearch = intent.getStringExtra(StringDecoder.decode("", ""));
        // A search starts only when the title extra equals a particular value and the start text
        // is non-empty; the text is also put into the field.
        if (title.equals(StringDecoder.decode("", ""))){
            if (!TextUtils.isEmpty(startSearch)){
                inputText.setText(startSearch);
                search(startSearch);
            }
        }
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                String msgType = intent.getStringExtra(StringDecoder.decode("", ""));
                String idx = intent.getStringExtra(StringDecoder.decode("", ""));
                // Both the message type and the search text must be present and the type must
                // match; the suggestion list is not refreshed on this path.
                if (!TextUtils.isEmpty(msgType) && msgType.equals(StringDecoder.decode("", ""))) {
                    if (!TextUtils.isEmpty(idx)) {
                        inputText.setText(idx);
                        search(idx);
                    }
                }
            }
        }
    };

    //显示键盘
    public final void showKeyboard(){
        // SHOW_FORCED opens the soft keyboard even when it was not requested by the field itself.
        getSystemService(InputMethodManager.class)
                .showSoftInput(inputText, InputMethodManager.SHOW_FORCED);
    }

    //隐藏键盘
    public final void hideKeyboard(){
        getSystemService(InputMethodManager.class)
                .hideSoftInputFromWindow(inputText.getWindowToken(), 0);
    }

    public final void search(String question){

        SecurityGuard.check(this);
        // Any open dialog from the search or more buttons is closed before the new results load.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        // These resets make initData treat the next response as a first page and let loadNextPage
        // page again from the start.
        vodDataList = null;
        currPage = 1;
        totalPage = 0;
        path = AppConfig.searchUrlPath + AppUtils.urlEncode(question);
        // An empty query shows a string resource as the header instead of the query text.
        if (question.length()>0){
            titleText.setText(question + StringDecoder.decode("", ""));
        }else {
            titleText.setText(getString(R.string.user_info));
        }
        loadCurrentPage();
    }

    public void loadCurrentPage() {
        // A new timestamp is taken for each page request, so every URL carries its own signature.
        final String timestamp = DateUtils.currentUnixTime();

        SecurityGuard.check(this);

        RequestVo requestVo = new RequestVo();
        requestVo.context = context;
        // The URL has the search prefix, the page number, the device-key signature and the
        // timestamp.
        requestVo.requestUrl = path + StringDecoder.decode("", "") + currPage + StringDecoder.decode("", "") + AppUtils.encryptWithDeviceKey(context, timestamp) + StringDecoder.decode("", "") + timestamp;
        loadVodList(requestVo);
    }

    public final void loadNextPage() {

        SecurityGuard.check(this);
        // Needs more pages on the server and no request running ahead. E.g. totalPage 5, currPage
        // 2, pageCount 2 loads page 3. Until initData raises pageCount to 3, the check 3 <= 2
        // fails, so further scroll events send nothing.
        if ((currPage < totalPage) && (currPage <= pageCount)) {
            currPage += 1;
            loadCurrentPage();
        }
    }

    public final void onSearchChanged() {

        SecurityGuard.check(this);
        Editable editable = inputText.getText();
        int len = editable.length();

        inputText.setText(editable.toString());
        // Suggestions follow the typed text, or the default list when the field is empty; the
        // search then runs on the same text, even if it is empty.
        loadHotWords(len <= 0 ? null : editable.toString());
        search(editable.toString());

    }

    /**
     * Decrypts and parses the suggestion list into the shared stringList, then tells the handler
     * to show it. Any parse or decrypt exception is only printed, and the list is left as it was.
     */
    public class HotWordsCallback extends RequestCallback {

        @Override
        public void onError(HttpResponse response) {
            handler.sendEmptyMessage(MSG_REQUEST_ERROR);
        }

        @Override
        public void onSuccess(HttpResponse response) {
            String result = (String) response.body();
            if (result != null) {
                try {
                    Type type = new HotWordsTypeToken().getType();
                    Gson gson = new Gson();
                    stringList = gson.fromJson(SecurityGuard.decryptData(result), type);
                    handler.sendEmptyMessage(MSG_HOT_WORD_LOAD_SUCCESS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * A subclass is used so Gson can read the element type List<String>, which a plain class
         * literal would lose to erasure.
         */
        class HotWordsTypeToken extends TypeToken<List<String>> {
        }
    }

    /**
     * Reports network failures with the generic error toast. On success only the status decode
     * runs, and an exception thrown there also sends the error toast.
     */
    public class StatCallback extends RequestCallback {

        @Override
        public void onError(HttpResponse response) {
            handler.sendEmptyMessage(MSG_REQUEST_ERROR);
        }

        @Override
        public void onSuccess(HttpResponse response) {
            if (response.body() != null) {
                try {
                    if (response.code() == 200 && response.body() != null) {
                        String responseStr = (String) response.body();
                        String cc = SecurityGuard.decodeStatus(responseStr);
                        cc.equals(StringDecoder.decode("", ""));
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(MSG_REQUEST_ERROR);
                }
            }
        }
    }

    public final void getVipInfo() {
        // The user-info request runs off the main thread, and its result is stored by
        // UserInfoCallback.
        new Thread(() -> postUserInfoRequest()).start();
    }

    private void postUserInfoRequest(){

        SecurityGuard.check(this);
        final String timestamp = DateUtils.currentUnixTime();
        // Builds the same encrypted user string and checksum as openVodDetail, then posts them to
        // the stored-token URL.
        final Object userId = Hawk.get(StringDecoder.decode("", ""), null);
        String user = StringDecoder.decode("", "") + String.valueOf(userId) + StringDecoder.decode("", "") + timestamp;
        String encodeUser = Rc4Cipher.encryptHex(user, Hawk.get(StringDecoder.decode("", ""), ""));
        String checkSum = DigestUtil.hexDigest(user + StringDecoder.decode("", "") + (String)Hawk.get(StringDecoder.decode("", ""), ""));
        String path = AppConfig.mediaBaseUrl + (String)Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", "");
        HttpParams params = new HttpParams();
        params.put(StringDecoder.decode("", ""), encodeUser, new boolean[0]);
        params.put(StringDecoder.decode("", ""), checkSum, new boolean[0]);
        HttpClient.post(path).params(params).execute(new UserInfoCallback());
    }

    /**
     * Errors are ignored. On status 200 the message field is decrypted with the stored key,
     * URL-decoded and parsed, and its nickname, message and code are stored in Hawk for later
     * reads such as the detail-screen choice.
     */
    public class UserInfoCallback extends RequestCallback {

        @Override
        public void onError(HttpResponse response) {

        }

        @Override
        public void onSuccess(HttpResponse response) {
            String result = (String) response.body();
            if (result != null) {
                JSONObject jSONObject;
                //解析result
                try {
                    jSONObject = new JSONObject(result);
                    int status = jSONObject.optInt(StringDecoder.decode("", ""));
                    if (status == 200) {
                        String resMessage = jSONObject.optString(StringDecoder.decode("", ""));
                        JSONObject responseJson = new JSONObject(Objects.requireNonNull(AppUtils.urlDecode(Rc4Cipher.decrypt(resMessage, Hawk.get(StringDecoder.decode("", ""), "")))));
                        int code = responseJson.optInt(StringDecoder.decode("", ""));
                        String message = responseJson.optString(StringDecoder.decode("", ""));
                        // getString throws when the nickname is missing, which skips all three
                        // writes below, because they come after it.
                        String nickName = responseJson.getString(StringDecoder.decode("", ""));

                        Hawk.put(StringDecoder.decode("", ""), nickName);
                        Hawk.put(StringDecoder.decode("", ""), message);
                        Hawk.put(StringDecoder.decode("", ""), code);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void postStatisticsRequest(){

        SecurityGuard.check(this);

        // The timestamp is taken on the calling thread before the worker thread starts.
        final String timestamp = DateUtils.currentUnixTime();
        new Thread(() -> sendStatisticsRequest(timestamp)).start();
    }

    private void sendStatisticsRequest(String timestamp) {
        // The statistics URL is joined from two stored values, the device-key signature and the
        // timestamp; empty stored values give empty parts.
        String statusUrl = Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", "") + AppUtils.encryptWithDeviceKey(context, timestamp) + StringDecoder.decode("", "") + timestamp;
        PostRequest request = HttpClient.post(statusUrl).tag(StringDecoder.decode("", ""));
        request.execute(new StatCallback());
    }
}
