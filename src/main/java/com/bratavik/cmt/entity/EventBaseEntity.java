/*
 * Holds the event fields shared by the JSON bodies of EventGetEntity and EventReportEntity.
 * Jackson maps these through the annotated fields only, because getter and setter detection is
 * turned off. Null fields are left out of the output, but the primitive coordinates can never be
 * null and are always written. Subclasses read and write the protected fields directly.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public abstract class EventBaseEntity extends BaseRequest {

    /**
     * These are the JSON key names. The eventdesc key is written as a literal on its field
     * instead. KEY_EVENT_NAME has no field here; it matches the eventname property held by
     * EventGetEntity.
     */
    public static final String KEY_EVENT_ID = "eventid";
    public static final String KEY_EVENT_CODE = "eventcode";
    public static final String KEY_EVENT_LATITUDE = "eventlat";
    public static final String KEY_EVENT_LONGITUDE = "eventlng";
    public static final String KEY_EVENT_ADDRESS = "eventaddress";
    public static final String KEY_EVENT_TIME = "eventtime";
    public static final String KEY_EVENT_NAME = "eventname";
    public static final String KEY_EVENT_INSTRUCTION = "eventinstruction";

    @JsonProperty(KEY_EVENT_ID)
    protected String mEventId;

    @JsonProperty(KEY_EVENT_CODE)
    protected String mEventCode;

    /**
     * Starts at 1000, beyond the -90 to 90 latitude range, and is serialized as 1000 unless a
     * caller sets another value.
     */
    @JsonProperty(KEY_EVENT_LATITUDE)
    protected double mEventLat = 1000;

    /**
     * Starts at 1000, beyond the -180 to 180 longitude range, and likewise always reaches the
     * output.
     */
    @JsonProperty(KEY_EVENT_LONGITUDE)
    protected double mEventLng = 1000;

    @JsonProperty(KEY_EVENT_ADDRESS)
    protected String mEventAddress;

    /**
     * Kept as text here; EventGetEntity.toEvent turns it into a long with TimeUtils.str2Long.
     */
    @JsonProperty(KEY_EVENT_TIME)
    protected String mEventTime;

    @JsonProperty("eventdesc")
    protected String mEventDesc;

    @JsonProperty(KEY_EVENT_INSTRUCTION)
    protected String mEventInstruction;

    public String getEventId() {
        return mEventId;
    }

    public void setEventId(String eventId) {
        this.mEventId = eventId;
    }

    public String getEventCode() {
        return mEventCode;
    }

    public void setEventCode(String eventCode) {
        this.mEventCode = eventCode;
    }

    public String getEventDesc() {
        return mEventDesc;
    }

    public void setEventDesc(String eventDesc) {
        this.mEventDesc = eventDesc;
    }

    public double getEventLat() {
        return mEventLat;
    }

    public void setEventLat(double eventLat) {
        this.mEventLat = eventLat;
    }

    public double getEventLng() {
        return mEventLng;
    }

    public void setEventLng(double eventLng) {
        this.mEventLng = eventLng;
    }

    public String getEventAddress() {
        return mEventAddress;
    }

    public void setEventAddress(String mEventAddress) {
        this.mEventAddress = mEventAddress;
    }

    public String getEventTime() {
        return mEventTime;
    }

    public void setEventTime(String mEventTime) {
        this.mEventTime = mEventTime;
    }

    public String getEventInstruction() {
        return mEventInstruction;
    }

    public void setEventInstruction(String eventInstruction) {
        mEventInstruction = eventInstruction;
    }
}
