/*
 * Reads device details for monitoring records from Build and TelephonyManager. Only getImei and
 * getPhone use the context passed in. Both call TelephonyManager, where Android requires
 * phone-state permission, and either can return null.
 */
package com.bratavik.cmt.infoCollcetor;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 手机基本信息
 */
public class PhoneInfoUtil {

    /**
     * 获取IMEI号
     * 
     * @return 返回IMEI号
     */
    public static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * 获取系统版本
     * 
     * @return 返回系统版本
     */
    public static int getSystemVersoin(Context context) {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获取手机型号
     * 
     * @return 返回手机型号
     */
    public static String getDeviceName(Context context) {
        // Returns Build.PRODUCT, the product name.
        return Build.PRODUCT;
    }

    /**
     * 获取电话号码
     * 
     * @return 返回手机号码
     */
    public static String getPhone(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getLine1Number();
    }

}
