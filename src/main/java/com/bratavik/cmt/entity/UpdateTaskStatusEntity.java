/*
 * Request body that reports a task status change with its cargo, payment, signature and location
 * details, built on BaseRequest. Jackson serializes only the annotated fields, with getter and
 * setter detection off, so each JSON key is the one named on the field. Null references are
 * dropped from the output, while the two int fields, iscargo and status, are always written and go
 * out as 0 when never set. A nested UpdateTaskStatusExtendEntity is written as a JSON object under
 * extends.
 */
package com.bratavik.cmt.entity;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class UpdateTaskStatusEntity extends BaseRequest {

    /**
     * Written as a JSON array of CargoUpdateEntity objects. A null list is left out entirely, but
     * an empty list still appears as an empty array, because only nulls are filtered.
     */
    @JsonProperty("cargoinfo")
    private ArrayList<CargoUpdateEntity> mCargoUpdateEntities;

    @JsonProperty("cargostatusreason")
    private String mCargoExceptionReason;

    @JsonProperty("cargostatustype")
    private String mCargoFinishType;

    /**
     * An int and not a boolean, so the wire value is a number; without a setter call it goes out
     * as 0.
     */
    @JsonProperty("iscargo")
    private int mIsCargo;

    @JsonProperty("appurl")
    private String mOperateUrl;

    @JsonProperty("spareinfo")
    private String mSpareInfo;

    /**
     * Nested object under the key extends; when it is null the whole key is left out instead of
     * being sent as null.
     */
    @JsonProperty("extends")
    private UpdateTaskStatusExtendEntity mTaskExtends;

    @JsonProperty("scancode")
    private String mScanCode;

    @JsonProperty("tasktype")
    private String mTaskType;

    @JsonProperty("taskcode")
    private String mTaskCode;

    /**
     * A primitive int, so a request built without setStatus still sends status 0.
     */
    @JsonProperty("status")
    private int mStatus;

    @JsonProperty("lat")
    private String mLatitude;

    @JsonProperty("lng")
    private String mLongitude;

    /**
     * The operation time is kept as a String, so this class does no date parsing or formatting and
     * sends the text as the caller supplied it.
     */
    @JsonProperty("opttime")
    private String mOptionTime;

    @JsonProperty("taskid")
    private String mTaskId;

    @JsonProperty("imei")
    private String mImei;

    /**
     * Both amounts are Strings, so whoever sets them decides their format, and no arithmetic
     * happens here.
     */
    @JsonProperty("amount_payable")
    private String mExpectedAmount;

    @JsonProperty("actual_amount")
    private String mActualAmount;

    /**
     * paytype and paytypeflag are separate keys, and this class does not tie one to the other.
     */
    @JsonProperty("paytype")
    private String mPayType;

    @JsonProperty("paytypeflag")
    private String mPayTypeFlag;

    @JsonProperty("signpeople")
    private String mSignPeople;

    @JsonProperty("msgid")
    private String mMsgId;

    public ArrayList<CargoUpdateEntity> getCargoUpdateEntities() {
        return mCargoUpdateEntities;
    }

    public void setCargoUpdateEntities(ArrayList<CargoUpdateEntity> cargoUpdateEntities) {
        this.mCargoUpdateEntities = cargoUpdateEntities;
    }

    public String getCargoExceptionReason() {
        return mCargoExceptionReason;
    }

    public void setCargoExceptionReason(String cargoExceptionReason) {
        this.mCargoExceptionReason = cargoExceptionReason;
    }

    public String getCargoFinishType() {
        return mCargoFinishType;
    }

    public void setCargoFinishType(String cargoFinishType) {
        this.mCargoFinishType = cargoFinishType;
    }

    public int getIsCargo() {
        return mIsCargo;
    }

    public void setIsCargo(int isCargo) {
        this.mIsCargo = isCargo;
    }

    public String getOperateUrl() {
        return mOperateUrl;
    }

    public void setOperateUrl(String operateUrl) {
        this.mOperateUrl = operateUrl;
    }

    public String getSpareInfo() {
        return mSpareInfo;
    }

    public void setSpareInfo(String spareInfo) {
        this.mSpareInfo = spareInfo;
    }

    public UpdateTaskStatusExtendEntity getTaskExtends() {
        return mTaskExtends;
    }

    public void setTaskExtends(UpdateTaskStatusExtendEntity taskExtends) {
        this.mTaskExtends = taskExtends;
    }

    public String getScanCode() {
        return mScanCode;
    }

    public void setScanCode(String scanCode) {
        this.mScanCode = scanCode;
    }

    public String getTaskType() {
        return mTaskType;
    }

    public void setTaskType(String taskType) {
        this.mTaskType = taskType;
    }

    public String getTaskCode() {
        return mTaskCode;
    }

    public void setTaskCode(String taskCode) {
        this.mTaskCode = taskCode;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public void setLatitude(String latitude) {
        this.mLatitude = latitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    /**
     * The setter is named setLng while the getter is getLongitude; either way the value goes out
     * under the lng key set on the field.
     */
    public void setLng(String longitude) {
        this.mLongitude = longitude;
    }

    public String getOptionTime() {
        return mOptionTime;
    }

    public void setOptionTime(String optionTime) {
        this.mOptionTime = optionTime;
    }

    public String getTaskId() {
        return mTaskId;
    }

    public void setTaskId(String taskId) {
        this.mTaskId = taskId;
    }

    public String getImei() {
        return mImei;
    }

    public void setImei(String imei) {
        this.mImei = imei;
    }

    public String getExpectedAmount() {
        return mExpectedAmount;
    }

    public void setExpectedAmount(String expectedAmount) {
        this.mExpectedAmount = expectedAmount;
    }

    public String getActualAmount() {
        return mActualAmount;
    }

    public void setActualAmount(String actualAmount) {
        this.mActualAmount = actualAmount;
    }

    public String getPayType() {
        return mPayType;
    }

    public void setPayType(String payType) {
        this.mPayType = payType;
    }

    public String getPayTypeFlag() {
        return mPayTypeFlag;
    }

    public void setPayTypeFlag(String payTypeFlag) {
        this.mPayTypeFlag = payTypeFlag;
    }

    public String getSignPeople() {
        return mSignPeople;
    }

    public void setSignPeople(String signPeople) {
        this.mSignPeople = signPeople;
    }

    public String getMsgId() {
        return mMsgId;
    }

    public void setMsgId(String msgId) {
        this.mMsgId = msgId;
    }

}
