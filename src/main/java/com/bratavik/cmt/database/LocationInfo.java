/*
 * Maps one stored location fix to a row of the location_info table through ORMLite annotations,
 * and converts it into an MqttLocEntity with toEntity. Only position, speed, course and fix time
 * go into that entity; the driver id, upload time and row key stay in the table.
 */
package com.bratavik.cmt.database;

import com.bratavik.cmt.mqtt.MqttLocEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 位置信息表
 *
 */
@DatabaseTable(tableName = "location_info")
public class LocationInfo {

    /**
     * The annotation on mUid uses this same constant, so a query that filters by it names the real
     * column.
     */
    public static final String COLUMN_UID = "uid";

    /**
     * The annotation on mCreateTime uses this constant in the same way; the value is a long,
     * unlike the text fix time in mTime.
     */
    public static final String COLUMN_CREATE_TIME = "createTime";

    /**
     * 司机id
     */
    @DatabaseField(columnName = COLUMN_UID)
    private String mUid;

    /**
     * 数据上传时间
     */
    @DatabaseField(columnName = COLUMN_CREATE_TIME)
    private long mCreateTime;

    /**
     * 主键
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long mId;

    /**
     * 定位时间
     */
    @DatabaseField(columnName = "time")
    private String mTime;

    /**
     * 经度
     */
    @DatabaseField(columnName = "lng")
    private double mLng;

    /**
     * 纬度
     */
    @DatabaseField(columnName = "lat")
    private double mLat;

    /**
     * 速度
     */
    @DatabaseField(columnName = "speed")
    private int mSpeed;

    /**
     * 方向
     */
    @DatabaseField(columnName = "course")
    private int mCourse;

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(long createTime) {
        mCreateTime = createTime;
    }

    /**
     * The database generates this key when the row is created and ORMLite writes it back here, so
     * it is 0 on a new, unsaved object.
     */
    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    /**
     * The fix time is kept as text, so any ordering by this column in a query compares strings
     * rather than parsed times.
     */
    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public double getLng() {
        return mLng;
    }

    public void setLng(double lng) {
        mLng = lng;
    }

    public double getLat() {
        return mLat;
    }

    public void setLat(double lat) {
        mLat = lat;
    }

    public int getSpeed() {
        return mSpeed;
    }

    public void setSpeed(int speed) {
        mSpeed = speed;
    }

    public int getCourse() {
        return mCourse;
    }

    public void setCourse(int course) {
        mCourse = course;
    }

    /**
     * Builds a new entity on each call and copies five fields one by one; uid, createTime and id
     * are not copied.
     */
    public MqttLocEntity toEntity() {
        MqttLocEntity entity = new MqttLocEntity();
        entity.setCourse(mCourse);
        entity.setLng(mLng);
        entity.setLat(mLat);
        entity.setSpeed(mSpeed);
        entity.setTime(mTime);
        return entity;
    }
}
