/*
 * Fetches the details of one task from the server, stores what comes back, and reports completion
 * through IRequestTaskDetailsListener. getTaskDetail builds and serializes a
 * RequestTaskDetailEntity and sends it through RequestUtils.getTaskDetailData. The handler parses
 * the reply as a TaskDetailsInfoEntity. If task info is present, it is saved through TaskUtils and
 * the listener is told after the save finishes. If there is no task info and the code is 0, the
 * task is reset locally. Only a network failure or a parse IOException reports false; every other
 * parsed outcome reports true.
 */
package com.bratavik.cmt.util;

import android.content.Context;

import com.bratavik.cmt.entity.RequestTaskDetailEntity;
import com.bratavik.cmt.entity.TaskDetailsInfoEntity;
import com.bratavik.cmt.entity.TaskInfoEntity;
import com.bratavik.cmt.net.BaseAsyncHttpHandler;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;

import org.apache.http.Header;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class ParseTaskDetails {

    private static final String TAG = "ParseTaskDetails";

    private OrmLiteSqliteOpenHelper mOrmDBHelper;

    private IRequestTaskDetailsListener mListener;

    public ParseTaskDetails(OrmLiteSqliteOpenHelper ormDBHelper,
            IRequestTaskDetailsListener listener) {
        super();
        this.mOrmDBHelper = ormDBHelper;
        this.mListener = listener;
    }

    public void getTaskDetail(final Context context, final String taskId, final int isEvent) {
        // If serialization below throws, the exception is only logged and the request is still
        // sent with data as first set here.
        String data = "";
        RequestTaskDetailEntity taskDetailEntity = new RequestTaskDetailEntity();
        taskDetailEntity.setTaskId(taskId);
        taskDetailEntity.setIsGetEvent(isEvent);
        // setIsCrago is always given 1, while the event flag comes from the caller.
        taskDetailEntity.setIsCrago(1);

        try {
            data = JsonUtils.toString(taskDetailEntity);
        } catch (JsonParseException e) {
            LogUtils.e(TAG, "got JsonParseException when parse RequestTaskDetailEntity data", e);
        } catch (JsonMappingException e) {
            LogUtils.e(TAG, "got JsonMappingException when parse RequestTaskDetailEntity data", e);
        } catch (IOException e) {
            LogUtils.e(TAG, "got IOException when parse user RequestTaskDetailEntity", e);
        }

        RequestUtils.getTaskDetailData(context, data, new BaseAsyncHttpHandler() {

            @Override
            public void onExtFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                LogUtils.e(TAG, "network failed when getting task detail", error);
                // A network failure reports false.
                mListener.loadDetailsOver(false);
            }

            @Override
            public void onExtSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null body returns at once without calling the listener, so a caller waiting on
                // loadDetailsOver gets no call for this request.
                if (responseBody == null) {
                    return;
                }
                try {
                    String response = JsonHttpResponseHandler.getResponseString(responseBody,
                            getCharset());
                    TaskDetailsInfoEntity detailsInfo = JsonUtils.parse(response,
                            TaskDetailsInfoEntity.class);
                    if (detailsInfo != null) {

                        // With task info present, true is reported only from the save callback, so
                        // the listener runs after TaskUtils has finished saving, not when the
                        // response arrives.
                        if (null != detailsInfo.getTaskInfoEntity()) {
                            TaskInfoEntity taskInfoEntity = detailsInfo.getTaskInfoEntity();
                            // 所有任务都要保存
                            TaskUtils.getInstance().saveOrUpdateTaskInfo(taskInfoEntity,
                                    new SaveTaskUtil.OnSaveFinishedListener() {
                                        @Override
                                        public void onSaveFinish() {
                                            if (mListener != null) {
                                                mListener.loadDetailsOver(true);
                                            }
                                        }
                                    });
                        } else {
                            // With no task info, a code of 0 resets the requested taskId through
                            // resetTask("taskReset", ...) before reporting. A nonzero code reports
                            // true without touching local data.
                            if (detailsInfo.getCode() == 0) {
                                TaskUtils.getInstance().resetTask("taskReset", taskId);
                                if (mListener != null) {
                                    mListener.loadDetailsOver(true);
                                }
                            } else {
                                if (mListener != null) {
                                    mListener.loadDetailsOver(true);
                                }
                            }
                        }
                    } else {
                        // A reply that parses to null is also reported as true.
                        if (mListener != null) {
                            mListener.loadDetailsOver(true);
                        }
                    }
                } catch (IOException e) {
                    // A parse failure is logged and reported as false.
                    LogUtils.e(TAG, "got IOException when gen TaskDetailsInfoEntity", e);
                    if (mListener != null) {
                        mListener.loadDetailsOver(false);
                    }
                }
            }
        });
    }

    /**
     * loadDetailsOver gets false only on a network failure or a parse IOException, so true means
     * the exchange completed, not that task data arrived.
     */
    public interface IRequestTaskDetailsListener {
        public void loadDetailsOver(boolean isSuccess);
    }


}
