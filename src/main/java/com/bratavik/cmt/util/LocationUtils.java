/*
 * Decides whether the current position is farther than ENCLOSURE_RADIUS from a destination.
 * getLocationConfig measures the great-circle distance with getDistance, formats it with
 * formatDistance, and packs both with a background drawable into an immutable LocationConfig.
 */
package com.bratavik.cmt.util;

import com.bratavik.cmt.R;

import java.util.Locale;

/**
 * 位置相关工具：判断当前位置是否在目的地的围栏范围内，超出时给出提示框的配置
 */
public class LocationUtils {

    /**
     * 地球平均半径(米)
     */
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * 围栏半径(米)：与目的地的距离超过该值时提示
     */
    public static final double ENCLOSURE_RADIUS = 1000;

    /**
     * 提示框配置
     */
    public static class LocationConfig {

        private boolean mIsNeedShow;

        private String mDistance;

        private int mBgRes;

        public LocationConfig(boolean isNeedShow, String distance, int bgRes) {
            this.mIsNeedShow = isNeedShow;
            this.mDistance = distance;
            this.mBgRes = bgRes;
        }

        /**
         * @return 是否需要显示距离提示框
         */
        public boolean isNeedShow() {
            return mIsNeedShow;
        }

        /**
         * @return 格式化后的距离，如"800m"、"12.5km"
         */
        public String getDistance() {
            return mDistance;
        }

        /**
         * @return 提示框的背景图
         */
        public int getBgRes() {
            return mBgRes;
        }
    }

    /**
     * 根据目的地与当前位置计算提示框配置
     * 
     * @param destLat 目的地纬度
     * @param destLng 目的地经度
     * @param curLat 当前纬度
     * @param curLng 当前经度
     */
    public static LocationConfig getLocationConfig(double destLat, double destLng, double curLat, double curLng) {
        double distance = getDistance(destLat, destLng, curLat, curLng);
        // The test is strict, so exactly 1000 m gives no prompt; the background drawable is the
        // same in every case.
        return new LocationConfig(distance > ENCLOSURE_RADIUS, formatDistance(distance), R.drawable.icon_map_arrive);
    }

    /**
     * 两点之间的球面距离(米)
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double dLat = radLat1 - radLat2;
        double dLng = Math.toRadians(lng1) - Math.toRadians(lng2);
        // This is the haversine formula: it gets the central angle from the half-angle sines, and
        // the next line multiplies that angle by the radius.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(dLng / 2), 2)));
        return s * EARTH_RADIUS;
    }

    /**
     * 不足1公里显示米，否则显示公里(保留一位小数)
     */
    public static String formatDistance(double meters) {
        if (meters < 1000) {
            // Rounding happens after the 1000 check, so 999.6 m prints as "1000m"; from 1000 m on,
            // for example, 12,500 m gives "12.5km". Locale.US keeps a dot as the decimal
            // separator.
            return String.format(Locale.US, "%dm", Math.round(meters));
        }
        return String.format(Locale.US, "%.1fkm", meters / 1000);
    }
}
