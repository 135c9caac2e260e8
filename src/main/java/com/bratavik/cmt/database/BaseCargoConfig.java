/*
 * Adds the columns shared by the pick and sign configuration tables on top of the task type,
 * project code and org root scoping inherited from BaseStatusConfig. ORMLite maps annotated
 * superclass fields into each concrete subclass table, so these four columns exist in both tables.
 */
package com.bratavik.cmt.database;

import com.j256.ormlite.field.DatabaseField;

/**
 * 取货(pick_config)和签收(sign_config)配置的公共字段。
 * count, weight and volume are flags: 1 means the measure is shown and entered.
 */
public abstract class BaseCargoConfig extends BaseStatusConfig {

    /**
     * The COLUMN_ constants name the same columns the annotations use, so queries built on them
     * stay in step if a name changes here.
     */
    public static final String COLUMN_COUNT = "count";

    public static final String COLUMN_WEIGHT = "weight";

    public static final String COLUMN_VOLUME = "volume";

    public static final String COLUMN_DICT = "dict";

    /**
     * 是否填写数量(1是)
     */
    @DatabaseField(columnName = COLUMN_COUNT)
    private int mCount;

    /**
     * 是否填写重量(1是)
     */
    @DatabaseField(columnName = COLUMN_WEIGHT)
    private int mWeight;

    /**
     * 是否填写体积(1是)
     */
    @DatabaseField(columnName = COLUMN_VOLUME)
    private int mVolume;

    /**
     * 完成类型字典，DictEntity列表的JSON文本
     */
    @DatabaseField(columnName = COLUMN_DICT)
    private String mDict;

    /**
     * Returns the stored flag as it is; the int reads as 0 on an object whose flag was never set.
     */
    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        this.mCount = count;
    }

    public int getWeight() {
        return mWeight;
    }

    public void setWeight(int weight) {
        this.mWeight = weight;
    }

    public int getVolume() {
        return mVolume;
    }

    public void setVolume(int volume) {
        this.mVolume = volume;
    }

    /**
     * Raw JSON array text of DictEntity, stored and returned unparsed.
     */
    public String getDict() {
        return mDict;
    }

    public void setDict(String dict) {
        this.mDict = dict;
    }
}
