/*
 * Shows the detail page for one video and launches playback from it. onCreate reads the launch
 * extras, binds the views, then requestVideoDetail fetches the detail record on a background
 * thread; the callback decrypts and parses it, may ask for a password, and renderDetail fills the
 * text, poster, source tabs, episode pages and recommendations. The selected source
 * (currentSourceIndex) and episode page (pageGroup) decide which list and start index go to
 * VideoPlayerActivity, through VideoDataManager plus intent extras. AlbumDao records of type 2
 * drive resume playback, while types 1 and 0 back the two bookmark buttons. Side threads post a
 * session request and a stats request whose callback stores a session token in Hawk.
 */
package com.garmerio.video.vod.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orhanobut.hawk.Hawk;
import com.umeng.analytics.MobclickAgent;
import com.garmerio.video.R;
import com.garmerio.video.activity.BaseActivity;
import com.garmerio.video.view.AlwaysMarqueeTextView;
import com.garmerio.video.vod.db.Album;
import com.garmerio.video.vod.domain.AboutInfo;
import com.garmerio.video.vod.domain.RequestVo;
import com.garmerio.video.vod.domain.VideoDataManager;
import com.garmerio.video.vod.domain.VideoDetailInfo;
import com.garmerio.video.vod.domain.VideoInfo;
import com.garmerio.video.vod.domain.VideoList;
import com.garmerio.video.vod.domain.VodDataInfo;
import com.garmerio.video.vod.domain.VodUrl;
import com.garmerio.video.vod.player.VideoPlayerActivity;

import app.AppConfig;
import app.AppUtils;
import app.DateUtils;
import app.DrawableUtils;
import app.DigestUtil;
import app.Rc4Cipher;

import decoder.StringDecoder;
import http.HttpClient;
import request.PostRequest;
import callback.RequestCallback;
import model.HttpResponse;
import model.HttpParams;

import dao.AlbumDao;

import app.dialog.BitmapUtils;
import app.dialog.InputDialogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import security.SecurityGuard;

import app.vod.ui.EpisodeAdapter;
import app.vod.ui.ItemActionListener;
import app.vod.ui.StringListAdapter;
import app.vod.ui.VodDataAdapter;
import app.vod.ui.VodUrlAdapter;

public class VodDetailsActivity extends BaseActivity
{
    public final int defaultSourceType = 2;
    public TextView titleView;
    public TextView pubtimeView;
    public TextView trunkView;
    public TextView directorView;
    public TextView typeView;
    public TextView introView;
    public TextView actorView;
    public TextView areaView;
    public Button playButton;
    public Button playLastButton;
    public ImageView posterView;
    public TextView updateTimeView;

    /**
     * Starts as the launch extra, is replaced by the detail's trunk only when that is non-empty,
     * and is passed to the player and saved into bookmark records.
     */
    public String trunkNumber = null;

    /**
     * One page of episodeList built by AppUtils.getVodUrlPage; the click handler turns a row into
     * an absolute index as pageGroup*10 + position, so each page is treated as ten entries.
     */
    public List selectedUrlList;

    /**
     * Lists the episodes of the selected page through vodUrlAdapter; clicking a row starts
     * playback at that episode.
     */
    public ListView sourcesListView;

    /**
     * Holds the page-range labels shown in episodeGridView, one label per group of episodes.
     */
    public StringListAdapter episodeAdapter;

    public VodUrlAdapter vodUrlAdapter;
    public EpisodeAdapter episodeTabsAdapter;

    /**
     * Page picker: choosing a cell swaps the rows shown in sourcesListView to that page.
     */
    public GridView episodeGridView;


    public GridView recommendGridView;
    /**
     * Page labels from AppUtils.buildTenPageRanges, rebuilt each time initAdapter runs with a
     * non-empty episodeList.
     */
    public List<String> episodePagesList;

    /**
     * episodeContainer, sourcesContainer and detailContainer work as panels: each toggle handler
     * shows one and hides the other two, and back returns to detailContainer.
     */
    public LinearLayout episodeContainer;

    public LinearLayout sourcesContainer;

    public LinearLayout detailContainer;



    public Button favoriteButton;
    public Button subscribeButton;
    public Button showSourcesButton;

    /**
     * Horizontal strip of source tabs fed by episodeTabsAdapter; its LinearLayoutManager is cast
     * back in the scroll logic.
     */
    public RecyclerView tabsRecyclerView;

    /**
     * Base URL of the detail request; requestVideoDetail does nothing while it is null, and a
     * recommendation click replaces it to load another video.
     */
    public String nextlink = null;
    /**
     * Filled from the detail record; while null the bookmark buttons return early and onResume
     * skips the resume lookup.
     */
    public String albumId;
    public String videoTitle;
    public String imgurl;

    public AlbumDao albumDao;
    public List<Album> albumList;
    /**
     * Page name reported to MobclickAgent in onResume and onPause.
     */
    public final String pageName = StringDecoder.decode("", "");


    /**
     * Shared singleton loader used both for the poster and for the recommendation adapter.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions options;

    public Context context;

    public VodDataAdapter vodDataAdapter;
    /**
     * Recommendation items from the detail's similar list, or from its actor list when the similar
     * list is empty.
     */
    public ArrayList<VodDataInfo> recommendArrayList = null;

    /**
     * Saved resume record (AlbumDao type 2) for albumId; non-null is the condition for showing
     * playLastButton.
     */
    public Album currentAlbum = null;

    /**
     * Index of the episode page chosen in episodeGridView; reset to 0 whenever initAdapter
     * rebuilds the pages.
     */
    public int pageGroup = 0;
    public String showName;
    public String videoFrom;
    /**
     * Launch extra compared against a fixed decoded value to choose between the favourite layout
     * and the subscribe layout; it must be set before initViews, selectSourceAt or renderDetail
     * run.
     */
    public String playMode = null;
    public int typeId;

    /**
     * Sources from the detail record; each VideoList carries its episode list, display name and
     * origin, which selectSourceAt copies out.
     */
    public List<VideoList> videoLists = null;
    public List<VodUrl> episodeList = null;

    public Button episodeListButton;

    /**
     * Becomes 1 only when the detail's vodpwd equals a fixed decoded value, and is forwarded to
     * the player.
     */
    public int passwordOk = 0;
    public String vodpwd = null;

    public int filesize = 36;
    /**
     * Index into videoLists of the active source; preset from the saved record and reset to 0 in
     * onResume when none exists.
     */
    public int currentSourceIndex = 0;

    public int usingAppPlayer2 = 90;

    /**
     * Set after a recommendation click so the next selection event clears the recommendation
     * highlight rather than moving it.
     */
    public boolean switchingVideo = false;

    /**
     * Dismisses the loading dialog opened by showLoading; every detail-callback path ends here.
     */
    public void releaseResources() {
        AppUtils.dismissDialog();
    }
    /**
     * Makes videoLists[position] the active source and copies its episodes, name and origin into
     * the fields the play handlers read. There is no bounds check, so position must be below
     * videoLists.size().
     */
    public final void selectSourceAt(int position) {
        currentSourceIndex = position;
        episodeList = videoLists.get(position).getList();
        showName = videoLists.get(position).getShow();
        videoFrom = videoLists.get(position).getFrom();

        // In the mode that matches the fixed value, the episode button appears only for sources
        // with more than one episode; this branch shows the button but never hides it.
        if(playMode.equals(StringDecoder.decode("", ""))) {
            if(episodeList!=null && episodeList.size()>1) {
                episodeListButton.setVisibility(View.VISIBLE);
            }
        }

        // The resume button belongs to the source the saved record was made on. Example: with a
        // record saved on source 1, picking tab 0 hides it and picking tab 1 shows it again.
        if(currentAlbum!=null) {
            if (currentSourceIndex == currentAlbum.getAlbumSourceType()) {
                playLastButton.setVisibility(View.VISIBLE);
            } else {
                playLastButton.setVisibility(View.GONE);
            }
        }else{
            playLastButton.setVisibility(View.GONE);
        }

        // If the episode panel is open it is rebuilt for the new source; otherwise the detail
        // panel is forced visible.
        if (episodeContainer.getVisibility() == View.VISIBLE) {
            initAdapter();
        } else {
            episodeContainer.setVisibility(View.GONE);
            detailContainer.setVisibility(View.VISIBLE);
        }
    }

    // 绑定片源标签列表并选中当前片源
    public final void setupRecommendList() {
        if(videoLists!=null && videoLists.size() > 0) {
            // Posted to the tabs view's queue, so the highlight is applied after the current
            // layout work rather than during it.
            tabsRecyclerView.post(() -> {
                episodeTabsAdapter.setItems(videoLists, currentSourceIndex);
            });

            // A saved index beyond the current list, such as source 3 when only 2 sources exist,
            // falls back to source 0 without scrolling the strip.
            if (videoLists.size() > currentSourceIndex) {
                ((LinearLayoutManager) tabsRecyclerView.getLayoutManager()).scrollToPositionWithOffset(currentSourceIndex, 0);
                selectSourceAt(currentSourceIndex);
            } else {
                selectSourceAt(0);
            }

            // Click and focus share the same scroll rule, but only a click switches the source.
            episodeTabsAdapter.setListener(new ItemActionListener() {
                @Override
                public void onItemClick(int pos) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) tabsRecyclerView.getLayoutManager();
                    // Midpoint of the visible tabs. Example: with tabs 2 to 8 visible the middle
                    // is 5, so tab 3 scrolls toward 2 and tab 6 toward 7, which keeps a
                    // neighbouring tab in view on the side the user is moving to.
                    int middle = (layoutManager.findFirstVisibleItemPosition() + layoutManager.findLastVisibleItemPosition()) / 2;
                    if (pos < middle) {
                        tabsRecyclerView.smoothScrollToPosition(pos > 0 ? pos - 1 : pos);
                    } else {
                        tabsRecyclerView.smoothScrollToPosition(pos + 1);
                    }
                    selectSourceAt(pos);
                }

                @Override
                public void onItemFocus(int pos) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) tabsRecyclerView.getLayoutManager();
                    int middle = (layoutManager.findFirstVisibleItemPosition() + layoutManager.findLastVisibleItemPosition()) / 2;
                    if (pos < middle) {
                        tabsRecyclerView.smoothScrollToPosition(pos > 0 ? pos - 1 : pos);
                    } else {
                        tabsRecyclerView.smoothScrollToPosition(pos + 1);
                    }
                }
            });
        }
    }


    /**
     * Finds every view and sets up the tabs strip; it reads playMode, so readIntentExtras has to
     * run first.
     */
    public void initViews()
    {
        AlwaysMarqueeTextView appTitle =findViewById(R.id.apptitle);
        // The title text and its colour both come from Hawk keys and default to the empty string
        // when nothing is stored.
        String titleText = Hawk.get(StringDecoder.decode("", ""), "");
        String titleColor = Hawk.get(StringDecoder.decode("", ""), "");

        // 有内容时才显示标题
        if (!titleText.equals(StringDecoder.decode("", ""))&&!TextUtils.isEmpty(titleText)) {
            // Color.parseColor throws on an unparsable string, and the catch lets the title still
            // show in its default colour.
            if (!TextUtils.isEmpty(titleColor)) {
                try {
                    appTitle.setTextColor(Color.parseColor(titleColor));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            appTitle.setText(titleText);
            appTitle.startMarquee();
        }

        posterView = findViewById(R.id.imageview);
        titleView = findViewById(R.id.videotitle);
        updateTimeView = findViewById(R.id.updatetime);
        trunkView = findViewById(R.id.trunktext);
        directorView = findViewById(R.id.director);
        typeView = findViewById(R.id.type);
        actorView= findViewById(R.id.actor);
        pubtimeView = findViewById(R.id.pubtime);
        areaView= findViewById(R.id.area);
        introView= findViewById(R.id.intro);

        playLastButton = findViewById(R.id.play_last);
        playButton = findViewById(R.id.play);

        episodeListButton= findViewById(R.id.similary);
        favoriteButton = findViewById(R.id.similary_left);
        subscribeButton= findViewById(R.id.similary_top);
        showSourcesButton = findViewById(R.id.show_sources);

        detailContainer = findViewById(R.id.detailpage);

        recommendGridView = findViewById(R.id.recomend_gripview);
        // Transparent selectors leave the focus look to the item views themselves.
        recommendGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));


        episodeContainer = findViewById(R.id.episodepage);
        sourcesContainer = findViewById(R.id.sourcepage);

        sourcesListView = findViewById(R.id.episodes2_listview);
        sourcesListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        episodeGridView = findViewById(R.id.episode_list_gridview);
        episodeGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        tabsRecyclerView = findViewById(R.id.tabs_recyclerview);
        tabsRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        tabsRecyclerView.setHasFixedSize(true);

        // A new adapter is created on every call, so running setupViews again after a
        // recommendation click resets the tabs strip.
        episodeTabsAdapter = new EpisodeAdapter(this);
        tabsRecyclerView.setAdapter(episodeTabsAdapter);

        // Only one bookmark button is shown per mode: favourite (record type 1) or subscribe
        // (record type 0).
        if(playMode.equals(StringDecoder.decode("", ""))) {
            favoriteButton.setVisibility(View.VISIBLE);
            episodeListButton.setVisibility(View.GONE);
        }
        else {
            subscribeButton.setVisibility(View.VISIBLE);
            episodeListButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the loading dialog on the calling thread, then runs the request off the main thread;
     * the dialog is closed again from VideoDetailCallback.
     */
    public void requestDetail(RequestVo requestVo) {
        showLoading();
        new Thread(() -> fetchDetailPage(requestVo)).start();
    }

    /**
     * The GET is tagged and answered by VideoDetailCallback, which hands the body back to the UI
     * thread.
     */
    private void fetchDetailPage(RequestVo requestVo) {
        HttpClient.get(requestVo.requestUrl)
                .tag(StringDecoder.decode("", "")).execute(new VideoDetailCallback(this));
    }

    /**
     * Runs requestSessionInfo on a new thread each time onResume fires.
     */
    public final void startSessionThread() {
        new Thread(this::requestSessionInfo).start();
    }

    /**
     * The POST URL joins the stored host, the stored token, the current Unix time encrypted with
     * the device key, and the plain time, with fixed separators between them. The response goes to
     * ResponseCheckCallback.
     */
    private void requestSessionInfo() {
        String currentTime = DateUtils.currentUnixTime();
        String host = Hawk.get(StringDecoder.decode("", ""), "");
        String token = Hawk.get(StringDecoder.decode("", ""), "");

        StringBuilder urlBuilder = new StringBuilder()
                .append(host)
                .append(StringDecoder.decode("", ""))
                .append(token)
                .append(StringDecoder.decode("", ""))
                .append(AppUtils.encryptWithDeviceKey(context, currentTime))
                .append(StringDecoder.decode("", ""))
                .append(currentTime);

        ((PostRequest) HttpClient.post(urlBuilder.toString())
                .tag(StringDecoder.decode("", ""))).execute(new ResponseCheckCallback(this));
    }

    /**
     * Reads the three launch extras that decide mode, trunk and detail URL, and builds the image
     * options used for the poster.
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();

        playMode = intent.getStringExtra(StringDecoder.decode("", ""));
        trunkNumber = intent.getStringExtra(StringDecoder.decode("", ""));
        nextlink = intent.getStringExtra(StringDecoder.decode("", ""));

        // Every missing, empty or failed poster load shows the same default drawable, and the
        // RGB_565 decoding uses two bytes per pixel.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.poster2_defult)          //加载图片时的图片
                .showImageForEmptyUri(R.drawable.poster2_defult)  //没有图片资源时的默认图片
                .showImageOnFail(R.drawable.poster2_defult)      //加载失败时的图片
                .resetViewBeforeLoading(true)  //设置图片在加载前是否重置、复位
                .cacheInMemory(true)  //设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)  //设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.EXACTLY)//设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .displayer(new FadeInBitmapDisplayer(300))//是否图片加载好后渐入的动画时间
                .build();
    }



    /**
     * Order matters: views must exist before listeners are bound, and the request goes last so its
     * callback finds a fully wired page. A recommendation click runs this again to load another
     * video into the same activity.
     */
    public void setupViews() {
        initViews();
        onPostSetup();
        bindClickListeners();
        requestVideoDetail();
    }

    /**
     * Empty hook called between view binding and listener binding, for subclasses.
     */
    public void onPostSetup() {}

    /**
     * The detail URL is nextlink plus the device-key-encrypted Unix time and the plain time, so
     * each request carries a fresh timestamp.
     */
    public void requestVideoDetail() {
        RequestVo vo = new RequestVo();
        vo.context = context;
        if (nextlink != null) {
            String currentTime = DateUtils.currentUnixTime();
            vo.requestUrl = nextlink + StringDecoder.decode("", "") +
                    AppUtils.encryptWithDeviceKey(context, currentTime) + StringDecoder.decode("", "") + currentTime;
            requestDetail(vo);
        }
    }

    /**
     * Rebuilds the page labels and shows page 0 of the active source. With an empty or null
     * episodeList the adapters stay as they were, but the click listeners are still attached.
     */
    public void initAdapter() {
        if(episodeList!=null && episodeList.size()>0) {
            episodePagesList = AppUtils.buildTenPageRanges(episodeList, Boolean.FALSE);
            episodeAdapter = new StringListAdapter(this, episodePagesList);
            episodeGridView.setAdapter(episodeAdapter);

            selectedUrlList = AppUtils.getVodUrlPage(episodeList, 0);
            pageGroup = 0;
            vodUrlAdapter = new VodUrlAdapter(this, selectedUrlList);
            sourcesListView.setAdapter(vodUrlAdapter);
        }


        episodeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() { //分集列表点击事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembered so the episode click can turn its row into an absolute index.
                pageGroup = position;

                selectedUrlList = AppUtils.getVodUrlPage(episodeList, position);

                vodUrlAdapter.setItems(selectedUrlList);
            }
        });

        sourcesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { //分集列表点击事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The player receives every episode of the source, not just the visible page, and
                // starts at the computed index.
                List<VideoInfo> playList = new ArrayList<>();

                // Defaults used when no resume record exists: speed 2 and zero skip positions.
                int jumpstart=0;
                int jumpend=0;
                int jumpstartpos=0;
                int speedDefault=2;

                for(int i = 0; i< episodeList.size(); i++) {
                    VideoInfo videoInfo = new VideoInfo();
                    videoInfo.title = episodeList.get(i).getTitle();
                    videoInfo.url = episodeList.get(i).getUrl();
                    playList.add(videoInfo);
                }
                // 空数组不打开
                if (playList.size() <= 0) {
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.ic_close);
                    return;
                }

                Intent intent = new Intent(VodDetailsActivity.this, VideoPlayerActivity.class);
                // The lists travel through the VideoDataManager singleton under fixed keys rather
                // than as intent extras; the player is expected to read them under the same keys.
                VideoDataManager.getInstance().set(StringDecoder.decode("", ""),videoLists);
                VideoDataManager.getInstance().set(StringDecoder.decode("", ""),playList);

                intent.putExtra(StringDecoder.decode("", ""),imgurl);
                intent.putExtra(StringDecoder.decode("", ""), playMode);
                intent.putExtra(StringDecoder.decode("", ""),trunkNumber);
                intent.putExtra(StringDecoder.decode("", ""),nextlink);
                intent.putExtra(StringDecoder.decode("", ""),albumId);
                intent.putExtra(StringDecoder.decode("", ""),videoTitle);
                intent.putExtra(StringDecoder.decode("", ""),currentSourceIndex);
                intent.putExtra(StringDecoder.decode("", ""),showName);
                intent.putExtra(StringDecoder.decode("", ""), videoFrom);
                intent.putExtra(StringDecoder.decode("", ""), typeId);
                intent.putExtra(StringDecoder.decode("", ""), passwordOk);
                // A resume record overrides the defaults with its saved speed and skip settings.
                if(currentAlbum!=null) {
                    intent.putExtra(StringDecoder.decode("", ""),currentAlbum.getAlbumSpeed());
                    intent.putExtra(StringDecoder.decode("", ""),currentAlbum.getAlbumjumpendpos());
                    intent.putExtra(StringDecoder.decode("", ""),currentAlbum.getAlbumjumpstartpos());
                    intent.putExtra(StringDecoder.decode("", ""),currentAlbum.getAlbumjumpstart());
                    jumpend = currentAlbum.getAlbumjumpend();
                } else {
                    intent.putExtra(StringDecoder.decode("", ""),speedDefault);
                    intent.putExtra(StringDecoder.decode("", ""),jumpstart);
                    intent.putExtra(StringDecoder.decode("", ""),jumpend);
                    intent.putExtra(StringDecoder.decode("", ""),jumpstartpos);
                }

                intent.putExtra(StringDecoder.decode("", ""),jumpend);
                // Converts the page and row into an episode index. Example: pageGroup 2 and row 3
                // give 2*10+3 = 23.
                int index = pageGroup*10 + position;
                intent.putExtra(StringDecoder.decode("", ""),index);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    /**
     * Runs submitPlayStats on a new thread; it is started once from onCreate.
     */
    public final void startStatsThread() {
        new Thread(() -> submitPlayStats()).start();
    }

    /**
     * Builds a payload from a fixed prefix, the stored token (String.valueOf gives the text null
     * when none is stored) and the current Unix time. It sends that payload RC4-encrypted to hex
     * together with a digest of the payload plus a stored secret, and the reply is parsed by
     * SessionTokenCallback.
     */
    private void submitPlayStats() {
        SecurityGuard.check(this);
        Object token = Hawk.get(StringDecoder.decode("", ""), null);
        StringBuilder payloadBuilder = new StringBuilder()
                .append(StringDecoder.decode("", ""))
                .append(String.valueOf(token))
                .append(StringDecoder.decode("", ""))
                .append(DateUtils.currentUnixTime());

        String payload = payloadBuilder.toString();
        String encrypted = Rc4Cipher.encryptHex(payload, Hawk.get(StringDecoder.decode("", ""), ""));
        String signature = DigestUtil.hexDigest(payload + StringDecoder.decode("", "") +
                (String) Hawk.get(StringDecoder.decode("", ""), ""));

        HttpParams params = new HttpParams();
        params.put(StringDecoder.decode("", ""), encrypted, new boolean[0]);
        params.put(StringDecoder.decode("", ""), signature, new boolean[0]);

        // The endpoint is the configured media base URL, a stored path and a fixed suffix.
        String url = AppConfig.mediaBaseUrl + (String) Hawk.get(StringDecoder.decode("", ""), "")
                + StringDecoder.decode("", "");
        ((PostRequest) HttpClient.post(url).params(params)).execute(new SessionTokenCallback(this));
    }


    /**
     * Binds every button on the page; setupViews calls it again on each reload, which replaces the
     * listeners.
     */
    public void bindClickListeners() {

        // Plays the active source from its start: unlike the episode and resume paths, no start
        // index is added.
        playButton.setOnClickListener(new View.OnClickListener() { // “播放”按钮
            @Override
            public void onClick(View v) {

                List<VideoInfo> playList = new ArrayList<>();

                // 没地址不启动
                if (episodeList == null) {
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.ic_close);
                    return;
                }

                int jumpstart=0;
                int jumpend=0;
                int jumpstartpos=0;
                int speedDefault=2;

                for(int i = 0; i< episodeList.size(); i++) {
                    VideoInfo videoInfo = new VideoInfo();
                    videoInfo.title = episodeList.get(i).getTitle();
                    videoInfo.url = episodeList.get(i).getUrl();
                    playList.add(videoInfo);
                }
                // 空数组不打开
                if (playList.size() <= 0) {
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.ic_close);
                    return;
                }

                Intent intent = new Intent(VodDetailsActivity.this, VideoPlayerActivity.class);
                VideoDataManager.getInstance().set(StringDecoder.decode("", ""),videoLists);
                VideoDataManager.getInstance().set(StringDecoder.decode("", ""),playList);
                intent.putExtra(StringDecoder.decode("", ""),imgurl);
                intent.putExtra(StringDecoder.decode("", ""), playMode);
                intent.putExtra(StringDecoder.decode("", ""),trunkNumber);
                intent.putExtra(StringDecoder.decode("", ""),albumId);
                intent.putExtra(StringDecoder.decode("", ""),nextlink);
                intent.putExtra(StringDecoder.decode("", ""),videoTitle);
                intent.putExtra(StringDecoder.decode("", ""),currentSourceIndex);
                intent.putExtra(StringDecoder.decode("", ""),showName);
                intent.putExtra(StringDecoder.decode("", ""), videoFrom);
                intent.putExtra(StringDecoder.decode("", ""), typeId);
                intent.putExtra(StringDecoder.decode("", ""), passwordOk);
                if(currentAlbum!=null) {
                    intent.putExtra(StringDecoder.decode("", ""),currentAlbum.getAlbumSpeed());
                    intent.putExtra(StringDecoder.decode("", ""),currentAlbum.getAlbumjumpendpos());
                    intent.putExtra(StringDecoder.decode("", ""),currentAlbum.getAlbumjumpstartpos());
                    intent.putExtra(StringDecoder.decode("", ""),currentAlbum.getAlbumjumpstart());
                    jumpend = currentAlbum.getAlbumjumpend();
                } else {
                    intent.putExtra(StringDecoder.decode("", ""),speedDefault);
                    intent.putExtra(StringDecoder.decode("", ""),jumpstart);
                    intent.putExtra(StringDecoder.decode("", ""),jumpend);
                    intent.putExtra(StringDecoder.decode("", ""),jumpstartpos);
                }

                intent.putExtra(StringDecoder.decode("", ""),jumpend);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // Resumes from the saved record, passing its episode index and saved time in addition to
        // the usual extras.
        playLastButton.setOnClickListener(new View.OnClickListener() { // “接着播放”按钮
            @Override
            public void onClick(View v) {

                List<VideoInfo> playList = new ArrayList<>();

                // 没地址不启动
                if (episodeList == null) {
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.ic_close);
                    return;
                }

                for(int i = 0; i< episodeList.size(); i++) {
                    VideoInfo videoInfo = new VideoInfo();
                    videoInfo.title = episodeList.get(i).getTitle();
                    videoInfo.url = episodeList.get(i).getUrl();
                    playList.add(videoInfo);
                }
                // 空数组不打开
                if (playList.size() <= 0) {
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.ic_close);
                    return;
                }

                //  进入播放页面
                Intent intent = new Intent(VodDetailsActivity.this, VideoPlayerActivity.class);
                VideoDataManager.getInstance().set(StringDecoder.decode("", ""),videoLists);
                VideoDataManager.getInstance().set(StringDecoder.decode("", ""),playList);
                intent.putExtra(StringDecoder.decode("", ""),imgurl);
                intent.putExtra(StringDecoder.decode("", ""), playMode);
                intent.putExtra(StringDecoder.decode("", ""),trunkNumber);
                intent.putExtra(StringDecoder.decode("", ""),albumId);
                intent.putExtra(StringDecoder.decode("", ""),videoTitle);
                intent.putExtra(StringDecoder.decode("", ""),currentSourceIndex);
                intent.putExtra(StringDecoder.decode("", ""),nextlink);
                intent.putExtra(StringDecoder.decode("", ""), videoFrom);
                intent.putExtra(StringDecoder.decode("", ""), typeId);
                intent.putExtra(StringDecoder.decode("", ""), passwordOk);
                intent.putExtra(StringDecoder.decode("", ""),showName);
                // Depends on currentAlbum; the visibility rules in onResume, renderDetail and
                // selectSourceAt show this button only while a record is loaded.
                intent.putExtra(StringDecoder.decode("", ""),currentAlbum.getPlayIndex());
                intent.putExtra(StringDecoder.decode("", ""),currentAlbum.getCollectionTime());
                intent.putExtra(StringDecoder.decode("", ""),currentAlbum.getAlbumSpeed());
                intent.putExtra(StringDecoder.decode("", ""),currentAlbum.getAlbumjumpendpos());
                intent.putExtra(StringDecoder.decode("", ""),currentAlbum.getAlbumjumpstartpos());
                intent.putExtra(StringDecoder.decode("", ""),currentAlbum.getAlbumjumpstart());
                intent.putExtra(StringDecoder.decode("", ""),currentAlbum.getAlbumjumpend());
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // Switches between the episode panel and the detail panel, closing the sources panel
        // either way, then rebuilds the pages from page 0.
        episodeListButton.setOnClickListener(new View.OnClickListener() { // 切换分集列表按钮
            @Override
            public void onClick(View v) {
                if(episodeContainer.getVisibility() == View.VISIBLE) {
                    episodeContainer.setVisibility(View.GONE);
                    sourcesContainer.setVisibility(View.GONE);
                    detailContainer.setVisibility(View.VISIBLE);
                } else {
                    episodeContainer.setVisibility(View.VISIBLE);
                    detailContainer.setVisibility(View.GONE);
                    sourcesContainer.setVisibility(View.GONE);
                }

                initAdapter();
            }
        });

        // Adds or removes the type 1 bookmark for albumId and flips the star icon to match what
        // was just written.
        favoriteButton.setOnClickListener(new View.OnClickListener() { // “收藏”按钮
            @Override
            public void onClick(View v) {
                if(albumId==null) return;
                if(albumDao.exists(albumId, 1)) {
                    albumDao.removeAlbum(albumId, 1);
                    favoriteButton.setBackgroundResource(R.drawable.ic_star_user_no);
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.ic_success);
                } else {
                    Album album = new Album();
                    album.setAlbumId(albumId);
                    album.setAlbumType(playMode);
                    album.setTypeId(1);
                    album.setAlbumState(trunkNumber);
                    album.setNextLink(nextlink);
                    album.setAlbumPic(imgurl);
                    album.setAlbumTitle(videoTitle);
                    albumDao.saveAlbum(album);
                    favoriteButton.setBackgroundResource(R.drawable.ic_star_user_yes);

                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.ic_success);
                }
            }
        });

        // Same toggle as the favourite button but for record type 0, used when playMode does not
        // match the fixed value.
        subscribeButton.setOnClickListener(new View.OnClickListener() { // “收藏”按钮
            @Override
            public void onClick(View v) {
                if(albumId==null) return;
                if(albumDao.exists(albumId, 0)) {
                    albumDao.removeAlbum(albumId, 0);
                    subscribeButton.setBackgroundResource(R.drawable.ic_star_no);

                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.ic_success);
                } else {
                    Album album = new Album();
                    album.setAlbumId(albumId);
                    album.setAlbumType(playMode);
                    album.setAlbumState(trunkNumber);
                    album.setNextLink(nextlink);
                    album.setTypeId(0);
                    album.setAlbumPic(imgurl);
                    album.setAlbumTitle(videoTitle);
                    albumDao.saveAlbum(album);
                    subscribeButton.setBackgroundResource(R.drawable.ic_star_yes);

                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.ic_success);
                }
            }
        });



        // Opens the sources panel or returns to details; the episode panel is closed in both
        // branches.
        showSourcesButton.setOnClickListener(new View.OnClickListener() { // “显示所有片源”按钮
            @Override
            public void onClick(View v) {
                if(sourcesContainer.getVisibility() == View.VISIBLE) {
                    sourcesContainer.setVisibility(View.GONE);
                    detailContainer.setVisibility(View.VISIBLE);
                    episodeContainer.setVisibility(View.GONE);
                } else {
                    episodeContainer.setVisibility(View.GONE);
                    sourcesContainer.setVisibility(View.VISIBLE);
                    detailContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Back first closes an open panel and returns to details; only from the detail panel does it
     * finish the activity.
     */
    @Override
    public void onBackPressed() {
        if(episodeContainer.getVisibility() == View.VISIBLE|| sourcesContainer.getVisibility()==View.VISIBLE) {
            sourcesContainer.setVisibility(View.GONE);
            episodeContainer.setVisibility(View.GONE);
            detailContainer.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    /**
     * context and albumDao are set first because later steps use them; readIntentExtras must
     * precede setupViews, since initViews reads playMode and requestVideoDetail reads nextlink.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_details);

        context = this;

        //  启动数据库
        albumDao = new AlbumDao(this);

        // The stats request starts before the extras are read; it does not use them.
        startStatsThread();

        readIntentExtras();

        //  启动页面显示
        setupViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Runs on every return to the page: the process is killed if SecurityGuard reports a risk, the
     * session request is repeated, and the resume record is reloaded so progress saved by the
     * player shows up.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(SecurityGuard.isRiskDetected(this))android.os.Process.killProcess(android.os.Process.myPid());
        SecurityGuard.check(this);

        startSessionThread();

        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);

        if(albumId!=null) {
            // Type 2 is the resume record kind, which is separate from the type 1 and type 0
            // bookmarks.
            albumList = albumDao.query(albumId, 2);
            if(albumList!=null && albumList.size()>0) {
                currentAlbum = albumList.get(0);
            }

            if(currentAlbum!=null) {
                playLastButton.setVisibility(View.VISIBLE);
                // Focus is requested now and again after 200 ms so that it still lands on the
                // button after any focus changes made while the page lays out.
                playLastButton.requestFocus();
                playLastButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playLastButton.requestFocus();
                    }
                }, 200);
            } else {
                // With no resume record the page starts on source 0 and focuses the plain play
                // button.
                currentSourceIndex = 0;
                playLastButton.setVisibility(View.GONE);
                playButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playButton.requestFocus();
                    }
                }, 200);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Applies the fade transition on stop as well as on launch.
     */
    @Override
    public void onStop() {
        super.onStop();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Closes the analytics page span opened in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    // 处理网络请求回调
    private static class VideoDetailCallback extends RequestCallback {
        /**
         * Holds the activity so the static callback can post results to it.
         */
        private final VodDetailsActivity activity;
        VideoDetailCallback(VodDetailsActivity activity) { this.activity = activity; }

        @Override
        public void onSuccess(HttpResponse resp) {
            String body = (String) resp.body();
            if(body != null) activity.runOnUiThread(new DetailLoadRunnable(this, body));
            else activity.runOnUiThread(activity::releaseResources);
        }

        @Override
        public void onError(HttpResponse resp) {
            activity.runOnUiThread(new ErrorToastRunnable(this));
        }
    }

    /**
     * Runs on the UI thread: closes the loading dialog before showing the error toast.
     */
    private static class ErrorToastRunnable implements Runnable {
        private final VideoDetailCallback callback;
        ErrorToastRunnable(VideoDetailCallback cb) { callback = cb; }
        @Override
        public void run() {
            callback.activity.releaseResources();
            AppUtils.showToast(callback.activity.context,
                    callback.activity.getString(R.string.error_request_failed), R.drawable.ic_close);
        }
    }

    /**
     * Carries the raw body to the UI thread, where handleDetailResponse decrypts and renders it.
     */
    private static class DetailLoadRunnable implements Runnable {
        private final VideoDetailCallback callback;
        private final String response;
        DetailLoadRunnable(VideoDetailCallback cb, String resp) {
            callback = cb;
            response = resp;
        }
        private void updateDetail(String responseText) {
            callback.activity.handleDetailResponse(responseText);
        }
        @Override
        public void run() {
            // Posts once more to the UI thread before handing over, so the detail is handled after
            // anything already queued there.
            callback.activity.runOnUiThread(() -> updateDetail(response));
        }
    }

    /**
     * Handles the stats reply: on a status field of 200 it RC4-decrypts the data field with a
     * stored key, URL-decodes and parses it, then stores the session token, last time and expiry
     * in Hawk.
     */
    private static class SessionTokenCallback extends RequestCallback {
        private final VodDetailsActivity activity;
        SessionTokenCallback(VodDetailsActivity activity) { this.activity = activity; }

        @Override
        public void onSuccess(HttpResponse response) {
            String payload = (String) response.body();
            // A missing body is ignored, so the previously stored token stays in place.
            if(payload == null) return;
            try {
                JSONObject root = new JSONObject(payload);
                if(root.optInt(StringDecoder.decode("", "")) == 200) {
                    String encrypted = root.optString(StringDecoder.decode("", ""));
                    JSONObject data = new JSONObject(Objects.requireNonNull(AppUtils.urlDecode(Rc4Cipher.decrypt(encrypted, Hawk.get(StringDecoder.decode("", ""), "")))));
                    int expire = data.optInt(StringDecoder.decode("", ""));
                    String lastTime = data.optString(StringDecoder.decode("", ""));
                    // getString throws JSONException when the token is absent; the catch below
                    // logs it before anything has been written to Hawk.
                    String sessionToken = data.getString(StringDecoder.decode("", ""));
                    Hawk.put(StringDecoder.decode("", ""), sessionToken);
                    Hawk.put(StringDecoder.decode("", ""), lastTime);
                    Hawk.put(StringDecoder.decode("", ""), expire);
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Failures are ignored, so the stored session values keep their earlier state.
         */
        @Override
        public void onError(HttpResponse response) {}
    }

    /**
     * Handles the session POST by running a 200 response body through
     * SecurityGuard.decodeResponse; any exception is swallowed, so this path never touches the UI.
     */
    private static class ResponseCheckCallback extends RequestCallback {
        private final VodDetailsActivity activity;
        ResponseCheckCallback(VodDetailsActivity activity) { this.activity = activity; }

        @Override
        public void onSuccess(HttpResponse response) {
            if(response.body() == null) return;
            try {
                int code = response.code();
                if(code == 200 && response.body() != null) {
                    String decode = SecurityGuard.decodeResponse((String) response.body());
                    decode.equals(StringDecoder.decode("", ""));
                }
            } catch(Exception ignored) {}
        }

        @Override
        public void onError(HttpResponse response) {}
    }

    /**
     * Modal loading dialog, closed by releaseResources.
     */
    public void showLoading() {
        AppUtils.showDialog(this, R.string.loading);
    }

    /**
     * Copies the detail into state and views. It first looks up the type 2 resume record so the
     * saved source is preselected before setupRecommendList picks a tab.
     */
    public final void renderDetail(VideoDetailInfo info) {
        String title = info.getTitle();
        videoTitle = title;
        albumId = info.getId();
        typeId = info.getTypeid();
        List<Album> albums = albumDao.query(albumId, 2);
        albumList = albums;
        if(albums!=null && albums.size()>0) {
            currentAlbum = albumList.get(0);
            currentSourceIndex = currentAlbum.getAlbumSourceType();
        }

        titleView.setText(title);
        // Arrays.toString gives the bracketed, comma-separated text of the array, or the text null
        // for a null array, and the four replace calls rewrite that text for display; the same
        // chain is used for type, actor and area.
        directorView.setText(Arrays.toString(info.getDirector()).replace(StringDecoder.decode("", ""), "")
                .replace(StringDecoder.decode("", ""), "")
                .replace(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                .replace(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        typeView.setText(Arrays.toString(info.getType()).replace(StringDecoder.decode("", ""), "")
                .replace(StringDecoder.decode("", ""), "")
                .replace(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                .replace(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        actorView.setText(Arrays.toString(info.getActor()).replace(StringDecoder.decode("", ""), "")
                .replace(StringDecoder.decode("", ""), "")
                .replace(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                .replace(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        areaView.setText(Arrays.toString(info.getArea()).replace(StringDecoder.decode("", ""), "")
                .replace(StringDecoder.decode("", ""), "")
                .replace(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                .replace(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

        // A non-empty intro gets a fixed prefix and one substitution; a null or empty intro shows
        // a fixed placeholder.
        if (info.getIntro() != null && !"".equals(info.getIntro())) {
            introView.setText(StringDecoder.decode("", "") + info.getIntro().replace(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")));
        } else {
            introView.setText(StringDecoder.decode("", ""));
        }

        imgurl = info.getImg_url();
        updateTimeView.setText(info.getPubtime());
        pubtimeView.setText(info.getPubtime());

        // An empty trunk clears the label but keeps the value from the launch extra in
        // trunkNumber.
        String trunk = info.getTrunk();
        if(!TextUtils.isEmpty(trunk)) {
            trunkNumber = trunk;
            trunkView.setText(trunk);
        } else {
            trunkView.setText("");
        }

        // Every outcome, including failure and cancel, blurs whatever drawable the view holds at
        // radius 60, so a failed load blurs the default poster.
        imageLoader.displayImage(imgurl, posterView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String uri, View view) {

            }

            @Override
            public void onLoadingFailed(String uri, View view, FailReason failReason) {

                posterView.setImageBitmap(BitmapUtils.blur(DrawableUtils.toBitmap(posterView.getDrawable()),60));
            }

            @Override
            public void onLoadingComplete(String uri, View view, Bitmap bitmap) {

                posterView.setImageBitmap(BitmapUtils.blur(DrawableUtils.toBitmap(posterView.getDrawable()),60));
            }

            @Override
            public void onLoadingCancelled(String uri, View view) {
                posterView.setImageBitmap(BitmapUtils.blur(DrawableUtils.toBitmap(posterView.getDrawable()),60));
            }
        });

        // Must be set before setupRecommendList, which reads it to build the source tabs.
        videoLists = info.getVideolist();

        // Sets the bookmark icon from the database; in the matching mode the episode button is
        // hidden here and selectSourceAt can show it again.
        if(playMode.equals(StringDecoder.decode("", ""))) {
            favoriteButton.setBackgroundResource(albumDao.exists(albumId, 1)?R.drawable.ic_star_user_yes:R.drawable.ic_star_user_no);
            episodeListButton.setVisibility(View.GONE);
        }else {
            subscribeButton.setBackgroundResource(albumDao.exists(albumId, 0)?R.drawable.ic_star_yes:R.drawable.ic_star_no);
        }

        // Similar titles take priority over titles by the same actors; when both are empty the
        // adapter keeps its previous value.
        AboutInfo aboutInfo = info.getAbout();
        if (aboutInfo != null) {
            ArrayList<VodDataInfo> similaryList = (ArrayList<VodDataInfo>) aboutInfo.getSimilary();
            ArrayList<VodDataInfo> actorList = (ArrayList<VodDataInfo>) aboutInfo.getActor();
            if (similaryList != null && similaryList.size() > 0) {
                recommendArrayList = similaryList;
                vodDataAdapter = new VodDataAdapter(context, recommendArrayList, imageLoader, false);
            } else if (actorList != null && actorList.size() > 0) {
                recommendArrayList = actorList;
                vodDataAdapter = new VodDataAdapter(context, recommendArrayList, imageLoader, false);
            }
        }

        setupRecommendList();

        recommendGridView.setAdapter(vodDataAdapter);

        recommendGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() { //推荐点击的点击事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Loads the picked recommendation into this same activity: the resume record is
                // dropped, setupViews reloads the page, and the flag marks the switch for the
                // selection listener.
                if(recommendArrayList!=null && recommendArrayList.size()>0){

                    nextlink = recommendArrayList.get(position).getNextlink();
                    currentAlbum = null;
                    playLastButton.setVisibility(View.GONE);
                    setupViews();
                    switchingVideo = true;
                }
            }
        });

        recommendGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first selection after a switch clears the highlight (index -1) and consumes
                // the flag; later selections highlight the chosen cell.
                if(switchingVideo) {
                    vodDataAdapter.setSelection(-1, switchingVideo);
                    switchingVideo = false;
                } else {
                    vodDataAdapter.setSelection(position, switchingVideo);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                vodDataAdapter.setSelection(-1, false);
            }
        });

        // Same focus rule as onResume: with a resume record focus goes to resume, otherwise to
        // play after 200 ms.
        if (currentAlbum != null) {
            playLastButton.setVisibility(View.VISIBLE);
            playLastButton.requestFocus();
            playLastButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playLastButton.requestFocus();
                }
            }, 200);
        } else {
            playLastButton.setVisibility(View.GONE);
            playButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playButton.requestFocus();
                }
            }, 200);
        }
        // Cleared after rendering, so the flag only lasts from a recommendation click until the
        // new detail has been drawn.
        switchingVideo = false;
    }

    /**
     * Closes the dialog, decrypts the body through SecurityGuard and maps it with Gson. A null
     * result, for example from empty input, leaves the page unchanged.
     */
    public final void handleDetailResponse(String responseBody) {
        releaseResources();

        Gson gson = new Gson();
        String jsonStr = SecurityGuard.decryptResponse(responseBody);
        VideoDetailInfo videoDetailInfo = gson.fromJson(jsonStr, VideoDetailInfo.class);
        if (videoDetailInfo == null) {
            return;
        }
        vodpwd = videoDetailInfo.getVodpwd();

        // A vodpwd equal to this fixed value marks the password as already satisfied for the
        // player.
        if(StringDecoder.decode("", "").equals(vodpwd)) {
            passwordOk = 1;
        }

        // 需要密码时弹窗提示输入密码
        if (!TextUtils.isEmpty(vodpwd)) {
            // The fixed vodpwd value is accepted only when a stored setting matches a fixed
            // string; otherwise a toast is shown and the page closes.
            if (vodpwd.equals(StringDecoder.decode("", "")) && !((String) Hawk.get(StringDecoder.decode("", ""), ""))
                    .equals(StringDecoder.decode("", ""))) {
                AppUtils.showToast(context, getString(R.string.tips_invalid_password), R.drawable.ic_close);
                finish();
                return;
            }

            // Any other non-empty vodpwd needs an exact match typed into the dialog; a wrong
            // entry, dismissal or cancel closes the page without rendering.
            if(!vodpwd.equals(StringDecoder.decode("", ""))) {
                InputDialogHelper.showInputDialog(this, getString(R.string.tips_input_inportant_id), new InputDialogHelper.InputCallback() {
                    @Override
                    public void onDismissed(String inputText) {

                        // Dismissal keeps the page only when the text typed matches the password.
                        if (!vodpwd.equals(inputText)) {
                            VodDetailsActivity.this.finish();
                        }
                    }
                    @Override
                    public void onConfirm(String inputText) {
                        if (vodpwd.equals(inputText)) {
                            renderDetail(videoDetailInfo);
                        } else {
                            AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.ic_close);
                            VodDetailsActivity.this.finish();
                        }
                    }

                    @Override
                    public void cancel() {
                        VodDetailsActivity.this.finish();
                    }
                });
                return;
            }
        }
        // Reached when there is no password, or when the fixed value passed the stored-setting
        // check.
        renderDetail(videoDetailInfo);
    }
}
