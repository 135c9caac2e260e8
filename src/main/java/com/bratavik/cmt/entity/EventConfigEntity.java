/*
 * Describes one entry of the event config list. It holds identity fields, display text, int-valued
 * tools fields and a nested list of EventSetEntity items. Jackson fills and writes only the
 * annotated fields: nulls are skipped on output, while the int fields are always written.
 */
package com.bratavik.cmt.entity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class EventConfigEntity {

    /**
     * Uses the same JSON keys eventcode, eventid, eventname and eventdesc as EventBaseEntity and
     * EventGetEntity.
     */
    @JsonProperty("eventcode")
    private String mEventCode;

    @JsonProperty("eventid")
    private String mEventId;

    @JsonProperty("eventname")
    private String mEventName;

    @JsonProperty("eventdesc")
    private String mEventDesc;

    @JsonProperty("icon")
    private String mIcon;

    /**
     * Stays 0 when the key is missing from the JSON, so any ordering by this value places such
     * entries at 0.
     */
    @JsonProperty("ordernum")
    private int mOrderNum;

    /**
     * Nested config items, null if the key is absent. The getter hands out this same list rather
     * than a copy.
     */
    @JsonProperty("eventsetlist")
    private List<EventSetEntity> mEventSetList;

    @JsonProperty("titlename")
    private String mTitleName;

    /**
     * The tools values are plain ints: an absent key leaves 0, and NON_NULL never drops them
     * because a primitive cannot be null.
     */
    @JsonProperty("toolsrecord")
    private int mToolsRecord;

    @JsonProperty("toolsphoto")
    private int mToolsPhoto;

    @JsonProperty("toolslocate")
    private int mToolsLocate;

    /**
     * The JSON key instructiondvalue, not the field name, is what has to match the incoming data.
     */
    @JsonProperty("instructiondvalue")
    private String mInstructionDvalue;

    @JsonProperty("submitname")
    private String mSubmitName;

    /**
     * Jackson writes bindkey straight into the field and bypasses setBindKey, because only
     * annotated fields are detected.
     */
    @JsonProperty("bindkey")
    private String mBindKey;

    public String getEventCode() {
        return mEventCode;
    }

    public void setEventCode(String mEventCode) {
        this.mEventCode = mEventCode;
    }

    public String getEventName() {
        return mEventName;
    }

    public void setEventName(String mEventName) {
        this.mEventName = mEventName;
    }

    public String getEventDesc() {
        return mEventDesc;
    }

    public void setEventDesc(String mEventDesc) {
        this.mEventDesc = mEventDesc;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String mIcon) {
        this.mIcon = mIcon;
    }

    public int getOrderNum() {
        return mOrderNum;
    }

    public void setOrderNum(int mOrderNum) {
        this.mOrderNum = mOrderNum;
    }

    public List<EventSetEntity> getEventSetList() {
        return mEventSetList;
    }

    public void setEventSetList(List<EventSetEntity> mEventSetList) {
        this.mEventSetList = mEventSetList;
    }

    public String getTitleName() {
        return mTitleName;
    }

    public void setTitleName(String mTitleName) {
        this.mTitleName = mTitleName;
    }

    public int getToolsRecord() {
        return mToolsRecord;
    }

    public void setToolsRecord(int mToolsRecord) {
        this.mToolsRecord = mToolsRecord;
    }

    public int getToolsPhoto() {
        return mToolsPhoto;
    }

    public void setToolsPhoto(int mToolsPhoto) {
        this.mToolsPhoto = mToolsPhoto;
    }

    public int getToolsLocate() {
        return mToolsLocate;
    }

    public void setToolsLocate(int mToolsLocate) {
        this.mToolsLocate = mToolsLocate;
    }

    public String getInstructionDvalue() {
        return mInstructionDvalue;
    }

    public void setInstructionDvalue(String mInstructionDvalue) {
        this.mInstructionDvalue = mInstructionDvalue;
    }

    public String getSubmitName() {
        return mSubmitName;
    }

    public void setSubmitName(String mSubmitName) {
        this.mSubmitName = mSubmitName;
    }

    public String getEventId() {
        return mEventId;
    }

    public void setEventId(String mEventId) {
        this.mEventId = mEventId;
    }

    public String getBindKey() {
        return mBindKey;
    }

    public void setBindKey(String mBindKey) {
        this.mBindKey = mBindKey;
    }

}
