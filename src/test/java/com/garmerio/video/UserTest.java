/*
 * Robolectric tests for the account page and its sign-in, registration, phone and sign-out
 * dialogs. They also cover the album store's ordering, the personal lists, watch history, topics
 * and the crash mail. Requests go to a server that does not answer. The network tests therefore
 * check the error path: one more toast and AppUtils.loadingDialog set back to null. settle
 * interleaves main-looper idling with short sleeps so that results posted from the HTTP worker get
 * handled. Albums are put in through AlbumDao and read back through it, and the screens read the
 * same store.
 */
package com.garmerio.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.garmerio.video.activity.HistoryActivity;
import com.garmerio.video.activity.TopicActivity;
import com.garmerio.video.activity.UserActivity;
import com.garmerio.video.domain.LogMail;
import com.garmerio.video.vod.db.Album;
import com.garmerio.video.vod.detail.NewVodDetailsActivity;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.mail.MessagingException;

import adapter.AlbumAdapter;
import app.AppUtils;
import app.dialog.AccountHelper;
import dao.AlbumDao;

/** Account page, sign-in forms, personal lists, watch history, topics and the crash mail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class UserTest {

    private AlbumDao store;

    @Before
    public void setUp() {
        // A new DAO over the application's database for each test; the screens read and write the
        // same store.
        store = new AlbumDao(RuntimeEnvironment.getApplication());
        AppUtils.lastToastTime = 0;
    }

    private static Album album(String id, int type) {
        // Every field comes from the id. For example, album "b" has next link "link-b", which is
        // the extra a detail page is opened with.
        Album album = new Album();
        album.setAlbumId(id);
        album.setTypeId(type);
        album.setAlbumTitle("Title " + id);
        album.setAlbumType("type-" + id);
        album.setAlbumState("state-" + id);
        album.setNextLink("link-" + id);
        return album;
    }

    private static List<String> ids(List<Album> albums) {
        // Keeps the store's order so order checks can compare plain lists.
        List<String> ids = new ArrayList<>();
        for (Album album : albums) ids.add(album.getAlbumId());
        return ids;
    }

    /** The account page past the sign-in and VIP checks, as the favourites tab fills the grid. */
    private UserActivity favourites() {
        // With nobody signed in, the page opens the sign-in dialog; dismissing it exposes the page
        // underneath.
        UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
        ShadowDialog.getLatestDialog().dismiss();
        // The fields are set directly to reach the state the favourites tab would produce past
        // sign-in and VIP checks: category 1 in grid mode.
        activity.categoryIndex = 1;
        activity.listMode = false;
        activity.albumList = store.queryByType(1);
        // The store returns oldest first, so reversing puts the newest at position 0. Saving a
        // then b gives [b, a].
        Collections.reverse(activity.albumList);
        activity.albumAdapter = new AlbumAdapter(activity, activity.albumList, activity.imageLoader, false);
        activity.albumGrid.setAdapter(activity.albumAdapter);
        return activity;
    }

    /** Lets the main looper run while the HTTP layer's worker answers. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of idle plus 25 ms sleep, about half a second, then a last idle for
        // anything posted during the final sleep.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickButton(Dialog dialog, int which) {
        // These dialogs use their own layout buttons rather than AlertDialog's, so the button view
        // is clicked. Any which other than BUTTON_POSITIVE selects the negative one.
        dialog.findViewById(which == Dialog.BUTTON_POSITIVE ? R.id.btn_dialog_positive : R.id.btn_dialog_negative)
                .performClick();
    }

    // --- the album store's rules ---

    @Test
    public void albumStoreListsOldestFirstAndMovesAResavedAlbumToTheEnd() {
        // Saving a again does not add a duplicate; it moves a to the end, so a, b, c, a reads b,
        // c, a.
        store.saveAlbum(album("a", 2));
        store.saveAlbum(album("b", 2));
        store.saveAlbum(album("c", 2));
        store.saveAlbum(album("a", 2));
        assertEquals(List.of("b", "c", "a"), ids(store.queryByType(2)));
    }

    // --- the account page ---

    @Test
    public void accountPageOpensTheSignInDialogWithNobodySignedInAndSignInEndsInItsErrorPath() throws Exception {
        UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The sign-in dialog is up and the name shows the default.
        assertEquals(activity.getString(R.string.default_username), activity.nameText.getText().toString());

        int toasts = ShadowToast.shownToastCount();
        // With both fields empty the account is refused by a toast before any request is made.
        clickButton(dialog, Dialog.BUTTON_POSITIVE);
        assertEquals("empty account refused", toasts + 1, ShadowToast.shownToastCount());

        ((EditText) dialog.findViewById(R.id.et_1)).setText("user");
        ((EditText) dialog.findViewById(R.id.et_2)).setText("secret");
        // Reset again so the next toast is not held back by the one just shown.
        AppUtils.lastToastTime = 0;
        clickButton(dialog, Dialog.BUTTON_POSITIVE);
        settle();
        assertEquals("network error toast", toasts + 2, ShadowToast.shownToastCount());
        // The failed sign-in leaves the default name and closes its loading dialog.
        assertEquals(activity.getString(R.string.default_username), activity.nameText.getText().toString());
        assertNull("the loading dialog closes", AppUtils.loadingDialog);
    }

    @Test
    public void registrationEndsInItsErrorPathAndClosesItsLoadingDialog() throws Exception {
        Robolectric.buildActivity(UserActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_1)).setText("user");
        ((EditText) dialog.findViewById(R.id.et_2)).setText("secret");
        int toasts = ShadowToast.shownToastCount();
        // The negative button registers; its loading dialog is shown at once, before the worker
        // answers.
        clickButton(dialog, Dialog.BUTTON_NEGATIVE);
        assertTrue(AppUtils.loadingDialog.isShowing());
        settle();
        assertEquals("network error toast", toasts + 1, ShadowToast.shownToastCount());
        assertNull("the loading dialog closes", AppUtils.loadingDialog);
    }

    @Test
    public void phoneFormsRefuseAnEmptyPhoneCountDown180SecondsAndEndTheirRequestInItsErrorToast() throws Exception {
        Robolectric.buildActivity(UserActivity.class).setup();
        Dialog signIn = ShadowDialog.getLatestDialog();
        // et_02 opens the phone form over the sign-in dialog; the first label shows the
        // bind_label_current text.
        signIn.findViewById(R.id.et_02).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        assertEquals(form.getContext().getString(R.string.bind_label_current),
                ((TextView) form.findViewById(R.id.tv_label_first)).getText().toString());

        int toasts = ShadowToast.shownToastCount();
        // Asking for a code with no phone number is refused with a toast and starts no countdown.
        form.findViewById(R.id.tv_code_countdown).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        TextView countdown = form.findViewById(R.id.tv_code_countdown);
        // The task is posted directly because the empty phone number kept the click from starting
        // it. Each second it counts down by one, so after 10 s it reads 170.
        AccountHelper.handler.post(AccountHelper.countdownTask);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(170, AccountHelper.countdown);
        // At 185 s in total the count has run out. The button text returns to the get-code string
        // and the counter is back at 180 for the next request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(175));
        assertEquals(form.getContext().getString(R.string.get_code), countdown.getText().toString());
        assertEquals(180, AccountHelper.countdown);

        // All four fields are filled so the form passes its checks and sends the request.
        for (int id : new int[]{R.id.et_phone, R.id.et_code_input, R.id.et_other_phone, R.id.et_other_code}) {
            ((EditText) form.findViewById(id)).setText("1234");
        }
        toasts = ShadowToast.shownToastCount();
        clickButton(form, Dialog.BUTTON_POSITIVE);
        settle();
        assertNull("the failed binding request closes its loading dialog", AppUtils.loadingDialog);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // The failed request closes its loading dialog and shows one toast, but the form stays
        // open for another try.
        assertTrue(form.isShowing());
    }

    @Test
    public void bindPhonePromptRemembersANoAndOpensTheCodeFormOnYes() {
        UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
        // No stores 1 under the account name in Hawk, so the refusal is remembered for that
        // account.
        AccountHelper.showLogoutDialog(activity, "user");
        clickButton(ShadowDialog.getLatestDialog(), Dialog.BUTTON_NEGATIVE);
        assertEquals(Integer.valueOf(1), Hawk.get("user", 0));

        AccountHelper.showLogoutDialog(activity, "user");
        // Yes opens the code form with the account filled in and not focusable.
        clickButton(ShadowDialog.getLatestDialog(), Dialog.BUTTON_POSITIVE);
        EditText account = ShadowDialog.getLatestDialog().findViewById(R.id.et_account);
        assertEquals("user", account.getText().toString());
        assertFalse(account.isFocusable());
    }

    @Test
    public void signOutResetsTheShownName() {
        UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
        activity.nameText.setText("user");
        // Confirming sign-out puts the default name back.
        activity.showLogoutDialog();
        clickButton(ShadowDialog.getLatestDialog(), Dialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.default_username), activity.nameText.getText().toString());
    }

    // --- the three personal lists ---

    @Test
    public void personalListsStayBehindSignIn() {
        store.saveAlbum(album("a", 2));
        UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
        ShadowDialog.getLatestDialog().dismiss();
        // With nobody signed in, a personal list button brings the sign-in dialog back and leaves
        // the grid without an adapter.
        activity.findViewById(R.id.btnListAlbum7).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(((GridView) activity.findViewById(R.id.listPopup6)).getAdapter());
    }

    @Test
    public void personalListDeletesOneClearsItsTypeAndOpensTheDetailPage() {
        // Two favourites a and b, plus c of type 0, which must survive the clear.
        store.saveAlbum(album("a", 1));
        store.saveAlbum(album("b", 1));
        store.saveAlbum(album("c", 0));
        UserActivity activity = favourites();

        // Position 0 is the newest favourite b, so the detail page gets link-b.
        activity.albumGrid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewVodDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("link-b", detail.getStringExtra(""));

        // A long click opens the menu; item 0 deletes the pressed album, leaving a.
        activity.albumGrid.getOnItemLongClickListener().onItemLongClick(activity.albumGrid, null, 0, 0);
        activity.menuList.performItemClick(null, 0, 0);
        assertEquals(List.of("a"), ids(store.queryByType(1)));
        assertEquals(1, activity.albumAdapter.getCount());

        activity.albumGrid.getOnItemLongClickListener().onItemLongClick(activity.albumGrid, null, 0, 0);
        // Item 1 clears all of type 1; type 0 is untouched.
        activity.menuList.performItemClick(null, 1, 1);
        assertTrue(store.queryByType(1).isEmpty());
        assertEquals(0, activity.albumAdapter.getCount());
        assertEquals(1, store.queryByType(0).size());
    }

    @Test
    public void deletingAfterAnotherAlbumWasSavedShowsTheListThatClicksOpen() {
        store.saveAlbum(album("a", 1));
        store.saveAlbum(album("b", 1));
        UserActivity activity = favourites();
        // saved from a detail page while the list is shown
        store.saveAlbum(album("n", 1));

        activity.albumGrid.getOnItemLongClickListener().onItemLongClick(activity.albumGrid, null, 0, 0);
        activity.menuList.performItemClick(null, 0, 0);
        // Deleting b reloads from the store: [a, n] gives 2 entries, where keeping the old list
        // would give 1.
        assertEquals(2, activity.albumGrid.getAdapter().getCount());
        activity.albumGrid.performItemClick(null, 0, 0);
        Album shown = (Album) activity.albumGrid.getAdapter().getItem(0);
        // A click must open the album the grid now shows at that position, not one from the list
        // before the reload.
        assertEquals(shown.getNextLink(), shadowOf(activity).getNextStartedActivity().getStringExtra(""));
    }

    // --- watch history ---

    @Test
    public void historyListsNewestFirstDeletesOneClearsAllAndOpensTheDetailPage() {
        // Three history entries and one favourite; history shows only type 2, newest first, so c
        // is at position 0.
        store.saveAlbum(album("a", 2));
        store.saveAlbum(album("b", 2));
        store.saveAlbum(album("c", 2));
        store.saveAlbum(album("f", 1));
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridView);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("c", ((Album) grid.getAdapter().getItem(0)).getAlbumId());

        // Position 2 is the oldest entry, a.
        grid.performItemClick(null, 2, 2);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewVodDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("link-a", detail.getStringExtra(""));

        // Long-pressing position 1 (b) opens the popup, and its item 0 deletes b, leaving a and c
        // in the store.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        assertTrue(activity.popupWindow.isShowing());
        activity.popupListView.performItemClick(null, 0, 0);
        assertEquals(List.of("a", "c"), ids(store.queryByType(2)));
        assertEquals(2, grid.getAdapter().getCount());

        // The MENU key opens the same popup. Its item 1 clears all history and leaves the
        // favourite.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        activity.popupListView.performItemClick(null, 1, 1);
        assertTrue(store.queryByType(2).isEmpty());
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(1, store.queryByType(1).size());
    }

    // --- topics ---

    @Test
    public void topicFromTheHomeTileExtrasListsTheirPartsAndOpensOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class);
        intent.putExtra("", 7);
        for (String value : new String[]{"id", "name", "describe", "pic", "link", "content", "ab"}) {
            intent.putExtra("", value);
        }
        // Built from those extras, the topic lists its parts without waiting for a request: two
        // gallery entries, progress hidden, content shown.
        TopicActivity activity = Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
        assertEquals(2, ((Gallery) activity.findViewById(R.id.gallery)).getAdapter().getCount());
        assertEquals(View.GONE, ((LinearLayout) activity.findViewById(R.id.progress_view_layout)).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_layout).getVisibility());

        Gallery gallery = activity.findViewById(R.id.gallery);
        // Picking a part opens the detail page.
        gallery.performItemClick(null, 1, 1);
        assertEquals(NewVodDetailsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void topicRequestEndsInItsErrorPathAndShowsTheListWhenOneArrives() throws Exception {
        int toasts = ShadowToast.shownToastCount();
        // With no extras the screen requests the topic. The request fails, shows one toast and
        // sets no adapter.
        TopicActivity activity = Robolectric.buildActivity(TopicActivity.class).setup().get();
        settle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertNull(((Gallery) activity.findViewById(R.id.gallery)).getAdapter());

        // the list as the request callback hands it on (the server is hidden)
        activity.parseTopicJson("{\"data\":[{\"title\":\"T\",\"nextlink\":\"link-1\"}]}");
        assertEquals(1, ((Gallery) activity.findViewById(R.id.gallery)).getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_view_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_layout).getVisibility());
    }

    // --- the crash report by mail ---

    @Test
    public void crashMailIsBuiltWithItsLogAndFailsToSendWithNoMailServer() throws Exception {
        File log = File.createTempFile("crash", ".log");
        try (FileWriter writer = new FileWriter(log)) {
            writer.write("trace");
        }
        // With every connection field blank, init, attaching and send run without an exception.
        LogMail unset = new LogMail().setUser("").setPass("").setFrom("").setTo("").setHost("").setPort("")
                .setSubject("s").setBody("b");
        unset.init();
        unset.addAttachment(log.getPath(), log.getName());
        unset.send();

        // Port 1 on localhost has no mail server, so send must throw MessagingException; the
        // AssertionError line is reached only if it returns.
        LogMail mail = new LogMail().setUser("me@localhost").setPass("pw").setFrom("me@localhost")
                .setTo("you@localhost").setHost("localhost").setPort("1").setSubject("s").setBody("b");
        mail.init();
        mail.addAttachment(log.getPath(), log.getName());
        try {
            mail.send();
            throw new AssertionError("sent with no mail server");
        } catch (MessagingException expected) {
            assertNotNull(expected.getMessage());
        }
    }
}
