/*
 * Records one queued upload request in the request table; the key and upload status come from
 * RequestBase. A request carries either string parameters (TYPE_STRING) or a file given by
 * filePath and fileKey (TYPE_FILE). It links to a RequestGroup through the public foreign group
 * field, and with foreignAutoCreate an unsaved group is inserted when the request is created.
 * isMain marks the main node of a batch upload; responseCode and thumbnail hold the result and a
 * preview path.
 */
package com.bratavik.cmt.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 上传数据的表Request
 *
 */
@DatabaseTable(tableName = RequestEntity.TABLE_NAME)
public class RequestEntity extends RequestBase {
    public static final String TABLE_NAME = "request";
    /**
     * 数据类型 字符串
     */
    public static final int TYPE_STRING = 1;
    /**
     * 数据类型 文件
     */
    public static final int TYPE_FILE = 2;
    /**
     * These names match the annotations below, so queries can filter requests by type, response
     * code or thumbnail.
     */
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_RESPONSE_CODE = "responseCode";
    public static final String COLUMN_THUMBNAIL = "thumbnail";
    /**
     * 对应的请求URL
     */
    @DatabaseField(columnName = "url")
    private String mUrl;
    /**
     * 请求参数
     */
    @DatabaseField(columnName = "params")
    private String mParams;
    /**
     * 数据类型
     */
    @DatabaseField(columnName = COLUMN_TYPE)
    private int mType;

    /**
     * 描述内容，用来辅助显示
     */
    @DatabaseField(columnName = "description")
    private String mDescription;

    /**
     * 当类型为文件的时候，该字段存储文件路径
     */
    @DatabaseField(columnName = "filePath")
    private String mFilePath;

    /**
     * 当类型为文件的时候，该字段存储上传HTTP中file字段名
     */
    @DatabaseField(columnName = "fileKey")
    private String mFileKey;

    /**
     * 用于区分是否是分批上传中的主要节点 1为主要节点 0非主要节点
     */
    @DatabaseField(columnName = "isMain")
    private int mIsMain;

    /**
     * 关联的父节点
     */
    @DatabaseField(columnName = "group", foreign = true, foreignAutoCreate = true)
    public RequestGroup group;
    /**
     * 返回码
     */
    @DatabaseField(columnName = COLUMN_RESPONSE_CODE)
    private int mResponseCode;
    /**
     * 缩略图地址
     */
    @DatabaseField(columnName = COLUMN_THUMBNAIL)
    private String mThumbnail;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    /**
     * The request parameters are kept as one string; this class does not encode or parse them.
     */
    public String getParams() {
        return mParams;
    }

    public void setParams(String params) {
        this.mParams = params;
    }

    /**
     * TYPE_STRING (1) or TYPE_FILE (2); an unset type reads as 0, which is neither.
     */
    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    /**
     * Used only when the type is TYPE_FILE; nothing here checks that a file request has a path.
     */
    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    /**
     * The form field name under which the file at filePath is sent; it matters only for file
     * requests.
     */
    public String getFileKey() {
        return mFileKey;
    }

    public void setFileKey(String fileKey) {
        this.mFileKey = fileKey;
    }

    /**
     * Returns an int, not a boolean; 1 marks a main node and 0 any other, the same values as
     * RequestBase TURE and FALSE.
     */
    public int isMain() {
        return mIsMain;
    }

    public void setMain(int isMain) {
        this.mIsMain = isMain;
    }

    /**
     * 0 until a response is recorded.
     */
    public int getResponseCode() {
        return mResponseCode;
    }

    public void setResponseCode(int responseCode) {
        this.mResponseCode = responseCode;
    }

    /**
     * Path of the thumbnail shown next to the description; null when none was set.
     */
    public String getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.mThumbnail = thumbnail;
    }
}
