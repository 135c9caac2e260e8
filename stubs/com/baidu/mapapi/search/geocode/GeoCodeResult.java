// Stand-in for the Baidu map SDK's GeoCodeResult: an address and the location found for it (null when none).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/**
 * There is no error field here, unlike the SDK's result, which reports failure in its inherited
 * error. A null location is the only sign of failure.
 */
public class GeoCodeResult {
    private final String mAddress;
    private final LatLng mLocation;

    GeoCodeResult(String address, LatLng location) {
        mAddress = address;
        mLocation = location;
    }

    public String getAddress() {
        return mAddress;
    }

    public LatLng getLocation() {
        return mLocation;
    }
}
