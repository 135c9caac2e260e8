/*
 * Pairs a field key with the value the reporter chose or typed; both are plain strings, set by the
 * caller and read back through the getters.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * One chosen or typed value of a reported event. EventSerializer writes it as a top-level
 * "key": "value" field of the event.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class EventReportSetEntity {

    @JsonProperty("key")
    private String mKey;

    @JsonProperty("value")
    private String mValue;

    /**
     * Jackson maps "key" and "value" from the field annotations, so these method names do not set
     * the JSON keys.
     */
    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        this.mValue = value;
    }
}
