/*
 * Holds one coordinate pair, with an optional task id, for the point list in RequestRouteEntity.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * One point of a route sort request. The start point (my location) has no task id, which is then
 * left out of the JSON.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LatLngEntity {

    /**
     * Latitude and longitude are doubles, so they are always written, as 0.0 when not set; only
     * the task id can be left out.
     */
    @JsonProperty("lat")
    private double mLat;

    @JsonProperty("lng")
    private double mLng;

    @JsonProperty("taskid")
    private String mTaskId;

    public double getLat() {
        return mLat;
    }

    /**
     * No range check is made; any double is accepted as given.
     */
    public void setLat(double lat) {
        this.mLat = lat;
    }

    public double getLng() {
        return mLng;
    }

    public void setLng(double lng) {
        this.mLng = lng;
    }

    public String getTaskId() {
        return mTaskId;
    }

    public void setTaskId(String taskId) {
        this.mTaskId = taskId;
    }
}
