/*
 * Response for the more-service list call, mapping the numeric code and a data array whose
 * elements become MoreServiceEntity objects.
 */
package com.bratavik.cmt.entity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 更多服务返回数据模型
 *
 */

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class MoreServiceListEntity {

    @JsonProperty("code")
    private int mCode;

    /**
     * Null when data is missing from the JSON and an empty list for an empty array; each element
     * can be turned into a database record with MoreServiceEntity.toDao.
     */
    @JsonProperty("data")
    private List<MoreServiceEntity> mMoreServiceListEntities;

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    public List<MoreServiceEntity> getMoreServiceListEntities() {
        return mMoreServiceListEntities;
    }

    public void setMoreServiceListEntities(List<MoreServiceEntity> moreServiceListEntities) {
        this.mMoreServiceListEntities = moreServiceListEntities;
    }

}
