/*
 * Request body that carries a task id and a code, added to whatever BaseRequest holds. Both fields
 * are public and annotated, so callers can set them directly or through the setters with the same
 * JSON result, and null ones are left out.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class VerifyMmsCodeEntity extends BaseRequest{

    @JsonProperty("taskid")
    public String mTaskId;

    @JsonProperty("code")
    public String mCode;

    public String getTaskId() {
        return mTaskId;
    }

    public void setTaskId(String taskId) {
        mTaskId = taskId;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

}
