/*
 * Response whose "data" payload is itself a ChangeOrgResponse holding an org list, an enable flag,
 * user info, one task list configuration and a list of project event configurations. Accessor
 * detection is off, so only the annotated fields are bound, and any key that is absent leaves its
 * field null or 0.
 */
package com.bratavik.cmt.entity;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class ChangeOrgResponse extends BaseResponse<ChangeOrgResponse>{

    /**
     * Stays null if "orglist" is absent, so check it before iterating.
     */
    @JsonProperty("orglist")
    private ArrayList<String> mOrgList;
    /**
     * A primitive, so it is 0 when "enable" is missing.
     */
    @JsonProperty("enable")
    private int mEnable;
    @JsonProperty("userinfo")
    private UserInfoEntity mUserInfoEntity;
    /**
     * Despite the plural field name this holds a single TaskConfigDataEntity; the event config
     * below is the list.
     */
    @JsonProperty("tasklistconfig")
    private TaskConfigDataEntity mTaskListConfigEntities;
    @JsonProperty("eventconfig")
    private ArrayList<ProjectEventConfigEntity> mEventConfigEntities;

    public ArrayList<String> getOrgList() {
        return mOrgList;
    }

    public void setOrgList(ArrayList<String> orgList) {
        this.mOrgList = orgList;
    }

    public int getEnable() {
        return mEnable;
    }

    public void setEnable(int enable) {
        this.mEnable = enable;
    }

    public UserInfoEntity getUserInfoEntity() {
        return mUserInfoEntity;
    }

    public void setUserInfoEntity(UserInfoEntity userInfoEntity) {
        this.mUserInfoEntity = userInfoEntity;
    }

    public TaskConfigDataEntity getTaskListConfigEntity() {
        return mTaskListConfigEntities;
    }

    public void setTaskListConfigEntity(TaskConfigDataEntity taskListConfigEntity) {
        this.mTaskListConfigEntities = taskListConfigEntity;
    }

    public ArrayList<ProjectEventConfigEntity> getEventConfigEntity() {
        return mEventConfigEntities;
    }

    public void setEventConfigEntity(ArrayList<ProjectEventConfigEntity> eventConfigEntity) {
        this.mEventConfigEntities = eventConfigEntity;
    }
}
