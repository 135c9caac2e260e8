/*
 * Persists one point on a task's route as a row of the ORMLite table "pathInfo", with one column
 * per annotated field and plain accessors for each. A row is linked to a task in two independent
 * ways: by the string main task id and task code columns, and by the foreign TaskInfo reference
 * stored in column "taskid". The public column-name constants let query code name the same columns
 * that the annotations declare.
 */
package com.bratavik.cmt.entity;

import com.bratavik.cmt.database.TaskInfo;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Save the path info for specific task.
 */
@DatabaseTable(tableName = PathInfo.TABLE_NAME)
public class PathInfo {

    public static final String TABLE_NAME = "pathInfo";
    /**
     * These strings are the real column names in the table, so changing one changes the schema
     * that ORMLite maps this class to.
     */
    public static final String COLUMN_TASK_ID = "mainTaskId";
    public static final String COLUMN_TASK_CODE = "taskCode";

    /**
     * The path status.
     */
    public static final int STATUS_INIT = 0;
    /**
     * A newly built PathInfo has status 0, which equals STATUS_INIT, until setStatus is called.
     */
    public static final int STATUS_DEPART = 1;
    public static final int STATUS_ARRIVED = 2;

    /**
     * The path type.
     */
    public static final int TYPE_START_POINT = 1;
    /**
     * Types start at 1, so a type that was never set stays 0 and matches none of these values.
     */
    public static final int TYPE_MIDDLE_POINT = 2;
    public static final int TYPE_END_POINT = 3;

    public static final int TIME_INVALID = -1;

    @DatabaseField(columnName = COLUMN_TASK_ID)
    private String mMainTaskId;
    @DatabaseField(columnName = COLUMN_TASK_CODE)
    private String mTaskCode;
    /**
     * ORMLite generates this id when the row is created. It is separate from mSiteId, which holds
     * the site id received in JSON.
     */
    @DatabaseField(generatedId = true, unique = true, columnName = "id")
    private long mId;
    @DatabaseField(columnName = "name")
    private String mName;
    @DatabaseField(columnName = "siteId")
    private String mSiteId;
    @DatabaseField(columnName = "type")
    private int mType;
    @DatabaseField(columnName = "status")
    private int mStatus;
    @DatabaseField(columnName = "number")
    private int mNumber;
    @DatabaseField(columnName = "lng")
    private String mLng;
    @DatabaseField(columnName = "lat")
    private String mLat;
    @DatabaseField(columnName = "startTime")
    private long mStartTime;
    /**
     * The end time is stored in the column named "endName", so any query on this value has to use
     * that name.
     */
    @DatabaseField(columnName = "endName")
    private long mEndTime;
    @DatabaseField(columnName = "gStartTime")
    private long mGStartTime;
    @DatabaseField(columnName = "gEndTime")
    private long mGEndTime;
    @DatabaseField(columnName = "siteCode")
    private String mSiteCode;
    @DatabaseField(columnName = "siteName")
    private String mSiteName;
    @DatabaseField(columnName = "preInitTime")
    private long mPreInitTime;
    @DatabaseField(columnName = "preOutTime")
    private long mPreOutTime;

    /**
     * Only the TaskInfo's id is written to column "taskid". With foreignAutoCreate false, ORMLite
     * does not insert the TaskInfo itself when this row is created, so the referenced task has to
     * be saved separately.
     */
    @DatabaseField(columnName = "taskid", foreign = true, foreignAutoCreate = false)
    public TaskInfo mTaskInfo;

    /**
     * This string id and mTaskInfo are set independently, and nothing in this class keeps them
     * consistent with each other.
     */
    public String getMainTaskId() {
        return mMainTaskId;
    }

    public void setMainTaskId(String taskId) {
        this.mMainTaskId = taskId;
    }

    public String getTaskCode() {
        return mTaskCode;
    }

    public void setTaskCode(String taskCode) {
        this.mTaskCode = taskCode;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getSiteId() {
        return mSiteId;
    }

    public void setSiteId(String siteId) {
        this.mSiteId = siteId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public int getNumber() {
        return mNumber;
    }

    public void setNumber(int number) {
        this.mNumber = number;
    }

    public String getLng() {
        return mLng;
    }

    public void setLng(String lng) {
        this.mLng = lng;
    }

    public String getLat() {
        return mLat;
    }

    public void setLat(String lat) {
        this.mLat = lat;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }

    public long getGStartTime() {
        return mGStartTime;
    }

    public void setGStartTime(long gStartTime) {
        this.mGStartTime = gStartTime;
    }

    public long getGEndTime() {
        return mGEndTime;
    }

    public void setGEndTime(long gEndTime) {
        this.mGEndTime = gEndTime;
    }

    public String getSiteCode() {
        return mSiteCode;
    }

    public void setSiteCode(String siteCode) {
        this.mSiteCode = siteCode;
    }

    public String getSiteName() {
        return mSiteName;
    }

    public void setSiteName(String siteName) {
        this.mSiteName = siteName;
    }

    public long getPreInitTime() {
        return mPreInitTime;
    }

    public void setPreInitTime(long preInitTime) {
        this.mPreInitTime = preInitTime;
    }

    public long getPreOutTime() {
        return mPreOutTime;
    }

    public void setPreOutTime(long preOutTime) {
        this.mPreOutTime = preOutTime;
    }
}
