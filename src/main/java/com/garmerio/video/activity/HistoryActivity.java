/*
 * Shows the stored watch history as a grid, lets the user delete one entry or clear them all from
 * a popup menu, and opens a detail screen when an entry is clicked. onCreate runs environment
 * checks, then builds the views, the popup and the listeners in that order, loads the history from
 * AlbumDao and posts a signed, encrypted request whose reply updates values kept in Hawk storage.
 * The albums list, the grid adapter and selectedPosition are shared by the grid listeners and the
 * popup handler. The popup therefore acts on whichever grid item was last selected or
 * long-pressed. onResume reloads the list, so it is rebuilt each time the screen comes back.
 */
package com.garmerio.video.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Process;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.umeng.analytics.MobclickAgent;
import com.garmerio.video.R;
import com.garmerio.video.vod.db.Album;
import com.garmerio.video.vod.detail.NewVodDetailsActivity;
import com.garmerio.video.vod.detail.VodDetailsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import decoder.StringDecoder;
import adapter.AlbumAdapter;
import dao.AlbumDao;
import model.HttpParams;
import model.HttpResponse;
import request.PostRequest;
import http.HttpClient;
import callback.RequestCallback;
import security.SecurityGuard;
import security.EnvironmentChecker;

import org.json.JSONException;
import org.json.JSONObject;

import app.AppConfig;
import app.AppUtils;
import app.DateUtils;
import app.DigestUtil;
import app.Rc4Cipher;

public class HistoryActivity extends BaseActivity {
    /**
     * Page name passed to the Umeng page start and end calls in onResume and onPause.
     */
    public final String pageName = StringDecoder.decode("", "");
    /**
     * Album rows from the store, reversed from the order the DAO returns them, so an index in this
     * list matches a position in the grid.
     */
    public List albums = null;
    public AlbumDao historyStore;
    public GridView gridView;
    /**
     * Starts true, but loadHistory sets it to false. The long-press handler only opens the menu
     * while it is false, and the value is also handed to AlbumAdapter.
     */
    public Boolean editMode = true;
    /**
     * Used only by the clear-all path; loadHistory queries type 2 directly, so both work on the
     * same rows only while this field stays 2.
     */
    public int historyType = 2;
    public HistoryAdapter popupAdapter = null;
    /**
     * A value of -1 means no grid item is chosen; the delete path then shows a warning toast
     * instead of deleting.
     */
    public int selectedPosition = -1;
    public TextView countText, emptyText;
    // popuwindow的自定义组件
    public ListView popupListView = null;
    public PopupWindow popupWindow;
    public ImageView imageView;
    public LinearLayout rootLayout;
    public AlbumAdapter historyAdapter = null;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // There is no action check, so the menu opens on any menu-key event that reaches here; the
        // event is still passed to super afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            // 你的menu键事件
            showPopupMenu();
        }


        return super.dispatchKeyEvent(event);
    }
    public Boolean destroyed = false;

    /**
     * Must run before loadHistory, which writes to countText, emptyText and gridView. The
     * transparent selector removes the grid's default highlight drawable.
     */
    public void initViews() {
        SecurityGuard.check(this);
        findViewById(R.id.root).setBackgroundResource(R.mipmap.bj);
        countText = findViewById(R.id.count);
        emptyText = findViewById(R.id.emptyText);
        gridView = findViewById(R.id.gridView);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        imageView = findViewById(R.id.rightBtn);
        rootLayout = findViewById(R.id.rootLayout);
    }

    /**
     * Expects createPopupWindow to have run already, since popupWindow is only assigned there.
     */
    public final void dismissPopupWindow() {
        SecurityGuard.check(this);
        // 销毁弹出框
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Rebuilds the grid from the store. For example, if the query returns A, B, C, the list
     * becomes C, B, A, the count label is built around 3, and a new AlbumAdapter is set. If the
     * result is empty, the empty text is shown and any existing adapter is cleared so stale tiles
     * disappear; the grid's visibility is left as it was.
     */
    public final void loadHistory() {
        SecurityGuard.check(this);
        editMode = false;
        albums = historyStore.queryByType(2);
        if (albums != null && albums.size() > 0) {
            Collections.reverse(albums);
            countText.setText(StringDecoder.decode("", "") + albums.size() + StringDecoder.decode("", ""));
            emptyText.setVisibility(View.GONE);
            historyAdapter = new AlbumAdapter(this, albums, imageLoader, editMode);
            if (gridView.getVisibility() != View.VISIBLE)
                gridView.setVisibility(View.VISIBLE);
            gridView.setAdapter(historyAdapter);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(StringDecoder.decode("", ""));

            if (historyAdapter != null) {
                historyAdapter.clear();
                historyAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Order matters: the listeners and the popup use views found in initViews.
     */
    public void setupUi() {
        initViews();
        setupPopup();
        setupListeners();
    }

    public void setupPopup() {
        createPopupWindow();
        SecurityGuard.check(this);
    }

    /**
     * The popup starts at wrap-content size; showPopupMenu resizes it after showing. Focusable
     * lets its list receive keys, and outside touches close it.
     */
    public void createPopupWindow() {
        SecurityGuard.check(this);
        View popupView = View.inflate(this, R.layout.history_popup_window_layout, null);
        popupListView = popupView.findViewById(R.id.popList);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        //监听事件
        popupListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down events are acted on. Returning false in every case lets the list
                // keep its normal key handling after BACK closes the popup.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return false;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        popupWindow.dismiss();
                        break;
                }
                return false;
            }
        });

        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Album currentAlbum = null;
                // The album is looked up in the reversed list, using the position recorded by the
                // grid listeners.
                if (selectedPosition != -1) {
                    currentAlbum = (Album) albums.get(selectedPosition);
                }
                switch (position) {
                    // Removes the row from the store, re-reads rows of that album's type, drops
                    // the tile at the same index from the adapter, and reverses the new list so
                    // later indices still match the grid. The count label then uses the new size,
                    // for example 2 after deleting one of 3.
                    case 0: // 删除当前条目
                        if (currentAlbum != null) {
                            historyStore.removeAlbum(currentAlbum.getAlbumId(), currentAlbum.getTypeId());
                            albums = historyStore.queryByType(currentAlbum.getTypeId());
                            historyAdapter.removeItem(selectedPosition);
                            if (albums != null && albums.size() > 0)
                                Collections.reverse(albums);
                            historyAdapter.notifyDataSetChanged();
                            countText.setText(StringDecoder.decode("", "") + albums.size() + StringDecoder.decode("", ""));
                        } else {
                            AppUtils.showToast(HistoryActivity.this, StringDecoder.decode("", ""), R.mipmap.msg_warn);
                        }
                        break;
                    case 1: // 清空所有
                        // The store is re-read only to learn whether anything exists: if rows
                        // exist the grid is cleared, otherwise an error toast is shown.
                        // deleteByType runs in both cases.
                        albums = historyStore.queryByType(historyType);
                        if (albums != null && albums.size() > 0) {
                            historyAdapter.clear();
                            historyAdapter.notifyDataSetChanged();
                            countText.setText(StringDecoder.decode("", ""));
                        } else {
                            AppUtils.showToast(HistoryActivity.this, StringDecoder.decode("", ""), R.mipmap.msg_err);
                        }
                        historyStore.deleteByType(historyType);
                        break;
                    default:
                        // Any other row returns early, keeping the selection and leaving the popup
                        // open.
                        return;
                }
                // Reset after a handled action so a later delete needs a fresh selection.
                selectedPosition = -1;
                dismissPopupWindow();
            }
        });
    }

    /**
     * Builds a plain string from a prefix, a stored value, a separator and the current Unix time.
     * It encrypts that string with RC4 under a stored key into hex for one field, and signs it,
     * joined with another stored value, using a hex digest for the second field. The request is
     * posted to AppConfig.mediaBaseUrl plus a stored path. Each empty boolean array passes no
     * flags to put.
     */
    public final void syncWithServer() {
        SecurityGuard.check(this);
        String preString = StringDecoder.decode("", "");
        preString += Hawk.get(StringDecoder.decode("", ""), null) + StringDecoder.decode("", "") + DateUtils.currentUnixTime();
        String queryString = Rc4Cipher.encryptHex(preString, (String) Hawk.get(StringDecoder.decode("", ""), ""));
        String sign = DigestUtil.hexDigest(preString + StringDecoder.decode("", "") + (String) Hawk.get(StringDecoder.decode("", ""), ""));
        HttpParams params = new HttpParams();
        params.put(StringDecoder.decode("", ""), queryString, new boolean[0]);
        params.put(StringDecoder.decode("", ""), sign, new boolean[0]);
        String url = AppConfig.mediaBaseUrl + Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", "");
        PostRequest request = (PostRequest) HttpClient.post(url).params(params);
        request.execute(new RequestCallback() {
            // Failures are ignored, so the stored values keep whatever they held before.
            @Override
            public void onError(HttpResponse response) {

            }

            @Override
            public void onSuccess(HttpResponse response) {
                // 请求成功
                String resp = (String) response.body();
                if (resp != null) {
                    try {
                        JSONObject object = new JSONObject(resp);
                        // Only a status of 200 is handled. The payload field is RC4-decrypted,
                        // URL-decoded and parsed as JSON. getString throws JSONException if its
                        // key is missing, which is caught before any put, so the three values are
                        // stored together or not at all. A null from urlDecode throws
                        // NullPointerException, which this catch does not cover.
                        if (object.optInt(StringDecoder.decode("", "")) == 200) {
                            String authInfo = object.optString(StringDecoder.decode("", ""));
                            String authToken = Rc4Cipher.decrypt(authInfo, (String) Hawk.get(StringDecoder.decode("", ""), ""));
                            JSONObject object1 = new JSONObject(Objects.requireNonNull(AppUtils.urlDecode(authToken)));
                            int vipStatus = object1.optInt(StringDecoder.decode("", ""));
                            String month = object1.optString(StringDecoder.decode("", ""));
                            String authKey = object1.getString(StringDecoder.decode("", ""));
                            Hawk.put(StringDecoder.decode("", ""), authKey);
                            Hawk.put(StringDecoder.decode("", ""), month);
                            Hawk.put(StringDecoder.decode("", ""), vipStatus);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    public void setupListeners() {
        SecurityGuard.check(this);
        // Records the D-pad focused item so the menu key can act on it.
        gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Returning true consumes the long press, so the item click handler does not also fire.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!editMode) {
                    selectedPosition = position;
                    showPopupMenu();
                }
                return true;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 观看视频
                Intent intent = new Intent();
                // A stored int picks the detail screen; when it is absent the default of 0 selects
                // NewVodDetailsActivity.
                int type = Hawk.get(StringDecoder.decode("", ""), 0);
                if (type == 0) {
                    intent.setClass(      context, NewVodDetailsActivity.class);
                } else {
                    intent.setClass(      context, VodDetailsActivity.class);
                }
                // Three album fields are read from the reversed list at the clicked position and
                // passed as extras.
                intent.putExtra(StringDecoder.decode("", ""), ((Album) albums.get(position)).getAlbumType());
                intent.putExtra(StringDecoder.decode("", ""), ((Album) albums.get(position)).getAlbumState());
                intent.putExtra(StringDecoder.decode("", ""), ((Album) albums.get(position)).getNextLink());
                startActivity(intent);
            }
        });
    }

    /**
     * Does nothing until createPopupWindow has run. It builds a fresh adapter from
     * AppUtils.getDefaultList(0) on each call; rows 0 and 1 map to delete and clear-all in the
     * item handler. The popup is anchored at the top right of rootLayout, then resized to a fixed
     * dimension width and screenHeight.
     */
    public final void showPopupMenu() {
        SecurityGuard.check(this);

        if (popupWindow != null) {
            popupAdapter = new HistoryAdapter(this, AppUtils.getDefaultList(0));
            popupListView.setAdapter(popupAdapter);
            popupWindow.setAnimationStyle(R.style.MenuAnimationFade);
            popupWindow.showAtLocation(rootLayout, Gravity.TOP | Gravity.RIGHT, 0, 0);
            popupWindow.update(0, 0, getResources().getDimensionPixelSize(R.dimen.popup_window_width_half), screenHeight);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // The process is killed if the app fails its tamper check or if a debugger, root, an
        // emulator or hooking is detected. Setup only runs when none of these is found.
        if (SecurityGuard.isTampered(this)) {
            Process.killProcess(Process.myPid());
        }
        if (EnvironmentChecker.isDebuggerAttached() || EnvironmentChecker.isRooted() || EnvironmentChecker.isEmulator() || EnvironmentChecker.isHooked()) {
            Process.killProcess(Process.myPid());
        } else {
            SecurityGuard.check(this);

            // The store must exist before setupUi and loadHistory, which both use it.
            historyStore = new AlbumDao(this);
            setupUi();
            // 填充视频列表
            loadHistory();
            // The request is asynchronous, so the screen is usable before any reply arrives.
            syncWithServer();
        }

    }

    @Override
    public void onDestroy() {
        // Marks the activity as gone; the fade animation is applied to the closing transition.
        super.onDestroy();
        destroyed = true;
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Ends Umeng page tracking for this screen, then repeats the same environment checks as
     * onCreate.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
        if (SecurityGuard.isTampered(this)) {
            Process.killProcess(Process.myPid());
        }
        if (EnvironmentChecker.isDebuggerAttached() || EnvironmentChecker.isRooted() || EnvironmentChecker.isEmulator() || EnvironmentChecker.isHooked()) {
            Process.killProcess(Process.myPid());
        } else {
            SecurityGuard.check(this);
        }
    }

    /**
     * Starts Umeng page tracking and repeats the checks, then reloads the history so the grid
     * shows entries changed on other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
        if (SecurityGuard.isTampered(this)) {
            Process.killProcess(Process.myPid());
        }
        if (EnvironmentChecker.isDebuggerAttached() || EnvironmentChecker.isRooted() || EnvironmentChecker.isEmulator() || EnvironmentChecker.isHooked()) {
            Process.killProcess(Process.myPid());
        } else {
            SecurityGuard.check(this);
            loadHistory();
        }
    }

    /**
     * Backs the popup's list of menu labels. Items are cast to CharSequence when shown, the item
     * id is the position, and each getView call inflates a new row.
     */
    public class HistoryAdapter extends BaseAdapter {
        public ArrayList items;
        public final Context context;

        public HistoryAdapter(Context context, ArrayList items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_history_pop, null);
            TextView textView = view.findViewById(R.id.textView);
            textView.setText(((CharSequence) this.items.get(position)));
            return view;
        }
    }
}
