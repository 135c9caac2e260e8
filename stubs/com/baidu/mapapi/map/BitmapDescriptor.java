// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker image, kept as a drawn bitmap or a resource id.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap mBitmap;
    private final int mResId;

    BitmapDescriptor(Bitmap bitmap, int resId) {
        mBitmap = bitmap;
        mResId = resId;
    }

    /** The drawn view for fromView, null for fromResource. */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** The resource id for fromResource, 0 for fromView. */
    public int getResId() {
        return mResId;
    }
}
