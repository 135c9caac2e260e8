/*
 * Maps the user record that UserInfoResponseEntity carries under data and copies it into the
 * database UserInfo through toDao. Jackson binds the fourteen annotated fields directly with
 * getter and setter detection off, so the JSON keys are the annotation names, for example
 * tokencode for the token and uid for the user id. Null values are skipped on output, and theme,
 * being an int, is always written.
 */
package com.bratavik.cmt.entity;

import com.bratavik.cmt.database.UserInfo;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class UserInfoEntity {

    @JsonProperty("theme")
    private int mTheme;

    @JsonProperty("carnum")
    private String mCarNum;

    /**
     * orglist is read as a JSON array of strings, and the setter stores the caller's list
     * reference as it is.
     */
    @JsonProperty("orglist")
    private ArrayList<String> mOrgList;

    @JsonProperty("uid")
    private String mUserId;

    /**
     * The secret and token arrive under secret and tokencode, and toDao passes them unchanged into
     * the UserInfo.
     */
    @JsonProperty("secret")
    private String mSecret;

    @JsonProperty("orgroot")
    private String mOrgRoot;

    @JsonProperty("orgcode")
    private String mOrgCode;

    @JsonProperty("phone")
    private String mPhone;

    @JsonProperty("name")
    private String mName;

    @JsonProperty("remark")
    private String mRemark;

    @JsonProperty("gpsid")
    private String mGpsId;

    @JsonProperty("gpsno")
    private String mGpsNo;

    @JsonProperty("orgname")
    private String mOrgName;

    @JsonProperty("tokencode")
    private String mToken;

    public ArrayList<String> getOrgList() {
        return mOrgList;
    }

    public void setOrgList(ArrayList<String> orgList) {
        this.mOrgList = orgList;
    }

    public String getCarNum() {
        return mCarNum;
    }

    public void setCarNum(String carNum) {
        this.mCarNum = carNum;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public String getSecret() {
        return mSecret;
    }

    public void setSecret(String secret) {
        this.mSecret = secret;
    }

    public String getOrgRoot() {
        return mOrgRoot;
    }

    public void setOrgRoot(String orgRoot) {
        this.mOrgRoot = orgRoot;
    }

    public String getOrgCode() {
        return mOrgCode;
    }

    public void setOrgCode(String orgCode) {
        this.mOrgCode = orgCode;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    public String getName() {
        return mName;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String remark) {
        this.mRemark = remark;
    }

    public String getGpsNo() {
        return mGpsNo;
    }

    public void setGpsNo(String gpsNo) {
        this.mGpsNo = gpsNo;
    }

    public String getGpsId() {
        return mGpsId;
    }

    public void setGpsId(String gpsId) {
        this.mGpsId = gpsId;
    }

    public int getTheme() {
        return mTheme;
    }

    public void setTheme(int theme) {
        this.mTheme = theme;
    }

    public String getOrgName() {
        return mOrgName;
    }

    public void setOrgName(String orgName) {
        this.mOrgName = orgName;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    /**
     * Creates a new UserInfo and copies twelve of the fourteen fields. theme and orgList are not
     * carried over, so code that reads the stored UserInfo will not see them. gpsNo goes through
     * setGpsNO, which is spelled differently on the database side.
     */
    public UserInfo toDao() {
        final UserInfo entity = new UserInfo();
        entity.setName(mName);
        entity.setOrgCode(mOrgCode);
        entity.setOrgRoot(mOrgRoot);
        entity.setPhone(mPhone);
        entity.setRemark(mRemark);
        entity.setSecret(mSecret);
        entity.setUserId(mUserId);
        entity.setGpsId(mGpsId);
        entity.setGpsNO(mGpsNo);
        entity.setCarNum(mCarNum);
        entity.setOrgName(mOrgName);
        entity.setToken(mToken);
        return entity;

    }

}
