/*
 * Reads pick settings from JSON and converts them into a PickConfig row. Five integers copy across
 * directly. The "dict" list of DictEntity is turned into one value through JsonUtils.toString, so
 * it fits a single field of the row.
 */
package com.bratavik.cmt.entity;

import com.bratavik.cmt.database.PickConfig;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PickConfigEntity {

    /**
     * This tag is passed to LogUtils.e, so that a dict conversion failure in toDao can be traced
     * to this class.
     */
    private static final String TAG = "PickConfigEntity";

    @JsonProperty("picktype")
    private int mPickType;

    @JsonProperty("pickreason")
    private int mPickReason;

    @JsonProperty("count")
    private int mCount;

    @JsonProperty("weight")
    private int mWeight;

    @JsonProperty("volume")
    private int mVolume;

    /**
     * The accessors are named getDict and setDict, but Jackson binds this field through its
     * annotation because method detection is off.
     */
    @JsonProperty("dict")
    private ArrayList<DictEntity> mDictEntity;

    public int getPickType() {
        return mPickType;
    }

    public void setPickType(int pickType) {
        this.mPickType = pickType;
    }

    public int getPickReason() {
        return mPickReason;
    }

    public void setPickReason(int pickReason) {
        this.mPickReason = pickReason;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        this.mCount = count;
    }

    public int getWeight() {
        return mWeight;
    }

    public void setWeight(int weight) {
        this.mWeight = weight;
    }

    public int getVolume() {
        return mVolume;
    }

    public void setVolume(int volume) {
        this.mVolume = volume;
    }

    public ArrayList<DictEntity> getDict() {
        return mDictEntity;
    }

    public void setDict(ArrayList<DictEntity> dictEntity) {
        this.mDictEntity = dictEntity;
    }

    /**
     * Copies the five integer settings and then the converted dict. An IOException during
     * conversion is logged with TAG and swallowed, so the caller gets a PickConfig whose dict was
     * never set and receives no error signal.
     */
    public PickConfig toDao() {
        final PickConfig pickConfig = new PickConfig();

        pickConfig.setPickType(mPickType);
        pickConfig.setPickReason(mPickReason);
        pickConfig.setCount(mCount);
        pickConfig.setWeight(mWeight);
        pickConfig.setVolume(mVolume);
        try {
            pickConfig.setDict(JsonUtils.toString(mDictEntity));
        } catch (IOException e) {
            LogUtils.e(TAG, "got IOException when parse DictEntity", e);
        }

        return pickConfig;

    }

}
