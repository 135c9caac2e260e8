/*
 * Wraps a CheckUpdateEntity under "data" with an integer "code"; fields are bound directly and
 * nulls are omitted on output.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = Inclusion.NON_NULL)
public class CheckUpdateResponseEntity {

    /**
     * 0 when the key is absent.
     */
    @JsonProperty("code")
    private int mCode;

    /**
     * Stays null when "data" is absent or null, so check it before reading any update fields.
     */
    @JsonProperty("data")
    private CheckUpdateEntity mData;

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    public CheckUpdateEntity getData() {
        return mData;
    }

    public void setData(CheckUpdateEntity data) {
        this.mData = data;
    }
}
