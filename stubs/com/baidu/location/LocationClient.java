// Stand-in for the Baidu location SDK's LocationClient: hands on the fixes of Android's LocationManager (GPS/network) to its listeners on the main thread.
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

    /** Posts a BDLocation made from the Android fix to every listener, each getting its own copy. */
    private void deliver(Location location) {
        final BDLocation fix = new BDLocation();
        fix.setLatitude(location.getLatitude());
        fix.setLongitude(location.getLongitude());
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
