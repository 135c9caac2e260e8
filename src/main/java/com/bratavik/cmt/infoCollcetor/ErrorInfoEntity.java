/*
 * Holds an error's class name and stack-trace text for one monitoring record; Jackson reads and
 * writes only the two annotated fields, under the keys errorName and errorMessage, and leaves a
 * null field out of the JSON.
 */
package com.bratavik.cmt.infoCollcetor;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * 错误信息数据
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ErrorInfoEntity {
    @JsonProperty("errorName")
    private String mErrorName;
    @JsonProperty("errorMessage")
    private String mErrorMessage;

    public String getErrorName() {
        return mErrorName;
    }

    public void setErrorName(String errorName) {
        mErrorName = errorName;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

}
