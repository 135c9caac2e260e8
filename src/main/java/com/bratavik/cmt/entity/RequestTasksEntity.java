/*
 * Carries the filter settings for a task-list request, extending BaseRequest with flags, a status
 * range, a task type, an end time, a check type and a limit. Jackson writes only the annotated
 * fields, each under its own JSON key. The public constants give the 0/1 flag values, the three
 * check-type codes and two item counts.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

/**
 * Getter and setter detection is off, so accessor names never become JSON keys. NON_NULL drops
 * only null references such as tasktype and tasktimeLe. Every int field is primitive and is always
 * written, even when it is 0.
 */
@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = Inclusion.NON_NULL)
public class RequestTasksEntity extends BaseRequest{
    @JsonProperty("iscargo")
    private int mIsCargo;
	@JsonProperty("isallproject")
	private int mIsAllProject = TRUE;
	@JsonProperty("currstatusGe")
	private int mCurrstatusGe;
	@JsonProperty("currstatusLe")
	private int mCurrstatusLe;
	@JsonProperty("isalltype")
	private int mIsAllType = TRUE;
	@JsonProperty("tasktype")
	private String mTaskType;
	/**
	 * The JSON key is tasktimeLe, not a name taken from the field, so renaming the field or its
	 * accessors leaves the wire format unchanged.
	 */
	@JsonProperty("tasktimeLe")
	private String mEndTime;
	@JsonProperty("ispoint")
	private int mIsNeedPoint;
	@JsonProperty("checktype")
	private int mCheckType;
	@JsonProperty("limitnum")
	private int mLimitNum;
	@JsonProperty("isevent")
	private int mIsEvent;
	@JsonProperty("isstatuslog")
	private int mIsStatusLog;
	
	public static final int FALSE = 0;
    public static final int TRUE = 1;
    /**
     * These are the values for setCheckType. An unset mCheckType stays 0, which matches none of
     * the three codes.
     */
    public static final int CHECK_TYPE_UNFINISHED = 1;
    public static final int CHECK_TYPE_FINISHED = 2;
    public static final int CHECK_TYPE_ALL = 3;
    public static final int DEFAULT_ITEMS = 20;
    public static final int TEN_ITEMS = 10;

    /**
     * Reads and writes mIsCargo, which is sent under the key iscargo.
     */
    public int getIsCrago() {
        return mIsCargo;
    }

    public void setIsCrago(int isCrago) {
        this.mIsCargo = isCrago;
    }
    
    
	  
    public int getIsAllProject() {
		return mIsAllProject;
	}

	public void setIsAllProject(int isAllProject) {
		this.mIsAllProject = isAllProject;
	}

	public int getCurrstatusGe() {
		return mCurrstatusGe;
	}

	public void setCurrstatusGe(int currstatusGe) {
		this.mCurrstatusGe = currstatusGe;
	}

	public int getCurrstatusLe() {
		return mCurrstatusLe;
	}

	public void setCurrstatusLe(int currstatusLe) {
		this.mCurrstatusLe = currstatusLe;
	}

	public String getTaskType() {
		return mTaskType;
	}

	public void setTaskType(String taskType) {
		this.mTaskType = taskType;
	}

	public String getEndTime() {
		return mEndTime;
	}

	public void setEndTime(String endTime) {
		this.mEndTime = endTime;
	}
	public int getIsNeedPoint() {
		return mIsNeedPoint;
	}

	public void setIsNeedPoint(int isNeedPoint) {
		this.mIsNeedPoint = isNeedPoint;
	}
	
	public int getCheckType() {
		return mCheckType;
	}

	public void setCheckType(int checkType) {
		this.mCheckType = checkType;
	}
	
	public int getLimitNum() {
		return mLimitNum;
	}

	public void setLimitNum(int limitNum) {
		this.mLimitNum = limitNum;
	}

	public int getIsEvent() {
		return mIsEvent;
	}

	public void setIsEvent(int isEvent) {
		this.mIsEvent = isEvent;
	}
	
	public int getIsStatusLog() {
		return mIsStatusLog;
	}

	public void setIsStatusLog(int isStatusLog) {
		this.mIsStatusLog = isStatusLog;
	}
	
    
}
