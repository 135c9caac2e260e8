/*
 * Holds one timeliness fine that Jackson reads from the keys punctuality_amerce_real, haspass,
 * carnum and classlinename_act plus the inherited occurrencetime. toFineInfo turns it into a
 * FineInfo record tagged with the time fine type. It is an element of the sx list in
 * FineDataEntity.
 */
package com.bratavik.cmt.entity;

import com.bratavik.cmt.database.FineInfo;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 时效罚款数据类
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class FineTimeEntity extends FineBaseEntity {

    /**
     * Every value, including the amount and the pass flag, is kept as the string received; nothing
     * is parsed here.
     */
    @JsonProperty("punctuality_amerce_real")
    private String mPunctualityAmerceReal;

    @JsonProperty("haspass")
    private String mHasPass;

    @JsonProperty("carnum")
    private String mCarNum;
    @JsonProperty("classlinename_act")
    private String mClassLineNameAct;

    public String getClassLineNameAct() {
        return mClassLineNameAct;
    }

    public void setClassLineNameAct(String classlinenameAct) {
        this.mClassLineNameAct = classlinenameAct;
    }

    public String getHasPass() {
        return mHasPass;
    }

    public void setHasPass(String hasPass) {
        this.mHasPass = hasPass;
    }

    public String getCarNum() {
        return mCarNum;
    }

    public void setCarNum(String carNum) {
        this.mCarNum = carNum;
    }

    public String getPunctualityAmerceReal() {
        return mPunctualityAmerceReal;
    }

    public void setPunctualityAmerceReal(String punctualityAmerceReal) {
        this.mPunctualityAmerceReal = punctualityAmerceReal;
    }
    
    /**
     * Creates a new FineInfo with fine type sx and copies the class line, pass flag, occurrence
     * time, car number and real amount. The action-fine fields (amerce type, standard, money) stay
     * unset, which is how the two kinds differ inside the one FineInfo type.
     */
    public FineInfo toFineInfo(){
        FineInfo fineInfo = new FineInfo();
        fineInfo.setFineType(TYPE_TIME_FINE);
        fineInfo.setClasslineNameAct(mClassLineNameAct);
        fineInfo.setHasPass(mHasPass);
        fineInfo.setOccurrenceTime(mOccurrenceTime);
        fineInfo.setCarNum(mCarNum);
        fineInfo.setPunctualityAmerceReal(mPunctualityAmerceReal);
        return fineInfo;
    }
}
