/*
 * Extends BaseResponse with its own type as the payload, so the inherited "data" key holds a
 * nested AssistantConfig that carries a list of CreateTaskField entries and a create flag.
 */
package com.bratavik.cmt.entity;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = Inclusion.NON_NULL)
public class AssistantConfig extends BaseResponse<AssistantConfig> {
    @JsonProperty("fieldConfig")
    private ArrayList<CreateTaskField> mFieldConfig;

    /**
     * Defaults to false when "enableCreate" is absent; as a primitive it is always written, while
     * a null field list is omitted.
     */
    @JsonProperty("enableCreate")
    private boolean mEnableCreate;

    public ArrayList<CreateTaskField> getFieldConfig() {
        return mFieldConfig;

    }

    public void setFieldConfig(ArrayList<CreateTaskField> fieldConfig) {
        this.mFieldConfig = fieldConfig;

    }

    public boolean getEnableCreate() {
        return mEnableCreate;
    }

    public void setEnableCreate(boolean enableCreate) {
        mEnableCreate = enableCreate;
    }

}
