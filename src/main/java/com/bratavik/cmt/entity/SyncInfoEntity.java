/*
 * Collects the device, app version and user details sent in the sync request. The caller fills
 * each value through a setter, and Jackson writes the fields, dropping any that are still null.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

/** 同步设备与版本信息的请求参数 */
@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = Inclusion.NON_NULL)
public class SyncInfoEntity {

    @JsonProperty("devicetype")
    private String mDeviceType;

    @JsonProperty("phone")
    private String mPhone;

    /**
     * Integer rather than int, so a version code that is never set is left out of the body instead
     * of being sent as 0.
     */
    @JsonProperty("versioncode")
    private Integer mVersionCode;

    @JsonProperty("versionname")
    private String mVersionName;

    @JsonProperty("channel")
    private String mChannel;

    @JsonProperty("uid")
    private String mUid;

    @JsonProperty("sdkversion")
    private String mSdkVersion;

    /**
     * There are no getters; Jackson reads the private fields when it writes the body.
     */
    public void setDeviceType(String deviceType) {
        this.mDeviceType = deviceType;
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    public void setVersionCode(Integer versionCode) {
        this.mVersionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.mVersionName = versionName;
    }

    public void setChannel(String channel) {
        this.mChannel = channel;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    public void setSdkVersion(String sdkVersion) {
        this.mSdkVersion = sdkVersion;
    }
}
