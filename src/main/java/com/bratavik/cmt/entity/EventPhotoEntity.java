/*
 * Binds one photo's title, remark, url, thumbnail url and time from JSON, and turns them into a
 * stored EventPhoto.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Photo entry of EventGetEntity's "photolist". Serialization uses the annotated fields.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class EventPhotoEntity {

    @JsonProperty("title")
    private String mPhotoTitle;

    @JsonProperty("remark")
    private String mPhotoRemark;

    @JsonProperty("photourl")
    private String mPhotoUrl;

    /**
     * Read from key thuphotourl; EventPhoto has no column for it, so it exists only on the JSON
     * side.
     */
    @JsonProperty("thuphotourl")
    private String mThumbnail;

    /**
     * Kept as text, without parsing, on both the JSON side and the database side.
     */
    @JsonProperty("phototime")
    private String mPhotoTime;

    public String getPhotoTitle() {
        return mPhotoTitle;
    }

    public void setPhotoTitle(String mPhotoTitle) {
        this.mPhotoTitle = mPhotoTitle;
    }

    public String getPhotoRemark() {
        return mPhotoRemark;
    }

    public void setPhotoRemark(String mPhotoRemark) {
        this.mPhotoRemark = mPhotoRemark;
    }

    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    public void setPhotoUrl(String mPhotoUrl) {
        this.mPhotoUrl = mPhotoUrl;
    }

    public String getPhotoTime() {
        return mPhotoTime;
    }

    public void setPhotoTime(String mPhotoTime) {
        this.mPhotoTime = mPhotoTime;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(String mThumbnail) {
        this.mThumbnail = mThumbnail;
    }

    /**
     * Copies time, url, remark and title, but not the thumbnail, and leaves mEvent null. The
     * caller sets mEvent before saving; otherwise the row appears in no Event.photos collection.
     */
    public EventPhoto toEventPhoto() {
        EventPhoto eventPhoto = new EventPhoto();
        eventPhoto.setPhotoTime(mPhotoTime);
        eventPhoto.setPhotoUrl(mPhotoUrl);
        eventPhoto.setPhotoRemark(mPhotoRemark);
        eventPhoto.setPhotoTiltle(mPhotoTitle);
        return eventPhoto;
    }

}
