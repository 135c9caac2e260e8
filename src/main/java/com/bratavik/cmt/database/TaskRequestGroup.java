/*
 * ORMLite entity for the TaskRequestGroup table: one row per task, with a task id, a code, a
 * description, a user id and a count of unfinished work. RequestGroup rows point here through
 * their taskGroup column, and ORMLite gathers them into mRequestGroups. Finished status comes only
 * from the unfinished count.
 */
package com.bratavik.cmt.database;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = TaskRequestGroup.TABLE_NAME)
public class TaskRequestGroup extends RequestBase {

    /**
     * table name
     */
    public static final String TABLE_NAME = "TaskRequestGroup";


    // --------------------columns--------------------------

    /**
     * task id
     */
    public static final String COLUMN_TASK_ID = "taskId"; // 任务唯一标识

    public static final String COLUMN_TASK_CODE = "taskCode"; // 任务代号

    public static final String COLUMN_DESCRIPTION = "description";

    public static final String COLUMN_UNFINISHED_COUNT = "unfinishedCount";
    
    public static final String COLUMN_USER_ID = "userId";

    @DatabaseField(columnName = COLUMN_TASK_ID)
    private String mTaskId; // 任务唯一标识

    @DatabaseField(columnName = COLUMN_TASK_CODE)
    private String mTaskCode; // 任务代号

    @DatabaseField(columnName = COLUMN_DESCRIPTION)
    private String mDescription;

    /**
     * Set from outside; nothing in this class increments or decrements it.
     */
    @DatabaseField(columnName = COLUMN_UNFINISHED_COUNT)
    private int mUnFinishedCount;
    
    @DatabaseField(columnName = COLUMN_USER_ID)
    private String mUserId;
    
    /**
     * Holds the RequestGroup rows whose foreign taskGroup field refers to this row. ORMLite fills
     * it on read; no setter here changes it.
     */
    @ForeignCollectionField(columnName = "requestGroups")
    public ForeignCollection<RequestGroup> mRequestGroups;

    /**
     * 获取 任务唯一标识
     * 
     */
    public String getTaskId() {
        return mTaskId;
    }

    /**
     * 设置 任务唯一标识
     * 
     */
    public void setTaskId(String taskId) {
        this.mTaskId = taskId;
    }

    /**
     * 获取 任务代号
     * 
     */
    public String getTaskCode() {
        return mTaskCode;
    }

    /**
     * 设置 任务代号
     * 
     */
    public void setTaskCode(String taskCode) {
        this.mTaskCode = taskCode;
    }

    public int getUnFinishedCount() {
        return mUnFinishedCount;
    }

    public void setUnFinishedCount(int unFinishedCount) {
        this.mUnFinishedCount = unFinishedCount;
    }

    /**
     * 是否完成
     */
    public boolean isFinished() {
        // Only exactly zero counts as finished. A count of 3, or any negative value, reports
        // unfinished.
        return mUnFinishedCount == 0;
    }

    /**
     * 获取 用户ID
     * 
     */
    public String getUserId() {
        return mUserId;
    }

    /**
     * 设置 用户ID
     * 
     */
    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    /**
     * 获取任务描述
     * 
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * 设置任务描述
     * 
     */
    public void setDescription(String description) {
        this.mDescription = description;
    }

    

    @Override
    public boolean equals(Object o) {
        // Equality depends only on task id. o must be a TaskRequestGroup with a non-null task id;
        // otherwise the cast throws ClassCastException or the call throws NullPointerException.
        TaskRequestGroup object = (TaskRequestGroup) o;

        return object.getTaskId().equals(mTaskId);
    }
    
}
