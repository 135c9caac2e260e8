// Stand-in for the Baidu map SDK's TransitRouteResult: the stand-in never searches transit routes.
package com.baidu.mapapi.search.route;

public class TransitRouteResult {
    TransitRouteResult() {
    }
}
