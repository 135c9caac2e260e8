/*
 * Request body for pulling the home page daily service data. Jackson serializes its annotated
 * fields as taskorgroot, md5 and projectcode, and leaves out any null strings.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * "拉取首页日更服务数据"接口数据请求类
 *
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GetMoreServiceConfigEntity {

    /**
     * 组织架构
     */
    @JsonProperty("taskorgroot")
    private String mTaskOrgRoot;

    /**
     * md5
     */
    @JsonProperty("md5")
    private String mMd5;
    /**
     * As a primitive int the project code is never null, so NON_NULL does not drop it and an unset
     * value is sent as 0.
     */
    @JsonProperty("projectcode")
    private int mProjectCode;

    public String getTaskOrgRoot() {
        return mTaskOrgRoot;
    }

    public void setTaskOrgRoot(String taskOrgRoot) {
        this.mTaskOrgRoot = taskOrgRoot;
    }

    public String getMd5() {
        return mMd5;
    }

    public void setMd5(String md5) {
        this.mMd5 = md5;
    }

    public int getProjectCode() {
        return mProjectCode;
    }

    public void setProjectCode(int projectCode) {
        this.mProjectCode = projectCode;
    }

}
