/*
 * Response for the handle-new-task call. It adds the task id and task code returned by the server,
 * bound from taskid and taskcode, to whatever BaseResponse carries.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * "处理新任务"接 口数据响应类
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class MessageTaskResponseEntity extends BaseResponse<MessageTaskResponseEntity> {

    /**
     * Both values stay strings as received; if either is null it is omitted when the object is
     * serialized again.
     */
    @JsonProperty("taskid")
    private String mTaskId;
    
    @JsonProperty("taskcode")
    private String mTaskCode;

    public String getTaskId() {
        return mTaskId;
    }

    public void setTaskId(String taskId) {
        this.mTaskId = taskId;
    }

    public String getTaskCode() {
        return mTaskCode;
    }

    public void setTaskCode(String taskCode) {
        this.mTaskCode = taskCode;
    }


}
