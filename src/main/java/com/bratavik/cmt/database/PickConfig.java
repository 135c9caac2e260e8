/*
 * Holds the pickup part of an instruction's cargo settings in the pick_config table, adding a pick
 * type and a pick reason to the columns it inherits from BaseCargoConfig.
 */
package com.bratavik.cmt.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 指令中取货内容配置
 */
@DatabaseTable(tableName = PickConfig.TABLE_NAME)
public class PickConfig extends BaseCargoConfig {

    /**
     * 表名
     */
    public static final String TABLE_NAME = "pick_config";

    /**
     * 取货类型 发货1 调拨2
     */
    @DatabaseField(columnName = "pickType")
    private int mPickType;

    /**
     * 取货原因 车载 20 车货空跑 21
     */
    @DatabaseField(columnName = "pickReason")
    private int mPickReason;

    /**
     * Returned as stored; nothing here limits it to the listed codes, and an unset value reads as
     * 0.
     */
    public int getPickType() {
        return mPickType;
    }

    public void setPickType(int pickType) {
        this.mPickType = pickType;
    }

    /**
     * Also an unchecked int; 0 until set.
     */
    public int getPickReason() {
        return mPickReason;
    }

    public void setPickReason(int pickReason) {
        this.mPickReason = pickReason;
    }
}
