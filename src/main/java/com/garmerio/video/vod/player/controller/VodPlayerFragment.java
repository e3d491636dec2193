/*
 * Runs a video-on-demand player screen. It takes the album's source groups and episode lists from
 * VideoDataManager and the fragment arguments, asks PlaybackManager to resolve the chosen episode,
 * and plays the result in a VideoView driven by a VideoController. Resolution answers through the
 * PlayerControl callbacks (setSource, setHeader, setPath, start), which store the stream URL and
 * post message 1001 so that startPlayback runs on the handler; startPlayback may play a pre-roll
 * clip before the episode. On failure, cyclePlayMode retries with other play modes, then
 * playNextList moves to another source group, and progressTicker feeds a stalled prepare into the
 * same path. Four corner overlays, a logo and a banner come from Hawk settings and are shown on
 * timed handler messages, while AlbumDao keeps the viewing record.
 */
package com.garmerio.video.vod.player.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerio.video.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.hawk.Hawk;
import com.umeng.analytics.MobclickAgent;
import com.garmerio.video.vip.VipActivity;
import com.garmerio.video.vod.db.Album;
import com.garmerio.video.vod.domain.VideoDataManager;
import com.garmerio.video.vod.domain.VideoInfo;
import com.garmerio.video.vod.domain.VideoList;

import model.HttpResponse;
import model.HttpParams;

import http.HttpClient;

import security.EnvironmentChecker;
import security.SecurityGuard;

import app.home.BaseFragment;

import app.CountDownTimer;
import app.AppConfig;
import app.AppUtils;
import app.DateUtils;
import app.DeviceUtils;
import app.GifLoader;
import app.DigestUtil;
import app.PlayerConfig;
import app.Rc4Cipher;

import dao.AlbumDao;

import decoder.StringDecoder;

import app.player.PlayerControl;

import playback.PlaybackManager;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import xyz.doikki.videoplayer.player.VideoView;

import callback.RequestCallback;

public class VodPlayerFragment extends BaseFragment implements PlayerControl {

	/**
	 * Created in initPlayerView and attached to player; most playback events come back through the
	 * ControllerListener installed in setupListeners, and all overlay, logo and banner views are
	 * added into it.
	 */
	public VideoController controller;
	public GifImageView topLeftGif;
	public GifImageView topRightGif;
	public GifImageView bottomLeftGif;
	public GifImageView bottomRightGif;
	public GifImageView bannerGif;
	public GifImageView logoGif;
	public TextView topLeftText;
	public TextView topRightText;
	/**
	 * URL of the selected VideoInfo, handed to PlaybackManager for resolution and later encrypted
	 * into the failure report.
	 */
	public String currentUrl;
	public TextView bottomLeftText;
	public String albumId;
	public TextView bottomRightText;
	public String albumTitle;
	public String retryUrl;
	public String userAgent;
	/**
	 * Built in switchEpisode and playEpisode from stored values, a digest, sequence and albumTag;
	 * sent with playWithHeaders and reused unchanged by setHeader.
	 */
	public String signText;
	public VideoView player;
	public String albumPic;
	public DisplayImageOptions imageOptions;
	public AlbumDao albumDao;
	public String bundleUrl;
	/**
	 * Page name passed to MobclickAgent in onPause and onResume.
	 */
	public final String pageName = StringDecoder.decode("", "");
	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Request headers for the episode stream. setSource replaces the map on each resolution, and
	 * startPlayback adds a single user-agent entry when it is still empty.
	 */
	public Map headers = new HashMap<>();
	public int defaultPlayMode = 2;
	public ArrayList ads = null;
	public Album album = null;
	public int albumSubType = 0;
	public int spareCount = 0;
	public String nextLink = null;
	/**
	 * Episode list of the source group that playNextGroup is testing; hasCurrentEpisodes checks it
	 * still reaches playIndex.
	 */
	public List currentEpisodes = null;
	public String albumState = null;
	public String albumType = null;
	public String albumTag = "";
	/**
	 * Skip-at-start value in seconds: startPlayback compares it with the stored head value in
	 * seconds and multiplies it by 1000 before seeking.
	 */
	public int jumpStart = 0;
	/**
	 * Time of the last up or down key press; two presses less than 2000 ms apart change episode
	 * instead of showing a toast.
	 */
	public long lastTapTime = 0L;
	public boolean reloadPending = false;
	public boolean seekPending = false;
	public boolean autoPlay = true;
	/**
	 * VideoInfo entries of the current group; playIndex indexes it, and every episode switch reads
	 * title and url from it.
	 */
	public List videoInfos = null;
	/**
	 * VideoList source groups; listIndex selects one and playNextGroup walks through them after
	 * failures.
	 */
	public List videoLists = null;
	public int listIndex = 0;
	/**
	 * Mode handed to PlayerConfig.setupPlayer. setSource sets it, and cyclePlayMode rotates it
	 * after each failed attempt.
	 */
	public int playMode = 0;
	public int playIndex = 0;
	public int jumpEnd = 0;
	/**
	 * Play-mode retries spent on the current episode; after two, the next failure moves on to
	 * another source group. Reset by readArguments and by a successful prepare.
	 */
	public int retryCount = 0;
	public String sourceTag = "";
	/**
	 * Resume position in milliseconds: it is compared with head * 1000 and passed straight to
	 * skipPositionWhenPlay, then cleared once used.
	 */
	public int collectionTime = 0;
	/**
	 * Resolved stream URL that message 1001 plays; start() and setPath() set it to an empty
	 * string.
	 */
	public String playUrl = null;
	public String spareUrl = null;
	public String spareTitle = null;
	/**
	 * Together with videoPlaying this tells which clip is loaded. When both are false, the
	 * pre-roll is playing. startPlayback sets this back to false once the episode starts, so the
	 * next episode offers the pre-roll again.
	 */
	public boolean adFinished = false;
	public boolean videoPlaying = false;
	/**
	 * Set when the pre-roll countdown ends; from then on a key press or a tap on bufferHint skips
	 * the pre-roll.
	 */
	public boolean timerFinished = false;
	public int playState = 0;
	public int playSpeed = 2;
	public int seekPosition = 0;
	public int bufferPosition = 0;
	public int duration = 0;
	public int jumpStartPos = 0;
	public int jumpEndPos = 0;
	public int sequence = 0;
	/**
	 * When true, startPlayback leaves out the resume and skip-start seeks. setSource sets it for
	 * mode 5, and cyclePlayMode clears it when it leaves mode 5.
	 */
	public boolean skipSeek = false;
	/**
	 * Set by onSeekTo; while true, setSource ignores the resolved mode and uses 0, which
	 * cyclePlayMode maps from a stored value.
	 */
	public boolean fixedMode = false;
	/**
	 * Set in onPause and cleared only when onResume actually resumes the player.
	 */
	public boolean paused = false;
	public String tempToken = "";
	public String tempSign = "";
	public int errorCount = 0;
	public int adPosition = 0;
	/**
	 * Seconds progressTicker waits for a prepare before declaring failure; readArguments loads it
	 * from storage and falls back to 10 when the stored value is 0.
	 */
	public int timeoutSeconds = 10;
	/**
	 * Corner switches: 1 turns that corner's overlay on, and loadOverlayConfig refreshes them.
	 */
	public int topLeftEnabled = 0;
	public int bottomLeftEnabled = 0;
	public int topRightEnabled = 0;
	public int bottomRightEnabled = 0;
	/**
	 * Corner content kind: loadOverlayConfig builds a GIF view for 0 and a text view otherwise,
	 * while the handler shows the text view only for 1.
	 */
	public int topLeftType = 0;
	public int bottomLeftType = 0;
	public int topRightType = 0;
	public int bottomRightType = 0;
	/**
	 * Pre-roll countdown shown in bufferHint. The 15 s and 1 s passed here are replaced by
	 * startAdTimer before every start.
	 */
	public CountDownTimer countDownTimer = new CountDownTimer(15000L, 1000L) {

		@Override
		public void onFinish() {
			// Unlocks skipping; bufferHint then shows a fixed finishing text instead of a number.
			timerFinished = true;
			controller.bufferHint.setText(StringDecoder.decode("", ""));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction: 7400 ms left shows 7 followed by a fixed
			// suffix.
			controller.bufferHint.setText(millisUntilFinished / 1000L + StringDecoder.decode("", ""));
		}

	};
	/**
	 * Count of source groups tried so far; playNextGroup stops once it reaches the number of
	 * groups, and a successful prepare resets it to 1.
	 */
	public int totalCount = 1;
	public int resumeMode = 0;
	/**
	 * True when the player fills the window; most overlay, logo and banner sizes are halved when
	 * false.
	 */
	public boolean fullWindow = false;
	/**
	 * Seconds counted by progressTicker since the last start; reset whenever playback is started,
	 * stopped or prepared.
	 */
	public int elapsedSeconds = 0;
	public boolean spareEnabled = true;
	public int pendingCount = 0;
	public int retryDelay = 0;
	public boolean switching = false;
	public int errorState = 0;
	/**
	 * Overlay display mode from storage. With 1, overlays also run, at reduced size, outside full
	 * window; otherwise they run only in full window.
	 */
	public int screenMode = 0;
	/**
	 * Guards so that the timed overlay cycle (message 1017) starts only once per episode;
	 * switchEpisode and playEpisode clear both.
	 */
	public boolean overlaysStarted = false;
	public boolean fullScreenStarted = false;

	// Message codes: 1000-1008 toasts and playback steps, 1009-1023 the timed show/hide cycle of the four overlays.
	public final Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Posted whenever playUrl should be (re)played: by setSource, cyclePlayMode, skipAd
			// and the pre-roll ending.
			case 1001:
				startPlayback(playUrl);
				break;
			case 1000:
				AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
				break;
			case 1002:
				// Arrives up to a second late, so it is dropped when the activity has gone.
				// Retries are spent on other play modes first; after two, the episode moves to the
				// next source group.
				if (getActivity() != null && !getActivity().isFinishing()) {
					if (retryCount < 2) {
						retryCount++;
						cyclePlayMode();
					} else {
						playNextList();
					}
				}

				break;
			case 1003:
				// Restores the speed bar and closes open menus; posted on every episode change and
				// when the pre-roll gives way to the episode.
				controller.showSpeedBar();
				controller.hideMenus();
				break;
			case 1004:
				AppUtils.showToast(context, StringDecoder.decode("", ""),
						R.drawable.toast_success);
				break;
			case 1005:
				AppUtils.showToast(context, StringDecoder.decode("", ""),
						R.drawable.toast_success);
				break;
			case 1006:
				AppUtils
						.showToast(context,
								StringDecoder.decode("", ""), R.drawable.toast_warning);
				break;
			case 1007:
				AppUtils
						.showToast(context,
								StringDecoder.decode("", ""), R.drawable.toast_warning);
				break;
			case 1008:
				AppUtils.showToast(context, StringDecoder.decode("", ""),
						R.drawable.toast_success);
				break;

			case 1009:
				// Shows the bottom-left overlay, then queues its hide after a stored number of
				// seconds. With 0 seconds it stays visible. Removing a queued 1010 first keeps a
				// single pending hide.
				if (bottomLeftEnabled == 1) {
					if (bottomLeftType == 1) {
						if (bottomLeftText != null) {
							bottomLeftText.setVisibility(View.VISIBLE);
						}
					} else {
						if (bottomLeftGif != null) {
							bottomLeftGif.setVisibility(View.VISIBLE);
						}
					}
					int seconds = Hawk.get(StringDecoder.decode("", ""), 0);
					if (seconds != 0) {
						handler.removeMessages(1010);
						handler.sendEmptyMessageDelayed(1010,
								1000L * seconds);
					}

				}
				break;

			case 1010:
				// Hides the bottom-left overlay. When a stored repeat flag is 1, the overlay
				// reappears after a stored number of minutes: 3 gives 1000 * 3 * 60 = 180000 ms.
				int state = Hawk.get(StringDecoder.decode("", ""), 0);
				int times = Hawk.get(StringDecoder.decode("", ""), 0);

				if (bottomLeftType == 1) {
					if (bottomLeftText != null) {
						bottomLeftText.setVisibility(View.GONE);
					}
				} else {
					if (bottomLeftGif != null) {
						bottomLeftGif.setVisibility(View.GONE);
					}
				}

				if (state == 1) {
					handler.removeMessages(1009);
					handler.sendEmptyMessageDelayed(1009,
							1000L * times * 60);
				}

				break;

			case 1017:

				// Starts the cycle for every enabled corner after that corner's own stored delay
				// in seconds, e.g. 5 gives a show message 5000 ms later. Nothing is removed here,
				// so callers run hideAllOverlays first to avoid two cycles for the same corner.
				if (bottomLeftEnabled == 1) {
					int seconds = Hawk.get(StringDecoder.decode("", ""), 0);
					handler.sendEmptyMessageDelayed(1009, 1000L * seconds);
				}
				if (bottomRightEnabled == 1) {
					int seconds = Hawk.get(StringDecoder.decode("", ""), 0);
					handler.sendEmptyMessageDelayed(1018, 1000L * seconds);
				}

				if (topLeftEnabled == 1) {
					int seconds = Hawk.get(StringDecoder.decode("", ""), 0);
					handler.sendEmptyMessageDelayed(1020, 1000L * seconds);
				}

				if (topRightEnabled == 1) {
					int seconds = Hawk.get(StringDecoder.decode("", ""), 0);
					handler.sendEmptyMessageDelayed(1022, 1000L * seconds);
				}

				break;

			case 1018:

				// Bottom-right show step; same rules as 1009, with 1019 as its hide.
				if (bottomRightEnabled == 1) {
					if (bottomRightType == 1) {
						if (bottomRightText != null) {
							bottomRightText.setVisibility(View.VISIBLE);
						}
					} else {
						if (bottomRightGif != null) {
							bottomRightGif.setVisibility(View.VISIBLE);
						}
					}
					int seconds = Hawk.get(StringDecoder.decode("", ""), 0);
					if (seconds != 0) {
						handler.removeMessages(1019);
						handler.sendEmptyMessageDelayed(1019,
								1000L * seconds);
					}

				}
				break;

			case 1019:
				// Bottom-right hide step; same rules as 1010, re-queuing 1018.
				int state2 = Hawk.get(StringDecoder.decode("", ""), 0);
				int times2 = Hawk.get(StringDecoder.decode("", ""), 0);

				if (bottomRightType == 1) {
					if (bottomRightText != null) {
						bottomRightText.setVisibility(View.GONE);
					}
				} else {
					if (bottomRightGif != null) {
						bottomRightGif.setVisibility(View.GONE);
					}
				}

				if (state2 == 1) {
					handler.removeMessages(1018);
					handler.sendEmptyMessageDelayed(1018,
							1000L * times2 * 60);
				}

				break;

			case 1020:

				// Top-left show step; same rules as 1009, with 1021 as its hide.
				if (topLeftEnabled == 1) {
					if (topLeftType == 1) {
						if (topLeftText != null) {
							topLeftText.setVisibility(View.VISIBLE);
						}
					} else {
						if (topLeftGif != null) {
							topLeftGif.setVisibility(View.VISIBLE);
						}
					}
					int seconds = Hawk.get(StringDecoder.decode("", ""), 0);
					if (seconds != 0) {
						handler.removeMessages(1021);
						handler.sendEmptyMessageDelayed(1021,
								1000L * seconds);
					}

				}
				break;

			case 1021:
				// Top-left hide step; same rules as 1010, re-queuing 1020.
				int state3 = Hawk.get(StringDecoder.decode("", ""), 0);
				int times3 = Hawk.get(StringDecoder.decode("", ""), 0);

				if (topLeftType == 1) {
					if (topLeftText != null) {
						topLeftText.setVisibility(View.GONE);
					}
				} else {
					if (topLeftGif != null) {
						topLeftGif.setVisibility(View.GONE);
					}
				}

				if (state3 == 1) {
					handler.removeMessages(1020);
					handler.sendEmptyMessageDelayed(1020,
							1000L * times3 * 60);
				}

				break;

			case 1022:

				// Top-right show step; same rules as 1009, with 1023 as its hide.
				if (topRightEnabled == 1) {
					if (topRightType == 1) {
						if (topRightText != null) {
							topRightText.setVisibility(View.VISIBLE);
						}
					} else {
						if (topRightGif != null) {
							topRightGif.setVisibility(View.VISIBLE);
						}
					}
					int seconds = Hawk.get(StringDecoder.decode("", ""), 0);
					if (seconds != 0) {
						handler.removeMessages(1023);
						handler.sendEmptyMessageDelayed(1023,
								1000L * seconds);
					}

				}
				break;

			case 1023:
				// Top-right hide step; same rules as 1010, re-queuing 1022.
				int state4 = Hawk.get(StringDecoder.decode("", ""), 0);
				int times4 = Hawk.get(StringDecoder.decode("", ""), 0);

				if (topRightType == 1) {
					if (topRightText != null) {
						topRightText.setVisibility(View.GONE);
					}
				} else {
					if (topRightGif != null) {
						topRightGif.setVisibility(View.GONE);
					}
				}

				if (state4 == 1) {
					handler.removeMessages(1022);
					handler.sendEmptyMessageDelayed(1022,
							1000L * times4 * 60);
				}

				break;
			}
			// Returning false lets Handler's own handleMessage run too; here that is the default
			// one, which does nothing.
			return false;
		}
	});

	// Counts seconds until the player is prepared (onPrepared stops it); once timeoutSeconds is passed, hands over to message 1002.
	public final Runnable progressTicker = new Runnable() {

		@Override
		public void run() {
			// Trace with timeoutSeconds 10: the first run at 0 s raises the count to 1, and each
			// later run adds one. At 11 s the count 11 exceeds 10, so message 1002 fires at about
			// 12 s. onPrepared stops the ticker before that on success.
			if (elapsedSeconds > timeoutSeconds) {
				handler.sendEmptyMessageDelayed(1002, 1000);
				handler.removeCallbacks(this);
			} else {
				elapsedSeconds++;
				handler.postDelayed(this, 1000);
			}
		}
	};

	public PlaybackListener listener;
	public PlaybackManager playRequester;

	/**
	 * The listener is told about episode, group and VIP changes; PlaybackManager is a shared
	 * instance that resolves episode URLs and answers through the PlayerControl methods.
	 */
	public VodPlayerFragment(PlaybackListener listener) {
		this.listener = listener;
		playRequester = PlaybackManager.getInstance();
	}

	public static String pickRandom(String[] picks) {
		// Math.random is in [0, 1), so the index is always within bounds: 3 entries and 0.7 give
		// 2.1, truncated to 2. An empty array throws.
		int index = (int) (Math.random() * picks.length);
		return picks[index];
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_vod_player;
	}

	public final void setupPlayer() {
		// Order matters: initPlayerView creates the controller that setupListeners dereferences,
		// and the image options exist before any overlay image loads.
		initImageOptions();
		initPlayerView();
		setupListeners();
	}

	public boolean isPlayerPlaying() {
		return player.isPlaying();
	}

	public final boolean hasCurrentEpisodes() {
		// True only when the group's list reaches playIndex, so the same episode number exists in
		// that group.
		return (currentEpisodes != null && !currentEpisodes.isEmpty() && currentEpisodes
				.size() > playIndex);
	}

	public void initImageOptions() {
		// RGB_565 uses two bytes per pixel instead of four, with no alpha channel.
		imageOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(context);
		controller.pauseForBackground();
		// Stopping the ticker keeps time spent in the background from counting as a stalled
		// prepare.
		handler.removeCallbacks(progressTicker);

		paused = true;
	}

	public boolean isControllerLocked() {
		return controller.onBackPressed();
	}

	public void hideAdAndCancelTimer() {
		controller.bufferHint.setVisibility(View.GONE);
		countDownTimer.cancel();

	}

	public final void startPlayback(String url) {
		// Releases any previous clip and clears the stall ticker and a pending 1002 before
		// anything new starts.
		stopPlayback();
		// A URL equal to this fixed decoded value means the episode needs VIP access: the VIP
		// screen opens, a toast shows and the host is told; nothing plays.
		if (url.equals(StringDecoder.decode("", ""))) {
			Intent intent = new Intent();
			intent.setClass(context, VipActivity.class);
			startActivity(intent);
			AppUtils.showToast(context,
                    context.getString(R.string.vip_ad),
                    R.drawable.toast_error);
			listener.onVipRequired();
			return;
		}

		// Raises the priority of the thread running this method, which is the handler's thread
		// when reached through message 1001.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		// When either of these two stored values is 0, the pre-roll is skipped and the episode
		// plays at once.
		if (Hawk.get(StringDecoder.decode("", ""), 0) == 0
				|| Hawk.get(StringDecoder.decode("", ""), 0L) == 0L) {
			adFinished = true;
		}

		if (!adFinished) {
			videoPlaying = false;
			controller.setMainVideo(false);
			String mUrl = Hawk.get(StringDecoder.decode("", ""), null);
			if (!TextUtils.isEmpty(mUrl)) {
				// The stored value may list several pre-roll URLs separated by a fixed separator,
				// and one is picked at random. A pick of one character or less falls through to
				// the episode via 1001.
				String[] urls = mUrl.split(StringDecoder.decode("", ""));
				mUrl = pickRandom(urls);
                if(!TextUtils.isEmpty(mUrl)&& !mUrl.equals("")&& mUrl.length()>1){
					PlayerConfig.initPlayer(player);
					player.setUrl(mUrl.trim());
					player.start();
					startAdTimer();
					controller.bufferHint.setVisibility(View.VISIBLE);
				}else {
					adFinished = true;
					timerFinished = false;
					hideAdAndCancelTimer();
					handler.sendEmptyMessage(1001);
				}
			} else {
				adFinished = true;
				handler.sendEmptyMessage(1001);
			}
		} else {
			// Episode branch: the player is configured for playMode. adFinished goes back to false
			// while videoPlaying goes true, so callbacks can tell the episode from a pre-roll and
			// the next call offers the pre-roll again.
			PlayerConfig.setupPlayer(player, playMode, skipSeek);
			adFinished = false;
			videoPlaying = true;
			controller.setMainVideo(true);

			if (!skipSeek) {
				// Seeks are in milliseconds. Example: head 30, jumpStart 60, collectionTime 0
				// gives 60 > 30 and 60000 > 0, so it seeks to 60000. With jumpStart 0 and
				// collectionTime 125000, it seeks to 125000 and clears collectionTime so a retry
				// starts fresh.
				int head = Hawk.get(StringDecoder.decode("", ""), 0);
				if (head > 0) {
					player.skipPositionWhenPlay(head * 1000);
				}

				if (jumpStart > head || collectionTime > head * 1000) {
					if (jumpStart * 1000 > collectionTime) {
						player.skipPositionWhenPlay(jumpStart * 1000);
					} else {
						player.skipPositionWhenPlay(collectionTime);
						collectionTime = 0;
					}
				}
			}

			// Only fills a default user-agent entry when setSource supplied no headers; supplied
			// headers are used as given.
			if (headers == null || headers.size() <= 0) {
				headers = new HashMap<>();
				headers.put(StringDecoder.decode("", ""), " " + AppUtils.getUserAgent());
			}

			player.setUrl(url.trim(), headers);
			player.start();

			// Restarts the stall counter from zero for this attempt.
			elapsedSeconds = 0;
			handler.post(progressTicker);
		}
	}

	// Moves on to the next play mode after a failed attempt and retries.
	public final void cyclePlayMode() {
		// Rotation is 1 to 2 to 3 and back to 1, with 4 also going to 1. Modes 0 and 5 choose from
		// a stored value: 0 gives 2, 1 gives 3, 2 or 3 give 1, and any other value leaves playMode
		// as it is. Leaving mode 5 also turns the seeks back on.
		int totalPlay = Hawk.get(StringDecoder.decode("", ""), 0);
		if (playMode == 0) {
			if (totalPlay == 0) {
				playMode = 2;
			} else if (totalPlay == 1) {
				playMode = 3;
			} else if (totalPlay == 2 || totalPlay == 3) {
				playMode = 1;
			}
		} else if (playMode == 1) {
			playMode = 2;
		} else if (playMode == 2) {
			playMode = 3;
		} else if (playMode == 3 || playMode == 4) {
			playMode = 1;
		} else if (playMode == 5) {
			skipSeek = false;
			if (totalPlay == 0) {
				playMode = 2;
			} else if (totalPlay == 1) {
				playMode = 3;
			} else if (totalPlay == 2 || totalPlay == 3) {
				playMode = 1;
			}
		}
		// Replays the same playUrl under the new mode; no new resolution is requested.
		handler.sendEmptyMessage(1001);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The process is killed when SecurityGuard reports a compromise or EnvironmentChecker
		// reports hooking, root, an emulator or a debugger; no later line runs then.
		SecurityGuard.attach(activity);
		if (SecurityGuard.isCompromised(context)) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		if (EnvironmentChecker.isHooked() || EnvironmentChecker.isRooted() || EnvironmentChecker.isEmulator()
				|| EnvironmentChecker.isDebugging()) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		controller.onResumeState();
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(context);

		// Because && binds tighter than ||, the first group is: stored value A is 1, or playMode
		// is 2, or (stored value B is 0 or playMode is 1) together with stored value C being 1. A
		// fourth stored value must also be 1, the fragment must have been paused, and
		// player.isPlaying() must be true.
		if ((Hawk.get(StringDecoder.decode("", ""), 0) == 1 || playMode == 2
				|| (Hawk.get(StringDecoder.decode("", ""), 0) == 0 || playMode == 1)
						&& Hawk.get(StringDecoder.decode("", ""), 0) == 1)
				&& Hawk.get(StringDecoder.decode("", ""), 0) == 1 && paused
				&& player.isPlaying()) {
			player.resume();
			AppUtils.showToast(context,
                    StringDecoder.decode("", ""),
                    R.drawable.toast_success);
			paused = false;
		}
	}

	public final void playNextList() {
		// When a stored flag is 1, the failure is reported first; reportFailure also releases the
		// player.
		if (Hawk.get(StringDecoder.decode("", ""), 0) == 1) {
			reportFailure();
		}

		handler.removeCallbacks(progressTicker);

		elapsedSeconds = 0;
		// Marking the pre-roll as done means the next group's stream plays directly without
		// another pre-roll.
		adFinished = true;
		// Pre-increment starts the search at the group after the failed one; totalCount carries
		// how many groups were already tried.
		playNextGroup(++listIndex, totalCount);
	}

	public void startAdTimer() {
		timerFinished = false;
		countDownTimer.setCountDownInterval(1000L);
		// Length comes from a stored number of seconds: 5 gives 5000 ms, shown as 5, 4, 3 and so
		// on. A stored 0 gives a zero-length countdown.
		countDownTimer.setMillisInFuture(Hawk.get(StringDecoder.decode("", ""), 0L) != 0L
				? Hawk.get(StringDecoder.decode("", ""), 0L) * 1000L : 0L);
		countDownTimer.start();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public void saveAlbumRecord() {
		// Snapshot of the album's viewing state keyed by albumId; listIndex is saved as the source
		// type and playIndex as the episode.
		Album entity = new Album();
		entity.setAlbumId(albumId);
		entity.setAlbumSourceType(listIndex);
		entity.setPlayIndex(playIndex);
		entity.setAlbumPic(albumPic);
		entity.setAlbumType(albumType);
		entity.setAlbumTitle(albumTitle);
		entity.setAlbumState(albumState);
		entity.setNextLink(nextLink);
		entity.setAlbumSpeed(playSpeed);
		entity.setAlbumjumpend(jumpEnd);
		entity.setAlbumjumpstart(jumpStart);
		entity.setAlbumjumpendpos(jumpEndPos);
		entity.setAlbumjumpstartpos(jumpStartPos);
		// The live position is used only while the episode itself is playing; during a pre-roll or
		// a stop, the saved collectionTime is kept instead.
		if (videoPlaying && player.isPlaying()) {
			entity.setCollectionTime((int) player.getCurrentPosition());
		} else {
			entity.setCollectionTime(collectionTime);
		}
		entity.setTypeId(2);
		albumDao.saveAlbum(entity);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void initData() {
		userAgent = AppUtils.getUserAgent();
		// albumDao must exist before any saveAlbumRecord call, and setupPlayer creates the
		// controller used by every later step.
		albumDao = new AlbumDao(context);
		setupPlayer();
	}

	public final void updateLogo() {
		String mUrl = Hawk.get(StringDecoder.decode("", ""), null);
		// The logo shows only when a stored flag is 1 and the stored URL starts with a fixed
		// prefix. Otherwise any existing logo view is hidden.
		if (Hawk.get(StringDecoder.decode("", ""), 0) == 1 && !TextUtils.isEmpty(mUrl)
				&& mUrl.startsWith(StringDecoder.decode("", ""))) {
			int position = Hawk.get(StringDecoder.decode("", ""), 0);
			int logoHeight = Hawk.get(StringDecoder.decode("", ""), 0);
			int logoWidth = Hawk.get(StringDecoder.decode("", ""), 0);
			int marginY = Hawk.get(StringDecoder.decode("", ""), 0);
			int marginX = Hawk.get(StringDecoder.decode("", ""), 0);

			// A zero width or height means no logo is configured; the view is left as it was.
			if (logoWidth == 0 || logoHeight == 0)
				return;

			if (!fullWindow) {
				// Outside full window every value is halved and rounded: width 120, height 40 and
				// margin 25 become 60, 20 and 13 (12.5 rounds up).
				logoHeight = Math.round(logoHeight / 2f);
				logoWidth = Math.round(logoWidth / 2f);
				marginY = Math.round(marginY / 2f);
				marginX = Math.round(marginX / 2f);

			}
			float widthDp = logoWidth;
			float heightDp = logoHeight;
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(AppUtils.dpToPx(context, widthDp),
					AppUtils.dpToPx(context, heightDp));
			// Positions 0 to 3 are top-left, bottom-left, top-right and bottom-right; margins
			// apply to the two edges the logo touches. Other values keep the default gravity and
			// no margins.
			switch (position) {
			case 0:
				layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				layoutParams.setMargins(AppUtils.dpToPx(context, marginX),
						AppUtils.dpToPx(context, marginY), 0, 0);
				break;
			case 1:
				layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
				layoutParams.setMargins(AppUtils.dpToPx(context, marginX), 0, 0,
						AppUtils.dpToPx(context, marginY));
				break;
			case 2:
				layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
				layoutParams.setMargins(0, AppUtils.dpToPx(context, marginY),
						AppUtils.dpToPx(context, marginX), 0);
				break;
			case 3:
				layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
				layoutParams.setMargins(0, 0, AppUtils.dpToPx(context, marginX),
						AppUtils.dpToPx(context, marginY));
				break;
			default:
				break;
			}

			// The view is created and its image loaded only once; later calls only move and resize
			// it. Index 0 places it beneath the controller's other children. URLs ending in a
			// fixed suffix go to GifLoader, all others to ImageLoader.
			if (logoGif == null) {
				logoGif = new GifImageView(context);
				logoGif.setScaleType(ImageView.ScaleType.FIT_XY);
				controller.addView(logoGif, 0);
                if(mUrl.endsWith(StringDecoder.decode("", ""))) {
                    GifLoader.loadGifInto(context,mUrl,logoGif);
                } else {
                    imageLoader.displayImage(mUrl, logoGif, imageOptions);
                }
			}
			layoutParams.height = AppUtils.dpToPx(context, heightDp);
			layoutParams.width = AppUtils.dpToPx(context, widthDp);
			logoGif.setLayoutParams(layoutParams);
			logoGif.setVisibility(View.VISIBLE);
		} else {
			if (logoGif != null) {
				logoGif.setVisibility(View.GONE);
			}
		}
	}

	public void readArguments(Bundle bundle) {
		// Per-episode failure state is reset even when the bundle is null, and any running stall
		// ticker is stopped.
		retryCount = 0;
		timeoutSeconds = Hawk.get(StringDecoder.decode("", ""), 0);
		if (timeoutSeconds == 0) {
			timeoutSeconds = 10;
		}
		handler.removeCallbacks(progressTicker);
		elapsedSeconds = 0;
		if (bundle != null) {
			// Both lists are taken from VideoDataManager under fixed keys, not from the bundle;
			// only scalar values are read from the bundle.
			videoLists = new ArrayList<>();
			videoLists = VideoDataManager.getInstance().get(StringDecoder.decode("", ""), List.class);
			videoInfos = new ArrayList<>();
			videoInfos = VideoDataManager.getInstance().get(StringDecoder.decode("", ""), List.class);
			albumPic = bundle.getString(StringDecoder.decode("", ""));
			albumType = bundle.getString(StringDecoder.decode("", ""));
			albumId = bundle.getString(StringDecoder.decode("", ""));
			albumTitle = bundle.getString(StringDecoder.decode("", ""));
			bundleUrl = bundle.getString(StringDecoder.decode("", ""));
			nextLink = bundle.getString(StringDecoder.decode("", ""));
			albumState = bundle.getString(StringDecoder.decode("", ""));
			albumTag = bundle.getString(StringDecoder.decode("", ""));
			listIndex = bundle.getInt(StringDecoder.decode("", ""), 0);
			playIndex = bundle.getInt(StringDecoder.decode("", ""), 0);
			collectionTime = bundle.getInt(StringDecoder.decode("", ""), 0);
			playSpeed = bundle.getInt(StringDecoder.decode("", ""), 0);
			jumpStartPos = bundle.getInt(StringDecoder.decode("", ""), 0);
			jumpEndPos = bundle.getInt(StringDecoder.decode("", ""), 0);
			jumpStart = bundle.getInt(StringDecoder.decode("", ""), 0);
			jumpEnd = bundle.getInt(StringDecoder.decode("", ""), 0);
			resumeMode = bundle.getInt(StringDecoder.decode("", ""), 0);
			albumSubType = bundle.getInt(StringDecoder.decode("", ""), 0);
			sequence = bundle.getInt(StringDecoder.decode("", ""), 0);
			// totalCount arrives from the caller and seeds the group counter used by
			// playNextGroup.
			totalCount = bundle.getInt(StringDecoder.decode("", ""), 0);

			// Starts resolution of the requested episode; playback itself begins when setSource
			// answers.
			playEpisode(playIndex);
		}
	}

	public final void playNextGroup(int groupStartIndex, int currentGroupIndex) {
		stopPlayback();
		// groupStartIndex is where the search begins, and currentGroupIndex counts groups tried.
		// Once the count reaches the number of groups, a toast shows, the record is saved and the
		// search stops.
		if (currentGroupIndex >= videoLists.size()) {
			AppUtils.showToast(context,
                    StringDecoder.decode("", ""),
                    R.drawable.toast_warning);
			saveAlbumRecord();
			return;
		}
		// Trace with 3 groups and count 1: starting at group 1 raises the count to 2. If group 1
		// has the episode, it is chosen, the host is notified and the method returns. If no later
		// group fits, the search wraps to group 0 with the raised count, so it always ends.
		for (int i = groupStartIndex; i < videoLists.size(); i++) {
			if (currentGroupIndex >= videoLists.size()) {
				AppUtils.showToast(context,
                        StringDecoder.decode("", ""),
                        R.drawable.toast_warning);
				saveAlbumRecord();
				return;
			} else {
				currentGroupIndex++;
			}

			VideoList list = (VideoList) videoLists.get(i);
			currentEpisodes = list.getList();
			if (hasCurrentEpisodes()) {
				listIndex = i;
				totalCount = currentGroupIndex;
				// Playback is not started here; the host receives the chosen group and count and
				// continues from there.
				listener.onGroupChanged(playIndex, i, currentGroupIndex);
				return;
			}
		}
		playNextGroup(0, currentGroupIndex);
	}

	public boolean handleKeyEvent(KeyEvent event) {
		// Keys go to the controller first only while the episode plays in full window. Otherwise,
		// once the pre-roll countdown has ended, any key skips the pre-roll.
		if (event != null && controller != null && videoPlaying && fullWindow) {
			if (controller.handleKeyEvent(event)) {
				return true;
			}
		}
		if (timerFinished) {
			skipAd();
			return true;
		}
		return false;
	}

	public void setupListeners() {
		controller.bufferHint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before the countdown ends, taps are ignored; afterwards a tap ends the pre-roll
				// through player.onCompletion.
				if (timerFinished) {
					player.onCompletion();
				}
			}
		});
		controller.setListener(new VideoController.ControllerListener() {

			public long tapTime;

			@Override
			public void onPlayComplete(boolean vipRequired) {
				// Completion of the pre-roll starts the episode (1001) and restores the speed bar
				// (1003). Completion of the episode advances to the next one, or shows the end
				// toast and saves when it was the last.
				if (vipRequired) {
					VodPlayerFragment.this.stopPlayback();
					Intent intent = new Intent();
					intent.setClass(context, VipActivity.class);
					VodPlayerFragment.this.startActivity(intent);
					AppUtils.showToast(context, context.getString(R.string.vip_ad), R.drawable.toast_error);
					listener.onVipRequired();
					return;
				}
				if (!adFinished && !videoPlaying) {
					errorCount = 0;
					adFinished = true;
					timerFinished = false;
					VodPlayerFragment.this.hideAdAndCancelTimer();
					handler.sendEmptyMessage(1001);
					handler.sendEmptyMessage(1003);
					return;
				}
				if (videoInfos.size() > playIndex + 1) {
					videoPlaying = false;
					playIndex++;
					switchEpisode(playIndex);
				} else {
					handler.sendEmptyMessage(1008);
					VodPlayerFragment.this.saveAlbumRecord();
				}
			}

			@Override
			public void onSettingsChanged(int speed, int jumpStartPos,
                                          int jumpStart, int jumpEndPos, int jumpEnd) {
				// Settings are persisted as soon as they change, so they survive a restart before
				// the episode ends.
				playSpeed = speed;
				VodPlayerFragment.this.jumpStartPos = jumpStartPos;
				VodPlayerFragment.this.jumpStart = jumpStart;
				VodPlayerFragment.this.jumpEndPos = jumpEndPos;
				VodPlayerFragment.this.jumpEnd = jumpEnd;
				VodPlayerFragment.this.saveAlbumRecord();
			}

			@Override
			public void onSeekTo(int seekTo) {
				// Seeking replays the episode from scratch: collectionTime becomes the start
				// position, the pre-roll is skipped, and fixedMode makes setSource use mode 0.
				collectionTime = seekTo;
				adFinished = true;
				fixedMode = true;
				VodPlayerFragment.this.saveAlbumRecord();
				playEpisode(playIndex);
			}

			@Override
			public void onUpKey() {
				// Trace: presses at 10000 ms and 11200 ms are 1200 ms apart, at most 2000, so the
				// second one steps back an episode. lastTapTime is updated only on the first
				// press.
				tapTime = System.currentTimeMillis();
				if (tapTime - lastTapTime > 2000) {
					handler.sendEmptyMessage(1005);
					lastTapTime = tapTime;
				} else {
					if (playIndex > 0) {
						videoPlaying = false;
						playIndex--;
						switchEpisode(playIndex);
					} else {
						handler.sendEmptyMessage(1006);
					}
				}
			}

			@Override
			public void onBuffering() {
			}

			@Override
			public void onPlaying() {
			}

			@Override
			public void onEpisodeSelected(int index) {
				// The index is stored even when out of range; in that case the end toast shows and
				// the record is saved.
				playIndex = index;

				if (videoInfos.size() > playIndex) {
					videoPlaying = false;
					switchEpisode(playIndex);
				} else {
					handler.sendEmptyMessage(1008);
					VodPlayerFragment.this.saveAlbumRecord();
				}

			}

			@Override
			public void onPlaybackStarted() {
				// With screenMode 1, overlays restart on every playback start. Otherwise they
				// start only in full window and only if onFullWindowChanged has not already
				// started them for this episode.
				adjustBannerOffset();
				updateLogo();
                if (screenMode == 1) {
                    hideAllOverlays();
                    overlaysStarted = true;
                } else {
                    if (fullScreenStarted || !fullWindow) {
                        return;
                    }
                    overlaysStarted = true;
                    hideAllOverlays();
                }
				handler.sendEmptyMessage(1017);
			}

			@Override
			public void onDownKey() {
				// Same double-press rule as onUpKey, moving forward. lastTapTime is updated on
				// every press except one that switches episode, which returns first.
				tapTime = System.currentTimeMillis();
				if (tapTime - lastTapTime > 2000) {
					handler.sendEmptyMessage(1004);
				} else {
					if ((videoInfos.size() > playIndex + 1)) {
						videoPlaying = false;
						playIndex++;
						switchEpisode(playIndex);
						return;
					}
					handler.sendEmptyMessage(1007);
				}
				lastTapTime = tapTime;
			}

			@Override
			public void onProgressUpdate() {
			}

			@Override
			public void onFailed() {
                // A failed pre-roll is treated like a finished one, and the episode starts.
                if (!adFinished && !videoPlaying) {
					errorCount = 0;
					adFinished = true;
					timerFinished = false;
					VodPlayerFragment.this.hideAdAndCancelTimer();
					handler.sendEmptyMessage(1001);
					handler.sendEmptyMessage(1003);
					return;
				}
				// The first two episode failures retry with other play modes; the third posts
				// 1002, which (with retryCount at 2) moves on to the next source group.
				if (retryCount < 2) {
					retryCount++;
					cyclePlayMode();
					return;
				}
				handler.sendEmptyMessageDelayed(1002, 1000);

			}

			@Override
			public void onPrepared() {

				// On episode prepare, the stall ticker stops and the failure counters reset, and
				// the user's speed and skip settings apply. A pre-roll gets speed setting 2 and no
				// skips.
				if (adFinished || videoPlaying) {
					handler.removeCallbacks(progressTicker);

					totalCount = 1;
					elapsedSeconds = 0;

					retryCount = 0;

					controller.applyPlaybackSettings(playSpeed,
							jumpStartPos, jumpStart, jumpEndPos, jumpEnd);

				} else {
					controller.applyPlaybackSettings(2, 0, 0, 0, 0);
				}
			}
		});
	}

	public void initPlayerView() {
		// Overlays are later added into this controller, so it must exist before loadOverlayConfig
		// runs. They stay hidden until playback starts.
		player = (VideoView) findView(R.id.player_video_view);
		controller = new VideoController(context, activity);
		controller.setCanChangePosition(true);
		controller.setEnableInNormal(true);
		controller.setGestureEnabled(true);
		player.setVideoController(controller);

		handler.sendEmptyMessage(1003);

		loadOverlayConfig();
		hideAllOverlays();
	}

	public final void hideAllOverlays() {
		// Removes every queued show and hide message for the four corners, so no queued show can
		// bring an overlay back after this call.
		handler.removeMessages(1022);
		handler.removeMessages(1023);

		handler.removeMessages(1020);
		handler.removeMessages(1021);

		handler.removeMessages(1018);
		handler.removeMessages(1019);

		handler.removeMessages(1009);
		handler.removeMessages(1010);
		if (topRightText != null) {
			topRightText.setVisibility(View.GONE);
		}
		if (bottomLeftGif != null) {
			bottomLeftGif.setVisibility(View.GONE);
		}
		if (bottomRightText != null) {
			bottomRightText.setVisibility(View.GONE);
		}
		if (bottomRightGif != null) {
			bottomRightGif.setVisibility(View.GONE);
		}

		if (topLeftText != null) {
			topLeftText.setVisibility(View.GONE);
		}
		if (topLeftGif != null) {
			topLeftGif.setVisibility(View.GONE);
		}
		if (topRightGif != null) {
			topRightGif.setVisibility(View.GONE);
		}
		if (bottomLeftText != null) {
			bottomLeftText.setVisibility(View.GONE);
		}

	}

	public final void showBanner(int offset) {
		// The banner shows when a stored flag is 1 and its stored URL has a fixed prefix; a zero
		// stored height leaves it unchanged.
		if (Hawk.get(StringDecoder.decode("", ""), 0) == 1) {
			String logoUrl = Hawk.get(StringDecoder.decode("", ""), null);

			if (!TextUtils.isEmpty(logoUrl) && logoUrl.startsWith(StringDecoder.decode("", ""))) {
				int bannerHeight = Hawk.get(StringDecoder.decode("", ""), 0);

				if (bannerHeight == 0)
					return;

				if (!fullWindow) {
					// Example: a stored 60 dp becomes 30 dp outside full window. The offset is
					// then added in pixels on top of the converted height.
					bannerHeight = Math.round(bannerHeight / 2f);
				}
				float heightDp = bannerHeight;
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context,
                        heightDp));
				layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

				// As with the logo, the image loads only when the view is first created. Later
				// calls only set the height, spanning the full width at the top centre.
				if (bannerGif == null) {
					bannerGif = new GifImageView(context);
					bannerGif.setScaleType(ImageView.ScaleType.FIT_XY);
					controller.addView(bannerGif, 0);
                    if(logoUrl.endsWith(StringDecoder.decode("", ""))) {
                        GifLoader.loadGifInto(context,logoUrl,bannerGif);
                    } else {
                        imageLoader.displayImage(logoUrl, bannerGif);
                    }
                }

				layoutParams.height =
						AppUtils.dpToPx(context, heightDp) + offset;

				bannerGif.setLayoutParams(layoutParams);

				bannerGif.setVisibility(View.VISIBLE);
			}
		} else {
			if (bannerGif != null) {
				bannerGif.setVisibility(View.GONE);
			}
		}

	}

	public final void adjustBannerOffset() {
		if (player != null && controller != null) {
			try {
				// Both aspect ratios are formatted with the same decoded pattern and parsed back,
				// so they are compared at equal precision.
				float videoRatio = (float) player.getVideoSize()[0]
						/ player.getVideoSize()[1];
				float viewRatio = (float) controller.getWidth()
						/ controller.getHeight();

				NumberFormat decimalFormat = new DecimalFormat(StringDecoder.decode("", ""), DecimalFormatSymbols.getInstance(Locale.US));
				float videoRatioDF = Float.parseFloat(decimalFormat.format(videoRatio));
				if (videoRatioDF > Float.parseFloat(decimalFormat.format(viewRatio))) {

					// A video wider than the view leaves bars above and below. For a 1920x1080
					// view and a 2.35 video, the height is 817, giving (1080 - 817) / 2 = 131 px
					// of offset. Otherwise the offset is 1.
					int videoHeight = (int) (controller.getWidth() / videoRatioDF);
					showBanner((controller.getHeight() - videoHeight) / 2);
				} else {
					showBanner(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onFullWindowChanged(boolean fullWindow) {
		this.fullWindow = fullWindow;
		controller.setFullWindows(fullWindow);

		// Deferred by 10 ms so that the size-dependent logo and banner layout runs after the
		// current call returns.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (player.isPlaying()) {
					adjustBannerOffset();
				}
				updateLogo();
			}
		}, 10);

        // Entering full window while playing: with screenMode 1, the cycle restarts only if
        // nothing started it for this episode. In other modes it always restarts. Not playing only
        // rebuilds sizes.
        if (fullWindow) {
            if (player != null) {
                if (player.isPlaying()) {
                    if (screenMode == 1) {
                        loadOverlayConfig();
                        if (!overlaysStarted && !fullScreenStarted) {
                            fullScreenStarted = true;
                            hideAllOverlays();
                            handler.sendEmptyMessage(1017);
                        }
                    } else {
                        fullScreenStarted = true;
                        hideAllOverlays();
                        handler.sendEmptyMessage(1017);
                    }
                } else {
                    loadOverlayConfig();
                }
            }
        } else {
            // Leaving full window hides overlays unless screenMode is 1, in which case they are
            // rebuilt at the smaller size.
            if (screenMode != 1) {
                hideAllOverlays();
            } else {
                loadOverlayConfig();
            }
        }
        saveAlbumRecord();
    }

	public final void loadOverlayConfig() {
		// For each corner, reads the enabled flag, kind, text size, margins, size, content and
		// colour. An existing view is only resized; content and colour apply only when a view is
		// created. Corner indexes: 0 top-left, 1 bottom-left, 2 top-right, 3 bottom-right.
		screenMode = Hawk.get(StringDecoder.decode("", ""), 0);
		topLeftEnabled = Hawk.get(StringDecoder.decode("", ""), 0);
		topLeftType = Hawk.get(StringDecoder.decode("", ""), 0);
		int topLeftTextSize = Hawk.get(StringDecoder.decode("", ""), 0);
		int topLeftMarginX = Hawk.get(StringDecoder.decode("", ""), 0);
		int topLeftMarginY = Hawk.get(StringDecoder.decode("", ""), 0);
		int topLeftWidth = Hawk.get(StringDecoder.decode("", ""), 0);
		int topLeftHeight = Hawk.get(StringDecoder.decode("", ""), 0);
		String topLeftContent = Hawk.get(StringDecoder.decode("", ""), "");
		String topLeftColor = Hawk.get(StringDecoder.decode("", ""), "");
		if (topLeftEnabled == 1) {
			if (topLeftType == 0) {
				if (topLeftGif != null) {
					resizeGifOverlay(topLeftGif, 0, topLeftWidth, topLeftHeight, topLeftMarginX, topLeftMarginY);
				} else {
					topLeftGif = new GifImageView(context);
					addGifOverlay(context, topLeftGif, 0, topLeftContent, topLeftWidth, topLeftHeight,
							topLeftMarginX, topLeftMarginY);
				}
			} else {
				if (topLeftText != null) {
					resizeTextOverlay(topLeftText, 0, topLeftTextSize, topLeftWidth, topLeftHeight,
							topLeftMarginX, topLeftMarginY);
				} else {
					topLeftText = new TextView(context);
					addTextOverlay(context, topLeftText, 0, topLeftContent, topLeftTextSize, topLeftColor,
							topLeftWidth, topLeftHeight, topLeftMarginX, topLeftMarginY);
				}
			}
		}
		bottomLeftEnabled = Hawk.get(StringDecoder.decode("", ""), 0);
		bottomLeftType = Hawk.get(StringDecoder.decode("", ""), 0);
		int bottomLeftTextSize = Hawk.get(StringDecoder.decode("", ""), 0);
		int bottomLeftMarginX = Hawk.get(StringDecoder.decode("", ""), 0);
		int bottomLeftMarginY = Hawk.get(StringDecoder.decode("", ""), 0);
		int bottomLeftWidth = Hawk.get(StringDecoder.decode("", ""), 0);
		int bottomLeftHeight = Hawk.get(StringDecoder.decode("", ""), 0);
		String bottomLeftContent = Hawk.get(StringDecoder.decode("", ""), "");
		String bottomLeftColor = Hawk.get(StringDecoder.decode("", ""), "");
		if (bottomLeftEnabled == 1) {
			if (bottomLeftType == 0) {
				if (bottomLeftGif != null) {
					resizeGifOverlay(bottomLeftGif, 1, bottomLeftWidth, bottomLeftHeight, bottomLeftMarginX,
							bottomLeftMarginY);
				} else {
					bottomLeftGif = new GifImageView(context);
					addGifOverlay(context, bottomLeftGif, 1, bottomLeftContent, bottomLeftWidth, bottomLeftHeight,
							bottomLeftMarginX, bottomLeftMarginY);
				}
			} else {
				if (bottomLeftText != null) {
					resizeTextOverlay(bottomLeftText, 1, bottomLeftTextSize, bottomLeftWidth, bottomLeftHeight,
							bottomLeftMarginX, bottomLeftMarginY);
				} else {
					bottomLeftText = new TextView(context);
					addTextOverlay(context, bottomLeftText, 1, bottomLeftContent, bottomLeftTextSize,
							bottomLeftColor, bottomLeftWidth, bottomLeftHeight, bottomLeftMarginX,
							bottomLeftMarginY);
				}
			}
		}
		topRightEnabled = Hawk.get(StringDecoder.decode("", ""), 0);
		topRightType = Hawk.get(StringDecoder.decode("", ""), 0);
		int topRightTextSize = Hawk.get(StringDecoder.decode("", ""), 0);
		int topRightMarginX = Hawk.get(StringDecoder.decode("", ""), 0);
		int topRightMarginY = Hawk.get(StringDecoder.decode("", ""), 0);
		int topRightWidth = Hawk.get(StringDecoder.decode("", ""), 0);
		int topRightHeight = Hawk.get(StringDecoder.decode("", ""), 0);
		String topRightContent = Hawk.get(StringDecoder.decode("", ""), "");
		String topRightColor = Hawk.get(StringDecoder.decode("", ""), "");
		if (topRightEnabled == 1) {
			if (topRightType == 0) {
				if (topRightGif != null) {
					resizeGifOverlay(topRightGif, 2, topRightWidth, topRightHeight, topRightMarginX,
							topRightMarginY);
				} else {
					topRightGif = new GifImageView(context);
					addGifOverlay(context, topRightGif, 2, topRightContent, topRightWidth, topRightHeight,
							topRightMarginX, topRightMarginY);
				}
			} else {
				if (topRightText != null) {
					resizeTextOverlay(topRightText, 2, topRightTextSize, topRightWidth, topRightHeight,
							topRightMarginX, topRightMarginY);
				} else {
					topRightText = new TextView(context);
					addTextOverlay(context, topRightText, 2, topRightContent, topRightTextSize, topRightColor,
							topRightWidth, topRightHeight, topRightMarginX, topRightMarginY);
				}
			}
		}
		bottomRightEnabled = Hawk.get(StringDecoder.decode("", ""), 0);
		bottomRightType = Hawk.get(StringDecoder.decode("", ""), 0);
		int bottomRightTextSize = Hawk.get(StringDecoder.decode("", ""), 0);
		int bottomRightMarginX = Hawk.get(StringDecoder.decode("", ""), 0);
		int bottomRightMarginY = Hawk.get(StringDecoder.decode("", ""), 0);
		int bottomRightWidth = Hawk.get(StringDecoder.decode("", ""), 0);
		int bottomRightHeight = Hawk.get(StringDecoder.decode("", ""), 0);
		String bottomRightContent = Hawk.get(StringDecoder.decode("", ""), "");
		String bottomRightColor = Hawk.get(StringDecoder.decode("", ""), "");
		if (bottomRightEnabled == 1) {
			if (bottomRightType == 0) {
				if (bottomRightGif != null) {
					resizeGifOverlay(bottomRightGif, 3, bottomRightWidth, bottomRightHeight, bottomRightMarginX,
							bottomRightMarginY);
				} else {
					bottomRightGif = new GifImageView(context);
					addGifOverlay(context, bottomRightGif, 3, bottomRightContent, bottomRightWidth,
							bottomRightHeight, bottomRightMarginX, bottomRightMarginY);
				}
			} else {
				if (bottomRightText != null) {
					resizeTextOverlay(bottomRightText, 3, bottomRightTextSize, bottomRightWidth,
							bottomRightHeight, bottomRightMarginX, bottomRightMarginY);
				} else {
					bottomRightText = new TextView(context);
					addTextOverlay(context, bottomRightText, 3, bottomRightContent, bottomRightTextSize,
							bottomRightColor, bottomRightWidth, bottomRightHeight, bottomRightMarginX,
							bottomRightMarginY);
				}
			}
		}
	}

	public final void skipAd() {
		// Same steps as the pre-roll finishing on its own: start the episode and restore the speed
		// bar.
		timerFinished = false;
		adFinished = true;
		hideAdAndCancelTimer();
		handler.sendEmptyMessage(1001);
		handler.sendEmptyMessage(1003);
	}

	public void stopPlayback() {
		// Does nothing before initPlayerView. The pending 1002 is removed so that a failure queued
		// for the old clip cannot skip the new one.
		if (player != null) {
			elapsedSeconds = 0;
			handler.removeCallbacks(progressTicker);
			handler.removeMessages(1002);
			player.release();
		}
	}

	public final void switchEpisode(int pos) {
		// Precondition: pos must be below videoInfos.size(); unlike playEpisode there is no bounds
		// check, so callers check first.
		overlaysStarted = false;
		fullScreenStarted = false;
		hideAllOverlays();

		playIndex = pos;
		stopPlayback();
		listener.onEpisodeSelected(pos);

		handler.sendEmptyMessage(1003);

		// A new episode starts from its beginning, not from the old resume position.
		collectionTime = 0;
		// For one fixed album type with a single entry, only the album title is shown; otherwise
		// the episode title is appended after a separator.
		if (StringDecoder.decode("", "").equals(albumType)
				&& videoInfos.size() == 1) {
			controller
					.playVideo(albumTitle, pos);
		} else {
			controller.playVideo(albumTitle
					+ StringDecoder.decode("", "") + ((VideoInfo) videoInfos.get(
                    pos)).title, pos);
		}
		currentUrl = ((VideoInfo) videoInfos.get(pos)).url;

		signText = StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), "")
				+ StringDecoder.decode("", "")
				+ String.valueOf((Object) Hawk.get(StringDecoder.decode("", ""), null))
				+ StringDecoder.decode("", "")
				+ DigestUtil.hexDigest(Hawk.get(StringDecoder.decode("", ""), null)) + sequence
				+ StringDecoder.decode("", "") + albumTag + StringDecoder.decode("", "")
				+ Hawk.get(StringDecoder.decode("", ""), "");

		// The manager is reset before each request. A stored flag chooses between a plain request
		// and one carrying the user agent and signText; the answer arrives through setSource,
		// setHeader, setPath or start.
		playRequester.reset();
		if (Hawk.get(StringDecoder.decode("", ""), 0) == 1) {
			playRequester.playDirect(currentUrl, activity,
					this);
		} else {
			playRequester.playWithHeaders(currentUrl,
					userAgent, signText, activity, this);
		}

		saveAlbumRecord();
	}

	public final void playEpisode(int pos) {
		overlaysStarted = false;
		fullScreenStarted = false;

		hideAllOverlays();

		handler.sendEmptyMessage(1003);

		playIndex = pos;
		stopPlayback();

		listener.onEpisodeSelected(pos);

		// Out-of-range positions request nothing but are still recorded in the saved album state.
		if (videoInfos != null && videoInfos.size() > 0 && videoInfos.size() > pos) {
			if (StringDecoder.decode("", "").equals(albumType)
					&& videoInfos.size() == 1) {
				controller.playVideo(albumTitle,
	                    pos);
			} else {
				controller.playVideo(albumTitle
						+ StringDecoder.decode("", "") + ((VideoInfo) videoInfos.get(
	                    pos)).title, pos);
			}
			currentUrl = ((VideoInfo) videoInfos.get(pos)).url;

			signText = StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), "")
					+ StringDecoder.decode("", "")
					+ String.valueOf((Object) Hawk.get(StringDecoder.decode("", ""), null))
					+ StringDecoder.decode("", "")
					+ DigestUtil.hexDigest(Hawk.get(StringDecoder.decode("", ""), null)) + sequence
					+ StringDecoder.decode("", "") + albumTag + StringDecoder.decode("", "")
					+ Hawk.get(StringDecoder.decode("", ""), "");
			// Rebinds the controller's menus to the current episode list, which switchEpisode does
			// not do.
			controller.bindMenus(videoInfos);

			playRequester.reset();
			if (Hawk.get(StringDecoder.decode("", ""), 0) == 1) {
				playRequester.playDirect(currentUrl, activity,
						this);
			} else {
				playRequester.playWithHeaders(currentUrl,
						userAgent, signText, activity, this);
			}
		}
		saveAlbumRecord();

	}

	public final void addGifOverlay(Context context, GifImageView view, int position, String url,
					int width, int height, int marginX, int marginY) {
		// Nothing is added unless the URL has a fixed prefix and both sizes are non-zero. Halving
		// applies only with screenMode 1 outside full window.
		if (!TextUtils.isEmpty(url) && url.startsWith(StringDecoder.decode("", "")) && width != 0
				&& height != 0) {
			try {
				if (screenMode == 1 && !fullWindow) {
					height = Math.round(height / 2f);
					width = Math.round(width / 2f);
					marginX = Math.round(marginX / 2f);
					marginY = Math.round(marginY / 2f);
				}

				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(AppUtils.dpToPx(context, width),
						AppUtils.dpToPx(context, height));
				switch (position) {
					case 0:
						layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
						layoutParams.setMargins(AppUtils.dpToPx(context, marginX),
								AppUtils.dpToPx(context, marginY), 0, 0);
						break;
					case 1:
						layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
						layoutParams.setMargins(AppUtils.dpToPx(context, marginX), 0, 0,
								AppUtils.dpToPx(context, marginY));
						break;
					case 2:
						layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
						layoutParams.setMargins(0, AppUtils.dpToPx(context, marginY),
								AppUtils.dpToPx(context, marginX), 0);
						break;
					case 3:
						layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
						layoutParams.setMargins(0, 0, AppUtils.dpToPx(context, marginX),
								AppUtils.dpToPx(context, marginY));
						break;
					default:
						break;
				}
				if (view != null) {

					view.setScaleType(ImageView.ScaleType.FIT_XY);

					// Added at index 0 before the layout is set; URLs ending in a fixed suffix go
					// to GifLoader and all others to ImageLoader.
					controller.addView(view, 0);
	                if(url.endsWith(StringDecoder.decode("", ""))) {
	                    GifLoader.loadGifInto(context,url,view);
	                } else {
	                    ImageLoader.getInstance().displayImage(url, view);
	                }

					view.setLayoutParams(layoutParams);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void addTextOverlay(Context context, TextView view, int position, String content, int textSize,
					String textColor, int width, int height, int marginX, int marginY) {

		if (!TextUtils.isEmpty(content) && width != 0 && height != 0 && textSize != 0) {
			try {
				// In a small window with screenMode 1, tablets divide sizes by 3 and text by 4
				// (text 32 becomes 8, width 300 becomes 100). Phones halve everything. In other
				// cases tablets only halve the text.
				if (screenMode == 1 && !fullWindow) {
					if (DeviceUtils.isTablet(context)) {
						height = Math.round(height / 3f);
						width = Math.round(width / 3f);
						marginX = Math.round(marginX / 3f);
						marginY = Math.round(marginY / 3f);
						textSize = Math.round(textSize / 4f);
					} else {
						height = Math.round(height / 2f);
						width = Math.round(width / 2f);
						marginX = Math.round(marginX / 2f);
						marginY = Math.round(marginY / 2f);
						textSize = Math.round(textSize / 2f);
					}
				} else if (DeviceUtils.isTablet(context)) {
					textSize = Math.round(textSize / 2f);
				}

				String color;
				// A colour without the required prefix, or an empty one, falls back to a fixed
				// default. Color.parseColor throws on an unparsable value, and the catch below
				// skips the rest.
				if (!TextUtils.isEmpty(textColor)) {
					color = textColor;
					if (!textColor.startsWith(StringDecoder.decode("", ""))) {
						color = StringDecoder.decode("", "");
					}
				} else {
					color = StringDecoder.decode("", "");
				}

				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(AppUtils.dpToPx(context, width),
						AppUtils.dpToPx(context, height));
				switch (position) {
				case 0:
					layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
					layoutParams.setMargins(AppUtils.dpToPx(context, marginX),
							AppUtils.dpToPx(context, marginY), 0, 0);
					break;
				case 1:
					layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
					layoutParams.setMargins(AppUtils.dpToPx(context, marginX), 0, 0,
							AppUtils.dpToPx(context, marginY));
					break;
				case 2:
					layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
					layoutParams.setMargins(0, AppUtils.dpToPx(context, marginY),
							AppUtils.dpToPx(context, marginX), 0);
					break;
				case 3:
					layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
					layoutParams.setMargins(0, 0, AppUtils.dpToPx(context, marginX),
							AppUtils.dpToPx(context, marginY));
					break;
				default:
					break;
				}
				if (view != null) {
					// Text inside the box aligns to the same corner the box is anchored to.
					if (position == 0) {
						view.setGravity(Gravity.TOP | Gravity.LEFT);
					} else if (position == 1) {
						view.setGravity(Gravity.LEFT | Gravity.BOTTOM);
					} else if (position == 2) {
						view.setGravity(Gravity.TOP | Gravity.RIGHT);
					} else if (position == 3) {
						view.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
					}

					view.setTypeface(null, Typeface.BOLD);

					controller.addView(view, 0);
					view.setLayoutParams(layoutParams);
					view.setTextColor(Color.parseColor(color));
					view.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.spToPx(context, textSize));
					view.setText(content);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public void resizeGifOverlay(View view, int position, int width, int height,
					int marginX, int marginY) {

		if (width != 0 && height != 0) {
			// Scaling here is always a halving for screenMode 1 outside full window; the tablet
			// divisors of addTextOverlay are not applied.
			if (screenMode == 1) {
				if (!fullWindow) {
					height = Math.round(height / 2f);
					width = Math.round(width / 2f);
					marginX = Math.round(marginX / 2f);
					marginY = Math.round(marginY / 2f);
				}
			}

			try {
				// Reuses the existing FrameLayout params, so the gravity set at creation stays. A
				// view without such params throws, and the catch leaves it unchanged.
				FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams) view
						.getLayoutParams());
				layoutParams.width = AppUtils.dpToPx(context, width);
				layoutParams.height = AppUtils.dpToPx(context, height);
				switch (position) {
				case 0:
					layoutParams.setMargins(AppUtils.dpToPx(context, marginX),
							AppUtils.dpToPx(context, marginY), 0, 0);
					break;
				case 1:
					layoutParams.setMargins(AppUtils.dpToPx(context, marginX), 0, 0,
							AppUtils.dpToPx(context, marginY));
					break;
				case 2:
					layoutParams.setMargins(0, AppUtils.dpToPx(context, marginY),
							AppUtils.dpToPx(context, marginX), 0);
					break;
				case 3:
					layoutParams.setMargins(0, 0, AppUtils.dpToPx(context, marginX),
							AppUtils.dpToPx(context, marginY));
					break;
				default:
					break;
				}
				view.setLayoutParams(layoutParams);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	public void resizeTextOverlay(TextView view, int position, int textSize, int width, int height,
					int marginX, int marginY) {
		// A zero width or height leaves the view as it is; text size is halved together with the
		// box.
		if (width != 0 && height != 0) {
			if (screenMode == 1) {
				if (!fullWindow) {
					height = Math.round(height / 2f);
					width = Math.round(width / 2f);
					marginX = Math.round(marginX / 2f);
					marginY = Math.round(marginY / 2f);
					textSize = Math.round(textSize / 2f);
				}
			}
			try {
				FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams) view
						.getLayoutParams());
				layoutParams.width = AppUtils.dpToPx(context, width);
				layoutParams.height = AppUtils.dpToPx(context, height);
				switch (position) {
				case 0:
					layoutParams.setMargins(AppUtils.dpToPx(context, marginX),
							AppUtils.dpToPx(context, marginY), 0, 0);
					break;
				case 1:
					layoutParams.setMargins(AppUtils.dpToPx(context, marginX), 0, 0,
							AppUtils.dpToPx(context, marginY));
					break;
				case 2:
					layoutParams.setMargins(0, AppUtils.dpToPx(context, marginY),
							AppUtils.dpToPx(context, marginX), 0);
					break;
				case 3:
					layoutParams.setMargins(0, 0, AppUtils.dpToPx(context, marginX),
							AppUtils.dpToPx(context, marginY));
					break;
				default:
					break;
				}
				view.setLayoutParams(layoutParams);
				view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						AppUtils.spToPx(context, textSize));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public final String encodeUrl(String url) {
		// Five fixed regex substitutions run first. Then each match of a further pattern is
		// replaced by its URLEncoder form in a fixed charset, and finally literal spaces are
		// replaced. Every pattern and replacement is a decoded constant.
		url = url.replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
		url = url.replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
		url = url.replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
		url = url.replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
		url = url.replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
		try {
			Matcher matcher = Pattern.compile(StringDecoder.decode("", "")).matcher(url);
			while (matcher.find()) {
				String group = matcher.group();
				String encoded = URLEncoder.encode(group, StringDecoder.decode("", ""));
				url = url.replaceAll(group, encoded);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url.replace(" ", StringDecoder.decode("", ""));
	}

	@Override
	public void start() {
		// Dropped once the host activity is finishing; otherwise clears playUrl and shows the
		// error toast.
		if (getActivity() != null && !getActivity().isFinishing()) {
			playUrl = "";
			handler.sendEmptyMessage(1000);
		}
	}

	@Override
	public void setHeader(String userAgent, String url) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			// Keeps the user agent for later requests and asks again with the existing signText.
			retryUrl = url;
			this.userAgent = userAgent;
			playRequester.playWithHeaders(url, userAgent, signText, activity,
					this);
		}
	}

	@Override
	public void setSource(String url, String tag, int mode, String headersJson,
                          Map headers) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			// The encoded URL is kept until 1001 plays it.
			playUrl = encodeUrl(url);

			sourceTag = tag;

			// After a user seek the mode is pinned to 0, which cyclePlayMode later maps from a
			// stored value. Mode 5 means play with mode 1 and without the resume seeks.
			if (fixedMode) {
				playMode = 0;
			} else {
				playMode = mode;
				if (mode == 5) {
					skipSeek = true;
					playMode = 1;
				}
			}

			this.headers = new HashMap<>();
			// JSON text longer than 5 characters takes precedence: the object with key Referer and
			// value x gives one header. Otherwise a non-empty map argument is used; otherwise the
			// map stays empty and startPlayback adds its default entry. A parse error keeps any
			// keys read so far.
			if (!TextUtils.isEmpty(headersJson) && headersJson.length() > 5) {
				try {
					JSONObject json = new JSONObject(headersJson);
					Iterator<String> keys = json.keys();

					while (keys.hasNext()) {
						String key = keys.next();
						String value = json.getString(key);
						this.headers.put(key, value);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (headers != null && !headers.isEmpty()
					&& headers.size() > 0) {
				this.headers = headers;
			}

			handler.sendEmptyMessage(1001);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Timers and every queued message are cleared first, so nothing posted earlier runs
		// against the released player.
		countDownTimer.cancel();
		handler.removeCallbacks(progressTicker);
		handler.removeCallbacksAndMessages(null);

		if (playRequester != null) {
			playRequester.reset();
		}
		elapsedSeconds = 0;

		controller.releaseCallbacks();

		hideAllOverlays();
		stopPlayback();
	}

	@Override
	public void setPath(String url) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			// Clears the stream, keeps the given value as sourceTag for the failure report, and
			// one second later moves to the next source group.
			playUrl = "";
			sourceTag = url;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					playNextList();
				}
			}, 1000);
		}
	}

	// Posts the failed episode's details to the server.
	public void reportFailure() {
		// Releases the player first. The payload joins stored values, the RC4-hex-encrypted
		// episode title and URLs, albumId, sourceTag and the current Unix time. It is encrypted
		// again as a whole and signed with a digest of the payload plus a stored value.
		stopPlayback();
		try {
			String data = StringDecoder.decode("", "")
					+ String.valueOf((Object) Hawk.get(StringDecoder.decode("", ""), null))
					+ StringDecoder.decode("", "")
					+ String.valueOf((Object) Hawk.get(StringDecoder.decode("", ""), null))
					+ StringDecoder.decode("", "")
					+ Rc4Cipher.encryptHex(albumTitle + StringDecoder.decode("", "")
							+ ((VideoInfo) videoInfos.get(playIndex)).title,
							Hawk.get(StringDecoder.decode("", ""), ""))
					+ StringDecoder.decode("", "") + albumId + StringDecoder.decode("", "") + sourceTag
					+ StringDecoder.decode("", "")
					+ Rc4Cipher.encryptHex(AppUtils.extractAfterMarker(currentUrl), Hawk.get(StringDecoder.decode("", ""), ""))
					+ StringDecoder.decode("", "")
					+ Rc4Cipher.encryptHex(playUrl, Hawk.get(StringDecoder.decode("", ""), ""))
					+ StringDecoder.decode("", "")
					+ Hawk.get(StringDecoder.decode("", ""), "")
					+ StringDecoder.decode("", "")
					+ Hawk.get(StringDecoder.decode("", ""), "")
					+ StringDecoder.decode("", "") + DateUtils.currentUnixTime();
			String encrypted = Rc4Cipher.encryptHex(data, Hawk.get(StringDecoder.decode("", ""), ""));
			String sign = DigestUtil.hexDigest(data + StringDecoder.decode("", "")
					+ Hawk.get(StringDecoder.decode("", ""), ""));
			HttpParams params = new HttpParams();
			params.put(StringDecoder.decode("", ""), encrypted, new boolean[0]);
			params.put(StringDecoder.decode("", ""), sign, new boolean[0]);
			HttpClient.post(AppConfig.mediaBaseUrl + Hawk.get(StringDecoder.decode("", ""), "")
					+ StringDecoder.decode("", ""))
					.tag(StringDecoder.decode("", ""))
					.params(params)
					.execute(new RequestCallback() {

						@Override
						public void onError(HttpResponse response) {
							// A failed post only shows the error toast; playback continues with
							// the next group either way.
							handler.sendEmptyMessage(1000);
						}

						@Override
						public void onSuccess(HttpResponse response) {
							String body = (String) response.body();
							if (response.code() == HttpURLConnection.HTTP_OK && body != null) {
								try {
									// The field is read only to check the body parses; its value
									// is not used.
									new JSONObject(body).getString(StringDecoder.decode("", ""));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		} catch (Exception e) {
			// Any exception while building the report, such as playIndex being outside videoInfos,
			// is printed and no request is sent.
			e.printStackTrace();
		}
	}

	/**
	 * Host callbacks. onEpisodeSelected runs on every episode change, and onVipRequired runs when
	 * VIP access blocks playback. playNextGroup calls onGroupChanged with playIndex, the chosen
	 * group index and the count of groups tried.
	 */
	public interface PlaybackListener {
		void onEpisodeSelected(int pos);

		void onVipRequired();

		void onGroupChanged(int playIndex, int sourceIndex, int groupIndex);
	}

}
