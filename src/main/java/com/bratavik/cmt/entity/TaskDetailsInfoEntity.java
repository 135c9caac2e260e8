/*
 * Holds a JSON response of a numeric code plus a task payload under "data". Jackson binds the
 * annotated fields directly, because getter and setter detection is turned off, and it leaves out
 * null fields when writing.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

/**
 * 任务详情返回
 *
 */
@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = Inclusion.NON_NULL)
public class TaskDetailsInfoEntity {
    /**
     * Named value of 0 that callers can compare with the code.
     */
    public static final int REQUEST_SUCCESS = 0;

    @JsonProperty("code")
    private int mCode;

    /**
     * Stays null when the response has no "data" key.
     */
    @JsonProperty("data")
    private TaskInfoEntity mTaskInfoEntity;


    /**
     * @return the code
     */
    public int getCode() {
        return mCode;
    }

    /**
     * @param code set to code
     */
    public void setCode(int code) {
        mCode = code;
    }

    public TaskInfoEntity getTaskInfoEntity() {
        return mTaskInfoEntity;
    }

    public void setTaskInfoEntity(TaskInfoEntity taskInfoEntity) {
        this.mTaskInfoEntity = taskInfoEntity;
    }
}
