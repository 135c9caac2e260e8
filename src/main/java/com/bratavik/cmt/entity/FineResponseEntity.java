/*
 * Top-level fine query response, mapping the numeric code and the data object that holds both fine
 * lists.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * "罚款查询接口"返回数据解析器
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class FineResponseEntity {

    /**
     * A primitive int, so a missing code reads as 0, and NON_NULL never drops it when serializing.
     */
    @JsonProperty("code")
    private int mCode;

    @JsonProperty("data")
    private FineDataEntity mData;

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    public FineDataEntity getData() {
        return mData;
    }

    public void setData(FineDataEntity data) {
        this.mData = data;
    }

}
