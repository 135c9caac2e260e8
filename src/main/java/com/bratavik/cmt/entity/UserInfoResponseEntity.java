/*
 * Wraps a user lookup response: an int code and the UserInfoEntity under data. The code is bound
 * as an int here, while TaskListEntity binds its code as a String, so the two response types
 * cannot be swapped for each other.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class UserInfoResponseEntity {

    @JsonProperty("data")
    private UserInfoEntity mUserInfo;

    @JsonProperty("code")
    private int mCode;

    public UserInfoEntity getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserInfoEntity mUserInfo) {
        this.mUserInfo = mUserInfo;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int mCode) {
        this.mCode = mCode;
    }

}
