package model;

import java.util.LinkedHashMap;

/** Stand-in for the OkGo-like library's request headers (outside code), with the User-Agent that every request sends. */
public class HttpHeaders {

    private static String userAgent;
    public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        headersMap.put(key, value);
    }

    public static void setUserAgent(String agent) {
        userAgent = agent;
    }

    public static String getUserAgent() {
        // Gives null until set, unlike OkGo, which builds a default User-Agent.
        return userAgent;
    }
}
