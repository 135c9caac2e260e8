/*
 * Gathers one task's display state: identity and route strings, a report date, a status code and a
 * result, three long timestamps and a list of DisplayEventEntity reports. Unlike the other
 * entities it has no Jackson annotations and no no-argument constructor. It is built from a task
 * id and then filled through its setters. Equality rests on that task id.
 */
package com.bratavik.cmt.entity;

import java.util.ArrayList;

public class DisplayTaskEntity {

    private String mTaskId;
    private String mTaskTime;
    private String mPlanStartTime;
    private String mStartPoint;
    private String mEndPoint;
    private String mTaskCode;
    private long mReportDate;

    /**
     * 未發車
     */
    public static final int STATUS_NOT_DEPARTURE = 161;

    /**
     * 未接單
     */
    public static final int STATUS_NOT_ACCPET = 160;

    /**
     * 已發車
     */
    public static final int STATUS_ALREADY_DEPARTURE = 162;

    /**
     * 已結束
     */
    public static final int STATUS_ALREADY_FINISH = 163;


    /**
     * 已改單
     */
    public static final int STATUS_ALREADY_CHANGDATE = 164;


    /**
     * 已取消
     */
    public static final int STATUS_ALREADY_CANCLE = 165;


    /**
     * The status constants above form the range 160 to 165. mTaskStatus is a plain int, so nothing
     * here stops it from holding a value outside that range.
     */
    private int mTaskStatus;
    private int mTaskResult;
    private long mDepartureTime;
    private long mChangeDateTime;
    private long mCancelTime;


    /**
     * The only constructor requires the task id, which equals relies on; every other field starts
     * as null, 0 or an empty list.
     */
    public DisplayTaskEntity(String taskId) {
        this.mTaskId = taskId;
    }

    public String getTaskId() {
        return mTaskId;
    }

    public void setTaskId(String taskId) {
        this.mTaskId = taskId;
    }

    public String getTaskTime() {
        return mTaskTime;
    }

    public void setTaskTime(String taskTime) {
        this.mTaskTime = taskTime;
    }

    public String getStartPoint() {
        return mStartPoint;
    }

    public void setStartPoint(String startPoint) {
        this.mStartPoint = startPoint;
    }

    public String getEndPoint() {
        return mEndPoint;
    }

    public void setEndPoint(String endPoint) {
        this.mEndPoint = endPoint;
    }

    public String getTaskCode() {
        return mTaskCode;
    }

    public void setTaskCode(String taskId) {
        this.mTaskCode = taskId;
    }

    /**
     * Starts as an empty list. setReports replaces the whole reference, so a list obtained earlier
     * from getReports is no longer the one this task holds.
     */
    private ArrayList<DisplayEventEntity> mReports =
            new ArrayList<DisplayEventEntity>();

    public ArrayList<DisplayEventEntity> getReports() {
        return mReports;
    }

    public void setReports(
            ArrayList<DisplayEventEntity> reports) {
        this.mReports = reports;
    }

    public long getReportDate() {
        return mReportDate;
    }

    public void setReportDate(long reportDate) {
        this.mReportDate = reportDate;
    }


    public int getTaskStatus() {
        return mTaskStatus;
    }

    public void setTaskStatus(int taskStatus) {
        this.mTaskStatus = taskStatus;
    }

    public int getTaskResult() {
        return mTaskResult;
    }

    public void setTaskResult(int taskResult) {
        this.mTaskResult = taskResult;
    }

    public long getDepartureTime() {
        return mDepartureTime;
    }

    public void setDepartureTime(long departureTime) {
        this.mDepartureTime = departureTime;
    }

    public long getChangeDateTime() {
        return mChangeDateTime;
    }

    public void setChangeDateTime(long changeDateTime) {
        this.mChangeDateTime = changeDateTime;
    }

    public long getCancelTime() {
        return mCancelTime;
    }

    public void setCancelTime(long cancelTime) {
        this.mCancelTime = cancelTime;
    }

    public String getPlanStartTime() {
        return mPlanStartTime;
    }

    public void setPlanStartTime(String planStartTime) {
        this.mPlanStartTime = planStartTime;
    }

    /**
     * Two tasks are equal when their ids match, whatever their status, times or reports; a null
     * argument yields false.
     */
    @Override
    public boolean equals(Object o) {
        return o != null
                && (o == this || o instanceof DisplayTaskEntity
                && mTaskId.equals(((DisplayTaskEntity) o).getTaskId()));
    }
}
