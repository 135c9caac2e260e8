/*
 * Uploads a list of request groups one group at a time, and each group's sub tasks one at a time.
 * Every status change is saved through OrmDBUtil and announced with a local broadcast. start()
 * arms a ten-minute watchdog and opens the first group; uploadSubTask and upload dispatch a
 * request, and the shared mHandler callback classifies the reply and calls requestNextSub. That
 * method saves the entity's status and chooses whether to continue the group, retry it, move to
 * the next group through requestNextGroup, or end the run with stop(). The position lives in
 * mCurrentGroup, mCurrentEntity and mIterator, and stop() reports mTaskGroupStatus to the
 * listener.
 */
package com.bratavik.cmt.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.RequestEntity;
import com.bratavik.cmt.database.RequestGroup;
import com.bratavik.cmt.entity.AddressEntity;
import com.bratavik.cmt.entity.AddressResponseEntity;
import com.bratavik.cmt.entity.DisplayEventEntity;
import com.bratavik.cmt.entity.RequestAddressEntity;
import com.bratavik.cmt.entity.UserInfoEntity;
import com.bratavik.cmt.infoCollcetor.InfoCollector;
import com.bratavik.cmt.net.BaseAsyncHttpHandler;
import com.bratavik.cmt.net.ResponseCodeHandler;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance runs one pass over its groups. stop() clears the group list and the current
 * position, so a new pass needs setRequestGroups again with a non-empty list before start().
 */
public class RequestQueue {
    private static final String TAG = "RequestQueue";
    private OrmLiteSqliteOpenHelper mHelper;
    private Context mContext;
    private RequestEntity mCurrentEntity;
    private RequestGroup mCurrentGroup;
    private List<RequestGroup> mRequestGroups = new ArrayList<RequestGroup>();
    /**
     * This is the status the current group gets when its iterator runs out. It stays 3 unless
     * requestNextSub records a non-success outcome for a sub task, in which case the last such
     * status wins. requestNextGroup sets it back to 3 for the next group.
     */
    private int mGroupStatus = 3;
    /**
     * stop() hands this status to the listener. It starts at 3 and is overwritten with 2 when the
     * server breaks the upload or the database is closed, 1 when a blocking group goes offline, 5
     * on a code failure, and 4 when a group closes with status 4.
     */
    private int mTaskGroupStatus = 3;
    private GroupRequestQueue.OnUploadFinishListener mOnFinishedListener;
    /**
     * Passed back unchanged to the listener so the caller can tell which queue finished.
     */
    private int mIndex;
    /**
     * Walks mCurrentGroup.mSubTasks. uploadGroup rebuilds it, so retrying a group starts again
     * from its first sub task.
     */
    private Iterator<RequestEntity> mIterator;
    private boolean mIsUploading;
    /**
     * Outcome codes are passed to requestNextSub and saved as the entity's response code.
     * uploadSubTask recreates an entity before resending unless its saved code is 0
     * (HANDLER_SUCCESS) or 2 (HANDLER_FAILURE).
     */
    private static final int HANDLER_CODE_FAILURE = 1;
    private static final int HANDLER_FAILURE = 2;
    private static final int HANDLER_SUCCESS = 0;
    private static final int HANDLER_REPORTED = 3;
    private static final int HANDLER_TASK_CLOSED = 4;
    private static final int HANDLER_UPLOAD_FAILED = 5;
    private static final int HANDLER_PATH_INFO_ERROR = 7;
    private static final int HANDLER_REPORTED_STATUS = 6;
    /**
     * Shared callback for every upload post, including the post made after reverse geocoding. It
     * reads mCurrentEntity and mCurrentGroup, which refer to the request dispatched last.
     */
    private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (mCurrentEntity != null) {
                Log.i(TAG, "task onSuccess, taskDbId = " + mCurrentEntity.getId() + " response = " + (new String(responseBody)) + "\n time = " + TimeUtils.getTime());
            }

            String responseString = JsonHttpResponseHandler.getResponseString(responseBody,
                    getCharset());
            // A reply that fails the queue check is recorded as a service error, but it is still
            // classified below.
            if (!JsonUtils.checkRequestQueueResponse(responseString)) {
                Utility.saveCollectedInfo(null, responseString, InfoCollector.INFO_TYPE_SERVICE_ERROR);
            }

            // A closed helper means nothing can be saved, so the run ends with status 2 and the
            // reply is not recorded.
            if (mHelper != null && mHelper.isOpen()) {
                // The watchdog has already failed this entity and moved on. The flag is cleared so
                // only this one late reply is ignored, and the timer is still reset below.
                if (mForceStop) {
                    Log.i(TAG, "task onSuccess but force stop");
                    mForceStop = false;
                } else {
                    // handleResponseCode decides whether the queue may continue. In the continue
                    // case, the JsonUtils checks below map the reply to one outcome code, and the
                    // first match wins.
                    int result = ResponseCodeHandler.handleResponseCode(responseString,
                            mCurrentEntity, mHelper);
                    // If stop() ran while the request was in flight, there is no position to
                    // advance. resetTimer then does nothing, because stop() nulled mTimer.
                    if (mCurrentEntity == null || mCurrentGroup == null) {
                        resetTimer();
                        return;
                    }
                    switch (result) {
                        case ResponseCodeHandler.RESULT_CODE_CONTINUE_TO_UPLOAD:
                            if (JsonUtils.checkRequestQueueResponse(responseString)) {
                                requestNextSub(HANDLER_SUCCESS, true);
                            } else if (JsonUtils.isResponseReported(responseString)) {
                                requestNextSub(HANDLER_REPORTED, true);
                            } else if (JsonUtils.isResponseReset(responseString)) {
                                // A reset reply goes to resetTask, which ends the whole run
                                // instead of advancing.
                                resetTask(mCurrentEntity);
                            } else if (JsonUtils.isResponseClosed(responseString)) {
                                requestNextSub(HANDLER_TASK_CLOSED, true);
                            } else if (JsonUtils.isResponseFailure(responseString)) {
                                requestNextSub(HANDLER_UPLOAD_FAILED, true);
                            } else if (JsonUtils.isReportedStatus(responseString)) {
                                requestNextSub(HANDLER_REPORTED_STATUS, true);
                            } else if (JsonUtils.isPathInfoError(responseString)) {
                                // A path-info error is the only outcome in this chain saved
                                // without a user notification, and requestNextSub treats it as
                                // non-blocking.
                                requestNextSub(HANDLER_PATH_INFO_ERROR, false);
                            } else {
                                requestNextSub(HANDLER_CODE_FAILURE, true);
                            }
                            break;
                        case ResponseCodeHandler.RESULT_CODE_BREAK_UPLOAD:
                            // The server asked to break off. The run ends with status 2, and no
                            // timer reset is needed because stop() cancels the timer.
                            mTaskGroupStatus = 2;
                            stop();
                            return;
                        default:
                            // Any other result leaves the entity where it is and skips the reset.
                            // The running watchdog later fails the entity when its period elapses.
                            return;
                    }
                }

                // Each handled reply pushes the watchdog deadline back to a full ten minutes.
                // After stop(), mTimer is null and this does nothing.
                resetTimer();
            } else {
                mTaskGroupStatus = 2;
                stop();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Unknown-host errors are recorded only for the first in a consecutive run, because
            // lastNetWorkError remembers it and suppresses the next. Any other error is recorded
            // and clears the marker.
            if (lastNetWorkError == null) {
                Utility.saveCollectedInfo(error, null, InfoCollector.INFO_TYPE_SERVICE_ERROR);
            }

            if (error instanceof UnknownHostException) {
                lastNetWorkError = error;
            } else {
                lastNetWorkError = null;
                Utility.saveCollectedInfo(error, null, InfoCollector.INFO_TYPE_SERVICE_ERROR);
            }

            if (mCurrentEntity != null && mCurrentGroup != null) {
                if (mForceStop) {
                    Log.i(TAG, "task onFailure but force stop");
                    mForceStop = false;
                } else {
                    Log.i(TAG, "task onFailure, taskDbId = " + mCurrentEntity.getId() + "time = " + TimeUtils.getTime());
                    HashMap<String, String> attributes = new HashMap<String, String>();
                    StringBuilder builder = new StringBuilder(statusCode + ";");
                    // The statistics value is "statusCode;stats;message", where subMessage cuts
                    // the message using the byte length of the part built so far.
                    // builder.toString() is read after the second ";" is appended, because the
                    // receiver chain is evaluated before the argument.
                    builder.append(ResponseCodeHandler.addStatisticsValue(mCurrentEntity)).append(";").append(ResponseCodeHandler.subMessage(error.getMessage(), builder.toString().getBytes().length));
                    attributes.put("errorMessage",
                            builder.toString());
                    UmengUtils.eventStatistics(mContext, "upload_error",
                            attributes);
                    if (mHelper != null && mHelper.isOpen()) {
                        // HANDLER_FAILURE falls to the default branch of requestNextSub, so the
                        // entity is saved with status 4 and the user is notified.
                        requestNextSub(HANDLER_FAILURE, true);
                    }
                }
            }
            // The timer is reset even when the failure was ignored, so the next request gets a
            // full ten minutes.
            resetTimer();
        }
    };
    /**
     * Holds the last UnknownHostException seen, or null after any other failure. It is read only
     * by onFailure.
     */
    private Throwable lastNetWorkError;

    public RequestQueue(Context context, OrmLiteSqliteOpenHelper helper) {
        mHelper = helper;
        mContext = context;
    }

    /**
     * Reads "data" from the stored params JSON, URL-decodes it as UTF-8 and takes its taskid. It
     * then asks TaskUtils to reset that task and ends the run. On a parse error it only logs, so
     * stop() is not reached.
     */
    private void resetTask(RequestEntity currentEntity) {
        if (currentEntity != null) {
            String params;
            String taskid;
            try {
                JSONObject json = new JSONObject(currentEntity.getParams());
                params = json.getString("data");
                taskid = (String) JsonUtils.getJsonValueByKey(
                        URLDecoder.decode(params, "utf-8"),
                        "taskid");
                TaskUtils.getInstance().resetTask("taskReset", taskid);
                stop();

            } catch (JSONException e) {
                LogUtils.e(TAG, "got JSONException when parse task code", e);
            } catch (UnsupportedEncodingException e) {
                LogUtils.e(TAG, "got UnsupportedEncodingException when parse task code", e);
            }
        }
    }

    /**
     * Dispatches one entity. Type 1 posts form params and type 2 posts a multipart file; any other
     * type sends nothing. Every post answers through mHandler. An IOException while reading the
     * params only logs and clears mIsUploading.
     */
    public void upload(final RequestEntity requestEntity) {
        mIsUploading = true;
        try {
            if (requestEntity.getType() == 1) {
                String url = requestEntity.getUrl();
                Log.i(TAG,
                        "start upload string task, taskDbId = " + requestEntity.getId() + "time = " + TimeUtils.getTime());
                final Map<String, String> params = JsonUtils.parse(requestEntity.getParams(), Map.class);
                //处理事件地址为空的情况
                String jsonBase64Data = params.get("data");
                // flag turns false when the reverse-geocoding path takes over. The plain post
                // below is then skipped, and the entity is posted once, from a callback.
                boolean flag = true;
                if (!TextUtils.isEmpty(jsonBase64Data)) {
                    jsonBase64Data = URLDecoder.decode(jsonBase64Data, "UTF-8");
                    if (params.get("method").equals("zpt.mobileapi.syncevent")) {
                        final Map<String, Object> dataMap = JsonUtils.parse(jsonBase64Data,
                                Map.class);
                        String addressStr = (String) dataMap.get("eventaddress");
                        if (TextUtils.isEmpty(addressStr)) {
                            Log.i(TAG, "in no address");
                            flag = false;
                            RequestAddressEntity reAddressEntity = new RequestAddressEntity();
                            reAddressEntity.setLat(String.valueOf(dataMap.get("eventlat")));
                            reAddressEntity.setLng(String.valueOf(dataMap.get("eventlng")));
                            String postData = JsonUtils.toString(reAddressEntity);
                            // The address is first looked up from eventlat and eventlng. On
                            // success, recreateEventParams re-signs the event with the address; on
                            // failure, the original params are posted unchanged.
                            RequestUtils.reverseAddress(mContext, postData, new BaseAsyncHttpHandler() {
                                @Override
                                public void onExtSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    AddressResponseEntity responseEntity;
                                    try {
                                        responseEntity = JsonUtils.parse(new String(
                                                responseBody), AddressResponseEntity.class);
                                        AddressEntity result = responseEntity.getData();
                                        Map<String, String> newParams = recreateEventParams(result, dataMap, params, requestEntity);
                                        RequestParams requestParams = new RequestParams(newParams);
                                        RequestUtils.post(mContext, requestEntity.getUrl(), requestParams, mHandler);
                                    } catch (IOException e) {
                                        LogUtils.e(TAG, "catch IOException in upload", e);
                                    } catch (SQLException e) {
                                        LogUtils.e(TAG, "catch SQLException in upload", e);
                                    }
                                }

                                @Override
                                public void onExtFailure(int statusCode, Header[] headers, byte[] responseBody,
                                                         Throwable error) {
                                    RequestParams requestParams = new RequestParams(params);
                                    RequestUtils.post(mContext, requestEntity.getUrl(), requestParams, mHandler);
                                }
                            });
                        }
                    }
                }
                if (flag) {
                    RequestParams requestParams = new RequestParams(params);
                    RequestUtils.post(mContext, url, requestParams, mHandler);
                }
            } else if (requestEntity.getType() == 2) {
                String filePath = requestEntity.getFilePath();
                final Map<String, String> stringPart = JsonUtils.parse(requestEntity.getParams(), HashMap.class);
                RequestParams requestParams = new RequestParams(stringPart);
                String fileKey = requestEntity.getFileKey();
                File file = new File(filePath);
                // A missing file cannot be sent, so the entity is recorded as a success without
                // notification and the queue moves on.
                if (file.exists() && file.isFile()) {
                    requestParams.put(fileKey, file);
                    RequestUtils.multiPartPost(mContext, requestEntity.getUrl(), requestParams,
                            mHandler);
                    Log.i(TAG, "start upload file task, taskDbId = " + requestEntity.getId() + "time = " + TimeUtils.getTime());
                } else {
                    requestNextSub(HANDLER_SUCCESS);
                }
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "got IOException when queue uploading", e);
            mIsUploading = false;
        }
    }

    /**
     * Keeps the caller's list itself: requestNextGroup removes finished groups from it and stop()
     * clears it.
     */
    public void setRequestGroups(List<RequestGroup> requestGroup) {
        mRequestGroups = requestGroup;
    }

    /**
     * The list must hold at least one group, or get(0) throws. The watchdog starts before the
     * first upload is dispatched, so a queue that finishes at once also stops it.
     */
    public void start() {
        startTimeCount();
        uploadGroup(mRequestGroups.get(0));
    }
    /**
     * Records the outcome without a user notification. It is used for replayed statuses and for
     * outcomes raised inside the queue.
     */
    private void requestNextSub(int httpResponseStatus) {
        requestNextSub(httpResponseStatus, false);
    }

    /**
     * Maps an outcome code to an entity status, optionally notifies the user, saves the entity,
     * then picks the next step. For example, HANDLER_FAILURE on the main entity of a blocking
     * group saves status 4 and, if the network is up, restarts the same group. On a non-main
     * entity, it just moves on to the next sub task.
     */
    private void requestNextSub(int httpResponseStatus, boolean needNotification) {
        // A missing position means stop() already ran, so a late reply or watchdog message is
        // dropped here.
        if (mCurrentEntity == null || mCurrentGroup == null) {
            return;
        }
        int status;
        // block stays true except for a path-info error, which never restarts a blocking group.
        // needContinue is false only for a code failure, which ends the whole run.
        boolean block = true;
        boolean needContinue = true;
        switch (httpResponseStatus) {
            case HANDLER_CODE_FAILURE:
                mGroupStatus = 5;
                needContinue = false;
                status = 5;
                break;
            case HANDLER_REPORTED:
                mGroupStatus = 6;
                status = 6;
                break;
            case HANDLER_SUCCESS:
                // Success leaves mGroupStatus alone, so one earlier failure in the group still
                // decides the group's final status.
                status = 3;
                break;
            case HANDLER_TASK_CLOSED:
                mGroupStatus = 7;
                status = 7;
                break;
            case HANDLER_UPLOAD_FAILED:
                mGroupStatus = 8;
                status = 8;
                break;
            case HANDLER_PATH_INFO_ERROR:
                block = false;
                mGroupStatus = 4;
                status = 4;
                break;
            case HANDLER_REPORTED_STATUS:
                mGroupStatus = 9;
                status = 9;
                break;
            default:
                mGroupStatus = 4;
                status = 4;
                break;
        }
        if (needNotification) {
            // The notification type is 0 for groups of type TaskStatus and 1 for all others.
            // Nothing is sent when there is no user.
            UserInfoEntity userInfo = EntityManager.getUser(mContext);
            if (userInfo != null) {
                int type;
                if (mCurrentGroup.getType().equals("TaskStatus")) {
                    type = 0;
                } else {
                    type = 1;
                }
                LocalNotificationUtils.sendUploadErrorNotification(mContext, status, type,
                        mCurrentGroup.getDescription());
            }
        }
        try {
            mCurrentEntity.setStatus(status);
            // The outcome code, not the status, is kept as the response code. uploadSubTask uses
            // it to decide whether to recreate the entity.
            mCurrentEntity.setResponseCode(httpResponseStatus);
            OrmDBUtil.updateRequest(mHelper, mCurrentEntity);
            RequestQueueBroadcastUtil.sendQueueChangedBroadcast(mContext, mCurrentEntity.getId(),
                    mCurrentEntity.getStatus(), false);
        } catch (SQLException e) {
            LogUtils.e(TAG, "got SQLException when requestNextSub", e);
        }
        // A code failure closes the group with status 5 and stops the run, so stop() drops any
        // later groups in the list.
        if (!needContinue) {
            try {
                mTaskGroupStatus = status;
                mCurrentGroup.setStatus(status);
                mCurrentGroup.setResponseCode(0);
                OrmDBUtil.updateRequestGroup(mHelper, mCurrentGroup);
                RequestQueueBroadcastUtil.sendQueueChangedBroadcast(mContext,
                        mCurrentGroup.getId(), mCurrentGroup.getStatus(), true);
            } catch (SQLException e) {
                LogUtils.e(TAG, "got SQLException when request next group", e);
            }
            stop();
        }else if (mCurrentEntity.isMain() == 1
                && status == 4) {
            // A failed main entity decides the group's fate. A blocking group retries while
            // online; otherwise the group closes.
            if (mCurrentGroup.isBlock() == 1
                    && block) {
                if (NetWorkDetectionUtils.isNetworkConnected(mContext)) {
                    // uploadGroup rebuilds the iterator. Finished sub tasks are replayed from
                    // their saved status, and only unfinished ones are sent again.
                    uploadGroup(mCurrentGroup);
                } else {
                    // When offline, the group is parked with status 1 and the run ends instead of
                    // looping on retries.
                    mTaskGroupStatus = 1;
                    mCurrentGroup.setStatus(1);
                    try {
                        OrmDBUtil.updateRequestGroup(mHelper, mCurrentGroup);
                        RequestQueueBroadcastUtil.sendQueueChangedBroadcast(mContext, mCurrentGroup.getId(), mCurrentGroup.getStatus(), true);
                    } catch (SQLException e) {
                        LogUtils.e(TAG, "got SQLException when request block", e);
                    }
                    stop();
                }
            } else {
                // Non-blocking groups and path-info errors close the group with status 4 and go on
                // to the next group.
                requestNextGroup(status);
            }
        } else if (mCurrentEntity.isMain() == 1
                && status == 9) {
            // A main entity with status 9 does not end the group, and its remaining sub tasks
            // still run.
            uploadSubTask();
        } else if (mCurrentEntity.isMain() == 1
                && status == 8) {
            // A main entity with status 8 or 7 closes the group with that status and skips its
            // remaining sub tasks.
            requestNextGroup(status);
        } else if (mCurrentEntity.isMain() == 1
                && status == 7) {
            requestNextGroup(status);
        } else {
            // Every other case continues with the group's next sub task. This covers any non-main
            // outcome and a main entity with status 3 or 6.
            uploadSubTask();
        }
    }

    /**
     * Makes the group current and marks it status 2, saving and broadcasting that before its first
     * sub task is taken.
     */
    private void uploadGroup(RequestGroup group) {
        mCurrentGroup = group;
        mIterator = group.mSubTasks.iterator();
        group.setStatus(2);
        try {
            OrmDBUtil.updateRequestGroup(mHelper, group);
            RequestQueueBroadcastUtil.sendQueueChangedBroadcast(mContext, mCurrentGroup.getId(), mCurrentGroup.getStatus(), true);
        } catch (SQLException e) {
            LogUtils.e(TAG, "got SQLException when upload group", e);
        }
        uploadSubTask();
    }
    /**
     * Closes the current group with the given status, drops it from the list, and opens the new
     * head of the list or ends the run when none is left. Only status 4 reaches mTaskGroupStatus
     * here; other statuses are saved on the group only.
     */
    private void requestNextGroup(int status) {
        if (status == 4) {
            mTaskGroupStatus = status;
        }
        mCurrentGroup.setStatus(status);
        try {
            OrmDBUtil.updateRequestGroup(mHelper, mCurrentGroup);
            RequestQueueBroadcastUtil.sendQueueChangedBroadcast(mContext, mCurrentGroup.getId(),
                    mCurrentGroup.getStatus(), true);
        } catch (SQLException e) {
            LogUtils.e(TAG, "got SQLException when request next group", e);
        }

        // Reset before uploadGroup so the next group starts from 3.
        mGroupStatus = 3;
        mRequestGroups.remove(mCurrentGroup);
        if (mRequestGroups.size() > 0) {
            mCurrentGroup = mRequestGroups.get(0);
            uploadGroup(mCurrentGroup);
        } else {
            stop();
        }
    }

    private void uploadSubTask() {
        // Sends the next sub task, or closes the group with mGroupStatus once the iterator is
        // empty.
        if (mIterator.hasNext()) {
            mCurrentEntity = mIterator.next();
            // Entities already in status 3, 5, 6, 7, 8 or 9 are not sent again. Their saved status
            // is replayed through requestNextSub without notification, so the group follows the
            // same path as a live reply. Status 9 replays as success.
            if (mCurrentEntity.getStatus() != 3
                    && mCurrentEntity.getStatus() != 5
                    && mCurrentEntity.getStatus() != 6
                    && mCurrentEntity.getStatus() != 8
                    && mCurrentEntity.getStatus() != 7
                    && mCurrentEntity.getStatus() != 9) {
                // An entity whose last outcome code was neither 0 nor 2 is rebuilt by
                // recreateRequestEntity before sending, and the returned entity replaces the
                // current one.
                if (mCurrentEntity.getResponseCode() != 0
                        && mCurrentEntity.getResponseCode() != 2) {
                    mCurrentEntity = RequestUtils.recreateRequestEntity(mContext,
                            mCurrentEntity, mCurrentGroup);
                }
                // The entity is marked in progress and broadcast before the request goes out.
                mCurrentEntity.setStatus(2);
                try {
                    OrmDBUtil.updateRequest(mHelper, mCurrentEntity);
                    RequestQueueBroadcastUtil.sendQueueChangedBroadcast(mContext,
                            mCurrentEntity.getId(), mCurrentEntity.getStatus(), false);
                } catch (SQLException e) {
                    LogUtils.e(TAG, "got SQLException when update request", e);
                }
                upload(mCurrentEntity);
            } else {
                if (mCurrentEntity.getStatus() == 5) {
                    // A saved code failure ends the run again, as a live one would.
                    requestNextSub(HANDLER_CODE_FAILURE);
                } else if (mCurrentEntity.getStatus() == 7) {
                    requestNextSub(HANDLER_TASK_CLOSED);
                } else if (mCurrentEntity.getStatus() == 8) {
                    requestNextSub(HANDLER_UPLOAD_FAILED);
                } else if (mCurrentEntity.getStatus() == 6) {
                    requestNextSub(HANDLER_REPORTED);
                } else {
                    requestNextSub(HANDLER_SUCCESS);
                }
            }
        } else {
            requestNextGroup(mGroupStatus);
        }
    }

    /**
     * Clears mIsUploading when no group is left; with groups pending it only logs.
     */
    public void checkUpLoad() {
        if (mRequestGroups == null || mRequestGroups.size() == 0) {
            mIsUploading = false;
        } else {
            Log.i(TAG, "checkUpload = true");
        }
    }
    /**
     * Must be called before start(), because stop() calls the listener without a null check.
     */
    public void setOnFinishedListener(
            GroupRequestQueue.OnUploadFinishListener onFinishedListener, int index) {
        mOnFinishedListener = onFinishedListener;
        mIndex = index;
    }

    /**
     * Reports mTaskGroupStatus, the index and the current group's description, then clears the
     * list, the position and the watchdog. mCurrentGroup must be non-null when this is called, and
     * it is null afterwards.
     */
    public void stop() {
        mOnFinishedListener.onUploadFinish(mTaskGroupStatus, mIndex,
                mCurrentGroup.getDescription());
        mRequestGroups.clear();
        mIsUploading = false;
        mCurrentEntity = null;
        mCurrentGroup = null;
        stopTimer();
    }

    /**
     * The signature covers method, timestamp, un-encoded data and uid. tokencode, apptype and the
     * URL-encoded data are added after signing, so they are not part of the signature. A blank
     * reverse-geocoded address is sent as a null "eventaddress". The updated description is saved
     * to the entity.
     */
    private Map<String, String> recreateEventParams(AddressEntity result,
            Map<String, Object> dataMap, Map<String, String> params, RequestEntity requestEntity)
            throws SQLException, IOException {
        // The description is parsed as a DisplayEventEntity so its address can be updated along
        // with dataMap.
        DisplayEventEntity displayEventEntity = JsonUtils.parse(
                requestEntity.getDescription(), DisplayEventEntity.class);
        // dataMap is changed in place, so the caller's map also carries the new address.
        if (result != null && !TextUtils.isEmpty(result.getAddress().trim())) {
            LogUtils.e(TAG, "reversed address -> " + result.getAddress());
            dataMap.put("eventaddress", result.getAddress());
            displayEventEntity.setAddress(result.getAddress());
        } else {
            dataMap.put("eventaddress", null);
        }
        String jsonStr = JsonUtils.toString(dataMap);
        UserInfoEntity info = EntityManager.getUser(mContext);
        Map<String, String> newParams = new HashMap<String, String>();
        newParams.put("method", params.get("method"));
        newParams.put("timestamp", params.get("timestamp"));
        if (jsonStr != null) {
            newParams.put("data", jsonStr);
        }
        newParams.put("uid", info.getUserId());
        newParams.put("sign", Utility.createSign(newParams, info.getSecret()));
        newParams.put("tokencode", info.getToken());
        newParams.put("apptype", "zpt");
        // data is replaced by its URL-encoded form after signing. If encoding fails, the map is
        // returned without data.
        newParams.remove("data");
        if (jsonStr != null) {
            try {
                newParams.put("data", URLEncoder.encode(jsonStr, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                LogUtils.e(TAG, "got UnsupportedEncodingException when gen post params", e);
            }
        }
        String stringParams = JsonUtils.toString(params);
        requestEntity.setParams(stringParams);
        String mainTaskDesc = JsonUtils.toString(displayEventEntity);
        requestEntity.setDescription(mainTaskDesc);
        OrmDBUtil.updateRequest(mHelper, requestEntity);
        return newParams;
    }

    /**
     * Ten minutes in milliseconds (10 * 60 * 1000 = 600000), used both as the first delay and as
     * the period.
     */
    private static final long FORCE_TIME_OUT = 10 * 60 * 1000;
    private Timer mTimer;
    /**
     * Set by the watchdog so mHandler ignores, once, the reply to the request it abandoned.
     */
    private boolean mForceStop;
    private TimerTask mTimerTask;
    /**
     * Creates a new Timer thread on each call; resetTimer cancels the old one first.
     */
    private void startTimeCount() {
        Log.i(TAG, "startTimeCount");
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                forceTimeOut();
            }
        };
        mTimer.schedule(mTimerTask, FORCE_TIME_OUT, FORCE_TIME_OUT);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the queue, so the
     * forced failure runs there rather than on the Timer thread. The message code is not read.
     */
    private Handler mTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            requestNextSub(HANDLER_FAILURE);
        }
    };

    /**
     * Runs on the Timer thread. It marks the in-flight reply to be ignored, restarts the
     * countdown, then hands off to mTimerHandler, which records HANDLER_FAILURE (status 4) for the
     * current entity.
     */
    private void forceTimeOut() {
        Log.i(TAG, "forceTimeOut");
        mForceStop = true;
        resetTimer();
        mTimerHandler.sendEmptyMessage(HANDLER_SUCCESS);
    }

    /**
     * Only restarts a running watchdog. Once stopTimer has nulled mTimer it does nothing, so late
     * callbacks cannot revive it.
     */
    private void resetTimer() {
        if (mTimer != null) {
         Log.i(TAG, "resetTimer");
            mTimer.cancel();
            mTimerTask.cancel();
            mTimer = null;
            mTimerTask = null;
            startTimeCount();
        }
    }

    /**
     * Cancels both the Timer and its task and drops the references, leaving resetTimer with
     * nothing to restart.
     */
    private void stopTimer() {
        if (mTimer != null) {
            Log.i(TAG, "stopTimer");
            mTimer.cancel();
            mTimerTask.cancel();
            mTimer = null;
            mTimerTask = null;
        }
    }
}
