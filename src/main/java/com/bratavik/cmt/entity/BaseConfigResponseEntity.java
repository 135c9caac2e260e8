/*
 * Wraps a BaseConfigEntity under the JSON key "data" next to an integer "code". The Java accessors
 * are named baseConfig, but only the field annotations fix the keys.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = Inclusion.NON_NULL)
public class BaseConfigResponseEntity {

    /**
     * 0 when absent, and always written, since a primitive can't be null.
     */
    @JsonProperty("code")
    private int mCode;

    @JsonProperty("data")
    private BaseConfigEntity mBaseConfig;

    public BaseConfigEntity getBaseConfig() {
        return mBaseConfig;
    }

    public void setBaseConfig(BaseConfigEntity baseConfig) {
        this.mBaseConfig = baseConfig;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        this.mCode = code;
    }
}
