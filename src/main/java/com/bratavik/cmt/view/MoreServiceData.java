/*
 * Jackson-mapped holder for a list of MoreServiceEntity read from a "configs" JSON field.
 */
package com.bratavik.cmt.view;

import com.bratavik.cmt.entity.MoreServiceEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Getter and setter detection is off, so Jackson binds only the annotated field, under the name
 * "configs".
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class MoreServiceData {

    @JsonProperty("configs")
    private List<MoreServiceEntity> mConfigs;

    public void setConfigs(List<MoreServiceEntity> config) {
        mConfigs = config;
    }

    public List<MoreServiceEntity> getConfigs() {
        return mConfigs;
    }

}
