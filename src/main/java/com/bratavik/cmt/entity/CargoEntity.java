/*
 * Describes one cargo item as received in JSON: identity, name, description, type and unit, plus
 * count, weight and volume in three sets (overall, pick and send), all kept as strings. toDao
 * copies every field into a database Cargo object, mapping the JSON id to the cargo id, so the
 * network form and the stored form carry the same values.
 */
package com.bratavik.cmt.entity;

import com.bratavik.cmt.database.Cargo;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

/**
 * <p>
 * 货物信息Entity
 * </p>
 */
@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = Inclusion.NON_NULL)
public class CargoEntity {

    /**
     * Every field is a String, so numeric values such as weights arrive and are copied unparsed; a
     * missing key stays null and is left out on output.
     */
    @JsonProperty("id")
    private String mId;
    @JsonProperty("name")
    private String mName;
    @JsonProperty("desc")
    private String mDesc;
    @JsonProperty("type")
    private String mType;
    @JsonProperty("unit")
    private String mUnit;
    @JsonProperty("count")
    private String mCount; // 货物数量摘要
    @JsonProperty("weight")
    private String mWeight;
    @JsonProperty("volume")
    private String mVolume;
    /**
     * The pick and send triples mirror count, weight and volume; each value is bound separately,
     * so one may be present while its partner is null.
     */
    @JsonProperty("pickcount")
    private String mPickCount;
    @JsonProperty("pickweight")
    private String mPickWeight;
    @JsonProperty("pickvolume")
    private String mPickVolume; // 货物体积
    @JsonProperty("sendcount")
    private String mSendCount;
    @JsonProperty("sendweight")
    private String mSendWeight;
    @JsonProperty("sendvolume")
    private String mSendVolume; // 货物体积


    /**
     * A new field needs an annotated member here and a matching setter call in toDao, or it will
     * be parsed but never stored.
     */
    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getUnit() {
        return mUnit;
    }

    public void setUnit(String unit) {
        this.mUnit = unit;
    }

    public String getCount() {
        return mCount;
    }

    public void setCount(String count) {
        this.mCount = count;
    }

    public String getWeight() {
        return mWeight;
    }

    public void setWeight(String weight) {
        this.mWeight = weight;
    }

    public String getVolume() {
        return mVolume;
    }

    public void setVolume(String volume) {
        this.mVolume = volume;
    }

    public String getPickCount() {
        return mPickCount;
    }

    public void setPickCount(String pickCount) {
        this.mPickCount = pickCount;
    }

    public String getPickWeight() {
        return mPickWeight;
    }

    public void setPickWeight(String pickWeight) {
        this.mPickWeight = pickWeight;
    }

    public String getPickVolume() {
        return mPickVolume;
    }

    public void setPickVolume(String pickVolume) {
        this.mPickVolume = pickVolume;
    }

    public String getSendCount() {
        return mSendCount;
    }

    public void setSendCount(String sendCount) {
        this.mSendCount = sendCount;
    }

    public String getSendWeight() {
        return mSendWeight;
    }

    public void setSendWeight(String sendWeight) {
        this.mSendWeight = sendWeight;
    }

    public String getSendVolume() {
        return mSendVolume;
    }

    public void setSendVolume(String sendVolume) {
        this.mSendVolume = sendVolume;
    }

    /**
     * Builds a fresh Cargo on each call and copies all fourteen fields one to one, including
     * nulls; nothing is validated or converted.
     */
    public Cargo toDao() {
        Cargo cargo = new Cargo();
        // The entity's id goes to the cargo id in the stored record, not to a generic id.
        cargo.setCargoId(mId);
        cargo.setCount(mCount);
        cargo.setName(mName);
        cargo.setDesc(mDesc);
        cargo.setPickCount(mPickCount);
        cargo.setPickVolume(mPickVolume);
        cargo.setPickWeight(mPickWeight);
        cargo.setSendCount(mSendCount);
        cargo.setSendVolume(mSendVolume);
        cargo.setSendWeight(mSendWeight);
        cargo.setType(mType);
        cargo.setUnit(mUnit);
        cargo.setWeight(mWeight);
        cargo.setVolume(mVolume);
        return cargo;
    }

    /**
     * The description accessors sit after toDao but bind the same way, and desc is copied in toDao
     * like the other fields.
     */
    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        this.mDesc = desc;
    }


}
