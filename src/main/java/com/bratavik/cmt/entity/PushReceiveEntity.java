/*
 * Adds a single task id to the base push fields; Jackson fills it straight into the private field,
 * because getter and setter detection is off.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

/**
 * A task push: the "title" inherited from BasePushReceiveEntity and the id of the task it is
 * about, under the same "taskid" key that PushMsgEntity reads.
 */
@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = Inclusion.NON_NULL)
public class PushReceiveEntity extends BasePushReceiveEntity {

    /**
     * Null when the push has no "taskid" key, and then left out if the object is written back to
     * JSON.
     */
    @JsonProperty("taskid")
    private String mTaskId;

    public String getTaskId() {
        return mTaskId;
    }

    public void setTaskId(String taskId) {
        this.mTaskId = taskId;
    }
}
