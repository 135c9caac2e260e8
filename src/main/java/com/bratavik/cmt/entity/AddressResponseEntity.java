/*
 * Wraps an integer code and an AddressEntity payload under the JSON keys "code" and "data". Getter
 * and setter detection is turned off, so only the annotated fields are bound, and a null payload
 * is left out when the object is written.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = Inclusion.NON_NULL)
public class AddressResponseEntity {

    /**
     * A primitive, so it reads 0 when the key is absent and is always written.
     */
    @JsonProperty("code")
    private int code;

    @JsonProperty("data")
    private AddressEntity mData;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public AddressEntity getData() {
        return mData;
    }

    public void setData(AddressEntity data) {
        this.mData = data;
    }
}
