// Stand-in for the Baidu map SDK's RoutePlanSearch: answers a driving search on the main thread with one straight line from the from-node to the to-node.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.ArrayList;
import java.util.List;

public final class RoutePlanSearch {
    private static final double EARTH_RADIUS_M = 6371000.0;
    /** Assumed average driving speed for the duration: 40 km/h. */
    private static final double AVERAGE_SPEED_M_PER_S = 40000.0 / 3600.0;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener mListener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        mListener = listener;
    }

    /**
     * The answer has one line whose distance is the great-circle distance between the two
     * coordinates, or no line (getRouteLines() null) when a node has no location.
     */
    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (option == null) {
            return false;
        }
        LatLng from = option.from != null ? option.from.location : null;
        LatLng to = option.to != null ? option.to.location : null;
        List<DrivingRouteLine> lines = null;
        if (from != null && to != null) {
            // Worked example: 10000 m at 40 km/h gives round(10000 / 11.11) = 900 s. The SDK takes
            // both figures from a route along real roads instead.
            int distance = (int) Math.round(distance(from, to));
            int duration = (int) Math.round(distance / AVERAGE_SPEED_M_PER_S);
            lines = new ArrayList<DrivingRouteLine>();
            lines.add(new DrivingRouteLine(new RouteNode(from), new RouteNode(to), distance, duration));
        }
        final DrivingRouteResult result = new DrivingRouteResult(lines);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    private static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
