/*
 * Small static helpers used with Baidu push. The bound flag is saved to its own preferences file,
 * and meta-data values are read from the manifest as strings.
 */
package com.bratavik.cmt.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 百度推送相关工具类
 */
public final class BaiduPushUtils {

    private static final String TAG = "BaiduPushUtils";

    /** 绑定状态保存在推送设置文件中 */
    private static final String PREFS_NAME = "BAIDU_KEY_SETTING";
    private static final String KEY_BIND = "BAIDU_KEY_SETTING_BIND";

    private BaiduPushUtils() {
    }

    /**
     * Remembers whether the device is bound to the push service.
     */
    public static void setBind(Context context, boolean isBind) {
        // This class only writes the flag; reading it back needs the same file name and key.
        PrefUtils.setBooleanPreferences(context, PREFS_NAME, KEY_BIND, isBind);
    }

    /**
     * A meta-data value of the application element in the manifest (e.g. "api_key"), or null
     * when it is missing. Numbers are returned as text.
     */
    public static String getMetaValue(Context context, String metaKey) {
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            // GET_META_DATA is required; without it info.metaData is null and every lookup gives
            // null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.containsKey(metaKey)) {
                Object value = metaData.get(metaKey);
                // Non-string meta-data is turned into text, for example an integer 123 becomes
                // "123".
                return value == null ? null : String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Failing to find the app's own package is only logged, and null is returned.
            LogUtils.e(TAG, "got NameNotFoundException when getMetaValue", e);
        }
        return null;
    }
}
