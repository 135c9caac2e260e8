// Stand-in for the Baidu map SDK's DrivingRouteResult: the routes a driving search found.
package com.baidu.mapapi.search.route;

import java.util.List;

public class DrivingRouteResult {
    private final List<DrivingRouteLine> mRouteLines;

    DrivingRouteResult(List<DrivingRouteLine> routeLines) {
        mRouteLines = routeLines;
    }

    /** Null when no route was found. */
    public List<DrivingRouteLine> getRouteLines() {
        return mRouteLines;
    }
}
