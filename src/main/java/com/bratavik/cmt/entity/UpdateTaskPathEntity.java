/*
 * Request body that reports a position along a task's path: coordinates, scanned code, task type
 * and id, site code, a time value and an order number, added to whatever BaseRequest holds.
 * Jackson writes only the annotated fields and leaves out null strings, while the int and long
 * fields are always written, as 0 when never set.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class UpdateTaskPathEntity extends BaseRequest {
    /**
     * These int constants sit beside the int type field, and nothing in this class checks that
     * type holds one of them.
     */
    public static final int ARRIVE = 1;
    public static final int DEPART = 2;

    @JsonProperty("lat")
    private String mLatitude;

    @JsonProperty("lng")
    private String mLongitude;

    @JsonProperty("scancode")
    private String mQRCode;

    @JsonProperty("tasktype")
    private String mTaskType;

    @JsonProperty("type")
    private int mType;

    @JsonProperty("taskid")
    private String mTaskId;

    @JsonProperty("sitecode")
    private String mSiteCode;

    @JsonProperty("time")
    private long mTime;
    
    @JsonProperty("ordernum")
    private int mOrderNumber;

    public String getLatitude() {
        return mLatitude;
    }

    public void setLatitude(String latitude) {
        this.mLatitude = latitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public void setLongitude(String longitude) {
        this.mLongitude = longitude;
    }

    public String getQRCode() {
        return mQRCode;
    }

    public void setQRCode(String qRCode) {
        this.mQRCode = qRCode;
    }

    /**
     * Accessor names such as getTasktype and getSitecode do not change the JSON keys, because
     * getter detection is off and the keys come from the field annotations.
     */
    public String getTasktype() {
        return mTaskType;
    }

    public void setTaskType(String taskType) {
        this.mTaskType = taskType;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public String getTaskId() {
        return mTaskId;
    }

    public void setTaskId(String taskid) {
        this.mTaskId = taskid;
    }

    public String getSitecode() {
        return mSiteCode;
    }

    public void setSiteCode(String sitecode) {
        mSiteCode = sitecode;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        this.mTime = time;
    }

    public int getOrderNumber() {
        return mOrderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.mOrderNumber = orderNumber;
    }

}
