/*
 * Data part of the fine query response: Jackson fills one list from the xw key with
 * FineActionEntity items and another from the sx key with FineTimeEntity items.
 */
package com.bratavik.cmt.entity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 罚款数据模型
 *
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class FineDataEntity {

    /**
     * Package-private fields still bind because the annotation names them; a key absent from the
     * JSON leaves its list null, so callers need a null check before iterating.
     */
    @JsonProperty(FineBaseEntity.TYPE_ACTION_FINE)
    List<FineActionEntity> mActionFineList;

    @JsonProperty(FineBaseEntity.TYPE_TIME_FINE)
    List<FineTimeEntity> mTimeFineList;

    public List<FineActionEntity> getXwList() {
        return mActionFineList;
    }

    public void setXwList(List<FineActionEntity> xwList) {
        this.mActionFineList = xwList;
    }

    public List<FineTimeEntity> getSxList() {
        return mTimeFineList;
    }

    public void setSxList(List<FineTimeEntity> sxList) {
        this.mTimeFineList = sxList;
    }

}
