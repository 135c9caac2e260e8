/*
 * One more-service entry parsed from JSON: type, icon and thumbnail URLs, name, target address,
 * description, id, project org root, push title and project code. toDao copies it into the
 * MoreServiceConfig database object. The Java field names differ from the JSON keys, so the
 * JsonProperty values alone decide what is read.
 */
package com.bratavik.cmt.entity;

import com.bratavik.cmt.database.MoreServiceConfig;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class MoreServiceEntity {
    /**
     * mtype is read into an int, so a non-numeric value makes Jackson's mapping fail.
     */
    @JsonProperty("mtype")
    private int mType;
    /**
     * iconurl feeds mPicUrl and maddress feeds mFunctionUrl; Java names and JSON keys do not match
     * one to one.
     */
    @JsonProperty("iconurl")
    private String mPicUrl;
    @JsonProperty("mname")
    private String mTitle;
    @JsonProperty("maddress")
    private String mFunctionUrl;
    @JsonProperty("mdescribe")
    private String mDescription;
    @JsonProperty("id")
    private String mId;
    @JsonProperty("projectorgroot")
    private String mProjectOrgRoot;

    @JsonProperty("iconthuurl")
    private String mPicThumbnail;
    @JsonProperty("pushtitle")
    private String mPushTitle;
    /**
     * The JSON key here is project, not projectcode as in the request classes.
     */
    @JsonProperty("project")
    private int mProjectCode;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public String getPicUrl() {
        return mPicUrl;
    }

    public void setPicUrl(String picUrl) {
        this.mPicUrl = picUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getFunctionUrl() {
        return mFunctionUrl;
    }

    public void setFunctionUrl(String functionUrl) {
        this.mFunctionUrl = functionUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public int getProjectCode() {
        return mProjectCode;
    }

    public void setProjectCode(int projectCode) {
        this.mProjectCode = projectCode;
    }

    public String getProjectOrgRoot() {
        return mProjectOrgRoot;
    }

    public void setProjectOrgRoot(String projectOrgRoot) {
        this.mProjectOrgRoot = projectOrgRoot;
    }

    public String getPicThumbnail() {
        return mPicThumbnail;
    }

    public void setPicThumbnail(String picThumbnail) {
        this.mPicThumbnail = picThumbnail;
    }

    public String getPushTitle() {
        return mPushTitle;
    }

    public void setPushTitle(String pushTitle) {
        this.mPushTitle = pushTitle;
    }

    /**
     * Copies all ten mapped fields into a new MoreServiceConfig, one setter each; a field added to
     * the entity needs a matching line here or it is lost when stored.
     */
    public MoreServiceConfig toDao() {
        MoreServiceConfig dao = new MoreServiceConfig();
        dao.setDescription(mDescription);
        dao.setFunctionUrl(mFunctionUrl);
        dao.setId(mId);
        dao.setPicThumbnail(mPicThumbnail);
        dao.setProjectCode(mProjectCode);
        dao.setPicUrl(mPicUrl);
        dao.setProjectOrgRoot(mProjectOrgRoot);
        dao.setTitle(mTitle);
        dao.setPushTitle(mPushTitle);
        dao.setType(mType);
        return dao;
    }


}
