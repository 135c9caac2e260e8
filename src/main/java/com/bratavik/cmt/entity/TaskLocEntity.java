/*
 * Reads one task id from the route sort reply; the item's position in the list, not any field
 * here, gives its place in the route.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * One task of a mission.logistic.shortpath reply; the reply lists them in the sorted order.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class TaskLocEntity {

    /**
     * Null if the reply item has no "taskid" key, and then left out when written.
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
