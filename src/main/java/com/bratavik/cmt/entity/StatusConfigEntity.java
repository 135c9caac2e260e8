/*
 * Holds the configuration of one task status as received in JSON. It covers the status codes and
 * texts, refuse-button and remark settings, photo and scan binding, a scan rule and tip, and
 * nested pick, sign, web-operate and pay-type entities. toDao flattens it into a TaskStatusConfig
 * row. Scalars are copied as they are. The remark types and web-operate info become JSON strings.
 * The pick, sign and pay-type entities are not copied, only the bindpick and bindsign flags.
 */
package com.bratavik.cmt.entity;

import com.bratavik.cmt.database.TaskStatusConfig;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

/**
 * Jackson maps only the annotated fields. Accessor names such as setWebOperateInfo have no effect
 * on the JSON keys.
 */
@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = Inclusion.NON_NULL)
public class StatusConfigEntity {
    private static final String TAG = "StatusConfigEntity";

	/**
	 * Nested objects are deserialized from their own JSON objects. A missing key leaves the field
	 * null.
	 */
	@JsonProperty("pickconfig")
    private PickConfigEntity mPickConfigEntity;   
	@JsonProperty("bindsign")
    private int mBindSign;
	@JsonProperty("bindpick")
    private int mBindPick;
	/**
	 * Read from the key bindwycz and passed to setIsBindWebOperate in toDao.
	 */
	@JsonProperty("bindwycz")
    private int mBindWebOperate;
	/**
	 * Kept only on this object. toDao does not call SignConfigEntity.toDao, so the sign details
	 * never reach TaskStatusConfig.
	 */
	@JsonProperty("signconfig")
    private SignConfigEntity mSignConfigEntity;
	@JsonProperty("wyczinfo")
    private WebOperateEntity mWebOperateInfo;
	/**
	 * A list of remark labels that toDao stores as a single JSON text value.
	 */
	@JsonProperty("remarktype")
    private List<String> mRemarkTypes;
	@JsonProperty("bindremark")
    private int mBindreMark;
	@JsonProperty("statuscode")
    private int mStatusCode;
	@JsonProperty("statustext")
    private String mStatusText;
	@JsonProperty("lastcode")
	private int mLastStatusCode;
	@JsonProperty("nextcode")
	private int mNextStatusCode;
	@JsonProperty("nexttext")
	private String mNextStatusText;
	@JsonProperty("refusebutton")
	private int mHasRefuseButton;
	@JsonProperty("refusetext")
	private String mRefuseButtonText;
	@JsonProperty("bindphoto")
	private int mIsBindPhoto;
	@JsonProperty("bindscan")
	private int mIsBindScan;
	/**
	 * The key scantiprule fills mRegex, and toDao passes it on through setRegex.
	 */
	@JsonProperty("scantiprule")
	private String mRegex;
	@JsonProperty("paytypeconfig")
	private PayTypeConfigEntity mPayTypeConfigEntity;
	
	public static final int FALSE = 0;
    /**
     * Named TURE as it stands, with the value 1, the counterpart of FALSE for the int flag fields.
     */
    public static final int TURE = 1;
    /**
     * Declared after the constants but mapped like the other fields, under scantip.
     */
    @JsonProperty("scantip")
    private String mScanTip;

    public PickConfigEntity getPickConfigEntity() {
        return mPickConfigEntity;
    }

    public void setPickConfigEntity(PickConfigEntity entity) {
        this.mPickConfigEntity = entity;
    }

    public SignConfigEntity getSignConfigEntity() {
        return mSignConfigEntity;
    }

    public void setSignConfigEntity(SignConfigEntity entity) {
        this.mSignConfigEntity = entity;
    }
    
    public int getBindSign() {
        return mBindSign;
    }

    public void setBindSign(int bindSign) {
        this.mBindSign = bindSign;
    }

    public int getBindPick() {
        return mBindPick;
    }

    public void setBindPick(int bindPick) {
        this.mBindPick = bindPick;
    }
    
    public int getBindWebOperate() {
        return mBindWebOperate;
    }

    public void setBindWebOperate(int bindWebOperate) {
        this.mBindWebOperate = bindWebOperate;
    }

    public WebOperateEntity getWebOperateInfo() {
        return mWebOperateInfo;
    }

    public void setWebOperateInfo(WebOperateEntity webOperateInfo) {
        this.mWebOperateInfo = webOperateInfo;
    }

    public List<String> getRemarkTypes() {
        return mRemarkTypes;
    }

    public void setRemarkTypes(List<String> mRemarkTypes) {
        this.mRemarkTypes = mRemarkTypes;
    }

    public int getBindreMark() {
        return mBindreMark;
    }

    public void setBindreMark(int bindreMark) {
        this.mBindreMark = bindreMark;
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

    public int getLastStatusCode() {
        return mLastStatusCode;
    }

    public void setLastStatusCode(int lastStatusCode) {
        this.mLastStatusCode = lastStatusCode;
    }

    public int getNextStatusCode() {
        return mNextStatusCode;
    }

    public void setNextStatusCode(int nextStatusCode) {
        this.mNextStatusCode = nextStatusCode;
    }

    public String getNextStatusText() {
        return mNextStatusText;
    }

    public void setNextStatusText(String nextStatusText) {
        this.mNextStatusText = nextStatusText;
    }

    public int getHasRefuseButton() {
        return mHasRefuseButton;
    }

    public void setHasRefuseButton(int hasRefuseButton) {
        this.mHasRefuseButton = hasRefuseButton;
    }

    public String getRefuseButtonText() {
        return mRefuseButtonText;
    }

    public void setRefuseButtonText(String refuseButtonText) {
        this.mRefuseButtonText = refuseButtonText;
    }
    
    public int getIsBindPhoto() {
		return mIsBindPhoto;
	}

	public void setIsBindPhoto(int isBindPhoto) {
		this.mIsBindPhoto = isBindPhoto;
	}

	public int getIsBindScan() {
		return mIsBindScan;
	}

	public void setIsBindScan(int isBindScan) {
		this.mIsBindScan = isBindScan;
	}

	public String getRegex() {
		return mRegex;
	}

	public void setRegex(String regex) {
		this.mRegex = regex;
	}

    /**
     * Returns a new TaskStatusConfig on each call. Nested entities are either converted to strings
     * or dropped, so the result can be stored as flat columns.
     */
    public TaskStatusConfig toDao() {
        TaskStatusConfig statusConfig = new TaskStatusConfig();
        statusConfig.setIsBindScan(mIsBindScan);
        statusConfig.setIsBindPhoto(mIsBindPhoto);
        statusConfig.setHasRefuseButton(mHasRefuseButton);
        statusConfig.setLastStatusCode(mLastStatusCode);
        statusConfig.setNextStatusCode(mNextStatusCode);
        statusConfig.setNextStatusText(mNextStatusText);
        statusConfig.setRefuseButtonText(mRefuseButtonText);
        statusConfig.setStatusCode(mStatusCode);
        statusConfig.setStatusText(mStatusText);
        statusConfig.setBindreMark(mBindreMark);
        statusConfig.setIsBindWebOperate(mBindWebOperate);
        statusConfig.setScanTip(mScanTip);
        statusConfig.setRegex(mRegex);
        try {
            // Both conversions share one try block. If the remark list throws, the web-operate
            // line is skipped and both fields stay unset. The log message names remark types even
            // when the web-operate call fails.
            statusConfig.setRemarkTypes(JsonUtils.toString(mRemarkTypes));
            statusConfig.setWebOperateInfo(JsonUtils.toString(mWebOperateInfo));
        } catch (IOException e) {
            LogUtils.e(TAG, "got IOException when toString remark types", e);
        }
        // Set after the try block, so these two flags are copied even when serialization failed.
        statusConfig.setBindPick(mBindPick);
        statusConfig.setBindSign(mBindSign);
        return statusConfig ;
    }

    public String getScanTip() {
        return mScanTip;
    }

    public void setScanTip(String mScanTip) {
        this.mScanTip = mScanTip;
    }
    
    public PayTypeConfigEntity getPayTypeConfigEntity() {
		return mPayTypeConfigEntity;
	}

	public void setPayTypeConfigEntity(PayTypeConfigEntity entity) {
		this.mPayTypeConfigEntity = entity;
	}
    
}
