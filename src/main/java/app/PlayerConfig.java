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

import xyz.doikki.videoplayer.player.VideoView;

public abstract class PlayerConfig {

    public static int playerType = 0;
    public static int decoderType = 1;
    public static z3.d_2 playerFactory;
    public static a4.c_2 renderFactory;
    public static int scaleType = 0;

    public static void resetPlayer() {
        // integrity check: the process ends at once when it fails
        if (SecurityGuard.isCompromised(MyApplication.getInstance())) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        loadSettings(0);
        z3.f_2 build = z3.f_2.a()
                .k(playerFactory)
                .l(0)
                  .j();
        z3.g_2.d(build);
    }

    public static int getDecoderType(){
        return decoderType;
    }
    public static void initPlayer(VideoView player) {
        if (SecurityGuard.isCompromised(MyApplication.getInstance())) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        playerFactory = new z3.d_2() {
            @Override
            public FfmpegPlayer a(Context context) {
                return new FfmpegPlayer(context, getDecoderType(), false);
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
        player.setPlayerFactory(y3.b_2.b());
        player.setRenderViewFactory(a4.e_2.b());
        player.setScreenScaleType(0);
    }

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
        menuItems.add(StringDecoder.decode("", ""));
        return menuItems;
    }


    public static void setupPlayer(VideoView player, int typePlayerType, boolean isLive) {
        if (SecurityGuard.isCompromised(MyApplication.getInstance())) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        loadSettings(typePlayerType);

        if (playerType == 0) {
            playerFactory = new z3.d_2() {
                @Override
                public FfmpegPlayer a(Context context) {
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

        player.setPlayerFactory(playerFactory);
        player.setRenderViewFactory(renderFactory);
        player.setScreenScaleType(scaleType);
    }

    public static void loadSettings(int playerType0) {
         playerType = Hawk.get(StringDecoder.decode("", ""), 0);
        int renderType = Hawk.get(StringDecoder.decode("", ""), 0);
         decoderType = Hawk.get(StringDecoder.decode("", ""), 0);
         scaleType = Hawk.get(StringDecoder.decode("", ""), 0);
        // 0 and other values keep the stored player type
        if(playerType0 ==  1)
        {
            playerType =  0;
        }
        else  if(playerType0 ==  2)
        {
            playerType =  1;
        }
        else  if(playerType0 ==  3)
        {
            playerType =  2;
        }
        else  if(playerType0 ==  4)
        {
            playerType =  3;
        }
        switch (playerType) {
            case 0:
                playerFactory = y3.b_2.b();
                break;
            case 1:
                playerFactory = x3.b_2.b();
                break;
            case 2:
                playerFactory = v3.b_2.b();
                break;
            default:
                playerFactory = z3.b_2.b();
                break;
        }
        switch (renderType) {
            case 0:
                renderFactory = a4.e_2.b();
                break;
            case 1:
                renderFactory = y2.a_2.b();
                break;
            case 2:
                renderFactory =  y2.c_2.b();
                break;
            default:
                renderFactory =  y2.c_2.b();
                break;
        }
    }
}
