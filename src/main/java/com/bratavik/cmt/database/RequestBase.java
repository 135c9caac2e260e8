/*
 * Supplies the generated id and status columns that every upload-request table inherits, since
 * ORMLite maps fields of a superclass into each subclass table. Status holds one of the STATUS_*
 * codes (1 to 9), and the two shared column names let queries filter any subclass by key or
 * status.
 */
package com.bratavik.cmt.database;

import com.j256.ormlite.field.DatabaseField;

/**
 * 数据库表request group需要继承的父类
 */
public class RequestBase {
    /**
     * Subclasses inherit these names together with the fields, so the same constants work on the
     * request table and on the other tables that extend this class.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_STATUS = "status";

    /**
     * 0/1 values for int flag columns, the same as the 1/0 convention of RequestEntity's isMain.
     */
    public static final int FALSE = 0;
    public static final int TURE = 1;
    /**
     * 等待被上传
     */
    public static final int STATUS_WAIT_UPLOAD = 1;
    /**
     * 上传中
     */
    public static final int STATUS_UPLOADING = 2;
    /**
     * 上传完成
     */
    public static final int STATUS_UPLOAD_FINISH = 3;
    /**
     * 上传失败(网络失败)
     */
    public static final int STATUS_UPLOAD_FAILED = 4;
    /**
     * 上传失败（接口业务失败).后台删除或关闭
     */
    public static final int STATUS_UPLOAD_CODE_FAILED = 5;
    /**
     * 上传失败(登录失败)
     */
    public static final int STATUS_CODE_1006 = 9;
    /**
     * 终端上传时状态，代表首次上传和重新上传
     */
    public static final int STATUS_UPLOAD_CODE_REPORTED = 6;
    /**
     * 终端上传时状态，代表状态被删除或关闭
     */
    public static final int STATUS_UPLOAD_CODE_CLOSED = 7;
    /**
     * 终端上传时状态，代表已经被标记上传失败
     */
    public static final int STATUS_UPLOAD_CODE_MARKED_FAILED = 8;
    /**
     * The key is generated on create and written back into the field.
     */
    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private long mId;
    /**
     * Starts at 0, which matches none of the STATUS_* codes, until setStatus is called.
     */
    @DatabaseField(columnName = COLUMN_STATUS)
    private int mStatus;

    public int getStatus() {
        return mStatus;
    }

    /**
     * Any int is stored; nothing keeps the value to the defined codes.
     */
    public void setStatus(int status) {
        this.mStatus = status;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }
}
