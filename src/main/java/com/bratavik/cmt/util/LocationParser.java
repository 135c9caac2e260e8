/*
 * Converts points between coordinate systems with static methods only. gcj02_To_Bd09 applies a
 * closed-form nudge and shift, while gcj2wgs estimates the GCJ-02 offset from two series and
 * subtracts it. The two public methods take their arguments in opposite order, (lat, lng) and
 * (lng, lat), and return different types.
 */
package com.bratavik.cmt.util;

import com.baidu.mapapi.model.LatLng;

import java.util.HashMap;
import java.util.Map;

/**
 * Conversions between the coordinate systems in use: WGS-84 (GPS, sent to the server), GCJ-02
 * (the location client's fixes) and BD-09 (drawn on the Baidu map).
 */
public class LocationParser {

    private static final double PI = Math.PI;
    private static final double X_PI = PI * 3000.0 / 180.0;

    /** Semi-major axis of the Krasovsky 1940 ellipsoid used by GCJ-02. */
    private static final double A = 6378245.0;
    /** Its eccentricity squared. */
    private static final double EE = 0.00669342162296594323;

    /**
     * GCJ-02 to BD-09.
     */
    public static LatLng gcj02_To_Bd09(double lat, double lng) {
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        double bdLng = z * Math.cos(theta) + 0.0065;
        double bdLat = z * Math.sin(theta) + 0.006;
        return new LatLng(bdLat, bdLng);
    }

    /**
     * GCJ-02 to WGS-84, to within a few metres: the offset at the GCJ-02 point is taken away.
     * Points outside China carry no offset and come back unchanged.
     *
     * @return the WGS-84 point under the keys "lat" and "lon"
     */
    public static Map<String, Double> gcj2wgs(double lng, double lat) {
        Map<String, Double> result = new HashMap<String, Double>();
        // Outside the rectangle tested by outOfChina, the input comes back as is under the same
        // "lat" and "lon" keys.
        if (outOfChina(lat, lng)) {
            result.put("lat", lat);
            result.put("lon", lng);
            return result;
        }
        // Both series take the point relative to longitude 105 and latitude 35; the next lines
        // turn their results from metres into degrees.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Latitude divides by the meridian radius of curvature A(1−EE)/(1−EE·sin²φ)^1.5, and
        // longitude by the prime-vertical radius A/√(1−EE·sin²φ) times cos φ, each scaled by
        // π/180.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        // The offset is computed at the GCJ-02 point, not at the unknown WGS-84 one, which is why
        // the result is only approximate.
        result.put("lat", lat - dLat);
        result.put("lon", lng - dLng);
        return result;
    }

    private static boolean outOfChina(double lat, double lng) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
