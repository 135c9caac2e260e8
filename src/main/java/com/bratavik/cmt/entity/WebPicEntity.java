/*
 * Carries a picture as two JSON strings, "type" and "content", mapped only through the field
 * annotations because Jackson's getter and setter detection is off. Unlike the entities with a
 * NON_NULL rule, this class writes unset fields as JSON null.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Argument of the JavaScript call showBigImg: a picture given as "base64" data or as a "url".
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class WebPicEntity {
    /**
     * These are the two values mType is meant to hold, but the setter does not check them, so any
     * string is stored and written unchanged.
     */
    public static final String TYPE_BASE64 = "base64";
    public static final String TYPE_URL = "url";

    @JsonProperty("type")
    private String mType;

    /**
     * The base64 image data or the image url, as mType says.
     */
    @JsonProperty("content")
    private String mContent;

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }
}
