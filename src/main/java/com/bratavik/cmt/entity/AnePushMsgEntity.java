/*
 * Adds three push text fields, "trickText", "msgTitle" and "msgContent", to the title inherited
 * from BasePushReceiveEntity, so one JSON object yields both the title and these texts. Fields are
 * bound directly rather than through the accessors, and null texts are dropped on output.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = Inclusion.NON_NULL)
public class AnePushMsgEntity extends BasePushReceiveEntity {

    /**
     * The key keeps its mixed-case spelling; incoming payloads only bind if the key matches
     * exactly as written.
     */
    @JsonProperty("trickText")
    private String mTrickText;

    @JsonProperty("msgTitle")
    private String mMsgTitle;

    @JsonProperty("msgContent")
    private String mMsgContent;

    public String getTrickText() {
        return mTrickText;
    }

    public void setTrickText(String trickText) {
        this.mTrickText = trickText;
    }

    public String getMsgTitle() {
        return mMsgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.mMsgTitle = msgTitle;
    }

    public String getMsgContent() {
        return mMsgContent;
    }

    public void setMsgContent(String msgContent) {
        this.mMsgContent = msgContent;
    }
}
