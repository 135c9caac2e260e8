/*
 * Describes one location fix as JSON with the keys lat, lng, speed, course and time, mapped only
 * through the field annotations. The NON_NULL rule can drop only a null time. The four primitive
 * fields are always written, so a value that was never set appears as 0 rather than being left
 * out.
 */
package com.bratavik.cmt.mqtt;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * One stored location fix in an MQTT batch (WGS-84 coordinates, see LocationInfo).
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class MqttLocEntity {

    @JsonProperty("lat")
    private double mLat;

    @JsonProperty("lng")
    private double mLng;

    /**
     * Speed and course are held as int, so only whole numbers can be stored here; the setters do
     * not round, scale or range-check what they are given.
     */
    @JsonProperty("speed")
    private int mSpeed;

    @JsonProperty("course")
    private int mCourse;

    /**
     * 定位时间, digits only, e.g. "20160101083000"
     */
    @JsonProperty("time")
    private String mTime;

    public double getLat() {
        return mLat;
    }

    public void setLat(double lat) {
        this.mLat = lat;
    }

    public double getLng() {
        return mLng;
    }

    public void setLng(double lng) {
        this.mLng = lng;
    }

    public int getSpeed() {
        return mSpeed;
    }

    public void setSpeed(int speed) {
        this.mSpeed = speed;
    }

    public int getCourse() {
        return mCourse;
    }

    public void setCourse(int course) {
        this.mCourse = course;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        this.mTime = time;
    }
}
