/*
 * Chooses and applies video player engines, render views and scale types from settings stored with
 * Hawk, keeping the current choice in shared static fields. loadSettings fills those fields, and
 * resetPlayer, setupPlayer and initPlayer then hand them, or fixed values, to the global
 * VideoViewConfig or to one VideoView. Every method except getDecoderType and loadSettings first
 * ends the process when SecurityGuard reports the app compromised. buildMenuItems separately
 * returns the strings for one settings page.
 */
package app;

import android.content.Context;

import com.orhanobut.hawk.Hawk;
import com.garmerio.video.application.MyApplication;

import java.util.ArrayList;

import app.player.FfmpegPlayer;
import decoder.StringDecoder;
import security.SecurityGuard;
import tv.danmaku.ijk.media.player.IjkLibLoader;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import xyz.doikki.videoplayer.exo.ExoMediaPlayerFactory;
import xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory;
import xyz.doikki.videoplayer.player.PlayerFactory;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.player.VideoViewConfig;
import xyz.doikki.videoplayer.player.VideoViewManager;
import xyz.doikki.videoplayer.render.RenderViewFactory;
import xyz.doikki.videoplayer.render.TextureRenderViewFactory;

public abstract class PlayerConfig {

    /**
     * playerType 0 selects the FfmpegPlayer engine, 1 the Android MediaPlayer and 2 ExoPlayer;
     * loadSettings overwrites all these fields from storage, so the starting values, such as
     * decoderType 1, last only until its first call.
     */
    public static int playerType = 0;
    public static int decoderType = 1;
    public static PlayerFactory playerFactory;
    public static RenderViewFactory renderFactory;
    public static int scaleType = 0;

    public static void resetPlayer() {
        // integrity check: the process ends at once when it fails
        if (SecurityGuard.isCompromised(MyApplication.getInstance())) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // Passing 0 keeps the stored player type; the global config then gets that factory but
        // always scale type 0, not the stored scaleType.
        loadSettings(0);
        VideoViewConfig config = VideoViewConfig.newBuilder()
                .setPlayerFactory(playerFactory)
                .setScreenScaleType(0)
                  .build();
        VideoViewManager.setConfig(config);
    }

    public static int getDecoderType(){
        return decoderType;
    }
    /**
     * Reads no stored settings: always installs an FfmpegPlayer factory with isLive false, texture
     * rendering and scale 0 on the given view, and replaces the shared playerFactory as a side
     * effect.
     */
    public static void initPlayer(VideoView player) {
        if (SecurityGuard.isCompromised(MyApplication.getInstance())) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        playerFactory = new PlayerFactory<FfmpegPlayer>() {
            @Override
            public FfmpegPlayer createPlayer(Context context) {
                // getDecoderType() runs each time a player is created, so a decoderType changed by
                // a later loadSettings reaches players this same factory builds afterwards.
                return new FfmpegPlayer(context, getDecoderType(), false);
            }
        };
        try {
            // A failure loading one library is caught inside the loader and a failure of
            // loadLibrariesOnce itself by the outer catch, so neither reaches the caller; both are
            // only printed.
            IjkMediaPlayer.loadLibrariesOnce(new IjkLibLoader() {
                @Override
                public void loadLibrary(String libName) {
                    try {
                        System.loadLibrary(libName);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
        player.setPlayerFactory(playerFactory);
        player.setRenderViewFactory(TextureRenderViewFactory.create());
        player.setScreenScaleType(0);
    }

    /**
     * Sizes of the returned list, counting the shared last item: page 0 gives 7, page 1 gives 11,
     * page 2 gives 6, page 3 gives 4, page 4 gives 2, and pages 5 and 6 give 12 each.
     */
    public static ArrayList<String> buildMenuItems(int settingsPage) {
        if (SecurityGuard.isCompromised(MyApplication.getInstance())) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        ArrayList<String> menuItems = new ArrayList<>();
        switch (settingsPage) {
            case 0:
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                break;
            case 1:
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                break;
            case 2:
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                break;
            case 3:
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                break;
            case 4:
                menuItems.add(StringDecoder.decode("", ""));
                break;
            case 5:
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                break;
            case 6:
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                menuItems.add(StringDecoder.decode("", ""));
                break;
            default:
                // unknown pages get an empty list
                return menuItems;
        }
        // Every known page ends with this same item; the default branch returns before it, which
        // is why unknown pages stay empty.
        menuItems.add(StringDecoder.decode("", ""));
        return menuItems;
    }


    /**
     * The factory from loadSettings is replaced for playerType 0 because that one always passes
     * isLive false; this one passes the caller's isLive. For example, a request of 3 sets
     * playerType 2, so ExoPlayer is used and the native libraries are not loaded here.
     */
    public static void setupPlayer(VideoView player, int requestedPlayerType, boolean isLive) {
        if (SecurityGuard.isCompromised(MyApplication.getInstance())) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        loadSettings(requestedPlayerType);

        if (playerType == 0) {
            playerFactory = new PlayerFactory<FfmpegPlayer>() {
                @Override
                public FfmpegPlayer createPlayer(Context context) {
                    return new FfmpegPlayer(context, getDecoderType(), isLive);
                }
            };
            try {
                IjkMediaPlayer.loadLibrariesOnce(new IjkLibLoader() {
                    @Override
                    public void loadLibrary(String libName) {
                        try {
                            System.loadLibrary(libName);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Unlike initPlayer and resetPlayer, this applies the render factory and the stored
        // scaleType that loadSettings just read.
        player.setPlayerFactory(playerFactory);
        player.setRenderViewFactory(renderFactory);
        player.setScreenScaleType(scaleType);
    }

    /**
     * Reads four stored ints, for player, render, decoder and scale type, each 0 when absent, then
     * lets the request override only the player type.
     */
    public static void loadSettings(int requestedPlayerType) {
         playerType = Hawk.get(StringDecoder.decode("", ""), 0);
        int renderType = Hawk.get(StringDecoder.decode("", ""), 0);
         decoderType = Hawk.get(StringDecoder.decode("", ""), 0);
         scaleType = Hawk.get(StringDecoder.decode("", ""), 0);
        // 0 and other values keep the stored player type
        if(requestedPlayerType ==  1)
        {
            // Requests 1 to 4 map to player types one lower, 0 to 3; for example a request of 2
            // selects type 1, the Android MediaPlayer.
            playerType =  0;
        }
        else  if(requestedPlayerType ==  2)
        {
            playerType =  1;
        }
        else  if(requestedPlayerType ==  3)
        {
            playerType =  2;
        }
        else  if(requestedPlayerType ==  4)
        {
            playerType =  3;
        }
        // Type 3, reached by request 4, and any unknown stored value fall to the default branch
        // and get the Android MediaPlayer factory, the same as type 1.
        switch (playerType) {
            case 0:
                playerFactory = new PlayerFactory<FfmpegPlayer>() {
                    @Override
                    public FfmpegPlayer createPlayer(Context context) {
                        return new FfmpegPlayer(context, getDecoderType(), false);
                    }
                };
                break;
            case 1:
                playerFactory = AndroidMediaPlayerFactory.create();
                break;
            case 2:
                playerFactory = ExoMediaPlayerFactory.create();
                break;
            default:
                playerFactory = AndroidMediaPlayerFactory.create();
                break;
        }
        // Every render type, unknown ones included, yields a texture render view factory.
        switch (renderType) {
            case 0:
                renderFactory = TextureRenderViewFactory.create();
                break;
            case 1:
                renderFactory = TextureRenderViewFactory.create();
                break;
            case 2:
                renderFactory =  TextureRenderViewFactory.create();
                break;
            default:
                renderFactory =  TextureRenderViewFactory.create();
                break;
        }
    }
}
