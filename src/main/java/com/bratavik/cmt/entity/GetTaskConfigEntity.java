/*
 * Request body for pulling task business configuration. It extends BaseRequest and is serialized
 * from the annotated fields taskorgroot, isalltype, tasktype, projectcode and md5, with null
 * values omitted. isalltype starts at 1 and has no accessor, so it is sent as 1 in requests built
 * through this class's setters.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * "拉取任务相关业务配置数据"接口数据请求类
 * 
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GetTaskConfigEntity extends BaseRequest{
	
    /**
     * 组织架构
     */
    @JsonProperty("taskorgroot")
    private String mTaskOrgRoot;
	
	/**
	 * 是否拉取全部数据
	 */
	@JsonProperty("isalltype")
	private int mIsAllType = 1;
	
	
	/**
	 * 任务类型
	 */
	@JsonProperty("tasktype")
	private String mTaskType;
	
	/**
	 * 项目编号
	 */
	@JsonProperty("projectcode")
	private String mProjectCode;
	
	/**
	 * md5
	 */
	@JsonProperty("md5")
	private String mMd5;

    public String getTaskType() {
        return mTaskType;
    }

    public void setTaskType(String taskType) {
        this.mTaskType = taskType;
    }

    /**
     * The project code is a string here, while GetMoreServiceConfigEntity sends it as an int under
     * the same projectcode key.
     */
    public String getProjectCode() {
        return mProjectCode;
    }

    public void setProjectCode(String projectCode) {
        this.mProjectCode = projectCode;
    }

    public String getMd5() {
        return mMd5;
    }

    public void setMd5(String md5) {
        this.mMd5 = md5;
    }

    /**
     * A null org root is left out of the JSON rather than sent as null.
     */
    public String getTaskOrgRoot() {
        return mTaskOrgRoot;
    }

    public void setTaskOrgRoot(String taskOrgRoot) {
        this.mTaskOrgRoot = taskOrgRoot;
    }

}
