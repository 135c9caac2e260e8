/*
 * Request body asking for the event config. It carries md5, taskorgroot and projectcode values in
 * addition to whatever BaseRequest holds.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
public class EventConfigRequestEntity extends BaseRequest {

    @JsonProperty("md5")
    private String mMd5;

    @JsonProperty("taskorgroot")
    private String mTaskOrgRoot;

    @JsonProperty("projectcode")
    private String mProjectCode;

    public String getTaskOrgRoot() {
        return mTaskOrgRoot;
    }

    public void setTaskOrgRoot(String mTaskOrgRoot) {
        this.mTaskOrgRoot = mTaskOrgRoot;
    }

    public String getMd5() {
        return mMd5;
    }

    public void setMd5(String md5) {
        this.mMd5 = md5;
    }

    public String getProjectCode() {
        return mProjectCode;
    }

    public void setProjectCode(String mProjectCode) {
        this.mProjectCode = mProjectCode;
    }

}
