/*
 * Wraps a list of location fixes under the JSON key "datas", mapped only through the field
 * annotation. A null list is dropped from the output, while an empty list is still written, as [].
 */
package com.bratavik.cmt.mqtt;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The "body" of an MqttMsgEntity: the batch of fixes to upload.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class MqttBodyEntity {

    @JsonProperty("datas")
    private ArrayList<MqttLocEntity> mDatas;

    public ArrayList<MqttLocEntity> getDatas() {
        return mDatas;
    }

    public void setDatas(ArrayList<MqttLocEntity> datas) {
        this.mDatas = datas;
    }
}
