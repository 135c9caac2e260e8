/*
 * ORMLite entity for task_config_group that extends BaseStatusConfig with a project type, a
 * force-GPS int flag and a project name, each with plain accessors.
 */
package com.bratavik.cmt.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * TaskConfigGroup
 */
@DatabaseTable(tableName = TaskConfigGroup.TABLE_NAME)
public class TaskConfigGroup extends BaseStatusConfig {

    /**
     * table name
     */
    public static final String TABLE_NAME = "task_config_group";

    /**
     * The project type value 1, which the field's doc lists as intercity-vehicle signing.
     */
    public static final int TYPE_CITY_DELIVER = 1;

    /**
     * project type 
     * 1 - 城际车签收
     */
    @DatabaseField(columnName = COLUMN_PROJECT_TYPE)
    private int mProjectType;

    /**
     * Raw int from is_force_gps; this class gives it no true/false meaning.
     */
    @DatabaseField(columnName = COLUMN_IS_FORCE_GPS)
    private int mIsForceGps;
    
    @DatabaseField(columnName = "projectName")
    private String mProjectName;
    
    // --------------------columns--------------------------

    public static final String COLUMN_PROJECT_TYPE = "projectType";
    /**
     * The annotations above use these constants before they are declared, which Java allows for
     * compile-time constants. projectName has no constant.
     */
    public static final String COLUMN_IS_FORCE_GPS = "is_force_gps";

    // --------------------columns end

    public int getProjectType() {
        return mProjectType;
    }

    public void setProjectType(int projectType) {
        this.mProjectType = projectType;
    }

    public int getIsForceGps() {
        return mIsForceGps;
    }

    public void setIsForceGps(int isForceGps) {
        this.mIsForceGps = isForceGps;
    }
    
    public String getProjectName() {
        return mProjectName;
    }
    public void setProjectName(String projectName) {
        this.mProjectName = projectName;
    }
}
