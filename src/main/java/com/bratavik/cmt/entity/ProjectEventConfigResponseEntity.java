/*
 * Top-level wrapper of the project event configuration reply, pairing an int "code" with the
 * ProjectEventConfig under "data".
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ProjectEventConfigResponseEntity  {

    @JsonProperty("data")
    private ProjectEventConfig mData;
    
    /**
     * This is a primitive, so a reply without "code" leaves it at 0, and it is always written out,
     * unlike data, which NON_NULL drops when null.
     */
    @JsonProperty("code")
    private int mCode;

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    public ProjectEventConfig getData() {
        return mData;
    }

    public void setData(ProjectEventConfig data) {
        this.mData = data;
    }
}
