/*
 * Request body carrying an org root, a user id, a phone, two md5 strings keyed for task and event
 * data, and two integer flags. Fields are bound directly. Null strings are left out of the JSON,
 * while the int flags are always sent.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = Inclusion.NON_NULL)
public class ChangeOrgRequest{

    /**
     * Starts at 1, so unless set otherwise every request sends isalltype 1.
     */
    @JsonProperty("isalltype")
    private int mIsAllType = 1;

    /**
     * Starts at 0 and is sent as 0 unless set.
     */
    @JsonProperty("resetpersonal")
    private int mResetPersonal;

    @JsonProperty("orgroot")
    private String mOrgRoot;

    @JsonProperty("uid")
    private String mUid;

    @JsonProperty("phone")
    private String mPhone;

    /**
     * A null md5 value drops its key from the body entirely instead of sending it empty.
     */
    @JsonProperty("taskmd5")
    private String mTaskMd5;

    @JsonProperty("eventmd5")
    private String mEventMd5;

    public int getIsAllType() {
        return mIsAllType;
    }

    public void setIsAllType(int isAllType) {
        this.mIsAllType = isAllType;
    }

    public int getResetPersonal() {
        return mResetPersonal;
    }

    public void setResetPersonal(int resetPersonal) {
        this.mResetPersonal = resetPersonal;
    }

    public String getOrgRoot() {
        return mOrgRoot;
    }

    public void setOrgRoot(String orgroot) {
        this.mOrgRoot = orgroot;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    public String getTaskMd5() {
        return mTaskMd5;
    }

    public void setTaskMd5(String taskMd5) {
        this.mTaskMd5 = taskMd5;
    }

    public String getEventMd5() {
        return mEventMd5;
    }

    public void setEventMd5(String eventMd5) {
        this.mEventMd5 = eventMd5;
    }
}
