/*
 * Maps one row of the event_photos table through ORMLite: a generated id, the owning Event, and
 * the photo's title, remark, url and time text.
 */
package com.bratavik.cmt.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "event_photos")
public class EventPhoto {

    /**
     * The database assigns this on insert.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long mId;

    /**
     * Stores the Event's id in column eventId, and Event.photos is filled from this link. With
     * foreignAutoCreate, ORMLite inserts an Event whose generated id is still unset before writing
     * the photo row.
     */
    @DatabaseField(columnName = "eventId", foreign = true, foreignAutoCreate = true)
    public Event mEvent;

    @DatabaseField(columnName = "photoTitle")
    private String mPhotoTiltle;

    @DatabaseField(columnName = "photoRemark")
    private String mPhotoRemark;

    @DatabaseField(columnName = "photoUrl")
    private String mPhotoUrl;

    @DatabaseField(columnName = "photoTime")
    private String mPhotoTime;

    public String getPhotoTiltle() {
        return mPhotoTiltle;
    }

    public void setPhotoTiltle(String mPhotoTitle) {
        this.mPhotoTiltle = mPhotoTitle;
    }

    public String getPhotoRemark() {
        return mPhotoRemark;
    }

    public void setPhotoRemark(String mPhotoRemark) {
        this.mPhotoRemark = mPhotoRemark;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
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

}
