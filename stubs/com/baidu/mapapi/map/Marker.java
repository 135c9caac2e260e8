// Stand-in for the Baidu map SDK's Marker: a point overlay that keeps its position, icon, z-index and extra info.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private final LatLng mPosition;
    private BitmapDescriptor mIcon;
    private int mZIndex;
    private Bundle mExtraInfo;

    Marker(MarkerOptions options) {
        mPosition = options.position;
        mIcon = options.icon;
        mZIndex = options.zIndex;
        mExtraInfo = options.extraInfo;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    /**
     * Setters here only keep the new value, while the Baidu SDK's marker also redraws itself on
     * the map.
     */
    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public int getZIndex() {
        return mZIndex;
    }

    public void setZIndex(int zIndex) {
        mZIndex = zIndex;
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        mExtraInfo = extraInfo;
    }
}
