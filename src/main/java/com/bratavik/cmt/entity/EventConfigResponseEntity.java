/*
 * Top-level event config reply: an int code plus an EventConfig under data, both bound by Jackson
 * through the annotated fields.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class EventConfigResponseEntity {

    /**
     * Reads as 0 when the key is missing, since the field is a primitive int.
     */
    @JsonProperty("code")
    private int mCode;

    @JsonProperty("data")
    private EventConfig mData;

    public int getCode() {
        return mCode;
    }

    public void setCode(int mCode) {
        this.mCode = mCode;
    }

    public EventConfig getData() {
        return mData;
    }

    public void setData(EventConfig mData) {
        this.mData = mData;
    }

}
