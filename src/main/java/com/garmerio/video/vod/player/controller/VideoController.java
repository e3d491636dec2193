/*
 * TV player controller built on GestureVideoController. A screen sets its ControllerListener,
 * hands the episode list to bindMenus and calls playVideo for each episode; the video view then
 * drives onPlayStateChanged and setProgress, which this class turns into listener callbacks, and
 * the screen passes remote keys to handleKeyEvent. Menu choices live in static indices, so every
 * controller shares them and they persist between screens. pendingSeek, endSkipped and
 * startedPlaying belong to one episode or one burst of key presses, and releaseCallbacks detaches
 * the controller from its screen.
 */
package com.garmerio.video.vod.player.controller;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garmerio.video.R;
import com.garmerio.video.view.PlayerProgressBar;
import com.garmerio.video.vod.domain.VideoInfo;

import java.util.List;

import app.PlayerConfig;
import app.vod.ui.SimpleTextAdapter;
import xyz.doikki.videoplayer.controller.GestureVideoController;
import xyz.doikki.videoplayer.player.VideoView;

// The players' TV controller: title, progress, loading bar, the episode list and the settings menus
// (PlayerConfig.buildMenuItems pages), the keys of the remote, and the listener its screens implement.
public class VideoController extends GestureVideoController {
    /**
     * Row i of menu page 1 plays at SPEEDS[i]; index 2 is normal speed and is the default of
     * speedIndex.
     */
    public static final float[] SPEEDS = {0.5f, 0.75f, 1f, 1.25f, 1.5f, 1.75f, 2f, 2.5f, 3f, 4f};
    /**
     * Each row of pages 5 and 6 adds this many seconds, so row 3 means 30 seconds.
     */
    public static final int SKIP_STEP_SECONDS = 10;
    public static final int SEEK_STEP_MS = 10000;

    // selected row of each menu, read by SimpleTextAdapter
    public static int sourceIndex = 0;
    public static int speedIndex = 2;
    public static int screenScaleIndex = 0;
    public static int decoderIndex = 0;
    public static int playerTypeIndex = 0;
    /**
     * Holds the row chosen on page 5, which sets jumpStart; defaultIndex holds the row of page 6,
     * which sets jumpEnd.
     */
    public static int defaultSpeed = 0;
    public static int defaultIndex = 0;

    public TextView bufferHint;
    public TextView titleView;
    public TextView timeView;
    public SeekBar seekBar;
    public PlayerProgressBar speedBar;
    public ListView episodeList;
    public ListView menuList;
    public ControllerListener listener;
    public boolean fullWindow = true;
    public boolean mainVideo = true;
    /**
     * playVideo resets startedPlaying and endSkipped, so each of their one-time events fires once
     * per episode.
     */
    public boolean startedPlaying = false;
    public boolean endSkipped = false;
    public int menuPage = 0;
    /**
     * jumpStart and jumpEnd are in seconds; setProgress multiplies jumpEnd by 1000 to compare it
     * with milliseconds.
     */
    public int jumpStart = 0;
    public int jumpEnd = 0;
    /**
     * -1 means no seek is waiting; any other value is the target in milliseconds.
     */
    public long pendingSeek = -1;

    /**
     * Runs one second after the last left or right press, sends the collected target once, then
     * clears it so the next press starts from the real position.
     */
    public final Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null && pendingSeek >= 0) {
                listener.onSeekTo((int) pendingSeek);
            }
            pendingSeek = -1;
        }
    };

    public VideoController(Context context, Activity activity) {
        super(context);
        mActivity = activity;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_controller;
    }

    @Override
    protected void initView() {
        super.initView();
        bufferHint = findViewById(R.id.buffer_hint);
        titleView = findViewById(R.id.controller_title);
        timeView = findViewById(R.id.controller_time);
        seekBar = findViewById(R.id.controller_seek);
        speedBar = findViewById(R.id.speed_bar);
        episodeList = findViewById(R.id.episode_list);
        menuList = findViewById(R.id.menu_list);
        // The menus close before the listener hears the choice, so a new episode starts with the
        // lists hidden.
        episodeList.setOnItemClickListener((parent, view, position, id) -> {
            hideMenus();
            if (listener != null) {
                listener.onEpisodeSelected(position);
            }
        });
        menuList.setOnItemClickListener((parent, view, position, id) -> selectMenuItem(position));
    }

    public void setListener(ControllerListener listener) {
        this.listener = listener;
    }

    public void setFullWindows(boolean fullWindow) {
        this.fullWindow = fullWindow;
        titleView.setVisibility(fullWindow ? VISIBLE : GONE);
        // Leaving full window also closes any open menu.
        if (!fullWindow) {
            hideMenus();
        }
    }

    // the main video (true) or a pre-roll ad (false) is playing
    public void setMainVideo(boolean mainVideo) {
        // While this is false, MENU and left/right are ignored and the ending skip stays off.
        this.mainVideo = mainVideo;
        setCanChangePosition(mainVideo);
    }

    public boolean isAdPlaying() {
        return !mainVideo;
    }

    public void playVideo(String title, int index) {
        titleView.setText(title);
        // Stored in the static sourceIndex, so every other controller sees it too.
        sourceIndex = index;
        startedPlaying = false;
        endSkipped = false;
        // The speed bar serves as the loading indicator until a PLAYING or BUFFERED state hides
        // it.
        showSpeedBar();
    }

    public void bindMenus(List<VideoInfo> videoInfos) {
        episodeList.setAdapter(new SimpleTextAdapter(getContext(), videoInfos, 0));
        showMenuPage(0);
    }

    public void showMenuPage(int page) {
        menuPage = page;
        // A fresh adapter each time, so the rows are drawn from the statics as they are now.
        menuList.setAdapter(new SimpleTextAdapter(getContext(), PlayerConfig.buildMenuItems(page), page == 0 ? -1 : page));
    }

    // page 0 opens pages 1-6; the last row of a page goes back (from page 0: closes the menus)
    public void selectMenuItem(int position) {
        // Checked first, so the back row never reaches the page-0 jump or the switch below.
        if (position == menuList.getCount() - 1) {
            if (menuPage == 0) {
                hideMenus();
            } else {
                showMenuPage(0);
            }
            return;
        }
        if (menuPage == 0) {
            // For example, row 0 opens page 1 and row 4 opens page 5.
            showMenuPage(position + 1);
            return;
        }
        switch (menuPage) {
            case 1:
                speedIndex = position;
                // For example, row 4 gives SPEEDS[4], which is 1.5x. Page 1 must not have more
                // rows, back row aside, than SPEEDS has entries, or this index fails.
                mControlWrapper.setSpeed(SPEEDS[position]);
                break;
            case 2:
                screenScaleIndex = position;
                mControlWrapper.setScreenScaleType(position);
                break;
            case 3:
                decoderIndex = position;
                // Only recorded; nothing in this class reapplies it to the running video.
                PlayerConfig.decoderType = position;
                break;
            case 4:
                playerTypeIndex = position;
                break;
            case 5:
                defaultSpeed = position;
                // For example, row 3 sets jumpStart to 30 seconds.
                jumpStart = position * SKIP_STEP_SECONDS;
                break;
            case 6:
                defaultIndex = position;
                jumpEnd = position * SKIP_STEP_SECONDS;
                break;
        }
        // Only the speed page and the two skip pages reach the listener; pages 2 to 4 change state
        // without a callback.
        if (listener != null && (menuPage == 1 || menuPage >= 5)) {
            listener.onSettingsChanged(speedIndex, defaultSpeed, jumpStart, defaultIndex, jumpEnd);
        }
        // Redrawn so the newly chosen row shows on the same page.
        showMenuPage(menuPage);
    }

    /**
     * Takes its values in the order onSettingsChanged reports them, so a saved report can be fed
     * back here.
     */
    public void applyPlaybackSettings(int speed, int jumpStartPos, int jumpStart, int jumpEndPos, int jumpEnd) {
        // An out-of-range index falls back to normal speed: 12 or -1 both give index 2, which is
        // 1x.
        speedIndex = speed >= 0 && speed < SPEEDS.length ? speed : 2;
        defaultSpeed = jumpStartPos;
        this.jumpStart = jumpStart;
        defaultIndex = jumpEndPos;
        this.jumpEnd = jumpEnd;
        // setSpeed is skipped when the player already runs at that speed.
        if (mControlWrapper != null && mControlWrapper.getSpeed() != SPEEDS[speedIndex]) {
            mControlWrapper.setSpeed(SPEEDS[speedIndex]);
        }
    }

    public void showSpeedBar() {
        speedBar.setVisibility(VISIBLE);
    }

    public void hideMenus() {
        episodeList.setVisibility(GONE);
        menuList.setVisibility(GONE);
    }

    public boolean menusShown() {
        return episodeList.getVisibility() == VISIBLE || menuList.getVisibility() == VISIBLE;
    }

    public boolean handleKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        // BACK passes this test but has no case below, so it returns false and is left to
        // onBackPressed.
        if (menusShown() && code != KeyEvent.KEYCODE_BACK && code != KeyEvent.KEYCODE_MENU) {
            return false; // the lists move their own selection
        }
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        switch (code) {
            case KeyEvent.KEYCODE_MENU:
                // Acts on the down event only, but the up event is consumed too; MENU does nothing
                // during an ad.
                if (down && mainVideo) {
                    if (menusShown()) {
                        hideMenus();
                    } else {
                        episodeList.setVisibility(VISIBLE);
                        menuList.setVisibility(VISIBLE);
                        showMenuPage(0);
                        menuList.requestFocus();
                    }
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (down && listener != null) {
                    listener.onUpKey();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (down && listener != null) {
                    listener.onDownKey();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (down && mainVideo && mControlWrapper != null && mControlWrapper.getDuration() > 0) {
                    // Repeated presses build on the pending target, not on the player position.
                    // For example, at 30000 of 120000 ms, two quick RIGHT presses give 50000, and
                    // one second later the listener gets onSeekTo(50000); the target is clamped to
                    // 0..duration.
                    long from = pendingSeek >= 0 ? pendingSeek : mControlWrapper.getCurrentPosition();
                    long step = code == KeyEvent.KEYCODE_DPAD_LEFT ? -SEEK_STEP_MS : SEEK_STEP_MS;
                    pendingSeek = Math.max(0, Math.min(mControlWrapper.getDuration(), from + step));
                    setProgress((int) mControlWrapper.getDuration(), (int) pendingSeek);
                    // The timer restarts on every press, so only the final target is sent.
                    removeCallbacks(seekRunnable);
                    postDelayed(seekRunnable, 1000);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (down && mControlWrapper != null) {
                    mControlWrapper.togglePlay();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onBackPressed() {
        if (menusShown()) {
            hideMenus();
            return true;
        }
        return super.onBackPressed();
    }

    public void onResumeState() {
        // Progress updates restart only if the video is still playing.
        if (mControlWrapper != null && mControlWrapper.isPlaying()) {
            startProgress();
        }
    }

    public void pauseForBackground() {
        if (mControlWrapper != null && mControlWrapper.isPlaying()) {
            mControlWrapper.pause();
        }
    }

    public void releaseCallbacks() {
        // Cleared so no pending seek or progress tick reaches a screen that is gone; with listener
        // null, onPlayStateChanged returns early.
        removeCallbacks(seekRunnable);
        stopProgress();
        listener = null;
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        // The base class sees every state, even when no listener is set.
        super.onPlayStateChanged(playState);
        if (listener == null) {
            return;
        }
        switch (playState) {
            case VideoView.STATE_PREPARING:
            case VideoView.STATE_BUFFERING:
                showSpeedBar();
                listener.onBuffering();
                break;
            case VideoView.STATE_PREPARED:
                listener.onPrepared();
                break;
            case VideoView.STATE_PLAYING:
            case VideoView.STATE_BUFFERED:
                speedBar.setVisibility(GONE);
                startProgress();
                listener.onPlaying();
                // onPlaybackStarted fires on the first PLAYING or BUFFERED state after playVideo;
                // onPlaying fires on every one.
                if (!startedPlaying) {
                    startedPlaying = true;
                    listener.onPlaybackStarted();
                }
                break;
            case VideoView.STATE_PLAYBACK_COMPLETED:
                stopProgress();
                listener.onPlayComplete(false);
                break;
            case VideoView.STATE_ERROR:
                stopProgress();
                listener.onFailed();
                break;
        }
    }

    @Override
    protected void setProgress(int duration, int position) {
        super.setProgress(duration, position);
        // A negative duration is clamped to 0 for the bar's maximum.
        seekBar.setMax(Math.max(duration, 0));
        seekBar.setProgress(position);
        // Shown in whole seconds, so 65432 and 3600000 ms display as "65 / 3600".
        timeView.setText(position / 1000 + " / " + duration / 1000);
        if (mControlWrapper != null && speedBar.getVisibility() == VISIBLE) {
            // Refreshed only while the loading bar is visible; a reading of 204800 shows as 200.
            speedBar.setProgress((int) (mControlWrapper.getTcpSpeed() / 1024));
        }
        if (listener != null) {
            listener.onProgressUpdate();
            // skip the ending: the episode counts as finished jumpEnd seconds before its end
            if (mainVideo && jumpEnd > 0 && !endSkipped && duration > 0 && position >= duration - jumpEnd * 1000) {
                endSkipped = true;
                listener.onPlayComplete(false);
            }
        }
    }

    public interface ControllerListener {
        void onProgressUpdate();

        void onEpisodeSelected(int index);

        void onPrepared();

        void onBuffering();

        /**
         * Every call in this class passes false.
         */
        void onPlayComplete(boolean vipRequired);

        void onPlaying();

        void onPlaybackStarted();

        void onFailed();

        void onUpKey();

        void onDownKey();

        void onSeekTo(int position);

        /**
         * The parameters follow the order in which applyPlaybackSettings takes them.
         */
        void onSettingsChanged(int speed, int startPos, int startFlag, int endPos, int endFlag);
    }
}
