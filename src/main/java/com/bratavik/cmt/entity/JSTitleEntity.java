/*
 * Jackson mapping of a JSON object whose title key holds a single string.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class JSTitleEntity {
    /**
     * Package-private, and bound through the annotation because getter and setter detection is
     * off.
     */
    @JsonProperty("title")
    String mTitle;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }
}
