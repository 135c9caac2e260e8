/*
 * Answers two yes-or-no questions about device state through Android system services: whether a
 * network connection exists, and whether a location provider is switched on. Each method fetches
 * its own manager from the given Context, so the calls are independent and hold no state. A
 * missing service is read as "not available" rather than raised as an error.
 */
package com.bratavik.cmt.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络及GPS状态检测
 */
public final class NetWorkDetectionUtils {

    private NetWorkDetectionUtils() {
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null service is treated as no connection rather than dereferenced.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the NetworkInfo is null, which also reads as not connected.
        return info != null && info.isConnected();
    }

    /**
     * True when any network is connected, not only the active one.
     */
    @SuppressWarnings("deprecation")
    public static boolean checkNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo[] infos = manager.getAllNetworkInfo();
        if (infos != null) {
            for (NetworkInfo info : infos) {
                // The first entry in the CONNECTED state is enough. Connecting or suspended
                // networks are skipped, as are null entries.
                if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when location is switched on, by satellite (GPS) or by network (AGPS).
     */
    public static boolean isOpenGps(Context context) {
        LocationManager manager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }
}
