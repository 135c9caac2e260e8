// Stand-in for the Baidu location SDK's LocationClientOption: how often and from which providers a LocationClient reads fixes.
package com.baidu.location;

public class LocationClientOption {
    private int mScanSpan;
    private String mCoorType = "gcj02";
    private boolean mOpenGps;
    private boolean mIsNeedAddress;

    /** Milliseconds between fixes; below 1000 the client reads one fix per start()/requestLocation(). */
    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public int getScanSpan() {
        return mScanSpan;
    }

    /** "gcj02" (the default): fixes come converted from the device's WGS-84; any other type comes unconverted. */
    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    public String getCoorType() {
        return mCoorType;
    }

    /** Whether the GPS provider is asked for updates as well as the network provider. */
    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    public boolean isOpenGps() {
        return mOpenGps;
    }

    /** Kept only: the stand-in resolves no addresses. */
    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }

    public boolean isNeedAddress() {
        return mIsNeedAddress;
    }
}
