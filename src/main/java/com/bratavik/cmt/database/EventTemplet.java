/*
 * Maps an event description template to the event_templet table. Each row is keyed by a generated
 * id and is found by user id and event type code through the COLUMN_ constants.
 */
package com.bratavik.cmt.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 事件描述模板表：每个用户每个事件类型一条描述
 */
@DatabaseTable(tableName = EventTemplet.TABLE_NAME)
public class EventTemplet {

    /**
     * 表名
     */
    public static final String TABLE_NAME = "event_templet";

    // --------------------columns--------------------------
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TYPE_CODE = "typeCode";
    public static final String COLUMN_USER_ID = "userId";
    public static final String COLUMN_DESC = "description";

    /**
     * No unique constraint joins typeCode and userId, so one description per user and type holds
     * only if writers look up an existing row first.
     */
    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private long mId;

    /**
     * 事件类型码
     */
    @DatabaseField(columnName = COLUMN_TYPE_CODE)
    private String mTypeCode;

    @DatabaseField(columnName = COLUMN_USER_ID)
    private String mUserId;

    /**
     * 事件描述
     */
    @DatabaseField(columnName = COLUMN_DESC)
    private String mDesc;

    public EventTemplet() {
    }

    public long getId() {
        return mId;
    }

    /**
     * Setting the id lets a DAO update or delete an existing row by that id.
     */
    public void setId(long id) {
        this.mId = id;
    }

    public String getTypeCode() {
        return mTypeCode;
    }

    public void setTypeCode(String typeCode) {
        this.mTypeCode = typeCode;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        this.mDesc = desc;
    }
}
