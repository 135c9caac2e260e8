// Stand-in for the Baidu map SDK's GeoCoder: answers on the main thread; an address resolves only when it is written as "lat,lng".
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public final class GeoCoder {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener mListener;
    private boolean mDestroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    /** The result keeps the address; its location is null unless the address is "lat,lng". */
    public boolean geocode(GeoCodeOption option) {
        if (mDestroyed || option == null) {
            return false;
        }
        final GeoCodeResult result = new GeoCodeResult(option.address, parseLatLng(option.address));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) {
                    mListener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    /** Answers an address detail whose city is empty (no place names are known). */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (mDestroyed || option == null) {
            return false;
        }
        ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
        detail.city = "";
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(detail);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) {
                    mListener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
    }

    private static LatLng parseLatLng(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
