/*
 * Parses a task-list JSON response in an AsyncTask, turns each TaskInfoEntity into a TaskInfo and
 * saves every entity through TaskUtils inside an OrmDBUtil batch for the TaskInfo table. Results
 * go to OnPostExecuteListener from doInBackground, because the AsyncTask onPostExecute is empty.
 * For a non-empty list, mSaveTaskSize counts down the save callbacks, and the listener gets the
 * last task's time and the full list once every save has reported. An empty or missing task list
 * gives (null, empty list), a parse failure gives (null, null), and an empty response string calls
 * no listener at all.
 */
package com.bratavik.cmt.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.entity.TaskInfoEntity;
import com.bratavik.cmt.entity.TaskListEntity;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class ParseTrunksTask extends AsyncTask<String, Void, ArrayList<TaskInfo>> {

    private static final String TAG = "ParseDataTask";

    private OrmLiteSqliteOpenHelper mOrmDBHelper;

    private OnPostExecuteListener mListener;
    private Context mContext;

    /**
     * This field is shared between the batch callable and every save callback, which decrement it.
     * The listener fires when it reaches zero.
     */
    private int mSaveTaskSize = 0;

    public ParseTrunksTask(OrmLiteSqliteOpenHelper ormDBHelper, OnPostExecuteListener listener,
            Context context) {
        this.mOrmDBHelper = ormDBHelper;
        this.mListener = listener;
        this.mContext = context;
    }

    @Override
    protected ArrayList<TaskInfo> doInBackground(String... params) {
        // Only the first parameter is read, so execute must be given at least one string.
        // Otherwise this index throws ArrayIndexOutOfBoundsException.
        String response = params[0];
        final ArrayList<TaskInfo> taskInfos = new ArrayList<>();
        if (!TextUtils.isEmpty(response)) {
            ArrayList<TaskInfoEntity> operationTasks = null;
            try {
                TaskListEntity taskListEntity = JsonUtils.parse(response, TaskListEntity.class);
                if (taskListEntity != null && taskListEntity.getData() != null) {
                    operationTasks = taskListEntity.getData().getTasks();
                }

                // A missing data block or a task list of size 0 still notifies the listener, with
                // a null time and the empty taskInfos, and then returns.
                if (operationTasks == null || operationTasks.size() == 0) {
                    if (mListener != null) {
                        mListener.onPostExecute(null, taskInfos);
                    }
                    return taskInfos;
                }
                String lastTaskTime = "";
                if (!operationTasks.isEmpty() && operationTasks.size() > 0) {
                    // The time comes from the last element. For example, with three tasks, index
                    // 2's getTaskTime is passed on when the saves finish.
                    lastTaskTime = operationTasks.get(operationTasks.size() - 1).getTaskTime();
                }
                final String lastTime = lastTaskTime;
                final ArrayList<TaskInfoEntity> list = operationTasks;
                OrmDBUtil.batchOperations(mOrmDBHelper, TaskInfo.class, new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // The counter is set before any save starts. With three tasks it goes 3,
                        // 2, 1, 0, and only the third callback calls the listener.
                        mSaveTaskSize = list.size();
                        for (TaskInfoEntity taskEntity : list) {
                            // Each TaskInfo is added before its save begins, so taskInfos already
                            // holds every converted task by the time the last callback runs.
                            taskInfos.add(taskEntity.toTrunkTaskInfo());
                            TaskUtils.getInstance().saveOrUpdateTaskInfo(taskEntity,
                                    new SaveTaskUtil.OnSaveFinishedListener() {
                                        @Override
                                        public void onSaveFinish() {
                                            mSaveTaskSize = mSaveTaskSize - 1;
                                            if (0 == mSaveTaskSize && mListener != null) {
                                                mListener.onPostExecute(lastTime, taskInfos);
                                            }
                                        }
                                    });
                        }
                        return null;
                    }
                });
            } catch (JsonParseException e) {
                // Parse failures are logged and the listener is called with no list, so the
                // screen reloads from the database without checking its tasks against a page.
                LogUtils.e(TAG, "get JsonParseException when parseResponseData", e);
                if (mListener != null) {
                    mListener.onPostExecute(null, null);
                }
            } catch (JsonMappingException e) {
                LogUtils.e(TAG, "get JsonMappingException when parseResponseData", e);
                if (mListener != null) {
                    mListener.onPostExecute(null, null);
                }
            } catch (IOException e) {
                LogUtils.e(TAG, "get IOException when parseResponseData", e);
                if (mListener != null) {
                    mListener.onPostExecute(null, null);
                }
            }
        }
        return taskInfos;
    }

    /**
     * Left empty, since results reach the caller through mListener instead of the returned list.
     */
    @Override
    protected void onPostExecute(ArrayList<TaskInfo> taskInfos) {

    }

    public interface OnPostExecuteListener {
        public void onPostExecute(String lastTaskTime, ArrayList<TaskInfo> taskInfos);
    }
}
