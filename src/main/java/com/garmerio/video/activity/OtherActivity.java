/*
 * Shows a settings screen with four rows whose values cycle through string-array options, using
 * on-screen prev/next buttons or the D-pad left/right keys on the focused row. onCreate runs
 * environment checks, binds views and wires listeners through setupUi, then loadSettings reads
 * stored values from Hawk into the row labels. The labels themselves hold the working state: each
 * handler reads the current text, finds its index in the option array and writes the neighbouring
 * entry, wrapping at both ends. On Back, saveState writes rows 1 to 3 back to Hawk and restarts
 * the app if row 1 changed. onDestroy stores row 4 separately and broadcasts it when it differs
 * from the loaded value.
 */
package com.garmerio.video.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmerio.video.R;
import com.orhanobut.hawk.Hawk;
import com.umeng.analytics.MobclickAgent;

import decoder.StringDecoder;
import security.EnvironmentChecker;
import security.SecurityGuard;

public class OtherActivity extends BaseActivity {
    /**
     * Row containers; each one receives the D-pad key events for its row in setupListeners.
     */
    public RelativeLayout rowLayout1, rowLayout2, rowLayout3, rowLayout4;
    public TextView valueText1, valueText2, valueText3, valueText4;
    public ImageButton prevButton1, nextButton1, prevButton2, nextButton2, prevButton3, nextButton3, prevButton4, nextButton4;
    /**
     * options1 backs row 1 and options2 backs rows 2, 3 and 4; handlers index these arrays, so
     * they depend on loadSettings having filled them in onCreate.
     */
    public String[] options1, options2, options3;
    /**
     * Page name passed to MobclickAgent page start and page end in onResume and onPause.
     */
    public static final String pageName = StringDecoder.decode("", "");
    /**
     * Set to true only by a row 1 change, from a button or the D-pad. When true, saveState writes
     * an extra flag and restarts the app, and Back does not call finish.
     */
    public boolean modified = false;
    public TextView wallpaperItem;
    /**
     * Row 4 value as loaded; onDestroy compares the current label against it to decide whether to
     * store and broadcast.
     */
    public String initialValue;

    /**
     * Two checks can end the process before any view is set up; otherwise the screen is bound,
     * wired and filled in that order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 页面视图
        setContentView(R.layout.activity_other);
        // 运行环境异常时结束进程
        if (SecurityGuard.isCompromised(this)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        // A second gate: if any of the four EnvironmentChecker probes reports true, the process is
        // ended as well.
        if (EnvironmentChecker.isEmulator() || EnvironmentChecker.isDebuggerAttached() || EnvironmentChecker.isRooted() || EnvironmentChecker.isHooked()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // enforce is also called at the start of initViews, loadSettings, restartApp, saveState
        // and setupListeners, and in onResume.
        SecurityGuard.enforce(this);
        // 背景图
        findViewById(R.id.other_root).setBackgroundResource(R.drawable.settings_background);
        // setupUi must run before loadSettings, because loadSettings writes into the TextViews
        // that initViews binds.
        setupUi();
        loadSettings();
    }

    /**
     * 绑定控件
     */
    public void initViews() {
        SecurityGuard.enforce(this);
        // Each id must exist in activity_other; otherwise the field stays null and setupListeners
        // fails when it attaches a listener.
        rowLayout2 = findViewById(R.id.other_row_2);
        rowLayout3 = findViewById(R.id.other_row_3);
        rowLayout4 = findViewById(R.id.other_row_4);
        valueText2 = findViewById(R.id.other_row_2_value);
        valueText3 = findViewById(R.id.other_row_3_value);
        valueText4 = findViewById(R.id.other_row_4_value);
        prevButton2 = findViewById(R.id.other_row_2_prev);
        nextButton2 = findViewById(R.id.other_row_2_next);
        prevButton3 = findViewById(R.id.other_row_3_prev);
        nextButton3 = findViewById(R.id.other_row_3_next);
        prevButton4 = findViewById(R.id.other_row_4_prev);
        nextButton4 = findViewById(R.id.other_row_4_next);
        rowLayout1 = findViewById(R.id.other_row_1);
        valueText1 = findViewById(R.id.other_row_1_value);
        prevButton1 = findViewById(R.id.other_row_1_prev);
        nextButton1 = findViewById(R.id.other_row_1_next);
        wallpaperItem = findViewById(R.id.tv_wallpaper);
    }

    /**
     * Binding must come before wiring, since setupListeners dereferences every field that
     * initViews sets.
     */
    public void setupUi() {
        initViews();
        setupListeners();
    }

    /**
     * 加载各项设置的结果并显示在 UI 上
     */
    public final void loadSettings() {
        SecurityGuard.enforce(this);
        // options2 needs at least two entries, because the defaults below use indexes 0 and 1.
        options1 = getResources().getStringArray(R.array.theme_options);
        options2 = getResources().getStringArray(R.array.quality_options);
        options3 = getResources().getStringArray(R.array.other_spare_options);
        // When nothing is stored under the decoded key, rows 2 and 3 default to the first quality
        // option and row 4 to the second.
        String pinzhi =Hawk.get(StringDecoder.decode("", ""), options2[0]);
        String quality =Hawk.get(StringDecoder.decode("", ""), options2[0]);
        String player =Hawk.get(StringDecoder.decode("", ""), options2[1]);
        // Row 1 is stored as an int: 0 selects options1[0] and any other value selects
        // options1[1], so a stored 2 also shows the second option.
        int type = Hawk.get(StringDecoder.decode("", ""), 0);
        if (type == 0) {
            valueText1.setText(options1[0]);
        } else {
            valueText1.setText(options1[1]);
        }
        // Snapshot of row 4, taken before any user change, for onDestroy to compare against.
        initialValue = player;

        valueText2.setText(pinzhi);
        valueText3.setText(quality);
        valueText4.setText(player);
    }

    /**
     * Relaunches the app from its launcher intent. NEW_TASK is needed because the launch uses the
     * application context rather than an activity, and CLEAR_TASK together with it discards the
     * existing task, so the app starts fresh and reads the saved settings.
     */
    public final void restartApp() {
        SecurityGuard.enforce(this);
        PackageManager packageManager = getApplicationContext().getPackageManager();
        Intent it = packageManager.getLaunchIntentForPackage(getApplication().getPackageName());
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getApplicationContext().startActivity(it);
    }

    /**
     * Thin wrapper over Hawk.put; onDestroy uses it to store row 4.
     */
    public final void saveSetting(String key, String value) {
        Hawk.put(key, value);
    }

    /**
     * Called from onKeyUp on Back. Writes rows 1 to 3 back to storage and relaunches the app only
     * when row 1 changed.
     */
    public final void saveState() {
        SecurityGuard.enforce(this);
        String text = (String) valueText1.getText();
        // Row 1 is stored as an int: 0 when the label equals theme_default and 1 for any other
        // label, matching the zero/non-zero split in loadSettings.
        if (getString(R.string.theme_default).equals(text)) {
            Hawk.put(StringDecoder.decode("", ""), 0);
        } else {
            Hawk.put(StringDecoder.decode("", ""), 1);
        }
        // The boolean flag is written only when modified is true; this method never writes false
        // for it.
        if (modified){
            Hawk.put(StringDecoder.decode("", ""), true);
        }

        // Rows 2 and 3 are stored as their label text. Row 4 is not saved here but in onDestroy.
        Hawk.put(StringDecoder.decode("", ""), (String) valueText2.getText());
        Hawk.put(StringDecoder.decode("", ""), (String) valueText3.getText());

        // 选项有改动时重启应用
        if (modified) {
            restartApp();
        }
    }

    /**
     * Each cycling handler uses the same lookup: it scans the array for the label text, keeps the
     * last matching index, uses 0 when nothing matches, then steps one place with wraparound.
     */
    public void setupListeners() {
        SecurityGuard.enforce(this);
        // Example with a two-entry options1 and the label at index 0: index stays 0, so prev wraps
        // to options1[1]. A label that is in no array entry is also treated as index 0 and jumps
        // to the last entry.
        prevButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modified = true;
                String options = valueText1.getText().toString();
                int index = 0;
                for (int i = 0; i < options1.length; i++) {
                    if (options != null && options.equals(options1[i])) {
                        index = i;
                    }
                }
                if (index == 0) {
                    valueText1.setText(options1[options1.length - 1]);
                } else {
                    valueText1.setText(options1[index - 1]);
                }
            }
    });
        // Example with three options and the label at index 2: it equals length - 1, so next wraps
        // to options1[0]; at index 0 it moves to index 1.
        nextButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modified = true;
                String options = valueText1.getText().toString();
                int index = 0;
                for (int i = 0; i < options1.length; i++) {
                    if (options != null && options.equals(options1[i])) {
                        index = i;
                    }
                }
                if (index == options1.length - 1) {
                    valueText1.setText(options1[0]);
                } else {
                    valueText1.setText(options1[index + 1]);
                }
            }
        });

        // The row 2 buttons cycle options2 without touching modified, so no change in rows 2 to 4
        // triggers a restart.
        prevButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String options = valueText2.getText().toString();
                int index = 0;
                for (int i = 0; i < options2.length; i++) {
                    if (options != null && options.equals(options2[i])) {
                        index = i;
                    }
                }
                if (index == 0) {
                    valueText2.setText(options2[options2.length - 1]);
                } else {
                    valueText2.setText(options2[index - 1]);
                }
            }
        });
        nextButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String options = valueText2.getText().toString();
                int index = 0;
                for (int i = 0; i < options2.length; i++) {
                    if (options != null && options.equals(options2[i])) {
                        index = i;
                    }
                }
                if (index == options2.length - 1) {
                    valueText2.setText(options2[0]);
                } else {
                    valueText2.setText(options2[index + 1]);
                }
            }
        });
        // Row 3 cycles the same options2 list as row 2; saveState stores the two under separate
        // calls.
        prevButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String options = valueText3.getText().toString();
                int index = 0;
                for (int i = 0; i < options2.length; i++) {
                    if (options != null && options.equals(options2[i])) {
                        index = i;
                    }
                }
                if (index == 0) {
                    valueText3.setText(options2[options2.length - 1]);
                } else {
                    valueText3.setText(options2[index - 1]);
                }
            }
        });
        nextButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String options = valueText3.getText().toString();
                int index = 0;
                for (int i = 0; i < options2.length; i++) {
                    if (options != null && options.equals(options2[i])) {
                        index = i;
                    }
                }
                if (index == options2.length - 1) {
                    valueText3.setText(options2[0]);
                } else {
                    valueText3.setText(options2[index + 1]);
                }
            }
        });
        // Row 4 also cycles options2; its value is stored only in onDestroy, not in saveState.
        prevButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String options = valueText4.getText().toString();
                int index = 0;
                for (int i = 0; i < options2.length; i++) {
                    if (options != null && options.equals(options2[i])) {
                        index = i;
                    }
                }
                if (index == 0) {
                    valueText4.setText(options2[options2.length - 1]);
                } else {
                    valueText4.setText(options2[index - 1]);
                }
            }
        });
        nextButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String options = valueText4.getText().toString();
                int index = 0;
                for (int i = 0; i < options2.length; i++) {
                    if (options != null && options.equals(options2[i])) {
                        index = i;
                    }
                }
                if (index == options2.length - 1) {
                    valueText4.setText(options2[0]);
                } else {
                    valueText4.setText(options2[index + 1]);
                }
            }
        });



        // On ACTION_DOWN, left or right steps the value like the buttons and shows the pressed
        // arrow; ACTION_UP puts the normal arrow back. Returning false leaves every event
        // unconsumed, so default key handling still runs.
        rowLayout1.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Each ACTION_DOWN steps once, including the repeated ACTION_DOWN events sent
                // while a key is held, so holding the key cycles through the values.
                String options = valueText1.getText().toString();
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            modified = true;
                            int index = 0;
                            // Same last-match lookup as the buttons; index stays 0 when the label
                            // is in no array entry.
                            for (int i = 0; i < options1.length; i++) {
                                if (options != null && options.equals(options1[i])) {
                                    index = i;
                                }
                            }
                            if (index == 0) {
                                valueText1.setText(options1[options1.length - 1]);
                            } else {
                                valueText1.setText(options1[index - 1]);
                            }
                            prevButton1.setImageResource(R.drawable.arrow_left_pressed);
                            return false;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            modified = true;
                            int position = 0;
                            for (int i = 0; i < options1.length; i++) {
                                if (options != null && options.equals(options1[i])) {
                                    position = i;
                                }
                            }
                            if (position == options1.length - 1) {
                                valueText1.setText(options1[0]);
                            } else {
                                valueText1.setText(options1[position + 1]);
                            }
                            nextButton1.setImageResource(R.drawable.arrow_right_pressed);
                            return false;
                        default:
                            break;
                    }
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            prevButton1.setImageResource(R.drawable.arrow_left_normal);
                            return false;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            nextButton1.setImageResource(R.drawable.arrow_right_normal);
                            return false;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
        // Rows 2 to 4 repeat the row 1 key logic on options2 but never set modified.
        rowLayout2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String options = valueText2.getText().toString();
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            int index = 0;
                            for (int i = 0; i < options2.length; i++) {
                                if (options != null && options.equals(options2[i])) {
                                    index = i;
                                }
                            }
                            if (index == 0) {
                                valueText2.setText(options2[options2.length - 1]);
                            } else {
                                valueText2.setText(options2[index - 1]);
                            }
                            prevButton2.setImageResource(R.drawable.arrow_left_pressed);
                            return false;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            int position = 0;
                            for (int i = 0; i < options2.length; i++) {
                                if (options != null && options.equals(options2[i])) {
                                    position = i;
                                }
                            }
                            if (position == options2.length - 1) {
                                valueText2.setText(options2[0]);
                            } else {
                                valueText2.setText(options2[position + 1]);
                            }
                            nextButton2.setImageResource(R.drawable.arrow_right_pressed);
                            return false;
                        default:
                            break;
                    }
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            prevButton2.setImageResource(R.drawable.arrow_left_normal);
                            return false;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            nextButton2.setImageResource(R.drawable.arrow_right_normal);
                            return false;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
        rowLayout3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String options = valueText3.getText().toString();
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            int index = 0;
                            for (int i = 0; i < options2.length; i++) {
                                if (options != null && options.equals(options2[i])) {
                                    index = i;
                                }
                            }
                            if (index == 0) {
                                valueText3.setText(options2[options2.length - 1]);
                            } else {
                                valueText3.setText(options2[index - 1]);
                            }
                            prevButton3.setImageResource(R.drawable.arrow_left_pressed);
                            return false;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            int position = 0;
                            for (int i = 0; i < options2.length; i++) {
                                if (options != null && options.equals(options2[i])) {
                                    position = i;
                                }
                            }
                            if (position == options2.length - 1) {
                                valueText3.setText(options2[0]);
                            } else {
                                valueText3.setText(options2[position + 1]);
                            }
                            nextButton3.setImageResource(R.drawable.arrow_right_pressed);
                            return false;
                        default:
                            break;
                    }
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            prevButton3.setImageResource(R.drawable.arrow_left_normal);
                            return false;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            nextButton3.setImageResource(R.drawable.arrow_right_normal);
                            return false;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
        rowLayout4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String options = valueText4.getText().toString();
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            int index = 0;
                            for (int i = 0; i < options2.length; i++) {
                                if (options != null && options.equals(options2[i])) {
                                    index = i;
                                }
                            }
                            if (index == 0) {
                                valueText4.setText(options2[options2.length - 1]);
                            } else {
                                valueText4.setText(options2[index - 1]);
                            }
                            prevButton4.setImageResource(R.drawable.arrow_left_pressed);
                            return false;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            int position = 0;
                            for (int i = 0; i < options2.length; i++) {
                                if (options != null && options.equals(options2[i])) {
                                    position = i;
                                }
                            }
                            if (position == options2.length - 1) {
                                valueText4.setText(options2[0]);
                            } else {
                                valueText4.setText(options2[position + 1]);
                            }
                            nextButton4.setImageResource(R.drawable.arrow_right_pressed);
                            return false;
                        default:
                            break;
                    }
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            prevButton4.setImageResource(R.drawable.arrow_left_normal);
                            return false;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            nextButton4.setImageResource(R.drawable.arrow_right_normal);
                            return false;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
        // Opens the wallpaper screen with a fade; overridePendingTransition comes right after
        // startActivity so it applies to this transition.
        wallpaperItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, SettingWallpaperActivity.class);
                startActivity(intent);
                OtherActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    /**
     * Back is handled on release: saveState runs first. If modified is true, restartApp has
     * already relaunched the app, so finish is skipped; otherwise the screen closes. Returning
     * true consumes Back. For other keys, super runs but its result is ignored and false is
     * returned.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    saveState();
                    if (!modified) {
                        finish();
                    }
                    return true;
                }
            default:
                break;
        }
        super.onKeyUp(keyCode, event);
        return false;
    }

    /**
     * Row 4 is stored only when its label differs from the value loaded in loadSettings. Then an
     * intent is broadcast carrying a value read from Hawk under a decoded key, with an empty
     * string as the default.
     */
    @Override
    public void onDestroy() {
        String currentValue = valueText4.getText().toString();
        if (!initialValue.equals(currentValue)) {
            saveSetting(StringDecoder.decode("", ""), currentValue);
            Intent intent = new Intent();
            intent.setAction(StringDecoder.decode("", ""));
            intent.putExtra(StringDecoder.decode("", ""),  Hawk.get(StringDecoder.decode("", ""), ""));
            sendBroadcast(intent);
        }
        // super.onDestroy runs after the save and the broadcast, so the row 4 label is still
        // readable above.
        super.onDestroy();
    }

    /**
     * Starts the analytics page and session, then repeats the onCreate environment checks each
     * time the screen returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
        if (SecurityGuard.isCompromised(this)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        if (EnvironmentChecker.isEmulator() || EnvironmentChecker.isDebuggerAttached() || EnvironmentChecker.isRooted() || EnvironmentChecker.isHooked()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        SecurityGuard.enforce(this);
    }

    /**
     * Ends the analytics page and session, pairing each call with its counterpart in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }
}
