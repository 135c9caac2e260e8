/*
 * Reads the app config reply: Jackson sets the result code and the nested AppConfig straight into
 * the annotated fields, as getter and setter detection is off.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

/** 应用配置接口的返回：结果码与data中的应用配置 */
@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = Inclusion.NON_NULL)
public class AppConfigEntity {

    /**
     * Stays 0 when the reply has no "code" key, since an int cannot be null.
     */
    @JsonProperty("code")
    private int mCode;

    /**
     * Null when the reply carries no "data" key, and getAppConfig then returns null.
     */
    @JsonProperty("data")
    private AppConfig mAppConfig;

    public int getCode() {
        return mCode;
    }

    public AppConfig getAppConfig() {
        return mAppConfig;
    }
}
