// Stand-in for the Umeng analytics SDK's MobclickAgent: accepts every call and sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {
    private MobclickAgent() {
    }

    /**
     * The flag is ignored; the SDK installs a crash handler when it is true.
     */
    public static void setCatchUncaughtExceptions(boolean enabled) {
    }

    public static void openActivityDurationTrack(boolean enabled) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void setSessionContinueMillis(long millis) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }

    public static void onProfileSignIn(String uid) {
    }

    public static void onProfileSignIn(String provider, String uid) {
    }

    public static void onProfileSignOff() {
    }
}
