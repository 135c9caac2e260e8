/*
 * ORMLite entity for the sign_config table that adds signing settings to BaseCargoConfig: a sign
 * type, a reason code, several int flags and two picture strings for the signing page. Each flag
 * is stored as a plain int. Per the doc on setIsShowSignPeople, 1 means true and any other value
 * means false. The accessors only read or write fields; no logic runs here.
 */
package com.bratavik.cmt.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * SignConfig
 */
@DatabaseTable(tableName = SignConfig.TABLE_NAME)
public class SignConfig extends BaseCargoConfig {

    /**
     * table name
     */
    public static final String TABLE_NAME = "sign_config";

    /**
     * Value that marks an int flag as on. The sign-people setter's doc treats any other value, for
     * example 2 or 0, as false, so compare with TRUE instead of testing for non-zero.
     */
    public static final int TRUE = 1;

    /**
     * 签收类型
     */
    @DatabaseField(columnName = "signType")
    private int mSignType;

    /**
     * 不签收的原因
     */
    @DatabaseField(columnName = "signReason")
    private int mSignReason;

    /**
     * 是否短信验证
     */
    @DatabaseField(columnName = "needVerify")
    private int mNeedMmsVerify;

    /**
     * 是否可修改收货人手机号码
     */
    @DatabaseField(columnName = "canChangePhone")
    private int mCanChangePhone;

    /**
     * 是否支持电子签收
     */
    @DatabaseField(columnName = "electronic")
    private int mElectronic;

    /**
     * 签收页面上方的图片
     */
    @DatabaseField(columnName = "top_pic")
    private String mTopPic;

    /**
     * 签收页面下方的图片
     */
    @DatabaseField(columnName = "bottom_pic")
    private String mBottomPic;

    /**
     * 是否显示签收人信息
     */
    @DatabaseField(columnName = "sign_people")
    private int mIsShowSignPeople;

    // --------------------columns--------------------------
    public static final String COLUMN_TOP_PIC = "top_pic";
    public static final String COLUMN_BOTTOM_PIC = "bottom_pic";
    public static final String COLUMN_NEED_VERIFY = "needVerify";
    public static final String COLUMN_CAN_CHANGE_PHONE = "canChangePhone";
    public static final String COLUMN_IS_SHOW_SIGN_PEOPLE = "sign_people";
    public static final String COLUMN_ELECTRONIC = "electronic";

    // --------------------columns end--------------------------

    /**
     * 获取签收类型
     * 
     */
    public int getSignType() {
        // Returns the raw stored code; no check or mapping is applied.
        return mSignType;
    }

    /**
     * 设置签收类型
     * 
     */
    public void setSignType(int signType) {
        this.mSignType = signType;
    }

    /**
     * 获取签收失败原因
     * 
     */
    public int getSignReason() {
        return mSignReason;
    }

    /**
     * 设置签收失败原因
     * 
     */
    public void setSignReason(int signReason) {
        this.mSignReason = signReason;
    }

    /**
     * 获取是否短信需要验证
     */
    public int getNeedMmsVerify() {
        // Flag stored in the needVerify column; see TRUE for how to read it.
        return mNeedMmsVerify;
    }

    /**
     * 设置是否需要短信验证
     * 
     */
    public void setNeedMmsVerify(int needMmsVerify) {
        this.mNeedMmsVerify = needMmsVerify;
    }

    /**
     * 获取是否可以修改手机号
     * 
     */
    public int getCanChangePhone() {
        return mCanChangePhone;
    }

    /**
     * 设置是否可以修改手机号
     * 
     */
    public void setCanChangePhone(int canChangePhone) {
        this.mCanChangePhone = canChangePhone;
    }

    /**
     * 获取是否支持电子签收
     * 
     */
    public int getElectronic() {
        return mElectronic;
    }

    /**
     * 设置是否支持电子签收
     * 
     */
    public void setElectronic(int electronic) {
        this.mElectronic = electronic;
    }

    /**
     * 获取签收页面上方图片
     * 
     */
    public String getTopPic() {
        // Returned exactly as stored in top_pic; this class does not check its format.
        return mTopPic;
    }

    /**
     * 设置签收页面上方图片
     * 
     */
    public void setTopPic(String topPic) {
        this.mTopPic = topPic;
    }

    /**
     * 获取签收页面下方图片
     * 
     */
    public String getBottomPic() {
        return mBottomPic;
    }

    /**
     * 设置签收页面下方图片
     * 
     */
    public void setBottomPic(String bottomPic) {
        this.mBottomPic = bottomPic;
    }

    /**
     * 是否显示签收人信息
     */
    public int getIsShowSignPeople() {
        return mIsShowSignPeople;
    }

    /**
     * 设置是否显示签收人信息
     * 
     * @param signPeople 1 true,其他false
     */
    public void setIsShowSignPeople(int signPeople) {
        // Any int is accepted and stored unchanged, with no range check.
        this.mIsShowSignPeople = signPeople;
    }

}
