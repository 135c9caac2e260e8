/*
 * Report body for an event. It adds weather, traffic, a second coordinate pair, check speed, key
 * type and value, car number, driver name and a list of set entries to the shared event fields.
 * The class annotation hands serialization to EventSerializer, so the output is built by that
 * serializer rather than by Jackson's default field mapping.
 */
package com.bratavik.cmt.entity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL, using = EventSerializer.class)
public class EventReportEntity extends EventBaseEntity {

    @JsonProperty("weather")
    private String mWeather;

    @JsonProperty("traffic")
    private String mTraffic;

    /**
     * This pair is separate from the eventlat/eventlng pair in EventBaseEntity and uses keys lat
     * and lng. It also starts at 1000, outside any valid latitude or longitude.
     */
    @JsonProperty("lat")
    private double mLat = 1000;

    @JsonProperty("lng")
    private double mLng = 1000;

    /**
     * Check speed is held as text, not as a number.
     */
    @JsonProperty("checkspeed")
    private String mCheckSpeed;

    @JsonProperty("keyvalue")
    private String mKeyValue;

    @JsonProperty("keytype")
    private String mKeyType;

    @JsonProperty("carnum")
    private String mCarNum;

    @JsonProperty("drivername")
    private String mDriverName;

    private List<EventReportSetEntity> mSets;

    /**
     * Each constant repeats the JSON key of one annotated field above, so changing a key means
     * editing both.
     */
    public static final String KEY_LATITUDE = "lat";
    public static final String KEY_LONGITUDE = "lng";
    public static final String CAR_NUM = "carnum";
    public static final String DRIVER_NAME = "drivername";
    public static final String KEY_TYPE = "keytype";
    public static final String KEY_VALUE = "keyvalue";

    public List<EventReportSetEntity> getSets() {
        return mSets;
    }

    public void setSets(List<EventReportSetEntity> sets) {
        this.mSets = sets;
    }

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

    public String getKeyType() {
        return mKeyType;
    }

    public void setKeyType(String keyType) {
        this.mKeyType = keyType;
    }

    public String getKeyValue() {
        return mKeyValue;
    }

    public void setKeyValue(String keyValue) {
        this.mKeyValue = keyValue;
    }

    public String getWeather() {
        return mWeather;
    }

    public void setWeather(String weather) {
        this.mWeather = weather;
    }

    public String getTraffic() {
        return mTraffic;
    }

    public void setTraffic(String traffic) {
        this.mTraffic = traffic;
    }

    public String getCheckspeed() {
        return mCheckSpeed;
    }

    public void setCheckspeed(String checkspeed) {
        this.mCheckSpeed = checkspeed;
    }

    public String getCarNum() {
        return mCarNum;
    }

    public void setCarNum(String mCarNum) {
        this.mCarNum = mCarNum;
    }

    public String getDriverName() {
        return mDriverName;
    }

    public void setDriverName(String mDriverName) {
        this.mDriverName = mDriverName;
    }

}
