/*
 * Stores one point-reporting flow configuration in the pointsConfig table on top of the
 * BaseStatusConfig columns. Each row links to a TaskStatusBaseConfigs through the foreign
 * "project" column. The flow has a start side and an end side, and each side has its own presence
 * flag, button text, scan and photo bindings, scan tip and regex. Flags are ints, not booleans.
 * The public column constants let queries select the tip and regex columns by name.
 */
package com.bratavik.cmt.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 上报报点流程相关配置
 */
@DatabaseTable(tableName = PointsConfig.TABLE_NAME)
public class PointsConfig extends BaseStatusConfig {
    /**
     * 报点类的表名
     */
    public static final String TABLE_NAME = "pointsConfig";
    /**
     * 起点二维码扫码提示的字段名
     */
    public static final String COLUMN_START_SCAN_TIP = "startScanTip";
    /**
     * 终点二维码扫码提示的字段名
     */
    public static final String COLUMN_END_SCAN_TIP = "endScanTip";
    /**
     * 起点二维码扫码正则表达式的字段名
     */
    public static final String COLUMN_START_REGEX = "startRegex";
    /**
     * 终点二维码扫码正则表达式的字段名
     */
    public static final String COLUMN_END_REGEX = "endRegex";
    /**
     * 报点相关配置的id
     */
    @DatabaseField(columnName = "id", generatedId = true)
    public long mId;

    /**
     * 投影关系
     */
    @DatabaseField(columnName = "project", foreign = true, foreignAutoCreate = true)
    private TaskStatusBaseConfigs mTaskStatusConfigs;

    /**
     * 是否有起点按钮
     */
    @DatabaseField(columnName = "hasStartBtn")
    private int mHasStartButton;
    /**
     * 定义起点按钮的文字
     */
    @DatabaseField(columnName = "startBtnText")
    private String mStartBtnText;
    /**
     * 是否有终点按钮
     */
    @DatabaseField(columnName = "hasEndBtn")
    private int mHasEndButton;
    /**
     * 定义终点按钮的文字
     */
    @DatabaseField(columnName = "endBtnText")
    private String mEndBtnText;
    /**
     * 终点按钮是否绑定二维码
     */
    @DatabaseField(columnName = "isEndBindScan")
    private int mIsEndBindScan;
    /**
     * 终点按钮是否支持拍照
     */
    @DatabaseField(columnName = "isEndBindPhoto")
    private int mIsEndBindPhoto;
    /**
     * 起点按钮是否绑定二维码
     */
    @DatabaseField(columnName = "isStartBindScan")
    private int mIsStartBindScan;
    /**
     * 起点按钮是否支持拍照
     */
    @DatabaseField(columnName = "isStartBindPhoto")
    private int mIsStartBindPhoto;
    /**
     * 起点二维码扫码提示
     */
    @DatabaseField(columnName = COLUMN_START_SCAN_TIP)
    private String mStartScanTip;
    /**
     * 终点二维码扫码提示
     */
    @DatabaseField(columnName = COLUMN_END_SCAN_TIP)
    private String mEndScanTip;
    /**
     * 起点String类型的正则表达式
     */
    @DatabaseField(columnName = COLUMN_START_REGEX)
    private String mStartRegex;
    /**
     * 终点String类型的正则表达式
     */
    @DatabaseField(columnName = COLUMN_END_REGEX)
    private String mEndRegex;

    /**
     * The link is a plain foreign field, so when this row is read ORMLite fills only the id of the
     * returned object; its other fields keep default values until that object is refreshed.
     */
    public TaskStatusBaseConfigs getTaskStatusConfigs() {
        return mTaskStatusConfigs;
    }

    /**
     * Because of foreignAutoCreate, a parent whose id is still unset is inserted first when this
     * row is created, and its new id is then stored in the project column.
     */
    public void setTaskStatusConfigs(TaskStatusBaseConfigs taskStatusConfigs) {
        this.mTaskStatusConfigs = taskStatusConfigs;
    }

    /**
     * An int flag; this class does not decide which value means the button is shown. It returns
     * whatever was stored, and 0 when nothing was set.
     */
    public int getHasStartButton() {
        return mHasStartButton;
    }

    public void setHasStartButton(int hasStartButton) {
        this.mHasStartButton = hasStartButton;
    }

    /**
     * Text for the start button; null when never set.
     */
    public String getStartBtnText() {
        return mStartBtnText;
    }

    public void setStartBtnText(String startBtnText) {
        this.mStartBtnText = startBtnText;
    }

    /**
     * The end-side counterpart of the start flag, with the same 0 default and no range check.
     */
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

    /**
     * Pairs with mEndScanTip and mEndRegex, which hold the prompt and the pattern for the end-side
     * scan.
     */
    public int getIsEndBindScan() {
        return mIsEndBindScan;
    }

    public void setIsEndBindScan(int isEndBindScan) {
        this.mIsEndBindScan = isEndBindScan;
    }

    /**
     * The photo binding is separate from the scan binding, so one end button can carry both,
     * either one or neither.
     */
    public int getIsEndBindPhoto() {
        return mIsEndBindPhoto;
    }

    public void setIsEndBindPhoto(int isEndBindPhoto) {
        this.mIsEndBindPhoto = isEndBindPhoto;
    }

    /**
     * Pairs with mStartScanTip and mStartRegex on the start side.
     */
    public int getIsStartBindScan() {
        return mIsStartBindScan;
    }

    public void setIsStartBindScan(int isStartBindScan) {
        this.mIsStartBindScan = isStartBindScan;
    }

    public int getIsStartBindPhoto() {
        return mIsStartBindPhoto;
    }

    public void setIsStartBindPhoto(int isStartBindPhoto) {
        this.mIsStartBindPhoto = isStartBindPhoto;
    }

    /**
     * Stored in the column named by COLUMN_START_SCAN_TIP.
     */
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

    /**
     * The pattern is kept as text and is not compiled or validated here, so a malformed expression
     * is stored as it is.
     */
    public String getStartRegex() {
        return mStartRegex;
    }

    public void setStartRegex(String startRegex) {
        this.mStartRegex = startRegex;
    }

    /**
     * Like the start regex, this is stored unchanged in the column named by COLUMN_END_REGEX.
     */
    public String getEndRegex() {
        return mEndRegex;
    }

    public void setEndRegex(String endRegex) {
        this.mEndRegex = endRegex;
    }
}
