/*
 * Response wrapper for the more-service configuration call, mapping a numeric code and a
 * MoreServiceData payload from the keys code and data.
 */
package com.bratavik.cmt.entity;

import com.bratavik.cmt.view.MoreServiceData;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class MoreServiceConfigResponse {

    /**
     * Unlike the request classes, this class has no NON_NULL rule, so serializing writes a null
     * data field as null.
     */
    @JsonProperty("code")
    private int mCode;

    @JsonProperty("data")
    private MoreServiceData mData;

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    public MoreServiceData getData() {
        return mData;
    }

    public void setData(MoreServiceData data) {
        this.mData = data;
    }
}
