/*
 * Runs as an AsyncTask that turns a server response for one or many trunk tasks into local
 * records. doInBackground indexes the request groups stored for mTaskId by key strings, and stops
 * with an empty list if any of them has status 1, 2 or 5. Otherwise it parses the response
 * according to mParseFlag, saves the tasks, and turns each path point arrival or departure and
 * each status log entry into a main request with photo sub requests, which saveOrUpdateGroup
 * stores as a new group or as a replacement for a matching one. onPostExecute hands the TaskInfo
 * list to the listener.
 */
package com.bratavik.cmt.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bratavik.cmt.R;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.RequestEntity;
import com.bratavik.cmt.database.RequestGroup;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.database.TaskStatusConfig;
import com.bratavik.cmt.entity.DisplayEventEntity;
import com.bratavik.cmt.entity.PathInfoEntity;
import com.bratavik.cmt.entity.StatusLogEntity;
import com.bratavik.cmt.entity.StatusLogPhotoEntity;
import com.bratavik.cmt.entity.TaskDetailsInfoEntity;
import com.bratavik.cmt.entity.TaskInfoEntity;
import com.bratavik.cmt.entity.TaskListEntity;
import com.bratavik.cmt.net.Urls;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class TrunkTaskStatusLogParser extends AsyncTask<String, Void, ArrayList<TaskInfo>> {
    private static final String TAG = "TrunkTaskStatusLogParser";
    /**
     * These select the response shape in doInBackground: FLAG_MULTI_TASK parses a task list,
     * FLAG_SINGLE_TASK a single task details object, and any other value parses nothing, leaving
     * the task list empty.
     */
    public static final int FLAG_MULTI_TASK = 1;
    public static final int FLAG_SINGLE_TASK = 2;
    /**
     * GROUP_SAVE stores a new request group; GROUP_UPDATE first deletes the stored group found
     * under the same key and then stores the new one.
     */
    private static final int GROUP_SAVE = 0;
    private static final int GROUP_UPDATE = 1;
    private OrmLiteSqliteOpenHelper mOrmDBHelper;
    private OnPostExecuteListener mListener;
    private Context mContext;
    private int mParseFlag;
    /**
     * Used to load the stored request groups and to fill in the task id of stored events that have
     * none.
     */
    private String mTaskId;

    public TrunkTaskStatusLogParser(OrmLiteSqliteOpenHelper ormHelper, OnPostExecuteListener listener, Context context, int requestType, String taskId) {
        mOrmDBHelper = ormHelper;
        mListener = listener;
        mContext = context;
        mParseFlag = requestType;
        mTaskId = taskId;
    }

    @Override
    protected ArrayList<TaskInfo> doInBackground(String... strings) {
        // A null result makes onPostExecute skip the listener, while an empty list still reaches
        // it.
        if (mOrmDBHelper == null || mContext == null) {
            return null;
        }

        // The task must be executed with at least one argument, the response text; any further
        // arguments are ignored.
        String response = strings[0];
        ArrayList<TaskInfo> majorImages = new ArrayList<TaskInfo>();
        ArrayList<TaskInfoEntity> operationTasks = new ArrayList<TaskInfoEntity>();

        if (!TextUtils.isEmpty(response)) {
            try {
                // The stored groups are indexed by the same key strings built later from the
                // server data, so each server entry can find the local group that describes the
                // same event.
                List<RequestGroup> taskStatusRequest = OrmDBUtil.getTaskStatusRequestById(mOrmDBHelper, mTaskId);
                Map<String, RequestGroup> map = new HashMap<String, RequestGroup>();
                // A single group with status 1, 2 or 5 aborts the whole merge through the else
                // branch below, even when earlier groups were already indexed.
                for (RequestGroup requestGroup : taskStatusRequest) {

                    // 存在状态为1、2、5的请求组时不合并服务器数据
                    if (requestGroup.getStatus() != 2
                            && requestGroup.getStatus() != 1
                            && requestGroup.getStatus() != 5) {
                        for (RequestEntity requestEntity : requestGroup.mSubTasks) {
                            DisplayEventEntity entity = JsonUtils.parse(requestEntity.getDescription(),
                                    DisplayEventEntity.class);
                            String value = null;
                            if (TextUtils.isEmpty(entity.getReportUser())) {
                                entity.setReportUser(EntityManager.getUser(mContext).getUserId());
                            }
                            if (TextUtils.isEmpty(entity.getTaskId())) {
                                entity.setTaskId(mTaskId);
                            }
                            if (entity.getSiteCodeNumber() != 0) {
                                // Path point key: task id, point number and arrival or departure
                                // status joined with no separator, for example "T1" with point 2
                                // and status 1 gives "T121".
                                value = entity.getTaskId() + entity.getSiteCodeNumber() + entity.getPasSiteStatus();
                            }
                            if (entity.getTaskStatusCode() != 0) {
                                // Status key: task id, status code and reporter; when both numbers
                                // are non-zero this key replaces the path point key, since it is
                                // assigned last.
                                value = entity.getTaskId() + entity.getTaskStatusCode() + entity.getReportUser();
                            }
                            if (!TextUtils.isEmpty(value)) {
                                // Several sub tasks yielding the same key leave the map pointing
                                // at the last group processed.
                                map.put(value, requestGroup);
                            }
                        }
                    } else {
                        // Nothing has been added to the list yet, so the listener receives an
                        // empty list and an empty time.
                        return majorImages;
                    }
                }
                // A parse result of null, or one without data, leaves operationTasks as the empty
                // list created above.
                if (mParseFlag == FLAG_MULTI_TASK) {
                    TaskListEntity taskList = JsonUtils.parse(response, TaskListEntity.class);
                    if (taskList != null && taskList.getData() != null) {
                        operationTasks = taskList.getData().getTasks();
                    }
                } else if (mParseFlag == FLAG_SINGLE_TASK) {
                    TaskDetailsInfoEntity singleTaskInfoEntity = JsonUtils.parse(response, TaskDetailsInfoEntity.class);
                    if (singleTaskInfoEntity != null && singleTaskInfoEntity.getTaskInfoEntity() != null) {
                        operationTasks.add(singleTaskInfoEntity.getTaskInfoEntity());
                    }
                }

                // getTasks may hand back null, in which case nothing is saved and only the empty
                // list is returned.
                if (operationTasks != null) {
                    final ArrayList<TaskInfoEntity> tasksToSave = operationTasks;
                    // All tasks are saved through TaskUtils inside one batchOperations call on the
                    // TaskInfo table before any log entries are built from them.
                    OrmDBUtil.batchOperations(mOrmDBHelper, TaskInfo.class, new Callable<Void>() {

                        @Override
                        public Void call() throws Exception {
                            for (TaskInfoEntity info : tasksToSave) {
                                TaskUtils.getInstance().saveOrUpdateTaskInfo(info);
                            }
                            return null;
                        }
                    });
                    // 遍历任务列表.为每个TaskEntity生成TaskInfo
                    for (TaskInfoEntity task : operationTasks) {
                        // Each converted TaskInfo is returned to the listener in server order,
                        // which onPostExecute relies on to pick the last task's time.
                        TaskInfo taskInfo = task.toTrunkTaskInfo();

                        majorImages.add(taskInfo);

                        List<PathInfoEntity> pathArray = task.getPoints();

                        for (PathInfoEntity pathInfoEntity : pathArray) {
                            String cargoFlag = null;
                            String operationTime = null;
                            String scanCode = null;
                            int pasSiteStatus = 0;
                            ArrayList<StatusLogPhotoEntity> photoArray = new ArrayList<StatusLogPhotoEntity>();
                            // A time of -1 means the point was not reached; other values are
                            // multiplied by 1000 as a long to give the milliseconds Date expects.
                            // A point can thus yield two groups, arrival with status 1 and
                            // departure with status 2.
                            if (pathInfoEntity.getGStartTime() != -1) {
                                pasSiteStatus = 1;
                                operationTime = TimeUtils.getTime(new Date(pathInfoEntity.getGStartTime() * 1000L));
                                scanCode = pathInfoEntity.getStartCode();
                                cargoFlag = mContext.getString(R.string.cargo_path_status_arrive, pathInfoEntity.getName());
                                photoArray = pathInfoEntity.getStartPhotoList();
                                savePathInfoLog(taskInfo, pathInfoEntity, map, operationTime, cargoFlag, scanCode,
                                        pasSiteStatus, photoArray);
                            }
                            if (pathInfoEntity.getGEndTime() != -1) {
                                pasSiteStatus = 2;
                                operationTime = TimeUtils.getTime(new Date(pathInfoEntity.getGEndTime() * 1000L));
                                scanCode = pathInfoEntity.getEndCode();
                                cargoFlag = mContext.getString(R.string.cargo_path_status_depart, pathInfoEntity.getName());
                                photoArray = pathInfoEntity.getEndPhotoList();
                                savePathInfoLog(taskInfo, pathInfoEntity, map, operationTime, cargoFlag, scanCode,
                                        pasSiteStatus, photoArray);
                            }
                        }
                        // 状态日志
                        List<StatusLogEntity> statusLog = task.getStatusLog();
                        for (StatusLogEntity statusLogEntity : statusLog) {
                            int groupFlag = GROUP_SAVE;
                            // Built in the same way as the status key in the indexing loop, for
                            // example task "T1", status code 3000 and reporter "u9" give
                            // "T13000u9".
                            String statusFlag = taskInfo.getTaskId() + statusLogEntity.getStatusCode()
                                    + statusLogEntity.getReporter();
                            // A status log entry with no matching stored group is saved as a new
                            // group with status 3.
                            int taskStatus = 3;

                            // A matching group with status 3, 6 or 7 is replaced and keeps that
                            // status, one with status 8 is replaced with status 3, and any other
                            // status leaves the stored group untouched and skips this entry.
                            if (map.containsKey(statusFlag)) {
                                RequestGroup requestGroup = map.get(statusFlag);
                                int tempStatus = requestGroup.getStatus();
                                if (tempStatus == 3) {
                                    groupFlag = GROUP_UPDATE;
                                    taskStatus = 3;
                                } else if (tempStatus == 6) {
                                    groupFlag = GROUP_UPDATE;
                                    taskStatus = 6;
                                } else if (tempStatus == 7) {
                                    groupFlag = GROUP_UPDATE;
                                    taskStatus = 7;
                                } else if (tempStatus == 8) {
                                    groupFlag = GROUP_UPDATE;
                                    taskStatus = 3;
                                } else {
                                    continue;
                                }
                            }
                            TaskStatusConfig tempTSC = OrmDBUtil.queryStatusConfigByCode(mOrmDBHelper,
                                    statusLogEntity.getStatusCode(), task.getProjectCode(), task.getTaskType(),
                                    task.getOrgRoot());

                            // The label comes from the server's status button when present,
                            // otherwise from the configuration chain below, and falls back to the
                            // unknown operation text.
                            String cargoState = mContext.getString(R.string.unknown_operation);
                            if (statusLogEntity.getStatusButton() != null) {
                                cargoState = statusLogEntity.getStatusButton();
                            } else if (tempTSC != null) {
                                // The configuration of the status that preceded this one is looked
                                // up, and its next status text, the action that led to this
                                // status, becomes the label.
                                TaskStatusConfig nextTask = OrmDBUtil.queryStatusConfigByCode(mOrmDBHelper,
                                        tempTSC.getLastStatusCode(), task.getProjectCode(), task.getTaskType(),
                                        task.getOrgRoot());
                                if (nextTask != null) {
                                    cargoState = nextTask.getNextStatusText();
                                }
                            }
                            List<StatusLogPhotoEntity> photoList = statusLogEntity.getPhotoList();
                            // Collects one photo upload request per photo; these become the
                            // group's sub tasks.
                            List<RequestEntity> requestEntityList = new ArrayList<RequestEntity>();
                            // 构建主请求
                            DisplayEventEntity displayEvent = new DisplayEventEntity();
                            displayEvent.setTaskCode(taskInfo.getTaskCode());
                            displayEvent.setTaskId(taskInfo.getTaskId());
                            displayEvent.setCargoState(cargoState);
                            displayEvent.setEventDate(statusLogEntity.getOperationTime());
                            displayEvent.setStartPoint(taskInfo.getStartPoint());
                            displayEvent.setEndPoint(taskInfo.getEndPoint());
                            displayEvent.setStartTime(taskInfo.getStartTime());
                            displayEvent.setScanCode(statusLogEntity.getScanCode());
                            displayEvent.setTaskStatusCode(statusLogEntity.getStatusCode());
                            displayEvent.setTaskTime(taskInfo.getTaskTime());
                            displayEvent.setReportUser(statusLogEntity.getReporter());
                            displayEvent.setUrl(statusLogEntity.getAppUrl());
                            displayEvent.setCargoFlag(statusLogEntity.getCargoFlag());
                            displayEvent.setCargoStatus(statusLogEntity.getCargoStatus());
                            displayEvent.setTaskType(taskInfo.getTaskType());
                            // 状态码为5000时记录结束类型和备注
                            if (statusLogEntity.getStatusCode() == 5000) {
                                // Only the finishing status 5000 carries the task's finish type
                                // and remark.
                                displayEvent.setRemarkType(taskInfo.getFinishType());
                                displayEvent.setRemark(taskInfo.getFinishRemark());
                            }
                            // The main request has no body; its data travels in the description
                            // set below, which is null if serializing the event fails.
                            RequestEntity mainRequest = RequestUtils.createRequestEntity(mContext,
                                    "zpt.mobileapi.updatestatus", null, 1,
                                    Urls.getHostUrl(mContext));
                            mainRequest.setStatus(taskStatus);
                            String mainDesc = null;
                            try {
                                mainDesc = JsonUtils.toString(displayEvent);
                            } catch (IOException e) {
                                LogUtils.e(TAG, "got IOException when parse entity", e);
                            }
                            mainRequest.setDescription(mainDesc);
                            // 构建子请求
                            if (photoList != null) {
                                // JsonUtils.toString(photo) here is outside any local try, so its
                                // IOException ends the whole merge in the outer catch; the
                                // description carries only the task code and id.
                                for (StatusLogPhotoEntity photo : photoList) {
                                    RequestEntity photoRequest = RequestUtils.createRequestEntity(mContext,
                                            "zpt.mobileservice.uploadphoto", JsonUtils.toString(photo),
                                            2, Urls.getHostUrl(mContext));

                                    DisplayEventEntity displayPhotoEvent = new DisplayEventEntity();
                                    displayPhotoEvent.setTaskCode(taskInfo.getTaskCode());
                                    displayPhotoEvent.setTaskId(taskInfo.getTaskId());

                                    String subDesc = null;
                                    try {
                                        subDesc = JsonUtils.toString(displayPhotoEvent);
                                    } catch (IOException e) {
                                        LogUtils.e(TAG, "got IOException when parse entity", e);
                                    }

                                    photoRequest.setFileKey("file");
                                    photoRequest.setFilePath(photo.getPhotoUrl());
                                    photoRequest.setThumbnail(photo.getThumbnail());
                                    photoRequest.setDescription(subDesc);

                                    requestEntityList.add(photoRequest);
                                }
                            }
                            // 保存任务状态
                            saveOrUpdateGroup(taskInfo.getTaskId(), mainRequest, map.get(statusFlag),
                                    requestEntityList, groupFlag, taskStatus);
                        }
                    }
                }
            } catch (JsonParseException e) {
                // Each failure is only logged; the TaskInfo objects added before the failure are
                // still returned.
                LogUtils.e(TAG, "get JsonParseException when parseResponseData", e);
            } catch (JsonMappingException e) {
                LogUtils.e(TAG, "get JsonMappingException when parseResponseData", e);
            } catch (IOException e) {
                LogUtils.e(TAG, "get IOException when parseResponseData", e);
            } catch (SQLException e) {
                LogUtils.e(TAG, "get SQLException when parseResponseData", e);
            }
        }

        return majorImages;
    }

    public interface OnPostExecuteListener {
        public void onPostExecute(String lastTaskTime, ArrayList<TaskInfo> taskImageList);
    }

    @Override
    protected void onPostExecute(ArrayList<TaskInfo> taskImageList) {
        // The list is null only when the helper or context was missing.
        if (taskImageList != null) {
            String time = "";
            if (taskImageList.size() > 0) {
                // The time of the last task in the list, or an empty string when the list is
                // empty.
                time = taskImageList.get(taskImageList.size() - 1).getTaskTime();
            }
            // mListener must be non-null here, since it is called without a check.
            mListener.onPostExecute(time, taskImageList);
        }
    }

    /**
     * Builds a fresh group for the task, owned by the current user and typed "TaskStatus", stores
     * it, then writes the same status into its task request group.
     */
    private void saveOrUpdateGroup(String tag, RequestEntity mainRequest, RequestGroup oldGroup,
            List<RequestEntity> subReq, int groupFlag, int status) throws SQLException {
        RequestGroup group = new RequestGroup();
        // The task id is stored as the group's description, which is how the groups of one task
        // are told apart.
        group.setDescription(tag);
        group.setMainTask(mainRequest);
        if (subReq != null) {
            group.setSubTasks(subReq);
        }
        group.setStatus(status);
        group.setUserId(EntityManager.getUser(mContext).getUserId());
        group.setType("TaskStatus");

        // oldGroup is non-null only on the update path, because callers pass map.get of a key they
        // found with containsKey; on the save path it is null and ignored.
        if (groupFlag == GROUP_UPDATE) {
            // The old group is deleted before the new one is saved, so the replaced entry does not
            // remain next to its replacement.
            oldGroup.delete(mOrmDBHelper);
        }

        group.save(mOrmDBHelper);
        // mTaskRequestGroup is read only after save has run and gets the same status as the group.
        group.mTaskRequestGroup.setStatus(status);
        OrmDBUtil.updateFinishedTaskRequestGroup(mOrmDBHelper, group.mTaskRequestGroup);

    }

    /**
     * 保存路点状态信息
     */
    private void savePathInfoLog(TaskInfo taskInfo, PathInfoEntity pathInfoEntity,
            Map<String, RequestGroup> map, String operationTime, String cargoFlag, String scanCode,
            int pasSiteStatus, ArrayList<StatusLogPhotoEntity> photoArray) throws IOException, SQLException {

        // Stores one arrival or departure of a path point as a request group; the early return
        // leaves a matching stored group untouched.
        int groupFlag = GROUP_SAVE;
        List<RequestEntity> requestEntityList = new ArrayList<RequestEntity>();
        // Matches the path point key built in the indexing loop, for example "T1", point 2 and
        // departure status 2 give "T122".
        String pasSiteTag = taskInfo.getTaskId() + pathInfoEntity.getNumber() + pasSiteStatus;
        int taskStatus = 3;
        if (map.containsKey(pasSiteTag)) {
            RequestGroup requestGroup = map.get(pasSiteTag);
            int tempStatus = requestGroup.getStatus();
            // A stored group with status 3, 4 or 6 is replaced with status 3, one with status 7 is
            // replaced keeping 7, and any other status means nothing is saved.
            if (tempStatus == 4
                    || tempStatus == 3
                    || tempStatus == 6) {
                groupFlag = GROUP_UPDATE;
                taskStatus = 3;
            } else if (tempStatus == 7) {
                groupFlag = GROUP_UPDATE;
                taskStatus = tempStatus;
            } else {
                return;
            }
        }
        DisplayEventEntity displayEvent = new DisplayEventEntity();
        displayEvent.setTaskCode(taskInfo.getTaskCode());
        displayEvent.setTaskId(taskInfo.getTaskId());
        displayEvent.setCargoState(cargoFlag);
        displayEvent.setEventDate(operationTime);
        displayEvent.setStartPoint(taskInfo.getStartPoint());
        displayEvent.setEndPoint(taskInfo.getEndPoint());
        displayEvent.setStartTime(taskInfo.getStartTime());
        displayEvent.setScanCode(scanCode);
        displayEvent.setSiteCodeNumber(pathInfoEntity.getNumber());
        displayEvent.setPasSiteStatus(pasSiteStatus);
        displayEvent.setTaskTime(taskInfo.getTaskTime());
        // Unlike status log events, the path point event also carries the group status in its own
        // body.
        displayEvent.setStatus(taskStatus);
        // The main request has no body; the event travels in its description, which stays null if
        // serializing fails.
        RequestEntity mainRequest = RequestUtils.createRequestEntity(mContext, "zpt.mobileapi.syncpasssite", null,
                1, Urls.getHostUrl(mContext));
        String mainDesc = null;
        try {
            mainDesc = JsonUtils.toString(displayEvent);
        } catch (IOException e) {
            LogUtils.e(TAG, "got IOException when parse entity", e);
        }
        mainRequest.setDescription(mainDesc);
        mainRequest.setStatus(taskStatus);
        // 构建子请求
        if (photoArray != null) {
            for (StatusLogPhotoEntity photo : photoArray) {
                // As with status logs, an IOException from serializing a photo here leaves this
                // method and ends the merge in the caller's catch.
                RequestEntity photoRequest = RequestUtils.createRequestEntity(mContext, "zpt.mobileservice.uploadphoto",
                        JsonUtils.toString(photo), 2, Urls.getHostUrl(mContext));
                DisplayEventEntity displayPhotoEvent = new DisplayEventEntity();
                displayPhotoEvent.setTaskCode(taskInfo.getTaskCode());
                displayPhotoEvent.setTaskId(taskInfo.getTaskId());
                String subDesc = null;
                try {
                    subDesc = JsonUtils.toString(displayPhotoEvent);
                } catch (IOException e) {
                    LogUtils.e(TAG, "got IOException when parse entity", e);
                }
                photoRequest.setFileKey("file");
                photoRequest.setFilePath(photo.getPhotoUrl());
                photoRequest.setThumbnail(photo.getThumbnail());
                photoRequest.setDescription(subDesc);

                requestEntityList.add(photoRequest);
            }
        }

        // 保存任务状态
        saveOrUpdateGroup(taskInfo.getTaskId(), mainRequest, map.get(pasSiteTag), requestEntityList,
                groupFlag, taskStatus);

    }

}
