/*
 * Maps one API response field to its display alias. Like every config, it is scoped by task type,
 * project code and org root, and it is owned by a TaskStatusBaseConfigs row through the project
 * column.
 */
package com.bratavik.cmt.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 任务详情字段配置：接口返回的字段名及其显示别名
 */
@DatabaseTable(tableName = FieldsConfig.TABLE_NAME)
public class FieldsConfig extends BaseStatusConfig {

    /**
     * 表名
     */
    public static final String TABLE_NAME = "fieldsConfig";

    /**
     * 自增ID字段
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long mId;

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
     * 项目配置表；TaskStatusBaseConfigs.mFieldsConfigs is filled through this column.
     */
    @DatabaseField(columnName = "project", foreign = true, foreignAutoCreate = true)
    private TaskStatusBaseConfigs mTaskStatusConfigs;

    /**
     * With foreignAutoCreate set, creating this row also creates its TaskStatusBaseConfigs parent
     * when that parent has no id yet.
     */
    public FieldsConfig() {
    }

    public String getField() {
        return mField;
    }

    public void setField(String field) {
        this.mField = field;
    }

    public String getAlias() {
        return mAlias;
    }

    public void setAlias(String alias) {
        this.mAlias = alias;
    }
}
