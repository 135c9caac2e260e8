/*
 * Maps one goods line of a waybill to the cargo table and keeps three sets of measures side by
 * side: the expected count, weight and volume, the amounts actually picked up, and the amounts
 * actually signed for, all as text. ORMLite links each row to its CargoInfo through the cargoInfo
 * column; without foreignAutoRefresh, a loaded Cargo's mCargoInfo carries only the parent id until
 * it is refreshed. toUpdateEntity turns a row into the upload payload by choosing which actual set
 * to send, and the sign status, completion type and reason record the local outcome for the cargo.
 */
package com.bratavik.cmt.database;

import com.bratavik.cmt.entity.CargoUpdateEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 货物信息表：一个运单(CargoInfo)下的一条货物，以及本地记录的取货/签收结果
 */
@DatabaseTable(tableName = Cargo.TABLE_NAME)
public class Cargo {

    /**
     * 表名
     */
    public static final String TABLE_NAME = "cargo";

    /**
     * cargoType of toUpdateEntity: 取货
     */
    public static final int CARGO_TYPE_PICK = 1;

    // --------------------columns--------------------------
    public static final String COLUMN_ORDER_NUMBER = "order_number";
    /**
     * These column constants serve query code; columns without a constant, such as cargoId or
     * pickCount, are named only in their annotations.
     */
    public static final String COLUMN_SIGN_STATUS = "sign_status";
    public static final String COLUMN_STATUS_REASON = "status_reason";
    public static final String COLUMN_STATUS_TYPE = "status_type";
    public static final String COLUMN_DESC = "desc";
    public static final String COLUMN_CARGO_INFO = "cargoInfo";

    /**
     * Generated by the database when the row is created, so getId returns 0 for a Cargo that has
     * not been saved and cannot identify it.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long mId;

    /**
     * 所属运单
     */
    @DatabaseField(columnName = COLUMN_CARGO_INFO, foreign = true)
    public CargoInfo mCargoInfo;

    /**
     * 服务器的货物id
     */
    @DatabaseField(columnName = "cargoId")
    private String mCargoId;

    @DatabaseField(columnName = "name")
    private String mName;

    @DatabaseField(columnName = COLUMN_DESC)
    private String mDesc;

    @DatabaseField(columnName = "type")
    private String mType;

    @DatabaseField(columnName = "unit")
    private String mUnit;

    /**
     * 应收数量、重量、体积
     */
    @DatabaseField(columnName = "count")
    private String mCount;

    @DatabaseField(columnName = "weight")
    private String mWeight;

    @DatabaseField(columnName = "volume")
    private String mVolume;

    /**
     * 实际取货数量、重量、体积
     */
    @DatabaseField(columnName = "pickCount")
    private String mPickCount;

    @DatabaseField(columnName = "pickWeight")
    private String mPickWeight;

    @DatabaseField(columnName = "pickVolume")
    private String mPickVolume;

    /**
     * 实际签收数量、重量、体积
     */
    @DatabaseField(columnName = "sendCount")
    private String mSendCount;

    @DatabaseField(columnName = "sendWeight")
    private String mSendWeight;

    @DatabaseField(columnName = "sendVolume")
    private String mSendVolume;

    /**
     * 运单号
     */
    @DatabaseField(columnName = COLUMN_ORDER_NUMBER)
    private String mOrderNumber;

    /**
     * 签收/取货状态：1 全部，2 拒收
     */
    @DatabaseField(columnName = COLUMN_SIGN_STATUS)
    private int mSignStatus;

    /**
     * 完成类型名称
     */
    @DatabaseField(columnName = COLUMN_STATUS_TYPE)
    private String mStatusType;

    /**
     * 异常原因
     */
    @DatabaseField(columnName = COLUMN_STATUS_REASON)
    private String mStatusReason;

    /**
     * ORMLite builds rows through this no-argument constructor when it reads from the table.
     */
    public Cargo() {
    }

    public long getId() {
        return mId;
    }

    public String getCargoId() {
        return mCargoId;
    }

    public void setCargoId(String cargoId) {
        this.mCargoId = cargoId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        this.mDesc = desc;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getUnit() {
        return mUnit;
    }

    public void setUnit(String unit) {
        this.mUnit = unit;
    }

    /**
     * Count, weight and volume are all strings, so any number format passes through unchanged and
     * this class does no arithmetic or validation on them.
     */
    public String getCount() {
        return mCount;
    }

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

    /**
     * The pick values are what toUpdateEntity and CargoInfo.toCargoInfoEntity send for cargoType
     * 1.
     */
    public String getPickCount() {
        return mPickCount;
    }

    public void setPickCount(String pickCount) {
        this.mPickCount = pickCount;
    }

    public String getPickWeight() {
        return mPickWeight;
    }

    public void setPickWeight(String pickWeight) {
        this.mPickWeight = pickWeight;
    }

    public String getPickVolume() {
        return mPickVolume;
    }

    public void setPickVolume(String pickVolume) {
        this.mPickVolume = pickVolume;
    }

    /**
     * The send values are sent for every cargoType other than 1.
     */
    public String getSendCount() {
        return mSendCount;
    }

    public void setSendCount(String sendCount) {
        this.mSendCount = sendCount;
    }

    public String getSendWeight() {
        return mSendWeight;
    }

    public void setSendWeight(String sendWeight) {
        this.mSendWeight = sendWeight;
    }

    public String getSendVolume() {
        return mSendVolume;
    }

    public void setSendVolume(String sendVolume) {
        this.mSendVolume = sendVolume;
    }

    /**
     * Kept on each cargo as well as on its waybill, so toUpdateEntity can send it without reading
     * mCargoInfo.
     */
    public String getOrderNumber() {
        return mOrderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.mOrderNumber = orderNumber;
    }

    /**
     * Not part of toUpdateEntity's payload; only the status type and reason travel with the
     * upload.
     */
    public int getSignStatus() {
        return mSignStatus;
    }

    public void setSignStatus(int signStatus) {
        this.mSignStatus = signStatus;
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

    public void setStatusReason(String statusReason) {
        this.mStatusReason = statusReason;
    }

    /**
     * 上传状态时的货物信息。cargoType 1 (取货) sends the pick values as the actual count, weight
     * and volume; any other type (2, 签收) sends the send values.
     */
    public CargoUpdateEntity toUpdateEntity(int cargoType) {
        // Copies the identity and outcome fields whatever the type; name, description, type and
        // unit are left out of the update.
        CargoUpdateEntity entity = new CargoUpdateEntity();
        entity.setId(mCargoId);
        entity.setOrderNum(mOrderNumber);
        entity.setStatusType(mStatusType);
        entity.setStatusReason(mStatusReason);
        // Example: with pickCount "3" and sendCount "2", cargoType 1 sends count "3", while
        // cargoType 2, or any other value such as 0, sends "2".
        if (cargoType == CARGO_TYPE_PICK) {
            entity.setCount(mPickCount);
            entity.setWeight(mPickWeight);
            entity.setVolume(mPickVolume);
        } else {
            entity.setCount(mSendCount);
            entity.setWeight(mSendWeight);
            entity.setVolume(mSendVolume);
        }
        return entity;
    }
}
