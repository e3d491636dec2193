package app;

import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import decoder.StringDecoder;

// url keyword filtering for web content
public abstract class UrlBlocker {

    // keyword config as json
    public static String configJson = StringDecoder.decode("", "");

    // keywords matched against urls
    public static final List<String> blockedKeywords = new ArrayList<>();

    // parse cfg json into memory list
    public static List loadKeywords() {
        try {
            JSONObject root = new JSONObject(configJson);
            JSONArray arr = root.getJSONArray(StringDecoder.decode("",""));
            for (int i = 0; i < arr.length(); i++) {
                blockedKeywords.add(arr.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return blockedKeywords;
    }

    // build replacement response for filtered resources
    public static WebResourceResponse emptyResponse() {
        return new WebResourceResponse(StringDecoder.decode("", ""), StringDecoder.decode("",""),
                new ByteArrayInputStream("".getBytes()));
    }

    // check if url contains any blocked keyword
    public static boolean containsBlocked(String url) {
        String lowerUrl = url.toLowerCase();

        List<String> removeList = new ArrayList();

        for (String keyword : blockedKeywords) {
            if (lowerUrl.contains(keyword)) {
                return true;
            }
        }
        blockedKeywords.removeAll(removeList);
        return false;
    }
}
