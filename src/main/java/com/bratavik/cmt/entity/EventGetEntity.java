/*
 * Adds the photo list and event name to the shared event fields, and converts the result into an
 * ORMLite Event row.
 */
package com.bratavik.cmt.entity;

import com.bratavik.cmt.util.TimeUtils;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Built from server JSON. Serialization uses the annotated fields.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class EventGetEntity extends EventBaseEntity {

    /**
     * Each entry converts to a stored photo through EventPhotoEntity.toEventPhoto.
     */
    @JsonProperty("photolist")
    private ArrayList<EventPhotoEntity> mPhotos;

    @JsonProperty("eventname")
    private String mEventName;

    public String getEventName() {
        return mEventName;
    }

    public void setEventName(String mEventName) {
        this.mEventName = mEventName;
    }

    public ArrayList<EventPhotoEntity> getPhotos() {
        return mPhotos;
    }

    public void setPhotos(ArrayList<EventPhotoEntity> mPhotos) {
        this.mPhotos = mPhotos;
    }

    /**
     * Copies address, description, id, code, instruction and name, and parses the time text into a
     * long. The new Event's coordinates, photos, reporter and read flag stay at their defaults.
     * Its id is 0 until ORMLite stores it.
     */
    public Event toEvent() {
        Event event = new Event();
        event.setAddress(mEventAddress);
        event.setDesc(mEventDesc);
        event.setEventId(mEventId);
        event.setEventCode(mEventCode);
        event.setEventTime(TimeUtils.str2Long(mEventTime));
        event.setInstruction(mEventInstruction);
        event.setName(mEventName);
        return event;

    }
}
