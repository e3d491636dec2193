/*
 * Shows one video's detail page with an embedded player fragment, its play sources, an episode
 * list split into pages, and related items. onCreate starts a background play-info request, reads
 * the intent extras and calls initAll, which builds the popup and views, wires the buttons and
 * requests the detail URL built from nextLink. DetailCallback hands the body to parseDetail, which
 * decrypts and parses it, applies the password gate and calls bindDetailInfo. bindDetailInfo
 * restores saved progress, fills the views and calls setupPager, which loads a source's episodes
 * and opens the player. Most state lives in public fields shared with the callbacks, the adapters
 * and the player fragment.
 */
package com.garmerio.video.vod.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentContainerView;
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
import com.garmerio.video.view.VerticalScrollView;
import com.garmerio.video.vod.db.Album;
import com.garmerio.video.vod.domain.AboutInfo;
import com.garmerio.video.vod.domain.RequestVo;
import com.garmerio.video.vod.domain.VideoDataManager;
import com.garmerio.video.vod.domain.VideoDetailInfo;
import com.garmerio.video.vod.domain.VideoInfo;
import com.garmerio.video.vod.domain.VideoList;
import com.garmerio.video.vod.domain.VodDataInfo;
import com.garmerio.video.vod.domain.VodUrl;
import com.garmerio.video.vod.player.controller.VodPlayerFragment;

import app.AppConfig;
import app.AppUtils;
import app.DateUtils;
import app.DrawableUtils;
import app.DigestUtil;
import app.Rc4Cipher;
import app.dialog.BitmapUtils;
import app.dialog.InputDialogHelper;
import app.vod.ui.EpisodeAdapter;
import app.vod.ui.ItemActionListener;
import app.vod.ui.ItemSelectAdapter;
import app.vod.ui.VodDataAdapter;
import app.vod.ui.VodUrlListAdapter;

import model.HttpParams;
import request.GetRequest;
import request.PostRequest;
import decoder.StringDecoder;
import security.SecurityGuard;
import dao.AlbumDao;
import http.HttpClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 视频详情
 */
public class NewVodDetailsActivity extends BaseActivity implements VodPlayerFragment.PlaybackListener,
    ItemSelectAdapter.OnItemSelectListener,
    VodUrlListAdapter.OnUrlSelectListener {
    public final String pageName = StringDecoder.decode("", "");
    public Context context;
    /**
     * Rows returned by albumDao.query(vodId, 2) in bindDetailInfo; only the first row is read, and
     * it supplies the saved playback progress.
     */
    public List albums;
    public int pageIndex = 0;
    /**
     * Detail URL taken from the intent or from a clicked related item; loadNextDetail sends no
     * request while it is null.
     */
    public String nextLink = null;
    /**
     * Starts as the intent extra and is replaced by the detail's vodpwd in parseDetail; a
     * non-empty value gates the page.
     */
    public String vodPassword = null;
    public String vodId;
    /**
     * Page ranges over episodeList built by AppUtils.buildPageRanges and shown in pageRecycler.
     */
    public List pages;
    public String title;
    public String imageUrl;
    public Button favoriteButton;
    public Button subscribeButton;
    public List episodeList = null;
    public String show;
    public int defaultPageSize = 36;
    public RecyclerView pageRecycler, episodeRecycler;
    /**
     * Episode index the user last chose. loadEpisodes falls back to 0 when it is past the end of
     * the loaded source's list.
     */
    public int currentIndex = 0;
    public RecyclerView sourceRecycler;
    /**
     * Adapter for the play sources in sourceRecycler, whatever its type name says; episodeAdapter
     * below lists the episodes of the loaded source.
     */
    public EpisodeAdapter sourceAdapter;
    public VodUrlListAdapter episodeAdapter;
    public ItemSelectAdapter pageAdapter;
    /**
     * VideoList entries from the detail response, one per play source; set by bindDetailInfo.
     */
    public List sources = null;
    /**
     * Restored from the saved album record. setupPager loads this source only when it is below
     * sources.size().
     */
    public int sourceIndex = 0; //播放源 索引
    public String userAgent;

    public TextView directorView, actorView, castView, areaView, titleView, typeView, pubtimeView, trunkView, pubtimeAltView, titleLabel, trunkLabel, introView;
    public GridView episodeGrid;
    public ImageView posterView;
    public Button shareButton, fullscreenButton;

    public AlbumDao albumDao;
    public View popupView;
    public PopupWindow episodePopup;
    /**
     * Default display size in pixels; the episode popup is stretched to it.
     */
    public int screenHeight, screenWidth;

    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions displayOptions;
    public VodDataAdapter aboutAdapter;

    public FrameLayout popupParent;
    public int typeId;
    public ArrayList recommendList = null;
    /**
     * Passed to the player as the selected group. It is reset to 1 when the user picks a source or
     * an episode, and set from groupIndex in onGroupChanged.
     */
    public int selectedRange = 1;

    public VodPlayerFragment playerController = null;
    public int playMode = 2;
    public String albumState = null;
    public String albumType = null;
    /**
     * Set to 1 in parseDetail for one particular vodpwd value and passed to the player.
     */
    public int vipFlag = 0;
    public String sourceFrom = "";
    /**
     * jumpStart, jumpEnd and the two position fields below are restored from the saved album and
     * passed to the player unchanged.
     */
    public int jumpStart = 0;
    public int jumpEnd = 0;
    public List videoInfos = null;
    public LinearLayout bottomLayout;
    public int thumbWidth = 90;

    /**
     * Resume position handed to the player. It is restored from the saved album, captured from the
     * player when the source is switched during playback, and reset to 0 when an episode or a
     * related item is picked.
     */
    public int collectionTime = 0;
    public int jumpStartPos = 0;
    public int jumpEndPos = 0;
    public int episodeIndex = 0;
    public int savedIndex = 0;
    public String pendingKey = null;
    public String pendingShow = null;
    public String pendingFrom = null;
    public boolean initialized = false;
    public boolean playbackStarted = false;
    /**
     * Number of episodes per page range. loadEpisodes recomputes it, and onItemSelected uses it to
     * turn a page index into the position of that page's first episode.
     */
    public int episodePageSize = 10;
    public int retryCount = 0;
    public int albumSpeed = 2;
    public Album currentAlbum = null;
    public int selectedPosition = 0;
    public FragmentContainerView playerContainer;
    public View playerPanel;
    public boolean isFullscreen = false;
    /**
     * The windowed and fullscreen layout params of the player container, both captured lazily by
     * toggleFullscreen.
     */
    public ViewGroup.LayoutParams normalLayoutParams = null;
    public ViewGroup.LayoutParams fullLayoutParams = null;
    public int sortOrder = 0;
    public int screenMode = 0;
    public boolean hasFocus = false;
    public boolean detailLoaded = false;
    /**
     * Source index that was active before the most recent source click; also set when progress is
     * restored.
     */
    public int lastSourceType = 0;
    public VerticalScrollView detailScrollView;



    /**
     * Switches the episode UI to the source at index. It copies the source's episodes into
     * VideoInfo title and URL pairs for the player, chooses the page size, and posts the page and
     * episode lists to their adapters. When play is true it also opens the player at episodeIndex.
     * Any exception, such as an index out of range or a null sources list, is printed and ends the
     * method partway.
     */
    public final void loadEpisodes(int index, boolean play) {
        // Reset on every call so that a size widened for a previous source does not carry over.
        episodePageSize = 10;
        try {
            episodeList = ((VideoList) sources.get(index)).getList();
            show = ((VideoList) sources.get(index)).getShow();
            sourceFrom = ((VideoList) sources.get(index)).getFrom();
            // A null or empty episode list leaves the previous pages, episodes and videoInfos in
            // place.
            if (episodeList != null && episodeList.size() > 0) {
                videoInfos = new ArrayList();
                for (int i = 0; i < episodeList.size(); ++i) {
                    VideoInfo videoInfo = new VideoInfo();
                    videoInfo.title = ((VodUrl) episodeList.get(i)).getTitle();
                    videoInfo.url = ((VodUrl) episodeList.get(i)).getUrl();
                    videoInfos.add(videoInfo);
                }
                if (videoInfos == null || videoInfos.size() <= 0) {
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.icon_error);
                    return;
                }
                // Keeps the chosen episode only if it exists in this source; for example,
                // currentIndex 12 with 8 episodes falls back to 0.
                episodeIndex = episodeList.size() > currentIndex ? currentIndex : 0;
                int len = episodeList.size();
                // size counts full pages of 10. For example, 150 episodes give size 15 and pages
                // of 20; 250 give 25 and pages of 30; 450 give 45 and pages of 50. 100 give size
                // 10, which is not above 10, so pages stay at 10.
                int size = len / episodePageSize;
                // widen the page size for long episode lists
                if (size > 10) {
                    if (size > 10 && size < 20) {
                        episodePageSize = 20;
                    } else if (size >= 20 && size < 30) {
                        episodePageSize = 30;
                    } else if (size >= 30 && size < 40) {
                        episodePageSize = 40;
                    } else if (size >= 40) {
                        episodePageSize = 50;
                    }
                }
                pages = AppUtils.buildPageRanges(episodeList, episodePageSize, Boolean.FALSE);
                // Adapter updates are posted to each RecyclerView's message queue, so they run on
                // the UI thread after the current callback returns.
                pageRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        pageAdapter.setItems(pages);
                    }
                });
                episodeRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        episodeAdapter.setItems(episodeList, episodeIndex);
                    }
                });
                // The 200 ms delay runs after the posted setItems calls, so the scroll targets the
                // new list.
                episodeRecycler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        episodeRecycler.scrollToPosition(episodeIndex);
                    }
                }, 200);
                if (play) openPlayer(episodeIndex);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only dismisses the shared loading dialog opened by showLoading. It runs before parsing, and
     * on null or failed detail responses.
     */
    public void resetCache() {
        AppUtils.dismissDialog();
    }

    /**
     * Fills the source list, loads the saved source (or source 0) with playback, and installs the
     * click and focus handlers for sources. Nothing happens when sources is null or empty.
     */
    public final void setupPager() {
        if (sources != null && sources.size() > 0) {
            sourceRecycler.post(new Runnable() {
                @Override
                public void run() {
                    sourceAdapter.setItems(sources, sourceIndex);
                }
            });
            int last = sources.size();
            int loadIndex = 0;
            // A saved sourceIndex past the end of the list makes the page load source 0, but
            // sourceIndex itself keeps its value, and that value still reaches the adapter and the
            // player bundle.
            if (last > sourceIndex) {
                sourceRecycler.scrollToPosition(sourceIndex);
                loadIndex = sourceIndex;
            }
            loadEpisodes(loadIndex, true);

            sourceAdapter.setListener(new ItemActionListener() {
                @Override
                public void onItemClick(int position) {
                    // Captures the current playback position so that it reaches the player bundle
                    // for the new source. This relies on playerController, which initViews
                    // creates.
                    if (playerController.player.isPlaying()) {
                        collectionTime = (int) playerController.player.getCurrentPosition();
                    }
                    lastSourceType = sourceIndex;
                    sourceIndex = position;
                    selectedRange = 1;
                    loadEpisodes(position, true);
                }

                @Override
                public void onItemFocus(int position) {
                    // Keeps the focused source away from the edges of the list. For example, with
                    // items 3 to 9 visible, mid is 6; focusing item 4 scrolls to 3 and focusing
                    // item 8 scrolls to 9. The cast relies on the LinearLayoutManager set in
                    // initViews.
                    LinearLayoutManager lm = (LinearLayoutManager) sourceRecycler.getLayoutManager();
                    int mid = (lm.findFirstVisibleItemPosition() + lm.findLastVisibleItemPosition()) / 2;
                    if (position < mid) {
                        if (position <= 0) {
                            sourceRecycler.smoothScrollToPosition(position);
                        } else {
                            sourceRecycler.smoothScrollToPosition(position - 1);
                        }

                    } else {
                        sourceRecycler.smoothScrollToPosition(position + 1);
                    }
                    // Focusing a source previews its episodes without playback; sourceIndex
                    // changes only on a click.
                    loadEpisodes(position, false);

                }
            });
        }
    }

    /**
     * Binds the views, shows the optional marquee banner and puts a new VodPlayerFragment into the
     * player container. popupView must already be inflated by setupPopup and albumType must be
     * non-null, because both are dereferenced here.
     */
    public void initViews() {
        AlwaysMarqueeTextView topbanner = findViewById(R.id.topbanner);
        String bannerText = Hawk.get(StringDecoder.decode("", ""), "");
        String bannerColor = Hawk.get(StringDecoder.decode("", ""), "");
        if (!TextUtils.isEmpty(bannerText)) {
            // The color is applied only when the banner text differs from one decoded value and a
            // color is stored; a color that fails to parse is printed and the default is kept.
            if (!bannerText.equals(StringDecoder.decode("", "")) && !TextUtils.isEmpty(bannerColor)) {
                try {
                    topbanner.setTextColor(Color.parseColor(bannerColor));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            topbanner.setText(bannerText);
            topbanner.startMarquee();
        }

        playerContainer = findViewById(R.id.player_container);
        playerPanel = findViewById(R.id.panel_player);
        // Each call, including the one made through initAll after a related-item click, creates a
        // new fragment instance and swaps it in.
        playerController = new VodPlayerFragment(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.player_container, playerController).commit();
        // A separate transaction shows the fragment and is committed while allowing state loss.
        getSupportFragmentManager().beginTransaction().show(playerController).commitAllowingStateLoss();

        posterView = findViewById(R.id.iv_poster);
        titleView = findViewById(R.id.tv_title);
        pubtimeView = findViewById(R.id.txt_pub_time);
        trunkView = findViewById(R.id.txt_trunk);
        directorView = findViewById(R.id.txt_director);
        typeView = findViewById(R.id.txt_type);
        actorView = findViewById(R.id.txt_actor);
        pubtimeAltView = findViewById(R.id.txt_label);
        areaView = findViewById(R.id.txt_area);
        fullscreenButton = findViewById(R.id.btn_fullscreen);
        fullscreenButton.requestFocus();
        favoriteButton = findViewById(R.id.bt_favorite);
        subscribeButton = findViewById(R.id.bt_subscribe);
        shareButton = findViewById(R.id.bt_episode);
        introView = popupView.findViewById(R.id.txt_intro);
        titleLabel = popupView.findViewById(R.id.txt_popup_title);
        trunkLabel = popupView.findViewById(R.id.txt_popup_trunk);
        castView = popupView.findViewById(R.id.txt_actor_detailed);

        episodeGrid = findViewById(R.id.lv_episodes);
        detailScrollView = findViewById(R.id.detail_scroll);

        popupParent = findViewById(R.id.root);
        episodeGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

        sourceRecycler = findViewById(R.id.list_sources);
        sourceRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        sourceRecycler.setHasFixedSize(true);
        sourceAdapter = new EpisodeAdapter(this);
        sourceRecycler.setAdapter(sourceAdapter);
        bottomLayout = findViewById(R.id.bottomLayout);

        episodeRecycler = findViewById(R.id.list_episodes);
        episodeRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        episodeRecycler.setHasFixedSize(true);
        episodeAdapter = new VodUrlListAdapter(this, this);
        episodeRecycler.setAdapter(episodeAdapter);

        pageRecycler = findViewById(R.id.list_pages);
        pageRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        pageRecycler.setHasFixedSize(true);
        pageAdapter = new ItemSelectAdapter(this, this);
        pageRecycler.setAdapter(pageAdapter);

        // Only one of the favorite and subscribe buttons becomes visible, chosen by album type;
        // bindDetailInfo makes the same test to set that button's icon.
        if (albumType.equals(StringDecoder.decode("", ""))) {
            favoriteButton.setVisibility(View.VISIBLE);
        } else {
            subscribeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the loading dialog on the calling thread, then runs the request on a new thread. Every
     * outcome of DetailCallback reaches resetCache, which dismisses the dialog.
     */
    public void startDetailRequest(RequestVo mRequestVo) {
        showLoading();
        new Thread(() -> fetchDetail(mRequestVo)).start();
    }

    /**
     * Reads the default display's size and stores it for the popup in setClickListeners.
     */
    public final void readScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
    }

    /**
     * Runs checkVodAccess on a new thread; onResume calls this each time the activity resumes.
     */
    public final void startAccessCheck() {
        new Thread(() -> checkVodAccess()).start();
    }

    /**
     * Reads the album type, state, detail link and password from the intent. It also builds the
     * poster options: the default cover for stub, empty URI and failure, memory and disk caching,
     * exact scaling, RGB_565 and a 300 ms fade-in. It must run before initAll, which reads
     * albumType and nextLink.
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        albumType = intent.getStringExtra(StringDecoder.decode("", ""));
        albumState = intent.getStringExtra(StringDecoder.decode("", ""));
        nextLink = intent.getStringExtra(StringDecoder.decode("", ""));
        vodPassword = intent.getStringExtra(StringDecoder.decode("", ""));
        displayOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_cover)
                .showImageForEmptyUri(R.drawable.default_cover)
                .showImageOnFail(R.drawable.default_cover)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    /**
     * The order matters: the popup must exist before initViews looks up views inside it, and the
     * listeners need the views. A related-item click calls this again to reload the page for a new
     * nextLink.
     */
    public void initAll() {
        readScreenSize();
        setupPopup();
        initViews();
        setClickListeners();
        loadNextDetail();
    }

    /**
     * Packs the current detail and progress state into a Bundle for the player fragment and stores
     * the episode and source lists in VideoDataManager. Nothing happens when videoInfos is null or
     * empty, and sources must be non-null because its size goes into the bundle.
     */
    public final void openPlayer(int index) {
        episodeIndex = index;
        if (videoInfos != null && videoInfos.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putString(StringDecoder.decode("", ""), imageUrl);
            bundle.putString(StringDecoder.decode("", ""), albumType);
            bundle.putString(StringDecoder.decode("", ""), albumState);
            bundle.putString(StringDecoder.decode("", ""), nextLink);
            bundle.putString(StringDecoder.decode("", ""), vodPassword);
            bundle.putString(StringDecoder.decode("", ""), vodId);
            bundle.putString(StringDecoder.decode("", ""), title);
            bundle.putInt(StringDecoder.decode("", ""), sourceIndex);
            bundle.putString(StringDecoder.decode("", ""), show);
            bundle.putString(StringDecoder.decode("", ""), sourceFrom);
            bundle.putInt(StringDecoder.decode("", ""), playMode);
            bundle.putInt(StringDecoder.decode("", ""), index);
            bundle.putInt(StringDecoder.decode("", ""), collectionTime);
            bundle.putInt(StringDecoder.decode("", ""), jumpEndPos);
            bundle.putInt(StringDecoder.decode("", ""), jumpStartPos);
            bundle.putInt(StringDecoder.decode("", ""), jumpStart);
            bundle.putInt(StringDecoder.decode("", ""), jumpEnd);
            bundle.putInt(StringDecoder.decode("", ""), sources.size());
            bundle.putInt(StringDecoder.decode("", ""), typeId);
            bundle.putInt(StringDecoder.decode("", ""), vipFlag);
            bundle.putInt(StringDecoder.decode("", ""), selectedRange);

            // The episode and source lists are stored under decoded keys in the shared
            // VideoDataManager instead of the Bundle.
            VideoDataManager.getInstance().set(StringDecoder.decode("", ""), videoInfos);
            VideoDataManager.getInstance().set(StringDecoder.decode("", ""), sources);
            // readArguments is called directly on the fragment instance created in initViews.
            playerController.readArguments(bundle);
        }
    }

    /**
     * Inflates the popup and sets it up. The BitmapDrawable background with outside touch enabled
     * lets a touch outside the popup dismiss it, and focusable lets the popup take key events.
     */
    public void setupPopup() {
        popupView = View.inflate(this, R.layout.popup_container, null);
        episodePopup = new PopupWindow(popupView);
        episodePopup.setBackgroundDrawable(new BitmapDrawable());
        episodePopup.setOutsideTouchable(true);
        episodePopup.setAnimationStyle(R.style.popup_anim_style);
        episodePopup.setTouchable(true);
        episodePopup.setFocusable(true);
    }

    /**
     * Builds the detail URL from nextLink, two decoded separators, the device-key encryption of
     * the current Unix time and the time itself. It then starts the request; with a null nextLink
     * nothing is sent and no dialog is shown.
     */
    public void loadNextDetail() {

        RequestVo mRequestVo = new RequestVo();
        mRequestVo.context = context;
        if (nextLink != null) {
            String timestamp = DateUtils.currentUnixTime();
            mRequestVo.requestUrl = nextLink + StringDecoder.decode("", "") + AppUtils.encryptWithDeviceKey(this.context, timestamp) + StringDecoder.decode("", "") + timestamp;
            startDetailRequest(mRequestVo);
        }
    }

    /**
     * A click on a page item scrolls the episode list so that the page's first episode sits at the
     * left edge; for example, page 2 with 20 episodes per page scrolls to position 40.
     */
    @Override
    public void onItemSelected(int position) {
        if (episodeRecycler.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) episodeRecycler.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(position * episodePageSize, 0);
        }
    }

    /**
     * When scrolling stops with the last item visible, that item's next-right focus is pointed at
     * itself, so D-pad right stays on the last item. Earlier scroll listeners are cleared first so
     * that repeated calls do not stack listeners.
     */
    public final void addScrollListener(RecyclerView recyclerView) {
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                        if (lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1) {
                            View lastChildView = recyclerView.getLayoutManager().findViewByPosition(lastVisibleItemPosition);
                            if (lastChildView != null) {
                                int nextRightId = lastChildView.getId();
                                lastChildView.setNextFocusRightId(nextRightId);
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
     * Dismisses the dialog, decrypts the body with SecurityGuard and maps it to VideoDetailInfo
     * with Gson; a null result returns without binding. An empty vodpwd binds at once. One vodpwd
     * value finishes the activity with a login hint unless a Hawk setting equals a given value. A
     * vodpwd different from another value opens a password prompt instead of binding.
     */
    public final void parseDetail(String body) {
        resetCache();
        Gson gson = new Gson();
        String json = body;

        json = SecurityGuard.decryptText(json);
        final VideoDetailInfo detailInfo = gson.fromJson(json, VideoDetailInfo.class);
        if (detailInfo == null) {
            return;
        }
        vodPassword = detailInfo.getVodpwd();
        // vipFlag is assigned only here, so once set to 1 it keeps that value for any later detail
        // loaded in the same activity.
        if (StringDecoder.decode("", "").equals(vodPassword)) {
            vipFlag = 1;
        }
        if (!TextUtils.isEmpty(vodPassword)) {
            if (vodPassword.equals(StringDecoder.decode("", "")) && !((String) Hawk.get(StringDecoder.decode("", ""), "")).equals(StringDecoder.decode("", ""))) {
                AppUtils.showToast(context, getString(R.string.log_pass_hint), R.drawable.icon_error);
                finish();
                return;
            }

            if (!vodPassword.equals(StringDecoder.decode("", ""))) {
                // parseDetail returns right after the dialog is shown. Binding happens later, and
                // only from onConfirm when the input matches the password; a wrong input, a
                // cancel, or a dismiss whose text does not match finishes the activity.
                InputDialogHelper.showInputDialog(this, getString(R.string.input_pass_hint), new InputDialogHelper.InputCallback() {
                    @Override
                    public void onDismissed(String text) {
                        if (!vodPassword.equals(text)) {
                            NewVodDetailsActivity.this.finish();
                        }
                    }

                    @Override
                    public void onConfirm(String input) {
                        if (vodPassword.equals(input)) {
                            bindDetailInfo(detailInfo);
                        } else {
                            AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.icon_error);
                            NewVodDetailsActivity.this.finish();
                        }
                    }

                    @Override
                    public void cancel() {
                        NewVodDetailsActivity.this.finish();
                    }
                });
                return;
            }
        }
        bindDetailInfo(detailInfo);
    }

    /**
     * Runs requestPlayInfo on a new thread. onCreate starts it before the intent is read, so it
     * relies only on context.
     */
    public final void startPlayInfoRequest() {
        new Thread(() -> requestPlayInfo()).start();
    }

    /**
     * The player fragment gets first claim on every non-null key event; only events it does not
     * handle reach normal dispatch and focus movement.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event != null && playerController != null && playerController.handleKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Wires the focus guard for the source list and the fullscreen, favorite, subscribe and popup
     * buttons. Favorite and subscribe toggle an AlbumDao record for vodId with type 1 and type 0
     * respectively and switch the button icon. Both do nothing until bindDetailInfo has set vodId.
     */
    public void setClickListeners() {
        addScrollListener(sourceRecycler);
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFullscreen();
            }
        });
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vodId == null) return;
                int favType = 1;
                if (albumDao.exists(vodId, favType)) {
                    albumDao.removeAlbum(vodId, favType);
                    favoriteButton.setBackgroundResource(R.drawable.guide_a_edit);
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.icon_accomplish);
                } else {
                    Album album = new Album();
                    album.setAlbumId(vodId);
                    album.setAlbumType(albumType);
                    album.setTypeId(favType);
                    album.setAlbumState(albumState);
                    album.setNextLink(nextLink);
                    album.setAlbumPic(imageUrl);
                    album.setAlbumTitle(title);

                    albumDao.saveAlbum(album);

                    favoriteButton.setBackgroundResource(R.drawable.guide_playing);
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.icon_accomplish);
                }
            }
        });
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vodId == null) return;
                int favType = 0;
                if (albumDao.exists(vodId, favType)) {
                    albumDao.removeAlbum(vodId, favType);
                    subscribeButton.setBackgroundResource(R.drawable.guide_album_add);
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.icon_accomplish);
                } else {
                    Album album = new Album();
                    album.setAlbumId(vodId);
                    album.setAlbumType(albumType);
                    album.setAlbumState(albumState);
                    album.setNextLink(nextLink);
                    album.setTypeId(favType);
                    album.setAlbumPic(imageUrl);
                    album.setAlbumTitle(title);
                    albumDao.saveAlbum(album);

                    subscribeButton.setBackgroundResource(R.drawable.guide_album_edit);
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.icon_accomplish);
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is shown at the bottom of the root layout and then resized to the full
                // screen size stored by readScreenSize.
                if (episodePopup != null) {
                    episodePopup.showAtLocation(popupParent, Gravity.BOTTOM, 0, 0);
                    episodePopup.update(0, 0, screenWidth, screenHeight);
                }
            }
        });
    }

    /**
     * Updates both indices and the adapter highlight, then scrolls to the item after 200 ms,
     * without opening the player.
     */
    @Override
    public void onEpisodeSelected(final int idx) {
        currentIndex = idx;
        episodeIndex = idx;
        episodeAdapter.select(idx);
        episodeRecycler.postDelayed(new Runnable() {
            @Override
            public void run() {
                episodeRecycler.scrollToPosition(idx);
            }
        }, 200);
    }

    public void showLoading() {
        AppUtils.showDialog(this, R.string.fetching_info);
    }

    /**
     * Shows a toast with the show text of the source at position, only when a Hawk flag equals 1.
     * The value is cast to int, so the stored value must be an Integer.
     */
    public final void showCurrentShow(int position) {
        if (((int) Hawk.get(StringDecoder.decode("", ""), 0)) == 1) {
            AppUtils.showToast(context, StringDecoder.decode("", "") + ((VideoList) sources.get(position)).getShow() + StringDecoder.decode("", ""), R.drawable.icon_error);
        }
    }

    /**
     * Toggles the player between windowed and fullscreen. The fullscreen params are FrameLayout
     * params, so the container's parent is expected to be a FrameLayout. Going fullscreen hides
     * the panel, bottom bar, detail scroll view and source list. Going back shows them, reloads
     * the current source's episodes without playback and refocuses the fullscreen button after 200
     * ms. The player is told the new state last.
     */
    public final void toggleFullscreen() {
        if (normalLayoutParams == null) {
            normalLayoutParams = playerContainer.getLayoutParams();
        }
        if (fullLayoutParams == null) {
            fullLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        isFullscreen = !isFullscreen;
        ViewGroup.LayoutParams params = isFullscreen ? fullLayoutParams : normalLayoutParams;
        playerContainer.setLayoutParams(params);
        playerPanel.setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
        bottomLayout.setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
        detailScrollView.setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
        sourceRecycler.setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
        if (!isFullscreen) {
            loadEpisodes(sourceIndex, false);

            fullscreenButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fullscreenButton.requestFocus();
                }
            }, 200);

        }
        playerController.onFullWindowChanged(isFullscreen);
    }

    /**
     * Copies the parsed detail into fields and views, restores saved progress, sets up the related
     * items, and then calls setupPager, which starts playback.
     */
    public final void bindDetailInfo(VideoDetailInfo info) {
        title = info.getTitle();
        vodId = info.getId();
        typeId = info.getTypeid();

        // Records of type 2, apart from the favorite type 1 and subscribe type 0 used elsewhere,
        // supply source, episode, speed, skip points and resume time. Without such a record the
        // indices keep their current values.
        albums = albumDao.query(vodId, 2);
        if (albums != null && albums.size() > 0) {
            currentAlbum = (Album) albums.get(0);
            sourceIndex = currentAlbum.getAlbumSourceType();
            episodeIndex = currentAlbum.getPlayIndex();
            albumSpeed = currentAlbum.getAlbumSpeed();
            jumpEndPos = currentAlbum.getAlbumjumpendpos();
            jumpStartPos = currentAlbum.getAlbumjumpstartpos();
            jumpStart = currentAlbum.getAlbumjumpstart();
            jumpEnd = currentAlbum.getAlbumjumpend();
            collectionTime = currentAlbum.getCollectionTime();
        }
        // currentIndex must hold the restored episode before setupPager calls loadEpisodes, which
        // falls back to 0 when it is out of range.
        currentIndex = episodeIndex;
        lastSourceType = sourceIndex;

        titleView.setText(this.title);
        titleLabel.setText(this.title);
        // Each array is turned into text by Arrays.toString and then passed through four decoded
        // replacements; a null array first becomes the text null.
        directorView.setText(Arrays.toString(info.getDirector()).replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), StringDecoder.decode("", "")).replace(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        typeView.setText(Arrays.toString(info.getType()).replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), StringDecoder.decode("", "")).replace(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        actorView.setText(Arrays.toString(info.getActor()).replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            .replace(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        castView.setText(StringDecoder.decode("", "") + Arrays.toString(info.getActor()).replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), "")
            .replace(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            .replace(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        );
        areaView.setText(Arrays.toString(info.getArea()).replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), StringDecoder.decode("", "")).replace(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        // A null or empty intro shows a decoded fallback text instead.
        if (info.getIntro() != null && !"".equals(info.getIntro()))
            introView.setText(StringDecoder.decode("", "") + info.getIntro().replace(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        else introView.setText(StringDecoder.decode("", ""));
        pubtimeView.setText(info.getPubtime());
        pubtimeAltView.setText(info.getPubtime());
        String trunk = info.getTrunk();
        if (!TextUtils.isEmpty(trunk)) {
            // A non-empty trunk also overwrites albumState, which is later saved with album
            // records and passed to the player.
            albumState = trunk;
            trunkView.setText(trunk);
            trunkLabel.setText(trunk);
        } else {
            trunkView.setText("");
            trunkLabel.setText("");
        }
        imageUrl = info.getImg_url();
        // On completion, failure and cancel alike, the poster is replaced by a blurred copy of
        // whatever drawable the view holds at that moment; on failure that is the default cover
        // from displayOptions.
        imageLoader.displayImage(imageUrl, posterView, displayOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                posterView.setImageBitmap(BitmapUtils.blur(DrawableUtils.toBitmap(posterView.getDrawable()), 60));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                posterView.setImageBitmap(BitmapUtils.blur(DrawableUtils.toBitmap(posterView.getDrawable()), 60));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                posterView.setImageBitmap(BitmapUtils.blur(DrawableUtils.toBitmap(posterView.getDrawable()), 60));
            }
        });
        sources = info.getVideolist();
        // The icon shows whether a favorite (type 1) or subscribe (type 0) record already exists
        // for this vodId.
        if (albumType.equals(StringDecoder.decode("", ""))) {
            favoriteButton.setBackgroundResource(albumDao.exists(vodId, 1) ? R.drawable.guide_playing : R.drawable.guide_a_edit);
        } else {
            subscribeButton.setBackgroundResource(albumDao.exists(vodId, 0) ? R.drawable.guide_album_edit : R.drawable.guide_album_add);
        }
        // Similar items are preferred, and actor items are used only when the similar list is
        // empty. When both are empty, recommendList and aboutAdapter keep their previous values,
        // which can be null.
        AboutInfo aboutInfo = info.getAbout();
        if (aboutInfo != null) {
            ArrayList<VodDataInfo> similaryList = (ArrayList<VodDataInfo>) aboutInfo.getSimilary();
            ArrayList<VodDataInfo> actorList = (ArrayList<VodDataInfo>) aboutInfo.getActor();
            if (similaryList != null && similaryList.size() > 0) {
                recommendList = similaryList;
                aboutAdapter = new VodDataAdapter(context, recommendList, imageLoader, true);
            } else if (actorList != null && actorList.size() > 0) {
                recommendList = actorList;
                aboutAdapter = new VodDataAdapter(context, recommendList, imageLoader, true);
            }
        }
        setupPager();
        episodeGrid.setAdapter(aboutAdapter);
        // A click on a related item reloads the whole page for its link. initAll runs first and
        // only queues the request, so the resets below are in place before the new detail reaches
        // bindDetailInfo, where a saved record can overwrite them again.
        episodeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (recommendList != null && recommendList.size() > 0) {
                    nextLink = ((VodDataInfo) recommendList.get(position)).getNextlink();
                    currentAlbum = null;
                    playerController.stopPlayback();
                    initAll();
                    collectionTime = 0;
                    episodeIndex = 0;
                    sourceIndex = 0;
                    pendingSelect = true;
                }
            }
        });
        episodeGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first selection event after a related-item click clears the highlight with
                // -1 and resets the flag; later events highlight the selected position.
                if (pendingSelect) {
                    aboutAdapter.setSelection(-1, pendingSelect);
                    pendingSelect = false;
                } else aboutAdapter.setSelection(position, pendingSelect);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                aboutAdapter.setSelection(-1, false);
            }
        });

        // Cleared at the end of every bind, so after the new detail loads, selection events
        // highlight normally.
        pendingSelect = false;
        fullscreenButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                fullscreenButton.requestFocus();
            }
        }, 200);
    }

    /**
     * Set by a related-item click so that the grid's next selection event clears the highlight
     * instead of marking an item.
     */
    public boolean pendingSelect = false;

    /**
     * Starts playback from the episode list: the resume position becomes 0, the player opens at
     * idx and the view toggles, which enters fullscreen from windowed mode and leaves it when
     * already fullscreen.
     */
    @Override
    public void onUrlSelected(int idx) {
        collectionTime = 0;
        currentIndex = idx;
        selectedRange = 1;
        openPlayer(idx);
        toggleFullscreen();
    }

    /**
     * Leaves fullscreen so that the detail page is visible; nothing happens when the view is
     * already windowed.
     */
    @Override
    public void onVipRequired() {
        if (isFullscreen) {
            toggleFullscreen();
        }
    }

    /**
     * A change of episode, source and group reported by the player. It syncs the indices,
     * highlights and scrolls to the source, reloads its episodes with playback and may show the
     * source toast. An exception is printed and skips the remaining steps.
     */
    @Override
    public void onGroupChanged(int playIndex, int sourceIndex, int groupIndex) {
        try {
            currentIndex = playIndex;
            episodeIndex = playIndex;
            selectedRange = groupIndex;
            this.sourceIndex = sourceIndex;
            sourceAdapter.select(sourceIndex);
            sourceRecycler.smoothScrollToPosition(sourceIndex);
            loadEpisodes(sourceIndex, true);
            showCurrentShow(sourceIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In fullscreen, back exits fullscreen, unless the player's controls are locked, in which case
     * the key is consumed. In windowed mode, a playing player first saves its album record, and
     * then the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (isFullscreen) {
            if (playerController.isControllerLocked()) {
                return;
            }
            toggleFullscreen();
            return;
        } else if (playerController.isPlayerPlaying()) {
            playerController.saveAlbumRecord();
        }
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_details);
        context = this;
        userAgent = AppUtils.getUserAgent();
        albumDao = new AlbumDao(this);
        // The play-info thread starts before readIntentExtras and initAll and runs alongside the
        // view setup; context is already set above.
        startPlayInfoRequest();
        readIntentExtras();
        initAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests a fade transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Ends the analytics page and session that onResume started.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    /**
     * Kills the process when SecurityGuard reports a compromised environment. It then runs the
     * environment check, starts analytics tracking for pageName and launches the access check on a
     * background thread.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (SecurityGuard.isCompromised(this)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        SecurityGuard.checkEnvironment(this);
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
        startAccessCheck();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Runs on the thread from startDetailRequest; the GET is tagged with a decoded string and
     * reports to a new DetailCallback.
     */
    private void fetchDetail(RequestVo vo) {
        GetRequest request = HttpClient.get(vo.requestUrl).tag(StringDecoder.decode("", ""));
        request.execute(new DetailCallback(this));
    }

    /**
     * Builds the URL like loadNextDetail does: two Hawk values joined with decoded separators,
     * then the device-key encryption of the current Unix time and the time itself. The POST's
     * reply goes to VerifyCallback.
     */
    private void checkVodAccess() {
        String t = DateUtils.currentUnixTime();
        String url = (String) Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", "") + (String) Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", "") + AppUtils.encryptWithDeviceKey(this.context, t) + StringDecoder.decode("", "") + t;
        PostRequest request = (PostRequest) HttpClient.post(url).tag(StringDecoder.decode("", ""));
        request.execute(new VerifyCallback(this));
    }

    /**
     * Builds a string from a Hawk value and the current time. It is sent as two POST form fields:
     * the string RC4-encrypted to hex with a key from Hawk, and a digest of the string joined with
     * another Hawk value. The endpoint lies under AppConfig.mediaBaseUrl, and AuthCallback writes
     * the decoded reply into Hawk.
     */
    private void requestPlayInfo() {
        SecurityGuard.checkEnvironment(this);

        // String.valueOf turns a missing Hawk value into the text null, which then becomes part of
        // the encrypted string.
        String urlHash = StringDecoder.decode("", "") + String.valueOf((Object) Hawk.get(StringDecoder.decode("", ""), null)) + StringDecoder.decode("", "") + DateUtils.currentUnixTime();
        String payload = Rc4Cipher.encryptHex(urlHash, Hawk.get(StringDecoder.decode("", ""), ""));

        String signature = DigestUtil.hexDigest(urlHash + StringDecoder.decode("", "") + (String) Hawk.get(StringDecoder.decode("", ""), ""));

        HttpParams params = new HttpParams();
        params.put(StringDecoder.decode("", ""), payload, new boolean[0]);
        params.put(StringDecoder.decode("", ""), signature, new boolean[0]);

        String apiUrl = AppConfig.mediaBaseUrl + (String) Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", "");

        PostRequest request = (PostRequest) HttpClient.post(apiUrl).params(params);
        request.execute(new AuthCallback(this));
    }

}
