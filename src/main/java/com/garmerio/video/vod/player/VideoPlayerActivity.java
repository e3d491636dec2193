/*
 * Plays one album's episodes full screen with a configurable pre-roll video, image banners and
 * timed text or image overlays, and saves per-album progress and settings. onCreate builds the
 * controller, overlays and listeners, then reads the album from the intent and asks
 * PlaybackManager to resolve the current episode URL. The manager answers through the
 * PlayerControl callbacks (setSource, setPath, setHeader, start), and these post messages to
 * messageHandler so that startPlayback and every view change run on the main looper. A one-second
 * watchdog (retryRunnable) and the controller's failure callback first try other player modes and
 * then move on to the next source list. Progress goes to AlbumDao on exit, on seek and on settings
 * change, and a play record can be posted to a server.
 */
package com.garmerio.video.vod.player;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.hawk.Hawk;
import com.umeng.analytics.MobclickAgent;
import com.garmerio.video.R;
import com.garmerio.video.activity.BaseActivity;
import com.garmerio.video.vip.VipActivity;
import com.garmerio.video.vod.db.Album;
import com.garmerio.video.vod.domain.VideoDataManager;
import com.garmerio.video.vod.domain.VideoInfo;
import com.garmerio.video.vod.domain.VideoList;
import com.garmerio.video.vod.domain.VodUrl;
import com.garmerio.video.vod.player.controller.VideoController;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import decoder.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import app.AppConfig;
import app.AppUtils;
import app.CountDownTimer;
import app.DateUtils;
import app.DeviceUtils;
import app.GifLoader;
import app.DigestUtil;
import app.PlayerConfig;
import app.Rc4Cipher;
import app.player.PlayerControl;

import model.HttpParams;
import model.HttpResponse;
import security.EnvironmentChecker;
import security.SecurityGuard;
import dao.AlbumDao;
import http.HttpClient;
import playback.PlaybackManager;
import callback.RequestCallback;

import xyz.doikki.videoplayer.player.VideoView;

public class VideoPlayerActivity extends BaseActivity implements PlayerControl {
    /**
     * Page name handed to the analytics agent in onResume and onPause, so time on this screen is
     * counted as one page.
     */
    public static final String PAGE_NAME = StringDecoder.decode("", "");
    /**
     * Shared by onUpKey and onDownKey: a press more than 2000 ms after the recorded time only
     * shows a tip and records the time, while a second press within 2000 ms switches episode.
     */
    public long lastClickTime = 0;
    /**
     * Time of the last back press that showed the exit toast; onBackPressed exits only when the
     * next press comes within 2000 ms of it.
     */
    public long lastBackTime = 0;
    public boolean isPlaying = false;
    public boolean isFirstLoad = false;
    /**
     * What-codes handled by messageHandler. Codes 1000 to 1008 show toasts, start playback or
     * change source, and the CHANGE_* codes drive the overlay show and hide cycle.
     */
    private static final int VIDEO_STATE_ERROR = 1000;

    private static final int TRY_PLAY = 1001;
    private static final int NEXT_LINK_PLAY = 1002;
    private static final int VIDEO_TIP = 1003;
    private static final int NEXT_EPISODE_TIP = 1004;
    private static final int PREVIOUS_EPISODE_TIP = 1005;
    private static final int FIRST_EPISODE_TIP = 1006;
    private static final int LAST_EPISODE_TIP = 1007;
    private static final int LAST_EPISODE_PLAYED_TIP = 1008;
    /**
     * Overlay cycle codes come in show/hide pairs: MEDIA_1/2 drive overlay2, MEDIA_3/4 drive
     * overlay4, MEDIA_5/6 drive overlay1 and MEDIA_7/8 drive overlay3. CHANGE_IMAGE schedules the
     * first show of each enabled overlay.
     */
    private static final int CHANGE_MEDIA_1 = 1009;
    private static final int CHANGE_MEDIA_2 = 1010;
    private static final int CHANGE_IMAGE = 1017;
    private static final int CHANGE_MEDIA_3 = 1018;
    private static final int CHANGE_MEDIA_4 = 1019;
    private static final int CHANGE_MEDIA_5 = 1020;
    private static final int CHANGE_MEDIA_6 = 1021;
    private static final int CHANGE_MEDIA_7 = 1022;
    private static final int CHANGE_MEDIA_8 = 1023;
    public boolean autoPlayEnabled = true;

    /**
     * Episodes of the current source list. playIndex indexes into it, and loadNextVideo rebuilds
     * it whenever the source list changes.
     */
    public List<VideoInfo> videoInfos = null;
    /**
     * All source lists of the album. listIndex selects the current one, and loadNextVideo steps
     * through them, wrapping back to index 0.
     */
    public List<VideoList> videoLists = null;

    /**
     * Tag given by setSource or setPath for the current source; it is sent in the play record.
     */
    public String sourceTag = "";
    public int playIndex = 0;
    /**
     * Saved play position in milliseconds. saveAlbumProgress refreshes it only while the main
     * video is actually playing, so it otherwise keeps its last value (0 at first).
     */
    public int collectionTime = 0;
    public String albumTitle;
    public String albumShow;
    public String nextLink;
    public String albumState;
    public String albumType = null;
    public String albumFrom;

    public int requestCode = 10101;
    /**
     * Skip flags and positions passed to controller.applyPlaybackSettings and saved with the
     * album; startPlayback multiplies jumpStart by 1000 and compares it with resumePosition, so
     * that value is read there as seconds.
     */
    public int jumpEnd = 0;
    public int jumpStart = 0;

    /**
     * Request headers for the main video. setSource replaces them for each resolved source, and
     * startPlayback falls back to a user-agent-only map when they are empty.
     */
    public Map headers = new HashMap();

    /**
     * Player mode for the main video, passed to PlayerConfig.setupPlayer. It is set by setSource,
     * advanced by cyclePlayMode after failures, and checked in onResume.
     */
    public int playMode = 0;
    public AlbumDao albumRepository;

    public String albumId;

    public String albumPic = null;

    /**
     * Start position in milliseconds, taken from the intent or from a seek. startPlayback uses it
     * when it lies past the configured skip-start and then clears it, and playEpisode resets it to
     * 0.
     */
    public int resumePosition = 0;
    public String currentUrl;
    public String currentLink;
    public int listIndex;
    /**
     * Extra parameter string built in prepareEpisode or playEpisode and passed to the playback
     * manager; setHeader reuses it when it retries with new headers.
     */
    public String playUrlParams;
    public VideoController controller;
    public VideoView videoView;
    public String userAgent;
    public PlaybackManager playbackHelper;

    /**
     * Resolved, encoded URL of the current source. TRY_PLAY always plays this field, while start()
     * and setPath() clear it to an empty string.
     */
    public String sourceUrl = null;

    public String pendingTitle = null;
    public String pendingReferer = null;

    /**
     * Corner image banner, created once by showAdImage and only repositioned on later calls.
     */
    public GifImageView adImageView;
    public DisplayImageOptions imageOptions;

    // 加载状态
    public boolean adFinished = false;
    /**
     * Set on every pause; onResume resumes the video only while it is true and then clears it.
     */
    public boolean wasPlayingOnPause = false;

    /**
     * Shows the seconds left in the pre-roll countdown. Once the countdown has finished, a click
     * on it completes the pre-roll.
     */
    public TextView countdownView;

    /**
     * pendingCount, startupCount and pendingIndex are declared with initial values but are not
     * read or changed by any method of this class.
     */
    public int pendingCount = 0;

    public int startupCount = 0;

    public int pendingIndex = 0;

    /**
     * True after the countdown finishes. While it is true, any key event or a click on the
     * countdown ends the pre-roll.
     */
    public boolean isCompletionPending = false;

    public TextView overlay1TextView;
    public GifImageView overlay1GifView;
    public TextView overlay2TextView;
    public GifImageView overlay2GifView;
    public TextView overlay3TextView;
    public GifImageView overlay3GifView;
    public TextView overlay4TextView;
    public GifImageView overlay4GifView;
    public GifImageView bottomGifView;

    /**
     * The initial 2 is the same speed value onPrepared applies during a pre-roll; readIntentExtras
     * overwrites it, with 0 when the extra is absent.
     */
    public int albumSpeed = 2;

    /**
     * jumpStartPos and jumpEndPos are passed to the controller and saved along with the jumpStart
     * and jumpEnd flags.
     */
    public int jumpStartPos = 0;

    public int jumpEndPos = 0;

    public int resumeFlag = 0;

    /**
     * True while the main video, not a pre-roll, is the current media. It is cleared before each
     * episode switch so that callbacks treat the next start as a fresh one.
     */
    public boolean videoPlaying = false;
    public int retryState = 0;
    /**
     * Failures of the main video since the last successful prepare. The first two failures cycle
     * the player mode, and a third switches the source list; onPrepared resets it.
     */
    public int retryCount = 0;
    /**
     * Set when setSource receives mode 5, which is then played as mode 1. It is passed to
     * PlayerConfig.setupPlayer and turns off start-position skipping in startPlayback.
     */
    public boolean isSpecialMode = false;

    public int bufferState = 0;

    public String pendingPathUnused = "";

    /**
     * Set by onSeekTo and never cleared by this class, so every later setSource call uses player
     * mode 0.
     */
    public boolean skipAdMode = false;

    public int tickCount = 0;
    public int saveCount = 0;

    /**
     * Each overlay switch is read from Hawk in setupOverlays; only the value 1 enables the slot
     * and its show/hide messages.
     */
    public int overlay1Enabled = 0;
    public int overlay2Enabled = 0;
    public int overlay3Enabled = 0;
    public int overlay4Enabled = 0;

    // 是否文字
    public int overlay1TextMode = 0;
    public int overlay2TextMode = 0;
    public int overlay3TextMode = 0;
    public int overlay4TextMode = 0;

    /**
     * Source id taken from the intent; it is appended right after the digest inside playUrlParams.
     */
    public int sourceId = 0;

    /**
     * Pre-roll countdown with a one-second tick. The 15 s set here is replaced by
     * startCountDownTimer before each start.
     */
    public CountDownTimer countDownTimer = new CountDownTimer(15 * 1000, 1000) {
        @Override
        public void onFinish() {
            // From here on, a key press or a click on the countdown can end the pre-roll.
            isCompletionPending = true;
            countdownView.setText(StringDecoder.decode("", ""));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, e.g. 7400 ms left shows 7 followed by the suffix text.
            countdownView.setText(millisUntilFinished / 1000 + StringDecoder.decode("", ""));
        }
    };

    /**
     * Bound to the main looper, so playback starts and view changes posted from player or network
     * callbacks all run on the UI thread, one at a time and in posting order.
     */
    public final Handler messageHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case VIDEO_STATE_ERROR:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
                    return true;
                // 开始播放
                case TRY_PLAY:
                    // Always plays the sourceUrl field; startPlayback itself chooses between the
                    // pre-roll and the main video.
                    startPlayback(sourceUrl);
                    return true;
                // 切换到下一个播放源
                case NEXT_LINK_PLAY:
                    // Delayed NEXT_LINK_PLAY messages can arrive after finish() has been called;
                    // the check keeps them from starting new playback then.
                    if (!isFinishing()) {
                        loadNextVideo();
                    }
                    return true;
                // Sent before each episode and after a pre-roll so that the controller shows its
                // speed bar with the menus closed.
                case VIDEO_TIP:
                    controller.showSpeedBar();
                    controller.hideMenus();
                    return true;
                case NEXT_EPISODE_TIP:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_success);
                    return true;
                case PREVIOUS_EPISODE_TIP:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_success);
                    return true;
                case FIRST_EPISODE_TIP:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_warning);
                    return true;
                case LAST_EPISODE_TIP:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_warning);
                    return true;
                case LAST_EPISODE_PLAYED_TIP:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_success);
                    return true;
                // Shows overlay2. When a display time is set, it schedules the matching hide after
                // that many seconds; removing the pending hide first leaves only one hide queued.
                // A time of 0 keeps the overlay visible.
                case CHANGE_MEDIA_1:
                    if (overlay2Enabled == 1) {
                        if (overlay2TextMode == 1) {
                            if (overlay2TextView != null) {
                                overlay2TextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (overlay2GifView != null) {
                                overlay2GifView.setVisibility(View.VISIBLE);
                            }
                        }
                        int time = Hawk.get(StringDecoder.decode("", ""), 0);
                        if (time != 0) {
                            messageHandler.removeMessages(CHANGE_MEDIA_2);
                            messageHandler.sendEmptyMessageDelayed(CHANGE_MEDIA_2, time * 1000L);
                        }
                    }
                    return true;
                // Hides overlay2. When the repeat flag read from Hawk is 1, it shows it again
                // after the stored number of minutes, e.g. 5 gives 5 × 1000 × 60 = 300000 ms;
                // otherwise the cycle stops here.
                case CHANGE_MEDIA_2:
                    int tmpCounter = Hawk.get(StringDecoder.decode("", ""), 0);
                    int tmpMinutes = Hawk.get(StringDecoder.decode("", ""), 0);
                    if (overlay2TextMode == 1) {
                        if (overlay2TextView != null) {
                            overlay2TextView.setVisibility(View.GONE);
                        }
                    } else {
                        if (overlay2GifView != null) {
                            overlay2GifView.setVisibility(View.GONE);
                        }
                    }
                    if (tmpCounter == 1) {
                        messageHandler.removeMessages(CHANGE_MEDIA_1);
                        messageHandler.sendEmptyMessageDelayed(CHANGE_MEDIA_1, tmpMinutes * 1000L * 60L);
                    }
                    return true;
                // Posted from onPlaybackStarted. For each enabled slot it schedules the first show
                // after that slot's own delay in seconds, e.g. 3 gives 3000 ms; hideOverlays, run
                // before each episode, drops these messages again.
                case CHANGE_IMAGE:
                    if (overlay2Enabled == 1) {
                        int delay = Hawk.get(StringDecoder.decode("", ""), 0);
                        messageHandler.sendEmptyMessageDelayed(CHANGE_MEDIA_1, delay * 1000L);
                    }
                    if (overlay4Enabled == 1) {
                        int delay = Hawk.get(StringDecoder.decode("", ""), 0);
                        messageHandler.sendEmptyMessageDelayed(CHANGE_MEDIA_3, delay * 1000L);
                    }
                    if (overlay1Enabled == 1) {
                        int delay = Hawk.get(StringDecoder.decode("", ""), 0);
                        messageHandler.sendEmptyMessageDelayed(CHANGE_MEDIA_5, delay * 1000L);
                    }
                    if (overlay3Enabled == 1) {
                        int delay = Hawk.get(StringDecoder.decode("", ""), 0);
                        messageHandler.sendEmptyMessageDelayed(CHANGE_MEDIA_7, delay * 1000L);
                    }
                    return true;
                // Show step for overlay4, with the same timing rule as overlay2.
                case CHANGE_MEDIA_3:
                    if (overlay4Enabled == 1) {
                        if (overlay4TextMode == 1) {
                            if (overlay4TextView != null) {
                                overlay4TextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (overlay4GifView != null) {
                                overlay4GifView.setVisibility(View.VISIBLE);
                            }
                        }
                        int time = Hawk.get(StringDecoder.decode("", ""), 0);
                        if (time != 0) {
                            messageHandler.removeMessages(CHANGE_MEDIA_4);
                            messageHandler.sendEmptyMessageDelayed(CHANGE_MEDIA_4, time * 1000L);
                        }
                    }
                    return true;
                // Hide and optional re-show step for overlay4; the minute value is turned into
                // milliseconds the same way.
                case CHANGE_MEDIA_4:
                    int tmpCounter2 = Hawk.get(StringDecoder.decode("", ""), 0);
                    int tmpMinutes2 = Hawk.get(StringDecoder.decode("", ""), 0);
                    if (overlay4TextMode == 1) {
                        if (overlay4TextView != null) {
                            overlay4TextView.setVisibility(View.GONE);
                        }
                    } else {
                        if (overlay4GifView != null) {
                            overlay4GifView.setVisibility(View.GONE);
                        }
                    }
                    if (tmpCounter2 == 1) {
                        messageHandler.removeMessages(CHANGE_MEDIA_3);
                        messageHandler.sendEmptyMessageDelayed(CHANGE_MEDIA_3, tmpMinutes2 * 1000L * 60L);
                    }
                    return true;
                // Show step for overlay1.
                case CHANGE_MEDIA_5:
                    if (overlay1Enabled == 1) {
                        if (overlay1TextMode == 1) {
                            if (overlay1TextView != null) {
                                overlay1TextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (overlay1GifView != null) {
                                overlay1GifView.setVisibility(View.VISIBLE);
                            }
                        }
                        int time = Hawk.get(StringDecoder.decode("", ""), 0);
                        if (time != 0) {
                            messageHandler.removeMessages(CHANGE_MEDIA_6);
                            messageHandler.sendEmptyMessageDelayed(CHANGE_MEDIA_6, time * 1000L);
                        }
                    }
                    return true;
                // Hide and optional re-show step for overlay1.
                case CHANGE_MEDIA_6:
                    int tmpCounter3 = Hawk.get(StringDecoder.decode("", ""), 0);
                    int tmpMinutes3 = Hawk.get(StringDecoder.decode("", ""), 0);
                    if (overlay1TextMode == 1) {
                        if (overlay1TextView != null) {
                            overlay1TextView.setVisibility(View.GONE);
                        }
                    } else {
                        if (overlay1GifView != null) {
                            overlay1GifView.setVisibility(View.GONE);
                        }
                    }
                    if (tmpCounter3 == 1) {
                        messageHandler.removeMessages(CHANGE_MEDIA_5);
                        messageHandler.sendEmptyMessageDelayed(CHANGE_MEDIA_5, tmpMinutes3 * 1000L * 60L);
                    }
                    return true;
                // Show step for overlay3.
                case CHANGE_MEDIA_7:
                    if (overlay3Enabled == 1) {
                        if (overlay3TextMode == 1) {
                            if (overlay3TextView != null) {
                                overlay3TextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (overlay3GifView != null) {
                                overlay3GifView.setVisibility(View.VISIBLE);
                            }
                        }
                        int time = Hawk.get(StringDecoder.decode("", ""), 0);
                        if (time != 0) {
                            messageHandler.removeMessages(CHANGE_MEDIA_8);
                            messageHandler.sendEmptyMessageDelayed(CHANGE_MEDIA_8, time * 1000L);
                        }
                    }
                    return true;
                // Hide and optional re-show step for overlay3.
                case CHANGE_MEDIA_8:
                    int tmpCounter4 = Hawk.get(StringDecoder.decode("", ""), 0);
                    int tmpMinutes4 = Hawk.get(StringDecoder.decode("", ""), 0);
                    if (overlay3TextMode == 1) {
                        if (overlay3TextView != null) {
                            overlay3TextView.setVisibility(View.GONE);
                        }
                    } else {
                        if (overlay3GifView != null) {
                            overlay3GifView.setVisibility(View.GONE);
                        }
                    }
                    if (tmpCounter4 == 1) {
                        messageHandler.removeMessages(CHANGE_MEDIA_7);
                        messageHandler.sendEmptyMessageDelayed(CHANGE_MEDIA_7, tmpMinutes4 * 1000L * 60L);
                    }
                    return true;
                default:
                    // Returning false lets the Handler fall back to its own handleMessage for any
                    // other what-code.
                    return false;
            }
        }
    });

    /**
     * Picks a uniform index in 0..length-1, e.g. length 3 and a random value of 0.7 give index
     * (int) 2.1 = 2. An empty array would throw, but String.split always yields at least one
     * element.
     */
    public static String pickRandom(String[] items) {
        return items[(int) (Math.random() * items.length)];
    }

    /**
     * Switches to the next source list, wrapping to the first, and replays the same episode index
     * from it. loadedCount caps the switches: with 3 lists and loadedCount at 1, the switches go
     * to counts 2 and 3, and the next call shows a toast, saves and exits. onPrepared resets the
     * count after any success.
     */
    public final void loadNextVideo() {
        // When the history setting is 1, a play record for the failing source is posted before
        // switching.
        int show_history = Hawk.get(StringDecoder.decode("", ""), 0);
        if (show_history == 1) {
            sendPlayRecord();
        }
        // 停止重试计时器
        messageHandler.removeCallbacks(retryRunnable);
        elapsedSeconds = 0;
        // Marks the pre-roll as done so that the next source goes straight to the main video.
        adFinished = true;
        try {
            if (loadedCount < videoLists.size()) {
                stopVideo();
                List<VodUrl> vodList;
                // Advances to the next list while one exists; otherwise it wraps to index 0.
                if (videoLists.size() > listIndex + 1) {
                    listIndex = listIndex + 1;
                    vodList = videoLists.get(listIndex).getList();
                } else {
                    listIndex = 0;
                    vodList = videoLists.get(0).getList();
                }
                currentUrls = vodList;
                albumShow = videoLists.get(listIndex).getShow();
                albumFrom = videoLists.get(listIndex).getFrom();
                // The toast naming the new source list is shown only when its setting is 1.
                int show_tip = Hawk.get(StringDecoder.decode("", ""), 0);
                if (show_tip == 1) {
                    AppUtils.showToast(context, StringDecoder.decode("", "") + videoLists.get(listIndex).getShow() + StringDecoder.decode("", ""), R.drawable.toast_error);
                }
                if (currentUrls != null && currentUrls.size() > 0) {
                    videoInfos = new ArrayList<>();
                    for (int i = 0; i < currentUrls.size(); i++) {
                        VideoInfo videoInfo = new VideoInfo();
                        videoInfo.title = currentUrls.get(i).getTitle();
                        videoInfo.url = currentUrls.get(i).getUrl();
                        videoInfos.add(videoInfo);
                    }
                    if (videoInfos == null || videoInfos.size() <= 0) {
                        AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_warning);
                        finish();
                        return;
                    }
                    // The same episode index must exist in the new list; a shorter list ends the
                    // activity.
                    if (currentUrls.size() <= playIndex) {
                        AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_warning);
                        finish();
                        return;
                    }
                    // Counts this switch before playback starts, so a failure of the new list also
                    // counts towards the cap.
                    loadedCount++;
                    playEpisode(playIndex);
                }
            } else {
                // Every list has been tried since the last successful prepare: the activity saves
                // progress and exits.
                AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_warning);
                saveAlbumProgress(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Number of source lists tried since the last successful prepare; it starts at 1 for the list
     * the episode was opened with.
     */
    public int loadedCount = 1;
    public void startCountDownTimer() {
        isCompletionPending = false;
        countDownTimer.setCountDownInterval(1000);
        // The duration comes from Hawk in seconds, e.g. 15 gives 15000 ms; a stored 0 gives a
        // zero-length countdown.
        countDownTimer.setMillisInFuture(Hawk.get(StringDecoder.decode("", ""), 0L) == 0 ? 0 : Hawk.get(StringDecoder.decode("", ""), 0L) * 1000);
        countDownTimer.start();
    }

    /**
     * Writes the album's position, indices and per-album speed and skip settings to AlbumDao. Pass
     * true to keep playing after a seek or a settings change; pass false to also release the
     * player and finish the activity.
     */
    public final void saveAlbumProgress(boolean isCollection) {
        // 保存状态
        Album album = new Album();
        album.setAlbumId(albumId);
        album.setAlbumSourceType(listIndex);
        album.setPlayIndex(playIndex);
        album.setAlbumPic(albumPic);
        album.setAlbumType(albumType);
        album.setAlbumTitle(albumTitle);
        album.setAlbumState(albumState);
        album.setNextLink(nextLink);
        // 保存播放速度和跳过设置
        album.setAlbumSpeed(albumSpeed);
        album.setAlbumjumpend(jumpEnd);
        album.setAlbumjumpstart(jumpStart);
        album.setAlbumjumpendpos(jumpEndPos);
        album.setAlbumjumpstartpos(jumpStartPos);
        // Both checks are needed: videoPlaying excludes the pre-roll, and isPlaying excludes a
        // paused or released player, so neither phase overwrites the last good position.
        if(videoPlaying){
            if(videoView.isPlaying()){
                collectionTime = (int) videoView.getCurrentPosition();
            }
        }
        album.setCollectionTime(collectionTime);
        album.setTypeId(2);
        albumRepository.saveAlbum(album);
        if (!isCollection) {
            stopVideo();
            finish();
        }
    }

    /**
     * Shows a corner image banner when its switch is 1 and its URL has the expected prefix;
     * otherwise it hides any banner already shown. Runs on every onPlaybackStarted: the first call
     * creates and loads the view, and later calls only re-apply size, corner and margins.
     */
    public final void showAdImage() {
        String send_image = Hawk.get(StringDecoder.decode("", ""), null);
        String see_image = StringDecoder.decode("", "");
        int enable_image = Hawk.get(see_image, 0);
        if (enable_image != 1 || TextUtils.isEmpty(send_image) || !send_image.startsWith(StringDecoder.decode("", ""))) {
            if (adImageView != null) {
                adImageView.setVisibility(View.GONE);
            }
            return;
        }
        // 位置：0=左上，1=左下，2=右上，3=右下
        String position = StringDecoder.decode("", "");
        int img_ad_position = Hawk.get(position, 0);

        // 高度
        String heightKey = StringDecoder.decode("", "");
        int img_ad_height = Hawk.get(heightKey, 0);

        // 宽度
        String widthKey = StringDecoder.decode("", "");
        int img_ad_width = Hawk.get(widthKey, 0);

        // 上/下边距
        String marginKey = StringDecoder.decode("", "");
        int img_ad_margin = Hawk.get(marginKey, 0);

        // 左/右边距
        String sideMarginKey = StringDecoder.decode("", "");
        int img_ad_side_margin = Hawk.get(sideMarginKey, 0);

        // A zero width or height returns without touching an existing view, so a banner already
        // visible stays as it is.
        if (img_ad_width == 0 || img_ad_height == 0) {
            return;
        }

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(
                        AppUtils.dpToPx(context, img_ad_width),
                        AppUtils.dpToPx(context, img_ad_height)
                );

        // Any position outside 0 to 3 keeps the default FrameLayout gravity with no margins.
        switch (img_ad_position) {
            case 0: // 左上
                params.gravity = Gravity.TOP | Gravity.LEFT;
                params.setMargins(
                        AppUtils.dpToPx(context, img_ad_side_margin),
                        AppUtils.dpToPx(context, img_ad_margin),
                        0, 0
                );
                break;

            case 1: // 左下
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                params.setMargins(
                        AppUtils.dpToPx(context, img_ad_side_margin),
                        0, 0,
                        AppUtils.dpToPx(context, img_ad_margin)
                );
                break;

            case 2: // 右上
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                params.setMargins(
                        0,
                        AppUtils.dpToPx(context, img_ad_margin),
                        AppUtils.dpToPx(context, img_ad_side_margin),
                        0
                );
                break;

            case 3: // 右下
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                params.setMargins(
                        0, 0,
                        AppUtils.dpToPx(context, img_ad_side_margin),
                        AppUtils.dpToPx(context, img_ad_margin)
                );
                break;
        }

        // Added at child index 0, so the banner sits below the controller's own widgets. The image
        // is loaded only at creation.
        if (adImageView == null) {
            adImageView = new GifImageView(context);
            adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            controller.addView(adImageView, 0);

            // URLs with the configured suffix go through GifLoader so they animate; others go
            // through Universal Image Loader with the shared options.
            if (send_image.endsWith(StringDecoder.decode("", ""))) {
                GifLoader.loadGifInto(context, send_image, adImageView);
            } else {
                ImageLoader.getInstance().displayImage(send_image, adImageView, imageOptions);
            }
        }

        params.height = AppUtils.dpToPx(context, img_ad_height);
        params.width  = AppUtils.dpToPx(context, img_ad_width);
        adImageView.setLayoutParams(params);
        adImageView.setVisibility(View.VISIBLE);

    }

    /**
     * Lays out one image overlay in the corner chosen by param (0 top-left, 1 bottom-left, 2
     * top-right, 3 bottom-right) and leaves it hidden for the CHANGE_MEDIA messages to show.
     * marginLeft is the horizontal margin and marginTop the vertical one, applied to whichever
     * edges the corner touches: param 3 with 10 and 20 gives a 10 dp right and 20 dp bottom
     * margin.
     */
    public final void layoutGifOverlay(GifImageView view, int param, String value, int width, int height, int marginLeft, int marginTop) {
        // An empty value, a value without the required prefix, or a zero size leaves the view
        // unattached, so its show messages make nothing visible.
        if (TextUtils.isEmpty(value) || !value.startsWith(StringDecoder.decode("", "")) || width == 0 || height == 0) {
            return;
        }
        try {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AppUtils.dpToPx(VideoPlayerActivity.this.context, width), AppUtils.dpToPx(VideoPlayerActivity.this.context, height));
            switch (param) {
                case 0: // top-left
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    params.setMargins(AppUtils.dpToPx(VideoPlayerActivity.this.context, marginLeft), AppUtils.dpToPx(VideoPlayerActivity.this.context, marginTop), 0, 0);
                    break;
                case 1: // bottom-left
                    params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    params.setMargins(AppUtils.dpToPx(VideoPlayerActivity.this.context, marginLeft), 0, 0, AppUtils.dpToPx(VideoPlayerActivity.this.context, marginTop));
                    break;
                case 2: // top-right
                    params.gravity = Gravity.TOP | Gravity.RIGHT;
                    params.setMargins(0, AppUtils.dpToPx(VideoPlayerActivity.this.context, marginTop), AppUtils.dpToPx(VideoPlayerActivity.this.context, marginLeft), 0);
                    break;
                case 3: // bottom-right
                    params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    params.setMargins(0, 0, AppUtils.dpToPx(VideoPlayerActivity.this.context, marginLeft), AppUtils.dpToPx(VideoPlayerActivity.this.context, marginTop));
                    break;
            }
            if (view != null) {
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                controller.addView(view, 0);
                // Load GIF or regular image
                if (value.endsWith(StringDecoder.decode("", ""))) {
                    GifLoader.loadGifInto(VideoPlayerActivity.this.context, value, view);
                } else {
                    ImageLoader.getInstance().displayImage(value, view);
                }
                // The layout parameters are set after addView, so they replace the defaults the
                // controller gives the new child.
                view.setLayoutParams(params);
                view.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the countdown click and all controller callbacks. It needs the controller and
     * countdownView from initVideoViews, which is why initViews calls it last.
     */
    public void setupListeners() {
        countdownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCompletionPending) {
                    // Completing the player here reaches onPlayComplete, which starts the main
                    // video because the pre-roll phase is still active.
                    videoView.onCompletion();
                }
            }
        });

        controller.setListener(new VideoController.ControllerListener() {
            @Override
            public void onProgressUpdate() {
            }


            @Override
            public void onEpisodeSelected(int index) {
                // A menu choice past the end of the list shows the last-episode tip and exits with
                // progress saved.
                playIndex = index;
                if (videoInfos.size() > playIndex) {
                    // 如果有更多集，继续播放下一集
                    videoPlaying = false;
                    playEpisode(playIndex);
                } else {
                    // 最后一集，显示提示但不清空记录
                    messageHandler.sendEmptyMessage(LAST_EPISODE_PLAYED_TIP);
                    saveAlbumProgress(false);
                }
            }

            @Override
            public void onPrepared() {
                // Only the main video clears the watchdog and the failure counters and applies the
                // album's speed and skip settings. A pre-roll gets speed value 2 with no skips.
                if (adFinished || videoPlaying) {
                    messageHandler.removeCallbacks(retryRunnable);
                    loadedCount = 1;
                    elapsedSeconds = 0;
                    retryCount = 0;
                    controller.applyPlaybackSettings(albumSpeed, jumpStartPos, jumpStart, jumpEndPos, jumpEnd);
                } else {
                    controller.applyPlaybackSettings(2, 0, 0, 0, 0);
                }
            }

            @Override
            public void onBuffering() {
            }

            @Override
            public void onPlayComplete(boolean toVip) {
                // A completion flagged for VIP sends the user to the VIP page and closes the
                // player.
                if (toVip) {
                    stopVideo();
                    Intent intent = new Intent();
                    intent.setClass(VideoPlayerActivity.this.context, VipActivity.class);
                    VideoPlayerActivity.this.startActivity(intent);
                    AppUtils.showToast(VideoPlayerActivity.this.context, getString(R.string.vip_ad), R.drawable.toast_error);
                    finish();
                } else {
                    // End of a pre-roll: starts the main video from the same sourceUrl.
                    if (!adFinished && !videoPlaying) {
                        adFinished = true;
                        isCompletionPending = false;
                        hideTipAndCancelTimer();
                        messageHandler.sendEmptyMessage(TRY_PLAY);
                        messageHandler.sendEmptyMessage(VIDEO_TIP);
                    } else {
                        // End of an episode: plays the next one, or saves and exits after the
                        // last.
                        if (videoInfos.size() > playIndex + 1) {
                            // 如果有更多集，继续播放下一集
                            videoPlaying = false;
                            playIndex = playIndex + 1;
                            playEpisode(playIndex);
                        } else {
                            // 最后一集，显示提示但不清空记录
                            messageHandler.sendEmptyMessage(LAST_EPISODE_PLAYED_TIP);
                            saveAlbumProgress(false);
                        }
                    }
                }

            }

            @Override
            public void onPlaying() {
            }

            // Runs each time playback starts. The bottom banner needs the video size for its
            // offset, so it is laid out here rather than in onCreate.
            @Override
            public void onPlaybackStarted() {
                adjustBottomImageLayout();
                showAdImage();
                messageHandler.sendEmptyMessage(CHANGE_IMAGE);
            }

            @Override
            public void onFailed() {
                // A failed pre-roll falls through to the main video instead of counting as a
                // failure.
                if (!adFinished && !videoPlaying) {
                    adFinished = true;
                    isCompletionPending = false;
                    hideTipAndCancelTimer();
                    messageHandler.sendEmptyMessage(TRY_PLAY);
                    messageHandler.sendEmptyMessage(VIDEO_TIP);
                } else {
                    // Main video failure: the first two failures retry the same source in another
                    // player mode, and a third moves to the next source list after one second.
                    if (retryCount < 2) {
                        retryCount++;
                        cyclePlayMode();
                    } else {
                        messageHandler.sendEmptyMessageDelayed(NEXT_LINK_PLAY, 1000);
                    }
                }
            }

            // Previous episode needs two presses within 2000 ms; the first only shows a tip.
            @Override
            public void onUpKey() {
                long clickTime = System.currentTimeMillis();
                long intervalTime = clickTime - lastClickTime;

                if (intervalTime > 2000L) {
                    // 提示播放上一集
                    messageHandler.sendEmptyMessage(PREVIOUS_EPISODE_TIP);
                    lastClickTime = clickTime;
                } else {
                    // At the first episode a tip is shown instead of moving below index 0.
                    if(playIndex <= 0){
                        messageHandler.sendEmptyMessage(FIRST_EPISODE_TIP);
                    }else{
                        videoPlaying = false;
                        playIndex = playIndex - 1;
                        playEpisode(playIndex);
                    }
                }
            }

            // Next episode uses the same two-press rule as onUpKey.
            @Override
            public void onDownKey() {
                long clickTime = System.currentTimeMillis();
                long intervalTime = clickTime - lastClickTime;

                if (intervalTime > 2000L) {
                    // 显示提示
                    messageHandler.sendEmptyMessage(NEXT_EPISODE_TIP);
                    lastClickTime = clickTime;
                } else {
                    // 间隔小于2秒，直接切换下一集
                    if (videoInfos.size() > playIndex + 1) {
                        videoPlaying = false;
                        playIndex = playIndex + 1;
                        playEpisode(playIndex);
                    } else {
                        // 间隔小于2秒，但已经是最后一集，显示提示
                        messageHandler.sendEmptyMessage(LAST_EPISODE_TIP);
                        lastClickTime = clickTime;
                    }
                }
            }

            // Restarts the current episode at the chosen position. adFinished and skipAdMode make
            // the restart skip the pre-roll and use player mode 0, and startPlayback seeks to
            // resumePosition when it lies past the skip-start. Progress is saved first without
            // leaving.
            @Override
            public void onSeekTo(int position) {
                resumePosition = position;
                adFinished = true;
                skipAdMode = true;
                // 保存进度状态，不退出
                saveAlbumProgress(true);
                // 直接跳转到目标位置，不显示广告
                prepareEpisode(playIndex);
            }

            // Stores the new settings in the fields that onPrepared applies on every later
            // prepare, and saves them to the album at once.
            @Override
            public void onSettingsChanged(int speed, int startPos, int startFlag, int endPos, int endFlag) {
                // 保存设置
                albumSpeed = speed;
                jumpStartPos = startPos;
                jumpStart = startFlag;
                jumpEndPos = endPos;
                jumpEnd = endFlag;

                saveAlbumProgress(true);
            }
        });

    }

    /**
     * Lays out one text overlay in the corner given by param, with the same corner and margin
     * rules as layoutGifOverlay, and leaves it hidden. A zero text size, size or empty text leaves
     * it unattached.
     */
    public final void layoutTextOverlay(TextView view, int param, String value, int textSize, String colorValue, int width, int height, int marginLeft, int marginTop) {
        if (TextUtils.isEmpty(value) || width == 0 || height == 0 || textSize == 0) {
            return;
        }
        try {
            int scaledTextSize = textSize;
            // Real phones get half the configured size, rounded: 25 becomes Math.round(12.5) = 13.
            if (DeviceUtils.isRealPhone(VideoPlayerActivity.this.context)) {
                scaledTextSize = Math.round(textSize / 2.0f);
            }
            String color = StringDecoder.decode("", "");
            // A colour value is used only when it starts with the expected prefix; any other
            // non-empty value gets the fixed fallback colour.
            if (!TextUtils.isEmpty(colorValue)) {
                String hex = StringDecoder.decode("", "");
                if (colorValue.startsWith(hex)) {
                    color = colorValue;
                } else {
                    color = StringDecoder.decode("", "");
                }
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AppUtils.dpToPx(VideoPlayerActivity.this.context, width), AppUtils.dpToPx(VideoPlayerActivity.this.context, height));
            switch (param) {
                case 0: // top-left
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    params.setMargins(AppUtils.dpToPx(VideoPlayerActivity.this.context, marginLeft), AppUtils.dpToPx(VideoPlayerActivity.this.context, marginTop), 0, 0);
                    break;
                case 1: // bottom-left
                    params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    params.setMargins(AppUtils.dpToPx(VideoPlayerActivity.this.context, marginLeft), 0, 0, AppUtils.dpToPx(VideoPlayerActivity.this.context, marginTop));
                    break;
                case 2: // top-right
                    params.gravity = Gravity.TOP | Gravity.RIGHT;
                    params.setMargins(0, AppUtils.dpToPx(VideoPlayerActivity.this.context, marginTop), AppUtils.dpToPx(VideoPlayerActivity.this.context, marginLeft), 0);
                    break;
                case 3: // bottom-right
                    params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    params.setMargins(0, 0, AppUtils.dpToPx(VideoPlayerActivity.this.context, marginLeft), AppUtils.dpToPx(VideoPlayerActivity.this.context, marginTop));
                    break;
            }
            // The text is also aligned inside its own box towards the same corner as the box.
            if (view != null) {
                switch (param) {
                    case 0:
                        view.setGravity(Gravity.TOP | Gravity.LEFT);
                        break;
                    case 1:
                        view.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                        break;
                    case 2:
                        view.setGravity(Gravity.TOP | Gravity.RIGHT);
                        break;
                    case 3:
                        view.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                        break;
                }
                view.setTypeface(null, Typeface.BOLD);
                controller.addView(view, 0);
                view.setLayoutParams(params);
                // Color.parseColor throws on a malformed value; the catch below logs it, and the
                // size and text steps after it are then skipped.
                view.setTextColor(Color.parseColor(color));
                // The sp value is converted to pixels here, so the size is set in pixel units.
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.spToPx(VideoPlayerActivity.this.context, scaledTextSize));
                view.setText(value);
                view.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the four overlay slots from Hawk: switch, mode, text size, horizontal and vertical
     * margins, size, content and colour. Each slot has a fixed corner: overlay1 top-left, overlay2
     * bottom-left, overlay3 top-right and overlay4 bottom-right. Views are created only for
     * enabled slots and are kept in fields so that the handler's show and hide steps and
     * hideOverlays can reach them.
     */
    public final void setupOverlays() {

        // Overlay 0
        overlay1Enabled = Hawk.get(StringDecoder.decode("", ""), 0);
        overlay1TextMode = Hawk.get(StringDecoder.decode("", ""), 0);
        int textSize0 = Hawk.get(StringDecoder.decode("", ""), 0);
        int margin0 = Hawk.get(StringDecoder.decode("", ""), 0);
        int bottomMargin0 = Hawk.get(StringDecoder.decode("", ""), 0);
        int width0 = Hawk.get(StringDecoder.decode("", ""), 0);
        int height0 = Hawk.get(StringDecoder.decode("", ""), 0);
        String overlay1Value = Hawk.get(StringDecoder.decode("", ""), "");
        String overlay1Color = Hawk.get(StringDecoder.decode("", ""), "");
        
        if (overlay1Enabled == 1) {
            if (overlay1TextMode == 0) { // GIF mode
                if (overlay1GifView == null) {
                    overlay1GifView = new GifImageView(VideoPlayerActivity.this.context);
                }
                layoutGifOverlay(overlay1GifView, 0, overlay1Value, width0, height0, margin0, bottomMargin0);
            } else { // Text mode
                if (overlay1TextView == null) {
                    overlay1TextView = new TextView(VideoPlayerActivity.this.context);
                }
                layoutTextOverlay(overlay1TextView, 0, overlay1Value, textSize0, overlay1Color, width0, height0, margin0, bottomMargin0);
            }
        }

        // Overlay 1
        overlay2Enabled = Hawk.get(StringDecoder.decode("", ""), 0);
        overlay2TextMode = Hawk.get(StringDecoder.decode("", ""), 0);
        int textSize1 = Hawk.get(StringDecoder.decode("", ""), 0);
        int margin1 = Hawk.get(StringDecoder.decode("", ""), 0);
        int bottomMargin1 = Hawk.get(StringDecoder.decode("", ""), 0);
        int width1 = Hawk.get(StringDecoder.decode("", ""), 0);
        int height1 = Hawk.get(StringDecoder.decode("", ""), 0);
        String overlay2Value = Hawk.get(StringDecoder.decode("", ""), "");
        String overlay2Color = Hawk.get(StringDecoder.decode("", ""), "");
        
        if (overlay2Enabled == 1) {
            if (overlay2TextMode == 0) { // GIF mode
                if (overlay2GifView == null) {
                    overlay2GifView = new GifImageView(VideoPlayerActivity.this.context);
                }
                layoutGifOverlay(overlay2GifView, 1, overlay2Value, width1, height1, margin1, bottomMargin1);
            } else { // Text mode
                if (overlay2TextView == null) {
                    overlay2TextView = new TextView(VideoPlayerActivity.this.context);
                }
                layoutTextOverlay(overlay2TextView, 1, overlay2Value, textSize1, overlay2Color, width1, height1, margin1, bottomMargin1);
            }
        }

        // Overlay 2
        overlay3Enabled = Hawk.get(StringDecoder.decode("", ""), 0);
        overlay3TextMode = Hawk.get(StringDecoder.decode("", ""), 0);
        int textSize2 = Hawk.get(StringDecoder.decode("", ""), 0);
        int margin2 = Hawk.get(StringDecoder.decode("", ""), 0);
        int bottomMargin2 = Hawk.get(StringDecoder.decode("", ""), 0);
        int width2 = Hawk.get(StringDecoder.decode("", ""), 0);
        int height2 = Hawk.get(StringDecoder.decode("", ""), 0);
        String overlay3Value = Hawk.get(StringDecoder.decode("", ""), "");
        String overlay3Color = Hawk.get(StringDecoder.decode("", ""), "");
        
        if (overlay3Enabled == 1) {
            if (overlay3TextMode == 0) { // GIF mode
                if (overlay3GifView == null) {
                    overlay3GifView = new GifImageView(VideoPlayerActivity.this.context);
                }
                layoutGifOverlay(overlay3GifView, 2, overlay3Value, width2, height2, margin2, bottomMargin2);
            } else { // Text mode
                if (overlay3TextView == null) {
                    overlay3TextView = new TextView(VideoPlayerActivity.this.context);
                }
                layoutTextOverlay(overlay3TextView, 2, overlay3Value, textSize2, overlay3Color, width2, height2, margin2, bottomMargin2);
            }
        }

        // Overlay 3
        overlay4Enabled = Hawk.get(StringDecoder.decode("", ""), 0);
        overlay4TextMode = Hawk.get(StringDecoder.decode("", ""), 0);
        int textSize3 = Hawk.get(StringDecoder.decode("", ""), 0);
        int margin3 = Hawk.get(StringDecoder.decode("", ""), 0);
        int bottomMargin3 = Hawk.get(StringDecoder.decode("", ""), 0);
        int width3 = Hawk.get(StringDecoder.decode("", ""), 0);
        int height3 = Hawk.get(StringDecoder.decode("", ""), 0);
        String overlay4Value = Hawk.get(StringDecoder.decode("", ""), "");
        String overlay4Color = Hawk.get(StringDecoder.decode("", ""), "");

        if (overlay4Enabled == 1) {
            if (overlay4TextMode == 0) { // GIF mode
                if (overlay4GifView == null) {
                    overlay4GifView = new GifImageView(VideoPlayerActivity.this.context);
                }
                layoutGifOverlay(overlay4GifView, 3, overlay4Value, width3, height3, margin3, bottomMargin3);
            } else { // Text mode
                if (overlay4TextView == null) {
                    overlay4TextView = new TextView(VideoPlayerActivity.this.context);
                }
                layoutTextOverlay(overlay4TextView, 3, overlay4Value, textSize3, overlay4Color, width3, height3, margin3, bottomMargin3);
            }
        }
    }

    /**
     * Adds a full-width banner whose height is the configured dp height plus bottomOffset pixels,
     * e.g. 60 dp at density 2 plus an offset of 140 gives 260 px. It is horizontally centred with
     * no vertical gravity set. It is created only while the passed view is null, so the first call
     * fixes its size.
     */
    public final void layoutBottomImage(GifImageView view, int bottomOffset) {
        int show_ad = Hawk.get(StringDecoder.decode("", ""), 0);
        if (show_ad != 1) {
            return;
        }

        String img_ad = Hawk.get(StringDecoder.decode("", ""), null);
        if (TextUtils.isEmpty(img_ad) || !img_ad.startsWith(StringDecoder.decode("", ""))) {
            return;
        }

        int img_ad_height = Hawk.get(StringDecoder.decode("", ""), 0);
        if (img_ad_height == 0) {
            return;
        }

        // After the first call bottomGifView is no longer null, so later calls from
        // adjustBottomImageLayout leave the banner as it is.
        if (view == null) {
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            AppUtils.dpToPx(context, img_ad_height) + bottomOffset
                    );
            params.gravity = Gravity.CENTER_HORIZONTAL;

            GifImageView bottomImageView = new GifImageView(context);
            bottomImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            controller.addView(bottomImageView, 0);
            bottomGifView = bottomImageView;

            if (img_ad.endsWith(StringDecoder.decode("", ""))) {
                GifLoader.loadGifInto(context, img_ad, bottomImageView);
            } else {
                ImageLoader.getInstance().displayImage(img_ad, bottomImageView);
            }
            bottomImageView.setLayoutParams(params);
        }
    }

    /**
     * Called before each new media, so that a pre-roll, a retry or a source switch never plays
     * alongside the previous player.
     */
    public final void stopVideo() {
        if (videoView != null) {
            videoView.release();
        }
    }

    /**
     * Rewrites a resolved URL before playback: five fixed replaceAll passes, then each match of
     * the configured pattern is replaced with its URL-encoded form, then the remaining spaces are
     * replaced. An unsupported charset name stops the encoding loop and keeps the replacements
     * made so far.
     */
    public final String encodeUrl(String rawUrl) {
        String encoded = rawUrl.replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        encoded = encoded.replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        encoded = encoded.replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        encoded = encoded.replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        encoded = encoded.replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

        try {
            Pattern pattern = Pattern.compile(StringDecoder.decode("", ""));
            Matcher matcher = pattern.matcher(encoded);
            while (matcher.find()) {
                String group = matcher.group();
                encoded = encoded.replaceAll(group, URLEncoder.encode(group, StringDecoder.decode("", "")));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return encoded.replace(" ", StringDecoder.decode("", ""));
    }

    /**
     * Ends the pre-roll early. It takes the same steps as a normal pre-roll completion in
     * onPlayComplete.
     */
    public final void skipAd() {
        isCompletionPending = false;
        adFinished = true;
        hideTipAndCancelTimer();
        messageHandler.sendEmptyMessage(TRY_PLAY);
        messageHandler.sendEmptyMessage(VIDEO_TIP);
    }

    // 准备播放数据
    public final void prepareEpisode(int playIndex) {
        hideOverlays();
        stopVideo();
        this.playIndex = playIndex;
        // 防止空指针异常
        if (videoInfos == null || videoInfos.size() <= 0) {
            return;
        }
        if (videoInfos.size() <= playIndex) {
            return;
        }

        // A single-episode album of the matching type is titled with the album name alone;
        // otherwise the episode title is appended after a separator.
        if (StringDecoder.decode("", "").equals(albumType) && videoInfos.size() == 1) {
            controller.playVideo(albumTitle, playIndex);
        } else {
            controller.playVideo(albumTitle + StringDecoder.decode("", "") + videoInfos.get(playIndex).title, playIndex);
        }
        currentUrl = videoInfos.get(playIndex).url;
        // A missing Hawk value for the String.valueOf parts becomes the text "null" in the
        // parameter string.
        playUrlParams = StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", "") + String.valueOf((Object) Hawk.get(StringDecoder.decode("", ""), null)) + StringDecoder.decode("", "") + DigestUtil.hexDigest(Hawk.get(StringDecoder.decode("", ""), null)) + sourceId + StringDecoder.decode("", "") + albumFrom + StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), "");
        controller.bindMenus(videoInfos);
        // 重置播放状态
        playbackHelper.reset();

        // Setting 1 resolves the URL directly; any other value resolves it with the user agent and
        // the extra parameters.
        int usePlayer = Hawk.get(StringDecoder.decode("", ""), 0);
        if (usePlayer == 1) {
            playbackHelper.playDirect(currentUrl, this, this);
        } else {
            playbackHelper.playWithHeaders(currentUrl, userAgent, playUrlParams, this, this);
        }
    }

    // 实际播放
    public final void playEpisode(int playIndex) {
        hideOverlays();
        stopVideo();
        this.playIndex = playIndex;

        messageHandler.sendEmptyMessage(VIDEO_TIP);
        resumePosition = 0;

        if (StringDecoder.decode("", "").equals(albumType) && videoInfos.size() == 1) {
            controller.playVideo(albumTitle, playIndex);
        } else {
            controller.playVideo(albumTitle + StringDecoder.decode("", "") + videoInfos.get(playIndex).title, playIndex);
        }
        currentUrl = videoInfos.get(playIndex).url;
        playUrlParams = StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", "") + String.valueOf((Object) Hawk.get(StringDecoder.decode("", ""), null)) + StringDecoder.decode("", "") + DigestUtil.hexDigest(Hawk.get(StringDecoder.decode("", ""), null)) + sourceId + StringDecoder.decode("", "") + albumFrom + StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), "");

        // 重置播放状态
        playbackHelper.reset();
        int usePlayer = Hawk.get(StringDecoder.decode("", ""), 0);
        if (usePlayer == 1) {
            playbackHelper.playDirect(currentUrl, this, this);
        } else {
            playbackHelper.playWithHeaders(currentUrl, userAgent, playUrlParams, this, this);
        }
    }

    /**
     * Clears the source and shows the error toast. Playback does not move on by itself after this.
     */
    @Override
    public void start() {
        if (!isFinishing()) {
            sourceUrl = "";
            messageHandler.sendEmptyMessage(VIDEO_STATE_ERROR);
        }
    }

    /**
     * Key routing. While the countdown has finished, any key event ends the pre-roll. While the
     * main video plays, the controller gets the first chance and the default dispatch the next.
     * During a running pre-roll or before playback, only BACK is handled, by releasing and
     * finishing without saving; other keys are reported as not handled.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (isCompletionPending || videoPlaying) {
            if (isCompletionPending) {
                skipAd();
                return true;
            } else {
                if (event != null && controller != null && controller.handleKeyEvent(event)) {
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            stopVideo();
            finish();
            return true;
        }
        return false;
    }

    /**
     * Called with a new user agent and link for the current source; resolution runs again with the
     * same playUrlParams.
     */
    @Override
    public void setHeader(String userAgent, String link) {
        if (!isFinishing()) {
            this.currentLink = link;
            this.userAgent = userAgent;
            playbackHelper.playWithHeaders(link, userAgent, playUrlParams, this, this);
        }
    }

    /**
     * Order matters: the image options must exist before overlays load images, and the controller
     * must exist before listeners are attached.
     */
    public void initViews() {
        initImageOptions();
        initVideoViews();
        setupListeners();
    }

    /**
     * Releases the player, then builds a record string from Hawk values, the RC4-hex title, album
     * id, source tag, the encrypted URL parts and the current Unix time. It posts the whole string
     * RC4-encrypted together with a hex digest computed over the plaintext plus two keys. Callers
     * must have a valid playIndex, because the episode title is read from videoInfos.
     */
    public void sendPlayRecord() {
        stopVideo();

        // 构建历史记录数据
        String dataJson = StringDecoder.decode("", "")
                + String.valueOf((Object) Hawk.get(StringDecoder.decode("", ""), null))
                + StringDecoder.decode("", "")
                + String.valueOf((Object) Hawk.get(StringDecoder.decode("", ""), null))
                + StringDecoder.decode("", "") + Rc4Cipher.encryptHex(albumTitle + StringDecoder.decode("", "") + videoInfos.get(playIndex).title, Hawk.get(StringDecoder.decode("", ""), ""))
                + StringDecoder.decode("", "") + albumId + StringDecoder.decode("", "") + sourceTag + StringDecoder.decode("", "") + Rc4Cipher.encryptHex(AppUtils.extractAfterMarker(currentUrl), Hawk.get(StringDecoder.decode("", ""), ""))
                + StringDecoder.decode("", "") + Rc4Cipher.encryptHex(sourceUrl, Hawk.get(StringDecoder.decode("", ""), "")) + StringDecoder.decode("", "")
                + Hawk.get(StringDecoder.decode("", ""), "")
                + StringDecoder.decode("", "")
                + Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", "")
                + DateUtils.currentUnixTime();
        String encryptedData = Rc4Cipher.encryptHex(dataJson, Hawk.get(StringDecoder.decode("", ""), ""));

        // 生成签名 key 和 sign
        String signKey = StringDecoder.decode("", "");
        String combinedForSign = dataJson + signKey + Hawk.get(StringDecoder.decode("", ""), "");
        String sign = DigestUtil.hexDigest(combinedForSign);

        HttpParams params = new HttpParams();
        params.put(StringDecoder.decode("", ""), encryptedData, new boolean[0]);
        params.put(StringDecoder.decode("", ""), sign, new boolean[0]);

        String fullUrl = AppConfig.mediaBaseUrl + Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", "");

        HttpClient.post(fullUrl)
                .tag(StringDecoder.decode("", ""))
                .params(params)
                .execute(new RequestCallback() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        // The reply is parsed only to read one field, and the value is not used; a
                        // body that does not parse is logged.
                        String body = (String) response.getBody();
                        if (response.getCode() == HttpURLConnection.HTTP_OK && body != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                jsonObject.getString(StringDecoder.decode("", ""));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onError(HttpResponse response) {
                        // A failed request only shows the error toast; playback flow is not
                        // affected.
                        messageHandler.sendEmptyMessage(VIDEO_STATE_ERROR);
                    }
                });
    }

    /**
     * Computes the vertical offset of the bottom banner. When the video is wider than the view,
     * the offset is half the empty height: a 1920×1080 view with a 2.4 ratio video gives 1920 /
     * 2.4 = 800 px of picture and (1080 − 800) / 2 = 140 px. Otherwise the offset is 1 px.
     */
    public final void adjustBottomImageLayout() {
        if (videoView != null && controller != null) {
            int videoWidth = videoView.getVideoSize()[0];
            int videoHeight = videoView.getVideoSize()[1];
            float aspectRatioVideo = (float) videoWidth / videoHeight;
            float aspectRatioContainer = (float) controller.getWidth() / controller.getHeight();
            // Both ratios are rounded to the same decimal pattern with US symbols, so the parse
            // below always sees a dot decimal separator and the comparison ignores tiny
            // differences.
            DecimalFormat decimalFormat = new DecimalFormat(StringDecoder.decode("", ""), DecimalFormatSymbols.getInstance(Locale.US));
            float videoRatio = Float.parseFloat(decimalFormat.format(aspectRatioVideo));
            float containerRatio = Float.parseFloat(decimalFormat.format(aspectRatioContainer));
            if (videoRatio > containerRatio) {
                int desiredVideoHeight = (int) (controller.getWidth() / videoRatio);
                int margin = (controller.getHeight() - desiredVideoHeight) / 2;
                layoutBottomImage(bottomGifView,margin);
            }else{
                layoutBottomImage(bottomGifView, 1);
            }
        }
    }

    /**
     * Cancels every pending show and hide message and hides all overlay views. It runs before each
     * episode start, so the CHANGE_IMAGE sent from the next onPlaybackStarted restarts the cycle
     * from the beginning.
     */
    public final void hideOverlays() {
        messageHandler.removeMessages(CHANGE_MEDIA_7);
        messageHandler.removeMessages(CHANGE_MEDIA_8);
        messageHandler.removeMessages(CHANGE_MEDIA_5);
        messageHandler.removeMessages(CHANGE_MEDIA_6);
        messageHandler.removeMessages(CHANGE_MEDIA_3);
        messageHandler.removeMessages(CHANGE_MEDIA_1);
        messageHandler.removeMessages(CHANGE_MEDIA_2);
        messageHandler.removeMessages(CHANGE_MEDIA_4);
        messageHandler.removeMessages(CHANGE_MEDIA_1);
        messageHandler.removeMessages(CHANGE_MEDIA_2);
        if (overlay2TextView != null) {
            overlay2TextView.setVisibility(View.GONE);
        }
        if (overlay2GifView != null) {
            overlay2GifView.setVisibility(View.GONE);
        }
        if (overlay4TextView != null) {
            overlay4TextView.setVisibility(View.GONE);
        }
        if (overlay4GifView != null) {
            overlay4GifView.setVisibility(View.GONE);
        }
        if (overlay1TextView != null) {
            overlay1TextView.setVisibility(View.GONE);
        }
        if (overlay1GifView != null) {
            overlay1GifView.setVisibility(View.GONE);
        }
        if (overlay3TextView != null) {
            overlay3TextView.setVisibility(View.GONE);
        }
        if (overlay3GifView != null) {
            overlay3GifView.setVisibility(View.GONE);
        }
    }

    /**
     * Episode lists come from VideoDataManager, and album data, indices, resume position and
     * per-album settings come from intent extras. It ends by preparing the chosen episode, so it
     * must run after initViews, which creates the controller that prepareEpisode uses.
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();

        videoLists = new ArrayList<>();
        videoLists = VideoDataManager.getInstance().get(StringDecoder.decode("", ""), List.class);
        videoInfos = new ArrayList<>();
        videoInfos = VideoDataManager.getInstance().get(StringDecoder.decode("", ""), List.class);
        albumPic = intent.getStringExtra(StringDecoder.decode("", ""));
        albumType = intent.getStringExtra(StringDecoder.decode("", ""));

        albumId = intent.getStringExtra(StringDecoder.decode("", ""));
        albumTitle = intent.getStringExtra(StringDecoder.decode("", ""));
        albumShow = intent.getStringExtra(StringDecoder.decode("", ""));
        nextLink = intent.getStringExtra(StringDecoder.decode("", ""));

        albumState = intent.getStringExtra(StringDecoder.decode("", ""));
        albumFrom = intent.getStringExtra(StringDecoder.decode("", ""));
        listIndex = intent.getIntExtra(StringDecoder.decode("", ""), 0);
        playIndex = intent.getIntExtra(StringDecoder.decode("", ""), 0);
        resumePosition = intent.getIntExtra(StringDecoder.decode("", ""), 0);

        // 读取播放速度和跳过设置
        albumSpeed = intent.getIntExtra(StringDecoder.decode("", ""), 0);
        jumpStartPos = intent.getIntExtra(StringDecoder.decode("", ""), 0);
        jumpEndPos = intent.getIntExtra(StringDecoder.decode("", ""), 0);
        jumpStart = intent.getIntExtra(StringDecoder.decode("", ""), 0);
        jumpEnd = intent.getIntExtra(StringDecoder.decode("", ""), 0);

        startFlag = intent.getIntExtra(StringDecoder.decode("", ""), 0);

        sourceId = intent.getIntExtra(StringDecoder.decode("", ""), 0);

        prepareEpisode(playIndex);
    }

    /**
     * Attaches the controller to the player and sets it up for full-window use with gestures and
     * position changes. VIDEO_TIP is queued now and handled after onCreate returns, and
     * setupOverlays adds the overlay views to the controller.
     */
    public void initVideoViews() {
        videoView = findViewById(R.id.video_player);
        controller = new VideoController(context, this);

        controller.setCanChangePosition(true);
        controller.setEnableInNormal(true);
        controller.setGestureEnabled(true);
        controller.setFullWindows(true);
        videoView.setVideoController(controller);
        countdownView = findViewById(R.id.timerTextView);

        messageHandler.sendEmptyMessage(VIDEO_TIP);

        setupOverlays();
    }

    /**
     * Options for banner images: the old image is cleared before loading, images are cached in
     * memory and on disk, and RGB_565 uses two bytes per pixel instead of four.
     */
    public void initImageOptions() {
        imageOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public void onResume() {
        super.onResume();

        // 应用进程状态检测
        if (SecurityGuard.isCompromised(this)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        // 反模拟器、反调试、反XPosed 检测
        if (EnvironmentChecker.isVirtualEnv()
                || EnvironmentChecker.isDebuggerAttached()
                || EnvironmentChecker.isHookFramework()
                || EnvironmentChecker.isRooted()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        // 更新安全状态
        SecurityGuard.guard(this);
        controller.onResumeState();
        MobclickAgent.onPageStart(PAGE_NAME);
        MobclickAgent.onResume(this);       //统计时长
        // Auto-resume applies when the engine setting is 1 or the mode is 2, or when the second
        // setting is 0 or the mode is 1 and the resume switch is on; a further switch and a prior
        // pause are then required.
        int playbackEngine = Hawk.get(StringDecoder.decode("", ""), 0);
        boolean shouldResume = false;
        
        if (playbackEngine == 1 || playMode == 2) {
            shouldResume = true;
        } else if (Hawk.get(StringDecoder.decode("", ""), 0) == 0 || playMode == 1) {
            int resumeSwitch = Hawk.get(StringDecoder.decode("", ""), 0);
            if (resumeSwitch == 1) {
                shouldResume = true;
            }
        }
        
        if (shouldResume) {
            int resumeEnabled = Hawk.get(StringDecoder.decode("", ""), 0);
            if (resumeEnabled == 1 && wasPlayingOnPause) {
                videoView.resume();
                AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_success);
                wasPlayingOnPause = false;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 应用进程状态检测
        if (SecurityGuard.isCompromised(this)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        // 反模拟器、反调试、反XPosed 检测
        if (EnvironmentChecker.isVirtualEnv()
                || EnvironmentChecker.isDebuggerAttached()
                || EnvironmentChecker.isHookFramework()
                || EnvironmentChecker.isRooted()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        // 更新安全状态
        SecurityGuard.guard(this);

        // The controller is paused and the watchdog stopped, so that time spent in the background
        // does not count towards a source switch.
        controller.pauseForBackground();
        messageHandler.removeCallbacks(retryRunnable);
        MobclickAgent.onPageEnd(PAGE_NAME);
        MobclickAgent.onPause(this);//停止统计时长
        // Set regardless of whether anything was playing; onResume uses it together with its
        // settings.
        wasPlayingOnPause = true;
    }

    /**
     * Order matters: the playback manager, the timeout and AlbumDao must exist before
     * readIntentExtras starts the first episode, and initViews must run before it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SecurityGuard.guard(this);
        setContentView(R.layout.video_player);
        userAgent = AppUtils.getUserAgent();
        playbackHelper = PlaybackManager.getInstance();
        // A stored 0 falls back to a 10-second watchdog timeout.
        timeoutSeconds = Hawk.get(StringDecoder.decode("", ""), 0);
        if (timeoutSeconds == 0) {
            timeoutSeconds = 10;
        }
        albumRepository = new AlbumDao(this);

        initViews();

        readIntentExtras();
    }

    /**
     * Receives a resolved source. It maps the mode (a seek forces 0, and 5 becomes 1 with
     * isSpecialMode), rebuilds the headers, encodes the URL and posts TRY_PLAY, so playback starts
     * on the main looper.
     */
    @Override
    public void setSource(String url, String tag, int playMode, String headersJson, Map headersMap) {
        if (isFinishing()) {
            return;
        }
        sourceTag = tag;
        if (skipAdMode) {
            this.playMode = 0;
        } else {
            this.playMode = playMode;
            if (playMode == 5) {
                isSpecialMode = true;
                this.playMode = 1;
            }
        }

        headers = new HashMap();

        // A JSON string longer than 5 characters is parsed into a fresh map, so "{}" is ignored.
        // Otherwise a non-empty map is used as given. A malformed JSON string leaves the headers
        // read so far, possibly none.
        if (!TextUtils.isEmpty(headersJson) && headersJson.length() > 5) {
            try {
                // 优先使用 JSON 字符串
                JSONObject jsonObject =  new JSONObject(headersJson);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = jsonObject.getString(key);
                    headers.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (headersMap != null && !headersMap.isEmpty() && headersMap.size() > 0) {
            // 没有 JSON 时使用 Map
            headers = headersMap;
        }
        sourceUrl = encodeUrl(url);
        messageHandler.sendEmptyMessage(TRY_PLAY);
    }

    /**
     * Hides the countdown and stops it, so that no later tick or onFinish changes its text or sets
     * isCompletionPending.
     */
    public void hideTipAndCancelTimer() {
        countdownView.setVisibility(View.GONE);
        countDownTimer.cancel();
    }

    /**
     * Starts either a pre-roll or the main video for sourceUrl. One specific URL value sends the
     * user to the VIP page instead. The pre-roll runs when both ad settings are non-zero and
     * adFinished is false; otherwise the main video starts with its start position, headers and
     * watchdog.
     */
    public final void startPlayback(String sourceUrl) {
        stopVideo();
        
        // 特定链接时跳转到 VIP 页面
        if (sourceUrl.equals(StringDecoder.decode("", ""))) {
            Intent intent = new Intent();
            intent.setClass(VideoPlayerActivity.this.context, VipActivity.class);
            VideoPlayerActivity.this.startActivity(intent);
            AppUtils.showToast(VideoPlayerActivity.this.context, getString(R.string.vip_ad), R.drawable.toast_error);
            finish();
            return;
        }
        
        // Raises the priority of the calling thread, which is the main thread when this runs from
        // TRY_PLAY.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        // 根据 Hawk 标志决定是否跳过广告
        int lastAdTime = Hawk.get(StringDecoder.decode("", ""),0);
        long lastAdTimestamp = Hawk.get(StringDecoder.decode("", ""), 0L);
        
        // Either ad setting at 0 turns off the pre-roll for this start.
        if (lastAdTime == 0 || lastAdTimestamp == 0L) {
            adFinished = true;
        }
        if (!adFinished) {
            videoPlaying = false;
            controller.setMainVideo(false);
            // 播放广告
            String videoAdJson = Hawk.get(StringDecoder.decode("", ""), null);
            if (!TextUtils.isEmpty(videoAdJson)) {
                String[] videoAdArray = videoAdJson.split(StringDecoder.decode("", ""));
                String randomVideoAd = pickRandom(videoAdArray);
                // Entries of one character or less are treated as no ad, and the main video is
                // started directly.
                if (!TextUtils.isEmpty(randomVideoAd) && !randomVideoAd.equals("") && randomVideoAd.length() > 1) {
                    PlayerConfig.initPlayer(videoView);
                    videoView.setUrl(randomVideoAd.trim());
                    videoView.start();
                    startCountDownTimer();
                    countdownView.setVisibility(View.VISIBLE);
                } else {
                    adFinished = true;
                    this.isCompletionPending  = false;
                    hideTipAndCancelTimer();
                    messageHandler.sendEmptyMessage(TRY_PLAY);
                }
            } else {
                adFinished = true;
                messageHandler.sendEmptyMessage(TRY_PLAY);
            }
        } else {
            PlayerConfig.setupPlayer(videoView, this.playMode, isSpecialMode);
            adFinished = false;
            videoPlaying = true;
            controller.setMainVideo(true);
            // 直接播放视频，不播放广告

            if(isSpecialMode == false) {
                // Start position, e.g. with a global skip of 30 s: jumpStart 60 and resume 0 start
                // at 60000 ms; jumpStart 60 and resume 120000 start at 120000 ms and clear the
                // resume; with everything 0 no seek is set. Mode 5 sources skip this block.
                int jumpStartFromHawk = Hawk.get(StringDecoder.decode("", ""), 0);
                if (jumpStartFromHawk > 0) {
                    videoView.skipPositionWhenPlay(jumpStartFromHawk * 1000);
                }
                if (jumpStart > jumpStartFromHawk || resumePosition > jumpStartFromHawk * 1000) {
                    if (jumpStart * 1000 > resumePosition) {
                        videoView.skipPositionWhenPlay(jumpStart * 1000);
                    } else {
                        videoView.skipPositionWhenPlay(resumePosition);
                        resumePosition = 0;
                    }
                }

            }
            if(headers == null || headers.size()<=0){
                headers = new HashMap();
                // Fallback headers hold a single entry with the user agent, prefixed by a space.
                headers.put(StringDecoder.decode("", ""), " " + AppUtils.getUserAgent());
            }
            videoView.setUrl(sourceUrl.trim(), headers);
            videoView.start();

            // 重置超时计数器并启动超时检查
            elapsedSeconds = 0;
            messageHandler.removeCallbacks(retryRunnable);
            messageHandler.post(retryRunnable);
        }
    }

    /**
     * Watchdog that ticks once a second until onPrepared removes it. With a 10 s timeout it
     * increments at 0 s to 10 s, sees 11 > 10 at 11 s, and posts NEXT_LINK_PLAY for about 12 s.
     */
    public final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            int delaySeconds = 1;
            if (elapsedSeconds > timeoutSeconds) {
                messageHandler.removeCallbacks(retryRunnable);
                messageHandler.sendEmptyMessageDelayed(NEXT_LINK_PLAY, delaySeconds * 1000L);
            } else {
                elapsedSeconds++;
                messageHandler.postDelayed(this, delaySeconds * 1000L);
            }
        }
    };
    public int timeoutSeconds = 10;
    public int elapsedSeconds = 0;
    /**
     * Passing null removes every pending message and runnable, so no delayed overlay step,
     * watchdog tick or source switch touches the destroyed activity. The player is then released
     * and the fade transition is applied.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        messageHandler.removeCallbacks(retryRunnable);
        // 移除所有Handler消息，防止内存泄漏
        messageHandler.removeCallbacksAndMessages(null);
        countDownTimer.cancel();
        elapsedSeconds = 0;
        controller.releaseCallbacks();
        
        if (playbackHelper != null) {
            playbackHelper.reset();
        }
        // 重置超时计数器
        elapsedSeconds = 0;
        stopVideo();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
    /**
     * The controller can consume back first, for example to close its menus. After that, two
     * presses within 2000 ms save progress and exit.
     */
    @Override
    public void onBackPressed() {
        if (controller.onBackPressed()) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - lastBackTime;

        // 如果两次点击间隔小于2秒，保存并退出Activity
        if (timeDiff < 2000) {
            saveAlbumProgress(false);
        } else {
            // 第一次点击，显示提示并记录时间
            lastBackTime = currentTime;
            AppUtils.showToast(this, StringDecoder.decode("", ""), R.drawable.toast_error);
        }
    }

    /**
     * Records the tag, clears the source, and one second later moves to the next source list.
     */
    @Override
    public void setPath(String tag) {
        if (!isFinishing()) {
            sourceTag = tag;
            sourceUrl = "";
            messageHandler.sendEmptyMessageDelayed(NEXT_LINK_PLAY, 1000L);
        }
    }

    public int startFlag = 0;

    public String lastTag = "";

    public int extraCount = 0;

    // 当前播放链接列表
    public List<VodUrl> currentUrls = null;

    /**
     * 切换播放模式：1 -> 2 -> 3 -> 1，4 -> 1；
     * 模式 0 和 5 按保存的设置选择下一模式
     */
    public final void cyclePlayMode() {
        int savedMode = Hawk.get(StringDecoder.decode("", ""), 0);

        if (playMode == 0) {
            if (savedMode == 0) {
                playMode = 2;
            } else if (savedMode == 1) {
                playMode = 3;
            } else if (savedMode == 2 || savedMode == 3) {
                playMode = 1;
            }
        } else if (playMode == 1) {
            playMode = 2;
        } else if (playMode == 2) {
            playMode = 3;
        } else if (playMode == 3||playMode == 4) {
            playMode = 1;
        } else if (playMode == 5) {
            isSpecialMode = false;
            if (savedMode == 0) {
                playMode = 2;
            } else if (savedMode == 1) {
                playMode = 3;
            } else if (savedMode == 2 || savedMode == 3) {
                playMode = 1;
            }
        }
        
        // Runs startPlayback again on the current sourceUrl, which passes the new mode to
        // PlayerConfig.setupPlayer on the main-video branch.
        messageHandler.sendEmptyMessage(TRY_PLAY);
    }
}
