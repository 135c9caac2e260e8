/*
 * ORMLite entity for the request_group table. One row groups a main RequestEntity and optional
 * sub-requests, and links to a TaskRequestGroup found by task id. Callers set fields, the main
 * task and optionally sub tasks, then call save, which writes the main task, then the sub tasks,
 * then this row. delete removes the sub-request rows held in the loaded foreign collection, then
 * this row. The main task and the sub-task list live only in memory until save writes them; they
 * are not columns of this table.
 */
package com.bratavik.cmt.database;

import com.bratavik.cmt.CmtApplication;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.SLog;
import com.bratavik.cmt.util.UmengUtils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

@DatabaseTable(tableName = "request_group")
public class RequestGroup extends RequestBase {

    /**
     * request group table name
     */
    public static final String TABLE_NAME = "request_group";
    public static final String TAG = "eventReport";

    // --------------------columns--------------------------

    /**
     * task id
     */
    public static final String COLUMN_DESCRIPTION = "description";

    public static final String COLUMN_TIME_STAMP = "timeStamp";

    public static final String COLUMN_TYPE = "type";

    public static final String COLUMN_TASK_GROUP = "taskGroup";

    public static final String COLUMN_USER_ID = "userId";

    public static final String COLUMN_RESPONSE_CODE = "responseCode";

    public static final String TYPE_EVENT_REPORT = "EventReport";
    public static final String TYPE_TASK_STATUS = "TaskStatus";

    @DatabaseField(columnName = COLUMN_DESCRIPTION)
    private String mDescription;

    @DatabaseField(columnName = COLUMN_USER_ID)
    private String mUserId;

    @DatabaseField(columnName = COLUMN_TIME_STAMP)
    private long mTimeStamp;
    
    @DatabaseField(columnName = COLUMN_TYPE)
    private String mType;
    
    @DatabaseField(columnName = "block")
    private int mIsBlock;

    /**
     * Filled by ORMLite from RequestEntity rows that point at this group. delete iterates it,
     * while save never reads it.
     */
    @ForeignCollectionField(columnName = "subTasks")
    public ForeignCollection<RequestEntity> mSubTasks;

    /**
     * Stored as a TaskRequestGroup id in the taskGroup column. With foreignAutoCreate=false
     * ORMLite will not insert that parent, so save fetches it through OrmDBUtil before writing
     * this row.
     */
    @DatabaseField(columnName = COLUMN_TASK_GROUP, foreign = true, foreignAutoCreate=false)
    public TaskRequestGroup mTaskRequestGroup;

    @DatabaseField(columnName = COLUMN_RESPONSE_CODE)
    private int mResponseCode;

    private RequestEntity mMainTask;

    /**
     * Pending sub-requests handed over by setSubTasks; they are in memory only and are written
     * only by save.
     */
    private List<RequestEntity> mTempSubs;

    public RequestGroup() {

    }

    /**
     * 获取请求描述信息
     * 
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * 设置请求描述信息
     * 
     */
    public void setDescription(String description) {
        this.mDescription = description;
    }

    /**
     * 获取用户ID
     * 
     */
    public String getUserId() {
        return mUserId;
    }

    /**
     * 设置用户ID
     * 
     */
    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.mTimeStamp = timeStamp;
    }

    public RequestEntity getMainTask() {
        return mMainTask;
    }

    public void setMainTask(RequestEntity mainTask) {
        this.mMainTask = mainTask;
    }

    /**
     * Throws IllegalArgumentException before touching the database when no main task is set. All
     * writes run inside one transaction; an SQLException inside it is logged, reported as an event
     * and rethrown to the caller, and the transaction is rolled back.
     */
    public void save(final OrmLiteSqliteOpenHelper helper) throws SQLException {

        if (mMainTask == null) {
            SLog.i(TAG, "RequestGroup save request mMainTask == null and throw IllegalArgumentException");
            throw new IllegalArgumentException("main task can not be null");
        }

        TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {

            @Override
            public Void call() throws SQLException {

                try {
                    // A zero or negative timestamp means unset, so the save time is filled in; a
                    // positive value set by the caller is kept.
                    if (mTimeStamp <= 0) {
                        setTimeStamp(System.currentTimeMillis());
                    }

                    // Each request is pointed at this group before its own save. Only the main
                    // task gets main flag 1; the code leaves the flag of sub tasks unchanged.
                    mMainTask.group = RequestGroup.this;
                    mMainTask.setMain(1);
                    OrmDBUtil.saveRequest(helper, mMainTask);

                    // A null or empty list skips this step, so a group with only a main task still
                    // saves.
                    if (mTempSubs != null && mTempSubs.size() > 0) {
                        for (RequestEntity subTask : mTempSubs) {
                            subTask.group = RequestGroup.this;
                            OrmDBUtil.saveRequest(helper, subTask);
                        }
                    }

                    // The description doubles as the task id. The TaskRequestGroup link is
                    // resolved from it just before this row is written, so the value held in
                    // description decides which task group the row joins.
                    String taskId = mDescription;
                    mTaskRequestGroup = OrmDBUtil.generateForeignByTaskId(helper, taskId);
                    OrmDBUtil.saveRequestGroup(helper, RequestGroup.this);
                } catch (SQLException e) {
                	UmengUtils.eventStatistics(CmtApplication.sApplication, "save_request_fail");
                    SLog.i(TAG, "RequestGroup save request SQLException");
                    LogUtils.e(TAG, "got SQLException save request group", e);
                    throw e;
                }
                return null;
            }
        });
    }

    public void delete(final OrmLiteSqliteOpenHelper helper) throws SQLException {

        // The iterator is taken before the batch starts. mSubTasks must be non-null, which means
        // the group came from the database. Sub tasks passed only to setSubTasks are not removed.
        final Iterator<RequestEntity> iterator = mSubTasks.iterator();

        // Sub-request rows are deleted inside OrmDBUtil's batch for RequestEntity. The group row
        // itself is deleted only afterwards, outside that batch.
        OrmDBUtil.batchOperations(helper, RequestEntity.class, new Callable<Void>() {

            @Override
            public Void call() throws Exception {

                while (iterator.hasNext()) {
                    OrmDBUtil.deleteRequest(helper, iterator.next());
                }

                return null;
            }
        });

        OrmDBUtil.deleteRequestGroup(helper, this);
    }

    /**
     * Keeps the list for the next save; it does not touch mSubTasks.
     */
    public void setSubTasks(List<RequestEntity> subTask) {
        mTempSubs = subTask;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    /**
     * Returns the raw int from the block column, not a boolean.
     */
    public int isBlock() {
        return mIsBlock;
    }

    public void setIsBlock(int isBlock) {
        this.mIsBlock = isBlock;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public void setResponseCode(int responseCode) {
        this.mResponseCode = responseCode;
    }
}
