/*
 * Holds one JSON field, "address", for a web operation. Jackson maps it through the field
 * annotation alone, since getter and setter detection is switched off. A null address is left out
 * of the output instead of being written as null.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The web operation bound to a task status ("wyczinfo" of a status config): the page to open.
 * It is stored in TaskStatusConfig as this JSON and sent back as the operate url.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class WebOperateEntity {

    @JsonProperty("address")
    private String mAddress;

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }
}
