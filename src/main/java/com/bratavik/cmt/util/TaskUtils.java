/*
 * Turns task data received as a TaskInfoEntity into ORMLite records and keeps them in step with
 * what is already stored. Saves are queued and run one at a time: saveOrUpdateTaskInfo enqueues a
 * SaveTaskUtil, startTaskQueue polls the head, and each task's execute listener calls
 * startTaskQueue again when it finishes. startSaveTaskInfo writes the task record, then its cargo
 * infos, path points and event request groups, and reports progress through a per-task boolean
 * preference and the registered listeners. Events become RequestGroup records: one main request
 * plus one sub-request per photo. The singleton holds one shared database helper, which release
 * hands back.
 */
package com.bratavik.cmt.util;

import android.content.Context;
import android.text.TextUtils;

import com.bratavik.cmt.CmtApplication;
import com.bratavik.cmt.R;
import com.bratavik.cmt.database.Cargo;
import com.bratavik.cmt.database.CargoInfo;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.RequestEntity;
import com.bratavik.cmt.database.RequestGroup;
import com.bratavik.cmt.database.SqlUtils;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.entity.CargoEntity;
import com.bratavik.cmt.entity.CargoInfoEntity;
import com.bratavik.cmt.entity.DisplayEventEntity;
import com.bratavik.cmt.entity.DisplayPhotoEntity;
import com.bratavik.cmt.entity.EventGetEntity;
import com.bratavik.cmt.entity.EventPhotoEntity;
import com.bratavik.cmt.entity.PathInfo;
import com.bratavik.cmt.entity.PathInfoEntity;
import com.bratavik.cmt.entity.TaskInfoEntity;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;

/**
 * Singleton built on the application object, so it holds no activity context; every database call
 * goes through getOrmHelper.
 */
public class TaskUtils {
    private static final String TAG = "TaskUtils";

    /**
     * Preference group in which a boolean keyed by task id is set true while that task's save is
     * in progress and false once it ends.
     */
    public static final String TASK_UPDATE_STATE = "TaskUpdateState";

    /**
     * Flags passed to onTaskUpdateListener.finish: POINT after path points are handled, CARGO when
     * stored cargo infos were replaced, ALL when a whole save ends.
     */
    public static final int FLAG_UPDATED_POINT = 10;
    public static final int FLAG_UPDATED_ALL = 11;
    public static final int FLAG_UPDATED_CARGO = 12;
    private Context mContext;

    private static TaskUtils instance;

    /**
     * Pending saves in arrival order; only the head runs, and mIsTaskRunning tells
     * saveOrUpdateTaskInfo whether a chain is already under way.
     */
    private Queue<SaveTaskUtil> mSaveTaskUtils = new LinkedList<SaveTaskUtil>();
    private boolean mIsTaskRunning = false;

    private OrmLiteSqliteOpenHelper mOrmHelper;

    /**
     * Listeners are called synchronously, in registration order, on the thread that reaches
     * notifyTaskUpdate; registering the same listener twice gets it called twice.
     */
    private List<onTaskUpdateListener> mTaskListeners = new ArrayList<onTaskUpdateListener>();

    public interface onTaskUpdateListener {
        void finish(String taskId, int updateFlag);
    }

    public void registerTaskUpdateListener(onTaskUpdateListener listener) {
        mTaskListeners.add(listener);
    }

    public void unRegisterTaskUpdateListener(onTaskUpdateListener listener) {
        mTaskListeners.remove(listener);
    }

    private void notifyTaskUpdate(String taskId, int flag) {
        for (onTaskUpdateListener listener : mTaskListeners) {
            listener.finish(taskId, flag);
        }
    }

    private TaskUtils(Context context) {
        mContext = context;
        mOrmHelper = OpenHelperManager.getHelper(context, OrmDBHelper.class);
    }

    /**
     * Reacquires the helper when release has cleared it or it reports closed, so callers never get
     * a null helper after release.
     */
    public OrmLiteSqliteOpenHelper getOrmHelper() {
        if (mOrmHelper == null || !mOrmHelper.isOpen()) {
            mOrmHelper = OpenHelperManager.getHelper(mContext, OrmDBHelper.class);
        }
        return mOrmHelper;
    }

    /**
     * After release sets instance to null, the next call builds a fresh instance with a newly
     * acquired helper.
     */
    public static TaskUtils getInstance() {
        if (instance == null) {
            instance = new TaskUtils(CmtApplication.sApplication);
        }
        return instance;
    }

    /**
     * Save myTask including cargoInfoEntity and events with it. In addition to
     * check the task data in DB, if data come from server current is newer, it
     * will be overwrite the data in DB.
     */
    public void saveOrUpdateTaskInfo(TaskInfoEntity mTaskInfoEntity) {
        saveOrUpdateTaskInfo(mTaskInfoEntity, null);
    }

    /**
     * The callback, if given, runs when this save finishes and before the next queued save starts;
     * with no running chain the queue is started at once.
     */
    public void saveOrUpdateTaskInfo(TaskInfoEntity mTaskInfoEntity,
                                     SaveTaskUtil.OnSaveFinishedListener callback) {
        SaveTaskUtil saveTaskUtil = new SaveTaskUtil(mTaskInfoEntity);
        saveTaskUtil.setTaskListener(callback);
        mSaveTaskUtils.add(saveTaskUtil);
        if (mIsTaskRunning == false) {
            startTaskQueue();
        }
    }

    /**
     * Synchronized so polling the queue and clearing the running flag happen together; an empty
     * queue ends the chain by setting mIsTaskRunning false.
     */
    private synchronized void startTaskQueue() {
        if (mSaveTaskUtils.size() > 0) {
            SaveTaskUtil task = mSaveTaskUtils.poll();
            executeTask(task);
        } else {
            mIsTaskRunning = false;
        }
    }

    /**
     * The execute listener closes the loop: on finish it calls the caller's callback, then
     * startTaskQueue for the next entry. A null task is skipped by moving straight on.
     */
    private void executeTask(SaveTaskUtil task) {
        if (task != null) {
            mIsTaskRunning = true;
            task.setExecuteListener(new SaveTaskUtil.OnExecuteFinishedListener() {

                @Override
                public void onSaveFinish(SaveTaskUtil task) {
                    if (task != null && task.getTaskListener() != null) {
                        task.getTaskListener().onSaveFinish();
                    }
                    startTaskQueue();
                }
            });
            task.start();
        } else {
            startTaskQueue();
        }

    }

    /**
     * If the task is currently uploading, nothing is written and the save is reported finished.
     * Otherwise the task is saved; a result that passes isValidDBId sets the in-progress flag and
     * runs cargo, path and event updates, and the finish notice comes from inside the event batch
     * when events exist, or directly when they don't. An invalid result only reports the save
     * finished.
     */
    public synchronized void startSaveTaskInfo(final TaskInfoEntity mTaskInfoEntity,
                                               final SaveTaskUtil.OnExecuteFinishedListener taskExecuteCallback,
                                               final SaveTaskUtil saveTaskUtil)
            throws SQLException {
        final TaskInfo mTaskInfo = mTaskInfoEntity.toTrunkTaskInfo();
        if (OrmDBUtil.isTaskUploading(getOrmHelper(), mTaskInfo.getTaskId())) {
            if (taskExecuteCallback != null) {
                taskExecuteCallback.onSaveFinish(saveTaskUtil);
            }
            PrefUtils.setBooleanPreferences(mContext, TASK_UPDATE_STATE, mTaskInfo.getTaskId(),
                    false);
            notifyTaskUpdate(mTaskInfo.getTaskId(), FLAG_UPDATED_ALL);
            return;
        }
        // Read before saveMyTaskInfo writes the task, so it reflects the record as it stood before
        // this save.
        boolean isNeedUpdate = OrmDBUtil.isNew(getOrmHelper(), mTaskInfo);
        long result = OrmDBUtil.saveMyTaskInfo(mContext, getOrmHelper(), mTaskInfo);

        if (OrmDBUtil.isValidDBId(result)) {
            PrefUtils.setBooleanPreferences(mContext, TASK_UPDATE_STATE, mTaskInfo.getTaskId(),
                    true);

            updateCargoInfos(mTaskInfoEntity, mTaskInfo, result, isNeedUpdate);
            updatePathInfos(mTaskInfoEntity, mTaskInfo, result, isNeedUpdate);
            final List<EventGetEntity> eventGetEntities = mTaskInfoEntity.getEvents();
            // All event groups are written in one batch on the RequestGroup table.
            if (eventGetEntities != null) {
                OrmDBUtil.batchOperations(getOrmHelper(), RequestGroup.class,
                        new Callable<Void>() {

                            @Override
                            public Void call() throws Exception {
                                for (EventGetEntity entity : eventGetEntities) {
                                    RequestGroup mRequestGroup = OrmDBUtil
                                            .existRequestGroupsWithEventId(getOrmHelper(),
                                                    entity.getEventId(), mTaskInfo.getTaskId());
                                    // No group stored for this event id and task, so one is
                                    // created.
                                    if (mRequestGroup == null) {
                                        saveEventForRequestGroup(mContext, getOrmHelper(),
                                                mTaskInfo, entity);
                                    } else {
                                        // The group is rebuilt when incoming photos outnumber
                                        // stored sub-requests minus one (e.g. 3 photos against 3
                                        // sub-requests: 3 > 2), when a stored file path is missing
                                        // on disk, or when a photo sub-request lacks a thumbnail.
                                        // Because && binds tighter than ||, the thumbnail check
                                        // applies even when the incoming photo list is null.
                                        if (entity.getPhotos() != null
                                                && (entity.getPhotos().size() > mRequestGroup.mSubTasks
                                                            .size() - 1
                                                        || localPhotoNotExist(mRequestGroup))
                                                || !isThumbnailExist(new ArrayList<RequestEntity>(
                                                        mRequestGroup.mSubTasks))) {
                                            // The old group is deleted first so the event is not
                                            // stored twice.
                                            mRequestGroup.delete(getOrmHelper());
                                            saveEventForRequestGroup(mContext, getOrmHelper(),
                                                    mTaskInfo, entity);
                                        }
                                    }
                                }
                                // Reporting from inside the batch makes the finish notice follow
                                // the last event write.
                                notifyTaskSaved(mTaskInfo, saveTaskUtil, taskExecuteCallback);
                                return null;
                            }

                        });

            } else {
                notifyTaskSaved(mTaskInfo, saveTaskUtil, taskExecuteCallback);
            }
            // The alarm is refreshed from the stored task once cargo, points and events have been
            // handled.
            TaskAlarmManager.updateTaskAlert(mContext, mTaskInfo);

        } else {
            notifyTaskSaved(mTaskInfo, saveTaskUtil, taskExecuteCallback);
        }

    }

    /**
     * Ends a save: the callback lets the queue advance, the in-progress preference is cleared and
     * listeners receive FLAG_UPDATED_ALL.
     */
    private void notifyTaskSaved(TaskInfo mTaskInfo, SaveTaskUtil saveTaskUtil,
                                 SaveTaskUtil.OnExecuteFinishedListener taskExecuteCallback) {
        if (taskExecuteCallback != null) {
            taskExecuteCallback.onSaveFinish(saveTaskUtil);
        }
        PrefUtils.setBooleanPreferences(mContext, TASK_UPDATE_STATE, mTaskInfo.getTaskId(), false);
        notifyTaskUpdate(mTaskInfo.getTaskId(), FLAG_UPDATED_ALL);
    }

    /**
     * Builds CargoInfo DAOs linked to the task and Cargo DAOs linked to their parent info. A
     * result of -1 saves them outright; any other result replaces the stored set only when the
     * task is new or has no stored cargo infos, and then only if the task is not uploading, result
     * is not -2 and the incoming list is non-empty.
     */
    private void updateCargoInfos(TaskInfoEntity mTaskInfoEntity, TaskInfo mTaskInfo, long result,
                                  boolean isNeedUpdate) throws SQLException {
        List<CargoInfoEntity> cargoInfoEntities = mTaskInfoEntity.getCargoInfoList();
        if (cargoInfoEntities != null) {
            // Flattened across all infos so every cargo can be saved in one call after its parent
            // info.
            ArrayList<CargoInfo> mCargoInfoList = new ArrayList<CargoInfo>();
            ArrayList<Cargo> mCargoList = new ArrayList<Cargo>();
            for (CargoInfoEntity mCargoInfoEntity : cargoInfoEntities) {
                CargoInfo mCargoInfo = mCargoInfoEntity.toDao();
                mCargoInfo.mTaskInfo = mTaskInfo;
                mCargoInfoList.add(mCargoInfo);
                if (mCargoInfoEntity.getCargoList() != null) {
                    for (CargoEntity mCargoEntity : mCargoInfoEntity.getCargoList()) {
                        Cargo mCargo = mCargoEntity.toDao();
                        mCargo.mCargoInfo = mCargoInfo;
                        mCargoList.add(mCargo);
                    }
                }
            }
            // Parents are saved before the cargos that reference them.
            if (result == -1) {
                OrmDBUtil.saveCargoInfos(getOrmHelper(), mCargoInfoList);
                OrmDBUtil.saveCargos(getOrmHelper(), mCargoList);
            } else {
                // Replace the stored cargo infos, keeping the locally recorded cargo progress
                if (isNeedUpdate
                        || (mTaskInfo.mCargoInfo == null || new ArrayList<CargoInfo>(
                                mTaskInfo.mCargoInfo).isEmpty())) {
                    // A replacement with an empty incoming list would wipe stored cargo, hence the
                    // size check.
                    if (!OrmDBUtil.isTaskUploading(getOrmHelper(), mTaskInfo.getTaskId())
                            && result != -2 && mCargoInfoList.size() != 0) {
                        // Must run before the delete below, because it reads the stored cargo
                        // progress that deleteCargoInfos removes.
                        setCargoSavedInfo(mTaskInfo.getTaskId(), mCargoList);

                        if (mTaskInfo.mCargoInfo != null) {
                            OrmDBUtil.deleteCargoInfos(getOrmHelper(),
                                    new ArrayList<CargoInfo>(mTaskInfo.mCargoInfo));
                        }
                        OrmDBUtil.saveCargoInfos(getOrmHelper(), mCargoInfoList);
                        OrmDBUtil.saveCargos(getOrmHelper(), mCargoList);
                        // CARGO is sent only when stored cargo was actually replaced.
                        notifyTaskUpdate(mTaskInfo.getTaskId(), FLAG_UPDATED_CARGO);
                    }
                }
            }

        }
    }

    /**
     * Copies locally recorded progress (send and pick counts, volumes, weights, sign status,
     * status type and reason, order number) from each stored cargo onto the incoming cargo with
     * the same id, so replacing the records keeps that progress. An empty task id or list returns
     * at once; a SQLException is logged and leaves the incoming values as they were.
     */
    private void setCargoSavedInfo(String taskId, List<Cargo> currList) {
        if (TextUtils.isEmpty(taskId) || currList == null || currList.size() == 0) {
            return;
        }

        try {
            TaskInfo mTaskInfo = OrmDBUtil.getTaskInfoById(getOrmHelper(), taskId);
            List<CargoInfo> mCargoInfos = new ArrayList<CargoInfo>(mTaskInfo.mCargoInfo);
            if (mCargoInfos == null || mCargoInfos.size() == 0) {
                return;
            }
            for (CargoInfo mCargoInfo : mCargoInfos) {
                List<Cargo> DBCargos = new ArrayList<Cargo>(mCargoInfo.mCargoList);
                if (DBCargos == null && DBCargos.size() <= 0) {
                    continue;
                }
                // Every incoming cargo is compared with every stored cargo of this info, so the
                // cost grows with their product.
                for (Cargo currCargo : currList) {
                    for (Cargo cargo : DBCargos) {
                        if (currCargo.getCargoId().equals(cargo.getCargoId())) {
                            currCargo.setSendCount(cargo.getSendCount());
                            currCargo.setSendVolume(cargo.getSendVolume());
                            currCargo.setSendWeight(cargo.getSendWeight());

                            currCargo.setPickCount(cargo.getPickCount());
                            currCargo.setPickVolume(cargo.getPickVolume());
                            currCargo.setPickWeight(cargo.getPickWeight());
                            currCargo.setSignStatus(cargo.getSignStatus());

                            currCargo.setStatusType(cargo.getStatusType());
                            currCargo.setStatusReason(cargo.getStatusReason());
                            currCargo.setOrderNumber(cargo.getOrderNumber());

                        }
                    }
                }
            }
        } catch (SQLException e) {
            LogUtils.e(TAG, "catch SQLException in setCargoSavedInfo", e);
        }

    }

    /**
     * Builds PathInfo DAOs tagged with the task code and task id. With a result of -1 or no stored
     * points they are all saved; otherwise they replace stored points through SqlUtils only when
     * the task is new, not uploading, result is not -2 and the list is non-empty.
     * FLAG_UPDATED_POINT is sent whenever a point list arrived, even if nothing was written.
     */
    private void updatePathInfos(TaskInfoEntity mTaskInfoEntity, TaskInfo mTaskInfo, long result,
                                 boolean isNeedUpdate) throws SQLException {
        List<PathInfoEntity> pathInfoEntityList = mTaskInfoEntity.getPoints();
        if (pathInfoEntityList != null) {
            ArrayList<PathInfo> pathInfoList = new ArrayList<PathInfo>();
            for (PathInfoEntity pathInfoEntity : pathInfoEntityList) {
                PathInfo pathInfo = pathInfoEntity.toDao();
                pathInfo.mTaskInfo = mTaskInfo;
                pathInfo.setTaskCode(mTaskInfo.getTaskCode());
                pathInfo.setMainTaskId(mTaskInfo.getTaskId());
                pathInfoList.add(pathInfo);
            }

            // Stored points that lack a main task id get this task's id before any update keyed by
            // that id runs.
            if (mTaskInfo.mPathInfo != null) {
                checkIsExistTaskId(mTaskInfo.getTaskId(), new ArrayList<PathInfo>(
                        mTaskInfo.mPathInfo));
            }
            if (result == -1 || mTaskInfo.mPathInfo == null
                    || new ArrayList<PathInfo>(mTaskInfo.mPathInfo).isEmpty()) {
                OrmDBUtil.savePathInfos(getOrmHelper(), pathInfoList);
            } else {
                if (isNeedUpdate
                        && !OrmDBUtil.isTaskUploading(getOrmHelper(), mTaskInfo.getTaskId())
                        && result != -2 && pathInfoList.size() != 0) {
                    SqlUtils.updatePathInfos(getOrmHelper(), mTaskInfo.getTaskId(), pathInfoList);
                }
            }

            notifyTaskUpdate(mTaskInfo.getTaskId(), FLAG_UPDATED_POINT);
        }
    }

    /**
     * Writes taskId onto each stored point whose main task id is null or empty; points that
     * already have one are left alone.
     */
    private void checkIsExistTaskId(String taskId, ArrayList<PathInfo> pathInfos)
            throws SQLException {
        for (PathInfo pathInfo : pathInfos) {
            if (TextUtils.isEmpty(pathInfo.getMainTaskId())) {
                SqlUtils.updatePathInfoMainTaskId(getOrmHelper(), taskId, pathInfo);
            }
        }
    }

    /**
     * Returns false as soon as a type 2 sub-request (the type saveEventForRequestGroup gives
     * photos) has an empty thumbnail; an empty list returns true.
     */
    private boolean isThumbnailExist(List<RequestEntity> subTasks) {
        boolean flag = true;
        for (RequestEntity requestEntity : subTasks) {
            if (requestEntity.getType() == 2
                    && TextUtils.isEmpty(requestEntity.getThumbnail())) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    /**
     * Returns true for the first sub-request whose file path is non-empty but names no existing
     * local file; empty paths are ignored.
     */
    private static boolean localPhotoNotExist(RequestGroup mRequestGroup) {
        List<RequestEntity> subTasks = new ArrayList<RequestEntity>(mRequestGroup.mSubTasks);
        boolean flag = false;
        for (RequestEntity requestEntity : subTasks) {

            if (!TextUtils.isEmpty(requestEntity.getFilePath())
                    && !new File(requestEntity.getFilePath()).exists()) {
                flag = true;
                break;
            }
        }
        return flag;

    }

    /**
     * Serialises a display entity built from the event and task to JSON as the main request's
     * description, and turns each photo into a type 2 sub-request with file key "file", the photo
     * URL as file path, its thumbnail and a JSON description. The group gets type "EventReport", a
     * timestamp parsed from the event time, the current user's id and the task id as description,
     * or "" without a task. A JSON failure is only logged and leaves that description null.
     */
    private static void saveEventForRequestGroup(Context mContext,
                                                 OrmLiteSqliteOpenHelper mOrmDBHelper,
                                                 TaskInfo taskInfo, EventGetEntity entity)
            throws SQLException {
        DisplayEventEntity displayEventEntity = new DisplayEventEntity();
        displayEventEntity.setEventCode(entity.getEventCode());
        displayEventEntity.setInstruction(entity.getEventInstruction());
        if (taskInfo != null) {
            displayEventEntity.setTaskCode(taskInfo.getTaskCode());
            displayEventEntity.setStartPoint(taskInfo.getStartPoint());
            displayEventEntity.setEndPoint(taskInfo.getEndPoint());
            displayEventEntity.setStartTime(taskInfo.getStartTime());
            displayEventEntity.setTaskTime(taskInfo.getTaskTime());
        }
        displayEventEntity.setEventDate(entity.getEventTime());
        displayEventEntity.setAddress(entity.getEventAddress());
        displayEventEntity.setEventId(entity.getEventId());

        // The event name alone is used unless a description exists, in which case both are
        // combined through R.string.text_event_desc.
        String desc = entity.getEventName();
        if (!TextUtils.isEmpty(entity.getEventDesc())) {
            desc = mContext.getString(R.string.text_event_desc, entity.getEventName(),
                    entity.getEventDesc());
        }
        displayEventEntity.setDesc(desc);
        String mainTaskDesc = null;
        try {
            mainTaskDesc = JsonUtils.toString(displayEventEntity);
        } catch (IOException e) {
            LogUtils.e(TAG, "got IOException when parse entity", e);
        }
        final RequestEntity mainTask = new RequestEntity();
        mainTask.setType(1);
        mainTask.setDescription(mainTaskDesc);
        mainTask.setStatus(3);
        List<RequestEntity> subTasks = new ArrayList<RequestEntity>();
        ArrayList<EventPhotoEntity> photoEntities = entity.getPhotos();
        if (photoEntities != null) {
            for (EventPhotoEntity eventPhotoEntity : photoEntities) {
                DisplayPhotoEntity photoEntity = new DisplayPhotoEntity(eventPhotoEntity.getPhotoUrl());
                photoEntity.setName(eventPhotoEntity.getPhotoTitle());
                photoEntity.setStatus(3);
                photoEntity.setThumbnail(eventPhotoEntity.getThumbnail());
                String subTaskDesc = null;
                try {
                    subTaskDesc = JsonUtils.toString(photoEntity);
                } catch (IOException e) {
                    LogUtils.e(TAG, "got IOException when parse entity", e);
                }

                RequestEntity subTask = new RequestEntity();
                subTask.setType(2);
                subTask.setFileKey("file");
                subTask.setFilePath(eventPhotoEntity.getPhotoUrl());
                subTask.setThumbnail(eventPhotoEntity.getThumbnail());
                subTask.setStatus(3);
                subTask.setDescription(subTaskDesc);
                subTasks.add(subTask);

            }
        }
        RequestGroup group = new RequestGroup();
        group.setType("EventReport");
        group.setMainTask(mainTask);
        group.setSubTasks(subTasks);
        group.setTimeStamp(TimeUtils.str2Long(entity.getEventTime()));
        group.setStatus(3);
        group.setUserId(EntityManager.getUser(mContext).getUserId());
        if (taskInfo != null) {
            group.setDescription(taskInfo.getTaskId());
        } else {
            group.setDescription("");
        }
        // The group is saved before its task request group is updated, since the update works on
        // the record save produced.
        group.save(mOrmDBHelper);
        group.mTaskRequestGroup.setStatus(3);
        OrmDBUtil.updateFinishedTaskRequestGroup(mOrmDBHelper, group.mTaskRequestGroup);

    }

    /**
     * Returns quietly when the task isn't stored or its status is -1000; query failures are only
     * logged.
     */
    public void resetTask(final String title, final String taskId) {
        try {
            final TaskInfo taskInfo = OrmDBUtil.getTaskInfoById(getOrmHelper(), taskId);
            if (taskInfo == null || taskInfo.getCurrStatus() == -1000) {
                return;
            }
            // Show a dialog when the app is in the foreground, otherwise post a notification
            if (Utility.isAppForeground(mContext) && !Utility.isHome(mContext)
                    && CmtApplication.sApplication.getCurrentActivity() != null
                    && !CmtApplication.sApplication.getCurrentActivity().isFinishing()) {
                AlertDialogManager.showTaskResetDialog(
                        CmtApplication.sApplication.getCurrentActivity(), getOrmHelper(), taskId);
            } else {
                LocalNotificationUtils.sendResetTaskNotify(mContext, title, taskId);
            }
        } catch (SQLException e) {
            LogUtils.e(TAG, "got SQLException when query task info", e);
        }
    }

    /**
     * Returns the helper to OpenHelperManager and clears the singleton, so the next getInstance
     * starts over.
     */
    public void release() {
        if (mOrmHelper != null) {
            OpenHelperManager.releaseHelper();
            mOrmHelper = null;
        }
        instance = null;
    }

    /**
     * Applies the same create-or-rebuild rule as startSaveTaskInfo, but matches groups by event id
     * alone and creates them with no task, so their description is "". The whole batch is skipped
     * when isTaskUploading returns true.
     */
    public void parseEventEntityToRequestGroup(final List<EventGetEntity> eventGetEntities) {
        OrmDBUtil.batchOperations(getOrmHelper(), RequestGroup.class, new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                if (!OrmDBUtil.isTaskUploading(getOrmHelper(), "")) {
                    for (EventGetEntity entity : eventGetEntities) {
                        RequestGroup mRequestGroup = OrmDBUtil.existRequestGroupsWithEventId(
                                getOrmHelper(), entity.getEventId());
                        if (mRequestGroup == null) {
                            saveEventForRequestGroup(mContext, getOrmHelper(), null, entity);
                        } else {
                            if (entity.getPhotos() != null
                                    && (entity.getPhotos().size() > mRequestGroup.mSubTasks.size()
                                            - 1 || localPhotoNotExist(mRequestGroup))
                                    || !isThumbnailExist(new ArrayList<RequestEntity>(
                                            mRequestGroup.mSubTasks))) {
                                mRequestGroup.delete(getOrmHelper());
                                saveEventForRequestGroup(mContext, getOrmHelper(), null, entity);
                            }
                        }
                    }
                }
                return null;
            }

        });
    }
}
