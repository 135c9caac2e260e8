/*
 * Static data-access layer over an ORMLite SQLite helper for events, request groups, tasks, push
 * and inbox messages, configuration tables, navigation and location rows. Each method gets a DAO
 * or a query or delete builder for one table from the helper passed in, builds a where clause and
 * runs it. The class keeps no state besides constants. Most user-scoped methods read the current
 * user id from Utility.getUserId() on every call. When that id is empty they return null, an empty
 * list or -1, or do nothing, without touching the database. Request groups are tied to tasks
 * through their description column, which holds the task id; isTaskUploading, the cleanup methods
 * and switchRequestDesc all depend on that. Deletes remove child rows (photos, sub-tasks, path
 * infos, cargos) before their parents.
 */
package com.bratavik.cmt.database;

import android.content.Context;
import android.text.TextUtils;

import com.bratavik.cmt.entity.DisplayEventEntity;
import com.bratavik.cmt.entity.Event;
import com.bratavik.cmt.entity.EventPhoto;
import com.bratavik.cmt.entity.PathInfo;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.util.TimeUtils;
import com.bratavik.cmt.util.Utility;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class OrmDBUtil {
    /**
     * Passed as a size or limit to mean "no limit": the limit-taking query methods skip
     * builder.limit when they receive this value.
     */
    public static final int INVALID_SIZE = -1;

    /**
     * Returned by saveMyTaskInfo when the task has no task id, and used by getTaskInfo as the id
     * of its placeholder object; isValidDBId rejects it.
     */
    public static final int INVALID_TASK_ID = -3;

    /**
     * Returned by saveMyTaskInfo when no user id is set; isValidDBId rejects it. saveMyTaskInfo
     * uses -1, a third value, to report a newly inserted row.
     */
    public static final int INVALID_USER = -2;

    private static final String TAG = "OrmDBUtil";

    /**
     * Page size for the batched loops in clearTaskInfoInDays and switchTaskTime;
     * clearTaskInfoInDays doubles a local copy of it, never this constant.
     */
    private static final int OPERATION_LIMIT_SIZE = 20;

    /**
     * 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms; queryAllEvents keeps only events whose timeStamp
     * is at least now minus this.
     */
    private static final long TWO_DAYS_IN_MSEL = 2 * 24 * 60 * 60 * 1000L;

    private static final long THREE_DAYS_IN_MSEL = 3 * 24 * 60 * 60 * 1000L;

    /**
     * Prefix of a per-task preference key. saveMyTaskInfo appends the current database version and
     * the task id, so the flag is tracked separately for every task and every version.
     */
    private static final String KEY_UPGRADE_NEED_UPDATE = "KeyUpgradeNeedUpdate";

    /**
     * Deletes the given photo rows in one DAO call; deleteEvent passes the event's own foreign
     * collection.
     */
    private static void deleteEventPhotos(OrmLiteSqliteOpenHelper helper,
            ForeignCollection<EventPhoto> eventPhotos) throws SQLException {
        getDao(helper, EventPhoto.class).delete(eventPhotos);
    }

    /**
     * Photos go first so that no photo row is left pointing at a removed event; if their delete
     * throws, the event row stays in place.
     */
    public static void deleteEvent(OrmLiteSqliteOpenHelper helper, Event event)
            throws SQLException {
        deleteEventPhotos(helper, event.photos);
        getDao(helper, Event.class).delete(event);
    }

    /**
     * Deletes the events one by one, each with its photos; a failure part-way leaves the earlier
     * events deleted and the later ones stored.
     */
    public static void deleteEvents(OrmLiteSqliteOpenHelper helper, List<Event> events)
            throws SQLException {
        for (Event event : events) {
            deleteEvent(helper, event);
        }
    }

    /**
     * Typed accessor for tables keyed by Long. RuntimeExceptionDao rethrows SQL errors as
     * unchecked exceptions, so calls made through it fail with RuntimeException even where a
     * method declares SQLException.
     */
    private static <T> RuntimeExceptionDao<T, Long> getDao(OrmLiteSqliteOpenHelper helper,
            Class<T> clazz) {
        return helper.getRuntimeExceptionDao(clazz);
    }

    /**
     * dao.queryBuilder() returns a new builder on each call, so limits and where clauses set by
     * one method do not carry into another.
     */
    private static <T> QueryBuilder<T, Long> getQueryBuilder(OrmLiteSqliteOpenHelper helper,
            Class<T> clazz) {
        return getDao(helper, clazz).queryBuilder();
    }

    /**
     * Same for deletes. A delete builder without a where clause removes every row of its table,
     * which the deleteAll* methods rely on.
     */
    private static <T> DeleteBuilder<T, Long> getDeleteBuilder(OrmLiteSqliteOpenHelper helper,
            Class<T> clazz) {
        return getDao(helper, clazz).deleteBuilder();
    }

    /**
     * Separate accessor because UserInfo is keyed by String, which deleteUser passes to
     * deleteById.
     */
    private static RuntimeExceptionDao<UserInfo, String> getUserDao(
            OrmLiteSqliteOpenHelper helper) {
        return helper.getRuntimeExceptionDao(UserInfo.class);
    }

    /**
     * NavInfo is also keyed by String; used by saveNavInfoList, deleteAllNavInfo and
     * queryNavInfoByOrgCode.
     */
    private static RuntimeExceptionDao<NavInfo, String> getNavInfoDao(
            OrmLiteSqliteOpenHelper helper) {
        return helper.getRuntimeExceptionDao(NavInfo.class);
    }

    /**
     * Used by saveLocation, queryLocationByCount and deleteLocationInfos.
     */
    private static RuntimeExceptionDao<LocationInfo, Long> getLocationInfoDao(
            OrmLiteSqliteOpenHelper helper) {
        return helper.getRuntimeExceptionDao(LocationInfo.class);
    }
    /**
     * Used only by queryTaskInfoByTaskTime; the other task methods go through getDao.
     */
    private static RuntimeExceptionDao<TaskInfo, Long> getTaskInfoDao(
            OrmLiteSqliteOpenHelper helper) {
        return helper.getRuntimeExceptionDao(TaskInfo.class);
    }
    /**
     * 新增事件
     * 
     * @param helper
     * @param event
     * @param photos
     */
    public static void addEvent(OrmLiteSqliteOpenHelper helper, Event event, List<EventPhoto> photos) {
        // Inserts the event and its photos only when no stored event has the same eventId. A
        // repeated call for the same event is ignored, photos included, and photos must not be
        // null.
        try {
            QueryBuilder<Event, Long> builder = getQueryBuilder(helper, Event.class);
            Event dbEvent = builder.where().eq("eventId", event.getEventId()).queryForFirst();
            if (dbEvent == null) {
                // helper.getDao returns the checked DAO, so insert failures arrive as SQLException
                // and are caught and logged below instead of propagating.
                helper.getDao(Event.class).create(event);
                for (EventPhoto photo : photos) {
                    // Setting the back reference before create makes each photo row store this
                    // event's foreign key. The event is created first so that it already carries
                    // its generated id.
                    photo.mEvent = event;
                    helper.getDao(EventPhoto.class).create(photo);
                }
            }
        } catch (SQLException e) {
            // A failure after the event insert leaves the event stored with only the photos
            // created before the error.
            LogUtils.e(TAG, "got SQLException when add Event", e);
        }
    }

    /**
     * Events of every user from the last two days, newest first. With now = 1,000,000,000,000 ms
     * the cut-off is 999,827,200,000, and older rows are left out.
     */
    public static List<Event> queryAllEvents(OrmLiteSqliteOpenHelper helper) throws SQLException {
        List<Event> events = getQueryBuilder(helper, Event.class)
                .orderBy("timeStamp", false)
                .where()
                .ge("timeStamp",
                        new Date().getTime() - TWO_DAYS_IN_MSEL).query();
        return events;
    }
    
    /**
     * All events with this task code, newest first, with no age or user filter.
     */
    public static List<Event> queryEventsByTaskCode(OrmLiteSqliteOpenHelper helper, String taskCode) throws SQLException{
        return getQueryBuilder(helper, Event.class)
                .orderBy("timeStamp", false)
                .where()
                .eq("taskCode", taskCode)
                .query();
    }
    
    /**
     * Lookup by primary id; null when no row has it.
     */
    public static RequestGroup queryRequestGroupBy(OrmLiteSqliteOpenHelper helper, long id)
            throws SQLException {
        QueryBuilder<RequestGroup, Long> builder = getQueryBuilder(helper, RequestGroup.class);
        return builder.where().eq("id", id).queryForFirst();
    }
    
    /**
     * Event-report groups of every user, in no set order.
     */
    public static List<RequestGroup> getAllRequestGroups(OrmLiteSqliteOpenHelper helper) throws SQLException {
        QueryBuilder<RequestGroup, Long> builder = getQueryBuilder(helper, RequestGroup.class);
        return builder.where().eq(
                "type", "EventReport").query();
    }
    
    /**
     * Returns null rather than an empty list when no user id is set, so callers must null-check.
     */
    public static List<FineInfo> getFineInfoList(OrmLiteSqliteOpenHelper helper) throws SQLException{
        String userid = Utility.getUserId();
        List<FineInfo> list = null;
        if (TextUtils.isEmpty(userid)) {
            list = null;
        } else {
            QueryBuilder<FineInfo, Long> builder = getQueryBuilder(helper, FineInfo.class);
            list = builder.where().eq("userid", userid).query();
        }
        return list;
    }
    
    /**
     * The user's messages by descending msgTime, at most limit rows; null without a user.
     */
    public static List<PushMsgInfo> getPushMsgInfoList(OrmLiteSqliteOpenHelper helper, int limit)
            throws SQLException {
        String userid = Utility.getUserId();
        return TextUtils.isEmpty(userid) ? null : getQueryBuilder(helper, PushMsgInfo.class).orderBy("msgTime", false).limit((long) limit).where()
                .eq("userid", userid).query();
    }
    
    /**
     * Deletes the user's messages whose msgTime is below time and returns the count the delete
     * builder reports. Returns -1 without a user; 0 means nothing matched.
     */
    public static int deleteMorePushMsgInfo(OrmLiteSqliteOpenHelper helper, String time)
            throws SQLException {
        String userid = Utility.getUserId();
        if (TextUtils.isEmpty(userid)) {
            return -1;
        } else {
            DeleteBuilder<PushMsgInfo, Long> builder = getDeleteBuilder(helper, PushMsgInfo.class);
            builder.where().eq("userid", userid).and().lt("msgTime", time);
            return builder.delete();
        }
    }
    
    /**
     * Upsert keyed by msgId. The stored row's id is copied into info so that update overwrites
     * that row instead of adding a duplicate. Nothing is saved without a user.
     */
    public static void savePushMsgInfo(OrmLiteSqliteOpenHelper helper, PushMsgInfo info) throws SQLException{
        String userid = Utility.getUserId();
        if (!TextUtils.isEmpty(userid)) {
            // The msgId lookup is not limited to the current user, and info is stamped with the
            // current user before it is written.
            PushMsgInfo dbMsg = getPushMsgInfoBy(helper, info.getMsgId());
            RuntimeExceptionDao<PushMsgInfo, Long> dao = getDao(helper, PushMsgInfo.class);
            info.setUserId(userid);
            if (dbMsg == null) {
                dao.createIfNotExists(info);
            } else {
                info.setId(dbMsg.getId());
                dao.update(info);
            }
        }
    }
    
    /**
     * Runs every save inside callBatchTasks of the RequestGroup DAO. Each message still gets
     * savePushMsgInfo's own lookup and upsert, so a list with repeated msgIds ends with one row
     * per msgId.
     */
    public static void savePushMsgInfoList(final OrmLiteSqliteOpenHelper helper, final List<PushMsgInfo> list) {
        batchOperations(helper, RequestGroup.class,new Callable<Void>() {
            
            @Override
            public Void call() throws Exception {
                for (PushMsgInfo info : list) {
                    savePushMsgInfo(helper, info);
                }
                return null;
            }
        });
    }
    
    private static PushMsgInfo getPushMsgInfoBy(OrmLiteSqliteOpenHelper helper,String msgId)
            throws SQLException {
        QueryBuilder<PushMsgInfo, Long> builder = getQueryBuilder(helper, PushMsgInfo.class);
        return builder.where().eq("msgId", msgId).queryForFirst();
    }
    
    /**
     * Upsert by primary id: a row with info's id is updated, otherwise info is inserted. Unlike
     * clearUserFineInfo, this does not look at the user.
     */
    public static void saveFineInfo(OrmLiteSqliteOpenHelper helper, FineInfo info) throws SQLException{
        FineInfo dbMsg = getFineInfoBy(helper, info.getId());
        RuntimeExceptionDao<FineInfo, Long> dao = getDao(helper, FineInfo.class);
        if (dbMsg == null) {
            dao.createIfNotExists(info);
        } else {
            info.setId(dbMsg.getId());
            dao.update(info);
        }
    }
    
    /**
     * Removes only the current user's fines; does nothing without a user.
     */
    public static void clearUserFineInfo(OrmLiteSqliteOpenHelper helper) throws SQLException {
        String userid = Utility.getUserId();
        if (!TextUtils.isEmpty(userid)) {
            DeleteBuilder<FineInfo, Long> deleteBuilder = getDeleteBuilder(helper, FineInfo.class);
            deleteBuilder.where().eq("userid", userid);
            deleteBuilder.delete();
        }
    }
    
    private static FineInfo getFineInfoBy(OrmLiteSqliteOpenHelper helper,long id)
            throws SQLException {
        QueryBuilder<FineInfo, Long> builder = getQueryBuilder(helper, FineInfo.class);
        return builder.where().eq("id", id).queryForFirst();
    }
    
    /**
     * Same contract as getFineInfoList: null without a user, otherwise all of the user's messages
     * in no set order.
     */
    public static List<MessageInfo> getMsgList(OrmLiteSqliteOpenHelper helper) throws SQLException{
        String userid = Utility.getUserId();
        List<MessageInfo> list = null;
        if (TextUtils.isEmpty(userid)) {
            list = null;
        } else {
            QueryBuilder<MessageInfo, Long> builder = getQueryBuilder(helper, MessageInfo.class);
            list = builder.where().eq("userid", userid).query();
        }
        return list;
    }
    
    /**
     * Upsert keyed by the messageId column; the lookup does not filter by user.
     */
    public static void saveMessageInfo(OrmLiteSqliteOpenHelper helper, MessageInfo info) throws SQLException{
        MessageInfo dbMsg = getMessageInfoBy(helper, info.getMessageId());
        RuntimeExceptionDao<MessageInfo, Long> dao = getDao(helper, MessageInfo.class);
        if (dbMsg == null) {
            dao.createIfNotExists(info);
        } else {
            // Adopting the stored id makes the update below overwrite the matching row.
            info.setId(dbMsg.getId());
            // keep a read state stored locally
            info.setIsRead(info.getIsRead() || dbMsg.getIsRead());
            dao.update(info);
        }
    }
    
    /**
     * First row with the given messageId, or null.
     */
    private static MessageInfo getMessageInfoBy(OrmLiteSqliteOpenHelper helper,String messageId)
            throws SQLException {
        QueryBuilder<MessageInfo, Long> builder = getQueryBuilder(helper, MessageInfo.class);
        return builder.where().eq("messageid", messageId).queryForFirst();
    }
    /**
     * All of the user's request groups of any type, newest first; null without a user.
     */
    public static List<RequestGroup> getMyAllRequestGroups(OrmLiteSqliteOpenHelper helper)
            throws SQLException {
        String userId = Utility.getUserId();
        return TextUtils.isEmpty(userId) ? null : getQueryBuilder(
                helper, RequestGroup.class).orderBy(
                "timeStamp", false).where().eq("userId", userId).query();
    }
    /**
     * Because these groups keep the task id in description, this selects the user's event-report
     * groups for one task, newest first; null without a user.
     */
    public static List<RequestGroup> getRequestGroupsByTaskId(OrmLiteSqliteOpenHelper helper,
            String taskId)
            throws SQLException {
        String userId = Utility.getUserId();
        return TextUtils.isEmpty(userId) ? null : getQueryBuilder(
                helper, RequestGroup.class).orderBy(
                "timeStamp", false).where()
                .eq("type", "EventReport")
                .and().eq("userId", userId)
                .and().eq("description", taskId)
                .query();
    }
    
    /**
     * The user's event-report groups across all tasks, newest first.
     */
    public static List<RequestGroup> getEventRequestGroupByUid(OrmLiteSqliteOpenHelper helper)
            throws SQLException {
        String userId = Utility.getUserId();
        return TextUtils.isEmpty(userId) ? null : getQueryBuilder(
                helper, RequestGroup.class).orderBy("timeStamp", false).where()
                .eq("type", "EventReport").and()
                .eq("userId", userId).query();
    }
    
    /**
     * Removes every request group of the user whose description equals taskId, of any type,
     * together with their sub-task rows and the TaskRequestGroup rows for that task. Does nothing
     * without a user.
     */
    public static void deleteTaskRelativeGroups(final OrmLiteSqliteOpenHelper helper, String taskId)
            throws SQLException {
        String userId = Utility.getUserId();
        if (!TextUtils.isEmpty(userId)) {
            // The groups are read before anything is deleted so that the batch below can still
            // reach their mSubTasks collections.
            final List<RequestGroup> requestGroups = getQueryBuilder(
                    helper, RequestGroup.class).orderBy(
                    "timeStamp", false).where()
                    .eq("userId", userId)
                    .and().eq("description", taskId)
                    .query();
            // This delete matches on taskId alone, so TaskRequestGroup rows of other users with
            // the same task id go too.
            DeleteBuilder<TaskRequestGroup, Long> taskRequestGroupBuilder = getDeleteBuilder(
                    helper, TaskRequestGroup.class);
            taskRequestGroupBuilder.where().eq("taskId", taskId);
            taskRequestGroupBuilder.delete();
            // delete subTasks and requestGroups;
            OrmDBUtil.batchOperations(helper,RequestGroup.class, new Callable<Void>() {

                @Override
                public Void call() throws Exception {
                    // Sub-task rows go first, then the groups, so no RequestEntity row is left
                    // pointing at a removed group.
                    for (RequestGroup requestGroup : requestGroups) {
                        getDao(helper, RequestEntity.class).delete(requestGroup.mSubTasks);
                    }
                    getDao(helper, RequestGroup.class).delete(requestGroups);
                    return null;
                }
            });
        }
    }
    
    /**
     * The user's task-status groups for one task, newest first; null without a user.
     */
    public static List<RequestGroup> getStatusRequestGroupsByTaskId(OrmLiteSqliteOpenHelper helper,String taskId)
            throws SQLException {
        String userId = Utility.getUserId();
        return TextUtils.isEmpty(userId) ? null : getQueryBuilder(
                helper, RequestGroup.class).orderBy(
                "timeStamp", false).where()
                .eq("type", "TaskStatus")
                .and().eq("userId", userId)
                .and().eq("description", taskId)
                .query();
    }
    
    /**
     * Finds the user's event-report group for taskId whose first sub-task describes eventId.
     * Returns the first match in query order, or null when there is none or no user is set.
     */
    public static RequestGroup existRequestGroupsWithEventId(OrmLiteSqliteOpenHelper helper,String eventId,String taskId)
            throws SQLException {
        String userId = Utility.getUserId();
        RequestGroup result = null;
        if (!TextUtils.isEmpty(userId)) {
            QueryBuilder<RequestGroup, Long> builder = getQueryBuilder(helper, RequestGroup.class);
            List<RequestGroup> list = builder.where()
                    .eq("type", "EventReport").and()
                    .eq("userId", userId)
                    .and().eq("description", taskId).query();
            for (RequestGroup requestGroup : list) {
                // Copying the foreign collection into a list loads its rows, so the first element
                // can be read by index.
                ArrayList<RequestEntity> subTasks = new ArrayList<RequestEntity>(requestGroup.mSubTasks);
                if (subTasks.size() != 0) {
                    // Only the first sub-task is checked, with its description parsed by
                    // getEventIdFromDesc. Groups with no sub-tasks, a null first element or an
                    // unparsable description are skipped.
                    RequestEntity entity = subTasks.get(0);
                    if (entity == null) {
                        continue;
                    } else {
                        String desc = entity.getDescription();
                        String savedEventId = getEventIdFromDesc(desc);
                        if (!TextUtils.isEmpty(savedEventId)) {
                            if (savedEventId.equals(eventId)) {
                                result = requestGroup;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Same scan as the overload above, but across all of the user's event-report groups, whatever
     * their task.
     */
    public static RequestGroup existRequestGroupsWithEventId(OrmLiteSqliteOpenHelper helper,String eventId)
            throws SQLException {
        String userId = Utility.getUserId();
        RequestGroup result = null;
        if (!TextUtils.isEmpty(userId)) {
            QueryBuilder<RequestGroup, Long> builder = getQueryBuilder(helper, RequestGroup.class);
            List<RequestGroup> list = builder.where()
                    .eq("type", "EventReport").and()
                    .eq("userId", userId).query();
            for (RequestGroup requestGroup : list) {
                ArrayList<RequestEntity> subTasks = new ArrayList<RequestEntity>(requestGroup.mSubTasks);
                if (subTasks.size() != 0) {
                    RequestEntity entity = subTasks.get(0);
                    if (entity == null) {
                        continue;
                    } else {
                        String desc = entity.getDescription();
                        String savedEventId = getEventIdFromDesc(desc);
                        if (!TextUtils.isEmpty(savedEventId)) {
                            if (savedEventId.equals(eventId)) {
                                result = requestGroup;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Parses the description as a DisplayEventEntity JSON and returns its eventId. Returns null
     * for an empty description, for a parse error (logged, not thrown) and for a null parse
     * result.
     */
    private static String getEventIdFromDesc(String desc) {
        String eventId = null;
        if (!TextUtils.isEmpty(desc)) {
            try {
                DisplayEventEntity entity = JsonUtils.parse(desc, DisplayEventEntity.class);
                if (entity != null) {
                    eventId = entity.getEventId();
                }
            } catch (IOException e) {
                LogUtils.e(TAG, "got IOException when parse display event entity desc", e);
            }
        }
        return eventId;
    }

    /**
     * The user's task-status groups across all tasks, newest first; null without a user.
     */
    public static List<RequestGroup> getAllTaskStatusRequestGroups(OrmLiteSqliteOpenHelper helper)
            throws SQLException {
        String userId = Utility.getUserId();
        return TextUtils.isEmpty(userId) ? null : getQueryBuilder(
                helper, RequestGroup.class).orderBy(
                "timeStamp", false).where()
                .eq("type", "TaskStatus")
                .and().eq("userId", userId).query();
    }

    /**
     * Same filter and order as getStatusRequestGroupsByTaskId.
     */
    public static List<RequestGroup> getTaskStatusRequestById(OrmLiteSqliteOpenHelper helper,
            String taskId) throws SQLException {
        String userId = Utility.getUserId();
        return TextUtils.isEmpty(userId) ? null : getQueryBuilder(
                helper, RequestGroup.class).orderBy(
                "timeStamp", false).where()
                .eq("type", "TaskStatus").and()
                .eq("userId", userId).and()
                .eq("description", taskId)
                .query();
    }

    /**
     * Deletes the user's task-status groups for taskId; their sub-task rows are not touched here.
     */
    public static void deleteRequestGroupByTaskCode(OrmLiteSqliteOpenHelper helper, String taskId)
            throws SQLException {
        String userId = Utility.getUserId();
        if (!TextUtils.isEmpty(userId)) {
            DeleteBuilder<RequestGroup, Long> builder = getDeleteBuilder(helper,
                    RequestGroup.class);
            builder.where().eq("type", "TaskStatus")
                    .and().eq("userId", userId)
                    .and().eq("description", taskId);
            builder.delete();
        }
    }

    /**
     * Groups in status 4 or 1 for every user, in no set order.
     */
    public static List<RequestGroup> getNeedUploadRequestGroups(OrmLiteSqliteOpenHelper helper)
            throws SQLException {
        QueryBuilder<RequestGroup, Long> builder = getQueryBuilder(
                helper, RequestGroup.class);
        return builder.where()
                .eq("status", 4).or()
                .eq("status", 1)
                .query();
    }
    
    /**
     * The user's groups whose status is not 3, 5, 6 or 8. size caps the row count unless it equals
     * INVALID_SIZE. Null without a user.
     */
    public static List<RequestGroup> getMyNeedUploadRequestGroups(OrmLiteSqliteOpenHelper helper,long size)
            throws SQLException {
        String userId = Utility.getUserId();
        List<RequestGroup> list = null;
        if (TextUtils.isEmpty(userId)) {
            list = null;
        } else {
            QueryBuilder<RequestGroup, Long> builder = getQueryBuilder(helper, RequestGroup.class);
            if (size != INVALID_SIZE) {
                builder.limit(size);
            }
            list = builder.where()
                    .ne("status", 3).and()
                    .ne("status", 5).and()
                    .ne("status", 6)
                    .and().ne("status", 8).and()
                    .eq("userId", userId)
                    .query();
        }
        return list;
    }
    
    /**
     * createOrUpdate inserts when the group's id is not stored yet and updates otherwise.
     */
    public static void saveRequestGroup(OrmLiteSqliteOpenHelper helper,
            RequestGroup requestGroup) throws SQLException {
        getDao(helper, RequestGroup.class).createOrUpdate(requestGroup);
    }
    
    /**
     * Plain update by id: when the row no longer exists, nothing is written.
     */
    public static void updateRequestGroup(OrmLiteSqliteOpenHelper helper,RequestGroup requestGroup) throws SQLException {
        getDao(helper, RequestGroup.class).update(requestGroup);
    }
    
    /**
     * Deletes only the group row; its sub-task rows stay unless they are removed separately.
     */
    public static void deleteRequestGroup(OrmLiteSqliteOpenHelper helper,RequestGroup requestGroup) {
        getDao(helper, RequestGroup.class).delete(requestGroup);
    }
    
    /**
     * createIfNotExists inserts only when no row with the entity's id is stored.
     */
    public static void saveRequest(OrmLiteSqliteOpenHelper helper,RequestEntity request) throws SQLException {
        getDao(helper, RequestEntity.class).createIfNotExists(request);
    }
    
    /**
     * Update by primary id of the sub-task row.
     */
    public static void updateRequest(OrmLiteSqliteOpenHelper helper,RequestEntity requestEntity) throws SQLException {
        getDao(helper, RequestEntity.class).update(requestEntity);
    }
    
    /**
     * Removes a single sub-task row.
     */
    public static void deleteRequest(OrmLiteSqliteOpenHelper helper, RequestEntity requestEntity)
            throws SQLException {
        getDao(helper, RequestEntity.class).delete(requestEntity);
    }
    /**
     * BETWEEN includes both ends, so tasks with currstatus exactly 1000 or 4000 are removed too.
     * Only the current user's tasks are affected.
     */
    public static void clearMyTrunkTaskInfo(OrmLiteSqliteOpenHelper helper) throws SQLException {
        String userid = Utility.getUserId();
        if (!TextUtils.isEmpty(userid)) {
            DeleteBuilder<TaskInfo, Long> builder = getDeleteBuilder(helper, TaskInfo.class);
            builder.where().eq("userid", userid)
                    .and()
                    .between("currstatus", 1000, 4000);
            builder.delete();
        }
    }
    
    /**
     * Inserts only tasks not yet stored, matched by taskid across users; tasks already stored stay
     * unchanged. A task with a null id gets getTaskInfo's placeholder with id -3, which is not -1,
     * so it is skipped.
     */
    public static void saveMyTrunkTasks(OrmLiteSqliteOpenHelper helper,List<TaskInfo> tasks) throws SQLException{
        String userid = Utility.getUserId();
        if (!TextUtils.isEmpty(userid)) {
            for (TaskInfo task : tasks) {
                TaskInfo info = getTaskInfo(helper, task);
                long existId = info == null ? -1 : info.getId();
                task.setUserId(userid);
                if (existId == -1) {
                    getDao(helper, TaskInfo.class).create(task);
                } 
            }
        }
    }
    /**
     * Null when no user is set, taskId is null or no row matches both taskid and user.
     */
    public static TaskInfo getTaskInfoById(OrmLiteSqliteOpenHelper helper, String taskId)
            throws SQLException {
        String userid = Utility.getUserId();
        TaskInfo info = null;
        if (!TextUtils.isEmpty(userid) && taskId != null) {
            QueryBuilder<TaskInfo, Long> builder = getQueryBuilder(helper, TaskInfo.class);
            info = builder.where()
                    .eq("taskid", taskId).and().eq("userid", userid)
                    .queryForFirst();
        }
        return info;
    }
    
    /**
     * True for -1 and for real row ids; false only for the two error codes that saveMyTaskInfo
     * returns.
     */
    public static boolean isValidDBId(long id) {
        return id != INVALID_TASK_ID && id != INVALID_USER;
    }
    /**
     * Returns INVALID_USER without a user, INVALID_TASK_ID for a null task id, -1 after inserting
     * a new row, and otherwise the stored row's id. When a stored row exists, task afterwards
     * refers to the stored path and cargo collections.
     */
    public static long saveMyTaskInfo(Context context,OrmLiteSqliteOpenHelper helper,
            TaskInfo task) throws SQLException {
        String userid = Utility.getUserId();
        long existId = INVALID_TASK_ID;
        if (TextUtils.isEmpty(userid)) {
            existId = INVALID_USER;
        } else if (task.getTaskId() == null) {
            existId = INVALID_TASK_ID;
        } else {
            TaskInfo info = getTaskInfo(helper, task);
            existId = info == null ? -1 : info.getId();
            task.setUserId(userid);
            // Version-wide flag stored under "KeyDBVersion" followed by the current database
            // version, default false; it only matters when the incoming copy is not written.
            boolean isUpgrade = PrefUtils.getBooleanPreferences(context,
                    "KeySavedDBMsg", "KeyDBVersion"
                            + OrmDBHelper.DB_CURRENT_VERSION, false);
            if (existId == -1) {
                getDao(helper, TaskInfo.class).create(task);
            } else if (isNew(helper, task) && !isTaskUploading(helper, task.getTaskId())) {
                task.setId(info.getId());
                getDao(helper, TaskInfo.class).update(task);
            } else {
                // After an upgrade, the stored row is written back once per task. The per-task
                // flag defaults to true and is set false right after the update, so later calls
                // for the same task and version skip this step.
                if (isUpgrade) {
                    if (PrefUtils.getBooleanPreferences(context,
                            "KeySavedDBMsg",
                            KEY_UPGRADE_NEED_UPDATE + OrmDBHelper.DB_CURRENT_VERSION+task.getTaskId(),
                            true)) {
                        getDao(helper, TaskInfo.class).update(info);
                        PrefUtils.setBooleanPreferences(context, "KeySavedDBMsg",
                                KEY_UPGRADE_NEED_UPDATE + OrmDBHelper.DB_CURRENT_VERSION
                                        + task.getTaskId(), false);
                    }
                }
            }
            // This runs whichever branch was taken, so the caller's task object ends up using the
            // stored path and cargo collections.
            if (info != null) {
                task.mPathInfo = info.mPathInfo;
                task.mCargoInfo = info.mCargoInfo;
            }
        }
        return existId;
    }
    
    /**
     * Decides whether mTask may replace the stored task with the same taskid. Example: stored
     * status 3000 at statusTime T, incoming 2000 at T with equal resetting gives false; the same
     * incoming with a later statusTime, or with status 5000, gives true.
     */
    public static boolean isNew(OrmLiteSqliteOpenHelper helper, TaskInfo mTask)
            throws SQLException {
        boolean result = true;
        if (mTask == null || mTask.getTaskId() == null) {
            result = false;
        } else {
            QueryBuilder<TaskInfo, Long> builder = getQueryBuilder(helper, TaskInfo.class);
            // The lookup is by taskid only, across users; false for a null task or id, true when
            // nothing is stored.
            TaskInfo info = builder.where().eq("taskid", mTask.getTaskId())
                    .queryForFirst();
            if (info != null) {
                // fill in the org root when the stored task has none
                if (TextUtils.isEmpty(info.getOrgRoot())) {
                    info.setOrgRoot(mTask.getOrgRoot());
                    getDao(helper, TaskInfo.class).update(info);
                }
                // Without a stored status time only the status codes are compared: a lower
                // incoming code is rejected, an equal or higher one accepted.
                if (TextUtils.isEmpty(info.getStatusTime())) {
                    result = mTask.getCurrStatus() < info.getCurrStatus() ? false : true;
                } else {
                    // All four conditions must hold to reject. Incoming codes of 5000 or more are
                    // always accepted on this path.
                    if (TimeUtils.str2Long(mTask.getStatusTime()) <= TimeUtils.str2Long(info
                            .getStatusTime())
                            && mTask.getCurrStatus() < info.getCurrStatus()
                            && mTask.getCurrStatus() < 5000
                            && mTask.getResetting() == info.getResetting()) {
                        result = false;

                    }
                }
            }
        }
        return result;
    }
    
    /**
     * True when the user has any group for taskId, matched through description, whose status is
     * not 3, 6, 7 or 8. False without a user or with a null taskId. Counts rows rather than
     * loading them.
     */
    public static boolean isTaskUploading(OrmLiteSqliteOpenHelper helper,String taskId)
            throws SQLException {
        boolean result = false;
        String userid = Utility.getUserId();
        if (!TextUtils.isEmpty(userid) && taskId != null) {
            QueryBuilder<RequestGroup, Long> builder = getQueryBuilder(helper,
                    RequestGroup.class);
            long count = builder.where().ne("status", 3)
                    .and()
                    .ne("status", 6).and()
                    .ne("status", 8).and()
                    .ne("status", 7).and()
                    .eq("userId", userid)
                    .and().eq("description", taskId).countOf();
            if (count != 0) {
                result = true;
            }
        }
        return result;
    }
    /**
     * Oldest first by timeStamp, excluding statuses 3, 6, 7 and 8, optionally capped by limit.
     * Returns an empty list, not null, without a user.
     */
    public static List<RequestGroup> getUnUploadedRequestGroupById(OrmLiteSqliteOpenHelper helper,
            String taskId, long limit)
            throws SQLException {
        String userid = Utility.getUserId();
        List<RequestGroup> list = null;
        if (TextUtils.isEmpty(userid)) {
            list = new ArrayList<RequestGroup>();
        } else {
            QueryBuilder<RequestGroup, Long> builder = getQueryBuilder(helper,
                    RequestGroup.class);
            if (limit != INVALID_SIZE) {
                builder.limit(limit);
            }
            builder.orderBy("timeStamp", true);
            list = builder.where()
                    .ne("status", 3).and()
                    .ne("status", 6).and()
                    .ne("status", 8).and()
                    .ne("status", 7).and()
                    .eq("userId", userid).and()
                    .eq("description",taskId)
                    .query();
        }
        return list;
    }
    /**
     * Same status filter without a task filter or ordering; empty list without a user.
     */
    public static List<RequestGroup> getUnUploadedRequestGroups(OrmLiteSqliteOpenHelper helper,
            long limit)
            throws SQLException {
        String userid = Utility.getUserId();
        List<RequestGroup> list = null;
        if (TextUtils.isEmpty(userid)) {
            list = new ArrayList<RequestGroup>();
        } else {
            QueryBuilder<RequestGroup, Long> builder = getQueryBuilder(helper,
                    RequestGroup.class);
            if (limit != INVALID_SIZE) {
                builder.limit(limit);
            }
            list = builder.where()
                    .ne("status", 3).and()
                    .ne("status", 6).and()
                    .ne("status", 8).and()
                    .ne("status", 7).and()
                    .eq("userId", userid)
                    .query();
        }
        return list;
    }
    /**
     * Sub-task rows in status 5 for every user.
     */
    public static List<RequestEntity> getCodeFailedRequestEntity(OrmLiteSqliteOpenHelper helper)
            throws SQLException {
        QueryBuilder<RequestEntity, Long> builder = getQueryBuilder(helper, RequestEntity.class);
        return builder.where().eq("status", 5)
                .query();
    }
    
    /**
     * Update by primary id; mTask must carry the stored row's id.
     */
    public static void updateTaskInfo(OrmLiteSqliteOpenHelper helper,TaskInfo mTask) throws SQLException{
        getDao(helper, TaskInfo.class).update(mTask);
    }
    /**
     * Deletes the user's tasks whose longTaskTime is before now minus days (7 days is 604,800,000
     * ms) in pages, with their path infos and request groups. Tasks that isTaskUploading reports
     * as still uploading are kept.
     */
    public static void clearTaskInfoInDays(OrmLiteSqliteOpenHelper helper, int days)
            throws SQLException {
        long time = System.currentTimeMillis() - (days * 24 * 60 * 60 * 1000L);
        String userid = Utility.getUserId();
        if (!TextUtils.isEmpty(userid)) {
            QueryBuilder<TaskInfo, Long> queryBuilder = getQueryBuilder(helper, TaskInfo.class);
            List<TaskInfo> queryTasks = new ArrayList<TaskInfo>();
            long operationLimit = OPERATION_LIMIT_SIZE;
            // Counted once before the loop; used to tell whether more matching tasks lie beyond a
            // page made up only of uploading tasks.
            long totalSize = getQueryBuilder(helper, TaskInfo.class).where()
                    .eq("userid", userid).and()
                    .lt("longTaskTime", time).countOf();
            while (true) {
                queryTasks.clear();
                // The same query builder is reused on each pass: where() starts a new clause and
                // limit takes the current operationLimit.
                queryTasks.addAll(queryBuilder.limit(operationLimit).where()
                        .eq("userid", userid).and()
                        .lt("longTaskTime", time).query());
                DeleteBuilder<TaskInfo, Long> taskDeleteBuilder = getDeleteBuilder(helper, TaskInfo.class);
                // Tasks that are still uploading are kept.
                List<TaskInfo> uploadingTasks = new ArrayList<TaskInfo>();
                for (TaskInfo info : queryTasks) {
                    // For each task that can go: path infos first, then its request groups and
                    // TaskRequestGroup rows, then the task row itself.
                    if (!isTaskUploading(helper, info.getTaskId())) {
                        if (info.mPathInfo != null) {
                            deletePathInfos(helper, new ArrayList<PathInfo>(info.mPathInfo));
                        }
                        deleteTaskRelativeGroups(helper, info.getTaskId());
                        taskDeleteBuilder.where()
                                .eq("userid", userid).and()
                                .eq("taskid", info.getTaskId());
                        taskDeleteBuilder.delete();
                    } else {
                        uploadingTasks.add(info);
                    }
                }
                // When every queried task is still uploading, widen the query
                // so that older tasks behind them can be reached.
                if (queryTasks.size() == uploadingTasks.size() && queryTasks.size() < totalSize
                        && queryTasks.size() == operationLimit) {
                    operationLimit *= 2;
                } else {
                    queryTasks.removeAll(uploadingTasks);
                }
                // The list is empty only after a pass that deleted nothing without widening, so
                // each repeat follows either a deletion or a doubled limit.
                if (queryTasks.size() == 0) {
                    break;
                }
            }
        }
    } 
    
    /**
     * Deletes the user's groups older than now minus days, except those in status 1, 2, 4, 5 or 9.
     * Their sub-task rows are not deleted here.
     */
    public static void clearRequestGroupInDays(OrmLiteSqliteOpenHelper helper,int days)
            throws SQLException {
        String userid = Utility.getUserId();
        if (!TextUtils.isEmpty(userid)) {
            long time = System.currentTimeMillis() - (days * 24 * 60 * 60 * 1000L);
            DeleteBuilder<RequestGroup, Long> builder = getDeleteBuilder(helper, RequestGroup.class);
            builder.where()
            .eq("userId", userid)
            .and()
            .lt("timeStamp", time).and()
            .ne("status", 1).and()
            .ne("status", 2).and()
            .ne("status", 4).and()
            .ne("status", 5).and()
            .ne("status", 9);
            builder.delete();
        }
    }
    
    /**
     * Removes one task's path infos, its related request groups and TaskRequestGroup rows, and
     * then the task row, in that order; does nothing without a user.
     */
    public static void deleteTaskRelated(OrmLiteSqliteOpenHelper helper,TaskInfo taskInfo) throws SQLException{
        String userid = Utility.getUserId();
        if (!TextUtils.isEmpty(userid)) {
            if (taskInfo.mPathInfo != null) {
                deletePathInfos(helper, new ArrayList<PathInfo>(taskInfo.mPathInfo));
            }
            OrmDBUtil.deleteTaskRelativeGroups(helper, taskInfo.getTaskId());
            getDao(helper, TaskInfo.class).delete(taskInfo);
        }
    }
    
    /**
     * Removes the user's groups in status 3 or 6; sub-task rows are not touched.
     */
    public static void deleteAllFinshRequesGroup(OrmLiteSqliteOpenHelper helper) throws SQLException{
        String userId = Utility.getUserId();
        if (!TextUtils.isEmpty(userId)) {
            DeleteBuilder<RequestGroup, Long> builder = getDeleteBuilder(helper, RequestGroup.class);
            builder.where().in("status", 3, 6).and()
                    .eq("userId",userId);
            builder.delete();
        }
    }
    /**
     * Goes over every TaskRequestGroup in the table, of any user, and repoints each at the current
     * user's task with the same task code.
     */
    public static void switchTaskCode(OrmLiteSqliteOpenHelper helper) throws SQLException{
        String userId = Utility.getUserId();
        if (!TextUtils.isEmpty(userId)) {
            QueryBuilder<TaskRequestGroup, Long> taskRequestBuilder = getQueryBuilder(helper,TaskRequestGroup.class);
            List<TaskRequestGroup> taskRequestGroups = taskRequestBuilder.query();
            for (TaskRequestGroup taskRequestGroup : taskRequestGroups) {
                switchRequestDesc(helper, taskRequestGroup);
            }
        }
    }
    
    /**
     * When a task with the group's task code exists for the user, its request groups get that task
     * id as description and the group records the task id. Groups without a match are left
     * unchanged.
     */
    private static void switchRequestDesc(OrmLiteSqliteOpenHelper helper, TaskRequestGroup taskRequestGroup)
            throws SQLException {
        String userId = Utility.getUserId();
        if (!TextUtils.isEmpty(userId) && taskRequestGroup != null) {
            TaskInfo taskInfo = getQueryBuilder(
                    helper, TaskInfo.class).where().eq("taskcode",
                            taskRequestGroup.getTaskCode()).and()
                    .eq("userid", userId)
                    .queryForFirst();
            if (taskInfo != null) {
                String taskId = taskInfo.getTaskId();
                final List<RequestGroup> requestGroups = new ArrayList<RequestGroup>(taskRequestGroup.mRequestGroups);
                updateAllRequestGroupsTaskId(helper, requestGroups, taskId);
                // The request groups are rewritten before the TaskRequestGroup itself is saved.
                taskRequestGroup.setTaskId(taskId);
                getDao(helper, TaskRequestGroup.class).update(taskRequestGroup);
            }
        }
    }
    
    // Stores the task id as description of all given request groups
    private static void updateAllRequestGroupsTaskId(final OrmLiteSqliteOpenHelper helper,
            final List<RequestGroup> requestGroups, final String taskId) {
        // Null or empty lists skip the batch; each group is updated on its own inside
        // callBatchTasks of the RequestGroup DAO.
        if (requestGroups != null && requestGroups.size() > 0) {
            getDao(helper, RequestGroup.class).callBatchTasks(new Callable<Void>() {

                @Override
                public Void call() throws Exception {
                    for (RequestGroup requestGroup : requestGroups) {
                        requestGroup.setDescription(taskId);
                        getDao(helper, RequestGroup.class).update(requestGroup);
                    }
                    return null;
                }
            });

        }
    }
    
    /**
     * Fills longTaskTime for the user's tasks where it is still 0 by parsing taskTime,
     * OPERATION_LIMIT_SIZE rows per pass, until no such row is left.
     */
    public static void switchTaskTime(OrmLiteSqliteOpenHelper helper) throws SQLException{
        String userId = Utility.getUserId();
        if (!TextUtils.isEmpty(userId)) {
            QueryBuilder<TaskInfo, Long> queryBuilder = getQueryBuilder(helper, TaskInfo.class);
            List<TaskInfo> queryTasks = new ArrayList<TaskInfo>();
            while (true) {
                queryTasks.clear();
                queryTasks.addAll(queryBuilder.limit((long) OPERATION_LIMIT_SIZE).where()
                        .eq("userid", userId).and()
                        .eq("longTaskTime", 0).query());
                for (TaskInfo info : queryTasks) {
                    long time = TimeUtils.str2Long(info.getTaskTime());
                    // A parse result of 0 is stored as 1 so that the row leaves the longTaskTime =
                    // 0 filter; otherwise the same row would come back on every pass and the loop
                    // would not end.
                    time = time == 0 ? 1 : time;
                    info.setLongTaskTime(time);
                    getDao(helper, TaskInfo.class).update(info);
                }
                if (queryTasks.size() == 0) {
                    break;
                }
            }
        }
    }
    
    /**
     * Returns a placeholder TaskInfo with id INVALID_TASK_ID for a null task or id, null when no
     * row has the taskid, and otherwise the stored row of any user.
     */
    public static TaskInfo getTaskInfo(OrmLiteSqliteOpenHelper helper, TaskInfo mTask)
            throws SQLException {
        TaskInfo info;
        if (mTask == null || mTask.getTaskId() == null) {
            info = new TaskInfo();
            info.setId(INVALID_TASK_ID);
        } else {
            QueryBuilder<TaskInfo, Long> builder = getQueryBuilder(
                    helper, TaskInfo.class);
            info = builder.where()
                    .eq("taskid",mTask.getTaskId())
                    .queryForFirst();
        }
        return info;
    }
    
    /**
     * Runs createOrUpdate for each path as its own statement; a failure part-way leaves the
     * earlier ones saved.
     */
    public static void savePathInfos(OrmLiteSqliteOpenHelper helper, ArrayList<PathInfo> paths)
            throws SQLException {
        RuntimeExceptionDao<PathInfo, Long> pathInfoDao = getDao(helper, PathInfo.class);
        for (PathInfo p : paths) {
            pathInfoDao.createOrUpdate(p);
        }
    }
    
    /**
     * Null for an empty task id; otherwise the rows whose mainTaskId equals taskId.
     */
    public static List<PathInfo> getPathInfoesByTaskId(OrmLiteSqliteOpenHelper helper,String taskId)
            throws SQLException {
        List<PathInfo> list = null;
        if (TextUtils.isEmpty(taskId)) {
            list = null;
        } else {
            QueryBuilder<PathInfo, Long> builder = getQueryBuilder(helper, PathInfo.class);
            list = builder
                    .where()
                    .eq("mainTaskId",
                            taskId).query();
        }
        return list;
    }
    
    /**
     * Runs callable through callBatchTasks of the DAO for clazz. clazz only chooses the DAO, and
     * the return value is always null.
     */
    public static <T> T batchOperations(OrmLiteSqliteOpenHelper helper,Class<T> clazz,Callable<Void> callable){
        getDao(helper, clazz).callBatchTasks(callable);
        return null;
    }
    
    /**
     * One delete call for all the given rows.
     */
    public static void deletePathInfos(OrmLiteSqliteOpenHelper helper, List<PathInfo> infos)
            throws SQLException {
        getDao(helper, PathInfo.class).delete(infos);
    }

    /**
     * Update by primary id of the path row.
     */
    public static void updatePathInfo(OrmLiteSqliteOpenHelper helper, PathInfo pathInfo)
            throws SQLException {
        getDao(helper, PathInfo.class).update(pathInfo);
    }

    /**
     * All stored tasks of every user.
     */
    public static List<TaskInfo> queryAllTrunkTasks(OrmLiteSqliteOpenHelper helper)
            throws SQLException {
        return getDao(helper, TaskInfo.class).queryForAll();
    }

    /**
     * Tasks of every user whose columnName value lies between from and to, both included.
     */
    public static List<TaskInfo> queryTrunkTasks(
            OrmLiteSqliteOpenHelper helper, String columnName, int from, int to)
            throws SQLException {
        return queryTrunkTasks(getQueryBuilder(helper, TaskInfo.class), columnName, from, to);
    }
    
    /**
     * True when the user has another task, with a different taskid, whose currstatus is at least
     * 2000 and not 5000. False without a user or with a null taskId.
     */
    public static boolean existNotFinishTask(OrmLiteSqliteOpenHelper helper,String taskId) throws SQLException {
        String userId = Utility.getUserId();
        boolean result = false;
        if (!TextUtils.isEmpty(userId) && taskId != null) {
            QueryBuilder<TaskInfo, Long> builder = getQueryBuilder(helper, TaskInfo.class);
            List<TaskInfo> tasks = builder.where()
                    .eq("userid", userId).and().ge("currstatus", 2000).and()
                    .ne("currstatus", 5000).and()
                    .ne("taskid", taskId)
                    .query();
            if (tasks.size() != 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * pageNum counts from 0: pageNum 2 with pageSize 10 gives offset 20, so rows 21 to 30. No user
     * filter.
     */
    public static List queryTrunkTasks(OrmLiteSqliteOpenHelper helper,
            String columnName, int from, int to,long pageNum, long pageSize)
            throws SQLException {
        QueryBuilder<TaskInfo, Long> builder = getQueryBuilder(helper,TaskInfo.class);
        return queryTrunkTasks(builder.offset(pageNum * pageSize).limit(pageSize),columnName, from, to);
    }
    
    /**
     * Takes a raw QueryBuilder so that both the paged and the unpaged callers share it; between
     * includes both ends.
     */
    private static List queryTrunkTasks(QueryBuilder builder,String columnName, int from, int to)
            throws SQLException {
       return builder.where()
                    .between(columnName, from, to).query();
    }
    
    /**
     * 查询我的干线任务
     * 
     * @return
     * @throws SQLException
     */
    public static List<TaskInfo> queryMyTrunkTasks(OrmLiteSqliteOpenHelper helper,
            String columnName, Context context,int from, int to) throws SQLException {
       // Null when helper or context is null, or when no user id is set.
       return helper == null || context == null ? null : queryTrunkTasks(getQueryBuilder(helper, TaskInfo.class),context,columnName, from, to);
    }
    
    /**
     * Uses a count, so no rows are loaded; false when helper is null or no user is set.
     */
    public static boolean isExistTasks(OrmLiteSqliteOpenHelper helper,String columnName, int from,  int to)throws SQLException{
        boolean result = false;
        if (helper != null) {
            String userid = Utility.getUserId();
            if (!TextUtils.isEmpty(userid)) {
                QueryBuilder<TaskInfo, Long> builder = getQueryBuilder(helper,TaskInfo.class);
                long count = builder.where()
                        .eq("userid", userid).and()
                        .between(columnName, from, to).countOf();
                if (count != 0) {
                    result = true;
                }
            }
        }
        return result;
    }
    /**
     * The user's tasks with exactly this status; null without a user.
     */
    public static List<TaskInfo> queryMyTrunkTasks(OrmLiteSqliteOpenHelper helper,int status) throws SQLException {
        String userid = Utility.getUserId();
        return TextUtils.isEmpty(userid) ? null : getQueryBuilder(helper,TaskInfo.class).where()
                .eq("userid", userid).and()
                .eq("currstatus", status).query();
    }
    /**
     * Same paging as the unscoped overload, limited to the current user; null without a user.
     */
    public static List<TaskInfo> queryMyTrunkTasks(
            OrmLiteSqliteOpenHelper helper,
            String columnName,Context context, int from, int to,long pageNum, long pageSize)
            throws SQLException {
        QueryBuilder<TaskInfo, Long> builder = getQueryBuilder(helper, TaskInfo.class);
       return queryTrunkTasks(builder.offset(pageNum * pageSize).limit(pageSize),context,columnName, from, to);
    }
    
    /**
     * Null without a user; otherwise the user's tasks whose columnName value lies between from and
     * to, both included.
     */
    private static List<TaskInfo> queryTrunkTasks(QueryBuilder<TaskInfo, Long> builder,Context context,
            String columnName, int from, int to)
            throws SQLException {
        String userid = Utility.getUserId();
        return TextUtils.isEmpty(userid) ? null : builder.where()
             .eq("userid", userid).and()
             .between(columnName, from, to).query();
    }
    
    /**
     * Clears only the task DAO's object cache; no rows are deleted.
     */
    public static void clearTrunkTasks(OrmLiteSqliteOpenHelper helper) throws SQLException {
        getDao(helper, TaskInfo.class).clearObjectCache();
    }
    
    /**
     * createOrUpdate keyed by the String user id.
     */
    public static void saveUserInfo(OrmLiteSqliteOpenHelper helper,UserInfo userInfo) throws SQLException{
        getUserDao(helper).createOrUpdate(userInfo);
    }
    
    /**
     * First row with isCurrent = 1, or null when none is flagged.
     */
    public static UserInfo getCurrentUser(OrmLiteSqliteOpenHelper helper) throws SQLException{
        return getUserDao(helper).queryBuilder().where().eq("isCurrent", 1).queryForFirst();
    }
    
    /**
     * Deletes by the String primary key; an unknown id deletes nothing.
     */
    public static void deleteUser(OrmLiteSqliteOpenHelper helper,String userId) throws SQLException{
        getUserDao(helper).deleteById(userId);
    }
    
    /**
     * Plain create: each call inserts a new row.
     */
    public static void saveTaskStatusConfigs(OrmLiteSqliteOpenHelper helper,TaskStatusBaseConfigs data){
        getDao(helper, TaskStatusBaseConfigs.class).create(data);
    }
    
    /**
     * Plain create of a single status config.
     */
    public static void saveStatusConfig(OrmLiteSqliteOpenHelper helper, TaskStatusConfig data) {
        getDao(helper, TaskStatusConfig.class).create(data);
    }
    
    /**
     * No where clause, so every status config row is removed.
     */
    public static void deleteAllStatusConfigs(OrmLiteSqliteOpenHelper helper) throws SQLException {
        getDeleteBuilder(helper, TaskStatusConfig.class).delete();
    }
    
    /**
     * Removes the status configs of one org root only.
     */
    public static void deleteStatusConfigsByOrgRoot(OrmLiteSqliteOpenHelper helper,String orgRoot) throws SQLException {
        DeleteBuilder<TaskStatusConfig, Long> builder = getDeleteBuilder(
                helper, TaskStatusConfig.class);
        builder.where().eq("org_root", orgRoot);
        builder.delete();
    }
    /**
     * Removes every config group row.
     */
    public static void deleteAllTaskConfigGroups(OrmLiteSqliteOpenHelper helper) throws SQLException{
        getDeleteBuilder(helper, TaskConfigGroup.class).delete();
    }
    
    /**
     * Removes the config groups of one org root only.
     */
    public static void deleteTaskConfigGroupsByOrgRoot(OrmLiteSqliteOpenHelper helper,String orgRoot) throws SQLException{
        DeleteBuilder<TaskConfigGroup, Long> builder = getDeleteBuilder(helper, TaskConfigGroup.class);
        builder.where().eq("org_root", orgRoot);
        builder.delete();
    }
    
    /**
     * Inserts each config in turn; a failure part-way leaves the earlier ones stored.
     */
    public static void saveStatusConfigs(OrmLiteSqliteOpenHelper helper,List<TaskStatusConfig> datas) {
        RuntimeExceptionDao<TaskStatusConfig, Long> statusDao = getDao(helper,
                TaskStatusConfig.class);
        for (TaskStatusConfig config : datas) {
            statusDao.create(config);
        }
    }
    
    public static void saveFieldsConfig(OrmLiteSqliteOpenHelper helper,FieldsConfig data){
        getDao(helper, FieldsConfig.class).create(data);
    }
    
    /**
     * An empty taskType falls back to "trunktask". Returns the first row matching project, type
     * and org root, or null.
     */
    public static PointsConfig queryPointConfig(OrmLiteSqliteOpenHelper helper,
            int projectCode, String taskType,String orgRoot) throws SQLException {
        taskType = TextUtils.isEmpty(taskType) ? "trunktask" : taskType;
        return getQueryBuilder(helper, PointsConfig.class).where()
                .eq("projectCode",
                        projectCode).and().eq("taskType", taskType).and()
                .eq("org_root",orgRoot)
                .queryForFirst();
    }
    
    /**
     * All rows of every org root.
     */
    public static List<PointsConfig> queryAllPointConfig(OrmLiteSqliteOpenHelper helper){
        return getDao(helper, PointsConfig.class).queryForAll();
    }
    
    /**
     * Removes every points config row.
     */
    public static void deleteAllPointsConfigs(OrmLiteSqliteOpenHelper helper) throws SQLException{
        getDeleteBuilder(helper, PointsConfig.class).delete();
    }
    
    /**
     * Removes the points configs of one org root only.
     */
    public static void deletePointsConfigsByOrgRoot(OrmLiteSqliteOpenHelper helper,String orgRoot) throws SQLException{
        DeleteBuilder<PointsConfig,Long> builder = getDeleteBuilder(helper, PointsConfig.class);
        builder.where().eq("org_root", orgRoot);
        builder.delete();
    }
    
    public static void savePointsConfig(OrmLiteSqliteOpenHelper helper,PointsConfig data) {
        getDao(helper, PointsConfig.class).create(data);
    }

    /**
     * Removes every fields config row.
     */
    public static void deleteAllFieldsConfigs(OrmLiteSqliteOpenHelper helper)throws SQLException {
        getDeleteBuilder(helper, FieldsConfig.class).delete();
    }
    /**
     * Removes the fields configs of one org root only.
     */
    public static void deleteFieldsConfigsByOrgRoot(OrmLiteSqliteOpenHelper helper,String orgRoot)throws SQLException {
        DeleteBuilder<FieldsConfig, Long> builder = getDeleteBuilder(
                helper, FieldsConfig.class);
        builder.where().eq("org_root", orgRoot);
        builder.delete();
    }   
    /**
     * Inserts each config; the DAO is fetched once for the loop.
     */
    public static void saveFieldsConfigs(OrmLiteSqliteOpenHelper helper,List<FieldsConfig> datas) {
        RuntimeExceptionDao<FieldsConfig, Long> dao = getDao(helper, FieldsConfig.class);
        for (FieldsConfig config : datas) {
            dao.create(config);
        }
    }
    /**
     * Exact status code match, with the same "trunktask" fallback; null when none matches.
     */
    public static TaskStatusConfig queryStatusConfigByCode(OrmLiteSqliteOpenHelper helper,
            int statusCode, int projectCode, String taskType,String orgRoot) throws SQLException {
        taskType = TextUtils.isEmpty(taskType) ? "trunktask" : taskType;
        return getQueryBuilder(helper, TaskStatusConfig.class)
                .where().eq("statusCode", statusCode).and()
                .eq("projectCode", projectCode).and()
                .eq("taskType", taskType).and()
                .eq("org_root",orgRoot)
                .queryForFirst();
    }
    
    /**
     * First row whose statusCode is greater than the given code. No order is set, so which of
     * several greater codes comes back is up to the database.
     */
    public static TaskStatusConfig queryNextStatusConfig(OrmLiteSqliteOpenHelper helper,
            int statusCode, int projectCode, String taskType,String orgRoot) throws SQLException {
        taskType = TextUtils.isEmpty(taskType) ? "trunktask" : taskType;
        return getQueryBuilder(helper, TaskStatusConfig.class)
                .where().gt("statusCode", statusCode).and()
                .eq("projectCode", projectCode).and()
                .eq("taskType", taskType).and()
                .eq("org_root",orgRoot)
                .queryForFirst();
    }
    
    /**
     * Returns the first stored row; the table needs at least one row, since get(0) on an empty
     * list throws.
     */
    public static TaskStatusBaseConfigs queryTaskConfigs(OrmLiteSqliteOpenHelper helper){
        RuntimeExceptionDao<TaskStatusBaseConfigs, Long> dao = getDao(helper, TaskStatusBaseConfigs.class);
        return dao.queryForAll().get(0);
    }
    
    /**
     * All field configs for project, type and org root, with the "trunktask" fallback.
     */
    public static List<FieldsConfig> queryFieldConfigs(
            OrmLiteSqliteOpenHelper helper, int projectCode, String taskType,String orgRoot)
            throws SQLException {
        taskType = TextUtils.isEmpty(taskType) ? "trunktask" : taskType;
        return getQueryBuilder(helper, FieldsConfig.class)
                .where().eq("projectCode", projectCode)
                .and().eq("taskType", taskType)
                .and().eq("org_root",orgRoot)
                .query();
    }
    
    /**
     * All status config rows, whatever their project, type or org root.
     */
    public static List<TaskStatusConfig> queryAllStatusConfigs(OrmLiteSqliteOpenHelper helper){
        RuntimeExceptionDao<TaskStatusConfig, Long> dao = getDao(helper, TaskStatusConfig.class);
        return dao.queryForAll();
    }
    
    /**
     * All status configs for project, type and org root, with the "trunktask" fallback.
     */
    public static List<TaskStatusConfig> queryAllTaskStatusConfigs(
            OrmLiteSqliteOpenHelper helper, int projectCode, String taskType,String orgRoot)
            throws SQLException {
        taskType = TextUtils.isEmpty(taskType) ? "trunktask" : taskType;
        return getQueryBuilder(helper, TaskStatusConfig.class)
                .where().eq("projectCode", projectCode)
                .and().eq("taskType", taskType).and()
                .eq("org_root",orgRoot)
                .query();
    }
    
    /**
     * Upsert keyed by typeCode and current user. The stored row's id is adopted so that update
     * overwrites it; nothing is saved without a user.
     */
    public static void saveEventTemplet(OrmLiteSqliteOpenHelper helper, EventTemplet cache)
            throws SQLException {
        String userid = Utility.getUserId();
        if (!TextUtils.isEmpty(userid)) {
            cache.setUserId(userid);
            EventTemplet dbCache = getEventTempletBy(helper, cache.getTypeCode());
            RuntimeExceptionDao<EventTemplet, Long> dao = getDao(helper, EventTemplet.class);
            if (dbCache == null) {
                dao.createIfNotExists(cache);
            } else {
                cache.setId(dbCache.getId());
                dao.update(cache);
            }
        }
    }
    
    /**
     * Matches on the user id exactly as returned, without an empty check.
     */
    public static EventTemplet getEventTempletBy(OrmLiteSqliteOpenHelper helper,String eventType)
            throws SQLException {
        String userId = Utility.getUserId();
        QueryBuilder<EventTemplet, Long> builder = getQueryBuilder(
                helper, EventTemplet.class);
        return builder.where().eq("typeCode", eventType).and()
                .eq("userId", userId).queryForFirst();
    }
    
    /**
     * Takes the concrete OrmDBHelper type, unlike the other methods; returns the current user's
     * templates.
     */
    public static List<EventTemplet> getAllEventTemplet(OrmDBHelper helper)
            throws SQLException {
        String userId = Utility.getUserId();
        QueryBuilder<EventTemplet, Long> builder = getQueryBuilder(helper,
                EventTemplet.class);
        return builder.where().eq("userId", userId).query();
    }
    
    /**
     * Deletes one template row by entity.
     */
    public static void deleteEventTemplet(OrmLiteSqliteOpenHelper helper,EventTemplet cache){
        getDao(helper, EventTemplet.class).delete(cache);
    }
    /**
     * Plain insert of one TaskRequestGroup.
     */
    public static void saveTaskRequestGroup(OrmLiteSqliteOpenHelper helper, TaskRequestGroup taskRequestGroup) {
        getDao(helper,TaskRequestGroup.class).create(taskRequestGroup);
    }
    /**
     * Update by primary id.
     */
    public static void updateTaskRequestGroup(OrmLiteSqliteOpenHelper helper,TaskRequestGroup taskRequestGroup){
        getDao(helper,TaskRequestGroup.class).update(taskRequestGroup);
    }
  
    /**
     * Insert or update depending on whether the group's id is already stored.
     */
    public static void saveOrUpdateTaskRequestGroup(OrmLiteSqliteOpenHelper helper, TaskRequestGroup taskRequestGroup) {
        getDao(helper, TaskRequestGroup.class).createOrUpdate(taskRequestGroup);
    }
    
    /**
     * Deletes one group row; the request groups tied to it are not touched here.
     */
    public static void deleteTaskRequestGroup(OrmLiteSqliteOpenHelper helper, TaskRequestGroup taskRequestGroup) {
        getDao(helper, TaskRequestGroup.class).delete(taskRequestGroup);
    }
    
    /**
     * One delete call for all the given groups.
     */
    public static void deleteTaskRequestGroups(OrmLiteSqliteOpenHelper helper, List<TaskRequestGroup> taskRequestGroups) {
        getDao(helper, TaskRequestGroup.class).delete(taskRequestGroups);
    }
    
    /**
     * The user's task groups whose status is not 3, 5, 6, 7 or 8. size caps the row count unless
     * it equals INVALID_SIZE. Null without a user.
     */
    public static List<TaskRequestGroup> getMyNeedUploadTaskRequestGroups(OrmLiteSqliteOpenHelper helper,long size)
            throws SQLException {
        String userId = Utility.getUserId();
        List<TaskRequestGroup> list = null;
        if (TextUtils.isEmpty(userId)) {
            list = null;
        } else {
            QueryBuilder<TaskRequestGroup, Long> builder = getQueryBuilder(helper, TaskRequestGroup.class);
            if (size != INVALID_SIZE) {
                builder.limit(size);
            }
            list = builder.where()
                    .ne("status", 3).and()
                    .ne("status", 5).and()
                    .ne("status", 6).and()
                    .ne("status", 8).and()
                    .ne("status", 7).and()
                    .eq("userId", userId)
                    .query();
        }
        return list;
    }
    
    /**
     * The user's group for taskId; null without a user or match.
     */
    public static TaskRequestGroup getTaskRequestGroupByTaskId(OrmLiteSqliteOpenHelper helper, String taskId)
            throws SQLException {
        String userId = Utility.getUserId();
        TaskRequestGroup group = null;
        if (TextUtils.isEmpty(userId)) {
            group = null;
        } else {
            QueryBuilder<TaskRequestGroup, Long> builder = getQueryBuilder(helper,
                    TaskRequestGroup.class);
            group = builder.where().eq("taskId", taskId).and()
                    .eq("userId", userId).queryForFirst();
        }
        return group;
    }
    
    /**
     * Same result as getTaskRequestGroupByTaskId, written as a single expression.
     */
    public static TaskRequestGroup queryTaskGroupByTaskId(
            OrmLiteSqliteOpenHelper helper, String taskId) throws SQLException {
        QueryBuilder<TaskRequestGroup, Long> builder = getQueryBuilder(
                helper, TaskRequestGroup.class);
        String userId = Utility.getUserId();
        return TextUtils.isEmpty(userId) ? null : builder.where()
                .eq("taskId", taskId).and()
                .eq("userId", userId).queryForFirst();
    }
    
    /**
     * Reuses the user's group for the task or builds a new one owned by the current user row;
     * either way the status is set to 1 and the group saved. Building a new one needs a current
     * user row, since getCurrentUser's result is dereferenced.
     */
    public static TaskRequestGroup generateForeignByTaskId(OrmLiteSqliteOpenHelper helper, String taskId) throws SQLException {
        TaskRequestGroup taskRequestGroup = queryTaskGroupByTaskId(helper, taskId);
        if (taskRequestGroup == null) {
            taskRequestGroup = new TaskRequestGroup();
            taskRequestGroup.setTaskId(taskId);
            taskRequestGroup.setUserId(getCurrentUser(helper).getUserId());
        }
        taskRequestGroup.setStatus(1);
        saveOrUpdateTaskRequestGroup(helper, taskRequestGroup);
        return taskRequestGroup;
    }
    
    /**
     * Only the user's configs with type 0.
     */
    public static List<MoreServiceConfig> getMoreServiceConfigs(OrmLiteSqliteOpenHelper helper) throws SQLException {
        String userId = Utility.getUserId();
        QueryBuilder<MoreServiceConfig, Long> builder = getQueryBuilder(helper, MoreServiceConfig.class);
        return builder.where().eq("userId", userId).and().eq("type", 0).query();
    }
    
    /**
     * Removes all of the user's configs, of any type.
     */
    public static void clearMoreServiceConfig(OrmLiteSqliteOpenHelper helper) throws SQLException {
        String userID = Utility.getUserId();
        DeleteBuilder<MoreServiceConfig, Long> builder = getDeleteBuilder(helper, MoreServiceConfig.class);
        builder.where().eq("userId", userID);
        builder.delete();
    }
    
    /**
     * Sets hasNew on the user's config with this pushTitle; does nothing when none matches.
     */
    public static void updateMoreServiceNewStateBy(OrmLiteSqliteOpenHelper helper, String pushTitle,
            boolean hasNew) throws SQLException {
        String userId = Utility.getUserId();
        QueryBuilder<MoreServiceConfig, Long> builder = getQueryBuilder(helper,MoreServiceConfig.class);
        MoreServiceConfig config = builder.where().eq("userId", userId).and()
                .eq("pushTitle", pushTitle).queryForFirst();
        if (config != null) {
            config.setHasNew(hasNew);
            getDao(helper, MoreServiceConfig.class).update(config);
        }
    }
    
    /**
     * Matches by server id within the user. Copying the local dbId makes createOrUpdate update
     * that row, and copying hasNew keeps the local new-flag across refreshes.
     */
    public static void saveOrUpdateMoreServiceConfig(OrmLiteSqliteOpenHelper helper,
            MoreServiceConfig config) throws SQLException {
        MoreServiceConfig localConfig = getMoreServiceConfigById(helper, config.getId());
        if (localConfig != null) {
            config.setDbId(localConfig.getDbId());
            config.setHasNew(localConfig.isHasNew());
        }
        getDao(helper, MoreServiceConfig.class).createOrUpdate(config);
    }
    
    /**
     * The local type-0 list is read before saving. After all incoming configs are upserted, local
     * rows that contains (that is, equals) cannot find in configs are deleted. Example: local A
     * and B, incoming B and C, so B is updated, C inserted and A deleted.
     */
    public static void saveAndFilterMoreServiceConfigs(OrmLiteSqliteOpenHelper helper, List<MoreServiceConfig> configs) throws SQLException {
        List<MoreServiceConfig> deleteList = new ArrayList<MoreServiceConfig>();
        List<MoreServiceConfig> localList = getMoreServiceConfigs(helper);
        for (MoreServiceConfig config : configs) {
            saveOrUpdateMoreServiceConfig(helper, config);
        }
        for (MoreServiceConfig local : localList) {
            if (!configs.contains(local)) {
                deleteList.add(local);
            }
        }
        deleteMoreServiceConfigs(helper, deleteList);
    }
   
    /**
     * Deletes one config row by entity.
     */
    public static void deleteMoreServiceConfig(OrmLiteSqliteOpenHelper helper,MoreServiceConfig config) {
        getDao(helper, MoreServiceConfig.class).delete(config);
    }
    
    /**
     * One delete call for all the given configs.
     */
    public static void deleteMoreServiceConfigs(OrmLiteSqliteOpenHelper helper,List<MoreServiceConfig> configs) {
        getDao(helper, MoreServiceConfig.class).delete(configs);
    }
    
    /**
     * First of the user's configs with this pushTitle, or null.
     */
    public static MoreServiceConfig getMoreServiceConfigByPushTitle(OrmLiteSqliteOpenHelper helper,
            String pushTitle) throws SQLException {
        String userId = Utility.getUserId();
        QueryBuilder<MoreServiceConfig, Long> builder = getQueryBuilder(helper,
                MoreServiceConfig.class);
        return builder.where().eq("userId", userId).and()
               .eq("pushTitle", pushTitle).queryForFirst();
    }
    
    /**
     * Lookup by the server id column, not by dbId.
     */
    public static MoreServiceConfig getMoreServiceConfigById(OrmLiteSqliteOpenHelper helper,
            String id) throws SQLException {
        String userId = Utility.getUserId();
        QueryBuilder<MoreServiceConfig, Long> builder = getQueryBuilder(helper,
                MoreServiceConfig.class);
        return builder.where().eq("userId", userId).and()
               .eq("id", id).queryForFirst();
    }
   
    /**
     * Update by the row's primary key.
     */
    public static void updateMoreServiceConfig(OrmLiteSqliteOpenHelper helper,MoreServiceConfig config) {
        getDao(helper, MoreServiceConfig.class).update(config);
    }
    
    /**
     * True when the user has at least one type-0 config.
     */
    public static boolean hasMoreServiceConfig(OrmLiteSqliteOpenHelper helper) throws SQLException {
        return getMoreServiceConfigs(helper).size() == 0 ? false : true;
    }
    
    public static void updateFinishedTaskRequestGroup(OrmLiteSqliteOpenHelper helper, TaskRequestGroup group)
            throws SQLException {
        if (!isTaskUploading(helper, group.getTaskId())  // all request group uploaded
                || group.getStatus() == 5) { // or has request group failed
            updateTaskRequestGroup(helper, group);
        }
        //other request group is uploading, not finished yet, give up update
    }
    
    /**
     * True when any of the user's configs, of any type, has hasNew set; loads the matching rows to
     * count them.
     */
    public static boolean hasUnReadMsg(OrmLiteSqliteOpenHelper helper) throws SQLException {
        String userId = Utility.getUserId();
        QueryBuilder<MoreServiceConfig, Long> builder = getQueryBuilder(helper, MoreServiceConfig.class);
        return builder.where().eq("userId", userId).and().eq("hasNew", true).query().size() > 0;
    }
    
    /**
     * Plain insert of one config group.
     */
    public static void saveTaskConfigGroup(OrmLiteSqliteOpenHelper helper,TaskConfigGroup group){
        getDao(helper, TaskConfigGroup.class).create(group);
    }
    
    /**
     * Inserts each group in turn; a failure part-way leaves the earlier ones stored.
     */
    public static void saveTaskConfigGroups(OrmLiteSqliteOpenHelper helper,List<TaskConfigGroup> groups){
        RuntimeExceptionDao<TaskConfigGroup, Long> dao = getDao(helper, TaskConfigGroup.class);
        for (TaskConfigGroup group : groups) {
            dao.create(group);
        }
    }
    
    /**
     * First group for project, type and org root, with the "trunktask" fallback for an empty type.
     */
    public static TaskConfigGroup queryTaskConfigGroupBy(OrmLiteSqliteOpenHelper helper,
            int projectCode, String taskType,String orgRoot) throws SQLException {
        taskType = TextUtils.isEmpty(taskType) ? "trunktask" : taskType;
        return getQueryBuilder(helper, TaskConfigGroup.class).where()
                .eq("projectCode", projectCode)
                .and().eq("taskType", taskType)
                .and().eq("org_root",orgRoot)
                .queryForFirst();
    }
    /**
     * True when any config group exists for this org root; uses a count.
     */
    public static boolean existOrgRootTaskConfig(OrmLiteSqliteOpenHelper helper,String orgRoot) throws SQLException{
        return getQueryBuilder(helper,TaskConfigGroup.class).where().eq("org_root", orgRoot).countOf() != 0;
    }
    /**
     * All config groups of every org root.
     */
    public static List<TaskConfigGroup> queryAllTaskConfigGroup(OrmLiteSqliteOpenHelper helper)
            throws SQLException {
        return getQueryBuilder(helper,TaskConfigGroup.class).query();
    }
    /**
     * Runs createOrUpdate for each cargo in turn.
     */
    public static void saveCargos(OrmLiteSqliteOpenHelper helper, ArrayList<Cargo> cargos) throws SQLException{
        RuntimeExceptionDao<Cargo, Long> cargoDao = getDao(helper, Cargo.class);
        for (Cargo cargo : cargos) {
            cargoDao.createOrUpdate(cargo);
        }
    }
    /**
     * One delete call for all the given cargos.
     */
    public static void deleteCargos(OrmLiteSqliteOpenHelper helper, List<Cargo> cargos) throws SQLException{
        getDao(helper, Cargo.class).delete(cargos);
    }
    /**
     * Runs createOrUpdate for each cargo info in turn.
     */
    public static void saveCargoInfos(OrmLiteSqliteOpenHelper helper, ArrayList<CargoInfo> cargoInfos)
            throws SQLException {
        RuntimeExceptionDao<CargoInfo, Long> cargoDao = getDao(helper, CargoInfo.class);
        for (CargoInfo cargoInfo : cargoInfos) {
            cargoDao.createOrUpdate(cargoInfo);
        }
    }
    /**
     * Each info's cargo rows are deleted before the infos themselves, so no cargo row is left
     * pointing at a removed info.
     */
    public static void deleteCargoInfos(OrmLiteSqliteOpenHelper helper, List<CargoInfo> cargoInfos) throws SQLException{
        RuntimeExceptionDao<CargoInfo, Long> cargoDao = getDao(helper, CargoInfo.class);
        for (CargoInfo cargoInfo : cargoInfos) {
            ArrayList<Cargo> cargos = new ArrayList<Cargo>(cargoInfo.mCargoList);
            deleteCargos(helper, cargos);
        }
        cargoDao.delete(cargoInfos);
    }
    /**
     * Update by primary id of the cargo row.
     */
    public static void updateCargo(OrmLiteSqliteOpenHelper helper, Cargo cargo) throws SQLException{
        getDao(helper, Cargo.class).update(cargo);
    }
    /**
     * Removes every pick config row.
     */
    public static void deleteAllPickConfig(OrmLiteSqliteOpenHelper helper) throws SQLException{
        getDeleteBuilder(helper, PickConfig.class).delete();
    }
    /**
     * Removes the pick configs of one org root only.
     */
    public static void deletePickConfigByOrgRoot(OrmLiteSqliteOpenHelper helper,String orgRoot) throws SQLException{
        DeleteBuilder<PickConfig, Long> builder = getDeleteBuilder(helper, PickConfig.class);
        builder.where().eq("org_root", orgRoot);
        builder.delete();
    }
    /**
     * Removes every sign config row.
     */
    public static void deleteAllSignConfig(OrmLiteSqliteOpenHelper helper) throws SQLException{
        getDeleteBuilder(helper, SignConfig.class).delete();
    }
    /**
     * Removes the sign configs of one org root only.
     */
    public static void deleteSignConfigByOrgRoot(OrmLiteSqliteOpenHelper helper,String orgRoot) throws SQLException{
        DeleteBuilder<SignConfig, Long> builder = getDeleteBuilder(helper, SignConfig.class);
        builder.where().eq("org_root", orgRoot);
        builder.delete();
    }
    /**
     * Inserts each pick config in turn.
     */
    public static void savePickStatusConfigs(OrmLiteSqliteOpenHelper helper,List<PickConfig> datas) {
        RuntimeExceptionDao<PickConfig, Long> statusDao = getDao(helper,
                PickConfig.class);
        for (PickConfig config : datas) {
            statusDao.create(config);
        }
    }
    /**
     * Inserts each sign config in turn.
     */
    public static void saveSignStatusConfigs(OrmLiteSqliteOpenHelper helper,List<SignConfig> datas) {
        RuntimeExceptionDao<SignConfig, Long> statusDao = getDao(helper,
                SignConfig.class);
        for (SignConfig config : datas) {
            statusDao.create(config);
        }
    }
    /**
     * Inserts each pay-type config in turn.
     */
    public static void savePayTypeConfig(OrmLiteSqliteOpenHelper helper, List<PayTypeConfig> data) {
        RuntimeExceptionDao<PayTypeConfig, Long> statusDao = getDao(helper, PayTypeConfig.class);
        for (PayTypeConfig config : data) {
            statusDao.create(config);
        }
    }
    /**
     * Fetches the DAO inside the loop and inserts one config per call.
     */
    public static void saveTaskListConfigs(OrmLiteSqliteOpenHelper helper,List<TaskListConfig> datas) {

        for (TaskListConfig config : datas) {
            getDao(helper, TaskListConfig.class).create(config);
        }
    }
    
    /**
     * First pick config for project, type and org root, with the "trunktask" fallback.
     */
    public static PickConfig queryPickConfigByCode(OrmLiteSqliteOpenHelper helper,
            String taskType, int projectCode,String orgRoot) throws SQLException {
        taskType = TextUtils.isEmpty(taskType) ? "trunktask" : taskType;
        return getQueryBuilder(helper, PickConfig.class).where()
                .eq("projectCode",
                        projectCode).and().eq("taskType", taskType).and()
                .eq("org_root",orgRoot)
                .queryForFirst();
    }
    /**
     * First sign config for project, type and org root, with the "trunktask" fallback.
     */
    public static SignConfig querySignConfigByCode(OrmLiteSqliteOpenHelper helper,
            String taskType, int projectCode,String orgRoot) throws SQLException {
        taskType = TextUtils.isEmpty(taskType) ? "trunktask" : taskType;
        return getQueryBuilder(helper, SignConfig.class).where()
                .eq("projectCode",
                        projectCode).and().eq("taskType", taskType).and()
                .eq("org_root",orgRoot)
                .queryForFirst();
    }
    /**
     * First pay-type config for project, type and org root, with the "trunktask" fallback.
     */
    public static PayTypeConfig queryPayTypeConfigByCode(OrmLiteSqliteOpenHelper helper,
            String taskType, int projectCode,String orgRoot) throws SQLException {
        taskType = TextUtils.isEmpty(taskType) ? "trunktask" : taskType;
        return getQueryBuilder(helper, PayTypeConfig.class).where()
                .eq("projectCode",
                        projectCode).and().eq("taskType", taskType).and()
                .eq("org_root",orgRoot)
                .queryForFirst();
    }
    
    /**
     * Clears the whole table first, so afterwards it holds only the given list. Entries sharing an
     * id collapse into one row through createOrUpdate.
     */
    public static void saveNavInfoList(OrmLiteSqliteOpenHelper helper,List<NavInfo> list)
            throws SQLException {
        RuntimeExceptionDao<NavInfo, String> dao = getNavInfoDao(helper);
        dao.deleteBuilder().delete();
        for (NavInfo info : list) {
            dao.createOrUpdate(info);
        }
    }
    
    /**
     * Removes every nav info row.
     */
    public static void deleteAllNavInfo(OrmLiteSqliteOpenHelper helper) throws SQLException{
        getNavInfoDao(helper).deleteBuilder().delete();
    }
    /**
     * Null when helper is null; otherwise the rows with this orgCode.
     */
    public static  List<NavInfo> queryNavInfoByOrgCode(OrmLiteSqliteOpenHelper helper,String orgCode) throws SQLException{
        List<NavInfo> list;
        if (helper == null) {
            list = null;
        } else {
            QueryBuilder<NavInfo, String> builder = getNavInfoDao(helper).queryBuilder();
            list =  builder.where().eq("orgCode", orgCode).query();
        }
        return list;
    }
    
    /**
     * Runs raw SQL with no arguments through the DAO for clazz; clazz only chooses which DAO runs
     * it.
     */
    public static <T> void executeSql(OrmLiteSqliteOpenHelper helper, Class<T> clazz, String sql)
            throws SQLException {
        getDao(helper, clazz).executeRawNoArgs(sql);
    }

    /**
     * args are bound in order to the statement's ? placeholders.
     */
    public static <T> void executeSql(OrmLiteSqliteOpenHelper helper, Class<T> clazz, String sql,
            String... args) throws SQLException {
        getDao(helper, clazz).executeRaw(sql, args);
    }
    /**
     * Plain insert of one task list config.
     */
    public static void saveTaskListConfig(OrmLiteSqliteOpenHelper helper, TaskListConfig taskListConfig) {
        getDao(helper,TaskListConfig.class).create(taskListConfig);
    }
    /**
     * Removes every task list config row.
     */
    public static void deleteAllTaskListConfig(OrmLiteSqliteOpenHelper helper) throws SQLException {
        getDao(helper,TaskListConfig.class).deleteBuilder().delete();
    }
    /**
     * Removes every pay-type config row.
     */
    public static void deleteAllPayTypeConfig(OrmLiteSqliteOpenHelper helper) throws SQLException {
        getDao(helper,PayTypeConfig.class).deleteBuilder().delete();
    }
    /**
     * Removes the task list configs of one org root only.
     */
    public static void deleteTaskListConfigByOrgRoot(OrmLiteSqliteOpenHelper helper,String orgRoot) throws SQLException{
        DeleteBuilder<TaskListConfig, Long> builder = getDao(helper,TaskListConfig.class).deleteBuilder();
        builder.where().eq("org_root", orgRoot);
        builder.delete();
    }
    /**
     * Removes the pay-type configs of one org root only.
     */
    public static void deletePayTypeConfigByOrgRoot(OrmLiteSqliteOpenHelper helper,String orgRoot) throws SQLException{
        DeleteBuilder<PayTypeConfig, Long> builder = getDao(helper,PayTypeConfig.class).deleteBuilder();
        builder.where().eq("org_root", orgRoot);
        builder.delete();
    }
    /**
     * All task list configs of every org root.
     */
    public static List<TaskListConfig> getTaskListConfigs(OrmLiteSqliteOpenHelper helper) {
        return getDao(helper, TaskListConfig.class).queryForAll();
    }
    /**
     * Plain insert; each call adds a new location row.
     */
    public static void saveLocation(OrmLiteSqliteOpenHelper helper, LocationInfo locationInfo) {
        getLocationInfoDao(helper).create(locationInfo);
    }
    /**
     * The user's locations oldest first by createTime. A count of -1, the same value as
     * INVALID_SIZE, means no limit.
     */
    public static List<LocationInfo> queryLocationByCount(OrmLiteSqliteOpenHelper helper,long count) throws SQLException{
        String uid = Utility.getUserId();
        QueryBuilder<LocationInfo, Long> builder = getLocationInfoDao(helper).queryBuilder();
        if (count != -1) {
            builder.limit(count);
        }
        builder.orderBy("createTime", true);
        return builder.where().eq("uid", uid).query();
    }
    /**
     * One delete call for all the given locations.
     */
    public static void deleteLocationInfos(OrmLiteSqliteOpenHelper helper, List<LocationInfo> locationInfos) {
        getLocationInfoDao(helper).delete(locationInfos);
    }
    
    /**
     * The user's tasks in status 1000 to 4000 whose tasktime_in_milsec lies between time and time
     * + 86400, both ends included; for example time 5,000,000 covers 5,000,000 to 5,086,400.
     */
    public static List<TaskInfo> queryTaskInfoByTaskTime(OrmLiteSqliteOpenHelper helper,long time)
            throws SQLException {
        String uid = Utility.getUserId();
        QueryBuilder<TaskInfo, Long> builder = getTaskInfoDao(helper).queryBuilder();
        long timeMax = time + 86400L;
        return builder.where().eq("userid", uid)
                .and().between("tasktime_in_milsec", time, timeMax)
                .and().between("currstatus", 1000, 4000)
                .query();
    }
}
