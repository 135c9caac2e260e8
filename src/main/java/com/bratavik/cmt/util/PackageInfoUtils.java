/*
 * Reads this app's own version code from the package manager, falling back to 0 when the lookup
 * fails.
 */
package com.bratavik.cmt.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用包信息工具类
 */
public final class PackageInfoUtils {

    private static final String TAG = "PackageInfoUtils";

    private PackageInfoUtils() {
    }

    /**
     * The installed version code of this app, or 0 when the package can not be read.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            // Flags 0 asks only for the basic package record, which already holds versionCode.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "got NameNotFoundException when getVersionCode", e);
            // The failure is logged and 0 returned, so callers get a number instead of an
            // exception.
            return 0;
        }
    }
}
