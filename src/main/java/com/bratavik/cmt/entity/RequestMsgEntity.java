/*
 * A request body for a message list query: an int "msgtype", a "limitnum" string and a "msgtimeLe"
 * string, with null Strings omitted when serialized.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class RequestMsgEntity {

    /**
     * This is always sent because it is an int; if left unset it goes out as 0.
     */
    @JsonProperty("msgtype")
    private int mMsgType;

    @JsonProperty("limitnum")
    private String mLimitNum;

    /**
     * The value is stored as mLastTime but sent under "msgtimeLe". The accessors follow the
     * field's name, while the JSON follows the annotation.
     */
    @JsonProperty("msgtimeLe")
    private String mLastTime;

    public String getLastTime() {
        return mLastTime;
    }

    public void setLastTime(String lastTime) {
        this.mLastTime = lastTime;
    }

    public String getLimitNum() {
        return mLimitNum;
    }

    public void setLimitNum(String limitNum) {
        this.mLimitNum = limitNum;
    }

    public int getMsgType() {
        return mMsgType;
    }

    public void setMsgType(int mMsgType) {
        this.mMsgType = mMsgType;
    }
}
