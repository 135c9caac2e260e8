/*
 * Holds one monitoring record: who and which app build reported it, the device it came from, when
 * it happened, and an optional nested error. Jackson maps only the annotated fields, ignoring
 * getters and setters, and omits null object fields when writing. InfoCollector fills every field
 * before saving, and InfoSLUtil writes lists of these records as a JSON array and reads them back
 * through this class.
 */
package com.bratavik.cmt.infoCollcetor;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * 监控信息采集Model
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class InfoCollectionEntity {
    /**
     * The JSON keys on these fields are what gets stored and uploaded, and stored lists are parsed
     * back through this class, so changing a key stops records already saved under the old key
     * from mapping to the field.
     */
    @JsonProperty("userAccount")
    private String mUserAccount;
    @JsonProperty("channel")
    private String mChannel;
    @JsonProperty("versionName")
    private String mVersionName;
    /**
     * NON_NULL cannot skip a primitive, so an unset int field is still written, as 0.
     */
    @JsonProperty("versionCode")
    private int mVersionCode;
    /**
     * Nested as a JSON object under errorInfo; when left null, the key is missing from the output
     * rather than written as null.
     */
    @JsonProperty("errorInfo")
    private ErrorInfoEntity mErrorInfo;
    @JsonProperty("eventTime")
    private String mEventTime;
    @JsonProperty("imei")
    private String mImei;
    @JsonProperty("phone")
    private String mPhone;
    @JsonProperty("spareInfo")
    private String mSpareInfo;
    @JsonProperty("deviceType")
    private String mDeviceType;
    /**
     * The key is all lower case, orgroot, unlike the field name.
     */
    @JsonProperty("orgroot")
    private String mOrgRoot;
    /**
     * Takes one of the INFO_TYPE_ constants in InfoCollector (1, 2 or 3) as passed to saveInfo.
     */
    @JsonProperty("infoType")
    private int mInfoType;
    /**
     * Filled from Build.VERSION.SDK_INT by InfoCollector.
     */
    @JsonProperty("sdkVersion")
    private int mSdkVersion;

    public String getUserAccount() {
        return mUserAccount;
    }

    public void setUserAccount(String userAccount) {
        mUserAccount = userAccount;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    public String getChannel() {
        return mChannel;
    }

    public void setChannel(String channel) {
        mChannel = channel;
    }

    public ErrorInfoEntity getErrorInfo() {
        return mErrorInfo;
    }

    public void setErrorInfo(ErrorInfoEntity errorInfo) {
        mErrorInfo = errorInfo;
    }

    public String getEventTime() {
        return mEventTime;
    }

    public void setEventTime(String eventTime) {
        mEventTime = eventTime;
    }

    public String getImei() {
        return mImei;
    }

    public void setImei(String imei) {
        mImei = imei;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getSpareInfo() {
        return mSpareInfo;
    }

    public void setSpareInfo(String spareInfo) {
        mSpareInfo = spareInfo;
    }

    public int getInfoType() {
        return mInfoType;
    }

    public void setInfoType(int infoType) {
        mInfoType = infoType;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(String deveiceType) {
        mDeviceType = deveiceType;
    }

    public String getOrgRoot() {
        return mOrgRoot;
    }

    public void setOrgRoot(String orgRoot) {
        mOrgRoot = orgRoot;
    }

    public int getSdkVersion() {
        return mSdkVersion;
    }

    public void setSdkVersion(int sdkVersion) {
        mSdkVersion = sdkVersion;
    }

}
