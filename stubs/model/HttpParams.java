package model;

import java.util.LinkedHashMap;

/** Stand-in for the OkGo-like library's request parameters (outside code): named string values, in order. */
public class HttpParams {

    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();

    /** A later value replaces an earlier one under the same key; the flags are taken as callers pass them. */
    public void put(String key, String value, boolean... isReplace) {
        // The flags are ignored, so a later value always replaces the earlier one, unlike OkGo,
        // where false keeps both.
        urlParamsMap.put(key, value);
    }
}
