/*
 * Configures a player built on IjkMediaPlayer with option names produced by StringDecoder.
 * setDataSource checks the URL for decoded markers and adds matching format options, then always
 * delegates to the base class with the same URL and headers. setOptions runs the base options
 * first, then adds player options chosen by mode and a separate live or on-demand set chosen by
 * the live flag. The two methods share only the mediaPlayer field from BasePlayer and the mode and
 * live fields.
 */
package app.player;

import android.content.Context;
import android.os.Environment;

import java.util.Map;

import app.AppUtils;

import decoder.StringDecoder;

import media.BasePlayer;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class FfmpegPlayer extends BasePlayer {

    /**
     * Built once per instance at construction: the external storage root path followed by a
     * decoded suffix.
     */
    public String storagePath = Environment.getExternalStorageDirectory().getPath()
            + StringDecoder.decode("", "");
    /**
     * Fixed at construction; setOptions treats 1 as one branch and every other value as the other.
     */
    public final int mode;
    /**
     * Not final, so a change takes effect the next time setOptions runs.
     */
    public boolean live;

    public FfmpegPlayer(Context context, int mode, boolean live) {
        super(context);
        this.mode = mode;
        this.live = live;
    }

    /**
     * The URL-specific options are set before super.setDataSource, so they are already on
     * mediaPlayer when the base call runs.
     */
    @Override
    public void setDataSource(String url, Map headers) {
        try {
            // The first branch wins when the URL contains any of three markers; the else-if is
            // tested only when none of them match.
            if (url.contains(StringDecoder.decode("", "")) || url.contains(StringDecoder.decode("", ""))
                    || url.contains(StringDecoder.decode("", ""))) {
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, StringDecoder.decode("", ""), 1);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
                // 500 * 1024 evaluates to 512000.
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, StringDecoder.decode("", ""),
                        500 * 1024);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, StringDecoder.decode("", ""),
                        2000000L);
            } else if (url.contains(StringDecoder.decode("", ""))) {
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecoder.decode("", ""),
                        1);
                // In this branch the URL itself becomes a string option value.
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, StringDecoder.decode("", ""), url);
            }
        } catch (Exception e) {
            // Any exception, including a NullPointerException from url.contains on a null url, is
            // printed and swallowed so the base call below still runs.
            e.printStackTrace();
        }
        // Reached on every path, with the original url and headers unchanged.
        super.setDataSource(url, headers);
    }

    @Override
    public void setOptions() {
        // Base options are set first; everything below is added after them.
        super.setOptions();
        // Mode 1 sets eight player options to 1; any other mode sets a single player option to 0.
        if (mode == 1) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecoder.decode("", ""), 1);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecoder.decode("", ""), 1);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecoder.decode("", ""), 1);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecoder.decode("", ""), 1);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecoder.decode("", ""), 1);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecoder.decode("", ""), 1);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecoder.decode("", ""), 1);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecoder.decode("", ""), 1);
        } else {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecoder.decode("", ""), 0);
        }
        // The live and on-demand sets both set a codec option to 48 and a player option to
        // 842225234L; the rest of the two sets differ.
        if (live) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, StringDecoder
                    .decode("", ""), StringDecoder.decode("", ""));
            // 2 * 1000000 is an int, 2000000, widened to long by setOption like the other int
            // literals here.
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, StringDecoder.decode("", ""), 2 * 1000000);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecoder.decode("", ""), 0);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, StringDecoder.decode("", ""), 1);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecoder.decode("", ""), 1);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, StringDecoder.decode("", ""), 48);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecoder.decode("", ""), 1);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecoder.decode("", ""), 842225234L);
            // The user agent is read from AppUtils each time setOptions runs.
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, StringDecoder.decode("", ""), AppUtils.getUserAgent());
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, StringDecoder.decode("", ""), 0L);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, StringDecoder.decode("", ""), 1L);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, StringDecoder.decode("", ""), 20000L);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, StringDecoder.decode("", ""), 1L);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, StringDecoder.decode("", ""), 1L);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, StringDecoder.decode("", ""), 0L);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecoder.decode("", ""), 0L);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, StringDecoder.decode("", ""), 0L);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        } else {
            // On-demand set, used whenever live is false.
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, StringDecoder.decode("", ""), 48);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, StringDecoder.decode("", ""), 1);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, StringDecoder.decode("", ""), -1);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, StringDecoder.decode("", ""), 0);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecoder.decode("", ""), 0);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecoder.decode("", ""), 1);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecoder.decode("", ""), 0);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecoder.decode("", ""), 842225234L);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, StringDecoder.decode("", ""), 1);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecoder.decode("", ""), 10);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, StringDecoder.decode("", ""), 1);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
    }
}
