/*
 * Plays one URL passed in the launching Intent full-screen in a VideoView driven by a
 * VideoController. onCreate runs a security check, builds the views and controller, starts an
 * asynchronous signed VIP-status request and then shows a dialog. One button plays the URL
 * directly through startPlayback. The other hands the URL to WebViewManager, whose resolved URL
 * and headers come back on the main thread to startPlayback. The fields selectedPosition, playUrl
 * and seekPosition carry the chosen path and any pending seek between the dialog, the controller's
 * seek callback and playback, while lifecycle callbacks repeat environment checks and report
 * analytics.
 */
package com.garmerio.video.vod.player;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.umeng.analytics.MobclickAgent;
import com.garmerio.video.R;
import com.garmerio.video.activity.BaseActivity;
import com.garmerio.video.activity.UserActivity;
import com.garmerio.video.vip.VipActivity;
import com.garmerio.video.vod.domain.VideoInfo;
import com.garmerio.video.vod.player.controller.VideoController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import decoder.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import app.AppConfig;
import app.AppUtils;
import app.DateUtils;
import app.DigestUtil;
import app.PlayerConfig;
import app.Rc4Cipher;

import app.dialog.CustomDialog;
import app.dialog.WebViewManager;

import model.HttpParams;
import model.HttpResponse;
import security.EnvironmentChecker;
import security.SecurityGuard;
import http.HttpClient;
import playback.PlaybackManager;
import callback.RequestCallback;

import xyz.doikki.videoplayer.player.VideoView;

public class PushActivity extends BaseActivity {
    /**
     * Page name given to both MobclickAgent.onPageStart and onPageEnd, so pause and resume report
     * under the same name.
     */
    public static final String pageName = StringDecoder.decode("", "");
    public VideoController videoController;
    public PlaybackManager playbackManager;
    public VideoView videoView;
    /**
     * Set in onPause and cleared in onResume only when the stored flags allow resuming, so
     * onResume never resumes a view that was not paused first.
     */
    public boolean paused = false;
    /**
     * Time of the last back press that only showed the toast; a second press within 2000 ms of it
     * finishes the activity.
     */
    public long lastBackPressTime = 0;
    /**
     * 0 means the URL is played directly and 1 means it is resolved through WebViewManager;
     * onSeekTo reads it to restart along the same path.
     */
    public int selectedPosition = 0;
    /**
     * Bound to the main looper so WebViewManager callbacks reach the views and toasts on the UI
     * thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public String playUrl = null;
    /**
     * Position from onSeekTo, held until the next startPlayback applies it once and resets it to
     * 0.
     */
    public int seekPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SecurityGuard.checkSecurity(this);
        setContentView(R.layout.activity_live);
        playbackManager = PlaybackManager.getInstance();
        // initViews must run before playIntentUrl, which calls bindMenus on the controller that
        // initViews creates; checkVipStatus only starts a request, so playback setup does not wait
        // for its answer.
        initViews();
        checkVipStatus();
        playIntentUrl();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases controller callbacks, then the shared PlaybackManager, then the player;
        // stopVideoView tolerates a null view, but videoController must have been created in
        // onCreate.
        videoController.releaseCallbacks();
        if (playbackManager != null) playbackManager.release();
        stopVideoView();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Terminate when tampering or an unsafe runtime environment is detected
        if (SecurityGuard.isTampered(this)) Process.killProcess(Process.myPid());
        if (EnvironmentChecker.isEmulator() || EnvironmentChecker.isRooted() || EnvironmentChecker.isHooked() || EnvironmentChecker.isDebugged())
            Process.killProcess(Process.myPid());
        SecurityGuard.checkSecurity(this);

        // The controller is paused before paused is set to true, and onResume reads that flag.
        videoController.pauseForBackground();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Terminate when tampering or an unsafe runtime environment is detected
        if (SecurityGuard.isTampered(this)) Process.killProcess(Process.myPid());
        if (EnvironmentChecker.isEmulator() || EnvironmentChecker.isRooted() || EnvironmentChecker.isHooked() || EnvironmentChecker.isDebugged())
            Process.killProcess(Process.myPid());
        SecurityGuard.checkSecurity(this);
        videoController.onResumeState();
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);

        // The view resumes only after a pause and when the stored integers (each defaulting to 0)
        // satisfy (first == 1 or (second == 0 and third == 1)) and fourth == 1; otherwise paused
        // stays true and the check repeats on the next resume.
        if ((Hawk.get(StringDecoder.decode("", ""), 0) == 1 || (Hawk.get(StringDecoder.decode("", ""), 0) == 0 && Hawk.get(StringDecoder.decode("", ""), 0) == 1)) && Hawk.get(StringDecoder.decode("", ""), 0) == 1 && paused) {
            videoView.resume();
            AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.ic_success);
            paused = false;
        }
    }

    public final void playIntentUrl() {
        SecurityGuard.showWarning(context.getString(R.string.warning_resource_not_found));
        if (SecurityGuard.isTampered(context)) Process.killProcess(Process.myPid());
        SecurityGuard.checkSecurity(this);

        // With a missing or empty extra nothing is bound and no dialog appears, so the screen
        // stays idle.
        playUrl = getIntent().getStringExtra(StringDecoder.decode("", ""));
        if (!TextUtils.isEmpty(playUrl)) {
            // The URL is wrapped in a one-item VideoInfo list so the controller's menu holds a
            // single entry.
            ArrayList<VideoInfo> videoInfos = new ArrayList<>();
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.title = StringDecoder.decode("", "");
            videoInfo.url = playUrl;
            videoInfos.add(videoInfo);
            videoController.bindMenus(videoInfos);
            // Playback does not start here; it waits until one of the dialog buttons is pressed.
            showContinueDialog();
        }
    }

    public final void startPlayback(String playUrl, Map<String, String> headers) {
        // Any current player is released before being reconfigured, so a restart from onSeekTo
        // replaces the running playback.
        stopVideoView();
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        PlayerConfig.setupPlayer(videoView, 0, false);
        videoController.setMainVideo(true);
        String normalized = normalizeUrl(playUrl);
        // A pending seek is applied once and cleared, so a later restart begins from the start
        // unless onSeekTo sets a new position.
        if (seekPosition > 0) {
            videoView.skipPositionWhenPlay(seekPosition);
            seekPosition = 0;
        }
        // Null or empty headers, which the direct path always passes, become one header whose
        // value is a space followed by AppUtils.getUserAgent(); headers from WebViewManager are
        // used as given.
        if (headers == null || headers.isEmpty() || headers.size() <= 0) {
            headers = new HashMap<>();
            headers.put(StringDecoder.decode("", ""), " " + AppUtils.getUserAgent());
        }
        videoView.setUrl(normalized.trim(), headers);
        videoView.start();
    }

    public final void checkVipStatus() {
        SecurityGuard.checkSecurity(this);
        String sessionId = Hawk.get(StringDecoder.decode("", ""), null);
        // Without a stored session id the method shows an error, opens UserActivity and sends no
        // request; this activity keeps running.
        if (sessionId == null || sessionId.isEmpty()) {
            AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.ic_error);
            startActivity(new Intent(context, UserActivity.class));
            return;
        }
        // The payload joins stored values with the current Unix time. It is RC4-encrypted to hex
        // with a stored key, and a hex digest of the payload plus another stored value serves as
        // the signature. Both go out as POST parameters.
        String raw = StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), null) + StringDecoder.decode("", "") + DateUtils.currentUnixTime();
        String encrypted = Rc4Cipher.encryptHex(raw, Hawk.get(StringDecoder.decode("", ""), ""));
        String sign = DigestUtil.hexDigest(raw + StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), ""));
        HttpParams params = new HttpParams();
        params.put(StringDecoder.decode("", ""), encrypted);
        params.put(StringDecoder.decode("", ""), sign);
        HttpClient.post(AppConfig.mediaBaseUrl + Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", "")).params(params).execute(new RequestCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                String body = (String) response.getBody();
                // A null body or a code other than 200 is ignored, as is every failure, since
                // onFailure is empty.
                if (body == null) return;
                try {
                    JSONObject json = new JSONObject(body);
                    if (json.optInt(StringDecoder.decode("", "")) == 200) {
                        // The data field is RC4-decrypted with the stored key and then
                        // URL-decoded; requireNonNull turns a null decode result into a
                        // NullPointerException.
                        JSONObject data = new JSONObject(Objects.requireNonNull(AppUtils.urlDecode(Rc4Cipher.decrypt(json.optString(StringDecoder.decode("", "")), Hawk.get(StringDecoder.decode("", ""), "")))));
                        int vip = data.optInt(StringDecoder.decode("", ""));
                        String expire = data.optString(StringDecoder.decode("", ""));
                        // Unlike optInt and optString, which fall back to defaults, getString
                        // throws JSONException when the key is absent, and that exception is
                        // caught below.
                        String type = data.getString(StringDecoder.decode("", ""));
                        // Type, expiry and VIP level are stored before the expiry is parsed, so
                        // they are saved even if parsing then fails.
                        Hawk.put(StringDecoder.decode("", ""), type);
                        Hawk.put(StringDecoder.decode("", ""), expire);
                        Hawk.put(StringDecoder.decode("", ""), vip);
                        if (!TextUtils.isEmpty(expire)) {
                            // The expiry is reformatted by DateUtils.formatTime and parsed. If the
                            // current time is past it and the raw value differs from one fixed
                            // string, an error toast is shown and VipActivity opens.
                            SimpleDateFormat sdf = new SimpleDateFormat(StringDecoder.decode("", ""));
                            Date expDate = sdf.parse(DateUtils.formatTime(expire, ""));
                            if (expDate != null && new Date().getTime() > expDate.getTime() && !expire.equals(StringDecoder.decode("", ""))) {
                                AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.ic_error);
                                startActivity(new Intent(context, VipActivity.class));
                            }
                        }
                    }
                } catch (JSONException | ParseException e) {
                    // Parse errors are only logged; the user sees nothing.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpResponse response) {
            }
        });
    }

    /**
     * The order matters because setupListener calls setListener on the controller that
     * setupVideoController creates.
     */
    public void initViews() {
        prepareViews();
        setupVideoController();
        setupListener();
    }

    public void prepareViews() {
    }

    /**
     * The controller is attached to the view found in the layout, so setContentView must run
     * first. Position changes, gestures and full-window mode are enabled, the speed bar is shown
     * and the menus are hidden.
     */
    public void setupVideoController() {
        videoView = findViewById(R.id.videoView);
        videoController = new VideoController(context, this);
        videoController.setCanChangePosition(true);
        videoController.setEnableInNormal(true);
        videoController.setGestureEnabled(true);
        videoController.setFullWindows(true);
        videoView.setVideoController(videoController);
        videoController.showSpeedBar();
        videoController.hideMenus();
    }

    public void setupListener() {
        videoController.setListener(new VideoController.ControllerListener() {
            @Override
            public void onPlaying() {
            }

            @Override
            public void onBuffering() {
            }

            @Override
            public void onSettingsChanged(int speed, int startPos, int startFlag, int endPos, int endFlag) {
            }

            @Override
            public void onFailed() {
                // A failure only shows a toast; there is no retry.
                AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.ic_error);
            }

            @Override
            public void onProgressUpdate() {
            }

            @Override
            public void onSeekTo(int position) {
                // The stored position survives the WebViewManager path, because it is consumed
                // only when startPlayback finally runs with the resolved URL.
                seekPosition = position;
                // Playback restarts along the path the dialog chose: direct with default headers,
                // or a fresh WebViewManager resolve.
                if (selectedPosition == 0) {
                    startPlayback(playUrl, null);
                } else {
                    loadUrl(playUrl);
                }
            }

            @Override
            public void onUpKey() {
            }

            @Override
            public void onDownKey() {
            }

            @Override
            public void onPlayComplete(boolean vipRequired) {
            }

            @Override
            public void onPlaybackStarted() {
            }

            @Override
            public void onPrepared() {
            }

            @Override
            public void onEpisodeSelected(int index) {
            }
        });
    }

    public final void showContinueDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        View dialogView = View.inflate(context, R.layout.dialog_continue, null);
        // The loading view is hidden so only the message and the two buttons show. The dialog
        // cannot be cancelled, so one button must be pressed.
        dialogView.findViewById(R.id.loading_view).setVisibility(View.GONE);
        TextView tv = dialogView.findViewById(R.id.content_view);
        tv.setText(StringDecoder.decode("", ""));
        builder.setView(dialogView);
        builder.setPositiveButton(StringDecoder.decode("", ""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Direct path: selectedPosition 0 makes later seeks call startPlayback again.
                selectedPosition = 0;
                startPlayback(playUrl, null);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(StringDecoder.decode("", ""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Resolve path: selectedPosition 1 makes later seeks resolve the URL again through
                // loadUrl.
                selectedPosition = 1;
                loadUrl(playUrl);
                dialog.dismiss();
            }
        });
        CustomDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    public final void loadUrl(String url) {
        WebViewManager.getInstance().start(PushActivity.this, url, 0, false, new WebViewManager.WebViewCallback() {
            @Override
            public void onTimeout() {
                // Each callback posts to mainHandler, so the toast and startPlayback run on the
                // main looper whatever thread calls back.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.ic_error);
                    }
                });
            }

            @Override
            public void onResult(String url, HashMap headers) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startPlayback(url, headers);
                    }
                });
            }
        });
    }

    public final void stopVideoView() {
        if (videoView != null) {
            videoView.release();
        }
    }

    /**
     * Applies five regex replacements, then URL-encodes each match of a further pattern in place,
     * then replaces each remaining space. The callers pass playUrl, which is checked to be
     * non-empty before the dialog appears, or a URL resolved by WebViewManager.
     */
    public final String normalizeUrl(String url) {
        url = url.replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                .replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                .replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                .replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                .replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        try {
            Pattern pattern = Pattern.compile(StringDecoder.decode("", ""));
            Matcher matcher = pattern.matcher(url);
            while (matcher.find()) {
                String original = matcher.group();
                url = url.replaceAll(original, URLEncoder.encode(original, StringDecoder.decode("", "")));
            }
        } catch (UnsupportedEncodingException e) {
            // If the charset is not supported, the URL keeps only the encodings done before the
            // exception.
            e.printStackTrace();
        }
        // replace here is literal, unlike the replaceAll calls above, whose first argument is a
        // regex.
        return url.replace(" ", StringDecoder.decode("", ""));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event != null) {
            // The controller sees keys first; when it consumes one, the activity's default
            // handling is skipped.
            if (videoController != null && videoController.handleKeyEvent(event)) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while the controller reports an ad playing.
        if (videoController.isAdPlaying()) return;
        long currentTime = System.currentTimeMillis();
        // Example: a press at 10000 ms stores the time and shows the toast. A press at 11500 gives
        // 1500 < 2000 and finishes. A press at 12500 instead shows the toast again and becomes the
        // new reference.
        if (currentTime - lastBackPressTime < 2000) {
            finish();
        } else {
            lastBackPressTime = currentTime;
            AppUtils.showToast(this, StringDecoder.decode("", ""), R.drawable.ic_error);
        }
    }
}
