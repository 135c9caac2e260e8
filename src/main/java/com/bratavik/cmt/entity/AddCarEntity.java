/*
 * Carries a user id and a car number under the JSON keys "uid" and "carnum", each read and written
 * through plain getters and setters with no checks.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonProperty;

public class AddCarEntity {

    @JsonProperty("uid")
    private String mUid;

    @JsonProperty("carnum")
    private String mCarnum;

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    public String getCarnum() {
        return mCarnum;
    }

    public void setCarnum(String carnum) {
        this.mCarnum = carnum;
    }
}
