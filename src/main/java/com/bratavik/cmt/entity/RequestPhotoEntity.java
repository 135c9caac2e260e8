/*
 * A request body describing a photo upload on top of BaseRequest: task id, code, type and status,
 * photo time, format, original and compressed sizes, a remark and three int pass fields. Fields
 * are bound by their annotated keys. Null Strings are omitted, while the three ints are always
 * written.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class RequestPhotoEntity extends BaseRequest {

    /**
     * These strings equal the JSON keys of the three int pass fields below.
     */
    private static final String IS_PASS_SITE = "ispasssite";
    private static final String PASS_NUM = "passnum";
    private static final String PASS_TYPE = "passtype";

    @JsonProperty("taskid")
    private String mTaskId;

    /**
     * The sizes are kept as Strings, so they go out as JSON strings rather than numbers, and any
     * formatting is up to the caller.
     */
    @JsonProperty("compressedsize")
    private String mCompressedsize;

    @JsonProperty("format")
    private String mFormat;

    @JsonProperty("originalsize")
    private String mOriginalsize;

    @JsonProperty("remark")
    private String mRemark;

    @JsonProperty("phototime")
    private String mPhotoTime;

    @JsonProperty("taskstatus")
    private String mTaskStatus;

    @JsonProperty("taskcode")
    private String mTaskCode;

    @JsonProperty("tasktype")
    private String mTaskType;

    /**
     * Left unset, this int is 0, which matches neither TRUE nor FALSE below, and it is still sent
     * because ints are never omitted.
     */
    @JsonProperty("ispasssite")
    private int mIsPassSite;

    @JsonProperty("passnum")
    private int mPassNum;

    @JsonProperty("passtype")
    private int mPassType;

    /**
     * In this class FALSE is 2, not 0 as in PointsConfigEntity and RequestTaskDetailEntity. A flag
     * set with another class's FALSE would therefore be sent as 0, which is neither value here.
     */
    public final static int TRUE = 1;
    public final static int FALSE = 2;

    public final static int ELECTRONIC_SIGN = 2;

    public String getTaskId() {
        return mTaskId;
    }

    public void setTaskId(String taskId) {
        this.mTaskId = taskId;
    }

    public String getCompressedsize() {
        return mCompressedsize;
    }

    public void setCompressedsize(String compressedsize) {
        this.mCompressedsize = compressedsize;
    }

    public String getFormat() {
        return mFormat;
    }

    public void setFormat(String format) {
        this.mFormat = format;
    }

    public String getOriginalsize() {
        return mOriginalsize;
    }

    public void setOriginalsize(String originalsize) {
        this.mOriginalsize = originalsize;
    }

    /**
     * The getter name keeps the field's m prefix. This has no effect on the JSON, since getter
     * detection is off.
     */
    public String getmRemark() {
        return mRemark;
    }

    public void setRemark(String remark) {
        this.mRemark = remark;
    }

    public String getPhotoTime() {
        return mPhotoTime;
    }

    public void setPhotoTime(String photoTime) {
        this.mPhotoTime = photoTime;
    }

    public String getTaskStatus() {
        return mTaskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.mTaskStatus = taskStatus;
    }

    public String getTaskCode() {
        return mTaskCode;
    }

    public void setTaskCode(String taskCode) {
        this.mTaskCode = taskCode;
    }

    public String getTaskType() {
        return mTaskType;
    }

    public void setTaskType(String taskType) {
        this.mTaskType = taskType;
    }

    public int getIsPassSite() {
        return mIsPassSite;
    }

    public void setIsPassSite(int isPassSite) {
        this.mIsPassSite = isPassSite;
    }

    public int getPassNum() {
        return mPassNum;
    }

    public void setPassNum(int passNum) {
        this.mPassNum = passNum;
    }

    public int getPassType() {
        return mPassType;
    }

    public void setPassType(int passType) {
        this.mPassType = passType;
    }

}
