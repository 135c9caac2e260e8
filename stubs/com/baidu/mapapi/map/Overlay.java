// Stand-in for the Baidu map SDK's Overlay: something drawn on a BaiduMap until it is removed.
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap mMap;

    Overlay() {
    }

    /** Takes this overlay off its map; does nothing when it is no longer on one. */
    public void remove() {
        if (mMap != null) {
            mMap.removeOverlay(this);
        }
    }
}
