/*
 * Wraps a reply with an integer "code" and a single "data" object that holds one page of events.
 * Jackson binds it through the annotated fields only.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
                setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class MyEventsResponseEntity {

    @JsonProperty("code")
    private int mCode;

    /**
     * A missing "data" key leaves this null on reading, and a null value is omitted on writing.
     */
    @JsonProperty("data")
    private MyEventsDataEntity mData;

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    public MyEventsDataEntity getData() {
        return mData;
    }

    public void setData(MyEventsDataEntity data) {
        this.mData = data;
    }

}
