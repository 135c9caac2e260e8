/*
 * Maps one quick-navigation point from the server and converts it to a NavInfo row with toDao,
 * which copies all six fields one for one.
 */
package com.bratavik.cmt.entity;

import com.bratavik.cmt.database.NavInfo;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * 快捷导航地点，zpt.mobileservice.navigationList 返回的 data 数组中的一项
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class NavInfoEntity {

    /**
     * 地点编码
     */
    @JsonProperty("code")
    private String mCode;

    /**
     * Name and address are display text; each is null when the server leaves it out.
     */
    @JsonProperty("name")
    private String mName;

    @JsonProperty("address")
    private String mAddress;

    /**
     * Latitude and longitude arrive as text and stay text here and in NavInfo, so any caller that
     * needs numbers must parse them.
     */
    @JsonProperty("lat")
    private String mLat;

    @JsonProperty("lng")
    private String mLng;

    /**
     * The org the point belongs to; the stored points are looked up by it.
     */
    @JsonProperty("orgcode")
    private String mOrgCode;

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        this.mCode = code;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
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

    public String getOrgCode() {
        return mOrgCode;
    }

    public void setOrgCode(String orgCode) {
        this.mOrgCode = orgCode;
    }

    /**
     * Each call makes a new NavInfo with the same values; nothing is parsed or checked, so a null
     * or blank field is copied as it is.
     */
    public NavInfo toDao() {
        NavInfo info = new NavInfo();
        info.setCode(mCode);
        info.setName(mName);
        info.setAddress(mAddress);
        info.setLat(mLat);
        info.setLng(mLng);
        info.setOrgCode(mOrgCode);
        return info;
    }
}
