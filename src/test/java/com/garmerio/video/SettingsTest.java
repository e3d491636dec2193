/*
 * Robolectric tests that build the settings-related screens on a 1280x720 landscape TV
 * configuration. Each test drives its screen through remote keys, clicks and direct calls, then
 * checks row texts, started intents, broadcasts, toasts, dialogs and stored data. The shadow of
 * the shared application records every broadcast and started activity. Tests therefore take a
 * count before an action and compare against it, rather than asserting totals.
 * getNextStartedActivity removes the intent it returns, so each call sees only activities started
 * after the previous call.
 */
package com.garmerio.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.garmerio.video.activity.AboutActivity;
import com.garmerio.video.activity.ClearActivity;
import com.garmerio.video.activity.CrashActivity;
import com.garmerio.video.activity.EmpowerActivity;
import com.garmerio.video.activity.HomeActivity;
import com.garmerio.video.activity.OtherActivity;
import com.garmerio.video.activity.SettingPlayActivity;
import com.garmerio.video.activity.SettingWallpaperActivity;
import com.garmerio.video.server.AIOpenService;
import com.garmerio.video.server.VoiceCommandReceiver;
import com.garmerio.video.vod.db.Album;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.List;

import app.AppUtils;
import dao.AlbumDao;

/** Playback and other settings, background choice, about, clear, crash screen, activation and voice entry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class SettingsTest {

    /**
     * The application that the helpers read from: its shadow collects the broadcasts, started
     * activities and services, and its files and cache folders hold the test files.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Reset before every test so that each one starts from the same toast timing state, since
        // several tests count or expect toasts.
        AppUtils.lastToastTime = 0;
    }

    /** A remote's key on a row: the row takes the focus (a TV has no touch mode) and the screen dispatches the key. */
    private static void press(View row, int keyCode) {
        // The assertion fails the test if the row cannot take focus, because a key dispatched to
        // the activity goes to whichever view holds focus and would otherwise act on the wrong
        // row.
        assertTrue(row.requestFocusFromTouch());
        ((Activity) row.getContext()).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /**
     * Sends only the key-up, with no focus change, so it must follow a press on the same row; the
     * tests use it to see an arrow icon switch back when the key is let go.
     */
    private static void release(View row, int keyCode) {
        ((Activity) row.getContext()).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private static int imageOf(ImageButton button) {
        // ImageView keeps the id passed to setImageResource in its private field mResource;
        // reading it is the only way to compare which drawable an arrow currently shows.
        return ReflectionHelpers.getField(button, "mResource");
    }

    private String[] array(int id) {
        // Loads a string array by its raw resource id, so the expected row values come from the
        // same resources the screen reads.
        return app.getResources().getStringArray(id);
    }

    private List<Intent> broadcasts() {
        // All broadcasts sent through the application so far, oldest first; callers note the size
        // before an action and read the new entries from that index.
        return shadowOf(app).getBroadcastIntents();
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving the clock, so callbacks
        // posted from other threads get handled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Album album(String id, int type) {
        // Only the id and type id are set; the type decides which personal list the store files
        // the album under.
        Album album = new Album();
        album.setAlbumId(id);
        album.setTypeId(type);
        return album;
    }

    private static void write(File file) throws Exception {
        try (FileWriter writer = new FileWriter(file)) {
            // Any content works; the file only needs to exist and be non-empty so a later deletion
            // can be seen.
            writer.write("data");
        }
    }

    // six rows from their arrays, DPAD and arrows cycle, pressed icons, BACK saves and finishes
    @Test
    public void playSettingsRowsCycleAndBackFinishes() {
        // setup() runs the activity through create, start, resume and visible, so the rows have
        // loaded their stored values before the checks.
        SettingPlayActivity screen = Robolectric.buildActivity(SettingPlayActivity.class).setup().get();
        String[] decoders = array(0x7f03000e);
        String[] players = array(0x7f03000c);
        // With nothing stored, every row starts at index 0 of its own array.
        assertEquals(decoders[0], screen.rowOneValue.getText());
        assertEquals(array(0x7f030007)[0], screen.rowThreeValue.getText());
        assertEquals(array(0x7f03000b)[0], screen.rowFourValue.getText());
        assertEquals(array(0x7f03000a)[0], screen.rowFiveValue.getText());

        // DPAD_RIGHT on a focused row steps its value forward by one, from index 0 to index 1
        // here.
        press(screen.rowOneLayout, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(decoders[1], screen.rowOneValue.getText());
        // While the key is held the next arrow shows a different drawable from the one it shows
        // after release; the same holds for the previous arrow with DPAD_LEFT.
        assertEquals(0x7f08016d, imageOf(screen.rowOneNextButton));
        release(screen.rowOneLayout, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(0x7f08016e, imageOf(screen.rowOneNextButton));
        press(screen.rowOneLayout, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0x7f08016b, imageOf(screen.rowOnePrevButton));
        release(screen.rowOneLayout, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0x7f08016c, imageOf(screen.rowOnePrevButton));

        // Clicking a row's arrow steps it exactly as the matching DPAD key does.
        screen.rowTwoNextButton.performClick();
        assertEquals(players[1], screen.rowTwoValue.getText());

        // Only the key-up of BACK is sent; the screen finishes on it.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void playSettingsRowsWrapAroundBothWays() {
        SettingPlayActivity screen = Robolectric.buildActivity(SettingPlayActivity.class).setup().get();
        String[] steps = array(0x7f030009);
        String[] players = array(0x7f03000c);
        // Stepping left from index 0 wraps to the last entry, and stepping right from the last
        // entry wraps to index 0. Both ways are checked on row six with keys and on row two with
        // arrow clicks.
        press(screen.rowSixLayout, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(steps[steps.length - 1], screen.rowSixValue.getText());
        press(screen.rowSixLayout, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(steps[0], screen.rowSixValue.getText());
        screen.rowTwoPrevButton.performClick();
        assertEquals(players[players.length - 1], screen.rowTwoValue.getText());
        screen.rowTwoNextButton.performClick();
        assertEquals(players[0], screen.rowTwoValue.getText());
    }

    // four rows, the background item, BACK, the restart after row 1, the broadcast after row 4
    @Test
    public void otherSettingsOpenBackgroundRestartAndBroadcast() {
        // The controller is kept so the test can later end the activity's lifecycle and see what
        // it sends on destroy.
        ActivityController<OtherActivity> controller = Robolectric.buildActivity(OtherActivity.class).setup();
        OtherActivity screen = controller.get();
        String[] themes = array(0x7f030015);
        String[] qualities = array(0x7f030016);
        assertEquals(themes[0], screen.valueText1.getText());
        assertEquals(qualities[0], screen.valueText2.getText());
        assertEquals(qualities[0], screen.valueText3.getText());
        // Row four starts at index 1 of its array, while rows two and three start at index 0.
        assertEquals(qualities[1], screen.valueText4.getText());

        // The background item opens the picture chooser. Taking that intent here leaves only the
        // restart intent for the next call.
        screen.wallpaperItem.performClick();
        assertEquals(SettingWallpaperActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        press(screen.rowLayout1, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(themes[1], screen.valueText1.getText());
        // Row four goes from index 1 to index 2.
        screen.nextButton4.performClick();
        assertEquals(qualities[2], screen.valueText4.getText());
        // Because row one changed, BACK restarts the home screen with FLAG_ACTIVITY_CLEAR_TASK
        // instead of finishing this screen, so isFinishing stays false.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(screen.isFinishing());

        // The row-four change is announced only when the activity is destroyed, as exactly one
        // extra broadcast.
        int before = broadcasts().size();
        controller.pause().stop().destroy();
        assertEquals(before + 1, broadcasts().size());
        assertEquals("", broadcasts().get(before).getStringExtra(""));
    }

    @Test
    public void otherSettingsBackWithoutChangeFinishesQuietly() {
        ActivityController<OtherActivity> controller = Robolectric.buildActivity(OtherActivity.class).setup();
        // With no row changed, BACK just finishes, starts nothing and sends nothing on destroy.
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(controller.get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        int before = broadcasts().size();
        controller.pause().stop().destroy();
        assertEquals(before, broadcasts().size());
    }

    // the default and the pictures of the files folder; the choice is broadcast to the home screens
    @Test
    public void backgroundChoiceIsBroadcast() throws Exception {
        // A real 8x8 PNG is written to the files folder so the chooser finds a readable picture.
        // The text file next to it is one the list has to leave out.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "sea.png"))) {
            out.write(png.toByteArray());
        }
        write(new File(app.getFilesDir(), "notes.txt"));
        SettingWallpaperActivity screen = Robolectric.buildActivity(SettingWallpaperActivity.class).setup().get();
        ListView list = screen.wallpaperList;
        // Two entries: the default at position 0, then sea.png; notes.txt is not listed.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.wallpaper_default), list.getAdapter().getItem(0));

        // Choosing position 1 broadcasts the chosen file's name and then closes the chooser.
        shadowOf(list).performItemClick(1);
        Intent chosen = broadcasts().get(broadcasts().size() - 1);
        assertEquals("", chosen.getAction());
        assertEquals("sea.png", chosen.getStringExtra(""));
        assertTrue(screen.isFinishing());
    }

    // the about screen shows its layout
    @Test
    public void aboutShowsItsLayout() {
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Only checks that the layout inflated; the screen has no behaviour to drive.
        assertNotNull(screen.imageView);
        assertNotNull(screen.findViewById(R.id.menu_btn).getBackground());
    }

    // each album button empties its own type only
    @Test
    public void clearAlbumButtonsEmptyTheirTypes() {
        // One album of each type 0, 1 and 2 is saved before the screen opens. Each button must
        // then remove only its own type.
        AlbumDao store = new AlbumDao(app);
        for (int type = 0; type < 3; type++) store.saveAlbum(album("a" + type, type));
        ClearActivity screen = Robolectric.buildActivity(ClearActivity.class).setup().get();

        // imageLayout empties type 1, historyLayout type 2 and videoLayout type 0; the first click
        // also shows a toast.
        screen.imageLayout.performClick();
        assertTrue(store.queryByType(1).isEmpty());
        assertEquals(1, store.queryByType(0).size());
        assertEquals(1, store.queryByType(2).size());
        assertNotNull(ShadowToast.getLatestToast());
        screen.historyLayout.performClick();
        assertTrue(store.queryByType(2).isEmpty());
        assertEquals(1, store.queryByType(0).size());
        screen.videoLayout.performClick();
        assertTrue(store.queryByType(0).isEmpty());
    }

    // cache, background, app data and all at once
    @Test
    public void clearFilesBackgroundAppDataAndAll() throws Exception {
        ClearActivity screen = Robolectric.buildActivity(ClearActivity.class).setup().get();
        File cached = new File(app.getCacheDir(), "cached.tmp");
        write(cached);
        // The cache button deletes the files in the cache folder.
        screen.cacheLayout.performClick();
        assertFalse(cached.exists());

        int before = broadcasts().size();
        // accountLayout resets the background by broadcasting; the first new broadcast after the
        // click is the one checked.
        screen.accountLayout.performClick();
        assertEquals("", broadcasts().get(before).getStringExtra(""));

        File kept = new File(app.getFilesDir(), "kept.log");
        write(kept);
        write(new File(app.getCacheDir(), "again.tmp"));
        Hawk.put("setting", 3);
        // App data clears the files folder, empties the cache folder and wipes the Hawk store, so
        // the stored value falls back to the default 0.
        screen.appDataLayout.performClick();
        assertFalse(kept.exists());
        assertEquals(0, app.getCacheDir().list().length);
        assertEquals(0, (int) Hawk.get("setting", 0));

        AlbumDao store = new AlbumDao(app);
        for (int type = 0; type < 3; type++) store.saveAlbum(album("b" + type, type));
        write(kept);
        // Clear-all removes every album type from the store and the files again.
        screen.clearAllView.performClick();
        for (int type = 0; type < 3; type++) assertTrue(store.queryByType(type).isEmpty());
        assertFalse(kept.exists());
    }

    // an uncaught exception opens the crash screen, which shows the trace and restarts the app
    @Test
    public void crashScreenShowsTraceAndRestarts() {
        // The handler is called directly rather than by letting a thread die. The one the app
        // installed starts the crash screen and leaves the test thread running.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Intent crash = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashActivity.class.getName(), crash.getComponent().getClassName());
        // The crash screen is built from the intent it was started with, so it has the trace to
        // show.
        CrashActivity screen = Robolectric.buildActivity(CrashActivity.class, crash).setup().get();

        screen.detailButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("boom"));
        // The trace dialog shows the exception message and hides its negative button.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        // Restart opens the home screen and finishes the crash screen.
        screen.restartButton.performClick();
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    // a report with no upload address set closes its uploading dialog and says so
    @Test
    public void reportWithNoUploadAddressClosesTheUploadingDialog() {
        CrashActivity screen = Robolectric.buildActivity(CrashActivity.class).setup().get();
        int toasts = ShadowToast.shownToastCount();
        // showUploading sets AppUtils.loadingDialog; the report path has to clear it and show
        // exactly one toast.
        screen.showUploading();
        screen.saveAndReport("trace", new File(app.getFilesDir(), "crash.log"));
        assertNull(AppUtils.loadingDialog);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    // the stored expiry state; a code goes to the server, which is not there: the error path
    @Test
    public void activationShowsStateAndEndsInErrorPath() throws Exception {
        EmpowerActivity screen = Robolectric.buildActivity(EmpowerActivity.class).setup().get();
        // The stored expiry text is shown as soon as the screen opens.
        assertEquals(View.VISIBLE, screen.tvexpire.getVisibility());
        screen.etCode.setText("123456");
        screen.btSubmit.performClick();
        // The submit request answers on another thread. The loop polls up to 50 times at 100 ms,
        // about five seconds, idling the main looper each time so the posted result can show its
        // toast, and stops at the first toast.
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        assertNotNull(ShadowToast.getLatestToast());
    }

    // the spoken text's charset name is hidden, so it decodes to "" and the receiver ends quietly
    @Test
    public void voiceCommandWithHiddenCharsetEndsQuietly() {
        int before = broadcasts().size();
        // The receiver is called directly; it must neither broadcast nor start an activity.
        new VoiceCommandReceiver().onReceive(app, new Intent("").putExtra("", "hello"));
        assertEquals(before, broadcasts().size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // the service keeps itself started and holds its registered receiver until it ends
    @Test
    public void remoteOpenServiceRegistersItsReceiver() {
        // create() runs only onCreate. That alone registers the receiver and has the service start
        // itself.
        ServiceController<AIOpenService> controller = Robolectric.buildService(AIOpenService.class).create();
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("")));
        assertEquals(AIOpenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Destroying the service unregisters its receiver.
        controller.destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("")));
    }
}
