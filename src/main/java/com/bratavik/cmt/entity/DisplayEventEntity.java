/*
 * Holds one event record: task identity and route strings, event code, status, description,
 * address, remarks, a list of DisplayPhotoEntity objects, a nested CargoStatusEntity and a dbId
 * value. Jackson reads and writes every annotated field under its key and omits null references on
 * output, while int and long members are always written. Implementing OnStatusChangedListener lets
 * a status notifier update mStatus through changeStatus. Equality is decided by dbId alone.
 */
package com.bratavik.cmt.entity;

import com.bratavik.cmt.interfaces.OnStatusChangedListener;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class DisplayEventEntity implements OnStatusChangedListener {

    public int getCargoFlag() {
        return mCargoFlag;
    }

    public void setCargoFlag(int cargoFlag) {
        this.mCargoFlag = cargoFlag;
    }

    public CargoStatusEntity getCargoStatus() {
        return mCargoStatus;
    }

    public void setCargoStatus(CargoStatusEntity cargoStatus) {
        this.mCargoStatus = cargoStatus;
    }

    /**
     * These keys ("cargoflag", "cargostatus") are lower-case, unlike the camelCase keys of the
     * other fields, so incoming JSON spelled "cargoFlag" would not fill this field.
     */
    @JsonProperty("cargoflag")
    private int mCargoFlag;

    @JsonProperty("cargostatus")
    private CargoStatusEntity mCargoStatus;

    public String getTaskId() {
        return mTaskId;
    }

    public void setTaskId(String taskId) {
        this.mTaskId = taskId;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String startTime) {
        this.mStartTime = startTime;
    }

    public String getTaskCode() {
        return mTaskCode;
    }

    public void setTaskCode(String taskCode) {
        this.mTaskCode = taskCode;
    }

    public String getStartPoint() {
        return mStartPoint;
    }

    public void setStartPoint(String startPoint) {
        this.mStartPoint = startPoint;
    }

    public String getEndPoint() {
        return mEndPoint;
    }

    public void setEndPoint(String endPoint) {
        this.mEndPoint = endPoint;
    }

    @JsonProperty("taskType")
    private String mTaskType;

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        this.mDesc = desc;
    }

    public String getEventDate() {
        return mEventDate;
    }

    public void setEventDate(String eventdate) {
        this.mEventDate = eventdate;
    }

    @JsonProperty("eventDate")
    private String mEventDate;

    @JsonProperty("desc")
    private String mDesc;

    @JsonProperty("status")
    private int mStatus;

    @JsonProperty("eventCode")
    private String mEventCode;

    @JsonProperty("url")
    private String mUrl;

    @JsonProperty("taskId")
    private String mTaskId;

    public ArrayList<DisplayPhotoEntity> getDisplayPhotos() {
        return mDisplayPhotos;
    }

    @JsonProperty("startTime")
    private String mStartTime;

    /**
     * Starts as an empty list, so getDisplayPhotos returns a non-null list unless JSON supplies an
     * explicit null. There is no setter, so callers add photos by changing the returned list. An
     * empty list is still serialized, since NON_NULL drops only nulls.
     */
    @JsonProperty("displayPhotos")
    private ArrayList<DisplayPhotoEntity> mDisplayPhotos =
            new ArrayList<DisplayPhotoEntity>();

    @JsonProperty("taskCode")
    private String mTaskCode;

    @JsonProperty("startPoint")
    private String mStartPoint;

    @JsonProperty("endPoint")
    private String mEndPoint;

    @JsonProperty("address")
    private String mAddress;

    public String getInstruction() {
        return mInstruction;
    }

    public void setInstruction(String instruction) {
        this.mInstruction = instruction;
    }

    @JsonProperty("instruction")
    private String mInstruction;

    /**
     * A primitive long, so it defaults to 0 and is always included in JSON output; equals compares
     * this value.
     */
    @JsonProperty("dbId")
    private long mDbId;

    public long getDbId() {
        return mDbId;
    }

    public void setDbId(long dbId) {
        this.mDbId = dbId;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public String getEventCode() {
        return mEventCode;
    }

    public void setEventCode(String eventcode) {
        this.mEventCode = eventcode;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    /**
     * Returns false for null and otherwise decides by dbId alone. Two events whose dbId was never
     * set both hold 0 and compare equal, and two events with the same dbId compare equal even when
     * every other field differs.
     */
    @Override
    public boolean equals(Object o) {
        return o != null
                && (o == this || o instanceof DisplayEventEntity
                && mDbId == ((DisplayEventEntity) o).getDbId());
    }

    /**
     * Has the same effect as setStatus, and lets code that holds only an OnStatusChangedListener
     * reference update the status.
     */
    @Override
    public void changeStatus(int status) {
        this.mStatus = status;
    }

    /**
     * The Java name and the JSON key differ: the value travels under "location", so JSON built by
     * hand must use that key.
     */
    @JsonProperty("location")
    private String mCargoState;

    public String getCargoState() {
        return mCargoState;
    }

    public void setCargoState(String cargoState) {
        this.mCargoState = cargoState;
    }

    @JsonProperty("scanCode")
    private String mScanCode;

    public String getScanCode() {
        return mScanCode;
    }

    public void setScanCode(String scanCode) {
        this.mScanCode = scanCode;
    }

    @JsonProperty("remarkType")
    private String mRemarkType;

    public String getRemarkType() {
        return mRemarkType;
    }

    public void setRemarkType(String remarkType) {
        this.mRemarkType = remarkType;
    }

    @JsonProperty("remark")
    private String mRemark;

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String remark) {
        this.mRemark = remark;
    }

    /**
     * The keys passSiteCode and passSiteStatus are spelled in full even though the status field is
     * named mPasSiteStatus; its accessors follow the field name.
     */
    @JsonProperty("passSiteCode")
    private String mPassSiteCode;


    public String getPassSiteCode() {
        return mPassSiteCode;
    }

    public void setPassSiteCode(String passSiteCode) {
        this.mPassSiteCode = passSiteCode;
    }

    @JsonProperty("passSiteStatus")
    private int mPasSiteStatus;

    public int getPasSiteStatus() {
        return mPasSiteStatus;
    }

    public void setPasSiteStatus(int pasSiteStatus) {
        this.mPasSiteStatus = pasSiteStatus;
    }

    @JsonProperty("taskStatusCode")
    private int mTaskStatusCode;

    public int getTaskStatusCode() {
        return mTaskStatusCode;
    }

    public void setTaskStatusCode(int taskStatusCode) {
        this.mTaskStatusCode = taskStatusCode;
    }

    /**
     * Mapped to the JSON key "number", not to a key derived from the field name.
     */
    @JsonProperty("number")
    private int mSiteCodeNumber;

    public int getSiteCodeNumber() {
        return mSiteCodeNumber;
    }

    public void setSiteCodeNumber(int siteCodeNumber) {
        this.mSiteCodeNumber = siteCodeNumber;
    }

    public String getEventId() {
        return mEventId;
    }

    public void setEventId(String eventId) {
        this.mEventId = eventId;
    }

    @JsonProperty("eventId")
    private String mEventId;

    @JsonProperty("taskTime")
    private String mTaskTime;

    public String getTaskTime() {
        return mTaskTime;
    }

    public void setTaskTime(String taskTime) {
        this.mTaskTime = taskTime;
    }

    /**
     * Like mDbId, this long defaults to 0 and is written to JSON even when never set.
     */
    @JsonProperty("groupId")
    private long mGroupId;

    public long getGroupId() {
        return mGroupId;
    }

    public void setGroupId(long groupId) {
        this.mGroupId = groupId;
    }

    public String getReportUser() {
        return mReportUser;
    }

    public void setReportUser(String reportUser) {
        this.mReportUser = reportUser;
    }

    @JsonProperty("reportUser")
    private String mReportUser;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getTaskType() {
        return mTaskType;
    }

    public void setTaskType(String taskType) {
        this.mTaskType = taskType;
    }
}
