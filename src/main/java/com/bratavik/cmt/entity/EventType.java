/*
 * Android Parcelable holder for one event type: a name, description and type code, a list of
 * selectable items with the chosen index, and two parallel groups of key, set name, set type, unit
 * and threshold value. Instances cross component boundaries through writeToParcel and the Parcel
 * constructor reached via CREATOR, and the two must handle fields in exactly the same order.
 * getSelectedValue combines the item list with the selected index to give the current choice.
 */
package com.bratavik.cmt.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件类型类
 */
public class EventType implements Parcelable {

    /**
     * 名称(eg. 电力事故)
     */
    private String mName;

    /**
     * 基本说明
     */
    private String mDesc;

    /**
     * 类型码
     */
    private String mTypeCode;

    /**
     * Itemx
     */
    private List<String> mItems;

    /**
     * 当前选中的Item的索引
     */
    private int mSelectedItemIndex;

    /**
     * eventstatus
     */
    private String mKey;

    /**
     * 图标
     */
    private String mIcon;

    /**
     * 计量单位
     */
    private String mUnit;

    /**
     * setname
     */
    private String mSetName;

    /**
     * settype
     */
    private String mSetType;

    /**
     * 计量单位2
     */
    private String mUnit2;

    /**
     * eventstatus2
     */
    private String mKey2;

    /**
     * setname2
     */
    private String mSetName2;

    /**
     * 阈值1
     */
    private String mValue;

    /**
     * 阈值2
     */
    private String mValue2;

    /**
     * settype2
     */
    private String mSetType2;

    public EventType() {
    }

    /**
     * Sets only the name; every other field stays null and the selected index stays 0.
     */
    public EventType(String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public List<String> getItems() {
        return mItems;
    }

    public void setItems(List<String> items) {
        this.mItems = items;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        this.mDesc = desc;
    }

    /**
     * getType and setType read and write the type code field; there is no separate type value.
     */
    public String getType() {
        return mTypeCode;
    }

    public void setType(String type) {
        this.mTypeCode = type;
    }

    public int getSelectedItemIndex() {
        return mSelectedItemIndex;
    }

    public void setSelectedItemIndex(int selectedItemIndex) {
        this.mSelectedItemIndex = selectedItemIndex;
    }

    /**
     * Returns null when the list is null or empty, otherwise the item at the selected index; with
     * items [a, b] and index 1 it returns b. The index is not range-checked, so a value outside
     * 0..size-1 makes List.get throw IndexOutOfBoundsException.
     */
    public String getSelectedValue() {
        return mItems != null && mItems.size() > 0 ? mItems.get(mSelectedItemIndex) : null;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    /**
     * Each read must match writeToParcel in position and type, because parcel values carry no
     * names and one shifted read misaligns every later field.
     */
    public EventType(Parcel in) {
        mName = in.readString();
        mDesc = in.readString();
        mTypeCode = in.readString();
        // readStringList fills an existing list rather than returning one, so an empty list must
        // be allocated before the call.
        mItems = new ArrayList<>();
        in.readStringList(mItems);
        mSelectedItemIndex = in.readInt();
        mKey = in.readString();
        mUnit = in.readString();
        mSetType = in.readString();
        mIcon = in.readString();
        mSetName = in.readString();
        mUnit2 = in.readString();
        mValue = in.readString();
        mValue2 = in.readString();
        mKey2 = in.readString();
        mSetName2 = in.readString();
        mSetType2 = in.readString();
    }

    /**
     * Returns 0 because no field holds a file descriptor, the only special content this flag
     * reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order is a contract with the Parcel constructor: name, desc, type code, items,
        // selected index, key, unit, set type, icon, set name, unit2, value, value2, key2, set
        // name2, set type2. A new field must go into the same position in both methods.
        out.writeString(this.mName);
        out.writeString(this.mDesc);
        out.writeString(this.mTypeCode);
        out.writeStringList(this.mItems);
        out.writeInt(this.mSelectedItemIndex);
        out.writeString(this.mKey);
        out.writeString(this.mUnit);
        out.writeString(this.mSetType);
        out.writeString(this.mIcon);
        out.writeString(this.mSetName);
        out.writeString(this.mUnit2);
        out.writeString(this.mValue);
        out.writeString(this.mValue2);
        out.writeString(this.mKey2);
        out.writeString(this.mSetName2);
        out.writeString(this.mSetType2);
    }

    /**
     * Android looks up this static field by name to recreate EventType objects and arrays when
     * reading a parcel.
     */
    public static final Parcelable.Creator<EventType> CREATOR = new Parcelable.Creator<EventType>() {
        public EventType createFromParcel(Parcel in) {
            return new EventType(in);
        }

        public EventType[] newArray(int size) {
            return new EventType[size];
        }
    };

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        this.mIcon = icon;
    }

    public String getUnit() {
        return mUnit;
    }

    public void setUnit(String unit) {
        this.mUnit = unit;
    }

    public String getSetType() {
        return mSetType;
    }

    public void setSetType(String setType) {
        this.mSetType = setType;
    }

    public String getSetName() {
        return mSetName;
    }

    public void setSetName(String eventName) {
        this.mSetName = eventName;
    }

    public String getUnit2() {
        return mUnit2;
    }

    public void setUnit2(String eventType2) {
        this.mUnit2 = eventType2;
    }

    public String getKey2() {
        return mKey2;
    }

    public void setKey2(String eventStatus2) {
        this.mKey2 = eventStatus2;
    }

    public String getSetName2() {
        return mSetName2;
    }

    public void setSetName2(String setName2) {
        this.mSetName2 = setName2;
    }

    public String getSetType2() {
        return mSetType2;
    }

    public void setSetType2(String setType2) {
        this.mSetType2 = setType2;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        this.mValue = value;
    }

    public String getValue2() {
        return mValue2;
    }

    public void setValue2(String value2) {
        this.mValue2 = value2;
    }
}
