// Stand-in for the Baidu location SDK's LocationClient: hands on the fixes of Android's LocationManager (GPS/network), in the option's coordinate type, to its listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private static final int MIN_SCAN_SPAN = 1000;

    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final LocationListener mUpdateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (mStarted) {
                deliver(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option != null ? option : new LocationClientOption();
        if (mStarted) {
            stopUpdates();
            startUpdates();
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Hands on the newest last-known fix of the GPS and network providers (if any) and, when the
     * option's scan span is at least 1000 ms, asks the network provider (and GPS when the option
     * opens it) for updates at that interval. A second start() while started does nothing.
     */
    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        startUpdates();
        requestLocation();
    }

    public void stop() {
        if (!mStarted) {
            return;
        }
        mStarted = false;
        stopUpdates();
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean isStarted() {
        return mStarted;
    }

    /** Hands on the newest last-known fix again; nothing when stopped or when the device has none. */
    public void requestLocation() {
        if (!mStarted || mLocationManager == null) {
            return;
        }
        Location best = null;
        // Only the cached last-known fixes are read here, so a device without one gets nothing.
        // The SDK's requestLocation instead starts a fresh locate.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = null;
            try {
                location = mLocationManager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                // no location permission: no fix
            } catch (IllegalArgumentException e) {
                // provider missing on this device
            }
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best != null) {
            deliver(best);
        }
    }

    /** The providers asked for updates: network, and GPS when the option opens it. */
    private List<String> updateProviders() {
        List<String> providers = new ArrayList<String>();
        if (mOption.isOpenGps()) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        return providers;
    }

    private void startUpdates() {
        if (mLocationManager == null || mOption.getScanSpan() < MIN_SCAN_SPAN) {
            return;
        }
        for (String provider : updateProviders()) {
            try {
                mLocationManager.requestLocationUpdates(provider, mOption.getScanSpan(), 0f, mUpdateListener,
                        Looper.getMainLooper());
            } catch (SecurityException e) {
                // no location permission: no updates
            } catch (IllegalArgumentException e) {
                // provider missing on this device
            }
        }
    }

    private void stopUpdates() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mUpdateListener);
        }
    }

    /**
     * Android's WGS-84 fix in GCJ-02, the type the option asks for by default: the datum's offset
     * (a series in the distance from 105E 35N, scaled on the Krasovsky ellipsoid) is added. Points
     * outside China carry no offset.
     */
    static double[] toGcj02(double lat, double lng) {
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[] {lat, lng};
        }
        double x = lng - 105.0, y = lat - 35.0, pi = Math.PI;
        double wave = (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        double north = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + wave
                + (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * pi) + 320.0 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        double east = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + wave
                + (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        double axis = 6378245.0, ee = 0.00669342162296594323, rad = lat / 180.0 * pi;
        double magic = 1 - ee * Math.sin(rad) * Math.sin(rad);
        double dLat = north * 180.0 / (axis * (1 - ee) / (magic * Math.sqrt(magic)) * pi);
        double dLng = east * 180.0 / (axis / Math.sqrt(magic) * Math.cos(rad) * pi);
        return new double[] {lat + dLat, lng + dLng};
    }

    /** Posts a BDLocation made from the Android fix to every listener, each getting its own copy. */
    private void deliver(Location location) {
        final BDLocation fix = new BDLocation();
        double[] point = {location.getLatitude(), location.getLongitude()};
        // Only "gcj02" is converted. The SDK's "bd09ll" type adds its own further offset, but here
        // it, like any other type, comes out as plain WGS-84.
        if ("gcj02".equals(mOption.getCoorType())) {
            point = toGcj02(point[0], point[1]);
        }
        fix.setLatitude(point[0]);
        fix.setLongitude(point[1]);
        fix.setRadius(location.hasAccuracy() ? location.getAccuracy() : 0f);
        fix.setSpeed(location.hasSpeed() ? location.getSpeed() * 3.6f : 0f);
        fix.setDirection(location.hasBearing() ? location.getBearing() : 0f);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mStarted) {
                    return;
                }
                for (BDLocationListener listener : mListeners) {
                    listener.onReceiveLocation(new BDLocation(fix));
                }
            }
        });
    }
}
