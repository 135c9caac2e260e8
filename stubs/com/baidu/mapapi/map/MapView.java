// Stand-in for the Baidu map SDK's MapView: a plain empty FrameLayout that owns a BaiduMap and reports it loaded once attached.
package com.baidu.mapapi.map;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap mMap = new BaiduMap();
    private final BaiduMapOptions mOptions;
    private boolean mLoaded;
    private boolean mResumed;
    private boolean mDestroyed;

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        mOptions = options != null ? options : new BaiduMapOptions();
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /**
     * Only flags change here. The SDK's view resumes and pauses its map rendering.
     */
    public void onResume() {
        mResumed = true;
    }

    public void onPause() {
        mResumed = false;
    }

    public void onDestroy() {
        mResumed = false;
        mDestroyed = true;
        mMap.clear();
    }

    /** The map counts as loaded the first time the view is attached; the callback runs on the next loop. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mLoaded && !mDestroyed) {
            mLoaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (!mDestroyed) {
                        mMap.notifyMapLoaded();
                    }
                }
            });
        }
    }
}
