/*
 * Holds one selectable event type (code, icon, name, order number) that can be sorted by order
 * number and passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order, code, icon, name, then order, because Parcel values
 * are read back by position.
 */
package com.bratavik.cmt.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TypeOptionInfo implements Comparable<TypeOptionInfo>, Parcelable {
    private String mEventCode;
    private String mIcon;
    private String mEventName;
    private int mOrderNum;

    public TypeOptionInfo(String eventCode, String icon, String eventName, int orderNum) {
        mEventCode = eventCode;
        mEventName = eventName;
        mIcon = icon;
        mOrderNum = orderNum;
    }

    public String getEventCode() {
        return mEventCode;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getEventName() {
        return mEventName;
    }

    public int getOrderNum() {
        return mOrderNum;
    }

    /**
     * Sorts ascending by order number by returning the difference: comparing 3 with 5 gives -2, so
     * the option with 3 comes first, and equal numbers give 0.
     */
    @Override
    public int compareTo(TypeOptionInfo another) {
        return mOrderNum - another.getOrderNum();
    }

    public TypeOptionInfo() {

    }

    public TypeOptionInfo(Parcel source) {
        mEventCode = source.readString();
        mIcon = source.readString();
        mEventName = source.readString();
        mOrderNum = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mEventCode);
        dest.writeString(mIcon);
        dest.writeString(mEventName);
        dest.writeInt(mOrderNum);
    }

    /**
     * Android looks up this static field to rebuild instances, and createFromParcel hands the
     * Parcel to the Parcel constructor.
     */
    public static final Parcelable.Creator<TypeOptionInfo> CREATOR = new Creator<TypeOptionInfo>() {

        @Override
        public TypeOptionInfo createFromParcel(Parcel source) {
            return new TypeOptionInfo(source);
        }

        @Override
        public TypeOptionInfo[] newArray(int size) {
            return new TypeOptionInfo[size];
        }
    };

}
