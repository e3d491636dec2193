/*
 * Fetches a playlist, follows one of its lines to a second playlist, rewrites that one and serves
 * the result through HttpServer. load requests the URL and checks that the body starts with a
 * decoded header. It then scans the first lines for one to follow and fetches it. The second
 * playlist is rewritten by filterPlaylist, or, when a pattern list is stored in Hawk, by passing
 * each pattern in turn through stripPatternAndResolve. The result goes into the static
 * HttpServer.indexPage, and the listener receives the local server URL, or the original URL if the
 * text came out empty. The singleton keeps one listener, so a new load replaces any callback still
 * pending.
 */
package app;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.exoplayer2.util.UriUtil;
import com.orhanobut.hawk.Hawk;

import app.server.HttpServer;
import model.HttpResponse;
import decoder.StringDecoder;
import playback.PlaybackManager;
import callback.RequestCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaylistLoader {
    public static final String droppableLinePrefix = StringDecoder.decode("", "");
    public static final String droppableBlockPrefix = StringDecoder.decode("", "");
    public static final String reservedPrefix = StringDecoder.decode("", "");
    public static final String inlineUriPrefix = StringDecoder.decode("", "");
    public static String lastContent = "";
    public static final Pattern primaryPattern = Pattern.compile(StringDecoder.decode("", ""));
    public static final Pattern secondaryPattern = Pattern.compile(StringDecoder.decode("", ""));
    public static final Pattern uriPattern = Pattern.compile(StringDecoder.decode("", ""));
    /**
     * Volatile so the double-checked lazy creation in getInstance hands other threads a fully
     * built object.
     */
    public volatile static PlaylistLoader instance = null;
    public Callback listener = null;

    public static PlaylistLoader getInstance() {
        if (instance == null) {
            synchronized (PlaybackManager.class) {
                if (instance == null) {
                    instance = new PlaylistLoader();
                }
            }
        }
        return instance;
    }

    public void load(Context context, String url, Callback callback) {
        this.listener = callback;
        // This is a one-element array so the anonymous callbacks can replace it. It starts as the
        // requested URL, so when no line qualifies, the same URL is fetched again as the second
        // playlist.
        final String[] bestUrl = {url};

        HttpClientFactory.request(url, null, null, new RequestCallback() {
            @Override
            public final void onSuccess(HttpResponse resp) {
                try { // a playlist that can't be read or rewritten is a failure, not a crash of the callback
                // Keeps the URL up to and including the last decoded separator, which is its
                // directory; if there is no separator, lastIndexOf returns -1 and the base is
                // empty.
                final String baseUrl = url.substring(0, url.lastIndexOf(StringDecoder.decode("", "")) + 1);
                String content = (String) resp.getBody();
                // This failure path clears the listener so later callbacks of this load report
                // nothing, whereas the onFailure methods below leave it set.
                if (TextUtils.isEmpty(content) || !content.startsWith(StringDecoder.decode("", ""))) {
                    if (PlaylistLoader.this.listener != null) {
                        PlaylistLoader.this.listener.onFailure();
                        PlaylistLoader.this.listener = null;
                        return;
                    }
                    return;
                }
                String[] lines = content.split("\n");
                // only the first 15 lines are searched for the line to follow
                for (int i = 0; i < lines.length && i < 15; i++) {
                    // A line qualifies when it lacks one decoded marker, does not start with
                    // another and contains a third. The first match is appended to baseUrl as
                    // plain text, without URL resolution, and then passed through dedupeSegments.
                    if (!lines[i].contains(StringDecoder.decode("", "")) && !lines[i].startsWith(StringDecoder.decode("", "")) && lines[i].contains(StringDecoder.decode("", ""))) {
                        bestUrl[0] = PlaylistLoader.dedupeSegments(baseUrl + lines[i]);
                        break;
                    }
                }
                HttpClientFactory.request(bestUrl[0], null, null, new RequestCallback() {
                    @Override
                    public final void onSuccess(HttpResponse resp) {
                        try {
                        String content = (String) resp.getBody();
                        if (!TextUtils.isEmpty(content) && content.startsWith(StringDecoder.decode("", ""))) {
                            String[] rewritten = {content};
                            String base = bestUrl[0];
                            String segmentBase = base.substring(0, base.lastIndexOf(StringDecoder.decode("", "")) + 1);
                            // Cleared before rewriting so a load that throws midway leaves no page
                            // from an earlier load.
                            HttpServer.indexPage = null;
                            // The stored value holds patterns joined by a decoded separator, and a
                            // missing or empty value selects filterPlaylist.
                            String patternsStr = Hawk.get(StringDecoder.decode("", ""), "");
                            if (TextUtils.isEmpty(patternsStr)) {
                                rewritten[0] = PlaylistLoader.filterPlaylist(content, segmentBase, baseUrl);
                            } else {
                                // Patterns apply in stored order, each to the previous output, and
                                // every pass also resolves relative lines against segmentBase.
                                for (String pattern : patternsStr.split(StringDecoder.decode("", ""))) {
                                    rewritten[0] = PlaylistLoader.stripPatternAndResolve(rewritten[0], pattern, segmentBase);
                                }
                            }
                            HttpServer.indexPage = rewritten[0];
                            if (PlaylistLoader.this.listener != null) {
                                // The listener is left set after success, unlike on the failure
                                // path.
                                if (TextUtils.isEmpty(HttpServer.indexPage)) {
                                    PlaylistLoader.this.listener.onSuccess(url);
                                } else {
                                    PlaylistLoader.this.listener.onSuccess(HttpServer.getServerUrl() + StringDecoder.decode("", ""));
                                }
                            }
                        } else if (PlaylistLoader.this.listener != null) {
                            PlaylistLoader.this.listener.onFailure();
                            PlaylistLoader.this.listener = null;
                        }
                        } catch (RuntimeException e) {
                            // A RuntimeException such as a ClassCastException from a non-String
                            // body, a PatternSyntaxException from a stored pattern or a
                            // NumberFormatException from filterPlaylist is reported like a network
                            // error.
                            onFailure(resp);
                        }
                    }

                    @Override
                    public final void onFailure(HttpResponse resp) {
                        if (PlaylistLoader.this.listener != null) {
                            PlaylistLoader.this.listener.onFailure();
                        }
                    }
                });
                } catch (RuntimeException e) {
                    onFailure(resp);
                }
            }

            @Override
            public final void onFailure(HttpResponse resp) {
                if (PlaylistLoader.this.listener != null) {
                    PlaylistLoader.this.listener.onFailure();
                }
            }
        });
    }

    /**
     * Drops every line of two characters or fewer, empty lines included, resolves the rest where
     * needsResolve says so, and ends each kept line with a newline.
     */
    public static String resolveLines(String content, String baseUrl) {
        StringBuilder result = new StringBuilder();
        String[] lines = content.split("\n");
        for (String line : lines) {
            if (!TextUtils.isEmpty(line) && line.length() > 2) {
                if (needsResolve(line)) {
                    line = resolveUrl(baseUrl, line);
                }
                result.append(line).append("\n");
            }
        }
        return result.toString();
    }

    public static String stripPatternAndResolve(String content, String patternStr, String baseUrl) {
        Matcher matcher = Pattern.compile(patternStr).matcher(content);
        // When the pattern matches, every match is removed before resolving; otherwise the content
        // is only resolved, so both paths return resolved text.
        return matcher.find() ? resolveLines(matcher.replaceAll(""), baseUrl) : resolveLines(content, baseUrl);
    }

    public static String filterPlaylist(String content, String baseUrl, String fallbackUrl) {
        StringBuilder sb = new StringBuilder();
        String[] lines = content.split("\n");
        Integer prevSeq = null;
        for (String line : lines) {
            // Lines matching a decoded pattern are segment lines. The text before one decoded
            // separator is split on another, and the last piece, cut to its final 8 characters, is
            // the sequence number. For example, "seg000000123" becomes "00000123", which is 123.
            if (line.matches(StringDecoder.decode("", ""))) {
                String[] segParts = line.split(StringDecoder.decode("", ""))[0].split(StringDecoder.decode("", ""));
                String segStr = segParts[segParts.length - 1];
                if (segStr.length() > 8) {
                    segStr = segStr.substring(segStr.length() - 8);
                }
                int seq = Integer.parseInt(segStr);
                // keep only lines whose number continues the previous one
                if (prevSeq == null || seq == prevSeq + 1) {
                    // Segment lines are resolved whenever they lack a decoded prefix, without
                    // consulting needsResolve.
                    if (!line.startsWith(StringDecoder.decode("", ""))) {
                        line = resolveUrl(baseUrl, line);
                    }
                    sb.append(line).append("\n");
                    // prevSeq advances only on a kept line, so after 5, lines numbered 9 and 10
                    // are dropped and only a later 6 resumes the run.
                    prevSeq = seq;
                }
            } else {
                if (needsResolve(line)) {
                    line = resolveUrl(baseUrl, line);
                }
                sb.append(line).append("\n");
            }
        }
        // The second pass works on the first pass's output, so the lookahead below sees lines that
        // have already been filtered and resolved.
        String[] filteredLines = sb.toString().split("\n");
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < filteredLines.length; i++) {
            // A droppableBlockPrefix line is kept only when the next line, trimmed, starts with a
            // decoded prefix.
            if (filteredLines[i].startsWith(droppableBlockPrefix)) {
                String next = i + 1 < filteredLines.length ? filteredLines[i + 1].trim() : "";
                if (!next.startsWith(StringDecoder.decode("", ""))) {
                    // drops this line together with the one after it
                    i++;
                    continue;
                }
            }
            // A droppableLinePrefix line is judged by the line two ahead and is dropped alone,
            // without its neighbours.
            if (filteredLines[i].startsWith(droppableLinePrefix)) {
                String afterNext = i + 2 < filteredLines.length ? filteredLines[i + 2].trim() : "";
                if (!afterNext.startsWith(StringDecoder.decode("", ""))) {
                    continue;
                }
            }
            result.append(filteredLines[i]).append("\n");
        }
        return result.toString();
    }

    /**
     * Splits on a decoded separator and builds the header from the first and third pieces. Only
     * the header's length decides where the body starts. Fewer than three pieces throws
     * ArrayIndexOutOfBoundsException, which load reports as a failure.
     */
    public static String dedupeSegments(String content) {
        String[] tags = content.split(StringDecoder.decode("", ""));
        String header = tags[0] + StringDecoder.decode("", "") + tags[2];
        String body = content.substring(header.length());
        String[] segments = body.split(StringDecoder.decode("", ""));
        String deduped = "";
        // repeated parts are dropped, the last part is always kept
        for (int i = 0; i < segments.length - 1; i++) {
            if (i == 0) {
                deduped = deduped + segments[i];
            } else if (!deduped.contains(segments[i])) {
                deduped = deduped + StringDecoder.decode("", "") + segments[i];
            }
        }
        return header + deduped + StringDecoder.decode("", "") + segments[segments.length - 1];
    }

    /**
     * A line with inlineUriPrefix carries its URI inside the line. Group 1 of uriPattern is
     * replaced by its resolved form at every place it occurs, and a line without a match is
     * returned as it is. Other lines are resolved whole by UriUtil.resolve, which returns absolute
     * URLs unchanged.
     */
    public static String resolveUrl(String baseUrl, String url) {
        if (url.startsWith(inlineUriPrefix)) {
            Matcher matcher = uriPattern.matcher(url);
            String uri = matcher.find() ? matcher.group(1) : null;
            return uri != null ? url.replace(uri, UriUtil.resolve(baseUrl, uri)) : url;
        }
        return UriUtil.resolve(baseUrl, url);
    }

    public static boolean needsResolve(String line) {
        // Since && binds tighter than ||, a line needs resolving when it starts with neither
        // decoded prefix, or whenever it starts with inlineUriPrefix.
        return !line.startsWith(StringDecoder.decode("", "")) && !line.startsWith(StringDecoder.decode("", "")) || line.startsWith(inlineUriPrefix);
    }

    /**
     * onSuccess receives the URL to play, and onFailure carries no detail.
     */
    public interface Callback {
        void onFailure();

        void onSuccess(String url);
    }
}
