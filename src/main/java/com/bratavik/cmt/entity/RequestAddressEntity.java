/*
 * Builds the reverse geocoding request body: the caller sets latitude and longitude as text, and
 * Jackson writes the fields.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Request body of the reverse geocoding call: the point whose address is wanted, as text.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class RequestAddressEntity {

    /**
     * Only setters exist; a coordinate that is never set stays null and is left out of the body.
     */
    @JsonProperty("lat")
    private String mLat;

    @JsonProperty("lng")
    private String mLng;

    public void setLat(String lat) {
        this.mLat = lat;
    }

    public void setLng(String lng) {
        this.mLng = lng;
    }
}
