/*
 * Holds a reply with an integer "code" and a "data" list of MsgDataEntity items. Jackson binds
 * only the annotated fields, since getter and setter detection is switched off.
 */
package com.bratavik.cmt.entity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class MsgResponseEntity {

    /**
     * An int is never null, so NON_NULL never drops it, and an unset code is written as 0.
     */
    @JsonProperty("code")
    private int mCode;

    @JsonProperty("data")
    private List<MsgDataEntity> mDataList;

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    public List<MsgDataEntity> getDataList() {
        return mDataList;
    }

    public void setDataList(List<MsgDataEntity> dataList) {
        this.mDataList = dataList;
    }
}
