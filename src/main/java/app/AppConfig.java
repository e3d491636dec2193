/*
 * Holds app-wide values in static fields: decoded key strings, three values read from Hawk
 * storage, and longer strings built by joining those values with decoded text. All of it is
 * computed once, top to bottom, in the static initializer the first time the class is used.
 * Whatever Hawk holds at that moment is built into these strings. The current-user fields and the
 * initialized flag start empty or false and are left for other code to set.
 */
package app;

import com.orhanobut.hawk.Hawk;

import decoder.StringDecoder;

public abstract class AppConfig {

    /**
     * These key strings are decoded once at class load and do not change afterwards, so code that
     * stores or reads values under them sees the same text for the whole process.
     */
    public static final String loginTokenKey = StringDecoder.decode("", "");
    public static final String userIdKey = StringDecoder.decode("", "");
    public static final String userNameKey = StringDecoder.decode("", "");
    public static final String avatarKey = StringDecoder.decode("", "");
    public static final String phoneKey = StringDecoder.decode("", "");
    public static final String emailKey = StringDecoder.decode("", "");
    public static final String sessionKey = StringDecoder.decode("", "");
    public static final String deviceIdKey = StringDecoder.decode("", "");
    public static final String appVersionKey = StringDecoder.decode("", "");
    public static final String channelKey = StringDecoder.decode("", "");
    public static final String languageKey = StringDecoder.decode("", "");
    public static final String themeKey = StringDecoder.decode("", "");
    public static final String regionKey = StringDecoder.decode("", "");
    public static final String addressKey = StringDecoder.decode("", "");
    public static final String nicknameKey = StringDecoder.decode("", "");
    public static final String genderKey = StringDecoder.decode("", "");
    public static final String birthdayKey = StringDecoder.decode("", "");
    public static final String extraKey = StringDecoder.decode("", "");

    /**
     * Hawk.get returns the value stored under the decoded key, or the empty-string default when
     * nothing is stored. This read must come before the fields below, because they join deviceId
     * into their text.
     */
    public static String deviceId = Hawk.get(StringDecoder.decode("", ""), "");
    /**
     * Being final and built at load time, this string does not follow later assignments to
     * deviceId. For example, if deviceId is empty here, the result stays just the decoded suffix.
     */
    public static final String crashUploadUrl = deviceId + StringDecoder.decode("", "");
    /**
     * userToken falls back to the empty string when nothing is stored, and it is read before the
     * paths below that join it in.
     */
    public static String userToken = Hawk.get(StringDecoder.decode("", ""), "");
    /**
     * Each path has the same shape: deviceId, decoded text, userToken, decoded text. Each is fixed
     * at class load.
     */
    public static final String serverUrlPath = deviceId + StringDecoder.decode("", "") + userToken + StringDecoder.decode("", "");
    public static final String uploadUrlPath = deviceId + StringDecoder.decode("", "") + userToken + StringDecoder.decode("", "");
    public static final String downloadUrlPath = deviceId + StringDecoder.decode("", "") + userToken + StringDecoder.decode("", "");
    public static final String apiUrlPath = deviceId + StringDecoder.decode("", "") + userToken + StringDecoder.decode("", "");
    public static final String streamUrlPath = deviceId + StringDecoder.decode("", "") + userToken + StringDecoder.decode("", "");
    public static final String imageUrlPath = deviceId + StringDecoder.decode("", "") + userToken + StringDecoder.decode("", "");
    public static final String avatarUrlPath = deviceId + StringDecoder.decode("", "") + userToken + StringDecoder.decode("", "");
    public static final String marqueeUrlPath = deviceId + StringDecoder.decode("", "") + userToken + StringDecoder.decode("", "");
    public static final String shareUrlPath = deviceId + StringDecoder.decode("", "") + userToken + StringDecoder.decode("", "");
    public static final String playUrlPath = deviceId + StringDecoder.decode("", "") + userToken + StringDecoder.decode("", "");
    public static final String searchUrlPath = deviceId + StringDecoder.decode("", "") + userToken + StringDecoder.decode("", "");
    /**
     * sessionToken is read after the paths above and before mediaBaseUrl and fallbackBaseUrl, the
     * only two fields that use it.
     */
    public static String sessionToken = Hawk.get(StringDecoder.decode("", ""), "");

    /**
     * Unlike the final paths, these strings are non-final, so other code can replace them.
     * Assigning new values to deviceId, userToken or sessionToken later does not rebuild them.
     */
    public static String baseUrl = deviceId + StringDecoder.decode("", "") + userToken + StringDecoder.decode("", "");
    public static String apiBaseUrl = deviceId + StringDecoder.decode("", "") + userToken + StringDecoder.decode("", "");
    public static String cdnBaseUrl = deviceId + StringDecoder.decode("", "") + userToken + StringDecoder.decode("", "");
    public static String mediaBaseUrl = sessionToken + StringDecoder.decode("", "");
    public static String recommendUrl = deviceId + StringDecoder.decode("", "") + userToken + StringDecoder.decode("", "");
    public static String fallbackBaseUrl = sessionToken + StringDecoder.decode("", "");

    /**
     * The current-user fields start empty and are not read from storage here.
     */
    public static String currentUserId = "";
    public static String currentUserName = "";
    public static String currentUserAvatar = "";
    public static String currentUserPhone = "";

    /**
     * Starts false on each process start, and nothing in this class sets it.
     */
    public static boolean initialized = false;
}
