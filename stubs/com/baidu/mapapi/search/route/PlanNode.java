// Stand-in for the Baidu map SDK's PlanNode: a route search end point given by coordinates.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public final class PlanNode {
    final LatLng location;

    private PlanNode(LatLng location) {
        this.location = location;
    }

    public static PlanNode withLocation(LatLng location) {
        return new PlanNode(location);
    }
}
