/*
 * Holds the data part of the event config reply: an md5 string and the list of EventConfigEntity
 * entries, bound by Jackson through the annotated fields.
 */
package com.bratavik.cmt.entity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class EventConfig {
    @JsonProperty("md5")
    private String mMd5;
    /**
     * Null when the key is absent. The getter returns this same list, so a caller's changes to it
     * are seen here.
     */
    @JsonProperty("eventconfig")
    private List<EventConfigEntity> mEventConfig;

    public String getMd5() {
        return mMd5;
    }

    public void setMd5(String mMd5) {
        this.mMd5 = mMd5;
    }

    public List<EventConfigEntity> getEventConfig() {
        return mEventConfig;
    }

    public void setEventConfig(List<EventConfigEntity> mEventConfig) {
        this.mEventConfig = mEventConfig;
    }
}
