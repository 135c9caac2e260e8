/*
 * Carries five strings for a task, serialized by Jackson under lower-case keys through the
 * annotated fields with nulls omitted: org root, task type, task id, message id and task code. The
 * class extends BaseRequest.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class DenyTaskEntity extends BaseRequest {
    
    @JsonProperty("orgroot")
    private String mOrgRoot;
    
    @JsonProperty("tasktype")
    private String mTaskType;
    
    @JsonProperty("taskid")
    private String mTaskId;
    
    public String getOrgRoot() {
        return mOrgRoot;
    }
    
    public void setOrgRoot(String orgRoot) {
        this.mOrgRoot = orgRoot;
    }
    
    public String getTaskType() {
        return mTaskType;
    }
    
    public void setTaskType(String taskType) {
        this.mTaskType = taskType;
    }
    
    public String getTaskId() {
        return mTaskId;
    }
    
    public void setTaskId(String taskId) {
        this.mTaskId = taskId;
    }
    
    public String getMsgId() {
        return mMsgId;
    }
    
    public void setMsgId(String msgId) {
        this.mMsgId = msgId;
    }
    
    public String getTaskCode() {
        return mTaskCode;
    }
    
    public void setTaskCode(String taskCode) {
        this.mTaskCode = taskCode;
    }
    
    /**
     * These two fields sit after the accessors but map the same way as the three above, because
     * Jackson reads the annotations wherever the fields are declared.
     */
    @JsonProperty("msgid")
    private String mMsgId;
    
    @JsonProperty("taskcode")
    private String mTaskCode;
}
