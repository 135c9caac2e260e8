// Stand-in for the Baidu map SDK's BikingRouteResult: the stand-in never searches biking routes.
package com.baidu.mapapi.search.route;

public class BikingRouteResult {
    BikingRouteResult() {
    }
}
