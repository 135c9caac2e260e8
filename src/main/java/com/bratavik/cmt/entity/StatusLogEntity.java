/*
 * Describes one entry in a task status log: the status code and text, when it happened, who
 * reported it, a scan code, a button label, an app URL, a cargo flag and status, and a list of
 * photos. The JSON keys are kept in private compile-time constants, because annotation values must
 * be constants. Nothing here converts the entry to a database object.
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
public class StatusLogEntity {
    private static final String STATUS_TEXT = "statustext";
    private static final String STATUS_CODE = "statuscode";
    private static final String OPERATION_TIME = "operationtime";
    private static final String PHOTO_LIST = "photolist";
    private static final String SCAN_CODE = "scancode";
    private static final String STATUS_BUTTON = "statusbutton";
    /**
     * The key updateuser is stored as mReporter, which is why setReporter takes a parameter named
     * updateUser.
     */
    private static final String REPORTER = "updateuser";
    private static final String APP_URL = "appurl";
    
    @JsonProperty("cargoflag")
    private int mCargoFlag;
    /**
     * A nested object read from the cargostatus key. It is null when the key is absent.
     */
    @JsonProperty("cargostatus")
    private CargoStatusEntity mCargoStatus;
    @JsonProperty(STATUS_CODE)
    private int mStatusCode;
    @JsonProperty(STATUS_TEXT)
    private String mStatusText;
    @JsonProperty(OPERATION_TIME)
    private String mOperationTime;
    /**
     * Each element is a StatusLogPhotoEntity with its own URL, time and thumbnail. The list is
     * null rather than empty when photolist is missing.
     */
    @JsonProperty(PHOTO_LIST)
    private ArrayList<StatusLogPhotoEntity> mPhotoList;
    @JsonProperty(SCAN_CODE)
    private String mScanCode;
    @JsonProperty(STATUS_BUTTON)
    private String mStatusButton;
    @JsonProperty(REPORTER)
    private String mReporter;
    @JsonProperty(APP_URL)
    private String mAppUrl;

    public int getCargoFlag() {
        return mCargoFlag;
    }

    public void setCargoFlag(int cargoFlag) {
        this.mCargoFlag = cargoFlag;
    }
    
    public CargoStatusEntity getCargoStatus() {
        return mCargoStatus;
    }

    public void setCargoStatus(CargoStatusEntity cargoStatus) {
        this.mCargoStatus = cargoStatus;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(int statusCode) {
        this.mStatusCode = statusCode;
    }

    public String getStatusText() {
        return mStatusText;
    }

    public void setStatusText(String statusText) {
        this.mStatusText = statusText;
    }

    public String getOperationTime() {
        return mOperationTime;
    }

    public void setOperationTime(String operationTime) {
        this.mOperationTime = operationTime;
    }

    public ArrayList<StatusLogPhotoEntity> getPhotoList() {
        return mPhotoList;
    }

    public void setPhotoList(ArrayList<StatusLogPhotoEntity> photoList) {
        this.mPhotoList = photoList;
    }

    public String getScanCode() {
        return mScanCode;
    }

    public void setScanCode(String scanCode) {
        this.mScanCode = scanCode;
    }

    public String getStatusButton() {
        return mStatusButton;
    }

    public void setStatusButton(String statusButton) {
        this.mStatusButton = statusButton;
    }

    public String getReporter() {
        return mReporter;
    }

    public void setReporter(String updateUser) {
        this.mReporter = updateUser;
    }
    
    public String getAppUrl() {
        return mAppUrl;
    }

    public void setAppUrl(String appUrl) {
        this.mAppUrl = appUrl;
    }
}
