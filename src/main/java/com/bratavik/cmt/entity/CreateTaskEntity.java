/*
 * Carries five strings for a task: order number, start and end point, and start and end time. Both
 * Jackson and Android's Parcel mechanism can move them. Jackson reads and writes the annotated
 * fields under lower-case keys and skips nulls on output. writeToParcel and the Parcel constructor
 * move the same five strings in one fixed order.
 */
package com.bratavik.cmt.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class CreateTaskEntity implements Parcelable {
    /**
     * Android uses CREATOR to rebuild instances from a Parcel; it hands off to the Parcel
     * constructor, and newArray only allocates an array whose slots are null.
     */
    public static final Parcelable.Creator<CreateTaskEntity> CREATOR =
            new Parcelable.Creator<CreateTaskEntity>() {
                
                @Override
                public CreateTaskEntity createFromParcel(Parcel in) {
                    return new CreateTaskEntity(in);
                }
                
                @Override
                public CreateTaskEntity[] newArray(int size) {
                    return new CreateTaskEntity[size];
                }
            };
    
    @JsonProperty("ordernumber")
    private String mOrderNumber;
    
    public String getOrderNumber() {
        return mOrderNumber;
    }
    
    public void setOrderNumber(String ordernumber) {
        this.mOrderNumber = ordernumber;
    }
    
    public String getStartpoint() {
        return mStartPoint;
    }
    
    public void setStartPoint(String startpoint) {
        this.mStartPoint = startpoint;
    }
    
    public String getEndPoint() {
        return mEndPoint;
    }
    
    public void setEndPoint(String endpoint) {
        this.mEndPoint = endpoint;
    }
    
    public String getStartTime() {
        return mStartTime;
    }
    
    public void setStartTime(String starttime) {
        this.mStartTime = starttime;
    }
    
    public String getEndTime() {
        return mEndTime;
    }
    
    public void setEndTime(String endtime) {
        this.mEndTime = endtime;
    }
    
    @JsonProperty("startpoint")
    private String mStartPoint;
    
    @JsonProperty("endpoint")
    private String mEndPoint;
    
    @JsonProperty("starttime")
    private String mStartTime;
    
    @JsonProperty("endtime")
    private String mEndTime;
    
    /**
     * Leaves every field null, so Jackson can create an instance before it fills fields from JSON.
     */
    public CreateTaskEntity() {
        
    }
    
    /**
     * Reads the strings in exactly the order writeToParcel writes them: order number, start point,
     * end point, start time, end time. Reordering one side without the other would put values into
     * the wrong fields.
     */
    public CreateTaskEntity(Parcel in) {
        mOrderNumber = in.readString();
        mStartPoint = in.readString();
        mEndPoint = in.readString();
        mStartTime = in.readString();
        mEndTime = in.readString();
    }
    
    @Override
    public int describeContents() {
        // Zero declares that the parcelled form holds no file descriptors.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mOrderNumber);
        dest.writeString(mStartPoint);
        dest.writeString(mEndPoint);
        dest.writeString(mStartTime);
        dest.writeString(mEndTime);
    }
}
