/*
 * One project's entry in the event configuration reply: its id, code and name, an md5 string, an
 * "orgroot" string and a nested list of EventConfigEntity objects under "eventconfig". Jackson
 * fills the private fields by their annotated keys. The setters let code build the same shape for
 * output, where null fields are left out.
 */
package com.bratavik.cmt.entity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ProjectEventConfigEntity {
    
    @JsonProperty("projectid")
    private String mProjectId;

    @JsonProperty("projectcode")
    private String mProjectCode;

    @JsonProperty("projectname")
    private String mProjectName;
    
    @JsonProperty("md5")
    private String mMd5;

    /**
     * The key here is "eventconfig", while the enclosing ProjectEventConfig stores its list under
     * "configs"; each level keeps its own key. The field is null when the key is absent.
     */
    @JsonProperty("eventconfig")
    private List<EventConfigEntity> mEventConfig;
    
    @JsonProperty("orgroot")
    private String mOrgRoot;

    public String getMd5() {
        return mMd5;
    }

    public void setMd5(String md5) {
        this.mMd5 = md5;
    }

    public String getProjectId() {
        return mProjectId;
    }

    public void setProjectId(String projectId) {
        this.mProjectId = projectId;
    }

    public String getProjectCode() {
        return mProjectCode;
    }

    public void setProjectCode(String projectCode) {
        this.mProjectCode = projectCode;
    }

    public String getProjectName() {
        return mProjectName;
    }

    public void setProjectName(String projectName) {
        this.mProjectName = projectName;
    }

    public List<EventConfigEntity> getEventConfig() {
        return mEventConfig;
    }

    public void setEventConfig(List<EventConfigEntity> eventConfig) {
        this.mEventConfig = eventConfig;
    }

    public String getOrgRoot() {
        return mOrgRoot;
    }

    public void setOrgRoot(String orgRoot) {
        this.mOrgRoot = orgRoot;
    }
}
