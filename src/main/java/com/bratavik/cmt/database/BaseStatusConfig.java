/*
 * Supplies the three scoping columns that every configuration table inherits. ORMLite picks up
 * these annotated superclass fields for each concrete subclass table, and the COLUMN_ constants
 * let query code filter on the same names.
 */
package com.bratavik.cmt.database;

import com.j256.ormlite.field.DatabaseField;

/**
 * 任务配置表的公共字段：任务类型、项目码和所属orgRoot。
 * Every config table (status_config, task_config_group, tasklist_config, pointsConfig,
 * payTypeConfig, fieldsConfig, pick_config, sign_config) is queried on these three columns.
 * No id is declared here; subclasses that need one declare their own.
 */
public abstract class BaseStatusConfig {

    /**
     * These names must match the annotations below, since queries select rows by them.
     */
    public static final String COLUMN_TASK_TYPE = "taskType";

    public static final String COLUMN_PROJECT_CODE = "projectCode";

    public static final String COLUMN_ORG_ROOT = "org_root";

    /**
     * 任务类型
     */
    @DatabaseField(columnName = COLUMN_TASK_TYPE)
    protected String mTaskType;

    /**
     * 项目码
     */
    @DatabaseField(columnName = COLUMN_PROJECT_CODE)
    protected int mProjectCode;

    /**
     * 所属orgRoot
     */
    @DatabaseField(columnName = COLUMN_ORG_ROOT)
    protected String mOrgRoot;

    public String getTaskType() {
        return mTaskType;
    }

    public void setTaskType(String taskType) {
        this.mTaskType = taskType;
    }

    /**
     * mProjectCode is a primitive int, so an object with no project code set reads as 0 rather
     * than null.
     */
    public int getProjectCode() {
        return mProjectCode;
    }

    public void setProjectCode(int projectCode) {
        this.mProjectCode = projectCode;
    }

    public String getOrgRoot() {
        return mOrgRoot;
    }

    public void setOrgRoot(String orgRoot) {
        this.mOrgRoot = orgRoot;
    }
}
