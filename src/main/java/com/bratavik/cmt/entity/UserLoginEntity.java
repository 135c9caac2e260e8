/*
 * Builds the login request body from credentials, device ids, the current location and an optional
 * verification code; the caller sets each value, and Jackson writes the fields that are not null.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

/** 登录请求参数 */
@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = Inclusion.NON_NULL)
public class UserLoginEntity {

    @JsonProperty("username")
    private String mUserName;

    @JsonProperty("password")
    private String mPassword;

    @JsonProperty("pushid")
    private String mPushId;

    @JsonProperty("imei")
    private String mImei;

    /**
     * Latitude and longitude are text, so they go out as JSON strings exactly as the caller
     * formatted them.
     */
    @JsonProperty("latitude")
    private String mLatitude;

    @JsonProperty("longitude")
    private String mLongitude;

    @JsonProperty("verifycode")
    private String mVerifyCode;

    /**
     * Integer rather than int, so "ismanual" is left out entirely when never set instead of going
     * out as 0.
     */
    @JsonProperty("ismanual")
    private Integer mIsMaual;

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public void setPushId(String pushId) {
        this.mPushId = pushId;
    }

    public void setImei(String imei) {
        this.mImei = imei;
    }

    public void setLatitude(String latitude) {
        this.mLatitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.mLongitude = longitude;
    }

    /**
     * If this is left null, "verifycode" is absent from the body.
     */
    public void setVerifyCode(String verifyCode) {
        this.mVerifyCode = verifyCode;
    }

    public void setIsMaual(Integer isMaual) {
        this.mIsMaual = isMaual;
    }
}
