/*
 * Runs the user screen: it restores or asks for a login, and switches between tabs that show the
 * account and logout flow, open the VIP screen, or list stored albums of one of three categories.
 * A popup menu deletes one album or a whole category. Login and registration build a payload from
 * the credentials, device id and current Unix time, RC4-encrypt and digest it with a key kept in
 * Hawk, post it, and decrypt the server's message. On success, account data goes into Hawk and the
 * screen is updated through messageHandler. Category tabs call checkVipExpiry first, and its
 * vipState decides whether albums are loaded from AlbumDao or the user is sent to VipActivity.
 * Tab, grid and popup listeners share albumList, albumAdapter, selectedPosition, listMode and
 * categoryIndex, so onCreate must build views and popup before any of them fires.
 */
package com.garmerio.video.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.hawk.Hawk;
import com.umeng.analytics.MobclickAgent;
import com.garmerio.video.R;
import com.garmerio.video.vip.VipActivity;
import com.garmerio.video.vod.db.Album;
import com.garmerio.video.vod.detail.NewVodDetailsActivity;
import com.garmerio.video.vod.detail.VodDetailsActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import decoder.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import adapter.AlbumAdapter;
import app.AppConfig;
import app.AppUtils;
import app.DateUtils;
import app.DigestUtil;
import app.Rc4Cipher;
import callback.RequestCallback;
import dao.AlbumDao;
import app.dialog.AccountHelper;
import app.dialog.CustomDialog;
import model.HttpParams;
import model.HttpResponse;
import http.HttpClient;
import request.PostRequest;
import security.EnvironmentChecker;
import security.SecurityGuard;

/**
 * In onCreate, onResume and onPause the same environment checks run before any normal work, and
 * the process is killed when one of them reports a problem.
 */
public class UserActivity extends BaseActivity {
    // region 字段
    public final String pageName = StringDecoder.decode("", ""); // 页面统计标识

    public TextView nameText; // 用户名文本
    public RadioGroup tabGroup; // 分类切换组
    public RadioButton firstRadio; // 首个分类按钮
    public RadioButton vipRadio; // VIP 分类按钮
    public GridView albumGrid; // 专辑网格
    public LinearLayout popupAnchor; // 弹窗锚点容器
    public LinearLayout listContainer; // 列表容器
    public TextView statusText; // 空状态文本
    public TextView countText; // 数量文本

    /**
     * Replaced by a new adapter each time a category list is shown or an album is deleted, rather
     * than refilled; it stays null until the first non-empty category load.
     */
    public AlbumAdapter albumAdapter = null; // 专辑适配器

    /**
     * Holds the rows of the current category as AlbumDao returned them, reversed in place before
     * display. Grid positions index straight into this list, so it must stay in step with the
     * adapter.
     */
    public List albumList = null; // 专辑数据列表
    public ImageLoader imageLoader = ImageLoader.getInstance(); // 图像加载器

    public TextListAdapter popupAdapter = null; // 弹窗菜单适配器

    public AlbumDao albumDatabase; // 专辑数据库
    /**
     * A value of -1 means no album is chosen. Grid selection and long-press set it, and each
     * handled menu action resets it to -1.
     */
    public int selectedPosition = -1; // 当前选中位置
    /**
     * True after the first tab, where a grid click launches an installed app. False for the
     * category tabs, where a click opens album details and a long-press opens the menu.
     */
    public Boolean listMode = true; // 列表显示模式标记
    public Boolean tabClicked = false; // 标签页被点击标记

    public ListView menuList; // 弹窗列表
    public PopupWindow menuPopup; // 弹窗菜单

    public int popupHeight = 180; // 弹窗高度

    /**
     * Written only by checkVipExpiry. It is left unchanged when no expiry date is stored or the
     * date fails to parse; as an int field it starts at 0.
     */
    public int vipState; // VIP 状态（0/1）
    /**
     * The category whose albums were last loaded; the clear-all menu item deletes albums of this
     * type.
     */
    public int categoryIndex; // 分类索引（0/1/2）

    /**
     * userName is set at the start of each login or register call and read when message 1 writes
     * nameText. signature, digest and secretKey hold the values of the last request built.
     * responseCode is the code from the latest server reply.
     */
    public String userName; // 用户名
    public String secretKey; // 密钥（机密）
    public String signature; // 加密后的签名
    public String digest; // 签名摘要
    public int responseCode; // 响应码
    // endregion

    // region 方法
    public final Handler messageHandler = new Handler() { // 消息处理器
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 16:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_icon_fail);
                    break;
                case 17:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_icon_fail);
                    break;
                case 18:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_icon_fail);
                    break;
                case 19:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_icon_fail);
                    break;
                case 20:
                    // Codes 20 and 4 append the last responseCode to the toast text; for example,
                    // a reply code of 500 ends the message with "500".
                    AppUtils.showToast(context, StringDecoder.decode("", "") + responseCode, R.drawable.toast_icon_fail);
                    break;
                case 1:
                    nameText.setText(userName);
                    statusText.setText(StringDecoder.decode("", ""));
                    break;
                case 2:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_icon_fail);
                    break;
                case 3:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_icon_fail);
                    break;
                case 4:
                    AppUtils.showToast(context, StringDecoder.decode("", "") + responseCode, R.drawable.toast_icon_fail);
                    break;
                case 5:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_icon_fail);
                    break;
                case 6:
                    AppUtils.showDialog(context, R.string.loading_hint);
                    break;
                case 7:
                    AppUtils.dismissDialog();
                    break;
                case 8:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_icon_fail);
                    // Unlike the other toast codes, this one also leaves the screen for the VIP
                    // purchase activity; category tabs post it when vipState is not 1.
                    startActivity(new Intent(context, VipActivity.class));
                    break;
                case 9:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_icon_fail);
                    break;
                case 10:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_icon_fail);
                    break;
                case 11:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_icon_fail);
                    break;
                case 12:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_icon_fail);
                    break;
                case 13:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_icon_fail);
                    break;
                case 14:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_icon_fail);
                    break;
                case 15:
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_icon_fail);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_user);
        // The checks run before any view is bound, so a failing environment never reaches the
        // layout or the database.
        if (SecurityGuard.isCompromised(this)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        
        // 安全检查
        if (EnvironmentChecker.isEmulator() || EnvironmentChecker.isDebuggable() 
            || EnvironmentChecker.isRooted() || EnvironmentChecker.isHooked()) {
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }
        
        SecurityGuard.enforce(this);

        findViewById(R.id.backgroud_picture).setBackgroundResource(R.drawable.background_2);
        // The DAO is opened before setupViews because the tab and menu listeners query it.
        albumDatabase = new AlbumDao(this);

        // Views and popup must exist before restoreUserState, which writes nameText and statusText
        // and may open the account dialog.
        setupViews();
        restoreUserState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message and callback, so queued toasts, dialogs or a
        // VipActivity launch do not run after the activity is gone.
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same checks as in onCreate; they run before analytics is told that the page has started.
        if (SecurityGuard.isCompromised(this)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        
        // 安全检查
        if (EnvironmentChecker.isEmulator() || EnvironmentChecker.isDebuggable() 
            || EnvironmentChecker.isRooted() || EnvironmentChecker.isHooked()) {
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }
        
        SecurityGuard.enforce(this);
        // Paired with onPageEnd and onPause in onPause under the same pageName.
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (SecurityGuard.isCompromised(this)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        
        // 安全检查
        if (EnvironmentChecker.isEmulator() || EnvironmentChecker.isDebuggable() 
            || EnvironmentChecker.isRooted() || EnvironmentChecker.isHooked()) {
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }
        
        SecurityGuard.enforce(this);
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // The menu key opens the album popup and the back key closes it.
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_MENU:
                showMenuPopup();
                break;
            case KeyEvent.KEYCODE_BACK:
                dismissMenuPopup();
                break;
        }
        // The event is always passed on to the base class, so these actions add to the default key
        // handling instead of consuming the key.
        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * Requires createPopupMenu to have run, since menuPopup is read without a null check.
     */
    public final void dismissMenuPopup() {
        SecurityGuard.enforce(this);
        if (menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }


    /**
     * Reads the saved account name from Hawk. A non-empty name is shown at once; otherwise the
     * account dialog opens so the user can log in or register. Either way the status text becomes
     * visible.
     */
    public final void restoreUserState() {
        SecurityGuard.enforce(this);
        String savedName = Hawk.get(StringDecoder.decode("", ""), null);
        if (!TextUtils.isEmpty(savedName)) {
            nameText.setText(savedName);
            statusText.setText(StringDecoder.decode("", ""));
        } else {
            showAccountDialog();
            statusText.setText(StringDecoder.decode("", ""));
        }
        statusText.setVisibility(View.VISIBLE);
    }

    /**
     * Order matters: the popup comes first, views are bound next, and listeners last, because
     * bindListeners attaches to tabGroup and albumGrid found in bindViews.
     */
    public void setupViews() {
        setupPopup();
        bindViews();
        bindListeners();
    }

    /**
     * Looks up every view the listeners and handler use. The transparent selector hides the grid's
     * default highlight for the focused or pressed cell.
     */
    public void bindViews() {
        SecurityGuard.enforce(this);
        nameText = findViewById(R.id.nameText);
        tabGroup = findViewById(R.id.rGroupTab);
        firstRadio = findViewById(R.id.btnListAlbum5);
        vipRadio = findViewById(R.id.btnListAlbum2);
        albumGrid = findViewById(R.id.listPopup6);
        albumGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        popupAnchor = findViewById(R.id.listPopup2);
        listContainer = findViewById(R.id.countLayout);
        statusText = findViewById(R.id.roomText);
        countText = findViewById(R.id.countText);
    }


    public void setupPopup() {
        createPopupMenu();
    }

    public void bindListeners() {
        SecurityGuard.enforce(this);
        // Left empty; all tab behaviour sits in the per-child click listeners added below, which
        // fire even when the checked button does not change.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

            }
        });
        // Every child of the group gets the same listener, which branches on the clicked view's
        // id.
        for (int i = 0; i < tabGroup.getChildCount(); i++) {
            tabGroup.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabClicked = false;
                    // Each tab click first needs a cached account. Only a null value blocks here
                    // with a toast and the account dialog; the first tab repeats an emptiness
                    // check of its own.
                    final String cachedUser = Hawk.get(StringDecoder.decode("", ""), null);
                    if (TextUtils.isEmpty(cachedUser) && cachedUser == null) {
                        AppUtils.showToast(UserActivity.this, StringDecoder.decode("", ""), R.drawable.toast_icon_fail);
                        showAccountDialog();

                        return;
                    }

                    switch (v.getId()) {
                        // The first tab switches to list mode and empties the grid before deciding
                        // between asking for a login and offering a logout.
                        case R.id.btnListAlbum: {
                            listMode = true;
                            albumList = null;
                            statusText.setVisibility(View.VISIBLE);
                            countText.setVisibility(View.GONE);
                            if (albumAdapter != null) {
                                albumAdapter.clear();
                                albumAdapter.notifyDataSetChanged();
                            }
                            if (TextUtils.isEmpty(cachedUser)) {
                                statusText.setText(StringDecoder.decode("", ""));
                                showAccountDialog();
                            } else {

                                statusText.setText(StringDecoder.decode("", ""));


                                String storedValue = (String) Hawk.get(StringDecoder.decode("", ""), null);

                                // The logout dialog opens only when a second stored value is
                                // non-empty and differs from the decoded comparison string.
                                if (!TextUtils.isEmpty(storedValue) && !storedValue.equals(StringDecoder.decode("", ""))) {
                                    showLogoutDialog();
                                }

                            }
                        }
                        break;
                        // The VIP tab opens VipActivity and hides the list. It returns early, so
                        // the shared rendering below is skipped.
                        case R.id.btnListAlbum2: {
                            Intent intent = new Intent(UserActivity.this, VipActivity.class);
                            startActivity(intent);
                            if (albumAdapter != null) {
                                albumAdapter.clear();
                                albumAdapter.notifyDataSetChanged();
                                listContainer.setVisibility(View.GONE);
                            }
                            return;
                        }
                        // Category tabs call checkVipExpiry before reading vipState, because that
                        // call is what sets it. The three tabs differ only in the category index
                        // 0, 1 or 2.
                        case R.id.btnListAlbum5: {
                            listMode = false;
                            checkVipExpiry(0);
                            if (vipState == 1) {
                                categoryIndex = 0;
                                statusText.setText(StringDecoder.decode("", ""));
                                albumList = albumDatabase.queryByType(0);
                            } else {
                                messageHandler.sendEmptyMessage(8);
                            }
                        }
                        break;
                        case R.id.btnListAlbum6: {
                            listMode = false;
                            checkVipExpiry(1);
                            if (vipState == 1) {
                                categoryIndex = 1;
                                statusText.setText(StringDecoder.decode("", ""));
                                albumList = albumDatabase.queryByType(1);
                            } else {
                                messageHandler.sendEmptyMessage(8);
                            }
                        }
                        break;
                        case R.id.btnListAlbum7: {
                            listMode = false;
                            checkVipExpiry(2);
                            if (vipState == 1) {
                                categoryIndex = 2;
                                statusText.setText(StringDecoder.decode("", ""));
                                albumList = albumDatabase.queryByType(2);
                            } else {
                                messageHandler.sendEmptyMessage(8);
                            }
                        }
                        break;
                    }


                    // Shared rendering, reached only after a category tab, shows the list
                    // container and either the empty state or the album grid.
                    if (!listMode) {
                        if (listContainer.getVisibility() == View.GONE) {
                            listContainer.setVisibility(View.VISIBLE);
                        }
                        // An empty or null result shows the status text, puts the empty-count
                        // message in countText, and clears any old adapter so stale albums
                        // disappear.
                        if (albumList == null || albumList.size() <= 0) {
                            statusText.setVisibility(View.VISIBLE);
                            countText.setText(StringDecoder.decode("", ""));
                            countText.setVisibility(View.VISIBLE);
                            if (albumAdapter != null) {
                                albumAdapter.clear();
                                albumAdapter.notifyDataSetChanged();
                            }
                            return;
                        }
                        // Reverses the DAO's list in place, so rows returned as [A, B, C] appear
                        // as C, B, A; grid positions refer to this reversed order.
                        Collections.reverse(albumList);
                        // The count text is the decoded prefix, the list size and the decoded
                        // suffix; three albums give prefix + "3" + suffix.
                        countText.setText(StringDecoder.decode("", "") + albumList.size() + StringDecoder.decode("", ""));
                        countText.setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.GONE);
                        albumAdapter = new AlbumAdapter(UserActivity.this, albumList, imageLoader, listMode);


                        if (albumGrid.getVisibility() != View.VISIBLE) {
                            albumGrid.setVisibility(View.VISIBLE);
                        }
                        albumGrid.setAdapter(albumAdapter);

                    }
                }
            });
        }

        // Tracks D-pad or keyboard focus, so the menu key can act on the focused album without a
        // long-press.
        albumGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
                selectedPosition = position;
            }

            public void onNothingSelected(AdapterView adapterView) {
            }
        });
        // Long-press opens the menu only in category mode. It returns true in both modes, so a
        // long-press never also fires a normal click.
        albumGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView adapterView, View v, int position, long id) {
                if (!listMode) {
                    selectedPosition = position;
                    showMenuPopup();
                    return true;
                }
                return true;
            }
        });

        albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView adapterView, View v, int position, long id) {
                if (listMode) {

                    // In list mode, each row view must contain the app_package_name and app_name
                    // text views; the package name is used to find the app's launch intent.
                    String mPackageName = ((TextView) v.findViewById(R.id.app_package_name)).getText().toString();
                    String mAppName = ((TextView) v.findViewById(R.id.app_name)).getText().toString();
                    Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(mPackageName);
                    startActivity(launchIntentForPackage);

                    // Records an analytics event carrying the launched app's name and package.
                    Map map = new HashMap();
                    map.put(StringDecoder.decode("", ""), mAppName);
                    map.put(StringDecoder.decode("", ""), mPackageName);
                    MobclickAgent.onEvent(UserActivity.this, StringDecoder.decode("", ""), map);
                    return;
                }
                Intent intent = new Intent();

                // A Hawk flag picks the details screen: 0, the default when unset, opens
                // NewVodDetailsActivity, and any other value opens VodDetailsActivity.
                if (Hawk.get(StringDecoder.decode("", ""), 0) == 0) {
                    intent.setClass(context, NewVodDetailsActivity.class);
                } else {
                    intent.setClass(context, VodDetailsActivity.class);
                }
                // The album at the clicked position of the reversed albumList supplies type, state
                // and next link as extras to the details screen.
                intent.putExtra(StringDecoder.decode("", ""), ((Album) albumList.get(position)).getAlbumType());
                intent.putExtra(StringDecoder.decode("", ""), ((Album) albumList.get(position)).getAlbumState());
                intent.putExtra(StringDecoder.decode("", ""), ((Album) albumList.get(position)).getNextLink());

                startActivity(intent);
            }
        });
    }


    /**
     * Sets vipState from the expiry date stored in Hawk. The date is formatted by DateUtils, then
     * parsed with the decoded pattern.
     */
    public final void checkVipExpiry(int type) {
        String userStr = StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), null) + StringDecoder.decode("", "") + DateUtils.currentUnixTime();
        String loginTokenKey = (String) Hawk.get(StringDecoder.decode("", ""), "");
        String st = Rc4Cipher.encryptHex(userStr.toString(), loginTokenKey);
        String st2 = DigestUtil.hexDigest(userStr + StringDecoder.decode("", "") + loginTokenKey);
        String md5Loctime = AppConfig.loginTokenKey;
        String seek = (String) Hawk.get(StringDecoder.decode("", ""), "");
        String in = StringDecoder.decode("", "");
        DateFormat sdf = new SimpleDateFormat(StringDecoder.decode("", ""));

        try {
            String storedDate = (String) Hawk.get(StringDecoder.decode("", ""), null);
            // With no stored date, vipState keeps its previous value, so on a first run it stays 0
            // and the caller sends the user to the VIP screen.
            if (storedDate != null && !storedDate.isEmpty()) {
                Date now = new Date();
                // DateUtils.formatTime turns the stored value into the text that sdf can parse.
                String timeStamp = DateUtils.formatTime(storedDate, "");
                Date parse = sdf.parse(timeStamp);

                // vipState becomes 0 only when the expiry time has passed and both stored values
                // differ from their decoded comparison strings. For example, a date one day in the
                // past with ordinary values gives 0; a future date gives 1.
                if (now.getTime() >= parse.getTime()  &&  !storedDate.equals(StringDecoder.decode("", "")) && !Hawk.get(StringDecoder.decode("", ""), null).equals(StringDecoder.decode("", ""))) {
                    vipState = 0;
                } else {
                    vipState = 1;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();

        }

    }

    /**
     * Builds the album action popup once. showMenuPopup later fills it and positions it.
     */
    public void createPopupMenu() {
        SecurityGuard.enforce(this);
        View popupView = View.inflate(this, R.layout.popup_menu_6, null);
        menuList = popupView.findViewById(R.id.popup_list_6);

        menuPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setTouchable(true);
        // A focusable popup takes key focus, so its list receives D-pad and back keys.
        menuPopup.setFocusable(true);
        // Only the down event of the back key dismisses the popup, so the matching up event cannot
        // close it twice. Every path returns false, so the key still reaches other handlers.
        menuList.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent e) {
                if (e.getAction() == KeyEvent.ACTION_UP) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    menuPopup.dismiss();
                    return false;
                }
                return false;
            }
        });
        // Menu row 0 deletes the selected album and row 1 clears the whole current category. Both
        // act on the database and then rebuild or clear the grid.
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView adapterView, View view, int position, long id) {
                Album album = null;
                // With selectedPosition at -1 no album is looked up, and row 0 then only shows a
                // toast.
                if (selectedPosition != -1) {
                    album = (Album) albumList.get(selectedPosition);
                }
                switch (position) {
                    case 0:
                        if (album == null) {
                            AppUtils.showToast(UserActivity.this, StringDecoder.decode("", ""), R.drawable.toast_success);

                        } else {
                            // The album is removed by its id and type id. The list is then queried
                            // again for that album's own type, which can differ from
                            // categoryIndex.
                            albumDatabase.removeAlbum(album.getAlbumId(), album.getTypeId());
                            albumList = albumDatabase.queryByType(album.getTypeId());
                            albumAdapter.removeItem(selectedPosition);
                            if (albumList != null && albumList.size() > 0) {
                                // The fresh query is reversed, as when a tab loads, so grid order
                                // stays the same after a deletion.
                                Collections.reverse(albumList);
                            }
                            albumAdapter = new AlbumAdapter(UserActivity.this, albumList, imageLoader, listMode);
                            albumGrid.setAdapter(albumAdapter);
                            albumAdapter.notifyDataSetChanged();
                            // The count comes from the new adapter, so deleting one of four albums
                            // shows prefix + "3" + suffix.
                            countText.setText(StringDecoder.decode("", "") + albumAdapter.getCount() + StringDecoder.decode("", ""));
                        }
                        break;
                    case 1:
                        // The category is queried only to choose between the nothing-to-clear
                        // toast and clearing the grid; the delete below runs in both cases.
                        albumList = albumDatabase.queryByType(categoryIndex);
                        if (albumList == null || albumList.size() <= 0) {
                            AppUtils.showToast(UserActivity.this, StringDecoder.decode("", ""), R.drawable.toast_icon_success);

                        } else {
                            albumAdapter.clear();
                            albumAdapter.notifyDataSetChanged();
                            countText.setText(StringDecoder.decode("", ""));
                        }
                        albumDatabase.deleteByType(categoryIndex);
                        break;
                    default:
                        // Any other row returns at once; selectedPosition is kept and the popup
                        // stays open.
                        return;
                }
                // Reset only after a handled action, so the next action needs a new selection.
                selectedPosition = -1;
                dismissMenuPopup();

            }
        });
    }


    /**
     * Fills the popup with a fresh adapter over AppUtils.getDefaultList(0) each time it opens. It
     * is shown at the top right of popupAnchor and then resized to the popup_width_6 dimension and
     * the inherited screenHeight.
     */
    public final void showMenuPopup() {
        SecurityGuard.enforce(this);
        if (menuPopup != null) {
            popupAdapter = new TextListAdapter(this, AppUtils.getDefaultList(0));
            menuList.setAdapter(popupAdapter);
            menuPopup.setAnimationStyle(R.style.AnimationPopupWindow);
            menuPopup.showAtLocation(popupAnchor, Gravity.TOP | Gravity.RIGHT, 0, 0);
            menuPopup.update(0, 0, getResources().getDimensionPixelSize(R.dimen.popup_width_6), screenHeight);
        }
    }


    /**
     * Shared by the logout and account dialogs; each call replaces it. A successful login
     * dismisses whichever dialog it currently holds.
     */
    public Dialog dialog;

    /**
     * The confirm button sets four Hawk keys to null, clearing the stored login, and resets the
     * status and name texts; the cancel button only closes the dialog.
     */
    public final void showLogoutDialog() {


        SecurityGuard.enforce(this);
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setView(View.inflate(context, R.layout.dialog_logout, null));
        builder.setPositiveButton(StringDecoder.decode("", ""), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

                Hawk.put(StringDecoder.decode("", ""), null);

                Hawk.put(StringDecoder.decode("", ""), null);
                Hawk.put(StringDecoder.decode("", ""), null);
                Hawk.put(StringDecoder.decode("", ""), null);

                statusText.setText(StringDecoder.decode("", ""));
                // The name falls back to the default_username string resource once the stored
                // login is cleared.
                nameText.setText(R.string.default_username);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(StringDecoder.decode("", ""), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds the login/register dialog. The confirm button logs in and the cancel button
     * registers, both with trimmed inputs, so "  bob " is sent as "bob".
     */
    public final void showAccountDialog() {


        SecurityGuard.enforce(this);
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        final View accountView = View.inflate(context, R.layout.dialog_account, null);
        final EditText accountInput = accountView.findViewById(R.id.et_1);
        final EditText passwordInput = accountView.findViewById(R.id.et_2);
        TextView tv01 = accountView.findViewById(R.id.et_01);
        TextView tv02 = accountView.findViewById(R.id.et_02);
        // Both links open AccountHelper's edit dialog, one with false and one with true. Each
        // hands the entered name and password straight to loginAccount.
        tv01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AccountHelper.showEditDialog(context, false, new ResultCallback() {
                    public void onResult(String name, String pwd) {
                        loginAccount(name, pwd);

                    }
                });
            }
        });
        tv02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AccountHelper.showEditDialog(context, true, new ResultCallback() {
                    public void onResult(String name, String pwd) {
                        loginAccount(name, pwd);

                    }
                });
            }
        });
        builder.setView(accountView);
        builder.setPositiveButton(StringDecoder.decode("", ""), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                String acc = accountInput.getText().toString().trim();
                String pwd = passwordInput.getText().toString().trim();
                loginAccount(acc, pwd);

            }
        });
        builder.setNegativeButton(StringDecoder.decode("", ""), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                String acc = accountInput.getText().toString().trim();
                String pwd = passwordInput.getText().toString().trim();
                registerAccount(acc, pwd);

            }
        });
        // Kept in dialog, so loginAccount can dismiss it after a successful login.
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Registers an account, then logs in with the same credentials when the server answers 200.
     */
    public final void registerAccount(String acc, String pwd) {

        SecurityGuard.enforce(this);
        // A cached token is added to the payload when present; otherwise the empty string stands
        // in its place.
        Object cachedKey = Hawk.get(StringDecoder.decode("", ""), "");
        String epgToken = "";
        if (!TextUtils.isEmpty((String) cachedKey)) {
            epgToken = (String) cachedKey;
        }
        userName = acc;
        // The payload joins account, token, password, device id and Unix time between decoded
        // separators. Because the time changes each second, two requests with the same input
        // produce different signatures.
        String str = StringDecoder.decode("", "") + acc + StringDecoder.decode("", "") + epgToken + StringDecoder.decode("", "") + pwd + StringDecoder.decode("", "") + AppUtils.getDeviceId(this) + StringDecoder.decode("", "") + DateUtils.currentUnixTime();
        String loginTokenKey = (String) Hawk.get(StringDecoder.decode("", ""), "");
        // signature is the payload RC4-encrypted as hex with the key from Hawk. digest hashes
        // payload, separator and key together, so the server can check both against the same key.
        signature = Rc4Cipher.encryptHex(str, loginTokenKey);
        digest = DigestUtil.hexDigest(str + StringDecoder.decode("", "") + loginTokenKey);
        // Validation runs after signing, so an empty account or password still overwrites
        // signature and digest but sends no request.
        if (TextUtils.isEmpty(acc)) {
            AppUtils.showToast(this, StringDecoder.decode("", ""), R.drawable.toast_icon_fail);

            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            AppUtils.showToast(this, StringDecoder.decode("", ""), R.drawable.toast_icon_fail);

            return;
        }
        // Only a hash of a hash of the password is kept in secretKey.
        secretKey = DigestUtil.hexDigest(DigestUtil.hexDigest(pwd));
        AppUtils.showDialog(context, R.string.register_hint);
        HttpParams httpParams = new HttpParams();
        httpParams.put(StringDecoder.decode("", ""), signature, new boolean[0]);
        httpParams.put(StringDecoder.decode("", ""), digest, new boolean[0]);
        // The endpoint is the media base URL followed by a path part stored in Hawk and a decoded
        // suffix.
        PostRequest postEncrypted = HttpClient.post(AppConfig.mediaBaseUrl + Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", ""));
        postEncrypted.params(httpParams).execute(new RequestCallback() {
            // On failure the progress dialog is closed and message 14 shows the failure toast.
            public void onFailure(HttpResponse httpResponse) {
                AppUtils.dismissDialog();
                messageHandler.sendEmptyMessage(14);
            }

            public void onSuccess(HttpResponse httpResponse) {
                String body = (String) httpResponse.getBody();
                AppUtils.dismissDialog();
                // A null body ends the flow silently. A body that is not JSON is only logged,
                // after the dialog has already closed.
                if (body != null) {
                    try {
                        JSONObject json = new JSONObject(body);
                        responseCode = json.optInt(StringDecoder.decode("", ""));
                        String message = json.optString(StringDecoder.decode("", ""));

                        // The message field is RC4-decrypted with the Hawk key and then
                        // URL-decoded before being shown to the user.
                        String decoded = AppUtils.urlDecode(Rc4Cipher.decrypt(message, (String) Hawk.get(StringDecoder.decode("", ""), "")));
                        if (responseCode == 200) {
                            loginAccount(acc, pwd);

                            return;
                        }
                        AppUtils.showToast(context, decoded, R.drawable.toast_icon_fail);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Logs in with a payload like registerAccount's but without the token. On a 200 reply it
     * stores the account, password, token, code and expiry date in Hawk.
     */
    public final void loginAccount(final String acc, final String pwd) {
        SecurityGuard.enforce(this);
        userName = acc;
        // Account, password, device id and Unix time, joined by decoded separators, form the plain
        // text that is signed.
        final String str = StringDecoder.decode("", "") + acc + StringDecoder.decode("", "") + pwd + StringDecoder.decode("", "") + AppUtils.getDeviceId(this) + StringDecoder.decode("", "") + DateUtils.currentUnixTime();
        String pk = (String) Hawk.get(StringDecoder.decode("", ""), "");
        signature = Rc4Cipher.encryptHex(str, pk);
        digest = DigestUtil.hexDigest(str + StringDecoder.decode("", "") + pk);

        if (TextUtils.isEmpty(acc)) {
            AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_icon_fail);
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.toast_icon_fail);
            return;
        }
        secretKey = DigestUtil.hexDigest(DigestUtil.hexDigest(pwd));

        // Messages 6 and 7 show and hide the loading dialog through the handler instead of calling
        // AppUtils directly.
        messageHandler.sendEmptyMessage(6);
        HttpParams httpParams = new HttpParams();
        PostRequest postEncrypted;
        httpParams.put(StringDecoder.decode("", ""), signature, new boolean[0]);

        httpParams.put(StringDecoder.decode("", ""), digest, new boolean[0]);
        postEncrypted = HttpClient.post(AppConfig.mediaBaseUrl + Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", ""));

        postEncrypted.params(httpParams).execute(new RequestCallback() {
            public void onFailure(HttpResponse httpResponse) {
                messageHandler.sendEmptyMessage(7);
                messageHandler.sendEmptyMessage(14);
            }

            public void onSuccess(HttpResponse httpResponse) {
                String body = (String) httpResponse.getBody();
                messageHandler.sendEmptyMessage(7);
                if (body != null) {
                    try {
                        JSONObject json = new JSONObject(body);
                        responseCode = json.optInt(StringDecoder.decode("", ""));
                        String message = json.optString(StringDecoder.decode("", ""));

                        String decrypt = Rc4Cipher.decrypt(message, (String) Hawk.get(StringDecoder.decode("", ""), ""));

                        String decoded = AppUtils.urlDecode(decrypt);
                        if (responseCode == 200) {
                            // The decrypted message is JSON whose user field is itself a JSON
                            // string, so it is parsed a second time.
                            JSONObject userData = new JSONObject(decoded);
                            JSONObject userObj = new JSONObject(userData.getString(StringDecoder.decode("", "")));
                            // Message 1 is sent before the other fields are read. If a later key
                            // is missing, the JSONException skips storage while nameText already
                            // shows userName.
                            messageHandler.sendEmptyMessage(1);

                            String token = userData.getString(StringDecoder.decode("", ""));
                            String conCode = userObj.getString(StringDecoder.decode("", ""));
                            String levelVip = userObj.getString(StringDecoder.decode("", ""));
                            String expiredTime = userObj.getString(StringDecoder.decode("", ""));
                            // An empty VIP level, or one equal to either decoded value, triggers
                            // syncAccount with the new token.
                            if (TextUtils.isEmpty(levelVip) || levelVip.equals(StringDecoder.decode("", "")) || levelVip.equals(StringDecoder.decode("", ""))) {
                                syncAccount(acc, token);
                            }
                            // AccountHelper.showLogoutDialog opens only when this optional field
                            // exists, a global Hawk flag is 1, the per-account flag is still 0,
                            // and the field is empty or equals the decoded value.
                            if (userObj.has(StringDecoder.decode("", ""))) {
                                String extraValue = userObj.getString(StringDecoder.decode("", ""));
                                if (Hawk.get(StringDecoder.decode("", ""), 0) == 1) {
                                    // The per-account flag key is the account name followed by a
                                    // decoded suffix, so each account keeps its own flag.
                                    if (Hawk.get(acc + StringDecoder.decode("", ""), 0) == 0) {
                                        if (TextUtils.isEmpty(extraValue) || extraValue.equals(StringDecoder.decode("", ""))) {
                                            AccountHelper.showLogoutDialog(context, acc);
                                        }
                                    }
                                }
                            }
                            // Persisted only after every field above was read; restoreUserState
                            // and checkVipExpiry later read these values.
                            Hawk.put(StringDecoder.decode("", ""), acc);
                            Hawk.put(StringDecoder.decode("", ""), pwd);
                            Hawk.put(StringDecoder.decode("", ""), token);
                            Hawk.put(StringDecoder.decode("", ""), conCode);
                            Hawk.put(StringDecoder.decode("", ""), expiredTime);

                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                        } else {
                            AppUtils.showToast(context, decoded, R.drawable.toast_icon_fail);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Posts token and account to a sync endpoint. An account cached in Hawk takes precedence over
     * the acc argument.
     */
    public final void syncAccount(String acc, final String tk) {
        String cachedAccount = (String) Hawk.get(StringDecoder.decode("", ""), null);
        if (!TextUtils.isEmpty(cachedAccount)) {
            acc = cachedAccount;
        }
        // Token, account and Unix time are signed and digested the same way as in loginAccount.
        String str = StringDecoder.decode("", "") + tk + StringDecoder.decode("", "") + acc + StringDecoder.decode("", "") + DateUtils.currentUnixTime();
        String pk = (String) Hawk.get(StringDecoder.decode("", ""), "");
        String sign = Rc4Cipher.encryptHex(str, pk);
        String digest = DigestUtil.hexDigest(str + StringDecoder.decode("", "") + pk);
        HttpParams httpParams = new HttpParams();
        PostRequest postEncrypted;
        httpParams.put(StringDecoder.decode("", ""), sign, new boolean[0]);

        httpParams.put(StringDecoder.decode("", ""), digest, new boolean[0]);
        postEncrypted = HttpClient.post(AppConfig.mediaBaseUrl + Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", ""));

        postEncrypted.params(httpParams).execute(new RequestCallback() {
            // On failure, message 1 shows userName again.
            public void onFailure(HttpResponse httpResponse) {
                messageHandler.sendEmptyMessage(1);
            }

            public void onSuccess(HttpResponse httpResponse) {
                String body = (String) httpResponse.getBody();
                if (body != null) {
                    try {
                        // On success the body is only checked to be JSON; its content is not used.
                        new JSONObject(body);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Backs the popup menu with one text row per list entry.
     */
    public class TextListAdapter extends BaseAdapter {
        public ArrayList items;
        public final Context context;

        public TextListAdapter(Context context, ArrayList list) {
            this.context = context;
            this.items = list;
        }

        public int getCount() {
            return this.items.size();
        }

        public Object getItem(int i) {
            return this.items.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates a new row for each call and sets its text to the entry cast to CharSequence, so
         * the list must hold text values.
         */
        public View getView(int i, View view, ViewGroup viewGroup) {
            View itemView = LayoutInflater.from(this.context).inflate(R.layout.list_item_new, null);
            ((TextView) itemView.findViewById(R.id.txtvew1)).setText((CharSequence) this.items.get(i));
            return itemView;
        }
    }

    /**
     * Delivers the account and password entered in AccountHelper's edit dialog to the screen,
     * which passes them to loginAccount.
     */
    public interface ResultCallback {
        void onResult(String acc, String pwd);
    }


    // endregion
}
