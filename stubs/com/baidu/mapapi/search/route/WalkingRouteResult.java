// Stand-in for the Baidu map SDK's WalkingRouteResult: the stand-in never searches walking routes.
package com.baidu.mapapi.search.route;

public class WalkingRouteResult {
    WalkingRouteResult() {
    }
}
