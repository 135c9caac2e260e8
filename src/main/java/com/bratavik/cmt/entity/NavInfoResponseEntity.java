/*
 * Wraps a reply with an integer "code" and a "data" list of NavInfoEntity items. Jackson binds the
 * annotated fields, and getter and setter detection is turned off.
 */
package com.bratavik.cmt.entity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class NavInfoResponseEntity {

    /**
     * This is written as 0 when never set, because NON_NULL never excludes a primitive.
     */
    @JsonProperty("code")
    private int mCode;

    @JsonProperty("data")
    private List<NavInfoEntity> mData;

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    public List<NavInfoEntity> getData() {
        return mData;
    }

    public void setData(List<NavInfoEntity> data) {
        this.mData = data;
    }

}
