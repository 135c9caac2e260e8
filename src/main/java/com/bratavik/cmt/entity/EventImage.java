/*
 * Carries an image path and a photo time between Android components as a Parcelable, and compares
 * images by path.
 */
package com.bratavik.cmt.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class EventImage implements Parcelable {

    private String mImagePath;
    private String mPhotoTime;

    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String mImagePath) {
        this.mImagePath = mImagePath;
    }

    public EventImage(String imagePath, String photoTime) {
        this.mImagePath = imagePath;
        this.mPhotoTime = photoTime;
    }

    private String getPhotoTime() {
        return mPhotoTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds an instance by reading the one string that writeToParcel writes. The two methods
     * must handle the same fields in the same order.
     */
    public EventImage(Parcel source) {
        mImagePath = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mImagePath);
    }

    /**
     * Android calls createFromParcel when reading an EventImage out of a Bundle or Intent.
     */
    public static final Parcelable.Creator<EventImage> CREATOR = new Parcelable.Creator<EventImage>() {

        @Override
        public EventImage createFromParcel(Parcel source) {

            return new EventImage(source);
        }

        @Override
        public EventImage[] newArray(int size) {

            return new EventImage[size];
        }
    };

    /**
     * Two images are equal when their image paths are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return ((EventImage) o).getImagePath().equals(mImagePath);
    }

}
