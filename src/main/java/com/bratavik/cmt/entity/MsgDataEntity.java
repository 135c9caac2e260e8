/*
 * Maps one notice message from the server and turns it into a database row. Jackson fills the id,
 * title, content and create time, getDate parses the time for ordering, and toMessageInfo copies
 * the fields into a new MessageInfo.
 */
package com.bratavik.cmt.entity;

import com.bratavik.cmt.database.MessageInfo;
import com.bratavik.cmt.util.TimeUtils;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * 通知消息数据类，ane.notices.getmessage 返回的 data 数组中的一项
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class MsgDataEntity {

    /**
     * 服务器的消息id
     */
    @JsonProperty("id")
    private String mMessageId;

    @JsonProperty("title")
    private String mTitle;

    @JsonProperty("content")
    private String mContent;

    /**
     * 创建时间 "yyyy-MM-dd HH:mm:ss"
     */
    @JsonProperty("createtime")
    private String mCreateTime;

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
     * The creation time as a Date, used to sort newest first. Never null: a missing or
     * unreadable time gives the epoch.
     */
    public Date getDate() {
        // TimeUtils.str2Long parses the text again on every call and nothing is cached; each call
        // returns a new Date, so a caller can change it without touching this entity.
        return new Date(TimeUtils.str2Long(mCreateTime));
    }

    /**
     * A new, unread database row. The user id is set by the caller.
     */
    public MessageInfo toMessageInfo() {
        // Each call gives a separate MessageInfo; the time is kept as the server's text, not as a
        // parsed value.
        MessageInfo info = new MessageInfo();
        info.setMessageId(mMessageId);
        info.setTitle(mTitle);
        info.setContent(mContent);
        info.setCreateTime(mCreateTime);
        // Always false, whatever read state this message may already have in the database.
        info.setIsRead(false);
        return info;
    }
}
