/*
 * Binds one route point from a JSON payload and converts it into a PathInfo row. Jackson reads and
 * writes only the annotated fields, uses the KEY_ constants as keys, and drops null references
 * when writing. toDao copies the route-point values into a new PathInfo. The start and end codes
 * and the two photo lists stay on this object and are not carried over.
 */
package com.bratavik.cmt.entity;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PathInfoEntity {

    /**
     * These are lowercase JSON keys and need not match the PathInfo column names. For example, the
     * key here is "gendtime" while the PathInfo column is "gEndTime".
     */
    private static final String KEY_PATH_NUMBER = "number";
    private static final String KEY_PATH_LNG = "lng";
    private static final String KEY_PATH_LAT = "lat";
    private static final String KEY_PATH_NAME = "name";
    private static final String KEY_PATH_STATUS = "status";
    private static final String KEY_PATH_TYPE = "type";
    private static final String KEY_PATH_ID = "id";
    private static final String KEY_PATH_GENDTIME = "gendtime";
    private static final String KEY_PATH_PREINTIME = "preintime";
    private static final String KEY_PATH_PREOUTTIME = "preouttime";
    private static final String KEY_PATH_SITECODE = "sitecode";
    private static final String KEY_PATH_GSTARTTIME = "gstarttime";
    private static final String KEY_PATH_STARTTIME = "starttime";
    private static final String KEY_PATH_ENDTIME = "endtime";
    private static final String KEY_PATH_SITENAME = "sitename";
    private static final String KEY_START_CODE = "startcode";
    private static final String KEY_END_CODE = "endcode";
    private static final String KEY_START_PHOTO_LIST = "startphotolist";
    private static final String KEY_END_PHOTO_LIST = "endphotolist";

    /**
     * Primitive fields missing from the JSON stay 0 after reading and are always written, because
     * NON_NULL removes only null references.
     */
    @JsonProperty(KEY_PATH_NUMBER)
    private int mNumber;

    @JsonProperty(KEY_PATH_LNG)
    private String mLng;

    @JsonProperty(KEY_PATH_LAT)
    private String mLat;

    @JsonProperty(KEY_PATH_NAME)
    private String mName;

    @JsonProperty(KEY_PATH_STATUS)
    private int mStatus;

    @JsonProperty(KEY_PATH_TYPE)
    private int mType;

    /**
     * The JSON key "id" carries the site id, not a database id. toDao puts it into PathInfo's
     * siteId and leaves the generated row id untouched.
     */
    @JsonProperty(KEY_PATH_ID)
    private String mSiteId;

    @JsonProperty(KEY_PATH_GENDTIME)
    private long mGEndTime;

    @JsonProperty(KEY_PATH_PREINTIME)
    private long mPreInitTime;

    @JsonProperty(KEY_PATH_PREOUTTIME)
    private long mPreOutTime;

    @JsonProperty(KEY_PATH_SITECODE)
    private String mSiteCode;

    @JsonProperty(KEY_PATH_SITENAME)
    private String mSiteName;

    @JsonProperty(KEY_PATH_GSTARTTIME)
    private long mGStartTime;

    @JsonProperty(KEY_PATH_STARTTIME)
    private long mStartTime;

    @JsonProperty(KEY_PATH_ENDTIME)
    private long mEndTime;

    @JsonProperty(KEY_START_CODE)
    private String mStartCode;

    @JsonProperty(KEY_END_CODE)
    private String mEndCode;

    /**
     * This field is declared as ArrayList, so Jackson builds an ArrayList of StatusLogPhotoEntity
     * when reading. A missing key leaves the field null, and a null list is left out when writing.
     */
    @JsonProperty(KEY_START_PHOTO_LIST)
    private ArrayList<StatusLogPhotoEntity> mStartPhotoList;

    @JsonProperty(KEY_END_PHOTO_LIST)
    private ArrayList<StatusLogPhotoEntity> mEndPhotoList;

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

    /**
     * Times are kept as long values and pass to PathInfo without any unit conversion.
     */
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

    /**
     * Builds a new PathInfo and copies fifteen values into it with one setter each, in no required
     * order. Fields with no counterpart here keep their defaults: the generated id is 0, and the
     * main task id, task code and TaskInfo reference are null, so they have to be filled in before
     * the row is tied to a task. For example, JSON {"id":"S1","type":1} gives a PathInfo with
     * siteId "S1", type 1 (TYPE_START_POINT) and status 0 (STATUS_INIT).
     */
    public PathInfo toDao() {
        final PathInfo pathInfo = new PathInfo();

        pathInfo.setEndTime(mEndTime);
        pathInfo.setGEndTime(mGEndTime);
        pathInfo.setGStartTime(mGStartTime);
        pathInfo.setLat(mLat);
        pathInfo.setLng(mLng);
        pathInfo.setName(mName);
        pathInfo.setNumber(mNumber);
        pathInfo.setPreInitTime(mPreInitTime);
        pathInfo.setPreOutTime(mPreOutTime);
        pathInfo.setSiteCode(mSiteCode);
        pathInfo.setType(mType);
        pathInfo.setStatus(mStatus);
        pathInfo.setStartTime(mStartTime);
        pathInfo.setSiteName(mSiteName);
        pathInfo.setSiteId(mSiteId);

        return pathInfo;
    }

    /**
     * The start and end codes travel only in JSON, and toDao does not copy them.
     */
    public String getStartCode() {
        return mStartCode;
    }

    public void setStartCode(String startCode) {
        this.mStartCode = startCode;
    }

    public String getEndCode() {
        return mEndCode;
    }

    public void setEndCode(String endCode) {
        this.mEndCode = endCode;
    }

    /**
     * This returns the list itself, not a copy, so changes made through it change this entity.
     */
    public ArrayList<StatusLogPhotoEntity> getStartPhotoList() {
        return mStartPhotoList;
    }

    public void setStartPhotoList(ArrayList<StatusLogPhotoEntity> startPhotoList) {
        this.mStartPhotoList = startPhotoList;
    }

    public ArrayList<StatusLogPhotoEntity> getEndPhotoList() {
        return mEndPhotoList;
    }

    public void setEndPhotoList(ArrayList<StatusLogPhotoEntity> endPhotoList) {
        this.mEndPhotoList = endPhotoList;
    }

}
