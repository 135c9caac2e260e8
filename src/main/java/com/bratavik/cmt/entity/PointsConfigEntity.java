/*
 * Holds a points configuration as it arrives in JSON and converts it into the database
 * PointsConfig object through toDao. For each of the start and end sides it keeps a text pattern,
 * a scan tip, a button label and int flags. Jackson fills the private fields directly through
 * their @JsonProperty keys, while the getters and setters serve the rest of the app. Callers
 * deserialize first and then call toDao to get a storable copy.
 */
package com.bratavik.cmt.entity;

import com.bratavik.cmt.database.PointsConfig;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Getter and setter detection is off, so Jackson binds only the annotated fields, and renaming an
 * accessor never changes the JSON. NON_NULL drops null Strings on output, but the int flags are
 * always written because a primitive cannot be null.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PointsConfigEntity {

    /**
     * The JSON key differs from the field name: "startrulescantip" fills mStartRegex, and
     * "endrulescantip" below fills mEndRegex, so match keys by the annotation, not by the field.
     */
    @JsonProperty("startrulescantip")
    private String mStartRegex;

    @JsonProperty("endrulescantip")
    private String mEndRegex;
    
    @JsonProperty("startbutton")
    private int mHasStartButton;

    @JsonProperty("starttext")
    private String mStartBtnText;

    @JsonProperty("endbutton")
    private int mHasEndButton;

    @JsonProperty("endtext")
    private String mEndBtnText;

    @JsonProperty("startbindphoto")
    private int mIsStartBindPhoto;

    @JsonProperty("startbindscan")
    private int mIsStartBindScan;

    @JsonProperty("endbindphoto")
    private int mIsEndBindPhoto;

    @JsonProperty("endbindscan")
    private int mIsEndBindScan;
    
    @JsonProperty("startscantip")
    private String mStartScanTip;

    @JsonProperty("endscantip")
    private String mEndScanTip;

    /**
     * These are the values for the int flag fields: 0 for off and 1 for on. A number outside that
     * range is stored unchanged, since nothing here checks it.
     */
    public static final int FALSE = 0;
    public static final int TURE = 1;

    public int getHasStartButton() {
        return mHasStartButton;
    }

    public void setHasStartButton(int hasStartButton) {
        this.mHasStartButton = hasStartButton;
    }

    public String getStartBtnText() {
        return mStartBtnText;
    }

    public void setStartBtnText(String startBtnText) {
        this.mStartBtnText = startBtnText;
    }

    public int getHasEndButton() {
        return mHasEndButton;
    }

    public void setHasEndButton(int hasEndButton) {
        this.mHasEndButton = hasEndButton;
    }

    public String getEndBtnText() {
        return mEndBtnText;
    }

    public void setEndBtnText(String endBtnText) {
        this.mEndBtnText = endBtnText;
    }

    public int getIsStartBindPhoto() {
        return mIsStartBindPhoto;
    }

    public void setIsStartBindPhoto(int isStartBindPhoto) {
        this.mIsStartBindPhoto = isStartBindPhoto;
    }

    public int getIsStartBindScan() {
        return mIsStartBindScan;
    }

    public void setIsStartBindScan(int isStartBindScan) {
        this.mIsStartBindScan = isStartBindScan;
    }

    public int getIsEndBindPhoto() {
        return mIsEndBindPhoto;
    }

    public void setIsEndBindPhoto(int isEndBindPhoto) {
        this.mIsEndBindPhoto = isEndBindPhoto;
    }

    public int getIsEndBindScan() {
        return mIsEndBindScan;
    }

    public void setIsEndBindScan(int isEndBindScan) {
        this.mIsEndBindScan = isEndBindScan;
    }

    public String getStartScanTip() {
        return mStartScanTip;
    }

    public void setStartScanTip(String startScanTip) {
        this.mStartScanTip = startScanTip;
    }

    public String getEndScanTip() {
        return mEndScanTip;
    }

    public void setEndScanTip(String endScanTip) {
        this.mEndScanTip = endScanTip;
    }

    public String getStartRegex() {
        return mStartRegex;
    }

    public void setStartRegex(String startRegex) {
        this.mStartRegex = startRegex;
    }

    public String getEndRegex() {
        return mEndRegex;
    }

    public void setEndRegex(String endRegex) {
        this.mEndRegex = endRegex;
    }

    /**
     * Builds a new PointsConfig and copies each of the twelve fields one by one. A field added to
     * this class also needs its own line here, or it will not reach the database object.
     */
    public PointsConfig toDao() {
        PointsConfig pointsConfig = new PointsConfig();
        pointsConfig.setEndBtnText(this.mEndBtnText);
        pointsConfig.setHasEndButton(this.mHasEndButton);
        pointsConfig.setHasStartButton(this.mHasStartButton);
        pointsConfig.setStartBtnText(this.mStartBtnText);
        pointsConfig.setIsStartBindPhoto(this.mIsStartBindPhoto);
        pointsConfig.setIsStartBindScan(this.mIsStartBindScan);
        pointsConfig.setIsEndBindPhoto(this.mIsEndBindPhoto);
        pointsConfig.setIsEndBindScan(this.mIsEndBindScan);
        pointsConfig.setStartScanTip(this.mStartScanTip);
        pointsConfig.setEndScanTip(this.mEndScanTip);
        pointsConfig.setStartRegex(this.mStartRegex);
        pointsConfig.setEndRegex(this.mEndRegex);
        return pointsConfig;
    }
}
