package com.orhanobut.hawk;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Stand-in for the Hawk key-value library (outside code): a small typed store in the app's
 * SharedPreferences. Each value is kept as its class name and its Gson text. An empty key names
 * nothing: it stores nothing and reads the caller's default.
 */
public final class Hawk {

    private static final Gson GSON = new Gson();
    private static SharedPreferences preferences;

    private Hawk() {
    }

    public static Builder init(Context context) {
        return new Builder(context);
    }

    public static <T> boolean put(String key, T value) {
        // A null key or an unbuilt store gives false here, whereas Hawk throws in both cases.
        if (isEmpty(key) || preferences == null) {
            return false;
        }
        if (value == null) {
            return delete(key);
        }
        // The value is kept as plain Gson text, unlike Hawk, which encrypts values by default.
        return preferences.edit().putString(key, value.getClass().getName() + "@" + GSON.toJson(value)).commit();
    }

    /** The stored value, or the default where there is none or it is of another type than the default. */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T defaultValue) {
        String stored = isEmpty(key) || preferences == null ? null : preferences.getString(key, null);
        if (stored == null) {
            return defaultValue;
        }
        int split = stored.indexOf('@');
        try {
            Class<?> type = Class.forName(stored.substring(0, split));
            if (defaultValue != null && !defaultValue.getClass().isAssignableFrom(type)) {
                return defaultValue;
            }
            return (T) GSON.fromJson(stored.substring(split + 1), type);
        } catch (ClassNotFoundException | RuntimeException e) {
            return defaultValue;
        }
    }

    public static boolean contains(String key) {
        return !isEmpty(key) && preferences != null && preferences.contains(key);
    }

    public static boolean delete(String key) {
        return !isEmpty(key) && preferences != null && preferences.edit().remove(key).commit();
    }

    private static boolean isEmpty(String key) {
        return key == null || key.isEmpty();
    }

    /** What Hawk.init(context) hands back; build() opens the store. */
    public static final class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public void build() {
            preferences = context.getSharedPreferences("Hawk", Context.MODE_PRIVATE);
        }
    }
}
