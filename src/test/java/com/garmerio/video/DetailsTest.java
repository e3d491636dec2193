/*
 * Exercises the new and the legacy video detail screens. Each is launched with its string extras
 * put under one StringDecoder.decode key, its own detail request fails, and the test then pushes a
 * JSON detail body in: through DetailDeliverRunnable for the new screen, or handleDetailResponse
 * for the legacy one. An AlbumDao opened in setUp and closed in tearDown backs favourites and play
 * history, so a test can seed history before launch and check what a button saved. awaitToast
 * polls the looper with short sleeps so work finishing on other threads can post its toast, and
 * detail() builds the two-source, twelve-episode body every test uses.
 */
package com.garmerio.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garmerio.video.vod.db.Album;
import com.garmerio.video.vod.domain.VodDataInfo;
import com.garmerio.video.vod.detail.DetailCallback;
import com.garmerio.video.vod.detail.DetailDeliverRunnable;
import com.garmerio.video.vod.detail.NewVodDetailsActivity;
import com.garmerio.video.vod.detail.VodDetailsActivity;
import com.garmerio.video.vod.player.VideoPlayerActivity;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.AppUtils;
import app.vod.ui.VodDataAdapter;
import dao.AlbumDao;
import decoder.StringDecoder;

/** The two video detail screens, started as their callers start them (every extra under its hidden key). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class DetailsTest {

    /**
     * A fresh DAO on the Robolectric application for each test; tests check rows with
     * exists(albumId, type).
     */
    private AlbumDao albums;

    @Before
    public void setUp() {
        albums = new AlbumDao(RuntimeEnvironment.getApplication());
        AppUtils.lastToastTime = 0; // the toast helper drops a repeat of the last text within a second
    }

    @After
    public void tearDown() {
        albums.close();
        AppUtils.dismissDialog(); // one static of AppUtils: a test may end with it up
    }

    // ---- NewVodDetailsActivity

    @Test
    public void newDetailsShowTheRequestErrorThenTheDetailWithPlayerAndRows() throws Exception {
        // All four values are put under the same key, so by the rule in intent() only "detail/1"
        // stays in the intent.
        NewVodDetailsActivity screen = newDetails("http://x/tj", "HD", "MOVIE", "detail/1");
        // The failed request's toast text is read from the app's popup_text view.
        assertEquals(screen.getString(R.string.video_info_fetch_error), awaitToast());
        assertNull(AppUtils.loadingDialog); // the error closes the loading dialog
        // The player fragment is attached in player_container and is the same object as
        // playerController.
        assertSame(screen.playerController, screen.getSupportFragmentManager().findFragmentById(R.id.player_container));

        // An empty password, so the detail shows at once with no prompt.
        deliver(screen, detail(""));
        assertEquals("Harbour", text(screen, R.id.tv_title));
        assertTrue(text(screen, R.id.txt_director).contains("Ann"));
        // Two sources from videolist, twelve episodes in the episode adapter, and two pages to
        // split them over.
        assertEquals(2, screen.sourceAdapter.getItemCount());
        assertEquals(2, screen.pageAdapter.getItemCount());
        assertEquals(12, screen.episodeAdapter.getItemCount());
        // lv_episodes holds the one recommended title from about.similary, not the episodes.
        assertEquals(1, ((GridView) screen.findViewById(R.id.lv_episodes)).getAdapter().getCount());
        assertEquals(1, screen.vipFlag); // an empty password

        screen.findViewById(R.id.bt_episode).performClick();
        // The episode button opens a popup whose intro text comes from the detail's intro field.
        assertTrue(screen.episodePopup.isShowing());
        assertTrue(((TextView) screen.popupView.findViewById(R.id.txt_intro)).getText().toString().contains("A story"));
    }

    @Test
    public void aRecommendedTitleLoadsIntoOnePlayer() throws Exception {
        NewVodDetailsActivity screen = newDetails("detail/1");
        deliver(screen, detail(""));
        ((GridView) screen.findViewById(R.id.lv_episodes)).performItemClick(null, 0, 0);
        idle();
        // Opening a recommended title keeps one fragment in the manager, and it is still
        // playerController, so no second player is added.
        assertEquals(1, screen.getSupportFragmentManager().getFragments().size());
        assertSame(screen.playerController, screen.getSupportFragmentManager().findFragmentById(R.id.player_container));
    }

    @Test
    public void newDetailsResumeTheSourceAndPositionOfThePlayHistory() throws Exception {
        // History for album v1 with type id 2, source 1 and episode 3, plus a saved position of
        // 90000.
        Album history = album(2, 1, 3);
        history.setCollectionTime(90000);
        albums.saveAlbum(history);
        NewVodDetailsActivity screen = newDetails("detail/1");
        deliver(screen, detail(""));
        // The screen takes the source index, the adapter's selection and the position from the
        // saved album.
        assertEquals(1, screen.sourceIndex);
        assertEquals(1, screen.sourceAdapter.selectedIndex);
        assertEquals(90000, screen.collectionTime);
        // (the episode goes to the player in a bundle whose keys are all hidden, and comes back as another value)
    }

    @Test
    public void theFavouriteButtonSavesThenRemovesTheAlbum() throws Exception {
        NewVodDetailsActivity screen = newDetails(""); // the album type equals the hidden value: favourite
        deliver(screen, detail(""));
        View favourite = screen.findViewById(R.id.bt_favorite);
        // With this extra the favourite button is shown and the subscribe button is hidden.
        assertEquals(View.VISIBLE, favourite.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.bt_subscribe).getVisibility());

        // The first click saves album v1 under type 1 and changes the art; the second click
        // deletes it and changes the art back.
        favourite.performClick();
        assertTrue(albums.exists("v1", 1));
        assertSameArt(R.drawable.guide_playing, favourite.getBackground());
        favourite.performClick();
        assertFalse(albums.exists("v1", 1));
        assertSameArt(R.drawable.guide_a_edit, favourite.getBackground());
    }

    @Test
    public void backLeavesFullscreenFirstThenTheScreen() throws Exception {
        NewVodDetailsActivity screen = newDetails("detail/1");
        deliver(screen, detail(""));
        // Fullscreen hides the side panel and stretches the player container to MATCH_PARENT
        // width.
        screen.findViewById(R.id.btn_fullscreen).performClick();
        assertTrue(screen.isFullscreen);
        assertEquals(View.GONE, screen.findViewById(R.id.panel_player).getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, screen.findViewById(R.id.player_container).getLayoutParams().width);

        // The first BACK only leaves fullscreen; the second one finishes the screen.
        screen.onBackPressed();
        assertFalse(screen.isFullscreen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.panel_player).getVisibility());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    // ---- the content password

    @Test
    public void aPasswordIsAskedAndAWrongOneClosesTheScreen() throws Exception {
        NewVodDetailsActivity wrong = newDetails("detail/1");
        // This clears the request's error toast so the next awaitToast can read the password
        // result.
        awaitToast(); // the request's own error
        deliver(wrong, detail("4321"));
        assertEquals("", text(wrong, R.id.tv_title)); // nothing shown before the password
        // A wrong password shows a toast and closes the screen.
        answer(true, "1111");
        assertEquals("", awaitToast()); // its text is hidden
        assertTrue(wrong.isFinishing());

        NewVodDetailsActivity right = newDetails("detail/1");
        deliver(right, detail("4321"));
        answer(true, "4321");
        assertEquals("Harbour", text(right, R.id.tv_title));
        assertFalse(right.isFinishing());

        NewVodDetailsActivity cancelled = newDetails("detail/1");
        deliver(cancelled, detail("4321"));
        // Cancelling without typing closes the screen as well; null skips the typing step in
        // answer().
        answer(false, null);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void aDetailWithoutAPasswordFieldShowsOnBothScreens() throws Exception {
        // Removes the vodpwd key and its trailing comma, so both screens get a body that has no
        // password field at all.
        String open = detail("").replace("\"vodpwd\":\"\",", "");
        NewVodDetailsActivity screen = newDetails("detail/1");
        deliver(screen, open);
        assertEquals("Harbour", text(screen, R.id.tv_title));
        VodDetailsActivity legacy = legacyDetails("detail/9");
        legacy.handleDetailResponse(open);
        idle();
        assertEquals("Harbour", text(legacy, R.id.videotitle));
    }

    // ---- VodDetailsActivity

    @Test
    public void legacyDetailsShowTheDetailAndStartThePlayerFromAnEpisode() throws Exception {
        // As in the new screen, only the last of these values stays under the shared key.
        VodDetailsActivity screen = legacyDetails("Movies", "HD", "detail/9");
        assertEquals(screen.getString(R.string.error_request_failed), awaitToast());
        assertNull(AppUtils.loadingDialog);

        screen.handleDetailResponse(detail(""));
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.detailpage).getVisibility());
        assertEquals("Harbour", text(screen, R.id.videotitle));
        // trunktext shows the trunk field as given ("12").
        assertEquals("12", text(screen, R.id.trunktext));

        screen.findViewById(R.id.play).performClick();
        // The play button starts VideoPlayerActivity straight away.
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.similary).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.episodepage).getVisibility());
        GridView pages = screen.findViewById(R.id.episode_list_gridview);
        // Two pages for twelve episodes.
        assertEquals(2, pages.getAdapter().getCount());
        // Selects page 2; idle() lets the episode list rebind and lay out before its rows are
        // read.
        pages.performItemClick(null, 1, 1);
        idle();
        ListView episodes = screen.findViewById(R.id.episodes2_listview);
        // Child 1 of page 2 is "E12", so page 2 starts at E11 and a page holds ten episodes.
        assertEquals("E12", ((TextView) episodes.getChildAt(1)).getText().toString()); // the rows are drawn
        episodes.performItemClick(null, 1, 1);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(11, play.getIntExtra(StringDecoder.decode("", ""), -1)); // page 2, second episode
        screen.selectSourceAt(1); // another source starts again at its first page
        episodes.performItemClick(null, 1, 1);
        // On source 1, child 1 of its first page gives play index 1, while the same click on page
        // 2 gave 11.
        assertEquals(1, shadowOf(screen).getNextStartedActivity().getIntExtra(StringDecoder.decode("", ""), -1));

        // similary_top toggles a row for v1 under type 0, where the new screen's favourite uses
        // type 1.
        screen.findViewById(R.id.similary_top).performClick();
        assertTrue(albums.exists("v1", 0));
        screen.findViewById(R.id.similary_top).performClick();
        assertFalse(albums.exists("v1", 0));
    }

    @Test
    public void legacyBackClosesTheEpisodeAndSourcePanesFirst() throws Exception {
        VodDetailsActivity screen = legacyDetails("detail/9");
        screen.handleDetailResponse(detail(""));
        idle();
        screen.findViewById(R.id.similary).performClick();
        screen.onBackPressed();
        // BACK first closes the episode pane and brings back the detail pane.
        assertEquals(View.GONE, screen.findViewById(R.id.episodepage).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.detailpage).getVisibility());
        screen.findViewById(R.id.show_sources).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sourcepage).getVisibility());
        // The next BACK closes the source pane; only the third BACK finishes the screen.
        screen.onBackPressed();
        assertEquals(View.GONE, screen.findViewById(R.id.sourcepage).getVisibility());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void continueShowsOnlyForTheHistorysSource() throws Exception {
        VodDetailsActivity fresh = legacyDetails("detail/9");
        fresh.handleDetailResponse(detail(""));
        idle();
        // No history row, so there is nothing to continue.
        assertEquals(View.GONE, fresh.findViewById(R.id.play_last).getVisibility());

        // History on source 1 (type id 2, episode 4) makes continue show while the screen's source
        // is also 1.
        albums.saveAlbum(album(2, 1, 4));
        VodDetailsActivity seen = legacyDetails("detail/9");
        seen.handleDetailResponse(detail(""));
        idle();
        View resume = seen.findViewById(R.id.play_last);
        assertEquals(View.VISIBLE, resume.getVisibility());
        resume.performClick();
        Intent play = shadowOf(seen).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // Selecting source 0 hides continue; returning to source 1 and opening a recommended title
        // hides it again.
        seen.selectSourceAt(0);
        assertEquals(View.GONE, resume.getVisibility());
        seen.selectSourceAt(1);
        ((GridView) seen.findViewById(R.id.recomend_gripview)).performItemClick(null, 0, 0);
        assertEquals(View.GONE, resume.getVisibility()); // until the recommended title's detail arrives
    }

    @Test
    public void aboutRowsShowTheirOwnItemWhenTheSelectionMovesOn() {
        ArrayList<VodDataInfo> items = new ArrayList<>();
        for (String title : new String[]{"First", "Second"}) {
            items.add(new Gson().fromJson("{\"title\":\"" + title + "\"}", VodDataInfo.class));
        }
        // An adapter over two titles. currentHolder holds the view holder of the row bound most
        // recently.
        VodDataAdapter adapter = new VodDataAdapter(RuntimeEnvironment.getApplication(), items, ImageLoader.getInstance(), true);
        adapter.setSelection(0, false);
        GridView grid = new GridView(RuntimeEnvironment.getApplication());
        View row = adapter.getView(0, null, grid);
        assertEquals("First", adapter.currentHolder.titleView.getText().toString());
        // Row 0's view is passed back as convertView, so its holder is reused; its title must
        // change to the new item's title and not stay "First".
        adapter.getView(1, row, grid);
        assertEquals("Second", adapter.currentHolder.titleView.getText().toString());
    }

    @Test
    public void episodePagesOfNoEpisodeListAreEmpty() {
        // A null episode list gives an empty page list and does not throw.
        assertTrue(AppUtils.getVodUrlPage(null, 0).isEmpty());
    }

    // ---- helpers

    private static Intent intent(Class<? extends Activity> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Every value goes under the key StringDecoder.decode returns for the same arguments.
        // Intent.putExtra replaces the value of an existing key, so with equal keys only the last
        // extra remains.
        for (String value : extras) intent.putExtra(StringDecoder.decode("", ""), value);
        return intent;
    }

    private static NewVodDetailsActivity newDetails(String... extras) {
        return Robolectric.buildActivity(NewVodDetailsActivity.class, intent(NewVodDetailsActivity.class, extras)).setup().get();
    }

    private static VodDetailsActivity legacyDetails(String... extras) {
        return Robolectric.buildActivity(VodDetailsActivity.class, intent(VodDetailsActivity.class, extras)).setup().get();
    }

    /** The detail body as DetailCallback hands it on. */
    private static void deliver(NewVodDetailsActivity screen, String body) {
        // The runnable runs on the test thread, as the callback would hand it on; idle() then runs
        // the UI work it posts.
        new DetailDeliverRunnable(new DetailCallback(screen), body).run();
        idle();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    private static String awaitToast() throws InterruptedException {
        // Up to 1000 tries 10 ms apart, about ten seconds, running the main looper each time. It
        // returns the text of the latest toast's popup_text and fails with an AssertionError if no
        // toast appears.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            Toast toast = ShadowToast.getLatestToast();
            if (toast != null) return ((TextView) toast.getView().findViewById(R.id.popup_text)).getText().toString();
            Thread.sleep(10);
        }
        throw new AssertionError("no toast");
    }

    /** Types into the password prompt, then confirms or cancels it. */
    private static void answer(boolean confirm, String password) {
        // The prompt is taken to be the latest dialog; the password box is the first child of its
        // fl_dialog_content frame.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        if (password != null) {
            ((EditText) ((ViewGroup) prompt.findViewById(R.id.fl_dialog_content)).getChildAt(0)).setText(password);
        }
        // Clicks the positive or the negative button, then idles so what the click posts has run.
        prompt.findViewById(confirm ? R.id.btn_dialog_positive : R.id.btn_dialog_negative).performClick();
        idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void assertSameArt(int drawable, Drawable shown) {
        assertNotNull(shown);
        // Drawables loaded from the same resource share a ConstantState, so this compares art
        // without comparing instances.
        assertSame(RuntimeEnvironment.getApplication().getDrawable(drawable).getConstantState(), shown.getConstantState());
    }

    private static Album album(int typeId, int source, int episode) {
        Album album = new Album();
        // "v1" matches the id in detail(), so the screens find this history row.
        album.setAlbumId("v1");
        album.setTypeId(typeId);
        album.setAlbumSourceType(source);
        album.setPlayIndex(episode);
        return album;
    }

    /**
     * Builds twelve episodes E1 to E12 with urls u1 to u12, repeated under two sources, Line A and
     * Line B. It also adds one recommended title linking to detail/2. The password goes into
     * vodpwd unescaped, and an empty one gives an empty string.
     */
    private static String detail(String password) {
        StringBuilder episodes = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            episodes.append(i > 1 ? "," : "").append("{\"title\":\"E").append(i).append("\",\"url\":\"u").append(i).append("\"}");
        }
        return "{\"id\":\"v1\",\"typeid\":3,\"title\":\"Harbour\",\"vodpwd\":\"" + password + "\",\"director\":[\"Ann\"],"
                + "\"type\":[\"Drama\"],\"actor\":[\"Bo\"],\"area\":[\"North\"],\"intro\":\"A story\",\"pubtime\":\"2020\","
                + "\"trunk\":\"12\",\"img_url\":\"\",\"videolist\":[{\"show\":\"Line A\",\"from\":\"a\",\"list\":[" + episodes
                + "]},{\"show\":\"Line B\",\"from\":\"b\",\"list\":[" + episodes + "]}],"
                + "\"about\":{\"similary\":[{\"title\":\"Other\",\"nextlink\":\"detail/2\"}]}}";
    }
}
