/*
 * Carries one pushed message as received in JSON, adding message, task and jump-link fields to
 * those of BasePushReceiveEntity. Jackson sets the private fields directly by their annotated
 * keys. That is how mMsgId, mOrgName, mMsgTitle, mMsgContent and mMsgTime get values even though
 * they have getters but no setters. Callers deserialize the JSON, read fields through the getters,
 * and call toPushMsgInfo to get the PushMsgInfo database record.
 */
package com.bratavik.cmt.entity;

import com.bratavik.cmt.database.PushMsgInfo;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PushMsgEntity extends BasePushReceiveEntity {
    public static final int FLAG_MSG_CENTER = 1;
    public static final int FLAG_MSG_WEB = 2;

    /**
     * Camel-case keys such as "isAccept", "orgName", "jumpLink" and "jumpTarget" sit next to
     * all-lower-case ones such as "msgid". Jackson matches each key exactly as the annotation
     * spells it.
     */
    @JsonProperty("isAccept")
    private int mIsAccept;

    @JsonProperty("msgid")
    private String mMsgId;

    @JsonProperty("orgName")
    private String mOrgName;

    @JsonProperty("msgtitle")
    private String mMsgTitle;

    @JsonProperty("msgcontent")
    private String mMsgContent;

    @JsonProperty("msgtime")
    private String mMsgTime;

    @JsonProperty("msgorg")
    private String mMsgOrg;

    @JsonProperty("msgpushtime")
    private String mMsgPushTime;

    @JsonProperty("taskcode")
    private String mTaskCode;

    @JsonProperty("taskid")
    private String mTaskId;

    @JsonProperty("tasktime")
    private String mTaskTime;

    @JsonProperty("taskexpiretime")
    private String mTaskExpireTime;

    @JsonProperty("startsite")
    private String mStartSite;

    @JsonProperty("endsite")
    private String mEndSite;

    @JsonProperty("voicecontent")
    private String mVoiceContent;

    @JsonProperty("jumpLink")
    private String mJumpLink;
    
    /**
     * This int stays 0 when the JSON lacks "jumpTarget".
     */
    @JsonProperty("jumpTarget")
    private int mJumpTarget;
    
    @JsonProperty("h5args")
    private String mH5args;

    /**
     * There is no setter, so only deserialization or code inside this class can give mMsgId a
     * value; the same holds for the next four getters.
     */
    public String getMsgId() {
        return mMsgId;
    }

    public String getMsgTime() {
        return mMsgTime;
    }

    public String getOrgName() {
        return mOrgName;
    }

    public String getMsgTitle() {
        return mMsgTitle;
    }

    public String getMsgContent() {
        return mMsgContent;
    }

    public String getMsgOrg() {
        return mMsgOrg;
    }

    public void setMsgOrg(String msgOrg) {
        this.mMsgOrg = msgOrg;
    }

    public String getMsgPushTime() {
        return mMsgPushTime;
    }

    public void setMsgPushTime(String msgPushTime) {
        this.mMsgPushTime = msgPushTime;
    }

    public String getTaskCode() {
        return mTaskCode;
    }

    public void setTaskCode(String taskCode) {
        this.mTaskCode = taskCode;
    }

    public String getTaskId() {
        return mTaskId;
    }

    public void setTaskId(String taskId) {
        this.mTaskId = taskId;
    }

    public String getTaskTime() {
        return mTaskTime;
    }

    public void setTaskTime(String taskTime) {
        this.mTaskTime = taskTime;
    }

    public String getTaskExpireTime() {
        return mTaskExpireTime;
    }

    public void setTaskExpireTime(String taskExpireTime) {
        this.mTaskExpireTime = taskExpireTime;
    }

    public String getStartSite() {
        return mStartSite;
    }

    public void setStartSite(String startSite) {
        this.mStartSite = startSite;
    }

    public String getEndSite() {
        return mEndSite;
    }

    public void setEndSite(String endSite) {
        this.mEndSite = endSite;
    }

    public String getVoiceContent() {
        return mVoiceContent;
    }

    public void setVoiceContent(String voiceContent) {
        this.mVoiceContent = voiceContent;
    }

    /**
     * Copies this class's fields, plus mTitle inherited from BasePushReceiveEntity, into a new
     * PushMsgInfo. mH5args is the only field declared here that is not carried into the returned
     * object. A new field needs its own line here to reach the database object.
     */
    public PushMsgInfo toPushMsgInfo() {
        PushMsgInfo msgInfo = new PushMsgInfo();
        msgInfo.setMsgId(this.mMsgId);
        msgInfo.setOrgName(this.mOrgName);
        msgInfo.setMsgTitle(this.mMsgTitle);
        msgInfo.setMsgContent(this.mMsgContent);
        msgInfo.setMsgTime(this.mMsgTime);
        msgInfo.setTitle(this.mTitle);
        msgInfo.setMsgOrg(this.mMsgOrg);
        msgInfo.setMsgPushTime(this.mMsgPushTime);
        msgInfo.setTaskCode(this.mTaskCode);
        msgInfo.setTaskId(this.mTaskId);

        msgInfo.setTaskTime(this.mTaskTime);
        msgInfo.setTaskExpireTime(this.mTaskExpireTime);
        msgInfo.setStartSite(this.mStartSite);
        msgInfo.setEndSite(this.mEndSite);
        msgInfo.setVoiceContent(this.mVoiceContent);
        msgInfo.setIsAccept(this.mIsAccept);
        msgInfo.setJumpLink(this.mJumpLink);
        msgInfo.setJumpTarget(this.mJumpTarget);
        return msgInfo;
    }

    public int getJumpTarget() {
        return mJumpTarget;
    }

    public void setJumpTarget(int jumpTarget) {
        this.mJumpTarget = jumpTarget;
    }

    public String getJumpLink() {
        return mJumpLink;
    }

    public void setJumpLink(String jumpLink) {
        this.mJumpLink = jumpLink;
    }

    public String getH5args() {
        return mH5args;
    }

    public void setH5args(String h5args) {
        this.mH5args = h5args;
    }

    public int getIsAccept() {
        return mIsAccept;
    }

    public void setIsAccept(int isAccept) {
        this.mIsAccept = isAccept;
    }

}
