/*
 * Holds a configuration record read from JSON: a request URL, an md5 string and three integer
 * flags. Jackson binds the annotated fields directly, not the accessors, and omits a null URL or
 * md5 when writing.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = Inclusion.NON_NULL)
public class AppConfig {

    /**
     * The three flags are primitives, so a missing key leaves 0, and on output they are written
     * even when 0, unlike the string fields.
     */
    @JsonProperty("deleted")
    private int mDeleted;

    /**
     * The Java name differs in case from the key "requesturl"; the annotation, not the name,
     * decides the key.
     */
    @JsonProperty("requesturl")
    private String mRequestUrl;

    @JsonProperty("offline")
    private int mOffline;

    @JsonProperty("debug")
    private int mDebug;

    @JsonProperty("md5")
    private String mMd5;

    public int getOffline() {
        return mOffline;
    }

    public void setOffline(int offline) {
        this.mOffline = offline;
    }

    public int getDeleted() {
        return mDeleted;
    }

    public void setDeleted(int deleted) {
        this.mDeleted = deleted;
    }

    public String getRequestUrl() {
        return mRequestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.mRequestUrl = requestUrl;
    }

    public int getDebug() {
        return mDebug;
    }

    public void setDebug(int debug) {
        this.mDebug = debug;
    }

    public String getMd5() {
        return mMd5;
    }

    public void setMd5(String md5) {
        this.mMd5 = md5;
    }
}
