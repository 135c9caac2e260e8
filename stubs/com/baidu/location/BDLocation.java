// Stand-in for the Baidu location SDK's BDLocation: one fix; a new one has no fix (latitude/longitude Double.MIN_VALUE) and there is never an address.
package com.baidu.location;

public class BDLocation {
    /** Latitude and longitude of a BDLocation that holds no fix. */
    private static final double NO_FIX = Double.MIN_VALUE;

    private double mLatitude = NO_FIX;
    private double mLongitude = NO_FIX;
    private float mRadius;
    private float mSpeed;
    private float mDirection;

    public BDLocation() {
    }

    public BDLocation(BDLocation other) {
        mLatitude = other.mLatitude;
        mLongitude = other.mLongitude;
        mRadius = other.mRadius;
        mSpeed = other.mSpeed;
        mDirection = other.mDirection;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return mRadius;
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }

    /** Speed in km/h. */
    public float getSpeed() {
        return mSpeed;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    /** Heading in degrees clockwise from north. */
    public float getDirection() {
        return mDirection;
    }

    public void setDirection(float direction) {
        mDirection = direction;
    }

    /** Always null from the stand-in LocationClient (it resolves no addresses). */
    public String getAddrStr() {
        return null;
    }
}
