/*
 * Wraps a batch of task configurations with an md5 string and an orgroot value. Only these three
 * annotated fields are mapped, and the list holds TaskConfigEntity items.
 */
package com.bratavik.cmt.entity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = Inclusion.NON_NULL)
public class TaskConfigDataEntity {
    /**
     * Kept as a string and passed through untouched. Nothing here computes it or checks it against
     * mConfigs.
     */
    @JsonProperty("md5")
    private String mMd5;
    /**
     * Null when the configs key is absent, and empty only if the JSON sends an empty array.
     */
    @JsonProperty("configs")
    private List<TaskConfigEntity> mConfigs;
    @JsonProperty("orgroot")
    private String mOrgRoot;
    
    
    public String getMd5() {
        return mMd5;
    }

    public void setMd5(String md5) {
        this.mMd5 = md5;
    }

    public List<TaskConfigEntity> getConfigs() {
        return mConfigs;
    }

    public void setConfigs(List<TaskConfigEntity> configs) {
        this.mConfigs = configs;
    }


    public String getOrgRoot() {
        return mOrgRoot;
    }

    public void setOrgRoot(String orgRoot) {
        this.mOrgRoot = orgRoot;
    }
}
