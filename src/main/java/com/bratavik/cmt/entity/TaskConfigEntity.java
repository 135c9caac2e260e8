package com.bratavik.cmt.entity;

import com.bratavik.cmt.database.TaskConfigGroup;

import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

/**
 * JSON binds only through the annotated fields, since getter and setter detection is off, so
 * renaming accessors leaves the wire format unchanged. Null fields are left out when written; int
 * fields are always written and read as 0 when their key is absent.
 */
@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = Inclusion.NON_NULL)
public class TaskConfigEntity {
    @JsonProperty("project")
    private String mProject;

    @JsonProperty("projectcode")
    private int mProjectCode;

    @JsonProperty("tasktype")
    private String mTaskType;

    /**
     * Stays null when the key is missing, as do the other list fields, so callers must allow for
     * null.
     */
    @JsonProperty("fieldsconfig")
    private List<FieldsConfigEntity> mFieldsConfigs;

    @JsonProperty("pointsconfig")
    private PointsConfigEntity mPointsConfig;

    @JsonProperty("statusconfig")
    private List<StatusConfigEntity> mStatusConfigs;

    /**
     * Bound to the "networkpositioning" key; keep that key if this field is renamed.
     */
    @JsonProperty("networkpositioning")
    private int mIsForceGps;

    @JsonProperty("projecttype")
    private int mProjectType;

    @JsonProperty("orgroot")
    private String mOrgRoot;

    @JsonProperty("tasklistconfig")
    private List<TaskListConfigEntity> mTaskListConfigs;

    /**
     * @return projectType
     */
    public int getProjectType() {
        return mProjectType;
    }

    /**
     * @param projectType set projectType
     */
    public void setProjectType(int projectType) {
        this.mProjectType = projectType;
    }

    /**
     * @return taskType
     */
    public String getTaskType() {
        return mTaskType;
    }

    /**
     * @param taskType set taskType
     */
    public void setTaskType(String taskType) {
        this.mTaskType = taskType;
    }

    /**
     * @return the project
     */
    public String getProject() {
        return mProject;
    }

    /**
     * @param project the project to set
     */
    public void setProject(String project) {
        this.mProject = project;
    }

    /**
     * @return the projectCode
     */
    public int getProjectCode() {
        return mProjectCode;
    }

    /**
     * @param projectCode the projectCode to set
     */
    public void setProjectCode(int projectCode) {
        this.mProjectCode = projectCode;
    }

    /**
     * @return the pointsConfig
     */
    public PointsConfigEntity getPointsConfig() {
        return mPointsConfig;
    }

    /**
     * @param pointsConfig the pointsConfig to set
     */
    public void setPointsConfig(PointsConfigEntity pointsConfig) {
        this.mPointsConfig = pointsConfig;
    }

    /**
     * @return the statusConfigs
     */
    public List<StatusConfigEntity> getStatusConfigs() {
        return mStatusConfigs;
    }

    /**
     * @param statusConfigs the statusConfigs to set
     */
    public void setStatusConfigs(List<StatusConfigEntity> statusConfigs) {
        this.mStatusConfigs = statusConfigs;
    }

    /**
     * @return the fieldsConfigs
     */
    public List<FieldsConfigEntity> getFieldsConfigs() {
        return mFieldsConfigs;
    }

    /**
     * @param fieldsConfigs the fieldsConfigs to set
     */
    public void setFieldsConfigs(List<FieldsConfigEntity> fieldsConfigs) {
        this.mFieldsConfigs = fieldsConfigs;
    }

    /**
     * @return the isForceGps
     */
    public int getIsForceGps() {
        return mIsForceGps;
    }

    /**
     * @param isForceGps the isForceGps to set
     */
    public void setIsForceGps(int isForceGps) {
        this.mIsForceGps = isForceGps;
    }

    /**
     * @return The taskList
     */
    public List<TaskListConfigEntity> getTaskListConfig() {
        // Returns the stored list itself, so changes made by the caller show up in this entity.
        return mTaskListConfigs;
    }

    /**
     * @param taskListConfigs The taskList to set
     */
    public void setTaskListConfig(List<TaskListConfigEntity> taskListConfigs) {
        this.mTaskListConfigs = taskListConfigs;
    }

    /**
     * getOrgRoot.
     *
     * @return The mOrgRoot
     */
    public String getOrgRoot() {
        return mOrgRoot;
    }

    /**
     * setOrgRoot.
     *
     * @param orgRoot the orgRoot to set
     */
    public void setOrgRoot(String orgRoot) {
        mOrgRoot = orgRoot;
    }

    /**
     * toDao.
     *
     * @return TaskConfigGroup
     */
    public TaskConfigGroup toDao() {
        // Copies only the scalar fields; the fields, points, status and task list configs are not
        // carried into the group.
        TaskConfigGroup taskConfigGroup = new TaskConfigGroup();
        taskConfigGroup.setProjectCode(mProjectCode);
        taskConfigGroup.setProjectName(mProject);
        taskConfigGroup.setTaskType(mTaskType);
        taskConfigGroup.setIsForceGps(mIsForceGps);
        taskConfigGroup.setOrgRoot(mOrgRoot);
        taskConfigGroup.setProjectType(mProjectType);
        return taskConfigGroup;
    }

}
