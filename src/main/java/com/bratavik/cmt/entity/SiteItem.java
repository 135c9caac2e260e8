/*
 * Plain holder for one site along a route: a name, a state code and coordinates kept as strings.
 * It has no JSON annotations. The constants give the state codes.
 */
package com.bratavik.cmt.entity;

public class SiteItem {
    private String mSiteName;
    /**
     * Defaults to 0, which equals PASSED. A newly constructed item therefore reads as passed until
     * setSiteState is called.
     */
    private int mSiteState;
    private String mLat;
    private String mLng;

    public static final int PASSED = 0;
    public static final int CURRENT = 1;
    public static final int NOT_ARRIVAL = 2;
    public static final int WALKING = 3;

    public SiteItem(String siteName)
    {
        this.mSiteName = siteName;
    }

    
    public String getSiteName() {
        return mSiteName;
    }

    public void setSiteName(String siteName) {
        this.mSiteName = siteName;
    }

    public int getSiteState() {
        return mSiteState;
    }

    public void setSiteState(int mSiteState) {
        this.mSiteState = mSiteState;
    }
    
    public String getLat() {
		return mLat;
	}

	public void setLat(String lat) {
		this.mLat = lat;
	}

	public String getLng() {
		return mLng;
	}

	public void setLng(String lng) {
		this.mLng = lng;
	}
}
