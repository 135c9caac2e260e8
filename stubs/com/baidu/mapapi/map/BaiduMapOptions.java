// Stand-in for the Baidu map SDK's BaiduMapOptions: the control flags a MapView is made with.
package com.baidu.mapapi.map;

public final class BaiduMapOptions {
    /**
     * These flags are only kept, and the view here shows no compass, zoom buttons or scale bar.
     * The SDK's view does show them.
     */
    boolean compassEnabled = true;
    boolean zoomControlsEnabled = true;
    boolean scaleControlEnabled = true;

    public BaiduMapOptions compassEnabled(boolean enabled) {
        compassEnabled = enabled;
        return this;
    }

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        return this;
    }

    public BaiduMapOptions scaleControlEnabled(boolean enabled) {
        scaleControlEnabled = enabled;
        return this;
    }
}
