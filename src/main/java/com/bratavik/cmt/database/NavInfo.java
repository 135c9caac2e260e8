/*
 * Stores quick-navigation places in nav_info, keyed by the place code rather than a generated id.
 * Name, address and coordinates are kept as text, and orgCode is the column used to fetch the
 * places of one organization.
 */
package com.bratavik.cmt.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 快捷导航地点表，主键为地点编码，按orgCode查询
 */
@DatabaseTable(tableName = NavInfo.TABLE_NAME)
public class NavInfo {

    /**
     * 表名
     */
    public static final String TABLE_NAME = "nav_info";

    // --------------------columns--------------------------
    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_ORG_CODE = "orgCode";

    /**
     * 地点编码
     */
    @DatabaseField(columnName = COLUMN_CODE, id = true)
    private String mCode;

    @DatabaseField(columnName = "name")
    private String mName;

    @DatabaseField(columnName = "address")
    private String mAddress;

    /**
     * Latitude and longitude are kept as strings, so this class does no parsing or range check on
     * them.
     */
    @DatabaseField(columnName = "lat")
    private String mLat;

    @DatabaseField(columnName = "lng")
    private String mLng;

    @DatabaseField(columnName = COLUMN_ORG_CODE)
    private String mOrgCode;

    public NavInfo() {
    }

    public String getCode() {
        return mCode;
    }

    /**
     * Because code is the id column, creating a second row with an existing code fails, while
     * createOrUpdate replaces that row; the code must be set before saving.
     */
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
}
