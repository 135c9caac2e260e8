/*
 * Maps one received push message to a row of push_msg_info through ORMLite. msgId is declared
 * unique, so creating a second row with the same message id is rejected by the database and does
 * not make a duplicate. Besides the message fields, a row carries task details (code, id, time,
 * expiry, start and end site), voice text, a jump target and link, and an accept state stored as
 * one of the three FLAG_* values. The public COLUMN_* constants match the annotated column names,
 * so queries can refer to columns without literal strings.
 */
package com.bratavik.cmt.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Push信息
 */
@DatabaseTable(tableName = PushMsgInfo.TABLE_NAME)
public class PushMsgInfo {
    /**
     * push数据表名.
     */
    public static final String TABLE_NAME = "push_msg_info";

    /**
     * 消息ID字段名
     */
    public static final String COLUMN_MSG_ID = "msgId";

    /**
     * 消息发送时间字段名
     */
    public static final String COLUMN_MSG_TIME = "msgTime";

    /**
     * 消息标题字段名
     */
    public static final String COLUMN_TITLE = "title";

    /**
     * 消息机构字段名
     */
    public static final String COLUMN_MSG_ORG = "msg_org";

    /**
     * 用户ID字段名
     */
    public static final String COLUMN_USER_ID = "userid";

    /**
     * 新消息发送时间字段名
     */
    public static final String COLUMN_MSG_PUSH_TIME = "msg_push_time";

    /**
     * 任务code，对应order的内容
     */
    public static final String COLUMN_TASK_CODE = "task_code";

    /**
     * 任务id
     */
    public static final String COLUMN_TASK_ID = "task_id";

    /**
     * 任务时间
     */
    public static final String COLUMN_TASK_TIME = "task_time";

    /**
     * 任务过期时间
     */
    public static final String COLUMN_TASK_EXPIRE_TIME = "task_expire_time";

    /**
     * 起点地点
     */
    public static final String COLUMN_START_SITE = "start_site";

    /**
     * 终点地点
     */
    public static final String COLUMN_END_SITE = "end_site";

    /**
     * 语音内容对应原有push的voice.text
     */
    public static final String COLUMN_VOICE_CONTENT = "voice_content";

    /**
     * h5args存放外链参数
     */
    public static final String COLUMN_H5_ARGS = "h5_args";

    /**
     * 跳转目标，对应原有push的target字段，直接保留
     */
    public static final String COLUMN_JUMP_TARGET = "jump_target";

    /**
     * 跳转链接，对应原有push的H5字段，直接保留
     */
    public static final String COLUMN_JUMP_LINK = "jump_link";

    /**
     * 消息是否接单字段名
     */
    public static final String COLUMN_IS_ACCEPTED = "is_accept";

    /**
     * 未接单
     */
    public static final int FLAG_TO_BE_ACCEPT = 0;

    /**
     * 接单
     */
    public static final int FLAG_ACCEPTED = 1;

    /**
     * 拒单
     */
    public static final int FLAG_REFUSED = 2;

    /**
     * 自动生成的主键.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long mId;

    /**
     * 用户ID.
     */
    @DatabaseField(columnName = "userid")
    private String mUserId;

    /**
     * 消息ID
     */
    @DatabaseField(columnName = COLUMN_MSG_ID, unique = true)
    private String mMsgId;

    /**
     * 消息发送时间
     */
    @DatabaseField(columnName = COLUMN_MSG_TIME)
    private String mMsgTime;

    /**
     * 消息标题
     */
    @DatabaseField(columnName = "title")
    private String mTitle;

    /**
     * 消息机构
     */
    @DatabaseField(columnName = COLUMN_MSG_ORG)
    private String mMsgOrg;

    /**
     * 新消息发送时间
     */
    @DatabaseField(columnName = COLUMN_MSG_PUSH_TIME)
    private String mMsgPushTime;

    /**
     * 任务code
     */
    @DatabaseField(columnName = COLUMN_TASK_CODE)
    private String mTaskCode;

    /**
     * 任务id
     */
    @DatabaseField(columnName = COLUMN_TASK_ID)
    private String mTaskId;

    /**
     * 任务时间
     */
    @DatabaseField(columnName = COLUMN_TASK_TIME)
    private String mTaskTime;

    /**
     * 任务过期时间
     */
    @DatabaseField(columnName = COLUMN_TASK_EXPIRE_TIME)
    private String mTaskExpireTime;

    /**
     * 起始地点
     */
    @DatabaseField(columnName = COLUMN_START_SITE)
    private String mStartSite;

    /**
     * 终点地点
     */
    @DatabaseField(columnName = COLUMN_END_SITE)
    private String mEndSite;

    /**
     * 语音内容
     */
    @DatabaseField(columnName = COLUMN_VOICE_CONTENT)
    private String mVoiceContent;

    /**
     * h5参数
     */
    @DatabaseField(columnName = COLUMN_H5_ARGS)
    private String mH5args;

    /**
     * 跳转目标
     */
    @DatabaseField(columnName = COLUMN_JUMP_TARGET)
    private int mJumpTarget;

    /**
     * 跳转链接
     */
    @DatabaseField(columnName = COLUMN_JUMP_LINK)
    private String mJumpLink;

    /**
     * 组织名称，可能不存在，需要额外处理
     */
    @DatabaseField(columnName = "orgName")
    private String mOrgName;

    /**
     * 消息标题
     */
    @DatabaseField(columnName = "msgTitle")
    private String mMsgTitle;

    /**
     * 消息内容
     */
    @DatabaseField(columnName = "msgContent")
    private String mMsgContent;

    /**
     * 其他字段，目前定下为后台返回的全部的json串
     */
    @DatabaseField(columnName = "other")
    private String mOther;

    /**
     * 是否接单
     */
    @DatabaseField(columnName = COLUMN_IS_ACCEPTED)
    private int mIsAccept;

    /**
     * Holds FLAG_TO_BE_ACCEPT (0), FLAG_ACCEPTED (1) or FLAG_REFUSED (2). An int field starts at
     * 0, so a message saved without setIsAccept is stored as waiting to be accepted.
     */
    public int getIsAccept() {
        return mIsAccept;
    }

    /**
     * No check limits the value to the three flags; a value such as 3 would be stored and would
     * match none of them.
     */
    public void setIsAccept(int isAccept) {
        mIsAccept = isAccept;
    }

    /**
     * Generated by the database on create and written back into this field; 0 before the row is
     * saved.
     */
    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    /**
     * The annotation on mUserId uses the literal "userid", which equals COLUMN_USER_ID, so queries
     * by that constant match; both must change together.
     */
    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String id) {
        mUserId = id;
    }

    /**
     * This is the unique column, so it serves as the natural key for finding an already stored
     * message.
     */
    public String getMsgId() {
        return mMsgId;
    }

    public void setMsgId(String msgId) {
        mMsgId = msgId;
    }

    /**
     * All message and task times are text columns, so comparing or sorting them in a query is done
     * on the strings.
     */
    public String getMsgTime() {
        return mMsgTime;
    }

    public void setMsgTime(String time) {
        mMsgTime = time;
    }

    /**
     * Null when the incoming message had no organisation name; callers must allow for that.
     */
    public String getOrgName() {
        return mOrgName;
    }

    public void setOrgName(String name) {
        mOrgName = name;
    }

    /**
     * msgTitle is a separate column from title (see getTitle); the two are stored and returned
     * independently.
     */
    public String getMsgTitle() {
        return mMsgTitle;
    }

    public void setMsgTitle(String title) {
        mMsgTitle = title;
    }

    public String getMsgContent() {
        return mMsgContent;
    }

    public void setMsgContent(String content) {
        mMsgContent = content;
    }

    /**
     * Stored unchanged, however long; nothing here parses it.
     */
    public String getOther() {
        return mOther;
    }

    public void setOther(String other) {
        mOther = other;
    }

    /**
     * Backed by the "title" column, which equals COLUMN_TITLE; unrelated to getMsgTitle.
     */
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * The msg_org column is separate from orgName; both can be set at the same time.
     */
    public String getMsgOrg() {
        return mMsgOrg;
    }

    public void setMsgOrg(String msgOrg) {
        mMsgOrg = msgOrg;
    }

    /**
     * Kept apart from msgTime, so a row can record both the original send time and a later push
     * time.
     */
    public String getMsgPushTime() {
        return mMsgPushTime;
    }

    public void setMsgPushTime(String msgPushTime) {
        mMsgPushTime = msgPushTime;
    }

    /**
     * Task fields are plain text and may be null for a message that does not concern a task.
     */
    public String getTaskCode() {
        return mTaskCode;
    }

    public void setTaskCode(String taskCode) {
        mTaskCode = taskCode;
    }

    public String getTaskId() {
        return mTaskId;
    }

    public void setTaskId(String taskId) {
        mTaskId = taskId;
    }

    public String getTaskTime() {
        return mTaskTime;
    }

    public void setTaskTime(String taskTime) {
        mTaskTime = taskTime;
    }

    /**
     * The expiry is stored as text and is not compared with the current time here.
     */
    public String getTaskExpireTime() {
        return mTaskExpireTime;
    }

    public void setTaskExpireTime(String taskExpireTime) {
        mTaskExpireTime = taskExpireTime;
    }

    /**
     * Start and end sites are separate columns; neither one is required.
     */
    public String getStartSite() {
        return mStartSite;
    }

    public void setStartSite(String startSite) {
        mStartSite = startSite;
    }

    public String getEndSite() {
        return mEndSite;
    }

    public void setEndSite(String endSite) {
        mEndSite = endSite;
    }

    /**
     * Text of the voice announcement, stored as received.
     */
    public String getVoiceContent() {
        return mVoiceContent;
    }

    public void setVoiceContent(String voiceContent) {
        mVoiceContent = voiceContent;
    }

    /**
     * An int code held beside the link text; this class does not check that the code and jumpLink
     * agree.
     */
    public int getJumpTarget() {
        return mJumpTarget;
    }

    public void setJumpTarget(int jumpTarget) {
        mJumpTarget = jumpTarget;
    }

    public String getJumpLink() {
        return mJumpLink;
    }

    public void setJumpLink(String jumpLink) {
        mJumpLink = jumpLink;
    }

    /**
     * Raw parameter text for the H5 link; not parsed here.
     */
    public String getH5args() {
        return mH5args;
    }

    public void setH5args(String h5args) {
        mH5args = h5args;
    }
}
