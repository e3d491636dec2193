/*
 * Drives the category grid screen and the search screen under Robolectric on a landscape TV
 * configuration. Each screen is launched with the same intent its callers build. Every real
 * request fails and ends in its error path, so the tests push server-shaped JSON straight into the
 * parsing methods and callbacks. browse() and search() build and settle an activity, idle() runs
 * main-looper work due within one second, started() reads back the screens an activity launched,
 * and page() builds a result page. AppUtils keeps the loading dialog in one static, so the @After
 * hook dismisses it after every test.
 */
package com.garmerio.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerio.video.activity.UserActivity;
import com.garmerio.video.vip.VipActivity;
import com.garmerio.video.vod.domain.VodTypeBean;
import com.garmerio.video.vod.search.SearchActivity;
import com.garmerio.video.vod.type.VodTypeActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.AppUtils;
import app.dialog.QrCodeDialog;
import app.vod.ui.GridAdapter;
import decoder.StringDecoder;
import model.HttpResponse;

/** Category browsing (VodTypeActivity) and search (SearchActivity), started as their callers start them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class BrowseTest {

    /**
     * Expected entry in started() lists: with nobody logged in, each gated action launches this
     * screen.
     */
    private static final String USER = UserActivity.class.getName();

    /** A category as the home screen reads it from the server's JSON: two subclasses, areas and classes, no years. */
    private static final String CATEGORY = "{\"name\":\"Movies\",\"type_id\":7,"
            + "\"subclass\":[{\"name\":\"Action\",\"id\":71},{\"name\":\"Comedy\",\"id\":72}],"
            + "\"extend_area\":[\"North\",\"South\",\"East\",\"West\"],\"extend_class\":[\"Drama\",\"War\",\"Crime\",\"Family\"]}";

    /** HomeActivity.onItemClick: a Bundle holding the VodTypeBean, handed on by openActivity. */
    private static VodTypeActivity browse(String json) {
        // The category is parsed with Gson and stored as a Serializable under the
        // StringDecoder.decode key, so the screen receives a real VodTypeBean and not a JSON
        // string.
        Bundle bundle = new Bundle();
        bundle.putSerializable(StringDecoder.decode("", ""), new Gson().fromJson(json, VodTypeBean.class));
        Intent intent = new Intent().setClassName("com.garmerio.video", VodTypeActivity.class.getName()).putExtras(bundle);
        // setup() runs create, start, resume and visible, so the first list request is already
        // under way when it returns; idle() then lets its failure callback run on the main looper.
        VodTypeActivity activity = Robolectric.buildActivity(VodTypeActivity.class, intent).setup().get();
        // Without this idle, pageIndex and the loading dialog would still show the state from
        // before the failure.
        idle();
        return activity;
    }

    /** HomeActivity's search menu item: one extra. */
    private static SearchActivity search() {
        // The extra's key and its value both come from StringDecoder.decode.
        Intent intent = new Intent().setClassName("com.garmerio.video", SearchActivity.class.getName())
                .putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The loading dialog is one static of AppUtils; a test may end with it up. */
    @After
    public void dismissLoading() {
        AppUtils.dismissDialog();
    }

    /** The loading dialog is up: BACK closes it. */
    static void backClosesTheLoadingDialog() {
        // Reads the AppUtils static directly, so a caller must show the dialog first; with no
        // dialog this throws NullPointerException instead of failing the assertion.
        Dialog loading = AppUtils.loadingDialog;
        assertTrue(loading.isShowing());
        // A full key press, down then up, goes straight to the dialog's window and not through the
        // activity.
        loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(loading.isShowing());
    }

    private static void idle() {
        // Advances the shadow main looper's clock by one second and runs every task that falls due
        // in that time, including delayed posts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The activities started from this one, in the order they were started. */
    private static List<String> started(Activity activity) {
        List<String> names = new ArrayList<>();
        // getNextStartedActivity removes and returns the most recent launch, so inserting each one
        // at index 0 restores start order. If User was started and then Vip, Vip is removed first
        // to give [Vip], then User is inserted in front to give [User, Vip]. The loop also empties
        // the record.
        for (Intent next; (next = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
            names.add(0, next.getComponent().getClassName());
        }
        return names;
    }

    /**
     * Builds a page of count items titled "Film 0" onward with score "8.<i mod 10>". page(30, 3)
     * gives 30 items, pagesize 30, videonum 90 and totalpage 3; pageindex is always 1.
     */
    private static String page(int count, int totalPages) {
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // The separator is left off the first element so the array stays valid JSON.
            data.append(i == 0 ? "" : ",").append("{\"title\":\"Film ").append(i).append("\",\"state\":\"HD\",\"score\":\"8.")
                    .append(i % 10).append("\",\"nextlink\":\"link").append(i).append("\"}");
        }
        return "{\"pageindex\":1,\"pagesize\":" + count + ",\"videonum\":" + count * totalPages
                + ",\"totalpage\":" + totalPages + ",\"data\":[" + data + "]}";
    }

    @Test
    public void browseShowsTitleAndGridAndPagesOnAtTheEnd() {
        VodTypeActivity activity = browse(CATEGORY);
        assertEquals("Movies", ((TextView) activity.findViewById(R.id.tv_type_title)).getText().toString());
        // The list request ends in its error path (no server): nothing loaded yet.
        assertEquals(0, activity.pageIndex);
        assertNull(AppUtils.loadingDialog); // the error closes the loading dialog
        activity.showLoading(); // as the next request shows it
        idle();
        backClosesTheLoadingDialog();

        // The first page as the request callback hands it on (the server is hidden).
        VodTypeActivity.parseVodList(activity, page(30, 3));
        // The grid now uses a GridAdapter over the 30 parsed items.
        GridView grid = activity.findViewById(R.id.gv_vod);
        assertTrue(grid.getAdapter() instanceof GridAdapter);
        assertEquals(30, grid.getAdapter().getCount());
        // The grid lays out its children only when the looper runs, and getChildAt(0) is null
        // until it does.
        idle();
        View first = grid.getChildAt(0);
        assertEquals("Film 0", ((TextView) first.findViewById(R.id.tv_vod_title)).getText().toString());

        // Scrolled to its end, the grid asks for page 2 behind the loading dialog.
        activity.pageIndex = 1;
        // The dialog shown before the scroll is kept, so a new loading dialog can be told apart
        // from the earlier one by identity.
        Dialog before = ShadowDialog.getLatestDialog();
        // Selecting position 29, the last of 30, counts as reaching the end. pageIndex was set to
        // 1 just before, so the screen sees page 1 of 3 loaded and asks for the next one.
        grid.setSelection(29);
        idle();
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // its request's error closed it
    }

    @Test
    public void filterRowsFollowTheCategory() {
        VodTypeActivity activity = browse(CATEGORY);
        // The subtype row has 3 items for 2 subclasses, and the area and class rows have 5 items
        // for 4 names each. The sort row (4) and the action row (2) do not depend on the category.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rv_subtype)).getAdapter().getItemCount());
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.rv_area)).getAdapter().getItemCount());
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.rv_class)).getAdapter().getItemCount());
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.rv_sort)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv_action)).getAdapter().getItemCount());
        // The year panel is hidden because the JSON has no year list.
        assertEquals(View.GONE, activity.findViewById(R.id.panel_year).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panel_area).getVisibility());

        // A category with only name and type_id hides every panel that would take its items from
        // missing lists.
        VodTypeActivity bare = browse("{\"name\":\"News\",\"type_id\":9}");
        assertEquals(View.GONE, bare.findViewById(R.id.panel_subtype).getVisibility());
        assertEquals(View.GONE, bare.findViewById(R.id.panel_area).getVisibility());
        assertEquals(View.GONE, bare.findViewById(R.id.panel_class).getVisibility());
    }

    @Test
    public void filterPanelClosesOnBackOpensOnLongPressAndAsksForLoginOnMenu() {
        VodTypeActivity activity = browse(CATEGORY);
        View panel = activity.findViewById(R.id.ll_filter_panel);
        GridView grid = activity.findViewById(R.id.gv_vod);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // While the filter panel is open, BACK is consumed (true): it hides the panel and leaves
        // the activity running.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(activity.isFinishing());

        // The long-click listener is called directly with a null view; position 0 alone reopens
        // the panel.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Closes the panel again so the MENU and filter-button checks start with it hidden.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // MENU and the filter button check the login first: nobody is logged in.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        activity.findViewById(R.id.iv_filter_toggle).performClick();
        idle();
        // One UserActivity launch each for MENU and the filter button, and neither reopened the
        // panel.
        assertEquals(Arrays.asList(USER, USER), started(activity));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void filterChipChecksLoginAndVipBeforeItFilters() {
        VodTypeActivity activity = browse(CATEGORY);
        RecyclerView areas = activity.findViewById(R.id.rv_area);
        // Clicks child 1 of the five-item area row. Its text colour is recorded so the test can
        // show afterwards that the click did not mark the chip as chosen.
        TextView chip = areas.getChildAt(1).findViewById(R.id.tv_text_button);
        int colour = chip.getCurrentTextColor();
        chip.performClick();
        idle();
        // No login: the login prompt, then (no VIP state either) the VIP prompt; the chip is not chosen.
        assertEquals(Arrays.asList(USER, VipActivity.class.getName()), started(activity));
        assertEquals(colour, chip.getCurrentTextColor());
    }

    @Test
    public void keyboardKeysFillTheSearchBox() {
        SearchActivity activity = search();
        TextView input = activity.findViewById(R.id.input_text);
        View root = activity.findViewById(android.R.id.content);
        // Keyboard keys are found by their view tags, and each click appends that key's text to
        // the box.
        root.findViewWithTag("A").performClick();
        root.findViewWithTag("7").performClick();
        root.findViewWithTag("B").performClick();
        assertEquals("A7B", input.getText().toString());
        // The title line follows the input text.
        assertEquals("A7B", activity.titleText.getText().toString());
        activity.findViewById(R.id.delete_btn).performClick();
        assertEquals("A7", input.getText().toString());
        // Cancel clears the box, and the title goes back to the user_info string.
        activity.findViewById(R.id.cancel_btn).performClick();
        assertEquals("", input.getText().toString());
        assertEquals(activity.getString(R.string.user_info), activity.titleText.getText().toString());
        idle();
        // Every search ends in its request's error path: no results, paging back to 0.
        assertEquals(0, activity.currPage);

        // The search button opens a QrCodeDialog and does not run a search.
        activity.findViewById(R.id.search_btn).performClick();
        Dialog qrCode = ShadowDialog.getLatestDialog();
        assertTrue(qrCode instanceof QrCodeDialog && qrCode.isShowing());
        // The next key closes it and searches again.
        root.findViewWithTag("C").performClick();
        assertFalse(qrCode.isShowing());
        assertEquals("C", input.getText().toString());
    }

    @Test
    public void hotWordsAndResultsFillTheirLists() {
        SearchActivity activity = search();
        // The server's answers as the request callbacks get them (its address is hidden).
        activity.new HotWordsCallback().onSuccess(new HttpResponse<>("[\"Alpha\",\"Beta\"]", 200));
        // The word list lays out its rows only when the looper runs; until then getChildAt(1) is
        // null.
        idle();
        RecyclerView words = activity.findViewById(R.id.search_title_new);
        assertEquals(2, words.getAdapter().getItemCount());
        // Clicking the second hot word puts that word in the title.
        words.getChildAt(1).performClick();
        assertEquals("Beta", activity.titleText.getText().toString());

        // initData takes the page JSON directly, as the search request's success path would pass
        // it.
        activity.initData(page(20, 2));
        GridView grid = activity.findViewById(R.id.vod_gridview);
        assertEquals(20, grid.getAdapter().getCount());
        idle();
        assertEquals("Film 0", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_vod_title)).getText().toString());
        Dialog before = ShadowDialog.getLatestDialog();
        // Reaching item 19, the last of 20 on page 1 of 2, asks for the next page behind a new
        // loading dialog.
        grid.setSelection(19);
        idle();
        assertNotSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void twoResultListsKeepTheirOwnItems() {
        SearchActivity first = search();
        // The second screen's 3 items must not replace the first's 20, so two SearchActivity
        // instances do not share one result list.
        first.initData(page(20, 2));
        search().initData(page(3, 1));
        assertEquals(20, ((GridView) first.findViewById(R.id.vod_gridview)).getAdapter().getCount());
    }

    @Test
    public void openingAnItemAsksForLoginFirst() {
        VodTypeActivity browse = browse(CATEGORY);
        GridView grid = browse.findViewById(R.id.gv_vod);
        // performItemClick calls the listener directly with a null view. With nobody logged in,
        // exactly one UserActivity launch is recorded.
        grid.performItemClick(null, 0, 0);
        idle();
        assertEquals(Arrays.asList(USER), started(browse));

        SearchActivity search = search();
        // gridView is the search screen's result grid field, clicked the same way.
        search.gridView.performItemClick(null, 0, 0);
        idle();
        assertEquals(Arrays.asList(USER), started(search));
    }
}
