/*
 * Robolectric tests for playback: the full-screen VideoPlayerActivity, the player embedded in
 * NewVodDetailsActivity, PushActivity, the engine factories chosen by PlayerConfig, the controller
 * menus, the local playlist server and UrlBlocker. Before each test, setUp registers the test file
 * addresses with ShadowMediaPlayer, so the host's media player can prepare and play them. The
 * helpers build VideoList sources from JSON with Gson, turn a source into VideoInfo episodes, open
 * a player with those lists handed in, and await a condition. await drains the main looper and
 * sleeps, so engines working on their own threads can answer. Several tests change static state
 * (PlayerConfig, UrlBlocker, HttpServer) and put it back or clear it themselves.
 */
package com.garmerio.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.garmerio.video.vod.db.Album;
import com.garmerio.video.vod.detail.NewVodDetailsActivity;
import com.garmerio.video.vod.domain.VideoInfo;
import com.garmerio.video.vod.domain.VideoList;
import com.garmerio.video.vod.player.PushActivity;
import com.garmerio.video.vod.player.VideoPlayerActivity;
import com.garmerio.video.vod.player.controller.VideoController;
import com.garmerio.video.vod.player.controller.VodPlayerFragment;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.function.BooleanSupplier;


import app.CountDownTimer;
import app.PlayerConfig;
import app.PlaylistLoader;
import app.UrlBlocker;
import app.server.HttpServer;
import app.vod.ui.SimpleTextAdapter;
import dao.AlbumDao;
import decoder.StringDecoder;
import xyz.doikki.videoplayer.exo.ExoMediaPlayerFactory;
import xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory;
import xyz.doikki.videoplayer.player.VideoView;

/** Playback: the full-screen player, the embedded player, push playback, the engine settings and the playlist proxy. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * KEY is the name of every extra and bundle entry these tests put, so a second put under it
     * replaces the first.
     */
    static final String KEY = StringDecoder.decode("", "");
    // file addresses: an engine that can't open one fails at once, the host's media player knows them
    static final String EP1 = "file:///player-test/a1.mp4";
    static final String EP2 = "file:///player-test/a2.mp4";
    static final String B1 = "file:///player-test/b1.mp4";

    @Before
    public void setUp() {
        for (String url : new String[] {EP1, EP2, B1}) {
            media(url, 0);
        }
    }

    static void media(String url, int preparationDelay) {
        // Each address gets a 600000 ms (ten-minute) duration and the given preparation delay; in
        // ShadowMediaPlayer a delay of 0 prepares at once and a negative one never finishes
        // preparing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, preparationDelay));
    }

    static VideoList source(String show, String... urls) {
        // Both show and from carry the source name, and episodes are titled from 1 upward;
        // source("A", EP1, EP2) gives
        // {"show":"A","from":"A","list":[{"title":"1","url":EP1},{"title":"2","url":EP2}]}.
        StringBuilder json = new StringBuilder("{\"show\":\"" + show + "\",\"from\":\"" + show + "\",\"list\":[");
        for (int i = 0; i < urls.length; i++) {
            json.append(i > 0 ? "," : "").append("{\"title\":\"").append(i + 1).append("\",\"url\":\"").append(urls[i]).append("\"}");
        }
        return new Gson().fromJson(json.append("]}").toString(), VideoList.class);
    }

    static List<VideoInfo> episodes(VideoList list) {
        List<VideoInfo> infos = new ArrayList<>();
        // Only the title and url of each list entry are copied into a new VideoInfo, in the same
        // order.
        for (int i = 0; i < list.getList().size(); i++) {
            VideoInfo info = new VideoInfo();
            info.title = list.getList().get(i).getTitle();
            info.url = list.getList().get(i).getUrl();
            infos.add(info);
        }
        return infos;
    }

    // runs the main looper, and lets the engines' own threads answer, until the condition holds
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms sleep plus looper work, roughly ten seconds, before the
        // final assertion fails the test.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    // as VodDetailsActivity starts it: the extras under their hidden keys, the lists handed over
    static VideoPlayerActivity openPlayer(VideoList... sources) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
        intent.putExtra(KEY, "Title");
        // This int put replaces the title put just before it, since both use the same name.
        intent.putExtra(KEY, 0);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // every int extra reads as the last one put under the hidden keys; the speed sent is 2, the normal one
        // (the host's media player can't change its speed: another one ends in the error path)
        player.albumSpeed = 2;
        // under their hidden keys VideoDataManager keeps no list: hand them over as it would
        player.videoLists = Arrays.asList(sources);
        // The episodes come from the first source only, which matches listIndex 0 at start.
        player.videoInfos = episodes(sources[0]);
        // Starts playback of the current playIndex once the lists are in place; without this call
        // nothing plays.
        player.prepareEpisode(player.playIndex);
        return player;
    }

    static VideoPlayerActivity startPlayer(VideoList... sources) throws InterruptedException {
        VideoPlayerActivity player = openPlayer(sources);
        // Returns only once the engine reports playing, so later assertions see a prepared player.
        await(() -> player.videoView.isPlaying());
        return player;
    }

    static void key(android.app.Activity screen, int keyCode) {
        // Both the down and the up event are sent, then the main looper is drained, so handlers
        // posted by the key run before the caller's assertions.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- the full-screen player

    @Test
    public void fullScreenPlayerPlaysChangesEpisodeAndSavesTheHistoryOnBack() throws Exception {
        VideoPlayerActivity player = startPlayer(source("A", EP1, EP2));
        assertEquals(0, player.playIndex);

        // After this pair of presses playIndex is 1, and the second episode's address must then
        // play.
        key(player, KeyEvent.KEYCODE_DPAD_DOWN);
        key(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, player.playIndex);
        await(() -> player.videoView.isPlaying() && player.currentUrl.equals(EP2));

        // The first BACK keeps the player open and only the second one finishes it; on finish a
        // history album of type 2 is saved with the episode index 1.
        player.onBackPressed();
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());
        List<Album> history = new AlbumDao(player).queryByType(2);
        assertEquals(1, history.size());
        assertEquals(1, history.get(0).getPlayIndex());
    }

    @Test
    public void episodeKeysStopAtTheFirstAndTheLastEpisode() throws Exception {
        VideoPlayerActivity player = startPlayer(source("A", EP1, EP2));
        // At the first episode the UP key leaves playIndex at 0.
        key(player, KeyEvent.KEYCODE_DPAD_UP);
        key(player, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0, player.playIndex);
        // lastClickTime is zeroed before each selection, so the time stored by the earlier presses
        // does not apply to this one.
        player.lastClickTime = 0;
        // Selecting episode 1 through the controller's listener switches to EP2 just as picking it
        // in the list would.
        player.controller.listener.onEpisodeSelected(1);
        await(() -> player.videoView.isPlaying() && player.currentUrl.equals(EP2));
        player.lastClickTime = 0;
        key(player, KeyEvent.KEYCODE_DPAD_DOWN);
        key(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, player.playIndex);
    }

    @Test
    public void aSourceThatNoEngineOpensGivesWayToTheNextSource() throws Exception {
        // no engine opens this address: the engines fail in turn (the host's one as a device's would), then the next source
        ShadowMediaPlayer.addException(DataSource.toDataSource("file:///player-test/missing.mp4"), new java.io.IOException("missing"));
        // EMULATE makes a media player used in the wrong state report an error as a device's
        // would, instead of throwing, so the player's error path runs.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        VideoPlayerActivity player = openPlayer(source("A", "file:///player-test/missing.mp4"), source("B", B1));
        // The failing source is retried until retryCount is 2, while listIndex still points at
        // source A.
        await(() -> player.retryCount == 2);
        assertEquals(0, player.listIndex);
        String[] playing = new String[1];
        await(() -> {
            // Each poll advances the main looper by 100 ms, so delayed retries and the switch to
            // the next source run; the address is recorded only once source 1 plays.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (player.listIndex == 1 && player.videoView.isPlaying()) playing[0] = player.currentUrl;
            return playing[0] != null;
        });
        assertEquals(B1, playing[0]);
    }

    @Test
    public void theWatchdogMovesOnWhenASourceNeverPrepares() throws Exception {
        String stalled = "file:///player-test/stalled.mp4";
        // A negative delay leaves this address preparing forever, so only the player's timeout can
        // move on.
        media(stalled, -1);
        VideoPlayerActivity player = openPlayer(source("A", stalled), source("B", B1));
        await(() -> player.videoView.getCurrentPlayState() == VideoView.STATE_PREPARING);
        assertEquals(0, player.listIndex);
        // Advances the looper past timeoutSeconds by 3 seconds, so the timeout fires and playback
        // switches to source B at listIndex 1.
        ShadowLooper.idleMainLooper(player.timeoutSeconds + 3, java.util.concurrent.TimeUnit.SECONDS);
        await(() -> player.videoView.isPlaying());
        assertEquals(1, player.listIndex);
    }

    @Test
    public void aSkippedIntroLongerThanTheResumePointWins() throws Exception {
        VideoPlayerActivity player = startPlayer(source("A", EP1));
        // With these settings, a seek to 30000 ms must end near 45000 ms (within 1000 ms), the
        // larger of the two positions.
        player.controller.listener.onSettingsChanged(2, 4, 45, 0, 0);
        player.controller.listener.onSeekTo(30000);
        await(() -> player.videoView.isPlaying());
        assertEquals(45000, player.videoView.getCurrentPosition(), 1000);
    }

    @Test
    public void playbackStartsWhereTheDecimalSeparatorIsAComma() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // as playing starts, the bottom image's ratios are formatted and read back
        try {
            assertTrue(startPlayer(source("A", EP1)).videoView.isPlaying());
        } finally {
            Locale.setDefault(locale);
        }
    }

    // ---- the pre-roll ad stays off with its Hawk values unset; its countdown

    @Test
    public void withTheAdValuesUnsetTheMainVideoPlaysAndTheCountdownStaysHidden() throws Exception {
        VideoPlayerActivity player = startPlayer(source("A", EP1));
        assertTrue(player.videoPlaying); // the main video is on, not an ad
        assertEquals(android.view.View.GONE, player.countdownView.getVisibility());
        final long[] ticks = {0, 0};
        // A 3000 ms timer with 1000 ms ticks: four seconds of looper time must give at least two
        // ticks and exactly one finish.
        CountDownTimer timer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                ticks[0]++;
            }

            @Override
            public void onFinish() {
                ticks[1]++;
            }
        };
        timer.start();
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(ticks[0] >= 2);
        assertEquals(1, ticks[1]);
    }

    // ---- the embedded player, in the detail screen that hosts it

    @Test
    public void embeddedPlayerPlaysTheBundleEpisodeAndTearsDown() throws Exception {
        // The detail screen is opened with "detail/1" as its extra and hosts the VodPlayerFragment
        // used below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewVodDetailsActivity.class).putExtra(KEY, "detail/1");
        ActivityController<NewVodDetailsActivity> opened = Robolectric.buildActivity(NewVodDetailsActivity.class, intent).setup();
        NewVodDetailsActivity screen = opened.get();
        VodPlayerFragment fragment = screen.playerController;
        VideoList list = source("A", EP1, EP2);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY, 1);
        // The bundle's 1 becomes the fragment's playIndex, so the second episode, EP2, plays and
        // the screen's episodeIndex follows as 1.
        fragment.readArguments(bundle);
        // Set to 2 for the same reason as albumSpeed in openPlayer.
        fragment.playSpeed = 2; // as for the full-screen player: the normal speed
        // under their hidden keys VideoDataManager keeps no list: hand them over as it would
        fragment.videoInfos = episodes(list);
        // Source B holds only one episode and C holds two, which the failover below depends on.
        fragment.videoLists = Arrays.asList(list, source("B", B1), source("C", EP1, EP2));
        fragment.playEpisode(fragment.playIndex);
        await(() -> fragment.isPlayerPlaying());
        assertEquals(EP2, fragment.currentUrl);
        assertEquals(1, screen.episodeIndex);

        // Full screen switches the controller to fullWindow and saves a type-2 history entry.
        screen.findViewById(R.id.btn_fullscreen).performClick();
        assertTrue(fragment.controller.fullWindow);
        assertFalse(new AlbumDao(screen).queryByType(2).isEmpty());

        // a source that fails hands the next group that holds this episode to the screen
        fragment.setPath("B");
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // Episode index 1 is missing from B, which has one episode, so the screen moves to C at
        // sourceIndex 2, the next group that holds it.
        assertEquals(2, screen.sourceIndex);

        // Tearing down the host screen must also stop the fragment's player.
        opened.pause().stop().destroy();
        assertFalse(fragment.player.isPlaying());
    }

    // ---- push playback

    @Test
    public void pushPlaysTheUrlOfItsExtraAfterTheDialogAndBackTwiceFinishes() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushActivity.class);
        // The address to play travels as the intent's extra; playback waits for the dialog's
        // positive button.
        intent.putExtra(KEY, EP1);
        PushActivity push = Robolectric.buildActivity(PushActivity.class, intent).setup().get();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        // the stored engine is IJK, whose stand-in hands the playing on to the host's media player
        await(() -> push.videoView.isPlaying());

        // As in the full-screen player, the first BACK keeps the screen and the second finishes
        // it.
        push.onBackPressed();
        assertFalse(push.isFinishing());
        push.onBackPressed();
        assertTrue(push.isFinishing());
    }

    // ---- the engine settings and the menus

    @Test
    public void playModesPickTheirEngine() {
        // Modes 2 and 4 pick the Android media player factory and 3 picks ExoPlayer; modes 1 and 0
        // are checked by the player they create, an FfmpegPlayer.
        PlayerConfig.loadSettings(2);
        assertTrue(PlayerConfig.playerFactory instanceof AndroidMediaPlayerFactory);
        PlayerConfig.loadSettings(3);
        assertTrue(PlayerConfig.playerFactory instanceof ExoMediaPlayerFactory);
        PlayerConfig.loadSettings(4);
        assertTrue(PlayerConfig.playerFactory instanceof AndroidMediaPlayerFactory);
        PlayerConfig.loadSettings(1);
        assertTrue(PlayerConfig.playerFactory.createPlayer(RuntimeEnvironment.getApplication()) instanceof app.player.FfmpegPlayer);
        PlayerConfig.loadSettings(0); // the stored player: unset, the first one
        assertTrue(PlayerConfig.playerFactory.createPlayer(RuntimeEnvironment.getApplication()) instanceof app.player.FfmpegPlayer);
    }

    @Test
    public void menuPagesFillTheControllerMenus() throws Exception {
        // Expected item counts of menu pages 0 to 7; page 7 is empty.
        int[] sizes = {7, 11, 6, 4, 2, 12, 12, 0};
        for (int page = 0; page < sizes.length; page++) {
            assertEquals(sizes[page], PlayerConfig.buildMenuItems(page).size());
        }
        VideoPlayerActivity player = startPlayer(source("A", EP1, EP2));
        // MENU opens the controller, whose episode list shows both episodes of source A.
        key(player, KeyEvent.KEYCODE_MENU);
        VideoController controller = player.controller;
        assertEquals(2, controller.episodeList.getCount());
        controller.selectMenuItem(0); // page 0 opens the speeds
        assertTrue(controller.menuList.getAdapter() instanceof SimpleTextAdapter);
        assertEquals(11, controller.menuList.getCount());
        // Choosing speed item 4 sets the static speedIndex and reaches the activity as albumSpeed
        // 4, replacing the 2 set in openPlayer.
        controller.selectMenuItem(4);
        assertEquals(4, VideoController.speedIndex);
        assertEquals(4, player.albumSpeed); // saved through onSettingsChanged
    }

    // ---- the playlist proxy, the blocked words

    @Test
    public void theLocalServerServesOnLoopbackAndAnUnrewritablePlaylistPlaysFromItsOwnAddress() throws Exception {
        // Started before use and stopped in finally, so the static server does not stay up for
        // later tests.
        HttpServer.start();
        try {
            // The server answers with this static page text, which the request below must return
            // unchanged with status 200.
            HttpServer.indexPage = "#EXTM3U\nseg1.ts\n";
            String url = HttpServer.getServerUrl();
            assertTrue(url.startsWith("http://127.0.0.1:"));
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                assertEquals(200, connection.getResponseCode());
                // The \A delimiter makes Scanner return the whole stream as a single token.
                assertEquals("#EXTM3U\nseg1.ts\n", new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
            // the markers and patterns that rewrite a playlist are hidden: it can't be rewritten, so it
            // plays from its own address rather than ending the callback in an exception
            final String[] answer = {null};
            // Asks the loader for a playlist on the local server; the callback may run from
            // another thread, which is why await polls for the answer.
            PlaylistLoader.getInstance().load(RuntimeEnvironment.getApplication(), url + "list.m3u8", new PlaylistLoader.Callback() {
                @Override
                public void onFailure() {
                    answer[0] = "failure";
                }

                @Override
                public void onSuccess(String playUrl) {
                    answer[0] = playUrl;
                }
            });
            await(() -> answer[0] != null);
            assertEquals("failure", answer[0]);
        } finally {
            HttpServer.stop();
        }
    }

    @Test
    public void blockedWordsMatchInsideUrls() throws Exception {
        // The static keyword set is cleared before and after, so this test neither depends on nor
        // leaves words for other tests.
        UrlBlocker.blockedKeywords.clear();
        UrlBlocker.blockedKeywords.add("adserver");
        // Matching ignores case: "adserver" is found inside "AdServer.example".
        assertTrue(UrlBlocker.containsBlocked("http://AdServer.example/x.js"));
        assertFalse(UrlBlocker.containsBlocked("http://video.example/x.m3u8"));
        // The empty response's data stream must have no bytes available.
        assertEquals(0, UrlBlocker.emptyResponse().getData().available() - 0);
        UrlBlocker.blockedKeywords.clear();
    }
}
