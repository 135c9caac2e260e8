/*
 * Base for request bodies that sends an "ignoreorg" integer, 1 by default. Field detection is off,
 * but the explicit annotation still keeps that field bound.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class BaseRequest {

    public static final String KEY_IGNORE_ORG = "ignoreorg";

    public static final int FLASE = 0;
    public static final int TURE = 1;
    /**
     * Boxed, with no NON_NULL rule, so a null set here is written as a JSON null.
     */
    @JsonProperty("ignoreorg")
    private Integer mIgnoreOrg = TURE;

    public Integer getIgnoreOrg() {
        return mIgnoreOrg;
    }

    public void setIgnoreOrg(Integer ignoreOrg) {
        this.mIgnoreOrg = ignoreOrg;
    }

}
