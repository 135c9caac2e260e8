/*
 * ORMLite entity for status_config_new: a per-project root row that owns TaskStatusConfig and
 * FieldsConfig rows through foreign collections and refers to one PointsConfig by id. The database
 * generates the row id. ORMLite fills the child collections from rows that point back at this one.
 */
package com.bratavik.cmt.database;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * TaskStatusBaseConfigs
 */
@DatabaseTable(tableName = "status_config_new")
public class TaskStatusBaseConfigs {

    @DatabaseField(columnName = COLUMN_PROJECT)
    private String mProject;

    @DatabaseField(columnName = COLUMN_PROJECT_CODE)
    private int mProjectCode;

    /**
     * With generatedId the database assigns this value on create; setDbId lets a caller address an
     * existing row.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long mDbId;

    @ForeignCollectionField(columnName = "statusConfigs")
    public ForeignCollection<TaskStatusConfig> mStatusConfigs;

    @ForeignCollectionField(columnName = "fieldsConfigs")
    public ForeignCollection<FieldsConfig> mFieldsConfigs;

    /**
     * Stored as the PointsConfig id in the pointsConfig column. Without foreignAutoRefresh, an
     * object read back has only its id filled in. Without foreignAutoCreate, the PointsConfig must
     * already be saved.
     */
    @DatabaseField(columnName = "pointsConfig", foreign = true)
    private PointsConfig mPointsConfig;
  
    // --------------------columns--------------------------
    public static final String COLUMN_PROJECT = "project";

    public static final String COLUMN_PROJECT_CODE = "projectCode";

    public TaskStatusBaseConfigs() {

    }

    public long getDbId() {
        return mDbId;
    }

    public void setDbId(long dbId) {
        this.mDbId = dbId;
    }

    /**
     * 获取项目名称
     * 
     */
    public String getProject() {
        return mProject;
    }

    /**
     * 设置项目名称
     * 
     */
    public void setProject(String project) {
        this.mProject = project;
    }

    /**
     * 获取项目码
     * 
     */
    public int getProjectCode() {
        return mProjectCode;
    }

    /**
     * 设置项目码
     * 
     */
    public void setProjectCode(int projectCode) {
        this.mProjectCode = projectCode;
    }

    /**
     * 获取PointsConfig配置
     * 
     */
    public PointsConfig getPointsConfig() {
        return mPointsConfig;
    }

    /**
     * 设置PointsConfig配置
     * 
     */
    public void setPointsConfig(PointsConfig pointsConfig) {
        this.mPointsConfig = pointsConfig;
    }

}
