/*
 * Keeps notification messages per user in message_info, with the server message id, title,
 * content, creation time and a read flag. getDate turns the creation text into a Date for
 * newest-first ordering.
 */
package com.bratavik.cmt.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通知消息表，按用户保存，按消息id去重
 */
@DatabaseTable(tableName = MessageInfo.TABLE_NAME)
public class MessageInfo {

    /**
     * 表名
     */
    public static final String TABLE_NAME = "message_info";

    // --------------------columns--------------------------
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_USER_ID = "userid";
    /**
     * No unique index is declared on messageid, so keeping one row per message depends on writers
     * checking this column, together with the user id, before they insert.
     */
    public static final String COLUMN_MESSAGE_ID = "messageid";

    /**
     * Format of the creation time, e.g. "2016-01-01 08:30:00".
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * The local row id, separate from mMessageId, which comes from the server.
     */
    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private long mId;

    @DatabaseField(columnName = COLUMN_USER_ID)
    private String mUserId;

    /**
     * 服务器的消息id
     */
    @DatabaseField(columnName = COLUMN_MESSAGE_ID)
    private String mMessageId;

    @DatabaseField(columnName = "title")
    private String mTitle;

    @DatabaseField(columnName = "content")
    private String mContent;

    /**
     * 创建时间 "yyyy-MM-dd HH:mm:ss"
     */
    @DatabaseField(columnName = "createTime")
    private String mCreateTime;

    /**
     * 是否已读
     */
    @DatabaseField(columnName = "isRead")
    private boolean mIsRead;

    public MessageInfo() {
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

    public String getMessageId() {
        return mMessageId;
    }

    public void setMessageId(String messageId) {
        this.mMessageId = messageId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String createTime) {
        this.mCreateTime = createTime;
    }

    /**
     * The Java default of false means a newly built message counts as unread until setIsRead(true)
     * is called.
     */
    public boolean getIsRead() {
        return mIsRead;
    }

    public void setIsRead(boolean isRead) {
        this.mIsRead = isRead;
    }

    /**
     * The creation time as a Date, used to sort newest first. Never null: a missing or
     * unparsable time gives the epoch, so such messages sort last.
     */
    public Date getDate() {
        // Follows the same rules as FineInfo.getDate: a null time is not parsed, and the lenient
        // formatter reads the text in the device's default zone.
        if (mCreateTime != null) {
            try {
                // Example: "2016-01-01 08:30:00" parses to that local time, while "08:30
                // 2016-01-01" throws ParseException and ends at the epoch.
                return new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).parse(mCreateTime);
            } catch (ParseException e) {
                // falls through to the epoch
            }
        }
        return new Date(0);
    }
}
