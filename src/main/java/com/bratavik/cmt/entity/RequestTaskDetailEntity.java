/*
 * A request body for a task detail query on top of BaseRequest: task id, type, code and md5
 * strings, plus three int switches under "isevent", "iscargo" and "isstatuslog". Null Strings are
 * omitted, while the switches are always sent.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class RequestTaskDetailEntity extends BaseRequest {

    @JsonProperty("taskid")
    private String mTaskId;

    /**
     * The field is named mIsGetEvent, but the JSON key is "isevent".
     */
    @JsonProperty("isevent")
    private int mIsGetEvent;

    @JsonProperty("tasktype")
    private String mTaskType;

    @JsonProperty("iscargo")
    private int mIsCargo;

    @JsonProperty("taskcode")
    private String mTaskCode;

    @JsonProperty("md5")
    private String mMd5;

    @JsonProperty("isstatuslog")
    private int mIsStatusLog;

    /**
     * These are the values for the three switches. An unset switch is 0, the same as FLASE, so it
     * is sent as off by default.
     */
    public final static int FLASE = 0;
    public final static int TURE = 1;

    /**
     * getIsCrago and setIsCrago read and write mIsCargo, the field sent as "iscargo".
     */
    public int getIsCrago() {
        return mIsCargo;
    }

    public void setIsCrago(int isCrago) {
        mIsCargo = isCrago;
    }

    public String getTaskId() {
        return this.mTaskId;
    }

    public void setTaskId(String taskId) {
        this.mTaskId = taskId;
    }

    public int getIsGetEvent() {
        return mIsGetEvent;
    }

    public void setIsGetEvent(int isGetEvent) {
        this.mIsGetEvent = isGetEvent;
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

    public String getMd5() {
        return mMd5;
    }

    public void setMd5(String md5) {
        this.mMd5 = md5;
    }

    public int getIsStatusLog() {
        return mIsStatusLog;
    }

    public void setIsStatusLog(int isStatusLog) {
        this.mIsStatusLog = isStatusLog;
    }

}
