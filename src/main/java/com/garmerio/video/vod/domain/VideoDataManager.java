/*
 * One process-wide HashMap behind getInstance; a value stays until its key is set again, because
 * nothing here removes entries.
 */
package com.garmerio.video.vod.domain;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands lists from a detail screen to the player in memory, where an intent extra would be too large.
 * As with Hawk, an empty (hidden) key names nothing: it stores nothing and reads null.
 */
public class VideoDataManager {

    private static final VideoDataManager INSTANCE = new VideoDataManager();
    private final Map<String, Object> data = new HashMap<>();

    public static VideoDataManager getInstance() {
        return INSTANCE;
    }

    public void set(String key, Object value) {
        if (key != null && !key.isEmpty()) data.put(key, value);
    }

    public <T> T get(String key, Class<T> type) {
        // A missing key returns null; a value of another type throws ClassCastException, for
        // example get(key, String.class) on a stored List.
        return type.cast(data.get(key));
    }
}
