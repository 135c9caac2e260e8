/*
 * Maps one row of the status_config table through ORMLite annotations and also carries that row
 * between Android components as a Parcelable. Each row describes one status step: its own code and
 * text, the previous and next codes, the next step's text, and integer flags for a refuse button,
 * photo, scan, remark, web operation, pick, sign and forced GPS, plus a regex string. Each row
 * links to a TaskStatusBaseConfigs row through the foreign project column. writeToParcel and the
 * Parcel constructor must handle the same 22 values in the same order, including mTaskType,
 * mProjectCode and mOrgRoot inherited from BaseStatusConfig.
 */
package com.bratavik.cmt.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 项目状态数据库帮助类
 */
@DatabaseTable(tableName = "status_config")
public class TaskStatusConfig extends BaseStatusConfig implements Parcelable {

    /**
     * 状态参数表名
     */
    public static final String TABLE_NAME = "status_config";

    /**
     * 状态参数表的状态码字段
     */
    public static final String COLUMN_STATUS_CODE = "statusCode";

    /**
     * 状态码的网址字段
     */
    public static final String COLUMN_WEB_OPERATE_INFO = "webOperateInfo";
    /**
     * 绑定网址操作的字段
     */
    public static final String COLUMN_BIND_WEBOPERATE = "isBindWebOperate";

    /**
     * scan提示的字段
     */
    public static final String COLUMN_SCAN_TIP = "scantip";

    /**
     * 是否已拍照字段
     */
    public static final String COLUMN_BIND_PICK = "bindPick";

    /**
     * 是否已签名字段
     */
    public static final String COLUMN_BIND_SIGN = "bindSign";

    /**
     * Holds the same string as the columnName on mIsForceGps. Like the other COLUMN_ constants, it
     * only copies the annotation value, so renaming a column means changing both places, or
     * queries built from the constant will name a column that does not exist.
     */
    public static final String COLUMN_IS_FORCE_GPS = "isForceGps";

    /**
     * Must match the columnName literal on mRegex below.
     */
    public static final String COLUMN_REGEX = "regex";

    /**
     * 是否已备注
     */
    public static final int FINISH_REMARK = 0x01;

    /**
     * 是否已签名
     */
    public static final int FINISH_SIGN = 0x02;


    /**
     * 自增ID字段
     */
    @DatabaseField(columnName = "id", generatedId = true)
    public long mDbId;

    /**
     * 状态码
     */
    @DatabaseField(columnName = "statusCode")
    private int mStatusCode;

    /**
     * 状态文字
     */
    @DatabaseField(columnName = "statusText")
    private String mStatusText;

    /**
     * 上一节点状态码
     */
    @DatabaseField(columnName = "lastStatusCode")
    private int mLastStatusCode;

    /**
     * 下一节点状态码
     */
    @DatabaseField(columnName = "nextStatusCode")
    private int mNextStatusCode;

    /**
     * 下一节点状态描述
     */
    @DatabaseField(columnName = "nextStatusText")
    private String mNextStatusText;

    /**
     * 是否含有拒绝按钮(0无1有)
     */
    @DatabaseField(columnName = "hasRefuseButton")
    private int mHasRefuseButton;

    /**
     * 拒绝按钮文字
     */
    @DatabaseField(columnName = "refuseButtonText")
    private String mRefuseButtonText;

    /**
     * 是否含有拍照按钮(0不含1含有)
     */
    @DatabaseField(columnName = "isBindPhoto")
    private int mIsBindPhoto;

    /**
     * 是否要求扫描
     */
    @DatabaseField(columnName = "isBindScan")
    private int mIsBindScan;
    /**
     * 是否含有备注(0不含1含有)
     */
    @DatabaseField(columnName = "bindremark")
    private int mBindRemark;

    /**
     * 备注数据数组
     */
    @DatabaseField(columnName = "remarktype")
    private String mRemarkTypes;

    /**
     * 是否含有网址操作(0不含1含有)
     */
    @DatabaseField(columnName = "isBindWebOperate")
    private int mIsBindWebOperate;

    /**
     * 网址的url
     */
    @DatabaseField(columnName = "webOperateInfo")
    private String mWebOperateInfo;

    /**
     * scan提示字段
     */
    @DatabaseField(columnName = "scantip")
    private String mScanTip;

    /**
     * 是否已拍照
     */
    @DatabaseField(columnName = "bindPick")
    private int mBindPick;

    /**
     * 是否已签名
     */
    @DatabaseField(columnName = "bindSign")
    private int mBindSign;

    /**
     * 项目details配置表
     */
    @DatabaseField(columnName = "project", foreign = true, foreignAutoCreate = true)
    private TaskStatusBaseConfigs mTaskStatusConfigs;

    /**
     * 是否强制打开gps
     */
    @DatabaseField(columnName = "isForceGps")
    private int mIsForceGps;

    /**
     * Stored as plain text. Nothing in this class compiles or checks it, so any string, including
     * null, is persisted and parcelled unchanged.
     */
    @DatabaseField(columnName = "regex")
    private String mRegex;


    public int getBindSign() {
        return mBindSign;
    }

    public void setBindSign(int bindSign) {
        // Any int is stored without a range check, so values other than the 0 and 1 used by the
        // flag fields are persisted as given.
        mBindSign = bindSign;
    }

    public int getBindPick() {
        return mBindPick;
    }

    public void setBindPick(int bindPick) {
        mBindPick = bindPick;
    }

    public int getIsBindWebOperate() {
        return mIsBindWebOperate;
    }

    public void setIsBindWebOperate(int bindWebOperate) {
        mIsBindWebOperate = bindWebOperate;
    }

    /**
     * 获取链接
     *
     * @return url
     */
    public String getWebOperateInfo() {
        return mWebOperateInfo;
    }

    public void setWebOperateInfo(String webOperateInfo) {
        mWebOperateInfo = webOperateInfo;
    }

    public String getRemarkTypes() {
        return mRemarkTypes;
    }

    public void setRemarkTypes(String remarkTypes) {
        mRemarkTypes = remarkTypes;
    }

    public int getBindreMark() {
        return mBindRemark;
    }

    public void setBindreMark(int bindreMark) {
        mBindRemark = bindreMark;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }

    public String getStatusText() {
        return mStatusText;
    }

    public void setStatusText(String statusText) {
        mStatusText = statusText;
    }

    public int getLastStatusCode() {
        return mLastStatusCode;
    }

    public void setLastStatusCode(int lastStatusCode) {
        mLastStatusCode = lastStatusCode;
    }

    public int getNextStatusCode() {
        return mNextStatusCode;
    }

    public void setNextStatusCode(int nextStatusCode) {
        mNextStatusCode = nextStatusCode;
    }

    public String getNextStatusText() {
        return mNextStatusText;
    }

    public void setNextStatusText(String nextStatusText) {
        mNextStatusText = nextStatusText;
    }

    public int getHasRefuseButton() {
        return mHasRefuseButton;
    }

    public void setHasRefuseButton(int hasRefuseButton) {
        mHasRefuseButton = hasRefuseButton;
    }

    public String getRefuseButtonText() {
        return mRefuseButtonText;
    }

    public void setRefuseButtonText(String refuseButtonText) {
        mRefuseButtonText = refuseButtonText;
    }

    public int getIsBindPhoto() {
        return mIsBindPhoto;
    }

    public void setIsBindPhoto(int isBindPhoto) {
        // Accepts any int. The field comment describes only 0 and 1, but nothing here rejects
        // other values.
        mIsBindPhoto = isBindPhoto;
    }

    public int getIsBindScan() {
        return mIsBindScan;
    }

    public void setIsBindScan(int isBindScan) {
        mIsBindScan = isBindScan;
    }

    /**
     * Returns the foreign TaskStatusBaseConfigs. Without foreignAutoRefresh, ORMLite fills only
     * the foreign id on a query, and an instance rebuilt from a Parcel has this field null because
     * it is never parcelled.
     */
    public TaskStatusBaseConfigs getTaskStatusConfigs() {
        return mTaskStatusConfigs;
    }

    public void setTaskStatusConfigs(TaskStatusBaseConfigs taskStatusConfigs) {
        // Because foreignAutoCreate is true, ORMLite inserts this object first when a
        // TaskStatusConfig is created while the foreign object has no id yet.
        mTaskStatusConfigs = taskStatusConfigs;
    }

    public int getIsForceGps() {
        return mIsForceGps;
    }

    public void setIsForceGps(int isForceGps) {
        mIsForceGps = isForceGps;
    }

    public String getRegex() {
        return mRegex;
    }

    public void setRegex(String regex) {
        mRegex = regex;
    }

    /**
     * ORMLite builds each queried row through this no-argument constructor and then fills the
     * fields by reflection, so this constructor has to stay.
     */
    public TaskStatusConfig() {
        super();
    }

    /**
     * Reads the values in exactly the order writeToParcel writes them. A Parcel has no field
     * names, so swapping two reads of the same type silently exchanges their values, and a type
     * mismatch shifts every read after it. mTaskStatusConfigs is not read here and stays null.
     */
    public TaskStatusConfig(final Parcel source) {
        super();
        mDbId = source.readLong();
        mStatusCode = source.readInt();
        mStatusText = source.readString();
        mLastStatusCode = source.readInt();
        mNextStatusCode = source.readInt();
        mNextStatusText = source.readString();
        mHasRefuseButton = source.readInt();
        mRefuseButtonText = source.readString();
        mIsBindPhoto = source.readInt();
        mIsBindScan = source.readInt();
        mBindRemark = source.readInt();
        mRemarkTypes = source.readString();
        mIsBindWebOperate = source.readInt();
        mWebOperateInfo = source.readString();
        // mTaskType, mProjectCode and mOrgRoot are inherited fields placed between this class's
        // own values, at positions 15, 17 and 22 of the 22-value layout.
        mTaskType = source.readString();
        mScanTip = source.readString();
        mProjectCode = source.readInt();
        mBindPick = source.readInt();
        mBindSign = source.readInt();
        mIsForceGps = source.readInt();
        mRegex = source.readString();
        mOrgRoot = source.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // This write order is the layout the Parcel constructor reads back, so a new field must be
        // added at the same position in both. mTaskStatusConfigs is left out, so a receiver gets
        // the foreign link as null.
        dest.writeLong(mDbId);
        dest.writeInt(mStatusCode);
        dest.writeString(mStatusText);
        dest.writeInt(mLastStatusCode);
        dest.writeInt(mNextStatusCode);
        dest.writeString(mNextStatusText);
        dest.writeInt(mHasRefuseButton);
        dest.writeString(mRefuseButtonText);
        dest.writeInt(mIsBindPhoto);
        dest.writeInt(mIsBindScan);
        dest.writeInt(mBindRemark);
        dest.writeString(mRemarkTypes);
        dest.writeInt(mIsBindWebOperate);
        dest.writeString(mWebOperateInfo);
        dest.writeString(mTaskType);
        dest.writeString(mScanTip);
        dest.writeInt(mProjectCode);
        dest.writeInt(mBindPick);
        dest.writeInt(mBindSign);
        dest.writeInt(mIsForceGps);
        dest.writeString(mRegex);
        // Last of the 22 values. Writing anything after it without adding a matching read at the
        // end of the constructor leaves that value unread.
        dest.writeString(mOrgRoot);
    }

    public String getScanTip() {
        return mScanTip;
    }

    public void setScanTip(final String scanTip) {
        mScanTip = scanTip;
    }

    /**
     * Android rebuilds Parcelable objects through a public static field named exactly CREATOR.
     * Renaming it or making it non-static breaks unparcelling.
     */
    public static final Parcelable.Creator<TaskStatusConfig> CREATOR = new Parcelable.Creator<TaskStatusConfig>() {

        @Override
        public TaskStatusConfig createFromParcel(final Parcel source) {
            // Delegates to the Parcel constructor, so the field order defined there is the only
            // place that decides how values are restored.
            return new TaskStatusConfig(source);
        }

        @Override
        public TaskStatusConfig[] newArray(final int size) {
            // Returns an array of the requested size whose elements all start as null.
            return new TaskStatusConfig[size];
        }
    };
}
