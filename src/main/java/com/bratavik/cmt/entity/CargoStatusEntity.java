/*
 * Request body that reports a status for a task, with a list of per-order cargo groups. The Java
 * names differ from the keys, so the finish type goes out as "statustype" and the exception reason
 * as "statusremark". Nulls are omitted, so a report without a reason simply lacks that key.
 */
package com.bratavik.cmt.entity;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

/**
 * <p>
 * 任务详情 - 运单信息统一接口(发送)
 * </p>
 *
 */
@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = Inclusion.NON_NULL)
public class CargoStatusEntity {

    @JsonProperty("statustype")
    private String mFinishType; // 完成任务类型

    @JsonProperty("statusremark")
    private String mExceptionReason; // 异常任务原因

    /**
     * 运单信息列表，货物列表
     */
    @JsonProperty("cargoinfo")
    private ArrayList<CargoInfoEntity> mCargoList;

    public String getFinishType() {
        return mFinishType;
    }

    public void setFinishType(String finishType) {
        this.mFinishType = finishType;
    }

    public String getExceptionReason() {
        return mExceptionReason;
    }

    public void setExceptionReason(String exceptionReason) {
        this.mExceptionReason = exceptionReason;
    }

    public ArrayList<CargoInfoEntity> getCargoList() {
        return mCargoList;
    }

    /**
     * The list is stored as passed, not copied, so later changes by the caller show up when it is
     * serialized.
     */
    public void setCargoList(ArrayList<CargoInfoEntity> cargoList) {
        this.mCargoList = cargoList;
    }

}
