/*
 * Holds the address text read from the reverse geocoding reply's data object; Jackson fills the
 * private field directly, since getter and setter detection is turned off.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * "data" of the reverse geocoding reply: the address text of the asked point.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class AddressEntity {

    @JsonProperty("address")
    private String mAddress;

    /**
     * Null when the reply's data object has no "address" key.
     */
    public String getAddress() {
        return mAddress;
    }
}
