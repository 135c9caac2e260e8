/*
 * Pairs a photo's path, thumbnail and name with an upload status and database id. As an
 * OnStatusChangedListener it takes status changes through changeStatus, which writes the same
 * field setStatus does.
 */
package com.bratavik.cmt.entity;

import com.bratavik.cmt.interfaces.OnStatusChangedListener;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * One photo of a reported event, as kept in the description of a photo request row and shown in
 * the report lists. Keys follow DisplayEventEntity, which holds these in "displayPhotos".
 */
@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class DisplayPhotoEntity implements OnStatusChangedListener {

    /**
     * Local file path or remote photo URL.
     */
    @JsonProperty("path")
    private String mPath;

    @JsonProperty("thumbnail")
    private String mThumbnail;

    @JsonProperty("name")
    private String mName;

    /**
     * Upload status of the photo request (1 waiting, 3 done, 5 failed).
     */
    @JsonProperty("status")
    private int mStatus;

    @JsonProperty("dbId")
    private long mDbId;

    /**
     * Lets Jackson create the object when reading JSON.
     */
    public DisplayPhotoEntity() {
    }

    /**
     * Leaves the other fields at null or 0; the null ones are left out when written, but status
     * and dbId are primitives and are always written.
     */
    public DisplayPhotoEntity(String path) {
        this.mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.mThumbnail = thumbnail;
    }

    /**
     * Neither name nor dbId has a getter; both still reach the JSON because Jackson reads the
     * annotated fields.
     */
    public void setName(String name) {
        this.mName = name;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public void setDbId(long dbId) {
        this.mDbId = dbId;
    }

    /**
     * Has the same effect as setStatus; no check is made on the value.
     */
    @Override
    public void changeStatus(int status) {
        this.mStatus = status;
    }
}
