// Stand-in for the Baidu map SDK's MyLocationData: the fix shown by the my-location layer.
package com.baidu.mapapi.map;

/**
 * There is no direction, speed or satellite count here. The SDK's location data carries them.
 */
public final class MyLocationData {
    public final double latitude;
    public final double longitude;
    public final float accuracy;

    MyLocationData(double latitude, double longitude, float accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    public static final class Builder {
        private double mLatitude;
        private double mLongitude;
        private float mAccuracy;

        public Builder accuracy(float accuracy) {
            mAccuracy = accuracy;
            return this;
        }

        public Builder latitude(double latitude) {
            mLatitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            mLongitude = longitude;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(mLatitude, mLongitude, mAccuracy);
        }
    }
}
