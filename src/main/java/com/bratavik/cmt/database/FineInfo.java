/*
 * Stores fines per user in fine_info, each either an over-limit violation ("xw") or a timeliness
 * fine ("sx"), and each type has its own group of text columns. All values, amounts included, are
 * kept as strings; getDate is the one conversion, turning the occurrence time into a Date for
 * ordering.
 */
package com.bratavik.cmt.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 罚款信息表：超限违章("xw")和时效罚款("sx")两种，按用户保存
 */
@DatabaseTable(tableName = FineInfo.TABLE_NAME)
public class FineInfo {

    /**
     * 表名
     */
    public static final String TABLE_NAME = "fine_info";

    // --------------------columns--------------------------
    public static final String COLUMN_ID = "id";
    /**
     * Query by this column to load one user's fines.
     */
    public static final String COLUMN_USER_ID = "userid";

    /**
     * Format of the occurrence time, e.g. "2016-01-01 08:30:00".
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Generated when the row is created; it is 0 until then.
     */
    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private long mId;

    @DatabaseField(columnName = COLUMN_USER_ID)
    private String mUserId;

    /**
     * 罚款类型 "xw" 超限违章，"sx" 时效罚款
     */
    @DatabaseField(columnName = "fineType")
    private String mFineType;

    /**
     * 发生时间
     */
    @DatabaseField(columnName = "occurrenceTime")
    private String mOccurrenceTime;

    @DatabaseField(columnName = "carNum")
    private String mCarNum;

    // 超限违章
    @DatabaseField(columnName = "amerceType")
    private String mAmerceType;

    @DatabaseField(columnName = "standard")
    private String mStandard;

    @DatabaseField(columnName = "amerceMoney")
    private String mAmerceMoney;

    // 时效罚款
    @DatabaseField(columnName = "classlineNameAct")
    private String mClasslineNameAct;

    @DatabaseField(columnName = "hasPass")
    private String mHasPass;

    @DatabaseField(columnName = "punctualityAmerceReal")
    private String mPunctualityAmerceReal;

    /**
     * Used by ORMLite when it reads rows.
     */
    public FineInfo() {
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public String getFineType() {
        return mFineType;
    }

    public void setFineType(String fineType) {
        this.mFineType = fineType;
    }

    public String getOccurrenceTime() {
        return mOccurrenceTime;
    }

    public void setOccurrenceTime(String occurrenceTime) {
        this.mOccurrenceTime = occurrenceTime;
    }

    public String getCarNum() {
        return mCarNum;
    }

    public void setCarNum(String carNum) {
        this.mCarNum = carNum;
    }

    public String getAmerceType() {
        return mAmerceType;
    }

    public void setAmerceType(String amerceType) {
        this.mAmerceType = amerceType;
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

    public void setAmerceMoney(String amerceMoney) {
        this.mAmerceMoney = amerceMoney;
    }

    public String getClasslineNameAct() {
        return mClasslineNameAct;
    }

    public void setClasslineNameAct(String classlineNameAct) {
        this.mClasslineNameAct = classlineNameAct;
    }

    public String getHasPass() {
        return mHasPass;
    }

    public void setHasPass(String hasPass) {
        this.mHasPass = hasPass;
    }

    public String getPunctualityAmerceReal() {
        return mPunctualityAmerceReal;
    }

    public void setPunctualityAmerceReal(String punctualityAmerceReal) {
        this.mPunctualityAmerceReal = punctualityAmerceReal;
    }

    /**
     * The occurrence time as a Date, used to sort newest first. Never null: a missing or
     * unparsable time gives the epoch, so such rows sort last.
     */
    public Date getDate() {
        // A null time skips parsing, since SimpleDateFormat.parse throws on null.
        if (mOccurrenceTime != null) {
            try {
                // A new formatter is made on each call because SimpleDateFormat keeps parse state
                // and is not thread-safe, and Locale.CHINA fixes digit handling whatever the
                // device locale. The text is read in the device's default zone and the formatter
                // is lenient, so "2016-13-01 00:00:00" rolls over to 2017-01-01; any trailing text
                // after the seconds is ignored.
                return new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).parse(mOccurrenceTime);
            } catch (ParseException e) {
                // falls through to the epoch
            }
        }
        // Example: "2016/01/01" fails at the first '/' and yields 1970-01-01 00:00 UTC.
        return new Date(0);
    }
}
