/*
 * A request body with a "taskid" and a "mobile" string on top of BaseRequest, with null values
 * left out of the JSON.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class RequestMmsEntity extends BaseRequest {

    /**
     * Both fields are public, so code can assign them directly instead of through the setters;
     * Jackson reads them by these annotated keys either way.
     */
    @JsonProperty("taskid")
    public String mTaskId;

    @JsonProperty("mobile")
    public String mPhoneNumber;

    public String getTaskId() {
        return mTaskId;
    }

    public void setTaskId(String mTaskId) {
        this.mTaskId = mTaskId;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.mPhoneNumber = phoneNumber;
    }

}
