/*
 * Stores three strings for each alias in ACache, each under a key formed by its own decoded prefix
 * plus the alias. saveEntries, the three getters and clearEntries must all build keys the same
 * way.
 */
package app;

import android.text.TextUtils;

import com.garmerio.video.application.MyApplication;
import com.garmerio.video.domain.ACache;

import decoder.StringDecoder;

public abstract class PlayCache {
    /**
     * Each getter and clearEntries pairs one of these prefixes with the alias, so changing a
     * prefix hides entries already saved under the old key.
     */
    public static final String primaryPrefix = StringDecoder.decode("", "");
    public static final String secondaryPrefix = StringDecoder.decode("", "");
    public static final String tertiaryPrefix = StringDecoder.decode("", "");

    public static void clearEntries(String aliasName){
        ACache.get(MyApplication.getInstance()).remove(primaryPrefix+aliasName);
        ACache.get(MyApplication.getInstance()).remove(secondaryPrefix+aliasName);
        ACache.get(MyApplication.getInstance()).remove(tertiaryPrefix+aliasName);
    }
    public static String getPrimary(String aliasName){
        return ACache.get(MyApplication.getInstance()).getAsString(primaryPrefix+aliasName);
    }
    public static String getSecondary(String aliasName){
        return ACache.get(MyApplication.getInstance()).getAsString(secondaryPrefix+aliasName);
    }
    public static String getTertiary(String aliasName){
        return ACache.get(MyApplication.getInstance()).getAsString(tertiaryPrefix+aliasName);
    }

    public static void saveEntries(String aliasName, String primaryPath, String secondaryPath, String tertiaryPath){
        ACache.get(MyApplication.getInstance()).put(primaryPrefix+aliasName,primaryPath);
        // Null or empty secondary and tertiary values are replaced with a decoded default before
        // storing. The primary value is stored exactly as given.
        ACache.get(MyApplication.getInstance()).put(secondaryPrefix+aliasName,TextUtils.isEmpty(secondaryPath)? StringDecoder.decode("", "") :secondaryPath);
        ACache.get(MyApplication.getInstance()).put(tertiaryPrefix+aliasName, TextUtils.isEmpty(tertiaryPath)? StringDecoder.decode("", ""):tertiaryPath);
    }
}
