/*
 * Maps one waybill of a task to the cargo_info table: ORMLite stores the owning TaskInfo in the
 * taskInfo column and eagerly loads the waybill's Cargo rows into mCargoList. toCargoInfoEntity
 * flattens the waybill and its cargo into a CargoInfoEntity, and compareTo orders waybills so that
 * those with an order number come first.
 */
package com.bratavik.cmt.database;

import android.text.TextUtils;

import com.bratavik.cmt.entity.CargoEntity;
import com.bratavik.cmt.entity.CargoInfoEntity;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/**
 * 运单信息表：一个任务(TaskInfo)下的一个运单及其货物列表
 */
@DatabaseTable(tableName = CargoInfo.TABLE_NAME)
public class CargoInfo implements Comparable<CargoInfo> {

    /**
     * 表名
     */
    public static final String TABLE_NAME = "cargo_info";

    /**
     * Matches the column of mTaskInfo, so queries can select a task's waybills by it.
     */
    public static final String COLUMN_TASK_INFO = "taskInfo";

    /**
     * Filled in by the database on create; Cargo rows refer back to this waybill through this id.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long mId;

    /**
     * 运单号
     */
    @DatabaseField(columnName = "orderNum")
    private String mOrderNum;

    /**
     * 所属任务；TaskInfo.mCargoInfo is filled through this column.
     */
    @DatabaseField(columnName = COLUMN_TASK_INFO, foreign = true)
    public TaskInfo mTaskInfo;

    /**
     * 运单下的货物，Cargo.mCargoInfo points back here.
     */
    @ForeignCollectionField(eager = true)
    public ForeignCollection<Cargo> mCargoList;

    /**
     * Required by ORMLite. An object made here has no mCargoList until it is read through a DAO,
     * which is why toCargoInfoEntity checks for null.
     */
    public CargoInfo() {
    }

    public long getId() {
        return mId;
    }

    public String getOrderNum() {
        return mOrderNum;
    }

    public void setOrderNum(String orderNum) {
        this.mOrderNum = orderNum;
    }

    /**
     * 转为上报/显示用的运单实体。count, weight and volume of each cargo carry the actual values:
     * the pick values for cargoType 1 (取货), the send values for any other type (2, 签收).
     */
    public CargoInfoEntity toCargoInfoEntity(int cargoType) {
        CargoInfoEntity entity = new CargoInfoEntity();
        entity.setOrderNum(mOrderNum);
        // The list is always set, so a waybill without loaded cargo yields an entity with an empty
        // cargo list rather than null.
        ArrayList<CargoEntity> cargoEntities = new ArrayList<CargoEntity>();
        if (mCargoList != null) {
            for (Cargo cargo : mCargoList) {
                CargoEntity cargoEntity = new CargoEntity();
                cargoEntity.setId(cargo.getCargoId());
                cargoEntity.setName(cargo.getName());
                cargoEntity.setDesc(cargo.getDesc());
                cargoEntity.setType(cargo.getType());
                cargoEntity.setUnit(cargo.getUnit());
                // Same choice as Cargo.toUpdateEntity, except that name, description, type and
                // unit are copied as well.
                if (cargoType == Cargo.CARGO_TYPE_PICK) {
                    cargoEntity.setCount(cargo.getPickCount());
                    cargoEntity.setWeight(cargo.getPickWeight());
                    cargoEntity.setVolume(cargo.getPickVolume());
                } else {
                    cargoEntity.setCount(cargo.getSendCount());
                    cargoEntity.setWeight(cargo.getSendWeight());
                    cargoEntity.setVolume(cargo.getSendVolume());
                }
                cargoEntities.add(cargoEntity);
            }
        }
        entity.setCargoList(cargoEntities);
        return entity;
    }

    /**
     * Same order as CargoInfoEntity: a non-empty order number sorts before an empty one, and two
     * of a kind compare equal.
     */
    @Override
    public int compareTo(CargoInfo another) {
        // TextUtils.isEmpty treats null and "" alike. Example: a stable Collections.sort of ["",
        // "A1", null, "B2"] gives A1, B2, "", null, and each group keeps its input order.
        if (TextUtils.isEmpty(mOrderNum) && !TextUtils.isEmpty(another.getOrderNum())) {
            return 1;
        } else if (!TextUtils.isEmpty(mOrderNum) && TextUtils.isEmpty(another.getOrderNum())) {
            return -1;
        } else {
            return 0;
        }
    }
}
