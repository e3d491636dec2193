/*
 * Turns an episode link into a playable address and passes it to a PlayerControl, through one
 * shared instance and an int generation counter. playWithHeaders first checks PlayCache, then asks
 * the remote resolver over HTTP. Depending on the JSON answer it calls setSource, setPath or
 * start, and a network failure falls back to playDirect. playDirect sends non-HLS links straight
 * to setSource and routes HLS links through PlaylistLoader. Every asynchronous callback compares
 * the generation it captured at call time with the current one, so answers to requests made before
 * reset or release are dropped.
 */
package playback;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.Util;
import com.orhanobut.hawk.Hawk;

import org.json.JSONException;
import org.json.JSONObject;

import app.AppConfig;
import app.HttpClientFactory;
import app.PlayCache;
import app.PlaylistLoader;
import app.player.PlayerControl;
import callback.RequestCallback;
import decoder.StringDecoder;
import model.HttpParams;
import model.HttpResponse;

// Resolves an episode's link into a source and hands it to the player through PlayerControl:
// setSource (play this), start (no address came back) or setPath (this source failed: the next group).
// A playlist is rewritten by PlaylistLoader and served by the local HttpServer.
public class PlaybackManager {
    /**
     * Created lazily with double-checked locking; volatile makes the fully built instance visible
     * to threads that skip the lock.
     */
    public volatile static PlaybackManager instance = null;
    // reset() drops the answers of the requests made before it
    public int generation = 0;

    public static PlaybackManager getInstance() {
        if (instance == null) {
            synchronized (PlaybackManager.class) {
                if (instance == null) {
                    instance = new PlaybackManager();
                }
            }
        }
        return instance;
    }

    public void reset() {
        // Example: a request captures generation 3 and reset makes it 4; when that request's
        // answer arrives, 3 != 4, so it reaches no PlayerControl.
        generation++;
    }

    public void release() {
        reset();
    }

    // plays the link as it is
    public void playDirect(String url, Activity activity, PlayerControl control) {
        final int request = generation;
        // inferContentType judges the URI, chiefly by an extension such as .m3u8. Only HLS needs
        // the playlist step, so everything else plays at once, synchronously, with an empty tag, 0
        // and nulls.
        if (Util.inferContentType(Uri.parse(url)) != C.CONTENT_TYPE_HLS) {
            control.setSource(url, "", 0, null, null);
            return;
        }
        PlaylistLoader.getInstance().load(activity, url, new PlaylistLoader.Callback() {
            @Override
            public void onFailure() {
                // When the playlist load fails, the original link still plays, unless a reset came
                // in between.
                if (request == generation) {
                    control.setSource(url, "", 0, null, null);
                }
            }

            @Override
            public void onSuccess(String playUrl) {
                if (request == generation) {
                    control.setSource(playUrl, "", 0, null, null);
                }
            }
        });
    }

    // asks the resolver for the link's source; a link that it resolved before comes from PlayCache,
    // and when the resolver can't be reached the link plays as it is
    public void playWithHeaders(String url, String userAgent, String params, Activity activity, PlayerControl control) {
        final int request = generation;
        // A cache hit skips the resolver entirely; playDirect then captures the generation again,
        // which is the same value unless a reset happened in between.
        String cached = PlayCache.getPrimary(url);
        if (!TextUtils.isEmpty(cached)) {
            playDirect(cached, activity, control);
            return;
        }
        HttpParams httpParams = new HttpParams();
        httpParams.put(StringDecoder.decode("", ""), url);
        httpParams.put(StringDecoder.decode("", ""), userAgent);
        // The resolver address joins the configured base URL, a value stored in Hawk (empty when
        // unset) and the caller's params, in that order.
        String address = AppConfig.mediaBaseUrl + Hawk.get(StringDecoder.decode("", ""), "") + params;
        HttpClientFactory.request(address, httpParams, null, new RequestCallback() {
            @Override
            public void onSuccess(HttpResponse<String> response) {
                if (request != generation) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response.getBody());
                    String tag = json.optString(StringDecoder.decode("", ""));
                    // Any code other than 200 hands the answer's tag to setPath instead of playing
                    // anything.
                    if (json.optInt(StringDecoder.decode("", "")) != 200) {
                        control.setPath(tag);
                        return;
                    }
                    String playUrl = json.optString(StringDecoder.decode("", ""));
                    // A 200 answer without an address makes the player start without a new source.
                    if (TextUtils.isEmpty(playUrl)) {
                        control.start();
                        return;
                    }
                    // The address is cached under the original link before playback, so the next
                    // call for the same link takes the cache branch above.
                    PlayCache.saveEntries(url, playUrl, null, null);
                    control.setSource(playUrl, tag, json.optInt(StringDecoder.decode("", "")),
                            json.optString(StringDecoder.decode("", "")), null);
                } catch (JSONException | RuntimeException e) {
                    control.start();
                }
            }

            @Override
            public void onFailure(HttpResponse<String> response) {
                // When the resolver can't be reached, the link itself is played; the check has
                // just passed, so playDirect captures this same generation.
                if (request == generation) {
                    playDirect(url, activity, control);
                }
            }
        });
    }
}
