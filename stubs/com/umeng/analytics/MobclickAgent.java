package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/** Umeng's analytics agent (outside code, an analytics service): a plain stand-in that records and sends nothing. */
public final class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId, Map map) {
    }
}
