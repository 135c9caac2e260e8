/*
 * Uploads the stored request groups of a list of tasks, running one RequestQueue at a time.
 * upload() sets the list, and start() walks it from mIndex, fetching up to five unuploaded groups
 * for the current task from the database. A task with groups gets a RequestQueue whose finish
 * callback writes the returned status to the task. The callback then starts the next task, or
 * calls stop() once the list is used up and nothing is running. A task with no groups is marked
 * status 3 and skipped.
 */
package com.bratavik.cmt.util;

import android.content.Context;
import android.util.Log;

import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.RequestGroup;
import com.bratavik.cmt.database.TaskRequestGroup;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GroupRequestQueue {

    private static final String TAG = "GroupRequestQueue";

    private static GroupRequestQueue sInstance;

    /**
     * With a limit of one, start() launches a single RequestQueue and then waits for its callback
     * before launching the next.
     */
    private static final int QUEUE_MAX_LEN = 1;

    /**
     * Each task is visited once per pass, so a pass sends at most five of its groups.
     */
    private static final int GROUP_LIMIT = 5;

    /**
     * Counts the RequestQueues currently running: raised in start(), lowered in the finish
     * callback.
     */
    private int mCurrentTaskCount;

    private int mIndex;

    private Context mContext;

    private boolean mIsUpload;

    private List<TaskRequestGroup> mRequests = new ArrayList<TaskRequestGroup>();

    private OrmLiteSqliteOpenHelper mHelper;

    private GroupRequestQueue(Context context, OrmLiteSqliteOpenHelper helper) {
        mHelper = helper;
        mContext = context;
    }

    /**
     * The first call's context and helper are kept. After stop() clears the instance, the next
     * call builds a new one.
     */
    public static GroupRequestQueue getInstance(Context context, OrmLiteSqliteOpenHelper helper) {
        if (sInstance == null) {
            sInstance = new GroupRequestQueue(context, helper);
        }
        return sInstance;
    }

    public void upload(List<TaskRequestGroup> requests) {
        // A new list is read from its first task.
        mIndex = 0;
        // The caller's list object itself is kept, so stop() later clears that same list.
        mRequests = requests;
        Log.i(TAG, "upload mRequests size = " + mRequests.size());
        start();
    }

    private OnUploadFinishListener mOnUploadFinishListener = new OnUploadFinishListener() {

        @Override
        public void onUploadFinish(int statusCode, int index,String taskId) {
            synchronized (this) {
                mCurrentTaskCount--;
                Log.i(TAG, "onUploadFinish" + "  mCurrentTaskCount = " + mCurrentTaskCount
                        + "index = " + index + "statusCode = " + statusCode + "mRequests size = "
                        + mRequests.size() + " taskId = " + taskId);
                // A null helper means stop() has already run, so nothing is written.
                if (mHelper == null) {
                    stop();
                } else {
                    try {
                        TaskRequestGroup group = OrmDBUtil.queryTaskGroupByTaskId(mHelper, taskId);
                        if(group != null){
                            group.setStatus(statusCode);
                            OrmDBUtil.updateFinishedTaskRequestGroup(mHelper,group);
                        }
                    } catch (SQLException e) {
                        LogUtils.e(TAG, "got SQLException when queryTaskGroupByTaskId", e);
                    }
                    // Example with two tasks: the first callback finds mIndex 1 and size minus one
                    // equal to 1, so the second task starts. The next callback finds mIndex 2, and
                    // with no queue running it calls stop().
                    if (mRequests.size() - 1 >= mIndex) {
                        start();
                    } else if (mCurrentTaskCount <= 0) {
                        stop();
                    }
                }
            }
        }
    };

    private void start() {
        while (mCurrentTaskCount < QUEUE_MAX_LEN && mCurrentTaskCount >= 0
                && mRequests.size() - 1 >= mIndex) {
            final TaskRequestGroup taskRequestGroup = mRequests.get(mIndex);
            try {
                final List<RequestGroup> unUploadGroups = OrmDBUtil
                        .getUnUploadedRequestGroupById(mHelper, taskRequestGroup.getTaskId(),
                                GROUP_LIMIT);
                if (unUploadGroups.size() != 0) {
                    RequestQueue requestQueue = new RequestQueue(mContext, mHelper);
                    requestQueue.setRequestGroups(unUploadGroups);
                    requestQueue.setOnFinishedListener(mOnUploadFinishListener, mIndex);
                    mCurrentTaskCount++;
                    mIndex++;
                    requestQueue.start();
                    mIsUpload = true;
                    Log.i(TAG, "start" + "  mCurrentTaskCount = " + mCurrentTaskCount);
                } else {
                    // nothing left to upload for this task, mark it as finished
                    taskRequestGroup.setStatus(3);
                    OrmDBUtil.updateFinishedTaskRequestGroup(mHelper, taskRequestGroup);
                    Log.i(TAG, "taskRequestGroup" + "  status unFinish but no need upload RequestGroup");
                    mIndex++;
                    start();
                }
            } catch (SQLException e) {
                LogUtils.e(TAG, "got SQLException when getUnUploadedRequestGroupById", e);
                // A failed lookup skips the task, so the loop does not retry the same index again
                // and again.
                mIndex++;
            }
        }
    }

    public void stop() {
        Log.i(TAG, "stop" + "  mCurrentTaskCount = " + mCurrentTaskCount);
        mRequests.clear();
        mIndex = 0;
        mCurrentTaskCount = 0;
        mIsUpload = false;
        sInstance = null;
        mHelper = null;
    }

    /**
     * The flag is cleared first when the list is null or empty, as after stop(). Otherwise it
     * keeps the value start() set.
     */
    public boolean isUploading() {
        checkUpload();
        return mIsUpload;
    }

    public void checkUpload() {
        if (mRequests == null || mRequests.size() == 0) {
            mIsUpload = false;
        }
    }

    public interface OnUploadFinishListener {
        public void onUploadFinish(int statusCode, int index,String taskId);
    }
}
