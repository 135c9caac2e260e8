/*
 * Shows a driving route on a BaiduMap as two markers, at its start node and its end node. It
 * records each overlay it adds, so removeFromMap takes off only its own markers and a repeated
 * addToMap replaces them. zoomToSpan fits the camera to whichever ends exist. A null map or
 * missing route data makes each drawing call do nothing.
 */
package com.bratavik.cmt.util;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one driving route on a BaiduMap: a marker at its start and one at its end. Subclasses
 * choose the icons by overriding getStartMarker and getTerminalMarker.
 */
public class DrivingRouteOverlay {

    /**
     * Size in pixels of the area zoomToSpan fits the route into.
     */
    private static final int SPAN_SIZE = 850;

    private final BaiduMap mBaiduMap;

    /**
     * setData only stores the route; the map changes on the next addToMap.
     */
    private DrivingRouteLine mRouteLine;

    /**
     * What addToMap put on the map, so removeFromMap takes off only these.
     */
    private final List<Overlay> mOverlayList = new ArrayList<Overlay>();

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    public void setData(DrivingRouteLine routeLine) {
        mRouteLine = routeLine;
    }

    public DrivingRouteLine getRouteLine() {
        return mRouteLine;
    }

    /**
     * Icon of the start marker; null gives the map's default marker.
     */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /**
     * Icon of the end marker; null gives the map's default marker.
     */
    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    /**
     * Draws the route, replacing what this overlay drew before. Nothing is drawn without data.
     */
    public void addToMap() {
        if (mBaiduMap == null) {
            return;
        }
        // Old markers are removed first, even when there is no route, so setData(null) followed by
        // addToMap clears the map.
        removeFromMap();
        if (mRouteLine == null) {
            return;
        }
        LatLng start = getLocation(mRouteLine.getStarting());
        if (start != null) {
            // The markers are drawn at z-index 10, so they sit above overlays with a lower
            // z-index.
            mOverlayList.add(mBaiduMap.addOverlay(new MarkerOptions().position(start).icon(getStartMarker())
                    .zIndex(10)));
        }
        LatLng end = getLocation(mRouteLine.getTerminal());
        if (end != null) {
            mOverlayList.add(mBaiduMap.addOverlay(new MarkerOptions().position(end).icon(getTerminalMarker())
                    .zIndex(10)));
        }
    }

    /**
     * Takes off the map what addToMap drew; the route data is kept.
     */
    public void removeFromMap() {
        // This only affects overlays recorded by addToMap, and it works even when the map is null.
        for (Overlay overlay : mOverlayList) {
            overlay.remove();
        }
        mOverlayList.clear();
    }

    /**
     * Moves the camera so that both ends of the route are in view.
     */
    public void zoomToSpan() {
        if (mBaiduMap == null || mRouteLine == null) {
            return;
        }
        LatLng start = getLocation(mRouteLine.getStarting());
        LatLng end = getLocation(mRouteLine.getTerminal());
        if (start == null && end == null) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // With only one end known, the bounds cover a single point.
        if (start != null) builder.include(start);
        if (end != null) builder.include(end);
        // The camera is animated so the bounds fit inside an 850x850 pixel area.
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build(), SPAN_SIZE, SPAN_SIZE));
    }

    private static LatLng getLocation(RouteNode node) {
        // A missing node gives null, and the callers skip that end.
        return node == null ? null : node.getLocation();
    }
}
