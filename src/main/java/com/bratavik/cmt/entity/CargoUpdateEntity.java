/*
 * Carries one cargo's pick-up or sign-off result for a task status upload; the caller fills it
 * through the setters, and Jackson writes the annotated fields, leaving any field that is still
 * null out of the JSON.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

/**
 * <p>
 * 上传任务状态时一条货物的取货/签收结果(UpdateTaskStatusEntity的"cargoinfo"数组)
 * </p>
 */
@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = Inclusion.NON_NULL)
public class CargoUpdateEntity {

    /**
     * 货物id
     */
    @JsonProperty("id")
    private String mId;

    /**
     * 运单号
     */
    @JsonProperty("ordernum")
    private String mOrderNum;

    /**
     * 完成类型
     */
    @JsonProperty("statustype")
    private String mStatusType;

    /**
     * 异常原因
     */
    @JsonProperty("statusremark")
    private String mStatusReason;

    /**
     * 实际数量
     */
    @JsonProperty("count")
    private String mCount;

    /**
     * 实际重量
     */
    @JsonProperty("weight")
    private String mWeight;

    /**
     * 实际体积
     */
    @JsonProperty("volume")
    private String mVolume;

    /**
     * The JSON key comes from the field's annotation, not from these accessor names, so renaming a
     * getter or setter leaves the wire format as it is.
     */
    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getOrderNum() {
        return mOrderNum;
    }

    public void setOrderNum(String orderNum) {
        this.mOrderNum = orderNum;
    }

    public String getStatusType() {
        return mStatusType;
    }

    public void setStatusType(String statusType) {
        this.mStatusType = statusType;
    }

    public String getStatusReason() {
        return mStatusReason;
    }

    /**
     * Goes out under "statusremark"; if it is never set, it stays null and the key is not written
     * at all.
     */
    public void setStatusReason(String statusReason) {
        this.mStatusReason = statusReason;
    }

    public String getCount() {
        return mCount;
    }

    /**
     * Count, weight and volume are all text, so each number goes out as a JSON string exactly as
     * given, for example "3" rather than 3.
     */
    public void setCount(String count) {
        this.mCount = count;
    }

    public String getWeight() {
        return mWeight;
    }

    public void setWeight(String weight) {
        this.mWeight = weight;
    }

    public String getVolume() {
        return mVolume;
    }

    public void setVolume(String volume) {
        this.mVolume = volume;
    }

}
