/*
 * Robolectric tests drive OldHomeActivity on a landscape television-sized screen, with a fresh
 * activity for every test. Each test pokes the activity's fields or views directly, then runs the
 * paused main looper and checks dialogs, toasts, focus and started intents through Robolectric
 * shadows. The three helpers cover these steps: idle lets delayed main-thread work run without
 * real waiting, findText locates a view by its visible text, and nextStarted takes the next intent
 * the activity launched. Tests that count toasts first reset ShadowToast and zero
 * AppUtils.lastToastTime, so each test starts from the same toast state.
 */
package com.garmerio.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmerio.video.activity.OldHomeActivity;
import com.garmerio.video.activity.UserActivity;
import com.garmerio.video.vod.domain.VodTypeBean;
import com.garmerio.video.vod.type.VodTypeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import app.AppUtils;
import app.home.HomeFragment;
import app.home.SecondHomeFragment;

/** The second home screen: OldHomeActivity with its two pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class OldHomeTest {

    /**
     * Kept so tests can drive later lifecycle steps on the same activity, such as pause and resume
     * or a full destroy.
     */
    private ActivityController<OldHomeActivity> controller;
    private OldHomeActivity home;

    @Before
    public void setUp() {
        // Zeroed before the activity is built, so any toast shown during startup meets the same
        // starting value in every test.
        AppUtils.lastToastTime = 0;
        // setup() runs create, start, resume and makes the window visible, so views are laid out
        // and focusable before any test touches them.
        controller = Robolectric.buildActivity(OldHomeActivity.class).setup();
        home = controller.get();
        // One second of looper time lets posted startup work, including the first clock tick, run
        // before the assertions.
        idle(1);
    }

    private static void idle(int seconds) {
        // Advances the paused main looper's clock by the given seconds and runs every task due
        // within it; idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Depth-first search that returns the first TextView, in child order, whose text equals the
     * given string, or null if none matches; contentEquals compares any CharSequence, so styled
     * text also matches.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private Intent nextStarted() {
        // The shadow hands each started intent out once, so a second call returns the next one or
        // null; tests use null to prove that nothing was launched.
        return shadowOf(home).getNextStartedActivity();
    }

    // Clock with its blinking colon, date, marquee and background.
    @Test
    public void screenShowsClockMarqueeAndBackground() {
        // The clock text must be digits, three spaces, digits, for example "12   05".
        assertTrue(home.clockText.getText().toString().matches("\\d+   \\d+"));
        assertTrue(home.dateText.getText().length() > 0);
        // The visibility is read, one second passes, and it must differ, which shows that the
        // colon toggles on each tick.
        int blink = home.blinkTextView.getVisibility();
        idle(1);
        assertNotEquals(blink, home.blinkTextView.getVisibility());
        assertEquals(home.getString(R.string.app_name), home.marqueeText.getText().toString());
        assertTrue(home.backgroundLayout.getBackground() instanceof BitmapDrawable);
    }

    // The clock stops ticking once the screen is destroyed.
    @Test
    public void destroyStopsTheClock() {
        // Message 5 must be pending while the screen lives and gone after destroy, so the tick
        // does not keep posting itself once the activity is torn down.
        assertTrue(home.eventHandler.hasMessages(5));
        controller.pause().stop().destroy();
        assertFalse(home.eventHandler.hasMessages(5));
    }

    // The category row shows the types and opens one; a locked one asks for its password.
    @Test
    public void categoryRowOpensTypeOrAsksPassword() {
        // Two types are parsed; only the second carries a type_pwd, which makes it the locked one.
        home.applyTypesJson("[{\"name\":\"Movies\",\"type_id\":1},{\"name\":\"Kids\",\"type_id\":2,\"type_pwd\":\"42\"}]");
        idle(1);
        assertEquals(2, home.categoryAdapter.getItemCount());
        assertNotNull(findText(home.recyclerView, "Movies"));
        // Clicking the row found by its title starts VodTypeActivity, and the clicked VodTypeBean
        // travels in the intent as a Serializable extra with typeId 1.
        findText(home.recyclerView, "Movies").performClick();
        Intent opened = nextStarted();
        assertEquals(VodTypeActivity.class.getName(), opened.getComponent().getClassName());
        VodTypeBean type = (VodTypeBean) opened.getExtras().getSerializable("");
        assertEquals(1, type.typeId);

        // Position 1 is the locked "Kids" type: a dialog opens and no activity starts until a
        // password is given.
        home.onItemClick(1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted());
    }

    // The session refresh runs on every resume and ends in its error toast here.
    @Test
    public void resumeRefreshesSessionToError() {
        // Three seconds let the startup refresh finish, so the reset below clears its toasts and
        // only the resume's own toast is counted.
        idle(3);
        ShadowToast.reset();
        AppUtils.lastToastTime = 0;
        // Pausing and resuming runs onResume again, which starts the session refresh once more.
        controller.pause().resume();
        idle(1);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    // BACK asks before leaving; its cancel button only closes the question.
    @Test
    public void backShowsExitDialog() {
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The cancel button is found by its label inside the dialog's window, since the dialog has
        // no reference held by the test.
        findText(dialog.getWindow().getDecorView(), home.getString(R.string.exit_cancel)).performClick();
        assertTrue(!dialog.isShowing());
        assertTrue(!home.isFinishing());
    }

    // A newer version offers the update; accepting asks for the storage permission first.
    @Test
    public void updateDialogAsksPermission() {
        // The update fields are set directly, then message 4 on uiHandler shows the update dialog
        // built from them.
        home.updateDescription = "fixes";
        home.downloadUrl = "";
        home.uiHandler.sendEmptyMessage(4);
        idle(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        // Accepting records a permission request on the shadow; the download itself waits for that
        // permission.
        assertNotNull(shadowOf(home).getLastRequestedPermission());
    }

    // A failed update download closes its progress dialog and says so.
    @Test
    public void failedUpdateDownloadClosesProgress() throws Exception {
        // An address that no server answers makes the download fail away from the main thread, so
        // the loop below sleeps and drains the main looper up to 50 times of 20 ms until the
        // progress dialog closes.
        home.downloadUrl = "no-server";
        home.checkPermissionAndDownload();
        assertTrue(home.progressDialog.isShowing());
        ShadowToast.reset();
        AppUtils.lastToastTime = 0;
        for (int i = 0; i < 50 && home.progressDialog.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(home.progressDialog.isShowing());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    // Two pages, page 0 shown with its six tiles; the second tab turns to page 1.
    @Test
    public void tabSwitchShowsSecondPage() {
        // The pager holds exactly two pages and starts on page 0 with the first tab checked.
        assertEquals(2, home.viewPager.getAdapter().getCount());
        assertEquals(0, home.viewPager.getCurrentItem());
        assertTrue(home.firstRadio.isChecked());
        assertEquals(6, home.firstFragment.posterImages.length);
        assertTrue(home.firstFragment.posterImages[5].isShown());

        // Clicking the second tab turns the pager to page 1, updates the static currentPageIndex
        // and animates the indicator.
        home.secondRadio.performClick();
        idle(1);
        assertEquals(1, home.viewPager.getCurrentItem());
        assertEquals(1, OldHomeActivity.currentPageIndex);
        assertTrue(home.secondRadio.isChecked());
        assertTrue(home.secondFragment.posterViews[0].isShown());
        assertNotNull(home.indicatorView.getAnimation());
    }

    // A page turned without the tab focuses its first poster, and the frame follows;
    // focusing a tab hides the frames.
    @Test
    public void pageTurnFocusesPosterAndTabFocusHidesFrame() {
        // setCurrentItem with smoothScroll false turns the page at once, without touching the
        // tabs, so focus moves to the first poster of page 1.
        home.viewPager.setCurrentItem(1, false);
        idle(1);
        SecondHomeFragment second = home.secondFragment;
        assertTrue(second.posterViews[0].isFocused());
        assertEquals(View.VISIBLE, second.focusBorder.getVisibility());

        // Focusing a tab hides the page's focus frame, because no tile holds focus any more.
        home.secondRadio.requestFocus();
        idle(1);
        assertEquals(View.GONE, second.focusBorder.getVisibility());
    }

    // Focus raises a tile's title and the frame; it falls back when focus leaves.
    @Test
    public void tileFocusShowsTitleAndFrame() {
        HomeFragment page = home.firstFragment;
        assertEquals(View.GONE, page.itemTitles[0].getVisibility());
        // Focusing container 0 shows its title and the frame; moving focus to container 1 hides
        // title 0 and shows title 1, so only the focused tile's title is visible at a time.
        page.itemContainers[0].requestFocus();
        assertEquals(View.VISIBLE, page.itemTitles[0].getVisibility());
        assertEquals(View.VISIBLE, page.focusBorder.getVisibility());
        page.itemContainers[1].requestFocus();
        assertEquals(View.GONE, page.itemTitles[0].getVisibility());
        assertEquals(View.VISIBLE, page.itemTitles[1].getVisibility());
    }

    // Without a login every click (tiles, search, history, user) shows a toast and opens the account page.
    @Test
    public void tileClicksNeedLogin() {
        HomeFragment page = home.firstFragment;
        // Each of the four views gets a fresh toast state and must both open UserActivity and show
        // exactly one toast, since no user is logged in.
        for (View view : new View[]{page.itemContainers[0], page.searchIcon, page.historyIcon, page.userIcon}) {
            ShadowToast.reset();
            AppUtils.lastToastTime = 0;
            view.performClick();
            idle(1);
            // nextStarted consumes the intent, so each loop pass sees only the launch caused by
            // its own click.
            assertEquals(UserActivity.class.getName(), nextStarted().getComponent().getClassName());
            assertEquals(1, ShadowToast.shownToastCount());
        }
    }

    // An entry's access request runs to its error path; recommendations bind at most six tiles.
    @Test
    public void entryRequestFailsAndRecommendBindsSix() {
        HomeFragment page = home.firstFragment;
        ShadowToast.reset();
        AppUtils.lastToastTime = 0;
        // Entry 6 sends an access request that fails in the test environment, so exactly one toast
        // shows and nothing starts.
        page.handleEntry(6);
        idle(1);
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(nextStarted());

        // Builds seven entries, "Tile 0" to "Tile 6", each with weight "1", one more than the page
        // has tiles.
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (int i = 0; i < 7; i++) {
            json.append(i > 0 ? "," : "").append("{\"tjinfo\":\"Tile ").append(i).append("\",\"tjwei\":\"1\"}");
        }
        page.bindRecommend(json.append("]}").toString());
        // The list keeps all seven entries, but only the six tiles are bound, so tile 5 shows
        // "Tile 5" and "Tile 6" has no tile.
        assertEquals("Tile 5", page.itemTitles[5].getText().toString());
        assertEquals(7, page.recommendList.size());
    }

    // A tile granted before its recommendations came warns, as one past the list does.
    @Test
    public void grantedTileWithNoRecommendationsWarns() throws Exception {
        HttpServer server = VipTest.answering("{\"\":200}"); // every field name is hidden: the code reads 200
        try {
            HomeFragment page = home.firstFragment;
            // A null list with accessState 1 stands for a tile whose access was granted before its
            // recommendations arrived.
            page.recommendList = null;
            page.accessState = 1;
            ShadowToast.reset();
            AppUtils.lastToastTime = 0;
            // The request goes to the local server's port with entry index 0, so the answer comes
            // back from another thread.
            page.openRecommend("http://localhost:" + server.getAddress().getPort() + "/", "", "", 0);
            // Polls up to 100 times, draining due main-looper work and sleeping 20 ms, about two
            // seconds in all, until the warning toast appears.
            for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
                idle(0);
                Thread.sleep(20);
            }
            assertEquals(1, ShadowToast.shownToastCount());
            assertNull(nextStarted());
        } finally {
            // Stopped in finally, so the port is released even when an assertion fails.
            server.stop(0);
        }
    }
}
