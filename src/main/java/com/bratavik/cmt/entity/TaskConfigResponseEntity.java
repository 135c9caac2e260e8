package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

/**
 * 任务流程的bean对象
 *
 */

@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = Inclusion.NON_NULL)
public class TaskConfigResponseEntity {
    /**
     * Only the annotated fields map to JSON. A missing "code" key leaves this at 0, and a null
     * data or md5 is omitted when written.
     */
    @JsonProperty("code")
    private int mCode;

    @JsonProperty("data")
    private TaskConfigDataEntity mData;

    /**
     * Held as the raw string from the response; this class neither computes nor checks it.
     */
    @JsonProperty("md5")
    private String mMd5;

    /**
     * @return the code
     */
    public int getCode() {
        return mCode;
    }

    /**
     * @param code the code to set
     */
    public void setCode(int code) {
        this.mCode = code;
    }

    /**
     * @return the data
     */
    public TaskConfigDataEntity getData() {
        return mData;
    }

    /**
     * @param data the data to set
     */
    public void setData(TaskConfigDataEntity data) {
        this.mData = data;
    }

    /**
     * @return the md5
     */
    public String getMd5() {
        return mMd5;
    }

    /**
     * @param md5 the md5 to set
     */
    public void setMd5(String md5) {
        this.mMd5 = md5;
    }

}
