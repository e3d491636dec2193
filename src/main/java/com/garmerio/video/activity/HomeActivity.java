/*
 * Runs the home screen of a TV-style video app. onCreate runs the environment checks and builds
 * the image options. initAll then wires views, listeners and broadcast receivers, and initData
 * starts the version check, the stored-account login, the marquee, the popup image and the
 * category, recommendation and topic requests. Network callbacks return results either through
 * runOnUiThread or by sending numbered messages to mHandler, which shows toasts or dialogs on the
 * main thread. Methods share state through public fields: the stored account, userstate and mode
 * from checkUserState, the recommendinfo and topicinfo lists read by the card click listener, and
 * apppath, isdown and progressDialog for the update download and install flow. onResume repeats
 * the checks, walks a chain of five config endpoints and restarts the one-second clock, which
 * onPause stops.
 */
package com.garmerio.video.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmerio.video.R;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orhanobut.hawk.Hawk;
import com.umeng.analytics.MobclickAgent;
import com.garmerio.video.application.MyApplication;
import com.garmerio.video.domain.Recommend;
import com.garmerio.video.domain.RecommendInfo;
import com.garmerio.video.domain.Topic;
import com.garmerio.video.domain.TopicInfo;
import com.garmerio.video.view.AlwaysMarqueeTextView;
import com.garmerio.video.vip.VipActivity;
import com.garmerio.video.vod.detail.NewVodDetailsActivity;
import com.garmerio.video.vod.detail.VodDetailsActivity;
import com.garmerio.video.vod.domain.VodTypeBean;
import com.garmerio.video.vod.search.SearchActivity;
import com.garmerio.video.vod.type.VodTypeActivity;

import app.vod.ui.VodCategoryAdapter;
import app.AppConfig;
import app.AppUtils;
import app.BitmapCache;
import app.DateUtils;
import app.FastBlur;
import app.DigestUtil;
import app.Rc4Cipher;
import callback.DownloadCallback;
import callback.RequestCallback;
import androidx.core.content.ContextCompat;
import decoder.StringDecoder;
import androidx.activity.result.contract.ActivityResultContracts;
import app.dialog.AccountHelper;
import app.dialog.CustomDialog;
import app.dialog.InputDialogHelper;
import app.dialog.LoadingDialog;
import app.dialog.WebViewManager;
import http.HttpClient;
import model.HttpParams;
import model.HttpProgress;
import model.HttpResponse;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import security.EnvironmentChecker;
import security.SecurityGuard;
import app.server.AppStartupHelper;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements View.OnClickListener, VodCategoryAdapter.OnCategoryClickListener {
	/**
	 * Message code handled by mHandler to open the popup image dialog; loadPopupImage sends it
	 * only when a popup URL is stored.
	 */
	private static final int POPUPIMG = 0;

	public List<PackageInfo> packages;
	public VodCategoryAdapter typeAdapter;
	public AlwaysMarqueeTextView textView;
	/**
	 * Written by checkUserState from the stored expiry date. A value of 1 lets history, search and
	 * the grid cards open their pages; 0 only resets mode.
	 */
	public int userstate; // 用户态
	public BitmapCache cache;
	/**
	 * Last status code parsed by postLogin or checkVersion; message 3 appends it to its error
	 * toast.
	 */
	public int resultCode;
	public String account;
	public String password;
	public String notes;
	public RecyclerView typeRecyclerView;
	public String apppath;
	public String strPopupImg;
	public ConstraintLayout ll_topic;
	public RelativeLayout RlRoot;
	public LinearLayout LlSearch, LlHistroy, LlUser, LlSetting, LlClear, Llother, llgg, LlLogin;
	public ImageView Ivnet;
	public ImageView bannerimage;
	public ArrayList<VodTypeBean> typeList;
	public TextView TvTime, TvWeek, TvVersions;
	/**
	 * Set true on every download progress report and cleared before each install attempt. While it
	 * is true, checkUpdate only shows the existing progress dialog again instead of starting a
	 * second download.
	 */
	public boolean isdown; // 判断下载状态
	public LoadingDialog progressDialog;
	/**
	 * Written together with userstate by checkUserState, the click handlers and checkLoginStatus.
	 */
	public int mode;
	public DisplayImageOptions options;
	/**
	 * Sized by initViewArrays (six recommendation cells, five topic cells) and filled by
	 * initViews. Index i in each array belongs to the same grid cell, and the parsers and focus
	 * listeners rely on that pairing.
	 */
	public FrameLayout[] TvRcmds;
	public FrameLayout[] TvTpcs;
	public RoundedImageView[] Rcmdbitmp;
	public RoundedImageView[] Tpcbitmp;
	public TextView[] Rcmddes, Tpcdes;

	/**
	 * Page name passed to MobclickAgent in onResume and onPause so page start and end are paired
	 * under one name.
	 */
	public final String name = StringDecoder.decode("", "");

	/**
	 * Kept apart from mHandler so that onPause can clear every clock callback without dropping
	 * queued UI messages.
	 */
	public final Handler Timehandler = new Handler();

	/**
	 * 专题格子焦点：显示或隐藏描述并缩放
	 */
	public final View.OnFocusChangeListener topicFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// Maps the focused view's ID to its topic cell index 0 to 4. Any other view keeps
			// index 0 only as a placeholder and isTopic false, so just the scale changes.
			int index;
			boolean isTopic = true;
			switch (view.getId()) {
				case R.id.fl_topic_1:
					index = 0;
					break;
				case R.id.fl_topic_2:
					index = 1;
					break;
				case R.id.fl_topic_3:
					index = 2;
					break;
				case R.id.fl_topic_4:
					index = 3;
					break;
				case R.id.fl_topic_5:
					index = 4;
					break;
				default:
					index = 0;
					isTopic = false;
					break;
			}
			float scale;
			// Topic titles are shown only while their cell has focus. For example, focus on
			// fl_topic_3 makes Tpcdes[2] visible and grows the cell to 1.05, and losing focus
			// hides the title and returns the cell to 1.0.
			if (hasFocus) {
				if (isTopic) {
					Tpcdes[index].setVisibility(View.VISIBLE);
				}
				scale = 1.05f;
			} else {
				if (isTopic) {
					Tpcdes[index].setVisibility(View.GONE);
				}
				scale = 1.0f;
			}
			// The animation starts from the view's current scale, so fast focus moves blend
			// instead of jumping.
			view.animate().scaleX(scale).scaleY(scale).setDuration(200).start();
		}
	};

	/**
	 * 菜单与推荐格子焦点：切换推荐描述样式并缩放
	 */
	public final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// Also attached to the seven menu layouts in initListeners. Those fall into the
			// default branch and only scale; the six recommendation cells also switch their
			// caption style.
			int index;
			boolean isRecommend = true;
			switch (view.getId()) {
				case R.id.fl_recommend_1:
					index = 0;
					break;
				case R.id.fl_recommend_2:
					index = 1;
					break;
				case R.id.fl_recommend_3:
					index = 2;
					break;
				case R.id.fl_recommend_4:
					index = 3;
					break;
				case R.id.fl_recommend_5:
					index = 4;
					break;
				case R.id.fl_recommend_6:
					index = 5;
					break;
				default:
					index = 0;
					isRecommend = false;
					break;
			}
			float scale;
			// A focused recommendation caption shows black text on the focused background and
			// returns to white text on the normal background when focus leaves.
			if (hasFocus) {
				if (isRecommend) {
					Rcmddes[index].setTextColor(Color.BLACK);
					Rcmddes[index].setBackgroundResource(R.drawable.recommend_title_focused);
				}
				scale = 1.05f;
			} else {
				if (isRecommend) {
					Rcmddes[index].setTextColor(Color.WHITE);
					Rcmddes[index].setBackgroundResource(R.drawable.recommend_title_normal);
				}
				scale = 1.0f;
			}
			view.animate().scaleX(scale).scaleY(scale).setDuration(200).start();
		}
	};

	public final BroadcastReceiver appInstalledReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadInstalledPackages();
		}
	};

	/**
	 * Both lists stay null until the first successful parse. The card click listener checks size()
	 * > i before reading an entry, so tapping an unfilled cell sends message 11 instead of opening
	 * a page.
	 */
	public List<RecommendInfo> recommendinfo = null;
	public List<TopicInfo> topicinfo = null;
	public boolean isStopTimer = false;
	/**
	 * Filled by initMarquee from storage; loadMarqueeText uses it as fallback text when the server
	 * notice decodes to nothing.
	 */
	public String nickname = "";

	/**
	 * 消息Handler
	 */
	public final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case POPUPIMG:
					showImageDialog(context, strPopupImg);
					break;
				case 1:
					AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
					break;
				case 2:
					// Login success toast, prefixed with the account name that postLogin has just
					// accepted.
					AppUtils.showToast(context, account + StringDecoder.decode("", ""), R.drawable.toast_success);
					break;
				case 3:
					AppUtils.showToast(context, StringDecoder.decode("", "") + resultCode, R.drawable.toast_error);
					break;
				case 4:
					// checkVersion sets notes and apppath before it sends code 4, so the dialog
					// and the later download read those fields.
					showUpdateDialog(notes, apppath);
					break;
				case 5:
					AppUtils.showDialog(context, R.string.please_wait);
					break;
				case 6:
					// Repeats the login with the stored credentials only when an account was
					// loaded.
					if (account != null) {
						login(account, password);
					}
					break;
				case 7:
					AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
					break;
				case 9:
					AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_success);
					break;
				case 10:
					AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
					break;
				case 11:
					AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
					break;
				case 12:
					AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
					break;
				case 13:
					AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
					break;
				case 15:
					AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
					break;
				case 16:
					AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
					break;
				case 17:
					AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
					break;
				case 18:
					AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
					break;
				case 19:
					AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
					break;
				case 20:
					AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
					// Sent by checkLoginStatus when the server returns 200 while userstate is 0.
					// After the toast it opens VipActivity.
					startActivity(new Intent(context, VipActivity.class));
					break;
				case 21:
					AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
					break;
			}
		}
	};

	public final BroadcastReceiver backgroundReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing or empty extra restores the bundled home_background. Otherwise the value
			// is treated as a file name under getFilesDir and loaded by setBackgroundImage, which
			// applies any blur setting.
			String background = intent.getStringExtra(StringDecoder.decode("", ""));
			if (TextUtils.isEmpty(background)) {
				Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.home_background, null);
				RlRoot.setBackground(drawable);
			} else {
				setBackgroundImage(background);
				Toast.makeText(context, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 网络状态监听
	 */
	public final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Reacts only to the action that registerNetworkReceiver filters on, then sets the
			// status icon from the active network.
			if (action.equals(StringDecoder.decode("", ""))) {
				ConnectivityManager mgr = getSystemService(ConnectivityManager.class);
				// 获得网络连接信息
				NetworkInfo info = mgr.getActiveNetworkInfo();
				// 判断网络连接是否已经连接
				if (info == null || !info.isConnectedOrConnecting()) {
					Ivnet.setImageResource(R.drawable.ic_net_none);// 无网络
				} else {
					// Network types other than Wi-Fi, mobile and Ethernet leave the previous icon
					// in place.
					if (mgr.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
						Ivnet.setImageResource(R.drawable.ic_net_wifi);// 无线网络已连接
					} else if (mgr.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE) {
						Ivnet.setImageResource(R.drawable.ic_net_mobile);// 移动网络
					} else if (mgr.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_ETHERNET) {
						Ivnet.setImageResource(R.drawable.ic_net_ethernet);// 以太网网络
					}
				}
			}
		}
	};

	/**
	 * 执行计时器任务
	 */
	public final Runnable runnableTime = new Runnable() {
		@Override
		public void run() {
			// Each tick rewrites the time text and flips TvWeek between visible and gone, so it
			// blinks once per second. The runnable reschedules itself every 1000 ms until onPause
			// removes it; onResume posts it again.
			TvTime.setText(AppUtils.buildTimeString("   "));
			if (TvWeek.getVisibility() == View.VISIBLE) {
				TvWeek.setVisibility(View.GONE);
			} else {
				TvWeek.setVisibility(View.VISIBLE);
			}
			Timehandler.postDelayed(this, 1000);
		}
	};

	//首页视频类别数据
	public boolean isTypeDataLoaded = false;
	/**
	 * Passed to the adapter in parseVodTypes. onItemClick records the tapped index and resets the
	 * loaded flag to false, and parseVodTypes sets the flag back to true after its first update.
	 */
	public int currentSelectedIndex = 0;

	/**
	 * 推荐与专题格子点击
	 */
	public final View.OnClickListener cardClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Nothing opens until a stored value under a StringDecoder key is non-empty. Without
			// it the user gets a toast and is sent to UserActivity.
			String value = Hawk.get(StringDecoder.decode("", ""), null);
			if (value == null || value.equals("")) {
				AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
				startActivity(new Intent(context, UserActivity.class));
				return;
			}
			// The same index i is tested against both TvRcmds and TvTpcs, and each test compares
			// view identity. The recommendation cell at index i and the topic cell at index i read
			// entry i of their own list.
			for (int i = 0; i < TvRcmds.length; i++) {
				if (view == TvRcmds[i]) {
					// checkUserState sets userstate synchronously from the stored expiry before
					// this branch. Its server check runs asynchronously and can later send message
					// 20 or clear the login.
					checkUserState();
					if (userstate == 1) {
						if (recommendinfo != null && recommendinfo.size() > i) {
							Intent intent = new Intent();
							// A stored int flag selects the detail screen: 0, including when the
							// flag is absent, opens NewVodDetailsActivity; any other value opens
							// VodDetailsActivity.
							if (Hawk.get(StringDecoder.decode("", ""), 0) == 0) {
								intent.setClass(context, NewVodDetailsActivity.class);
							} else {
								intent.setClass(context, VodDetailsActivity.class);
							}
							RecommendInfo info = recommendinfo.get(i);
							intent.putExtra(StringDecoder.decode("", ""), info.getTjurl());
							intent.putExtra(StringDecoder.decode("", ""), info.getState());
							// The type is upper-cased before it is passed on, so the detail screen
							// receives one letter case whatever the server sent.
							intent.putExtra(StringDecoder.decode("", ""), info.getTjtype().toUpperCase());
							intent.putExtra(StringDecoder.decode("", ""), info.getTjpwd());
							startActivity(intent);
							overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
							return;
						}
						mHandler.sendEmptyMessage(11);
						return;
					}
					// An expired user with no qualifying flag gets no page from this tap; only
					// mode is reset.
					if (userstate == 0) {
						mode = 0;
						return;
					}
				}
				if (view == TvTpcs[i]) {
					checkUserState();
					if (userstate == 1) {
						if (topicinfo != null && topicinfo.size() > i) {
							// Passes eight fields of the matching topic entry to TopicActivity,
							// each under its own StringDecoder key.
							Intent intent = new Intent(context, TopicActivity.class);
							TopicInfo info = topicinfo.get(i);
							intent.putExtra(StringDecoder.decode("", ""), info.getId());
							intent.putExtra(StringDecoder.decode("", ""), info.getVideoid());
							intent.putExtra(StringDecoder.decode("", ""), info.getTypename());
							intent.putExtra(StringDecoder.decode("", ""), info.getZtdescribe());
							intent.putExtra(StringDecoder.decode("", ""), info.getBigpic());
							intent.putExtra(StringDecoder.decode("", ""), info.getLinkurl());
							intent.putExtra(StringDecoder.decode("", ""), info.getZtcontent());
							intent.putExtra(StringDecoder.decode("", ""), info.getZttag());
							startActivity(intent);
							overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
							return;
						}
						mHandler.sendEmptyMessage(11);
						return;
					}
					if (userstate == 0) {
						mode = 0;
						return;
					}
				}
			}
		}
	};

	/**
	 * Registered as a field initializer, so registration happens during construction, before the
	 * activity is started, as the Activity Result API requires. Results are routed to
	 * onInstallResult.
	 */
	public final ActivityResultLauncher<Intent> installLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			result -> onInstallResult(result)
	);

	/**
	 * Opens a settings screen for this package; the intent action and URI prefix come from
	 * StringDecoder. On API 26+ it goes through installLauncher, and on older versions through
	 * request code 100, which onActivityResult handles.
	 */
	public final void requestInstallPermission() {
		try {
			Intent intent = new Intent(StringDecoder.decode("", ""));
			intent.setData(Uri.parse(StringDecoder.decode("", "") + getPackageName()));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				installLauncher.launch(intent);
			} else {
				startActivityForResult(intent, 100);
			}
		} catch (ActivityNotFoundException e) {
			// When no activity can handle the settings intent, the method clears isdown and tries
			// installing the downloaded file in MyApplication.appDirPath directly.
			e.printStackTrace();
			Toast.makeText(this, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
			isdown = false;
			installApkFile(new File(MyApplication.appDirPath, StringDecoder.decode("", "")));
		}
	}

	/**
	 * 读取专题内容
	 */
	public final void loadTopic() {
		// The request URL is apiUrlPath, then a decoded segment, then the current Unix time
		// encrypted with the device key, then another segment, then the same time in plain form.
		// Both callbacks move to the UI thread, and parseTopic fills the five topic cells.
		SecurityGuard.check(this);
		String strtm = DateUtils.currentUnixTime();
		String ujurl = AppConfig.apiUrlPath + StringDecoder.decode("", "") + AppUtils.encryptWithDeviceKey(context, strtm)
				+ StringDecoder.decode("", "") + strtm;
		HttpClient.get(ujurl)
				.tag(StringDecoder.decode("", ""))
				.execute(new RequestCallback() {
					@Override
					public void onFailure(HttpResponse<String> response) {
						// 更新UI需要在主线程执行
						runOnUiThread(() -> mHandler.sendEmptyMessage(1));
					}

					@Override
					public void onSuccess(HttpResponse<String> response) {
						String res = response.body();
						if (res != null) {
							// 更新UI需要在主线程执行
							runOnUiThread(() -> parseTopic(res));
						}
					}
				});
	}

	/**
	 * Last link of the config chain started by fetchRemoteConfig. It reads five string fields,
	 * requires the first to pass AppUtils.isMatchingFormat after trimming, and builds the host by
	 * concatenating the other four in order. Failure sends message 8 and ends the chain; a
	 * JSONException is only logged.
	 */
	public final void fetchServerConfig() {
		HttpClient.get(StringDecoder.decode("", ""))
				.tag(StringDecoder.decode("", ""))
				.execute(new RequestCallback() {
					@Override
					public void onFailure(HttpResponse<String> response) {
						mHandler.sendEmptyMessage(8);
					}

					@Override
					public void onSuccess(HttpResponse<String> response) {
						String body = response.body();
						if (response.code() == 200 && body != null) {
							try {
								JSONObject json = new JSONObject(body);
								String isEnable1 = json.getString(StringDecoder.decode("", ""));
								String hostPart1 = json.getString(StringDecoder.decode("", ""));
								String hostPart2 = json.getString(StringDecoder.decode("", ""));
								String hostPart3 = json.getString(StringDecoder.decode("", ""));
								String hostPart4 = json.getString(StringDecoder.decode("", ""));
								// 验证数据域名格式是否匹配
								if (!TextUtils.isEmpty(isEnable1) && AppUtils.isMatchingFormat(isEnable1.trim())) {
									saveCredentials(isEnable1, hostPart1 + hostPart2 + hostPart3 + hostPart4);
								} else {
									mHandler.sendEmptyMessage(8);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							mHandler.sendEmptyMessage(8);
						}
					}
				});
	}

	/**
	 * 提交登录请求并保存账户信息
	 */
	public final void postLogin(String zpurl, String encryptedQuery, String sign) {
		// Sends the encrypted query and its signature as two form fields. Only a body with code
		// 200 is treated as a login; any other code clears the stored login and shows the server's
		// message.
		SecurityGuard.check(this);
		HttpParams params = new HttpParams();
		params.put(StringDecoder.decode("", ""), encryptedQuery, new boolean[0]);
		params.put(StringDecoder.decode("", ""), sign, new boolean[0]);
		HttpClient.post(zpurl).params(params)
				.execute(new RequestCallback() {
					@Override
					public void onFailure(HttpResponse<String> response) {
						mHandler.sendEmptyMessage(1);
					}

					@Override
					public void onSuccess(HttpResponse<String> response) {
						String res = response.body();
						if (res != null) {
							try {
								JSONObject jsonNews = new JSONObject(res);
								// Stored in the field as well, so message 3 can show it in its
								// toast.
								resultCode = jsonNews.optInt(StringDecoder.decode("", ""));
								if (resultCode == 200) {
									// The data field is RC4-decrypted with a key read from
									// storage, URL-decoded and parsed. One nested string holds a
									// second JSON object with the user's details.
									String data = AppUtils.urlDecode(Rc4Cipher.decrypt(jsonNews.optString(StringDecoder.decode("", "")),
											Hawk.get(StringDecoder.decode("", ""), "")));
									JSONObject userData = new JSONObject(data);
									JSONObject userObj = new JSONObject(userData.getString(StringDecoder.decode("", "")));
									String lyurl = userData.getString(StringDecoder.decode("", ""));
									String lytxt = userObj.getString(StringDecoder.decode("", ""));
									String strpic = userObj.getString(StringDecoder.decode("", ""));
									String lymode = userObj.getString(StringDecoder.decode("", ""));
									// When the picture field is empty or equals either
									// StringDecoder placeholder, the account is synced to the
									// server with the URL value taken from this response.
									if (TextUtils.isEmpty(strpic) || strpic.equals(StringDecoder.decode("", ""))
											|| strpic.equals(StringDecoder.decode("", ""))) {
										syncAccount(account, lyurl);
									}
									if (userObj.has(StringDecoder.decode("", ""))) {
										String wxnc = userObj.getString(StringDecoder.decode("", ""));
										// The logout dialog appears only when three things hold: a
										// global stored flag is 1, a per-account flag (key =
										// account plus a suffix) is 0 or missing, and the nickname
										// field is empty or a placeholder.
										if (Hawk.get(StringDecoder.decode("", ""), 0) == 1
												&& Hawk.get(account + StringDecoder.decode("", ""), 0) == 0
												&& (TextUtils.isEmpty(wxnc) || wxnc.equals(StringDecoder.decode("", "")))) {
											AccountHelper.showLogoutDialog(context, account);
										}
									}
									// The success toast is queued before the writes below. Both
									// happen in this callback, so the stored account always
									// matches the one in the toast.
									mHandler.sendEmptyMessage(2);
									// 保存登录账户
									Hawk.put(StringDecoder.decode("", ""), account);
									Hawk.put(StringDecoder.decode("", ""), password);
									Hawk.put(StringDecoder.decode("", ""), lyurl);
									Hawk.put(StringDecoder.decode("", ""), lytxt);
									Hawk.put(StringDecoder.decode("", ""), lymode);
								} else {// 登录失败
									// Clears the four entries that clearLogin manages before
									// showing the decrypted error text from the same response.
									clearLogin();
									AppUtils.showToast(context, AppUtils.urlDecode(Rc4Cipher.decrypt(jsonNews.optString(StringDecoder.decode("", "")),
											Hawk.get(StringDecoder.decode("", ""), ""))), R.drawable.toast_error);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 设置首页背景图，按设置决定是否模糊
	 */
	public final void setBackgroundImage(String name) {
		// A null name leaves the background unchanged. Images are read from getFilesDir by file
		// name and go through BitmapCache, so each file is decoded at most once while it stays
		// cached.
		SecurityGuard.check(this);
		if (name == null) {
			return;
		}
		if (context.getFilesDir().exists()) {
			String dir = context.getFilesDir().getAbsolutePath();
			Bitmap bitmap;
			// When a stored setting equals a StringDecoder value, a blurred copy (radius 7) is
			// cached under its own key (name plus a suffix), and the source image is cached too.
			// The blur is computed only when that key is missing.
			if (StringDecoder.decode("", "").equals(Hawk.get(StringDecoder.decode("", ""), StringDecoder.decode("", "")))) {
				bitmap = cache.getBitmap(dir + StringDecoder.decode("", "") + name + StringDecoder.decode("", ""));
				if (bitmap == null) {
					try {
						Bitmap source = cache.getBitmap(dir + StringDecoder.decode("", "") + name);
						if (source == null) {
							source = BitmapFactory.decodeFile(dir + StringDecoder.decode("", "") + name);
							cache.putBitmap(dir + StringDecoder.decode("", "") + name, source);
						}
						bitmap = FastBlur.blur(source, 7, false);
						cache.putBitmap(dir + StringDecoder.decode("", "") + name + StringDecoder.decode("", ""), bitmap);
					} catch (OutOfMemoryError e) {
						cache.clear();
						Bitmap source = cache.getBitmap(dir + StringDecoder.decode("", "") + name);
						if (source == null) {
							source = BitmapFactory.decodeFile(dir + StringDecoder.decode("", "") + name);
							cache.putBitmap(dir + StringDecoder.decode("", "") + name, source);
						}
						bitmap = FastBlur.blur(source, 7, false);
						cache.putBitmap(dir + StringDecoder.decode("", "") + name + StringDecoder.decode("", ""), bitmap);
					}
				}
			} else {
				bitmap = cache.getBitmap(dir + StringDecoder.decode("", "") + name);
				if (bitmap == null) {
					try {
						bitmap = BitmapFactory.decodeFile(dir + StringDecoder.decode("", "") + name);
						cache.putBitmap(dir + StringDecoder.decode("", "") + name, bitmap);
					} catch (OutOfMemoryError e) {
						cache.clear();
						bitmap = BitmapFactory.decodeFile(dir + StringDecoder.decode("", "") + name);
						cache.putBitmap(dir + StringDecoder.decode("", "") + name, bitmap);
					}
				}
			}
			// The result replaces the root background, including the default set in initViews.
			RlRoot.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
		}
	}

	/**
	 * 获取版本信息，有新版本时提示更新
	 */
	public final void checkVersion() {
		// Requests version data from mediaBaseUrl plus a stored path and suffix. The data field is
		// RC4-decrypted and URL-decoded, then stored in Hawk values and in the notes and apppath
		// fields that message 4 and checkUpdate read later.
		SecurityGuard.check(this);
		HttpClient.get(AppConfig.mediaBaseUrl + Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", ""))
				.tag(StringDecoder.decode("", ""))
				.execute(new RequestCallback() {
					@Override
					public void onFailure(HttpResponse<String> response) {
						mHandler.sendEmptyMessage(1);
					}

					@Override
					public void onSuccess(HttpResponse<String> response) {
						String body = response.body();
						if (response.code() == 200 && body != null) {
							try {
								JSONObject json = new JSONObject(body);
								resultCode = json.optInt(StringDecoder.decode("", ""));
								JSONObject data = new JSONObject(AppUtils.urlDecode(Rc4Cipher.decrypt(json.optString(StringDecoder.decode("", "")),
										Hawk.get(StringDecoder.decode("", ""), ""))));
								String versionName = data.optString(StringDecoder.decode("", ""));
								notes = data.optString(StringDecoder.decode("", ""));
								apppath = data.optString(StringDecoder.decode("", ""));
								Hawk.put(StringDecoder.decode("", ""), data.optString(StringDecoder.decode("", "")));
								Hawk.put(StringDecoder.decode("", ""), data.optString(StringDecoder.decode("", "")));
								// getInt throws when the field is missing. The catch below then
								// skips the version comparison, so no update dialog appears.
								Hawk.put(StringDecoder.decode("", ""), data.getInt(StringDecoder.decode("", "")));
								// Both version names have every match of a StringDecoder pattern
								// removed and are compared as integers. For example, if they
								// reduce to 123 (installed) and 130 (server), then 123 < 130 and
								// message 4 opens the update dialog.
								int current = Integer.parseInt(AppUtils.getAppVersionName(context)
										.replaceAll(StringDecoder.decode("", ""), ""));
								if (!TextUtils.isEmpty(versionName)
										&& current < Integer.parseInt(versionName.replaceAll(StringDecoder.decode("", ""), ""))) {
									mHandler.sendEmptyMessage(4);
								}
							} catch (JSONException | NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Sets four stored login entries to null. It is called after a failed login and when
	 * checkLoginStatus gets code 127.
	 */
	public final void clearLogin() {
		Hawk.put(StringDecoder.decode("", ""), null);
		Hawk.put(StringDecoder.decode("", ""), null);
		Hawk.put(StringDecoder.decode("", ""), null);
		Hawk.put(StringDecoder.decode("", ""), null);
	}

	public final void downloadApk() {
		// Downloads from apppath into MyApplication.appDirPath. checkUpdate must have created
		// progressDialog first, because every callback below uses it.
		SecurityGuard.check(this);
		HttpClient.get(apppath)
				.execute(new DownloadCallback(MyApplication.appDirPath, StringDecoder.decode("", "")) {
					@Override
					public void onFailure(HttpResponse<File> response) {
						super.onFailure(response);
						mHandler.sendEmptyMessage(10);
						progressDialog.dismiss();
						isdown = false;
					}

					@Override
					public void onSuccess(HttpResponse<File> response) {
						//判断应用是否有可安装软件的资格
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
							new AlertDialog.Builder(HomeActivity.this).setTitle(StringDecoder.decode("", ""))
									.setMessage(StringDecoder.decode("", ""))
									.setPositiveButton(StringDecoder.decode("", ""), (dialog, which) -> openInstallSettings())
									.setNegativeButton(StringDecoder.decode("", ""), (dialog, which) -> {
										isdown = false;
										installApkFile(response.body());
									})
									.create()
									.show();
							return;
						}
						isdown = false;
						installApkFile(response.body());
					}

					@Override
					public void onProgress(HttpProgress progress) {
						super.onProgress(progress);
						isdown = true;
						// The progress fraction runs from 0 to 1 and is scaled to the dialog's 0
						// to 100 range; for example, 0.375 becomes 37 after truncation.
						progressDialog.setProgress((int) (progress.fraction * 100.0f));
					}
				});
	}

	public final void showUpdateDialog(String notes, String APPURL) {
		SecurityGuard.check(this);
		// Shows the update notes from checkVersion. The positive button starts the download once
		// the runtime permission (a StringDecoder name) is granted.
		CustomDialog.Builder mDialog = new CustomDialog.Builder(context, false);
		mDialog.setTitle(StringDecoder.decode("", ""));
		// 拆分更新说明
		String[] noteLines = notes.split(StringDecoder.decode("", ""));
		String notesCopy = "";
		for (int i = 0; i < noteLines.length; i++) {
			if (i == noteLines.length - 1) {
				notesCopy = notesCopy + noteLines[i];
			} else {
				notesCopy = notesCopy + noteLines[i] + "\n";
			}
		}
		mDialog.setMessage(notesCopy);

		mDialog.setPositiveButton(StringDecoder.decode("", ""), (dialog, which) -> {
			AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_success);
			// Without the permission, request code 1 goes to onRequestPermissionsResult, which
			// calls checkUpdate when it is granted.
			if (ContextCompat.checkSelfPermission(context, StringDecoder.decode("", "")) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(HomeActivity.this, new String[]{StringDecoder.decode("", "")}, 1);
			} else {
				// 执行更新操作
				checkUpdate();
			}
			dialog.dismiss();
		});

		mDialog.create().show();
	}

	public void initViews() {
		// Must run after initViewArrays, because it writes into the cell arrays, and before
		// initListeners, which attaches listeners to every entry.
		SecurityGuard.check(this);
		RlRoot = findViewById(R.id.rl_root);
		ll_topic = findViewById(R.id.ll_topic);
		//加载背景图片
		Bitmap bitmap = cache.getBitmap(String.valueOf(R.drawable.home_background));
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.home_background);
			cache.putBitmap(String.valueOf(R.drawable.home_background), bitmap);
		}

		// 版本信息标题
		TvVersions = findViewById(R.id.tv_version);
		TvVersions.setText(SecurityGuard.buildTitle(""));
		LlLogin = findViewById(R.id.ll_login);
		bannerimage = findViewById(R.id.iv_banner);
		String bannerUrl = Hawk.get(StringDecoder.decode("", ""), null);
		// A stored banner URL longer than four characters replaces the login panel with the banner
		// image; otherwise the login panel is shown and the banner hidden.
		if (!TextUtils.isEmpty(bannerUrl) && bannerUrl.length() > 4) {
			LlLogin.setVisibility(View.GONE);
			bannerimage.setVisibility(View.VISIBLE);
			imageLoader.displayImage(bannerUrl, bannerimage);
		} else {
			bannerimage.setVisibility(View.GONE);
			LlLogin.setVisibility(View.VISIBLE);
		}

		//首页视频分类
		typeRecyclerView = findViewById(R.id.rv_type);
		// The category row scrolls horizontally. It starts empty, and parseVodTypes supplies its
		// data later.
		typeRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
		typeRecyclerView.setHasFixedSize(true);
		typeAdapter = new VodCategoryAdapter(context, this, true);
		typeRecyclerView.setAdapter(typeAdapter);

		// 初始化控件
		LlSearch = findViewById(R.id.ll_search);
		LlHistroy = findViewById(R.id.ll_history);
		// Sets the default background. initListeners may replace it afterwards with the user's
		// saved image.
		RlRoot.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
		TvTime = findViewById(R.id.tv_time);
		TvWeek = findViewById(R.id.tv_week);
		Ivnet = findViewById(R.id.iv_net);
		LlClear = findViewById(R.id.ll_clear);
		Llother = findViewById(R.id.ll_other);
		llgg = findViewById(R.id.ll_about);
		LlSetting = findViewById(R.id.ll_setting);
		LlUser = findViewById(R.id.ll_user);
		textView = findViewById(R.id.tv_marquee);

		// 推荐相关控件初始化（六格）
		TvRcmds[0] = findViewById(R.id.fl_recommend_1);
		TvRcmds[1] = findViewById(R.id.fl_recommend_2);
		TvRcmds[2] = findViewById(R.id.fl_recommend_3);
		TvRcmds[3] = findViewById(R.id.fl_recommend_4);
		TvRcmds[4] = findViewById(R.id.fl_recommend_5);
		TvRcmds[5] = findViewById(R.id.fl_recommend_6);
		Rcmdbitmp[0] = findViewById(R.id.riv_recommend_1);
		Rcmdbitmp[1] = findViewById(R.id.riv_recommend_2);
		Rcmdbitmp[2] = findViewById(R.id.riv_recommend_3);
		Rcmdbitmp[3] = findViewById(R.id.riv_recommend_4);
		Rcmdbitmp[4] = findViewById(R.id.riv_recommend_5);
		Rcmdbitmp[5] = findViewById(R.id.riv_recommend_6);
		Rcmddes[0] = findViewById(R.id.tv_recommend_1);
		Rcmddes[1] = findViewById(R.id.tv_recommend_2);
		Rcmddes[2] = findViewById(R.id.tv_recommend_3);
		Rcmddes[3] = findViewById(R.id.tv_recommend_4);
		Rcmddes[4] = findViewById(R.id.tv_recommend_5);
		Rcmddes[5] = findViewById(R.id.tv_recommend_6);

		// 专题相关控件初始化（五格）
		TvTpcs[0] = findViewById(R.id.fl_topic_1);
		TvTpcs[1] = findViewById(R.id.fl_topic_2);
		TvTpcs[2] = findViewById(R.id.fl_topic_3);
		TvTpcs[3] = findViewById(R.id.fl_topic_4);
		TvTpcs[4] = findViewById(R.id.fl_topic_5);
		Tpcbitmp[0] = findViewById(R.id.riv_topic_1);
		Tpcbitmp[1] = findViewById(R.id.riv_topic_2);
		Tpcbitmp[2] = findViewById(R.id.riv_topic_3);
		Tpcbitmp[3] = findViewById(R.id.riv_topic_4);
		Tpcbitmp[4] = findViewById(R.id.riv_topic_5);
		Tpcdes[0] = findViewById(R.id.tv_topic_1);
		Tpcdes[1] = findViewById(R.id.tv_topic_2);
		Tpcdes[2] = findViewById(R.id.tv_topic_3);
		Tpcdes[3] = findViewById(R.id.tv_topic_4);
		Tpcdes[4] = findViewById(R.id.tv_topic_5);
	}

	/**
	 * 向服务器同步账户信息
	 */
	public final void syncAccount(String userName, String value) {
		// A stored user name takes priority over the argument.
		String saved = Hawk.get(StringDecoder.decode("", ""), null);
		String user = !TextUtils.isEmpty(saved) ? saved : userName;
		// The query is built from StringDecoder pieces around the value, the user and the current
		// Unix time. It is RC4-encrypted to hex with a stored key, and the signature is hexDigest
		// of the query plus a separator plus a stored secret.
		String query = StringDecoder.decode("", "") + value + StringDecoder.decode("", "") + user
				+ StringDecoder.decode("", "") + DateUtils.currentUnixTime();
		String encryptedQuery = Rc4Cipher.encryptHex(query, Hawk.get(StringDecoder.decode("", ""), ""));
		String sign = DigestUtil.hexDigest(query + StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), ""));
		HttpParams params = new HttpParams();
		params.put(StringDecoder.decode("", ""), encryptedQuery, new boolean[0]);
		params.put(StringDecoder.decode("", ""), sign, new boolean[0]);
		HttpClient.post(AppConfig.mediaBaseUrl + Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", ""))
				.params(params)
				.execute(new RequestCallback() {
					@Override
					public void onFailure(HttpResponse<String> response) {
						mHandler.sendEmptyMessage(1);
					}

					@Override
					public void onSuccess(HttpResponse<String> response) {
						String res = response.body();
						// The reply is only parsed to confirm it is JSON; only request failures
						// produce a toast (message 1).
						if (res != null) {
							try {
								new JSONObject(res);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Second link of the config chain, with two request headers. Any failure, bad format or JSON
	 * error moves on to fetchTertiaryConfig.
	 */
	public void fetchSecondaryConfig() {
		HttpClient.get(StringDecoder.decode("", ""))
				.headers(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
				.headers(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
				.execute(new RequestCallback() {
					@Override
					public void onFailure(HttpResponse<String> response) {
						fetchTertiaryConfig();
					}

					@Override
					public void onSuccess(HttpResponse<String> response) {
						String body = response.body();
						if (response.code() == 200 && body != null) {
							try {
								JSONObject json = new JSONObject(body);
								String isEnable1 = json.getString(StringDecoder.decode("", ""));
								String host = json.getString(StringDecoder.decode("", ""));
								if (!TextUtils.isEmpty(isEnable1) && AppUtils.isMatchingFormat(isEnable1.trim())) {
									saveCredentials(isEnable1, host);
								} else {
									fetchTertiaryConfig();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								fetchTertiaryConfig();
							}
						} else {
							fetchTertiaryConfig();
						}
					}
				});
	}

	/**
	 * 获取配置，失败时依次尝试备用地址
	 */
	public void fetchRemoteConfig() {
		// First link of the config chain, called on every onResume. The order is this one, then
		// the secondary, tertiary and quaternary fetches, then fetchServerConfig. Each link stops
		// the chain at its first accepted reply, so one run calls saveCredentials at most once.
		HttpClient.get(StringDecoder.decode("", ""))
				.tag(StringDecoder.decode("", ""))
				.execute(new RequestCallback() {
					@Override
					public void onFailure(HttpResponse<String> response) {
						fetchSecondaryConfig();
					}

					@Override
					public void onSuccess(HttpResponse<String> response) {
						String body = response.body();
						if (response.code() == 200 && body != null) {
							try {
								JSONObject json = new JSONObject(body);
								// Here the two values sit inside nested objects rather than at the
								// top level as in the other links.
								String isEnable1 = json.getJSONObject(StringDecoder.decode("", "")).getString(StringDecoder.decode("", ""));
								String host = json.getJSONObject(StringDecoder.decode("", "")).getString(StringDecoder.decode("", ""));
								if (!TextUtils.isEmpty(isEnable1) && AppUtils.isMatchingFormat(isEnable1.trim())) {
									// Every match of a StringDecoder pattern is removed from the
									// host before saveCredentials stores it.
									saveCredentials(isEnable1, host.replaceAll(StringDecoder.decode("", ""), ""));
								} else {
									fetchSecondaryConfig();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								fetchSecondaryConfig();
							}
						} else {
							fetchSecondaryConfig();
						}
					}
				});
	}

	/**
	 * Shows the app title, with the stored nickname appended when there is one. A repeat limit of
	 * -1 makes the TextView marquee scroll forever.
	 */
	public final void initMarquee() {
		SecurityGuard.check(this);
		nickname = Hawk.get(StringDecoder.decode("", ""), "");
		if (!TextUtils.isEmpty(nickname)) {
			textView.setText(SecurityGuard.getAppTitle() + StringDecoder.decode("", "") + nickname);
		} else {
			textView.setText(SecurityGuard.getAppTitle());
		}
		textView.setMarqueeRepeatLimit(-1);
		textView.startMarquee();
	}

	public void fetchTertiaryConfig() {
		HttpClient.get(StringDecoder.decode("", ""))
				.tag(StringDecoder.decode("", ""))
				.execute(new RequestCallback() {
					@Override
					public void onFailure(HttpResponse<String> response) {
						fetchQuaternaryConfig();
					}

					@Override
					public void onSuccess(HttpResponse<String> response) {
						String body = response.body();
						if (response.code() == 200 && body != null) {
							try {
								JSONObject json = new JSONObject(body);
								String isEnable2 = json.getString(StringDecoder.decode("", ""));
								JSONArray host = json.getJSONArray(StringDecoder.decode("", ""));
								StringBuilder result = new StringBuilder();
								// At most the first four array entries are joined in order. An
								// array of six uses entries 0 to 3; an array of two uses both.
								for (int i = 0; i < Math.min(4, host.length()); i++) {
									result.append(host.getString(i));
								}
								String host1 = result.toString();
								// 验证数据域名格式是否匹配
								if (!TextUtils.isEmpty(isEnable2) && AppUtils.isMatchingFormat(isEnable2.trim())) {
									saveCredentials(isEnable2, host1.replaceAll(StringDecoder.decode("", ""), ""));
								} else {
									fetchQuaternaryConfig();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								fetchQuaternaryConfig();
							}
						} else {
							fetchQuaternaryConfig();
						}
					}
				});
	}

	/**
	 * Fourth link of the config chain. Any failure falls back to fetchServerConfig.
	 */
	public void fetchQuaternaryConfig() {
		HttpClient.get(StringDecoder.decode("", ""))
				.tag(StringDecoder.decode("", ""))
				.execute(new RequestCallback() {
					@Override
					public void onFailure(HttpResponse<String> response) {
						fetchServerConfig();
					}

					@Override
					public void onSuccess(HttpResponse<String> response) {
						String body = response.body();
						if (response.code() == 200 && body != null) {
							try {
								JSONObject json = new JSONObject(body);
								String isEnable2 = json.getString(StringDecoder.decode("", ""));
								String host1 = json.getJSONObject(StringDecoder.decode("", "")).getString(StringDecoder.decode("", ""));
								String host2 = json.getJSONObject(StringDecoder.decode("", "")).getString(StringDecoder.decode("", ""));
								String host3 = json.getJSONObject(StringDecoder.decode("", "")).getString(StringDecoder.decode("", ""));
								// The three parts are joined in the order second, third, first,
								// not in the order they are read.
								String host = host2 + host3 + host1;
								// 验证数据域名格式是否匹配
								if (!TextUtils.isEmpty(isEnable2) && AppUtils.isMatchingFormat(isEnable2.trim())) {
									saveCredentials(isEnable2, host);
								} else {
									fetchServerConfig();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								fetchServerConfig();
							}
						} else {
							fetchServerConfig();
						}
					}
				});
	}

	public final void loadMarqueeText() {
		SecurityGuard.check(this);
		// Cancels any earlier request with the same tag first, so an older reply cannot overwrite
		// a newer marquee.
		HttpClient.getInstance().cancelTag(StringDecoder.decode("", ""));

		String markurlmp = AppConfig.marqueeUrlPath + StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), null);
		HttpClient.get(markurlmp)
				.tag(StringDecoder.decode("", ""))
				.execute(new RequestCallback() {
					@Override
					public void onFailure(HttpResponse<String> response) {
						mHandler.sendEmptyMessage(1);
					}

					@Override
					public void onSuccess(HttpResponse<String> response) {
						String notice = response.body();
						if (TextUtils.isEmpty(notice)) {
							return;
						}
						// A notice that decodes to text replaces the nickname after the title. An
						// empty decode falls back to the same text as initMarquee.
						String decoded = SecurityGuard.decodeText(notice);
						if (!TextUtils.isEmpty(decoded)) {
							textView.setText(SecurityGuard.getAppTitle() + StringDecoder.decode("", "") + decoded);
						} else {
							if (!TextUtils.isEmpty(nickname)) {
								textView.setText(SecurityGuard.getAppTitle() + StringDecoder.decode("", "") + nickname);
							} else {
								textView.setText(SecurityGuard.getAppTitle());
							}
						}
						textView.setMarqueeRepeatLimit(-1);
						textView.startMarquee();
					}
				});
	}

	/**
	 * RESULT_OK leads to an install either way; when install permission is still missing, a toast
	 * is shown first. Any other result shows only a toast and leaves isdown unchanged.
	 */
	public final void onInstallResult(ActivityResult result) {
		if (result.getResultCode() == Activity.RESULT_OK) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getPackageManager().canRequestPackageInstalls()) {
				isdown = false;
				installApkFile(new File(MyApplication.appDirPath, StringDecoder.decode("", "")));
			} else {
				Toast.makeText(this, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
				isdown = false;
				installApkFile(new File(MyApplication.appDirPath, StringDecoder.decode("", "")));
			}
		} else {
			Toast.makeText(this, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts the signed fields that checkUserState builds. userstate is read when the reply
	 * arrives, not when the request was sent.
	 */
	public final void checkLoginStatus(String zpurl, String PlaceTrans, String PlaceTrans1) {
		SecurityGuard.check(this);
		HttpParams params = new HttpParams();
		params.put(StringDecoder.decode("", ""), PlaceTrans, new boolean[0]);
		params.put(StringDecoder.decode("", ""), PlaceTrans1, new boolean[0]);
		HttpClient.post(zpurl).params(params)
				.execute(new RequestCallback() {
					@Override
					public void onFailure(HttpResponse<String> response) {
						mHandler.sendEmptyMessage(1);
					}

					@Override
					public void onSuccess(HttpResponse<String> response) {
						String res = response.body();
						if (res != null) {
							try {
								int result = new JSONObject(res).optInt(StringDecoder.decode("", ""));
								if (result == 200) {
									// This condition is true exactly when userstate is 0; the
									// first test adds nothing.
									if (userstate != 1 && userstate == 0) {
										mode = 0;
										mHandler.sendEmptyMessage(20);
									}
								} else if (result == 127) {
									mHandler.sendEmptyMessage(21);
									clearLogin();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Reads the stored credentials, then starts the independent network loads. Login runs only
	 * when an account was saved.
	 */
	public final void initData() {
		SecurityGuard.check(this);
		// 读取设置
		account = Hawk.get(StringDecoder.decode("", ""), null);
		password = Hawk.get(StringDecoder.decode("", ""), null);
		checkVersion();
		// 登录同步账户
		if (account != null) {
			login(account, password);
		}
		initMarquee();
		loadPopupImage();
		loadTypes();
		loadRecommend();
		loadTopic();
		handleSearchIntent();
	}

	/**
	 * 外部带搜索词启动时跳转搜索页
	 */
	public final void handleSearchIntent() {
		// Opens the search screen only when the type extra matches a StringDecoder value and a
		// keyword is present.
		Intent intent = getIntent();
		String type = intent.getStringExtra(StringDecoder.decode("", ""));
		String keyword = intent.getStringExtra(StringDecoder.decode("", ""));
		if (!TextUtils.isEmpty(type) && type.equals(StringDecoder.decode("", "")) && !TextUtils.isEmpty(keyword)) {
			Intent searchIntent = new Intent(this, SearchActivity.class);
			searchIntent.putExtra(StringDecoder.decode("", ""), type);
			searchIntent.putExtra(StringDecoder.decode("", ""), keyword);
			// Delayed 500 ms through mHandler. onDestroy clears mHandler, so if the activity is
			// destroyed first, the search never opens.
			mHandler.postDelayed(() -> startActivity(searchIntent), 500);
		}
	}

	public final void loadPopupImage() {
		SecurityGuard.check(this);
		strPopupImg = Hawk.get(StringDecoder.decode("", ""), null);
		if (!TextUtils.isEmpty(strPopupImg)) {
			mHandler.sendEmptyMessage(POPUPIMG);
		}
	}

	/**
	 * The order is required: arrays, then views, then listeners. The three receivers registered
	 * here are unregistered in onDestroy.
	 */
	public void initAll() {
		initViewArrays();
		initViews();
		initListeners();
		// 注册网络监听器
		registerNetworkReceiver();
		registerPackageReceiver();
		registerBackgroundReceiver();
		AppStartupHelper.getInstance().start();
	}

	@Override
	public void onFocusMove(int typeId) {
	}

	/**
	 * 安装本地apk文件
	 * @param file
	 */
	public final void installApkFile(File file) {
		// First runs a three-part command through Runtime.exec, with the file path as its last
		// part; an IOException is only logged. The install intent below is started in every case.
		SecurityGuard.check(this);
		try {
			String[] command = {StringDecoder.decode("", ""), StringDecoder.decode("", ""), file.getPath()};
			Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(StringDecoder.decode("", ""));
		Uri contentUri;
		// On API 24+ the file is shared through FileProvider, with an authority of package name
		// plus a suffix and a read grant; older versions use a plain file URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			String authority = getPackageName() + StringDecoder.decode("", "");
			contentUri = FileProvider.getUriForFile(this, authority, file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			contentUri = Uri.fromFile(file);
		}
		intent.setDataAndType(contentUri, StringDecoder.decode("", ""));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// The home screen closes after handing the file to the installer.
		finish();
	}

	/**
	 * 下载更新，下载中时只重新显示进度框
	 */
	public final void checkUpdate() {
		// While a download is running this only shows the existing progress dialog again and
		// returns.
		if (isdown) {
			if (progressDialog != null) {
				progressDialog.show();
			}
			return;
		}
		progressDialog = new LoadingDialog(context);
		progressDialog.setMaxProgress(100);
		progressDialog.setMessage(StringDecoder.decode("", ""));
		progressDialog.setLabel(StringDecoder.decode("", ""));
		progressDialog.show();

		// When apppath matches a StringDecoder pattern, it is first resolved through
		// WebViewManager, and the resolved code replaces apppath before downloading. A timeout
		// only dismisses the dialog.
		if (apppath.matches(StringDecoder.decode("", ""))) {
			WebViewManager manager = WebViewManager.getInstance();
			manager.start(this, apppath, 0, true, new WebViewManager.WebViewCallback() {
				@Override
				public void onTimeout() {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}

				@Override
				public void onResult(String code, HashMap hashMap) {
					apppath = code;
					downloadApk();
				}
			});
		} else {
			downloadApk();
		}
	}

	public void initViewArrays() {
		// Sizes fix the grid: six recommendation cells and five topic cells. The loops and index
		// maps elsewhere depend on these lengths.
		SecurityGuard.check(this);
		// 推荐相关数组初始化（六格）
		TvRcmds = new FrameLayout[6];
		Rcmdbitmp = new RoundedImageView[6];
		Rcmddes = new TextView[6];

		// 专题相关数组初始化（五格）
		TvTpcs = new FrameLayout[5];
		Tpcbitmp = new RoundedImageView[5];
		Tpcdes = new TextView[5];
	}

	//点击进入视频分类
	@Override
	public void onItemClick(int mVodTypeIndex) {
		// Updates the selection state that parseVodTypes passes to the adapter on its next data
		// load.
		currentSelectedIndex = mVodTypeIndex;
		isTypeDataLoaded = false;
		Bundle bundle = new Bundle();
		bundle.putSerializable(StringDecoder.decode("", ""), (Serializable) typeList.get(mVodTypeIndex));

		String mVodTypePwd = typeList.get(mVodTypeIndex).getTypePwd();

		// An empty password opens the category directly. Any other value that is not a
		// StringDecoder marker asks for a password and opens the category only on an exact match.
		if (!TextUtils.isEmpty(mVodTypePwd)) {
			if (!mVodTypePwd.equals(StringDecoder.decode("", ""))) {
				InputDialogHelper.showInputDialog(this, getString(R.string.type_password_hint), new InputDialogHelper.InputCallback() {
					@Override
					public void onDismissed(String inputText) {
					}

					@Override
					public void onConfirm(String inputText) {
						if (mVodTypePwd.equals(inputText)) {
							openActivity(VodTypeActivity.class, bundle);
						} else {
							AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
						}
					}

					@Override
					public void cancel() {
					}
				});
				return;
			}
			// When the password equals the marker, the category opens only if a stored value
			// equals a StringDecoder value; otherwise the user sees a VIP-only toast.
			if (!((String) Hawk.get(StringDecoder.decode("", ""), "")).equals(StringDecoder.decode("", ""))) {
				AppUtils.showToast(context, getString(R.string.type_vip_only), R.drawable.toast_error);
				return;
			}
		}
		openActivity(VodTypeActivity.class, bundle);
	}

	public void loadInstalledPackages() {
		// Reads the installed package list on a new thread, and that thread writes the packages
		// field.
		SecurityGuard.check(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				packages = getPackageManager().getInstalledPackages(0);
			}
		}).start();
	}

	/**
	 * 读取推荐内容
	 */
	public final void loadRecommend() {
		// Builds the same kind of timestamped URL as loadTopic, using recommendUrl. parseRecommend
		// runs on the UI thread.
		SecurityGuard.check(this);
		String strtm = DateUtils.currentUnixTime();
		String ujurl = AppConfig.recommendUrl + StringDecoder.decode("", "") + AppUtils.encryptWithDeviceKey(context, strtm)
				+ StringDecoder.decode("", "") + strtm;
		HttpClient.get(ujurl)
				.tag(StringDecoder.decode("", ""))
				.execute(new RequestCallback() {
					@Override
					public void onFailure(HttpResponse<String> response) {
						// 更新UI需要在主线程执行
						runOnUiThread(() -> mHandler.sendEmptyMessage(1));
					}

					@Override
					public void onSuccess(HttpResponse<String> response) {
						String res = response.body();
						if (res != null) {
							// 更新UI需要在主线程执行
							runOnUiThread(() -> parseRecommend(res));
						}
					}
				});
	}

	public final void parseRecommend(String jsonObject) {
		// Each Gson parse creates new objects, so the identity check below returns early only when
		// both the new data and the current list are null.
		Recommend mRecommend = new Gson().fromJson(SecurityGuard.decodeText(jsonObject), Recommend.class);
		if (mRecommend == null) {
			return;
		}
		try {
			if (mRecommend.getData() == recommendinfo) {
				return;
			}
			recommendinfo = mRecommend.getData();

			// Caption and image for entry i go to cell i. Entries past the sixth raise an index
			// exception that the catch absorbs, so only the first six cells are filled.
			for (int i = 0; i < recommendinfo.size(); i++) {
				// 设置推荐内容描述
				Rcmddes[i].setText(recommendinfo.get(i).getTjinfo());
				loadImage(Rcmdbitmp[i], recommendinfo.get(i).getTjpicslideur(), recommendinfo.get(i).getTjpicur());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void parseVodTypes(String jsonObject) {
		// A null or empty array leaves the current category list and adapter untouched.
		VodTypeBean[] mVodTypeBeans = new Gson().fromJson(SecurityGuard.decodeText(jsonObject), VodTypeBean[].class);
		//视频分类数据处理
		if (mVodTypeBeans != null && mVodTypeBeans.length > 0) {
			try {
				typeList = new ArrayList<>();
				Collections.addAll(typeList, mVodTypeBeans);
				typeAdapter.updateData(typeList, currentSelectedIndex, isTypeDataLoaded);
				isTypeDataLoaded = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void parseTopic(String jsonObject) {
		Topic mTopic = new Gson().fromJson(SecurityGuard.decodeText(jsonObject), Topic.class);
		if (mTopic == null) {
			return;
		}
		try {
			if (mTopic.getData() == topicinfo) {
				return;
			}
			topicinfo = mTopic.getData();

			// The topic row is shown only when at least one topic arrives. As with
			// recommendations, entries past the fifth end the loop through the catch.
			if (topicinfo != null && topicinfo.size() > 0) {
				// 显示
				ll_topic.setVisibility(View.VISIBLE);
				for (int i = 0; i < topicinfo.size(); i++) {
					// 设置专题名称
					Tpcdes[i].setText(topicinfo.get(i).getZtname());
					loadImage(Tpcbitmp[i], topicinfo.get(i).getBigpic(), topicinfo.get(i).getSmallpic());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 comes from the pre-Oreo branches of requestInstallPermission and
		// openInstallSettings. Every branch clears isdown and installs the file; a toast is added
		// when permission is still missing.
		if (requestCode == 100) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				boolean canRequestPackageInstalls = getPackageManager().canRequestPackageInstalls();
				isdown = false;
				if (!canRequestPackageInstalls) {
					installApkFile(new File(MyApplication.appDirPath, StringDecoder.decode("", "")));
					Toast.makeText(this, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
					return;
				}
				installApkFile(new File(MyApplication.appDirPath, StringDecoder.decode("", "")));
			} else {
				isdown = false;
				installApkFile(new File(MyApplication.appDirPath, StringDecoder.decode("", "")));
			}
		}
	}

	@Override
	public void onBackPressed() {
		// 退出提示
		CustomDialog.Builder builder = new CustomDialog.Builder(context, true);
		builder.setTitle(SecurityGuard.buildTitle(SecurityGuard.APP_NAME) + StringDecoder.decode("", "") + AppUtils.getAppVersionName(this));
		builder.setMessage(Hawk.get(StringDecoder.decode("", ""), null));
		builder.setPositiveButton(R.string.exit_confirm, (dialog, which) -> {
			AppStartupHelper.getInstance().release();
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
			dialog.dismiss();
		});
		builder.setNegativeButton(R.string.exit_cancel, (dialog, which) -> dialog.dismiss());
		builder.create().show();
	}

	@Override
	@SuppressLint("NonConstantResourceId")
	public void onClick(View v) {
		// Uses the same stored-value gate as the grid cards. History and search also go through
		// checkUserState, while the other menu items open their screens without it.
		String value = Hawk.get(StringDecoder.decode("", ""), null);
		if (value == null || value.equals("")) {
			AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_error);
			startActivity(new Intent(context, UserActivity.class));
			return;
		}

		Intent intent = new Intent();
		switch (v.getId()) {
		// 看片记录
		case R.id.ll_history:
			checkUserState();
			if (userstate == 1) {
				openActivity(HistoryActivity.class);
			} else if (userstate == 0) {
				mode = 0;
			}
			break;
		// 搜索记录
		case R.id.ll_search:
			checkUserState();
			if (userstate == 1) {
				intent.setClass(context, SearchActivity.class);
				intent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			} else if (userstate == 0) {
				mode = 0;
			}
			break;
		// 清除信息
		case R.id.ll_clear:
			openActivity(ClearActivity.class);
			break;
		// 关于
		case R.id.ll_about:
			openActivity(AboutActivity.class);
			break;
		// 账户信息
		case R.id.ll_user:
			openActivity(UserActivity.class);
			break;
		// 播放设置
		case R.id.ll_setting:
			openActivity(SettingPlayActivity.class);
			break;
		// 其他
		case R.id.ll_other:
			intent.setClass(this, OtherActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		// These checks run after setContentView but before any view setup, and a failure kills the
		// process.
		if (SecurityGuard.isCompromised(this)) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		if (EnvironmentChecker.isEmulator() || EnvironmentChecker.isRooted()
				|| EnvironmentChecker.isDebugged() || EnvironmentChecker.isHooked()) {
			android.os.Process.killProcess(android.os.Process.myPid());
			return;
		}

		SecurityGuard.check(this);
		// The cache must exist before initAll, because initViews and setBackgroundImage read it.
		cache = BitmapCache.getInstance();

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading) //设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.poster_placeholder)//设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.poster_placeholder)  //设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)//设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)  // 设置图片的解码类型
				.resetViewBeforeLoading(true) //在ImageView加载显示图片之前清空之前已加载的图片
				.displayer(new FadeInBitmapDisplayer(300)) //图片加载好后渐入的动画时间
				.build();//构建完成
		// Views, arrays and options must be ready before initData, because its callbacks write
		// into the cells and use these options in loadImage.
		initAll();
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the three receivers that initAll registered and drops queued messages,
		// including a pending search launch and the clock.
		unregisterReceiver(mNetworkReceiver);
		unregisterReceiver(appInstalledReceiver);
		unregisterReceiver(backgroundReceiver);
		// 停止 Handler
		mHandler.removeCallbacksAndMessages(null);
		Timehandler.removeCallbacksAndMessages(null);
		//停止启动控制器
		AppStartupHelper.getInstance().release();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(name);
		MobclickAgent.onPause(this);
		// The second call removes every Timehandler callback, which already covers the runnable
		// removed on this line.
		Timehandler.removeCallbacks(runnableTime); // 关闭计时器
		Timehandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 1 comes from the update dialog. A grant starts checkUpdate; a denial shows
		// a toast and opens this package's settings page, but only if some activity can handle
		// that intent.
		if (requestCode == 1) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 权限被授予，执行下载更新操作
				checkUpdate();
			} else {
				// 权限被拒绝，显示提示信息
				Toast.makeText(this, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
				// 引导用户到应用权限设置页面
				Intent intent = new Intent(StringDecoder.decode("", ""));
				Uri uri = Uri.fromParts(StringDecoder.decode("", ""), getPackageName(), null);
				if (intent.resolveActivity(getPackageManager()) != null) {
					intent.setData(uri);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(name);
		MobclickAgent.onResume(this);
		if (SecurityGuard.isCompromised(this)) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		if (EnvironmentChecker.isEmulator() || EnvironmentChecker.isRooted()
				|| EnvironmentChecker.isDebugged() || EnvironmentChecker.isHooked()) {
			android.os.Process.killProcess(android.os.Process.myPid());
			return;
		}
		SecurityGuard.check(this);

		// The config chain runs on every resume. Its accepted reply ends in saveCredentials, which
		// reloads the marquee.
		fetchRemoteConfig();

		isStopTimer = true;
		// Safe to post again here because onPause removed the earlier runnable, so only one clock
		// loop runs.
		Timehandler.post(runnableTime); // 开启计时器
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
	 * 注册网络状态监听
	 */
	public final void registerNetworkReceiver() {
		IntentFilter filter = new IntentFilter(StringDecoder.decode("", ""));
		registerReceiver(mNetworkReceiver, filter);
	}

	public final void registerPackageReceiver() {
		// Intents that carry data match a filter only when the filter lists that data's scheme, so
		// the scheme is added along with the two actions.
		IntentFilter filter = new IntentFilter();
		filter.addAction(StringDecoder.decode("", ""));
		filter.addAction(StringDecoder.decode("", ""));
		filter.addDataScheme(StringDecoder.decode("", ""));
		registerReceiver(appInstalledReceiver, filter);
	}

	public final void registerBackgroundReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(StringDecoder.decode("", ""));
		registerReceiver(backgroundReceiver, filter);
	}

	/**
	 * 根据会员到期时间判断用户状态，并向服务器校验
	 */
	public final void checkUserState() {
		// Builds a signed request (an RC4 hex string plus a hash of the plain string and a stored
		// secret) and decides userstate from the stored expiry before the server check.
		SecurityGuard.check(this);
		String strtm = DateUtils.currentUnixTime();
		String vkl = Hawk.get(StringDecoder.decode("", ""), null);
		String s1 = StringDecoder.decode("", "") + vkl + StringDecoder.decode("", "") + strtm;
		String s2 = Rc4Cipher.encryptHex(s1, Hawk.get(StringDecoder.decode("", ""), ""));
		String PlaceTrans = s2;
		String s3 = s1 + StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), "");
		String PlaceTrans1 = DigestUtil.hexDigest(s3);
		String zpurl = AppConfig.mediaBaseUrl + Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", "");
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(StringDecoder.decode("", ""));
		try {
			String userTime = Hawk.get(StringDecoder.decode("", ""), null);
			// With no stored expiry, userstate keeps its previous value and only the server check
			// runs.
			if (userTime != null && !userTime.isEmpty()) {
				Date userTimeData = simpleDateFormat.parse(DateUtils.formatTime(userTime, ""));
				// Once the current time reaches the expiry, and the expiry is not a StringDecoder
				// marker, a stored flag chooses full access (1) or none (0). A future expiry gives
				// full access. For example, an expiry an hour ahead sets userstate to 1.
				if (new Date().getTime() >= userTimeData.getTime() && !userTime.equals(StringDecoder.decode("", ""))) {
					if (Hawk.get(StringDecoder.decode("", ""), null).equals(StringDecoder.decode("", ""))) {
						userstate = 1;
						mode = 1;
					} else {
						userstate = 0;
						mode = 0;
					}
				} else {
					userstate = 1;
				}
			}
			// Runs after the local decision; a ParseException skips this server check.
			checkLoginStatus(zpurl, PlaceTrans, PlaceTrans1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	// 登录信息同步
	public final void login(String account, String password) {
		// The query joins account, password, device ID and Unix time with StringDecoder
		// separators. It is then encrypted and signed the same way as in syncAccount.
		String query = StringDecoder.decode("", "") + account + StringDecoder.decode("", "") + password
				+ StringDecoder.decode("", "") + AppUtils.getDeviceId(this) + StringDecoder.decode("", "")
				+ DateUtils.currentUnixTime();
		postLogin(AppConfig.mediaBaseUrl + Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", ""),
				Rc4Cipher.encryptHex(query, Hawk.get(StringDecoder.decode("", ""), "")),
				DigestUtil.hexDigest(query + StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), "")));
	}

	public void initListeners() {
		// Menu items get this activity as click listener plus focusListener. Recommendation cells
		// get focusListener, topic cells get topicFocusListener, and both kinds of cell get
		// cardClickListener.
		SecurityGuard.check(this);
		Llother.setOnClickListener(this);
		LlUser.setOnClickListener(this);
		llgg.setOnClickListener(this);
		LlSetting.setOnClickListener(this);
		LlClear.setOnClickListener(this);
		LlSearch.setOnClickListener(this);
		LlHistroy.setOnClickListener(this);
		Llother.setOnFocusChangeListener(focusListener);
		LlUser.setOnFocusChangeListener(focusListener);
		llgg.setOnFocusChangeListener(focusListener);
		LlSetting.setOnFocusChangeListener(focusListener);
		LlClear.setOnFocusChangeListener(focusListener);
		LlSearch.setOnFocusChangeListener(focusListener);
		LlHistroy.setOnFocusChangeListener(focusListener);
		for (FrameLayout layout : TvRcmds) {
			layout.setOnFocusChangeListener(focusListener);
		}
		for (FrameLayout layout : TvRcmds) {
			layout.setOnClickListener(cardClickListener);
		}
		for (FrameLayout layout : TvTpcs) {
			layout.setOnFocusChangeListener(topicFocusListener);
		}
		for (FrameLayout layout : TvTpcs) {
			layout.setOnClickListener(cardClickListener);
		}
		// Runs after initViews has set the default background, so a saved custom image replaces
		// it.
		String background = Hawk.get(StringDecoder.decode("", ""), null);
		if (background != null && !"".equals(background)) {
			setBackgroundImage(background);
		}
	}

	/**
	 * 加载图片，主图失败时改用备用图
	 */
	public final void loadImage(ImageView iv, String url, String backurl) {
		// Tries the primary URL first. The fallback loads on failure only if it is non-empty and
		// different, and an empty primary goes straight to the fallback; with both empty the view
		// is left as it is.
		if (!TextUtils.isEmpty(url)) {
			imageLoader.displayImage(url, iv, options, new ImageLoadingListener() {
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					if (!TextUtils.isEmpty(backurl) && !url.equals(backurl)) {
						iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageLoader.displayImage(backurl, iv, options);
					}
				}

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
			});
		} else if (!TextUtils.isEmpty(backurl)) {
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageLoader.displayImage(backurl, iv, options);
		}
	}

	/**
	 * Stores the trimmed first value and the host with every pattern match removed, then reloads
	 * the marquee. This is the only way the config chain ends in success.
	 */
	public final void saveCredentials(String isEnable, String host) {
		Hawk.put(StringDecoder.decode("", ""), isEnable.trim());
		Hawk.put(StringDecoder.decode("", ""), host.replaceAll(StringDecoder.decode("", ""), ""));
		loadMarqueeText();
	}

	public final void showImageDialog(Context mContext, String ImageUrl) {
		// Shows the image in a dialog with a transparent window background; a touch outside closes
		// it.
		SecurityGuard.check(this);
		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.dialog_image);
		ImageView img = dialog.findViewById(R.id.iv_dialog_image);
		imageLoader.displayImage(ImageUrl, img);
		dialog.setCanceledOnTouchOutside(true); // 外部点击取消
		final Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams lp = window.getAttributes(); // 获取对话框当前的参数值
		dialog.onWindowAttributesChanged(lp);
		dialog.show();
	}

	/**
	 * 读取视频分类
	 */
	public final void loadTypes() {
		// Builds the same timestamped URL as loadTopic, using uploadUrlPath. parseVodTypes fills
		// the category row on the UI thread.
		SecurityGuard.check(this);
		String strtm = DateUtils.currentUnixTime();
		String ujurl = AppConfig.uploadUrlPath + StringDecoder.decode("", "") + AppUtils.encryptWithDeviceKey(context, strtm)
				+ StringDecoder.decode("", "") + strtm;
		HttpClient.get(ujurl)
				.tag(StringDecoder.decode("", ""))
				.execute(new RequestCallback() {
					@Override
					public void onFailure(HttpResponse<String> response) {
						// 更新UI需要在主线程执行
						runOnUiThread(() -> mHandler.sendEmptyMessage(1));
					}

					@Override
					public void onSuccess(HttpResponse<String> response) {
						String res = response.body();
						if (res != null) {
							// 更新UI需要在主线程执行
							runOnUiThread(() -> parseVodTypes(res));
						}
					}
				});
	}

	public final void openInstallSettings() {
		// Launches are posted to mHandler, so they run after the current dialog callback returns.
		// If building the intent throws ActivityNotFoundException, requestInstallPermission is
		// tried instead.
		try {
			Intent intent = new Intent(StringDecoder.decode("", ""));
			intent.setData(Uri.parse(StringDecoder.decode("", "") + getPackageName()));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				mHandler.post(() -> installLauncher.launch(intent));
			} else {
				mHandler.post(() -> startActivityForResult(intent, 100));
			}
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			requestInstallPermission();
		}
	}
}
