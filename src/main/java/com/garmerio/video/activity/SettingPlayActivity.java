/*
 * Shows a settings screen of six rows. Each row cycles through a fixed list of string options,
 * using arrow buttons or the D-pad left and right keys. onCreate binds the views, attaches the
 * listeners, and then fills each row from an integer index read from Hawk. Releasing the back key
 * runs saveAllSettings, which maps each row's shown text back to integers stored in Hawk, and then
 * finishes the screen. The row's TextView text is the only state the listeners and the save step
 * share. onCreate, onResume and onPause end the process when SecurityGuard or EnvironmentChecker
 * report a failed check.
 */
package com.garmerio.video.activity;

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

public class SettingPlayActivity extends BaseActivity {
	/**
	 * Page name passed to MobclickAgent.onPageStart in onResume and to onPageEnd in onPause, so
	 * both calls refer to the same page.
	 */
	public static final String PAGE_NAME = StringDecoder.decode("", "");

	/**
	 * The text shown in each row. It is the only record of the current choice: the listeners read
	 * and rewrite it, and saveAllSettings turns it back into stored numbers.
	 */
	public TextView rowOneValue;
	public TextView rowTwoValue;
	public TextView rowThreeValue;
	public TextView rowFourValue;
	public TextView rowFiveValue;
	public TextView rowSixValue;
	/**
	 * Option labels for each row, loaded from string-array resources in loadOptionsAndValues. The
	 * listeners cycle through them by position, so they must be filled before any key or click
	 * arrives.
	 */
	public String[] rowOneOptions;
	public String[] rowTwoOptions;
	public String[] rowThreeOptions;
	public String[] rowFourOptions;
	public String[] rowFiveOptions;
	public String[] rowSixOptions;
	/**
	 * Row containers. setListeners attaches a key listener to each, which handles D-pad left and
	 * right for that row.
	 */
	public RelativeLayout rowOneLayout;
	public RelativeLayout rowTwoLayout;
	public RelativeLayout rowThreeLayout;
	public RelativeLayout rowFourLayout;
	public RelativeLayout rowFiveLayout;
	public RelativeLayout rowSixLayout;
	/**
	 * Left and right arrow buttons for each row. A click steps the row's value, and the layout key
	 * listeners swap their images between the pressed and normal drawables.
	 */
	public ImageButton rowOnePrevButton;
	public ImageButton rowOneNextButton;
	public ImageButton rowTwoPrevButton;
	public ImageButton rowTwoNextButton;
	public ImageButton rowThreePrevButton;
	public ImageButton rowThreeNextButton;
	public ImageButton rowFourPrevButton;
	public ImageButton rowFourNextButton;
	public ImageButton rowFivePrevButton;
	public ImageButton rowFiveNextButton;
	public ImageButton rowSixPrevButton;
	public ImageButton rowSixNextButton;
	/**
	 * Filled from the spare_options array together with the row arrays; no method in this class
	 * reads it afterwards.
	 */
	public String[] spareOptions;

	/**
	 * Closes the screen without calling saveAllSettings; the back-key branch of onKeyUp is the
	 * path in this class that saves.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Static accessors that return a field of the given instance. The key listeners in
	 * setListeners use the arrow-button accessors to change the arrow images on the outer
	 * activity.
	 */
	public static TextView getRowOneValue(SettingPlayActivity argSettingPlayActivity) {
		return argSettingPlayActivity.rowOneValue;
	}

	public static String[] getRowOneOptions(SettingPlayActivity argSettingPlayActivity) {
		return argSettingPlayActivity.rowOneOptions;
	}

	public static TextView getRowFiveValue(SettingPlayActivity argSettingPlayActivity) {
		return argSettingPlayActivity.rowFiveValue;
	}

	public static String[] getRowFiveOptions(SettingPlayActivity argSettingPlayActivity) {
		return argSettingPlayActivity.rowFiveOptions;
	}

	public static ImageButton getRowOnePrevButton(SettingPlayActivity argSettingPlayActivity) {
		return argSettingPlayActivity.rowOnePrevButton;
	}

	public static ImageButton getRowOneNextButton(SettingPlayActivity argSettingPlayActivity) {
		return argSettingPlayActivity.rowOneNextButton;
	}

	public static ImageButton getRowTwoPrevButton(SettingPlayActivity argSettingPlayActivity) {
		return argSettingPlayActivity.rowTwoPrevButton;
	}

	public static ImageButton getRowTwoNextButton(SettingPlayActivity argSettingPlayActivity) {
		return argSettingPlayActivity.rowTwoNextButton;
	}

	public static ImageButton getRowThreePrevButton(SettingPlayActivity argSettingPlayActivity) {
		return argSettingPlayActivity.rowThreePrevButton;
	}

	public static ImageButton getRowThreeNextButton(SettingPlayActivity argSettingPlayActivity) {
		return argSettingPlayActivity.rowThreeNextButton;
	}

	public static ImageButton getRowFourPrevButton(SettingPlayActivity argSettingPlayActivity) {
		return argSettingPlayActivity.rowFourPrevButton;
	}

	public static ImageButton getRowFourNextButton(SettingPlayActivity argSettingPlayActivity) {
		return argSettingPlayActivity.rowFourNextButton;
	}

	public static TextView getRowTwoValue(SettingPlayActivity argSettingPlayActivity) {
		return argSettingPlayActivity.rowTwoValue;
	}

	public static ImageButton getRowFivePrevButton(SettingPlayActivity argSettingPlayActivity) {
		return argSettingPlayActivity.rowFivePrevButton;
	}

	public static ImageButton getRowFiveNextButton(SettingPlayActivity argSettingPlayActivity) {
		return argSettingPlayActivity.rowFiveNextButton;
	}

	public static ImageButton getRowSixPrevButton(SettingPlayActivity argSettingPlayActivity) {
		return argSettingPlayActivity.rowSixPrevButton;
	}

	public static ImageButton getRowSixNextButton(SettingPlayActivity argSettingPlayActivity) {
		return argSettingPlayActivity.rowSixNextButton;
	}

	public static String[] getRowTwoOptions(SettingPlayActivity argSettingPlayActivity) {
		return argSettingPlayActivity.rowTwoOptions;
	}

	public static TextView getRowThreeValue(SettingPlayActivity argSettingPlayActivity) {
		return argSettingPlayActivity.rowThreeValue;
	}

	public static String[] getRowThreeOptions(SettingPlayActivity argSettingPlayActivity) {
		return argSettingPlayActivity.rowThreeOptions;
	}

	public static TextView getRowFourValue(SettingPlayActivity argSettingPlayActivity) {
		return argSettingPlayActivity.rowFourValue;
	}

	public static String[] getRowFourOptions(SettingPlayActivity argSettingPlayActivity) {
		return argSettingPlayActivity.rowFourOptions;
	}

	public static TextView getRowSixValue(SettingPlayActivity argSettingPlayActivity) {
		return argSettingPlayActivity.rowSixValue;
	}

	public static String[] getRowSixOptions(SettingPlayActivity argSettingPlayActivity) {
		return argSettingPlayActivity.rowSixOptions;
	}

	/**
	 * Builds the screen, runs the integrity and environment checks, and then binds views,
	 * listeners and stored values in a fixed order.
	 */
	@Override
	public void onCreate(Bundle argBundle) {
		super.onCreate(argBundle);
		// The layout must be set before bindViews, because every findViewById there looks in this
		// content view.
		setContentView(R.layout.activity_setting_play);

		// terminate the process when an integrity check fails
		if (SecurityGuard.isTampered(this)) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		// The UI is set up only when EnvironmentChecker reports no debugger, root, emulator or
		// hook. If any one of them is reported, control falls through to the killProcess call at
		// the end.
		if (!EnvironmentChecker.isDebuggerAttached() && !EnvironmentChecker.isRooted()
				&& !EnvironmentChecker.isEmulator() && !EnvironmentChecker.isHooked()) {
			SecurityGuard.verify(this);

			findViewById(R.id.setting_root).setBackgroundResource(R.drawable.settings_background);
			// setupViews must come before loadOptionsAndValues, because loading writes into the
			// TextViews that bindViews assigns. In the other order the row fields would still be
			// null.
			setupViews();
			loadOptionsAndValues();
			return;
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Saves and closes on the release of the back key; every other key goes to the superclass
	 * handler.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Saving happens only on ACTION_UP and the event is then consumed by returning
				// true, so one back press saves once and finishes the activity.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					saveAllSettings();
					finish();
					return true;
				}
				break;
		}
		// The superclass result is ignored; for keys other than back, this method reports false
		// whether or not the superclass handled the key.
		super.onKeyUp(keyCode, event);
		return false;
	}

	/**
	 * Ends analytics tracking for this page and then repeats the same tamper and environment
	 * checks as onCreate, ending the process on failure.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(PAGE_NAME);
		MobclickAgent.onPause(this);
		if (SecurityGuard.isTampered(this)) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		if (!EnvironmentChecker.isDebuggerAttached() && !EnvironmentChecker.isRooted()
				&& !EnvironmentChecker.isEmulator() && !EnvironmentChecker.isHooked()) {
			SecurityGuard.verify(this);
			return;
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Starts analytics tracking for this page and repeats the onCreate checks. The return after
	 * verify is the only path that leaves the process running.
	 */
	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(PAGE_NAME);
		MobclickAgent.onResume(this);
		if (SecurityGuard.isTampered(this)) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		if (!EnvironmentChecker.isDebuggerAttached() && !EnvironmentChecker.isRooted()
				&& !EnvironmentChecker.isEmulator() && !EnvironmentChecker.isHooked()) {
			SecurityGuard.verify(this);
			return;
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Looks up every row layout, value TextView and arrow button in the content view. It must run
	 * after setContentView and before setListeners, which calls methods on these fields.
	 */
	public void bindViews() {
		SecurityGuard.verify(this);

		rowThreeLayout = findViewById(R.id.play_row_3);
		rowFourLayout = findViewById(R.id.play_row_4);
		rowFiveLayout = findViewById(R.id.play_row_5);
		rowTwoLayout = findViewById(R.id.play_row_2);
		rowOneLayout = findViewById(R.id.play_row_1);
		rowSixLayout = findViewById(R.id.play_row_6);
		rowThreeValue = findViewById(R.id.play_row_3_value);
		rowFiveValue = findViewById(R.id.play_row_5_value);
		rowSixValue = findViewById(R.id.play_row_6_value);
		rowFourValue = findViewById(R.id.play_row_4_value);
		rowTwoValue = findViewById(R.id.play_row_2_value);
		rowOneValue = findViewById(R.id.play_row_1_value);
		rowThreePrevButton = findViewById(R.id.play_row_3_prev);
		rowThreeNextButton = findViewById(R.id.play_row_3_next);
		rowFourPrevButton = findViewById(R.id.play_row_4_prev);
		rowFourNextButton = findViewById(R.id.play_row_4_next);
		rowFivePrevButton = findViewById(R.id.play_row_5_prev);
		rowFiveNextButton = findViewById(R.id.play_row_5_next);
		rowSixPrevButton = findViewById(R.id.play_row_6_prev);
		rowSixNextButton = findViewById(R.id.play_row_6_next);
		rowTwoPrevButton = findViewById(R.id.play_row_2_prev);
		rowTwoNextButton = findViewById(R.id.play_row_2_next);
		rowOnePrevButton = findViewById(R.id.play_row_1_prev);
		rowOneNextButton = findViewById(R.id.play_row_1_next);
	}

	/**
	 * Loads the option arrays from resources and shows, in each row, the label at the index stored
	 * for that row.
	 */
	public final void loadOptionsAndValues() {
		SecurityGuard.verify(this);

		rowOneOptions = getResources().getStringArray(R.array.decoder_options);
		rowTwoOptions = getResources().getStringArray(R.array.player_options);
		rowThreeOptions = getResources().getStringArray(R.array.render_options);
		rowFourOptions = getResources().getStringArray(R.array.scale_options);
		spareOptions = getResources().getStringArray(R.array.spare_options);
		rowFiveOptions = getResources().getStringArray(R.array.window_options);
		rowSixOptions = getResources().getStringArray(R.array.seek_step_options);

		// Each value is read from Hawk with a default of 0, so a key that was never saved shows
		// the first option. These locals shadow the TextView fields of the same names, which is
		// why the lines below use this. to reach the views.
		int rowOneValue = Hawk.get(StringDecoder.decode("", ""), 0);
		int rowTwoValue = Hawk.get(StringDecoder.decode("", ""), 0);
		int rowThreeValue = Hawk.get(StringDecoder.decode("", ""), 0);
		int rowFourValue = Hawk.get(StringDecoder.decode("", ""), 0);
		int rowSixValue = Hawk.get(StringDecoder.decode("", ""), 0);
		int rowFiveValue = Hawk.get(StringDecoder.decode("", ""), 0);

		// A stored number is used directly as an array index. For example, a stored 2 shows
		// rowThreeOptions[2] in row three. A number outside an array's bounds throws
		// ArrayIndexOutOfBoundsException here.
		this.rowOneValue.setText(this.rowOneOptions[rowOneValue]);
		this.rowTwoValue.setText(this.rowTwoOptions[rowTwoValue]);
		this.rowThreeValue.setText(this.rowThreeOptions[rowThreeValue]);
		this.rowFourValue.setText(this.rowFourOptions[rowFourValue]);
		this.rowFiveValue.setText(this.rowFiveOptions[rowFiveValue]);
		this.rowSixValue.setText(this.rowSixOptions[rowSixValue]);
	}

	/**
	 * Runs the subclass hook, binds the views, and then attaches the listeners. setListeners
	 * depends on bindViews having run first.
	 */
	public void setupViews() {
		onSetupExtras();
		bindViews();
		setListeners();
	}

	/**
	 * Empty extension point called at the start of setupViews, before any view field is assigned.
	 */
	public void onSetupExtras() {
	}

	/**
	 * Writes one key and value to Hawk storage; every write made by saveAllSettings goes through
	 * here.
	 */
	public final void saveSetting(String key, Object value) {
		Hawk.put(key, value);
	}

	/**
	 * Turns each row's current text back into numbers by comparing it with decoded labels, and
	 * writes those numbers to Hawk.
	 */
	public final void saveAllSettings() {
		SecurityGuard.verify(this);

		// 第一排
		if (StringDecoder.decode("", "").equals((String) rowOneValue.getText())) {
			// Row one has two outcomes: 1 if the text equals the decoded label, and 0 for any
			// other text.
			saveSetting(StringDecoder.decode("", ""), 1);
		} else {
			saveSetting(StringDecoder.decode("", ""), 0);
		}
		// 第二排
		if (StringDecoder.decode("", "").equals((String) this.rowTwoValue.getText())) {
			// Row two maps four labels to 3, 0, 1 and 2, in the order they are tested. The number
			// is chosen per label, not taken from the label's array position, so it must agree
			// with how loadOptionsAndValues indexes rowTwoOptions. Text that matches none of the
			// four writes nothing.
			saveSetting(StringDecoder.decode("", ""), 3);
		} else if (StringDecoder.decode("", "").equals((String) this.rowTwoValue.getText())) {
			saveSetting(StringDecoder.decode("", ""), 0);
		} else if (StringDecoder.decode("", "").equals((String) this.rowTwoValue.getText())) {
			saveSetting(StringDecoder.decode("", ""), 1);
		} else if (StringDecoder.decode("", "").equals((String) this.rowTwoValue.getText())) {
			saveSetting(StringDecoder.decode("", ""), 2);
		}
		// 第三排
		if (StringDecoder.decode("", "").equals((String) this.rowThreeValue.getText())) {
			saveSetting(StringDecoder.decode("", ""), 0);
		} else {
			saveSetting(StringDecoder.decode("", ""), 1);
		}
		// 第四排
		if (StringDecoder.decode("", "").equals((String) this.rowFourValue.getText())) {
			// Row four maps six labels to 0 through 5, in the order they are tested. Text that
			// matches none leaves the stored value unchanged.
			saveSetting(StringDecoder.decode("", ""), 0);
		} else if (StringDecoder.decode("", "").equals((String) this.rowFourValue.getText())) {
			saveSetting(StringDecoder.decode("", ""), 1);
		} else if (StringDecoder.decode("", "").equals((String) this.rowFourValue.getText())) {
			saveSetting(StringDecoder.decode("", ""), 2);
		} else if (StringDecoder.decode("", "").equals((String) this.rowFourValue.getText())) {
			saveSetting(StringDecoder.decode("", ""), 3);
		} else if (StringDecoder.decode("", "").equals((String) this.rowFourValue.getText())) {
			saveSetting(StringDecoder.decode("", ""), 4);
		} else if (StringDecoder.decode("", "").equals((String) this.rowFourValue.getText())) {
			saveSetting(StringDecoder.decode("", ""), 5);
		}

		// 第六排
		if (rowSixOptions[0].equals((String) this.rowSixValue.getText())) {
			saveSetting(StringDecoder.decode("", ""), 0);
			saveSetting(StringDecoder.decode("", ""), 10);
		} else if (rowSixOptions[1].equals((String) this.rowSixValue.getText())) {
			saveSetting(StringDecoder.decode("", ""), 1);
			saveSetting(StringDecoder.decode("", ""), 20);
		} else if (rowSixOptions[2].equals((String) this.rowSixValue.getText())) {
			saveSetting(StringDecoder.decode("", ""), 2);
			saveSetting(StringDecoder.decode("", ""), 30);
		} else if (rowSixOptions[3].equals((String) this.rowSixValue.getText())) {
			saveSetting(StringDecoder.decode("", ""), 3);
			saveSetting(StringDecoder.decode("", ""), 50);
		} else if (rowSixOptions[4].equals((String) this.rowSixValue.getText())) {
			saveSetting(StringDecoder.decode("", ""), 4);
			saveSetting(StringDecoder.decode("", ""), 60);
		}


		// 第五排
		if (StringDecoder.decode("", "").equals((String) this.rowFiveValue.getText())) {
			// Row five stores 0 for the decoded label and 1 for any other text. It is saved last,
			// after row six.
			saveSetting(StringDecoder.decode("", ""), 0);
		} else {
			saveSetting(StringDecoder.decode("", ""), 1);
		}
	}

	/**
	 * Attaches the click listeners to the arrow buttons and the D-pad key listeners to the row
	 * layouts. Needs bindViews and loadOptionsAndValues to have filled the fields before the first
	 * event arrives.
	 */
	public void setListeners() {
		SecurityGuard.verify(this);

		// The number passed to each listener selects the row in its onClick switch, from 0 for row
		// one to 5 for row six. Row six uses 5 and row five uses 4 even though they are attached
		// in the other order.
		rowOnePrevButton.setOnClickListener(new PrevButtonListener(0));
		rowOneNextButton.setOnClickListener(new NextButtonListener(0));
		rowTwoPrevButton.setOnClickListener(new PrevButtonListener(1));
		rowTwoNextButton.setOnClickListener(new NextButtonListener(1));
		rowThreePrevButton.setOnClickListener(new PrevButtonListener(2));
		rowThreeNextButton.setOnClickListener(new NextButtonListener(2));
		rowFourPrevButton.setOnClickListener(new PrevButtonListener(3));
		rowFourNextButton.setOnClickListener(new NextButtonListener(3));
		rowSixPrevButton.setOnClickListener(new PrevButtonListener(5));
		rowSixNextButton.setOnClickListener(new NextButtonListener(5));
		rowFivePrevButton.setOnClickListener(new PrevButtonListener(4));
		rowFiveNextButton.setOnClickListener(new NextButtonListener(4));

		// D-pad handler for row one. On key down, left or right steps the value with wraparound
		// and shows the pressed arrow. On key up, the normal arrow image is restored.
		rowOneLayout.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The text is read fresh on every event, so a change made by a click is seen by
				// the next key press.
				String rowOneText = (String) rowOneValue.getText();
				int index = 0;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_LEFT:
							// Finds the position of the shown text by scanning the whole array.
							// With duplicate labels the last match wins. If the text is null or
							// matches nothing, the index stays 0.
							for (int i = 0; i < rowOneOptions.length; i++) {
								if (rowOneText != null && rowOneText.equals(rowOneOptions[i])) index = i;
							}
							// Wraps from the first option to the last. For example, with three
							// options and the index at 0, left shows option 2; otherwise it shows
							// index - 1.
							rowOneValue.setText(index == 0 ? rowOneOptions[rowOneOptions.length - 1] : rowOneOptions[index - 1]);
							getRowOnePrevButton(SettingPlayActivity.this).setImageResource(R.drawable.arrow_left_pressed);
							break;
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							for (int i = 0; i < rowOneOptions.length; i++) {
								if (rowOneText != null && rowOneText.equals(rowOneOptions[i])) index = i;
							}
							// Wraps from the last option to the first. With three options and the
							// index at 2, right shows option 0; otherwise it shows index + 1.
							rowOneValue.setText(index == rowOneOptions.length - 1 ? rowOneOptions[0] : rowOneOptions[index + 1]);
							getRowOneNextButton(SettingPlayActivity.this).setImageResource(R.drawable.arrow_right_pressed);
							break;
						default:
							break;
					}
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					// Key up only restores the arrow image; the value already changed on key down,
					// so a press and release steps it once.
					switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_LEFT:
							getRowOnePrevButton(SettingPlayActivity.this).setImageResource(R.drawable.arrow_left_normal);
							break;
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							getRowOneNextButton(SettingPlayActivity.this).setImageResource(R.drawable.arrow_right_normal);
							break;
					}
				} else {
					return false;
				}
				// Every branch returns false, so the event is never marked as consumed and other
				// handlers still receive it.
				return false;
			}
		});

		// Same stepping and arrow-image logic as row one, applied to rowTwoValue and
		// rowTwoOptions.
		rowTwoLayout.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				String rowTwoText = (String) rowTwoValue.getText();
				int index = 0;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_LEFT:
							for (int i = 0; i < rowTwoOptions.length; i++) {
								if (rowTwoText != null && rowTwoText.equals(rowTwoOptions[i])) index = i;
							}
							rowTwoValue.setText(index == 0 ? rowTwoOptions[rowTwoOptions.length - 1] : rowTwoOptions[index - 1]);
							getRowTwoPrevButton(SettingPlayActivity.this).setImageResource(R.drawable.arrow_left_pressed);
							break;
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							for (int i = 0; i < rowTwoOptions.length; i++) {
								if (rowTwoText != null && rowTwoText.equals(rowTwoOptions[i])) index = i;
							}
							rowTwoValue.setText(index == rowTwoOptions.length - 1 ? rowTwoOptions[0] : rowTwoOptions[index + 1]);
							getRowTwoNextButton(SettingPlayActivity.this).setImageResource(R.drawable.arrow_right_pressed);
							break;
						default:
							break;
					}
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_LEFT:
							getRowTwoPrevButton(SettingPlayActivity.this).setImageResource(R.drawable.arrow_left_normal);
							break;
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							getRowTwoNextButton(SettingPlayActivity.this).setImageResource(R.drawable.arrow_right_normal);
							break;
					}
				} else {
					return false;
				}
				return false;
			}
		});
		// Same stepping and arrow-image logic as row one, applied to row three's fields.
		rowThreeLayout.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				String rowThreeText = (String) rowThreeValue.getText();
				int index = 0;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_LEFT:
							for (int i = 0; i < rowThreeOptions.length; i++) {
								if (rowThreeText != null && rowThreeText.equals(rowThreeOptions[i])) index = i;
							}
							rowThreeValue.setText(index == 0 ? rowThreeOptions[rowThreeOptions.length - 1] : rowThreeOptions[index - 1]);
							getRowThreePrevButton(SettingPlayActivity.this).setImageResource(R.drawable.arrow_left_pressed);
							break;
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							for (int i = 0; i < rowThreeOptions.length; i++) {
								if (rowThreeText != null && rowThreeText.equals(rowThreeOptions[i])) index = i;
							}
							rowThreeValue.setText(index == rowThreeOptions.length - 1 ? rowThreeOptions[0] : rowThreeOptions[index + 1]);
							getRowThreeNextButton(SettingPlayActivity.this).setImageResource(R.drawable.arrow_right_pressed);
							break;
						default:
							break;
					}
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_LEFT:
							getRowThreePrevButton(SettingPlayActivity.this).setImageResource(R.drawable.arrow_left_normal);
							break;
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							getRowThreeNextButton(SettingPlayActivity.this).setImageResource(R.drawable.arrow_right_normal);
							break;
					}
				} else {
					return false;
				}
				return false;
			}
		});
		// Same stepping and arrow-image logic as row one, applied to row four's fields.
		rowFourLayout.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				String rowFourText = (String) rowFourValue.getText();
				int index = 0;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_LEFT:

							for (int i = 0; i < rowFourOptions.length; i++) {
								if (rowFourText != null && rowFourText.equals(rowFourOptions[i])) index = i;
							}
							rowFourValue.setText(index == 0 ? rowFourOptions[rowFourOptions.length - 1] : rowFourOptions[index - 1]);
							getRowFourPrevButton(SettingPlayActivity.this).setImageResource(R.drawable.arrow_left_pressed);
							break;
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							for (int i = 0; i < rowFourOptions.length; i++) {
								if (rowFourText != null && rowFourText.equals(rowFourOptions[i])) index = i;
							}
							rowFourValue.setText(index == rowFourOptions.length - 1 ? rowFourOptions[0] : rowFourOptions[index + 1]);
							getRowFourNextButton(SettingPlayActivity.this).setImageResource(R.drawable.arrow_right_pressed);
							break;
						default:
							break;
					}
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_LEFT:
							getRowFourPrevButton(SettingPlayActivity.this).setImageResource(R.drawable.arrow_left_normal);
							break;
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							getRowFourNextButton(SettingPlayActivity.this).setImageResource(R.drawable.arrow_right_normal);
							break;
					}
				} else {
					return false;
				}
				return false;
			}
		});
		// Same stepping and arrow-image logic as row one, applied to row five's fields.
		rowFiveLayout.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				String rowFiveText = (String) rowFiveValue.getText();
				int index = 0;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_LEFT:

							for (int i = 0; i < rowFiveOptions.length; i++) {
								if (rowFiveText != null && rowFiveText.equals(rowFiveOptions[i])) index = i;
							}
							rowFiveValue.setText(index == 0 ? rowFiveOptions[rowFiveOptions.length - 1] : rowFiveOptions[index - 1]);
							getRowFivePrevButton(SettingPlayActivity.this).setImageResource(R.drawable.arrow_left_pressed);
							break;
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							for (int i = 0; i < rowFiveOptions.length; i++) {
								if (rowFiveText != null && rowFiveText.equals(rowFiveOptions[i])) index = i;
							}
							rowFiveValue.setText(index == rowFiveOptions.length - 1 ? rowFiveOptions[0] : rowFiveOptions[index + 1]);
							getRowFiveNextButton(SettingPlayActivity.this).setImageResource(R.drawable.arrow_right_pressed);
							break;
						default:
							break;
					}
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_LEFT:
							getRowFivePrevButton(SettingPlayActivity.this).setImageResource(R.drawable.arrow_left_normal);
							break;
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							getRowFiveNextButton(SettingPlayActivity.this).setImageResource(R.drawable.arrow_right_normal);
							break;
					}
				} else {
					return false;
				}
				return false;
			}
		});
		// Same stepping and arrow-image logic as row one, applied to row six's fields.
		rowSixLayout.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				String text = (String) rowSixValue.getText();
				int index = 0;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_LEFT:

							for (int i = 0; i < rowSixOptions.length; i++) {
								if (text != null && text.equals(rowSixOptions[i])) index = i;
							}
							rowSixValue.setText(index == 0 ? rowSixOptions[rowSixOptions.length - 1] : rowSixOptions[index - 1]);
							getRowSixPrevButton(SettingPlayActivity.this).setImageResource(R.drawable.arrow_left_pressed);
							break;
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							for (int i = 0; i < rowSixOptions.length; i++) {
								if (text != null && text.equals(rowSixOptions[i])) index = i;
							}
							rowSixValue.setText(index == rowSixOptions.length - 1 ? rowSixOptions[0] : rowSixOptions[index + 1]);
							getRowSixNextButton(SettingPlayActivity.this).setImageResource(R.drawable.arrow_right_pressed);
							break;
						default:
							break;
					}
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_LEFT:
							getRowSixPrevButton(SettingPlayActivity.this).setImageResource(R.drawable.arrow_left_normal);
							break;
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							getRowSixNextButton(SettingPlayActivity.this).setImageResource(R.drawable.arrow_right_normal);
							break;
					}
				} else {
					return false;
				}
				return false;
			}
		});
	}

	/**
	 * Click handler for a left arrow that moves its row one option back, wrapping from the first
	 * option to the last.
	 */
	private class PrevButtonListener implements View.OnClickListener {
		/**
		 * Row number from 0 to 5, fixed when setListeners creates the listener. It selects which
		 * TextView and option array onClick works on.
		 */
		private final int buttonRow;

		PrevButtonListener(int row) {
			buttonRow = row;
		}

		public void onClick(View v) {
			String text;
			int index;
			// Each case finds the position of the current text by a full scan, where the last
			// match wins and no match gives 0, and then shows the previous option. A buttonRow
			// outside 0 to 5 does nothing.
			switch (this.buttonRow) {
				case 0:
					text = (String) rowOneValue.getText();
					index = 0;
					for (int i = 0; i < rowOneOptions.length; i++) {
						if (text != null && text.equals(rowOneOptions[i])) index = i;
					}
					// With four options and the text at position 0, a click shows option 3; at
					// position 2 it shows option 1.
					rowOneValue.setText(index == 0 ? rowOneOptions[rowOneOptions.length - 1] : rowOneOptions[index - 1]);
					break;
				case 1:
					text = (String) rowTwoValue.getText();
					index = 0;
					for (int i = 0; i < rowTwoOptions.length; i++) {
						if (text != null && text.equals(rowTwoOptions[i])) index = i;
					}
					rowTwoValue.setText(index == 0 ? rowTwoOptions[rowTwoOptions.length - 1] : rowTwoOptions[index - 1]);
					break;
				case 2:
					text = (String) rowThreeValue.getText();
					index = 0;
					for (int i = 0; i < rowThreeOptions.length; i++) {
						if (text != null && text.equals(rowThreeOptions[i])) index = i;
					}
					rowThreeValue.setText(index == 0 ? rowThreeOptions[rowThreeOptions.length - 1] : rowThreeOptions[index - 1]);
					break;
				case 3:
					text = (String) rowFourValue.getText();
					index = 0;
					for (int i = 0; i < rowFourOptions.length; i++) {
						if (text != null && text.equals(rowFourOptions[i])) index = i;
					}
					rowFourValue.setText(index == 0 ? rowFourOptions[rowFourOptions.length - 1] : rowFourOptions[index - 1]);
					break;
				case 4:
					text = (String) rowFiveValue.getText();
					index = 0;
					for (int i = 0; i < rowFiveOptions.length; i++) {
						if (text != null && text.equals(rowFiveOptions[i])) index = i;
					}
					rowFiveValue.setText(index == 0 ? rowFiveOptions[rowFiveOptions.length - 1] : rowFiveOptions[index - 1]);
					break;
				case 5:
					text = (String) rowSixValue.getText();
					index = 0;
					for (int i = 0; i < rowSixOptions.length; i++) {
						if (text != null && text.equals(rowSixOptions[i])) index = i;
					}
					rowSixValue.setText(index == 0 ? rowSixOptions[rowSixOptions.length - 1] : rowSixOptions[index - 1]);
					break;
			}
		}
	}

	/**
	 * Click handler for a right arrow that moves its row one option forward, wrapping from the
	 * last option to the first. It uses the same row numbering and lookup as PrevButtonListener.
	 */
	private class NextButtonListener implements View.OnClickListener {
		private final int buttonRow;

		NextButtonListener(int row) {
			buttonRow = row;
		}

		public void onClick(View v) {
			String text;
			int index;
			switch (this.buttonRow) {
				case 0:
					text = (String) rowOneValue.getText();
					index = 0;
					for (int i = 0; i < rowOneOptions.length; i++) {
						if (text != null && text.equals(rowOneOptions[i])) index = i;
					}
					// With four options and the text at position 3, a click shows option 0; at
					// position 1 it shows option 2. Text that matches no option counts as position
					// 0, so the click shows option 1.
					rowOneValue.setText(index == rowOneOptions.length - 1 ? rowOneOptions[0] : rowOneOptions[index + 1]);
					break;
				case 1:
					text = (String) rowTwoValue.getText();
					index = 0;
					for (int i = 0; i < rowTwoOptions.length; i++) {
						if (text != null && text.equals(rowTwoOptions[i])) index = i;
					}
					rowTwoValue.setText(index == rowTwoOptions.length - 1 ? rowTwoOptions[0] : rowTwoOptions[index + 1]);
					break;
				case 2:
					text = (String) rowThreeValue.getText();
					index = 0;
					for (int i = 0; i < rowThreeOptions.length; i++) {
						if (text != null && text.equals(rowThreeOptions[i])) index = i;
					}
					rowThreeValue.setText(index == rowThreeOptions.length - 1 ? rowThreeOptions[0] : rowThreeOptions[index + 1]);
					break;
				case 3:
					text = (String) rowFourValue.getText();
					index = 0;
					for (int i = 0; i < rowFourOptions.length; i++) {
						if (text != null && text.equals(rowFourOptions[i])) index = i;
					}
					rowFourValue.setText(index == rowFourOptions.length - 1 ? rowFourOptions[0] : rowFourOptions[index + 1]);
					break;
				case 4:
					text = (String) rowFiveValue.getText();
					index = 0;
					for (int i = 0; i < rowFiveOptions.length; i++) {
						if (text != null && text.equals(rowFiveOptions[i])) index = i;
					}
					rowFiveValue.setText(index == rowFiveOptions.length - 1 ? rowFiveOptions[0] : rowFiveOptions[index + 1]);
					break;
				case 5:
					text = (String) rowSixValue.getText();
					index = 0;
					for (int i = 0; i < rowSixOptions.length; i++) {
						if (text != null && text.equals(rowSixOptions[i])) index = i;
					}
					rowSixValue.setText(index == rowSixOptions.length - 1 ? rowSixOptions[0] : rowSixOptions[index + 1]);
					break;
			}
		}
	}
}
