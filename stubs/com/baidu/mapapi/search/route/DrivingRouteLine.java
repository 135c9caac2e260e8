// Stand-in for the Baidu map SDK's DrivingRouteLine: one route with its end points, length (m) and duration (s).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteNode;

public class DrivingRouteLine {
    private final RouteNode mStarting;
    private final RouteNode mTerminal;
    private final int mDistance;
    private final int mDuration;

    DrivingRouteLine(RouteNode starting, RouteNode terminal, int distance, int duration) {
        mStarting = starting;
        mTerminal = terminal;
        mDistance = distance;
        mDuration = duration;
    }

    public RouteNode getStarting() {
        return mStarting;
    }

    public RouteNode getTerminal() {
        return mTerminal;
    }

    /** Length in metres. */
    public int getDistance() {
        return mDistance;
    }

    /** Travel time in seconds. */
    public int getDuration() {
        return mDuration;
    }
}
