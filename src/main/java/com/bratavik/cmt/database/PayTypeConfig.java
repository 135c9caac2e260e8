/*
 * Stores one collection-type setting in the payTypeConfig table, adding three columns to those
 * inherited from BaseStatusConfig. The dict column holds a JSON array as raw text. DICT_NAME and
 * DICT_FLAG name the keys of each element, and nothing in this class parses or checks the array.
 */
package com.bratavik.cmt.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 点货上报类型
 */
@DatabaseTable(tableName = PayTypeConfig.TABLE_NAME)
public class PayTypeConfig  extends BaseStatusConfig {

    /**
     * 表名
     */
    public static final String TABLE_NAME = "payTypeConfig";

    /**
     * "amount_collected"字段名
     */
    private static final String COLUMN_AMOUNT_COLLECTED = "amount_collected";

    /**
     * "collectionType"字段名
     */
    private static final String COLUMN_COLLECTION_TYPE = "collectionType";

    /**
     * "dict"字段名
     */
    private static final String COLUMN_DICT = "dict";

    /**
     * "dict" 下的name字段名
     */
    public static final String DICT_NAME = "name";

    /**
     * "dict" 下的flag字段名
     */
    public static final String DICT_FLAG = "flag";


    /**
     * 回单类型
     */
    @DatabaseField(columnName = COLUMN_COLLECTION_TYPE)
    private int mCollectionType;

    /**
     * amount_collected
     */
    @DatabaseField(columnName = COLUMN_AMOUNT_COLLECTED)
    private int mAmountCollected;

    /**
     * 发货类型字典[{"name":"现金","flag":0},{"name":"POS","flag":0}],
     */
    @DatabaseField(columnName = COLUMN_DICT)
    private String mDict;


    /**
     * Returned as stored; 0 until set, since an unset int field starts at 0.
     */
    public int getCollectionType() {
        return mCollectionType;
    }

    public void setCollectionType(int collectionType) {
        this.mCollectionType = collectionType;
    }

    /**
     * Same default as the collection type: 0 until a value is set or read from the row.
     */
    public int getAmountCollected() {
        return mAmountCollected;
    }

    public void setAmountCollected(int amountCollected) {
        this.mAmountCollected = amountCollected;
    }

    /**
     * Returns the raw JSON text, or null when no dict was set; callers read the name and flag keys
     * of each element themselves.
     */
    public String getDict() {
        return mDict;
    }

    /**
     * Any string is stored unchanged, even text that is not a JSON array.
     */
    public void setDict(String dict) {
        this.mDict = dict;
    }
}
