/*
 * ORMLite entity for tasklist_config that maps a response field name to a display alias with an
 * order number. When sorted, entries are ordered by that number.
 */
package com.bratavik.cmt.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 任务管理列表配置
 */
@DatabaseTable(tableName = TaskListConfig.TABLE_NAME)
public class TaskListConfig extends BaseStatusConfig implements Comparable {

    /**
     * table name
     */
    public static final String TABLE_NAME = "tasklist_config";

    /**
     * 对应接口返回参数名称
     */
    @DatabaseField(columnName = "field")
    private String mField;

    /**
     * 别名
     */
    @DatabaseField(columnName = "alias")
    private String mAlias;

    /**
     * 该字段的排序
     */
    @DatabaseField(columnName = "order_num")
    private int mOrderNo;

    /**
     * 获取接口
     * 
     */
    public String getField() {
        return mField;
    }

    /**
     * 设置接口
     * 
     */
    public void setField(String field) {
        this.mField = field;
    }

    /**
     * 获取该字段的别名
     * 
     */
    public String getAlias() {
        return mAlias;
    }

    /**
     * 设置该字段的别名
     * 
     */
    public void setAlias(String alias) {
        this.mAlias = alias;
    }

    /**
     * 获取该字段的排序
     * 
     */
    public int getOrderNo() {
        return mOrderNo;
    }

    /**
     * 设置该字段的排序
     * 
     */
    public void setOrderNo(int orderNo) {
        this.mOrderNo = orderNo;
    }

    @Override
    public int compareTo(Object another) {
        // Returns the other entry's order minus this one's, so sorting puts higher order numbers
        // first. For example, this 2 against another 5 gives 3, which places this after the other.
        // The argument must be a TaskListConfig, or the cast throws ClassCastException.
        return ((TaskListConfig) another).getOrderNo() - this.mOrderNo;
    }

}
