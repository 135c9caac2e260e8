/*
 * Holds one overlimit violation fine that Jackson reads from the keys amercetype, carnum, standard
 * and amerce_money plus the inherited occurrencetime. toFineInfo turns it into a FineInfo record
 * tagged with the action fine type. It appears as an element of the xw list in FineDataEntity.
 */
package com.bratavik.cmt.entity;

import com.bratavik.cmt.database.FineInfo;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 超限违章数据类
 *
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class FineActionEntity extends FineBaseEntity {
    /**
     * These fields bind through their JsonProperty names because getter and setter detection is
     * off for this class.
     */
    @JsonProperty("amercetype")
    private String mAmerceType;

    @JsonProperty("carnum")
    private String mCarNum;

    @JsonProperty("standard")
    private String mStandard;
    @JsonProperty("amerce_money")
    private String mAmerceMoney;

    public String getCarNum() {
        return mCarNum;
    }

    public void setCarNum(String carnum) {
        this.mCarNum = carnum;
    }

    public String getAmerceType() {
        return mAmerceType;
    }

    public void setAmerceType(String amercetype) {
        this.mAmerceType = amercetype;
    }

    public String getStandard() {
        return mStandard;
    }

    public void setStandard(String standard) {
        this.mStandard = standard;
    }

    public String getAmerceMoney() {
        return mAmerceMoney;
    }

    public void setAmerceＭoney(String amerceＭoney) {
        this.mAmerceMoney = amerceＭoney;
    }
    
    /**
     * Builds a new FineInfo with fine type xw and copies the amerce type, standard, occurrence
     * time, car number and amount; time-fine fields such as the pass flag are left unset.
     */
    public FineInfo toFineInfo(){
        FineInfo fineInfo = new FineInfo();
        fineInfo.setFineType(TYPE_ACTION_FINE);
        fineInfo.setAmerceType(mAmerceType);
        fineInfo.setStandard(mStandard);
        fineInfo.setOccurrenceTime(mOccurrenceTime);
        fineInfo.setCarNum(mCarNum);
        fineInfo.setAmerceMoney(mAmerceMoney);
        return fineInfo;
    }

}
