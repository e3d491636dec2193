/*
 * Shows a paged, filterable grid of videos for one category taken from the launch intent, and lets
 * filtering, search and detail opening go ahead only after a stored token and a membership check.
 * onCreate wires views and listeners, reads the category bean, builds the filter rows and requests
 * page one. requestPage assembles a signed URL, requestList posts it, and parseVodListData either
 * starts dataList or appends to it. Scrolling near the end calls loadMore, while filter clicks go
 * through applyFilter, which clears dataList so the next response restarts the list. Network
 * callbacks report to the UI through the numbered messages of the handler field, and several
 * listeners read loginState, which checkAndOpenItem and verifyAccount set from a stored expiry
 * time.
 */
package com.garmerio.video.vod.type;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmerio.video.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.hawk.Hawk;
import com.umeng.analytics.MobclickAgent;
import com.garmerio.video.activity.BaseActivity;
import com.garmerio.video.activity.UserActivity;
import com.garmerio.video.vip.VipActivity;
import com.garmerio.video.vod.detail.NewVodDetailsActivity;
import com.garmerio.video.vod.detail.VodDetailsActivity;
import com.garmerio.video.vod.domain.RequestVo;
import com.garmerio.video.vod.domain.VodDataInfo;
import com.garmerio.video.vod.domain.VodTypeBean;
import com.garmerio.video.vod.domain.VodTypeInfo;
import com.garmerio.video.vod.search.SearchActivity;

import app.vod.ui.GridAdapter;
import app.vod.ui.TextButtonAdapter;
import app.AppConfig;
import app.AppUtils;
import app.DateUtils;
import app.DigestUtil;
import app.Rc4Cipher;

import callback.RequestCallback;
import security.EnvironmentChecker;
import security.SecurityGuard;
import model.HttpParams;
import model.HttpResponse;
import http.HttpClient;
import request.PostRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import decoder.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context field used throughout comes from BaseActivity. The handler field is declared at the
 * end of this class.
 */
public class VodTypeActivity extends BaseActivity {

    /**
     * Empty string used as the "no filter" value for every query fragment, and as the extra passed
     * to requestPage for an unfiltered first page.
     */
    public final String placeholder = "";

    /**
     * Page name reported to MobclickAgent in onResume and onPause, so it brackets the time this
     * screen is shown.
     */
    public final String pageName = StringDecoder.decode("", "");
    /**
     * Set as the tag of every list request and stored as RequestVo.type; requestList only sends a
     * request whose type equals it.
     */
    public final String requestTag = StringDecoder.decode("", "");
    public final String prefTag = StringDecoder.decode("", "");

    /**
     * Items loaded so far across all pages. When it is null or empty, the next parsed response is
     * handled as page one and replaces the adapter; otherwise responses are appended to it.
     */
    public ArrayList dataList;

    public VodTypeInfo typeInfo;
    public VodTypeBean typeBean;
    public GridView gridView;

    public GridAdapter gridAdapter;
    /**
     * Single loader instance that is handed to every GridAdapter this screen creates.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public TextView typeTitle;
    public TextView dataCount;
    public ImageView filterToggle;
    public RecyclerView yearList;
    public RecyclerView actionList;
    public RecyclerView typeList;
    public RecyclerView subtypeList;
    public RecyclerView areaList;
    public LinearLayout subtypePanel;
    public LinearLayout typePanel;
    public LinearLayout yearPanel;
    public LinearLayout actionPanel;
    public LinearLayout areaPanel;
    public LinearLayout gridPanel;
    /**
     * Chip currently highlighted in each filter row, so the next click in that row can set it back
     * to the normal color. Null until the row is first clicked.
     */
    public TextView selectedAreaView = null;
    public TextView selectedYearView = null;
    public TextView selectedTypeView = null;
    public TextView selectedSubtypeView = null;
    public RecyclerView sortList;
    public TextView selectedSortView = null;
    public TextView sortLabel;
    /**
     * Display names for each filter row, each with an extra entry that bindFilterAdapters inserts
     * at index 0; applyFilter indexes these with the clicked position.
     */
    public List subtypeNames;
    public List areaNames;
    public List typeNames;
    public List yearNames;
    public LinearLayout filterPanel;
    /**
     * Set together with loginState by checkAndOpenItem and verifyAccount from the stored expiry
     * time.
     */
    public int freeFlag;
    /**
     * A value of 1 lets filter clicks, search and detail opening proceed; 0 sends handler message
     * 2 instead. It is set synchronously in checkAndOpenItem and verifyAccount and read through
     * getTypeId2. It starts at 0.
     */
    public int loginState;
    /**
     * Category id from the launch intent; baseUrl ends in it whenever no subclass is chosen.
     */
    public int typeId;
    public final int defaultId = -1;
    /**
     * One-based number of the last page requested. It becomes 0 when a response or error leaves
     * the list empty, and falls back to pageCount after a failed or empty follow-up page so the
     * next scroll asks again.
     */
    public int pageIndex = 1;
    public long requestTime;
    /**
     * Name passed to the search and detail screens; see loadTypeBean for how it is derived from
     * the bean name.
     */
    public String typeName = null;
    /**
     * URL query fragments for the current filters, each either placeholder or a decoded prefix
     * followed by an encoded value; filterParams is their concatenation in the order area, class,
     * year, sort.
     */
    public String areaParam = "";
    public String classParam = "";
    public String yearParam = "";
    public String sortParam = "";
    public String filterParams = "";
    /**
     * Page total reported with the first page; loadMore stops once pageIndex reaches it.
     */
    public int totalPages;
    /**
     * Pages fully present in dataList, computed as dataList.size() / pageSize. loadMore refuses
     * while pageIndex is ahead of it, which holds back a second request while one page is still in
     * flight.
     */
    public int pageCount;
    public int gridHeight;
    /**
     * Static, so every instance shares it. It starts at 30 and is replaced by the response's page
     * size each time a page is appended.
     */
    public static int pageSize = 30;
    /**
     * Category listing path: AppConfig.downloadUrlPath followed by the category id or the chosen
     * subclass id. Because it is static, getBaseUrl can read it, and SearchActivity receives it.
     */
    public static String baseUrl;

    /**
     * Static bridges, from here down to getTypeId2, let the anonymous listeners, request callbacks
     * and handler read and write this activity's fields and call its methods. Each takes the
     * activity explicitly and performs a single read, write or call. The setters return the value
     * they store.
     */
    public static TextView getSelectedSubclassView(VodTypeActivity activity) {
        return activity.selectedSubtypeView;
    }

    public static TextView setSelectedSubclassView(VodTypeActivity activity, TextView view) {
        activity.selectedSubtypeView = view;
        return view;
    }

    /**
     * Every Context getter in this group returns the same activity.context; they differ only in
     * where they are called.
     */
    public static Context getFailContext(VodTypeActivity activity) {
        return activity.context;
    }

    public static Context getVipFailContext(VodTypeActivity activity) {
        return activity.context;
    }

    /**
     * Called by each filter row click after the row's highlight is updated; applyFilter then
     * restarts the list with the new filters.
     */
    public static void onFilterSelected(VodTypeActivity activity, String key, int position) {
        activity.applyFilter(key, position);
    }

    public static TextView getSelectedAreaView(VodTypeActivity activity) {
        return activity.selectedAreaView;
    }

    public static TextView setSelectedAreaView(VodTypeActivity activity, TextView view) {
        activity.selectedAreaView = view;
        return view;
    }

    public static TextView getSelectedClassView(VodTypeActivity activity) {
        return activity.selectedTypeView;
    }

    public static TextView setSelectedClassView(VodTypeActivity activity, TextView view) {
        activity.selectedTypeView = view;
        return view;
    }

    public static TextView getSelectedYearView(VodTypeActivity activity) {
        return activity.selectedYearView;
    }

    public static TextView setSelectedYearView(VodTypeActivity activity, TextView view) {
        activity.selectedYearView = view;
        return view;
    }

    public static Context getSearchContext(VodTypeActivity activity) {
        return activity.context;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getTypeName(VodTypeActivity activity) {
        return activity.typeName;
    }

    public static void resetFilters(VodTypeActivity activity) {
        activity.resetState();
    }

    public static TextView getSelectedSortView(VodTypeActivity activity) {
        return activity.selectedSortView;
    }

    public static TextView setSelectedSortView(VodTypeActivity activity, TextView view) {
        activity.selectedSortView = view;
        return view;
    }

    public static LinearLayout getFilterPanel(VodTypeActivity activity) {
        return activity.filterPanel;
    }

    public static Context getVipContext(VodTypeActivity activity) {
        return activity.context;
    }

    public static GridView getGridView(VodTypeActivity activity) {
        return activity.gridView;
    }

    /**
     * Reached from a grid item click only after that click has found a stored token.
     */
    public static void openItemAt(VodTypeActivity activity, int position) {
        activity.checkAndOpenItem(position);
    }

    /**
     * Called from the grid scroll listener each time the last row is in view; loadMore itself
     * decides whether a request is due.
     */
    public static void loadNextPage(VodTypeActivity activity) {
        activity.loadMore();
    }

    public static void parseVodList(VodTypeActivity activity, String body) {
        activity.parseVodListData(body);
    }

    public static Context getRequestContext(VodTypeActivity activity) {
        return activity.context;
    }

    public static ArrayList getDataList(VodTypeActivity activity) {
        return activity.dataList;
    }

    public static int setPageIndex(VodTypeActivity activity, int pageIndex) {
        activity.pageIndex = pageIndex;
        return pageIndex;
    }

    public static TextView getCountView(VodTypeActivity activity) {
        return activity.dataCount;
    }

    public static int getPageCount(VodTypeActivity activity) {
        return activity.pageCount;
    }

    public static Context getDetailContext(VodTypeActivity activity) {
        return activity.context;
    }

    public static Context getUnauthContext(VodTypeActivity activity) {
        return activity.context;
    }

    public static Context getLegacyDetailContext(VodTypeActivity activity) {
        return activity.context;
    }

    public static Context getUserContext(VodTypeActivity activity) {
        return activity.context;
    }

    public static Context getLoginContext(VodTypeActivity activity) {
        return activity.context;
    }

    public static Handler getHandler(VodTypeActivity activity) {
        return activity.handler;
    }

    public static void checkAccount(VodTypeActivity activity) {
        activity.verifyAccount();
    }

    /**
     * Returns loginState, not typeId; each membership check in the click handlers reads it through
     * this getter.
     */
    public static int getTypeId2(VodTypeActivity activity) {
        return activity.loginState;
    }

    public void hideLoading() {
        AppUtils.dismissDialog();
    }

    /**
     * Looks up the panels and lists in the inflated layout and gives each filter RecyclerView a
     * horizontal LinearLayoutManager. It must run after setContentView and before loadTypeBean,
     * which fills these lists. An item view cache of 50 keeps off-screen chips bound instead of
     * rebinding them while scrolling.
     */
    public void initViews() {
        SecurityGuard.protect(this);

        typePanel = findViewById(R.id.panel_class);
        subtypePanel = findViewById(R.id.panel_subtype);
        yearPanel = findViewById(R.id.panel_year);
        actionPanel = findViewById(R.id.panel_action);
        areaPanel = findViewById(R.id.panel_area);
        typeTitle = findViewById(R.id.tv_type_title);
        // The count label stays visible only when this stored setting is non-zero; the default of
        // 0 hides it.
        int state = Hawk.get(StringDecoder.decode("", ""), 0);
        dataCount = findViewById(R.id.tv_data_count);
        if (state == 0) {
            dataCount.setVisibility(View.GONE);
        }
        filterToggle = findViewById(R.id.iv_filter_toggle);
        gridView = findViewById(R.id.gv_vod);
        // A transparent selector removes the grid's default highlight drawable behind the focused
        // item.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        filterPanel = findViewById(R.id.ll_filter_panel);
        sortLabel = filterPanel.findViewById(R.id.tv_sort_label);
        sortList = filterPanel.findViewById(R.id.rv_sort);
        sortList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        sortList.setHasFixedSize(true);
        sortList.setItemViewCacheSize(50);
        typeList = filterPanel.findViewById(R.id.rv_class);
        typeList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        typeList.setHasFixedSize(true);
        typeList.setItemViewCacheSize(50);
        yearList = filterPanel.findViewById(R.id.rv_year);
        yearList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        yearList.setHasFixedSize(true);
        yearList.setItemViewCacheSize(50);
        areaList = filterPanel.findViewById(R.id.rv_area);
        areaList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        areaList.setHasFixedSize(true);
        areaList.setItemViewCacheSize(50);
        actionList = filterPanel.findViewById(R.id.rv_action);
        actionList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        actionList.setHasFixedSize(true);
        subtypeList = filterPanel.findViewById(R.id.rv_subtype);
        subtypeList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        subtypeList.setHasFixedSize(true);
        subtypeList.setItemViewCacheSize(50);
    }

    /**
     * Shows the loading dialog, then posts vo.requestUrl. The callbacks may run off the UI thread,
     * so each branch switches back with runOnUiThread before it touches views or list state.
     */
    public void requestList(RequestVo vo) {
        SecurityGuard.protect(this);

        showLoading();
        // Without a network the dialog closes at once, and handler message 1 shows the failure
        // toast.
        if (AppUtils.isNetworkAvailable(context)) {
            // requestPage always sets type to requestTag, so its requests take this branch.
            if (Objects.equals(vo.type, requestTag)) {
                PostRequest request = HttpClient.post(vo.requestUrl);
                request.tag(requestTag);
                request.execute(new RequestCallback() {

                    @Override
                    public void onError(HttpResponse response) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                hideLoading();
                                Context ctx = getRequestContext(VodTypeActivity.this);
                                AppUtils.showToast(ctx, getString(R.string.vod_type_load_failed), R.drawable.toast_error);

                                // A failed follow-up page keeps the loaded items and rolls
                                // pageIndex back to pageCount, so the next scroll requests the
                                // same page again; for example, pageIndex 3 with pageCount 2
                                // becomes 2. With nothing loaded, pageIndex becomes 0 and the
                                // count label is set to a decoded text.
                                if (getDataList(VodTypeActivity.this) != null
                                        && getDataList(VodTypeActivity.this).size() > 0) {
                                    setPageIndex(VodTypeActivity.this, getPageCount(VodTypeActivity.this));
                                } else {
                                    setPageIndex(VodTypeActivity.this, 0);
                                    getCountView(VodTypeActivity.this).setText(StringDecoder.decode("", ""));
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(HttpResponse response) {
                        // A null body skips parsing but still closes the dialog on the UI thread.
                        String body = (String) response.body();
                        if (body != null) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    parseVodList(VodTypeActivity.this, body);
                                }
                            });
                        } else {
                            runOnUiThread(VodTypeActivity.this::hideLoading);
                        }
                    }
                });
            }
        } else {
            hideLoading();
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Posts the two signed values built by checkAndOpenItem to url and acts on the JSON code. A
     * 200 with loginState 1 opens a detail screen for the item at position, and a 200 with
     * loginState 0 sends message 2. A 127 sends message 3 and writes null to four stored entries.
     * Other codes, a null body or unparsable JSON do nothing beyond printing a stack trace. A
     * transport failure sends message 1.
     */
    public final void openDetail1(String url, String k1, String v1, int position) {

        HttpParams params = new HttpParams();
        params.put(StringDecoder.decode("",""), k1, new boolean[0]);
        params.put(StringDecoder.decode("",""), v1, new boolean[0]);

        PostRequest request = HttpClient.post(url);
        request.params(params);
        request.execute(new RequestCallback() {

            @Override
            public void onError(HttpResponse response) {
                getHandler(VodTypeActivity.this).sendEmptyMessage(1);
            }

            @Override
            public void onSuccess(HttpResponse response) {
                String body = (String) response.body();
                if (body != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.optInt(StringDecoder.decode("",""));
                        if (code == 200) {
                            // loginState was set synchronously by checkAndOpenItem before this
                            // request started; the response code only decides whether it is
                            // consulted.
                            int typeId = getTypeId2(VodTypeActivity.this);
                            if (typeId == 1) {
                                Intent intent = new Intent();
                                Context context;
                                Class detailClass;
                                // A stored setting picks the detail screen: 0, which is also the
                                // default, opens NewVodDetailsActivity, and any other value opens
                                // VodDetailsActivity.
                                int vodDetailType = Hawk.get(StringDecoder.decode("", ""), 0);
                                if (vodDetailType == 0) {
                                    context = getDetailContext(VodTypeActivity.this);
                                    detailClass = NewVodDetailsActivity.class;
                                } else {
                                    context = getLegacyDetailContext(VodTypeActivity.this);
                                    detailClass = VodDetailsActivity.class;
                                }
                                intent.setClass(context, detailClass);
                                intent.putExtra(StringDecoder.decode("",""), getTypeName(VodTypeActivity.this));
                                // position indexes dataList as it stands when the response
                                // arrives, so that list must still hold the clicked item at the
                                // same index.
                                intent.putExtra(StringDecoder.decode("",""), ((VodDataInfo) getDataList(VodTypeActivity.this).get(position)).getState());
                                intent.putExtra(StringDecoder.decode("",""), ((VodDataInfo) getDataList(VodTypeActivity.this).get(position)).getNextlink());
                                startActivity(intent);
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            } else if (typeId == 0){

                                getHandler(VodTypeActivity.this).sendEmptyMessage(2);
                            }
                        } else if (code == 127) {
                            getHandler(VodTypeActivity.this).sendEmptyMessage(3);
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

    /**
     * Sends the same request as openDetail1 and handles the codes the same way, but has no item to
     * open. A 200 only has an effect when loginState is 0, where it sends message 2. Code 127 and
     * transport failures behave as in openDetail1.
     */
    public final void verifyAccessNoOpen(String url, String k1, String v1) {

        HttpParams params = new HttpParams();
        params.put(StringDecoder.decode("",""), k1, new boolean[0]);
        params.put(StringDecoder.decode("",""), v1, new boolean[0]);

        PostRequest request = HttpClient.post(url);
        request.params(params);
        request.execute(new RequestCallback() {

            @Override
            public void onError(HttpResponse response) {
                getHandler(VodTypeActivity.this).sendEmptyMessage(1);
            }

            @Override
            public void onSuccess(HttpResponse response) {
                String body = (String) response.body();
                if (body != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.optInt(StringDecoder.decode("",""));
                        if (code == 200) {
                            int typeId = getTypeId2(VodTypeActivity.this);
                            if (typeId == 1) {
                            } else if (typeId == 0){

                                getHandler(VodTypeActivity.this).sendEmptyMessage(2);
                            }
                        } else if (code == 127) {
                            getHandler(VodTypeActivity.this).sendEmptyMessage(3);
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

    /**
     * Called from onResume. Posts to a URL built from two stored values, a device-key encryption
     * of the current Unix time and that time itself, with decoded separators between them. A 200
     * body is passed through SecurityGuard.decodeBody. Any exception in that handling, and any
     * transport failure, sends message 1.
     */
    public final void checkSession() {
        SecurityGuard.protect(this);

        String timestamp = DateUtils.currentUnixTime();
        // Pairs the plain timestamp with its device-key encryption; requestPage builds its URL in
        // the same way.
        String cipherTag = AppUtils.encryptWithDeviceKey(context, timestamp);
        PostRequest request = HttpClient.post(Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("",
                "") + Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("",
                "") + cipherTag + StringDecoder.decode("",
                "") + timestamp);

        request.tag(StringDecoder.decode("",""));
        request.execute(new RequestCallback() {

            @Override
            public void onError(HttpResponse response) {
                getHandler(VodTypeActivity.this).sendEmptyMessage(1);
            }

            @Override
            public void onSuccess(HttpResponse response) {
                if (response.body() != null) {
                    try {
                        if (response.code() == 200) {
                            if (response.body() != null) {
                                String decrypted = SecurityGuard.decodeBody((String) response.body());
                                if (decrypted.equals(StringDecoder.decode("", ""))) {
                                }
                            }
                        }
                    } catch (Exception e) {
                        getHandler(VodTypeActivity.this).sendEmptyMessage(1);
                    }
                }
            }
        });
    }

    /**
     * Reads the category bean from the launch intent, which must carry it, because it is
     * dereferenced without a null check. It sets typeId, the title, typeName and the unfiltered
     * baseUrl, then builds the filter rows and requests page one with no filter fragment. It needs
     * initViews to have run first, for typeTitle and the lists.
     */
    public final void loadTypeBean() {
        SecurityGuard.protect(this);

        typeBean = (VodTypeBean) getIntent().getSerializableExtra(StringDecoder.decode("",""));
        typeId = typeBean.getTypeId();
        typeTitle.setText(typeBean.getName());
        // When the bean name contains a decoded marker, typeName is replaced by a fixed decoded
        // name; otherwise it is the bean name unchanged.
        typeName = typeBean.getName().contains(StringDecoder.decode("", "")) ? StringDecoder.decode("", "") : typeBean.getName();
        baseUrl = AppConfig.downloadUrlPath + typeId;

        bindFilterAdapters();
        requestPage(placeholder);
    }

    /**
     * Builds six horizontal rows of text chips from typeBean. The subclass, area, class and year
     * rows each get a decoded entry inserted at index 0, and each of these rows is hidden, panel
     * and all, when the bean has no values for it. The two action entries and four sort entries
     * are fixed. Every click runs checkAccount first and then proceeds only when loginState is 1;
     * otherwise it sends message 2.
     */
    public final void bindFilterAdapters() {
        SecurityGuard.protect(this);

        List actionNames = new ArrayList();
        actionNames.add(StringDecoder.decode("", ""));
        actionNames.add(StringDecoder.decode("", ""));
        if (typeBean.getSubclass() != null && typeBean.getSubclass().size() > 0) {
            subtypeNames = new ArrayList();
            for (int i = 0; i < typeBean.getSubclass().size(); i++) {
                subtypeNames.add(((VodTypeBean.SubclassBean) typeBean.getSubclass().get(i)).getName());
            }
            subtypeNames.add(0, StringDecoder.decode("", ""));

            TextButtonAdapter subtypeAdapter = new TextButtonAdapter(context, subtypeNames, new TextButtonAdapter.OnTextClickListener() {
                @Override
                public void onTextClick(TextView textView, int position) {
                    // When a token is stored, verifyAccount updates loginState synchronously from
                    // the stored expiry before its request goes out. The check right after this
                    // call therefore reflects that local result, not the server reply.
                    checkAccount(VodTypeActivity.this);
                    int typeId = getTypeId2(VodTypeActivity.this);
                    if (typeId == 1) {
                        // Only one chip per row stays highlighted: the previously selected view
                        // goes back to the normal color before the new one is colored and
                        // remembered.
                        if (getSelectedSubclassView(VodTypeActivity.this) != null) {
                            getSelectedSubclassView(VodTypeActivity.this).setTextColor(getResources().getColor(R.color.filter_text_normal));
                        }
                        textView.setTextColor(getResources().getColor(R.color.filter_text_selected));
                        setSelectedSubclassView(VodTypeActivity.this, textView);
                        onFilterSelected(VodTypeActivity.this, StringDecoder.decode("", ""), position);
                    } else {

                        getHandler(VodTypeActivity.this).sendEmptyMessage(2);
                    }
                }
            });
            subtypeList.setAdapter(subtypeAdapter);
        } else {
            subtypePanel.setVisibility(View.GONE);
        }

        if (typeBean.getExtendArea() != null && typeBean.getExtendArea().size() > 0) {
            // new ArrayList copies the bean's values, so inserting the leading entry leaves the
            // bean's own list unchanged.
            areaNames = new ArrayList(typeBean.getExtendArea());
            areaNames.add(0, StringDecoder.decode("", ""));

            TextButtonAdapter areaAdapter = new TextButtonAdapter(context, areaNames, new TextButtonAdapter.OnTextClickListener() {
                @Override
                public void onTextClick(TextView textView, int position) {
                    checkAccount(VodTypeActivity.this);
                    int typeId = getTypeId2(VodTypeActivity.this);
                    if (typeId == 1) {
                        if (getSelectedAreaView(VodTypeActivity.this) != null) {
                            getSelectedAreaView(VodTypeActivity.this).setTextColor(getResources().getColor(R.color.filter_text_normal));
                        }
                        textView.setTextColor(getResources().getColor(R.color.filter_text_selected));
                        setSelectedAreaView(VodTypeActivity.this, textView);
                        onFilterSelected(VodTypeActivity.this, StringDecoder.decode("", ""), position);
                    } else {

                        getHandler(VodTypeActivity.this).sendEmptyMessage(2);
                    }
                }
            });
            areaList.setAdapter(areaAdapter);
        } else {
            areaPanel.setVisibility(View.GONE);
        }

        if (typeBean.getExtendClass() != null && typeBean.getExtendClass().size() > 0) {
            typeNames = new ArrayList(typeBean.getExtendClass());
            typeNames.add(0, StringDecoder.decode("", ""));

            TextButtonAdapter typeAdapter = new TextButtonAdapter(context, typeNames, new TextButtonAdapter.OnTextClickListener() {
                @Override
                public void onTextClick(TextView textView, int position) {
                    checkAccount(VodTypeActivity.this);
                    int typeId = getTypeId2(VodTypeActivity.this);
                    if (typeId == 1) {
                        if (getSelectedClassView(VodTypeActivity.this) != null) {
                            getSelectedClassView(VodTypeActivity.this).setTextColor(getResources().getColor(R.color.filter_text_normal));
                        }
                        textView.setTextColor(getResources().getColor(R.color.filter_text_selected));
                        setSelectedClassView(VodTypeActivity.this, textView);
                        onFilterSelected(VodTypeActivity.this, StringDecoder.decode("", ""), position);
                    } else {

                        getHandler(VodTypeActivity.this).sendEmptyMessage(2);
                    }
                }
            });
            typeList.setAdapter(typeAdapter);
        } else {
            typePanel.setVisibility(View.GONE);
        }

        if (typeBean.getExtendYear() != null && typeBean.getExtendYear().size() > 0) {
            yearNames = new ArrayList(typeBean.getExtendYear());
            yearNames.add(0, StringDecoder.decode("", ""));

            TextButtonAdapter yearAdapter = new TextButtonAdapter(context, yearNames, new TextButtonAdapter.OnTextClickListener() {
                @Override
                public void onTextClick(TextView textView, int position) {
                    checkAccount(VodTypeActivity.this);
                    int typeId = getTypeId2(VodTypeActivity.this);
                    if (typeId == 1) {
                        if (getSelectedYearView(VodTypeActivity.this) != null) {
                            getSelectedYearView(VodTypeActivity.this).setTextColor(getResources().getColor(R.color.filter_text_normal));
                        }
                        textView.setTextColor(getResources().getColor(R.color.filter_text_selected));
                        setSelectedYearView(VodTypeActivity.this, textView);
                        onFilterSelected(VodTypeActivity.this, StringDecoder.decode("", ""), position);
                    } else {

                        getHandler(VodTypeActivity.this).sendEmptyMessage(2);
                    }
                }
            });
            yearList.setAdapter(yearAdapter);
        } else {
            yearPanel.setVisibility(View.GONE);
        }

        TextButtonAdapter actionAdapter = new TextButtonAdapter(context, actionNames, new TextButtonAdapter.OnTextClickListener() {
            @Override
            public void onTextClick(TextView textView, int position) {
                checkAccount(VodTypeActivity.this);
                int typeId = getTypeId2(VodTypeActivity.this);
                if (typeId == 1) {
                    // Position 0 opens SearchActivity scoped to the current baseUrl and typeName.
                    // Position 1 clears the filters, reloads page one and un-highlights the area,
                    // year, class and subclass chips; the sort chip's highlight is not touched.
                    if (position == 0) {
                        Intent intent = new Intent(getSearchContext(VodTypeActivity.this), SearchActivity.class);
                        intent.putExtra(StringDecoder.decode("", ""), getBaseUrl());
                        intent.putExtra(StringDecoder.decode("", ""), getTypeName(VodTypeActivity.this));
                        startActivity(intent);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else if (position == 1) {
                        resetFilters(VodTypeActivity.this);

                        if (getSelectedAreaView(VodTypeActivity.this) != null) {
                            getSelectedAreaView(VodTypeActivity.this).setTextColor(getResources().getColor(R.color.filter_text_normal));
                        }
                        if (getSelectedYearView(VodTypeActivity.this) != null) {
                            getSelectedYearView(VodTypeActivity.this).setTextColor(getResources().getColor(R.color.filter_text_normal));
                        }
                        if (getSelectedClassView(VodTypeActivity.this) != null) {
                            getSelectedClassView(VodTypeActivity.this).setTextColor(getResources().getColor(R.color.filter_text_normal));
                        }
                        if (getSelectedSubclassView(VodTypeActivity.this) != null) {
                            getSelectedSubclassView(VodTypeActivity.this).setTextColor(getResources().getColor(R.color.filter_text_normal));
                        }

                    }
                } else {

                    getHandler(VodTypeActivity.this).sendEmptyMessage(2);
                }
            }
        });
        actionList.setAdapter(actionAdapter);

        // Four fixed sort choices; applyFilter maps positions 0 to 3 to its four sort fragments.
        List sortNames = new ArrayList();
        sortNames.add(StringDecoder.decode("", ""));
        sortNames.add(StringDecoder.decode("", ""));
        sortNames.add(StringDecoder.decode("", ""));
        sortNames.add(StringDecoder.decode("", ""));
        TextButtonAdapter adapter = new TextButtonAdapter(context, sortNames, new TextButtonAdapter.OnTextClickListener() {
            @Override
            public void onTextClick(TextView textView, int position) {
                checkAccount(VodTypeActivity.this);
                int typeId = getTypeId2(VodTypeActivity.this);
                if (typeId == 1) {
                    if (getSelectedSortView(VodTypeActivity.this) != null) {
                        getSelectedSortView(VodTypeActivity.this).setTextColor(getResources().getColor(R.color.filter_text_normal));
                    }
                    textView.setTextColor(getResources().getColor(R.color.filter_text_selected));
                    setSelectedSortView(VodTypeActivity.this, textView);
                    onFilterSelected(VodTypeActivity.this, StringDecoder.decode("", ""), position);
                } else {

                    getHandler(VodTypeActivity.this).sendEmptyMessage(2);
                }
            }
        });
        sortList.setAdapter(adapter);
    }

    /**
     * Order matters here: initViews must create the views before bindListeners attaches listeners
     * to them.
     */
    public void initAll() {
        initViews();

        onInitComplete();

        bindListeners();

        gridHeight = gridView.getHeight();
    }

    public void onInitComplete() {
        SecurityGuard.protect(this);
    }

    /**
     * Example: with totalPages 5, pageCount 2 and pageIndex 2, neither condition holds, so
     * pageIndex becomes 3 and page 3 is requested with the current filterParams. Until that page
     * arrives, 3 > 2 makes every further scroll event return here. Once pageIndex reaches
     * totalPages, no more pages are fetched. A short appended page can also leave pageCount below
     * pageIndex, which stops loading as well.
     */
    public final void loadMore() {
        SecurityGuard.protect(this);

        if ((pageIndex >= totalPages) || (pageIndex > pageCount)) {
            return;
        }
        pageIndex++;
        requestPage(filterParams);
    }

    /**
     * Builds the listing URL as baseUrl, a decoded separator, pageIndex and the filter fragment,
     * followed by the device-key encryption of the current Unix time and the plain time, each
     * after its own decoded separator. Each call takes a fresh timestamp, so a retried page gets a
     * new one.
     */
    public void requestPage(String extra) {
        SecurityGuard.protect(this);

        RequestVo vo = new RequestVo();
        vo.context = (context);
        vo.type = requestTag;
        String timestamp = DateUtils.currentUnixTime();
        String encrypted = AppUtils.encryptWithDeviceKey(context, timestamp);
        vo.requestUrl = baseUrl + StringDecoder.decode("", "") + pageIndex + extra + StringDecoder.decode("", "") + encrypted + StringDecoder.decode("", "") + timestamp;
        // Records when the request was sent.
        requestTime = System.currentTimeMillis();
        requestList(vo);
    }

    /**
     * Decodes the response with SecurityGuard.readPayload and maps it to VodTypeInfo with Gson. It
     * then starts the list or appends to it, depending on whether dataList already holds items. It
     * runs on the UI thread through requestList, and every path closes the loading dialog.
     */
    public final void parseVodListData(String jsonText) {
        String decoded = SecurityGuard.readPayload(jsonText);
        Gson gson = new Gson();
        VodTypeInfo info = gson.fromJson(decoded, VodTypeInfo.class);
        // Handles a null result or an empty item list. With items already shown, pageIndex drops
        // back to pageCount so the page can be requested again. With none, an empty adapter is
        // installed, the count shows 0 and pageIndex becomes 0.
        if (info == null || info.getData() == null || info.getData().size() <= 0) {
            if (dataList != null && dataList.size() > 0) {
                pageIndex = pageCount;
            } else {
                dataList = new ArrayList();
                dataCount.setText(StringDecoder.decode("", "") + dataList.size() + StringDecoder.decode("", ""));
                gridAdapter = new GridAdapter(context, dataList, imageLoader);
                gridView.setAdapter(gridAdapter);
                pageIndex = 0;
            }
            hideLoading();
            return;
        }
        // On the append path, pageSize comes from this response and pageCount is recomputed from
        // the total item count. For example, 60 items with a page size of 30 give 2, and 75 items
        // also give 2, because integer division drops a partial page.
        if (dataList != null && dataList.size() > 0) {
            typeInfo = info;
            pageSize = typeInfo.getPagesize();
            ArrayList data = (ArrayList) typeInfo.getData();
            if (data != null && data.size() > 0) {
                dataList.addAll(data);
                pageCount = dataList.size() / pageSize;
                gridAdapter.updateData(dataList);
            }
        } else {
            pageCount = 1;
            typeInfo = info;
            dataCount.setText(StringDecoder.decode("", "") + typeInfo.getVideonum() + StringDecoder.decode("", ""));
            totalPages = typeInfo.getTotalpage();
            ArrayList data = (ArrayList) info.getData();
            if (data != null && data.size() > 0) {
                dataList = data;
                gridAdapter = new GridAdapter(context, dataList, imageLoader);
                gridView.setAdapter(gridAdapter);
            } else {
                pageIndex = 2;
                GridAdapter.items.clear();
                gridAdapter.notifyDataSetChanged();
            }
        }
        hideLoading();
    }

    /**
     * Called once from onCreate. Builds a value from a stored entry and the Unix time and signs it
     * two ways: RC4 as hex with one stored key, and a hex digest of the value plus another stored
     * value. It posts both. On code 200 the response's encrypted field is RC4-decrypted,
     * URL-decoded and parsed as JSON, and three values from it are written to Hawk. Transport
     * errors are ignored; JSON errors are printed.
     */
    public final void fetchSession() {
        SecurityGuard.protect(this);

        String value = StringDecoder.decode("", "") + String.valueOf((Object) Hawk.get(StringDecoder.decode("", ""), null)) + StringDecoder.decode("",
                "") + DateUtils.currentUnixTime();
        String encrypted1 = Rc4Cipher.encryptHex(value, Hawk.get(StringDecoder.decode("", ""),
                ""));
        String encrypted2 = DigestUtil.hexDigest(value + StringDecoder.decode("",
                "") + Hawk.get(StringDecoder.decode("", ""), ""));

        HttpParams params = new HttpParams();
        params.put(StringDecoder.decode("",""), encrypted1, new boolean[0]);
        params.put(StringDecoder.decode("",""), encrypted2, new boolean[0]);

        PostRequest request = HttpClient.post(AppConfig.mediaBaseUrl + Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("",""));
        request.params(params);
        request.execute(new RequestCallback() {

            @Override
            public void onError(HttpResponse response) {
            }

            @Override
            public void onSuccess(HttpResponse response) {
                String body = (String) response.body();
                if (body != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.optInt(StringDecoder.decode("",""));
                        if (code == 200) {
                            String encryptedData = jsonObject.optString(StringDecoder.decode("",""));
                            String decrypted = Rc4Cipher.decrypt(encryptedData,
                                    Hawk.get(StringDecoder.decode("", ""), ""));
                            JSONObject jsonObject1 = new JSONObject(Objects.requireNonNull(AppUtils.urlDecode(decrypted)));
                            // This local freeFlag shadows the field, so only the stored Hawk entry
                            // changes here.
                            int freeFlag = jsonObject1.optInt(StringDecoder.decode("",""));
                            String nextlink = jsonObject1.optString(StringDecoder.decode("",""));
                            // Unlike the opt calls, getString throws when the key is absent, so a
                            // response without it stores none of the three values.
                            String token = jsonObject1.getString(StringDecoder.decode("",""));
                            Hawk.put(StringDecoder.decode("", ""), token);
                            Hawk.put(StringDecoder.decode("", ""), nextlink);
                            Hawk.put(StringDecoder.decode("", ""), freeFlag);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Decides loginState locally from the stored expiry time, then sends the same kind of signed
     * values as fetchSession to openDetail1, which opens the item at position on success.
     */
    public final void checkAndOpenItem(int position) {
        SecurityGuard.protect(this);

        String value = StringDecoder.decode("", "") + String.valueOf((Object) Hawk.get(StringDecoder.decode("", ""), null)) + StringDecoder.decode("",
                "") + DateUtils.currentUnixTime();
        String encrypted1 = Rc4Cipher.encryptHex(value, Hawk.get(StringDecoder.decode("", ""),
                ""));
        String encrypted2 = DigestUtil.hexDigest(value + StringDecoder.decode("",
                "") + Hawk.get(StringDecoder.decode("", ""), ""));
        String url;
        url = AppConfig.mediaBaseUrl + Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("",
                "");

        SimpleDateFormat formatter = new SimpleDateFormat(StringDecoder.decode("",""));
        try {
            String vipTime = Hawk.get(StringDecoder.decode("", ""), null);
            // With no stored expiry, loginState and freeFlag keep their previous values. Once the
            // current time reaches the parsed expiry and the stored text is not a particular
            // decoded value, a stored flag decides: a match with a decoded constant sets both to
            // 1, anything else sets both to 0. Before the expiry, loginState is 1.
            if (vipTime != null && !vipTime.isEmpty()) {
                Date mile = formatter.parse(DateUtils.formatTime(vipTime, placeholder));
                if (new Date().getTime() >= mile.getTime() && !vipTime.equals(StringDecoder.decode("",""))) {
                    String free = Hawk.get(StringDecoder.decode("", ""), null);
                    if (free.equals(StringDecoder.decode("", ""))) {

                        loginState = 1;
                        freeFlag = 1;
                    } else {

                        loginState = 0;
                        freeFlag = 0;
                    }
                } else {

                    loginState = 1;
                }
            }
            // A ParseException on the expiry skips this request entirely, so nothing opens.
            openDetail1(url, encrypted1, encrypted2, position);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every filter, action and sort chip click. Without a stored token it only sends
     * message 4, which shows a toast and opens UserActivity, and loginState stays as it was. With
     * a token, an expired stored time sets loginState and freeFlag to 0, an unexpired one sets
     * loginState to 1, and the signed check request follows through verifyAccessNoOpen.
     */
    public final void verifyAccount() {

        String token = Hawk.get(StringDecoder.decode("", ""), null);
        if (token != null && !token.equals("")) {
            SecurityGuard.protect(this);

            String value = StringDecoder.decode("", "") + String.valueOf((Object) Hawk.get(StringDecoder.decode("", ""), null)) + StringDecoder.decode("",
                    "") + DateUtils.currentUnixTime();
            String encrypted1 = Rc4Cipher.encryptHex(value, Hawk.get(StringDecoder.decode("", ""),
                    ""));
            String encrypted2 = DigestUtil.hexDigest(value + StringDecoder.decode("",
                    "") + Hawk.get(StringDecoder.decode("", ""), ""));
            String url;
            url = AppConfig.mediaBaseUrl + Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("",
                    "");

            SimpleDateFormat formatter = new SimpleDateFormat(StringDecoder.decode("",""));
            try {
                String vipTime = Hawk.get(StringDecoder.decode("", ""), null);
                if (vipTime != null && !vipTime.isEmpty()) {
                    Date mile = formatter.parse(DateUtils.formatTime(vipTime, placeholder));
                    if (new Date().getTime() >= mile.getTime() && !vipTime.equals(StringDecoder.decode("",""))) {

                        loginState = 0;
                        freeFlag = 0;
                    } else {

                        loginState = 1;
                    }
                }
                verifyAccessNoOpen(url, encrypted1, encrypted2);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return;
        }
        handler.sendEmptyMessage(4);
    }

    /**
     * key names the row that was clicked, and only the matching block runs. The other fragments
     * keep their earlier values, so filters from different rows combine. dataList is cleared first
     * so the response restarts the list at page 1.
     */
    public final void applyFilter(String key, int selectedIndex) {
        SecurityGuard.protect(this);

        dataList = null;
        pageIndex = 1;
        if (key.equals(StringDecoder.decode("",""))) {
            if (subtypeNames.get(selectedIndex).equals(StringDecoder.decode("",""))) {
                baseUrl = AppConfig.downloadUrlPath + typeId;
            } else {
                // selectedIndex - 1 undoes the entry inserted at index 0 of subtypeNames. For
                // example, chip 3 maps to subclass 2, and that subclass's id becomes the last
                // segment of baseUrl.
                baseUrl = AppConfig.downloadUrlPath + ((VodTypeBean.SubclassBean) typeBean.getSubclass().get(selectedIndex - 1)).getId();
            }
        }
        if (key.equals(StringDecoder.decode("",""))) {
            if (areaNames.get(selectedIndex).equals(StringDecoder.decode("",""))) {
                areaParam = placeholder;
            } else {
                // Any other area choice becomes a decoded prefix plus the URL-encoded name; the
                // class and year rows below follow the same pattern.
                areaParam = (StringDecoder.decode("",
                        "") + AppUtils.urlEncode(
                        (String) areaNames.get(selectedIndex)));
            }
        }
        if (key.equals(StringDecoder.decode("",""))) {
            if (typeNames.get(selectedIndex).equals(StringDecoder.decode("",""))) {
                classParam = (placeholder);
            } else {
                classParam = (StringDecoder.decode("",
                        "") + AppUtils.urlEncode(
                        (String) typeNames.get(selectedIndex)));
            }
        }
        if (key.equals(StringDecoder.decode("",""))) {
            if (yearNames.get(selectedIndex).equals(StringDecoder.decode("",""))) {
                yearParam = (placeholder);
            } else {
                yearParam = (StringDecoder.decode("",
                        "") + AppUtils.urlEncode(
                        (String) yearNames.get(selectedIndex)));
            }
        }
        if (key.equals(StringDecoder.decode("",""))) {
            // Positions outside 0 to 3 leave sortParam unchanged.
            switch (selectedIndex) {
                case 0:
                    sortParam = StringDecoder.decode("","");
                    break;
                case 1:
                    sortParam = StringDecoder.decode("","");
                    break;
                case 2:
                    sortParam = StringDecoder.decode("","");
                    break;
                case 3:
                    sortParam = StringDecoder.decode("","");
                    break;
            }
        }
        // loadMore also sends this concatenation with every later page, so follow-up pages keep
        // the same filters.
        filterParams = areaParam + classParam + yearParam + sortParam;
        requestPage(filterParams);
    }

    /**
     * Attaches the filter toggle, the long press, item click and scroll handling to the views
     * created by initViews.
     */
    public void bindListeners() {
        SecurityGuard.protect(this);

        filterToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VodTypeActivity.this.toggleFilterPanel();
            }
        });
        // A long press on any grid item opens the filter panel and moves focus into it, as the
        // open branch of toggleFilterPanel does.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                getFilterPanel(VodTypeActivity.this).setVisibility(View.VISIBLE);
                getGridView(VodTypeActivity.this).clearFocus();
                getGridView(VodTypeActivity.this).setFocusable(false);
                return getFilterPanel(VodTypeActivity.this).requestFocus();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid clicks need a stored token; without one, message 4 sends the user to
                // UserActivity.
                String token = Hawk.get(StringDecoder.decode("", ""), null);
                if (token == null || token.equals("")) {
                    getHandler(VodTypeActivity.this).sendEmptyMessage(4);
                    return;
                }
                openItemAt(VodTypeActivity.this, position);
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // remaining is the number of items above the visible window. For example, with 30
                // items and 12 visible, remaining is 18, and a page load is attempted once the
                // first visible item reaches 18. When every item fits on screen, remaining is 0
                // and nothing loads.
                int remaining = totalItemCount - visibleItemCount;
                if (remaining != 0 && firstVisibleItem >= remaining) {
                    loadNextPage(VodTypeActivity.this);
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
     * Focus follows visibility. Opening the panel makes the grid unfocusable so D-pad focus lands
     * in the panel, and closing it makes the grid focusable again. A stored token is required;
     * otherwise message 4 is sent.
     */
    public void toggleFilterPanel() {
        SecurityGuard.protect(this);

        String token = Hawk.get(StringDecoder.decode("", ""), null);
        if (token == null || token.equals("")) {
            handler.sendEmptyMessage(4);
            return;
        }
        if (filterPanel.getVisibility() != View.VISIBLE) {
            filterPanel.setVisibility(View.VISIBLE);
            gridView.clearFocus();
            gridView.setFocusable(false);
            filterPanel.requestFocus();
        } else {
            filterPanel.clearFocus();
            filterPanel.setVisibility(View.GONE);
            gridView.setFocusable(true);
        }
    }

    /**
     * Restores the unfiltered category URL, clears the area, class and year fragments and
     * filterParams, then requests page one. sortParam keeps its value, so it rejoins filterParams
     * on the next applyFilter call.
     */
    public final void resetState() {
        dataList = null;
        pageIndex = 1;
        baseUrl = AppConfig.downloadUrlPath + typeId;
        areaParam = placeholder;
        classParam = placeholder;
        yearParam = placeholder;
        filterParams = placeholder;
        requestPage(placeholder);
    }

    public void showLoading() {
        AppUtils.showDialog(this, R.string.vod_type_loading);
    }

    /**
     * The tamper and environment checks end the process before any view or network setup. After
     * that the call order is fixed: initAll creates views and listeners, loadTypeBean needs those
     * views and sends the first page request, and fetchSession refreshes the stored session
     * values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_type);

        if (SecurityGuard.isTampered(this)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        if (EnvironmentChecker.isEmulator() || EnvironmentChecker.isRooted() || EnvironmentChecker.isDebugged() || EnvironmentChecker.isHooked()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        SecurityGuard.protect(this);

        findViewById(R.id.vod_type_root).setBackgroundResource(R.drawable.settings_background);
        initAll();
        loadTypeBean();
        fetchSession();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes an open filter panel first and consumes the key, so a second Back is
                // needed to leave the screen.
                if (filterPanel.getVisibility() == View.VISIBLE) {
                    filterPanel.clearFocus();
                    filterPanel.setVisibility(View.GONE);
                    gridView.setFocusable(true);
                    return true;
                }
                // With the panel closed, Back falls through to the default handling, with a fade
                // transition set.
                VodTypeActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            // Menu toggles the panel through the same token-checked path as the toggle icon.
            case KeyEvent.KEYCODE_MENU:
                toggleFilterPanel();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page started in onResume, then repeats the tamper and environment
        // checks that onCreate runs.
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
        if (SecurityGuard.isTampered(this)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        if (EnvironmentChecker.isEmulator() || EnvironmentChecker.isRooted() || EnvironmentChecker.isDebugged() || EnvironmentChecker.isHooked()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        SecurityGuard.protect(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
        if (SecurityGuard.isTampered(this)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // The session check runs each time the screen comes back to the foreground, not only on
        // first creation.
        checkSession();
    }

    @Override
    public void onStop() {
        super.onStop();
        VodTypeActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Bound to the looper of the thread that constructs the activity, which is the main thread, so
     * network callbacks use it to reach the UI. Message 1 shows a failure toast; 2 shows a toast
     * and opens VipActivity; 3 shows a toast only; 4 shows a toast and opens UserActivity. Other
     * values are ignored.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 4:
                    AppUtils.showToast(getUserContext(VodTypeActivity.this), StringDecoder.decode("", ""), R.drawable.toast_error);
                    VodTypeActivity.this.startActivity(new Intent(getLoginContext(VodTypeActivity.this), UserActivity.class));
                    break;
                case 3:
                    AppUtils.showToast(getUnauthContext(VodTypeActivity.this), StringDecoder.decode("", ""), R.drawable.toast_error);
                    break;
                case 2:
                    AppUtils.showToast(getVipFailContext(VodTypeActivity.this), StringDecoder.decode("", ""), R.drawable.toast_error);
                    VodTypeActivity.this.startActivity(new Intent(getVipContext(VodTypeActivity.this), VipActivity.class));
                    break;
                case 1:
                    AppUtils.showToast(getFailContext(VodTypeActivity.this), StringDecoder.decode("", ""), R.drawable.toast_error);
                    break;
            }
        }
    };
}
