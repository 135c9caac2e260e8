/*
 * Holds a signing configuration mapped from JSON: counts, weight, volume, phone and message flags,
 * a dictionary list and two picture strings. toDao copies every field into a SignConfig database
 * object. The dictionary list is flattened into a JSON string through JsonUtils. Only the
 * annotated fields take part in JSON, under keys that often differ from the field names.
 */
package com.bratavik.cmt.entity;

import com.bratavik.cmt.database.SignConfig;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = Inclusion.NON_NULL)
public class SignConfigEntity {
	
	private static final String TAG = "SignConfigEntity";
	@JsonProperty("signtype")
    private int mSignType;
	@JsonProperty("signreason")
    private int mSignReason;
	@JsonProperty("count")
    private int mCount;
	@JsonProperty("weight")
    private int mWeight;
	@JsonProperty("volume")
    private int mVolume;
	@JsonProperty("changephone")
    private int mCanChangePhone;
	/**
	 * The JSON key is message, but the value is an int flag stored as mNeedMmsVerify.
	 */
	@JsonProperty("message")
    private int mNeedMmsVerify;
	@JsonProperty("signpeople")
	private int mSignPeople;
	@JsonProperty("dict")
    private ArrayList<DictEntity> mDictEntity;
	@JsonProperty("electronic")
	private int mElectronic;
	/**
	 * The key is spelled totailpic. It must match that spelling for the top picture to be read.
	 */
	@JsonProperty("totailpic")
	private String mTopPic;
	@JsonProperty("footerpic")
	private String mBottomPic;
	
	
    public int getSignType() {
        return mSignType;
    }

    public void setSignType(int signType) {
        this.mSignType = signType;
    }

    public int getSignReason() {
        return mSignReason;
    }

    public void setSignReason(int signReason) {
        this.mSignReason = signReason;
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

    public void setDict(ArrayList<DictEntity> entity) {
        this.mDictEntity = entity;
    }

    /**
     * Builds a new SignConfig on each call. Scalars and picture strings are copied directly,
     * mSignPeople goes to setIsShowSignPeople, and the dictionary list is serialized to text.
     */
    public SignConfig toDao() {
        SignConfig signConfig = new SignConfig();
        signConfig.setVolume(mVolume);
        signConfig.setSignType(mSignType);
        signConfig.setSignReason(mSignReason);
        signConfig.setCount(mCount);
        signConfig.setWeight(mWeight);
        signConfig.setNeedMmsVerify(mNeedMmsVerify);
        signConfig.setCanChangePhone(mCanChangePhone);
        signConfig.setElectronic(mElectronic);
        signConfig.setTopPic(mTopPic);
        signConfig.setBottomPic(mBottomPic);
        signConfig.setIsShowSignPeople(mSignPeople);
        // An IOException from serialization is logged and swallowed. The SignConfig is still
        // returned with every other field filled but its dict not set.
        try {
            signConfig.setDict(JsonUtils.toString(mDictEntity));
        } catch (IOException e) {
            LogUtils.e(TAG, "got IOException when parse DictEntity", e);
        }
        return signConfig;
    }

    public int getNeedMmsVerify() {
        return mNeedMmsVerify;
    }

    public void setNeedMmsVerify(int mNeedMmsVerify) {
        this.mNeedMmsVerify = mNeedMmsVerify;
    }

	public int getCanChangePhone() {
        return mCanChangePhone;
    }

    public void setCanChangePhone(int canChangePhone) {
        this.mCanChangePhone = canChangePhone;
    }

	public int getElectronic() {
        return mElectronic;
    }

    public void setElectronic(int electronic) {
        this.mElectronic = electronic;
    }
    
    public String getTopPic() {
		return mTopPic;
	}

	public void setTopPic(String topPic) {
		this.mTopPic = topPic;
	}

	public String getBottomPic() {
		return mBottomPic;
	}

	public void setBottomPic(String bottomPic) {
		this.mBottomPic = bottomPic;
	}
	
	public int getSignPeople() {
        return mSignPeople;
    }

    public void setSignPeople(int signpeople) {
        this.mSignPeople = signpeople;
    }
    
}
