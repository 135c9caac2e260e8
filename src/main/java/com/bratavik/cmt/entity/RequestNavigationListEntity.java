/*
 * Holds the two text fields the navigation list request sends; the caller sets them and Jackson
 * writes them from the fields.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Body of zpt.mobileservice.navigationList: the list type ("list") and the user's org code.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class RequestNavigationListEntity {

    /**
     * Any null field is left out of the body; nothing here checks that type is "list" or that an
     * org code was given.
     */
    @JsonProperty("type")
    private String mType;

    @JsonProperty("orgcode")
    private String mOrgCode;

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getOrgCode() {
        return mOrgCode;
    }

    public void setOrgCode(String orgCode) {
        this.mOrgCode = orgCode;
    }
}
