/*
 * Keeps each string value in its own file, named from the key, inside a folder the constructor
 * creates. put writes the file, getAsString reads it back and remove deletes it; get builds a new
 * instance over the cache folder on each call.
 */
package com.garmerio.video.domain;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// A small string cache on disk: one file per key in the app's cache folder.
public class ACache {
    public final File dir;

    public ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public File file(String key) {
        // The file name is the decimal hashCode, so key "a" gives file "97"; a null key throws
        // NullPointerException.
        return new File(dir, String.valueOf(key.hashCode()));
    }

    public void put(String key, String value) {
        try {
            Files.write(file(key).toPath(), value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getAsString(String key) {
        File f = file(key);
        try {
            // Returns null both for a missing key and for a read error.
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public void remove(String key) {
        file(key).delete();
    }
}
