/*
 * Middle layer of the project event configuration reply: an md5 string, the per-project configs
 * under "configs" and an "orgroot" string, all bound field by field with getter and setter
 * detection off.
 */
package com.bratavik.cmt.entity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ProjectEventConfig  {
    @JsonProperty("md5")
    private String mMd5;

    /**
     * This stays null when the JSON has no "configs" key. The getter returns this same list, so a
     * caller's changes to it show up in the entity.
     */
    @JsonProperty("configs")
    private List<ProjectEventConfigEntity> mEventConfig;
    
    @JsonProperty("orgroot")
    private String mOrgRoot;

    public String getMd5() {
        return mMd5;
    }

    public void setMd5(String md5) {
        this.mMd5 = md5;
    }

    public List<ProjectEventConfigEntity> getEventConfig() {
        return mEventConfig;
    }

    public void setEventConfig(List<ProjectEventConfigEntity> eventConfig) {
        this.mEventConfig = eventConfig;
    }

    public String getOrgRoot() {
        return mOrgRoot;
    }

    public void setOrgRoot(String orgRoot) {
        this.mOrgRoot = orgRoot;
    }
}
