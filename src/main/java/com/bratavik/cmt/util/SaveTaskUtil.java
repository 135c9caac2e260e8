/*
 * Saves or updates one TaskInfoEntity on its own thread by handing it to the TaskUtils singleton.
 * Set the execute listener before start(), because run() reads it once when it calls the
 * singleton.
 */
package com.bratavik.cmt.util;

import com.bratavik.cmt.entity.TaskInfoEntity;

import java.sql.SQLException;

public class SaveTaskUtil extends Thread {
	private static final String TAG = "SaveTask";
	private TaskInfoEntity mTaskEntity;

	private OnSaveFinishedListener mTaskListener;

	private OnExecuteFinishedListener mExecuteListener;

	public OnExecuteFinishedListener getExecuteListener() {
		return mExecuteListener;
	}

	public void setExecuteListener(OnExecuteFinishedListener executeListener) {
		this.mExecuteListener = executeListener;
	}

	public SaveTaskUtil(TaskInfoEntity taskEntity) {
		mTaskEntity = taskEntity;
	}

	public void setTaskListener(OnSaveFinishedListener taskListener) {
		this.mTaskListener = taskListener;
	}

	public OnSaveFinishedListener getTaskListener() {
		return mTaskListener;
	}

	@Override
	public void run() {

		try {

			// Passes this thread along with the execute listener, matching
			// OnExecuteFinishedListener, which receives a SaveTaskUtil.
			TaskUtils.getInstance().startSaveTaskInfo(mTaskEntity, mExecuteListener, this);
		} catch (SQLException e) {

			LogUtils.e(TAG, "got SQLException when save or update task info", e);
			// The failure is also recorded through SLog, so it enters the buffer that
			// SLog.commitLog() uploads.
			SLog.i(TAG, "got SQLException when save or update task info" + e.getMessage());
		}

	}

	public interface OnSaveFinishedListener {

		void onSaveFinish();
	}
	
	public interface OnConfigSaveFinishedListener {

        void onSaveFinish(Object result);
    }

	public interface OnExecuteFinishedListener {

		void onSaveFinish(SaveTaskUtil saveThread);
	}

}
