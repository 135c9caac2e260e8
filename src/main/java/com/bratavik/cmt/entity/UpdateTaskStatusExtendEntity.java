/*
 * Carries the finish type and finish remark that UpdateTaskStatusEntity nests under its extends
 * key. Both are Strings bound through their field annotations, and a null one is left out of the
 * written JSON, so an object with neither set serializes as an empty object.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class UpdateTaskStatusExtendEntity {
    @JsonProperty("finishtype")
    private String mFinishType;

    @JsonProperty("finishremark")
    private String mFinishRemark;

    public String getFinishType() {
        return mFinishType;
    }

    public void setFinishType(String finishType) {
        this.mFinishType = finishType;
    }

    public String getFinishRemark() {
        return mFinishRemark;
    }

    public void setFinishRemark(String finishRemark) {
        this.mFinishRemark = finishRemark;
    }
}
