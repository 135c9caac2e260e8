/*
 * A request body with an md5 string and a task type, both sent under their annotated keys and left
 * out of the JSON when null.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class RequestTaskConfigEntity {

    @JsonProperty("md5")
    private String mMd5;

    @JsonProperty("tasktype")
    private String mTaskType;

    public String getMd5() {
        return mMd5;
    }

    /**
     * The parameter shares the field's name, so the this. qualifier is what makes the assignment
     * reach the field; the same holds for setTaskType.
     */
    public void setMd5(String mMd5) {
        this.mMd5 = mMd5;
    }

    public String getTaskType() {
        return mTaskType;
    }

    public void setTaskType(String mTaskType) {
        this.mTaskType = mTaskType;
    }

}
