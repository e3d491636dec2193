/*
 * Playback contract: start, add one header, set a full source, or a path.
 */
package app.player;

import java.util.Map;

public interface PlayerControl {
    void start();

    void setHeader(String key, String value);

    void setSource(String url, String title, int resId, String sourceFrom, Map header);

    void setPath(String path);
}
