// Stand-in for the Baidu map SDK's MapStatus: the camera (centre and zoom level) of a BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Only the centre and zoom are kept here. The SDK's status also holds rotation and overlook.
 */
public final class MapStatus {
    /** Centre of the map; null when unknown or, in a built update, when it is to stay. */
    public final LatLng target;
    /** Zoom level; NaN in a built update when it is to stay. */
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {
        private LatLng mTarget;
        private float mZoom = Float.NaN;

        public Builder target(LatLng target) {
            mTarget = target;
            return this;
        }

        public Builder zoom(float zoom) {
            mZoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(mTarget, mZoom);
        }
    }
}
