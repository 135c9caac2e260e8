/*
 * Puts the point list and the sort type into one request body for the route sort call.
 */
package com.bratavik.cmt.entity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Body of mission.logistic.shortpath: the points to order, the first one being the start, and
 * the order wanted (TaskMapView.ROUTE_TYPE_DISTANCE 0 or ROUTE_TYPE_TIME 1).
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class RequestRouteEntity {

    /**
     * An int, so it is always written; if it is never set it goes out as 0, the distance order.
     */
    @JsonProperty("type")
    private int mType;

    /**
     * The list is written in its own order, so the start point must be at index 0 before the body
     * is sent; a null list is left out.
     */
    @JsonProperty("citylist")
    private List<LatLngEntity> mCityList;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public List<LatLngEntity> getCityList() {
        return mCityList;
    }

    public void setCityList(List<LatLngEntity> cityList) {
        this.mCityList = cityList;
    }
}
