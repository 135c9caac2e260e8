/*
 * Holds one photo attached to a status log entry: the full URL, the photo time and a thumbnail
 * URL, all as strings. Only the annotated fields are mapped.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = Inclusion.NON_NULL)
public class StatusLogPhotoEntity {
    private static final String PHOTO_URL = "photourl";
    private static final String PHOTO_TIME = "phototime";

    @JsonProperty(PHOTO_URL)
    private String mPhotoUrl;
    @JsonProperty(PHOTO_TIME)
    private String mPhotoTime;
    /**
     * Uses the key thuphotourl directly instead of a named constant, unlike the other two fields.
     */
    @JsonProperty("thuphotourl")
    private String mThumbnail;

    public String getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.mThumbnail = thumbnail;
    }
    
    public String getPhotoTime() {
        return mPhotoTime;
    }

    public void setPhotoTime(String photoTime) {
        this.mPhotoTime = photoTime;
    }

    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.mPhotoUrl = photoUrl;
    }
}
