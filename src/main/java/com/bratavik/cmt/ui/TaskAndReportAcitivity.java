/*
 * Shows the user's trunk tasks whose status lies between 2000 and 5000, reading them from the
 * local database first and then refreshing them from the server. Startup calls
 * loadDataFromDb(false): cached rows are shown at once and the list is put into its refreshing
 * state, and when there are none a server request starts directly. Pull-down asks for the newest
 * page with no end time, and pull-up asks for older items using the last task time from the
 * previous reply. Each reply is parsed into the database by ParseTrunksTask, and then
 * loadDataFromDb(true) reloads the list and ends the refresh. A failed request also ends with
 * loadDataFromDb(true), so cached rows stay visible.
 */
package com.bratavik.cmt.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.adapter.TrunkTaskAdapter;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.entity.RequestTasksEntity;
import com.bratavik.cmt.net.BaseAsyncHttpHandler;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.NetWorkDetectionUtils;
import com.bratavik.cmt.util.ParseTrunksTask;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.Utility;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;

public class TaskAndReportAcitivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private static final String TAG = "HistoryTasksActivity";
	private PullToRefreshListView mRefreshListView;

	private TrunkTaskAdapter mTaskAdapter;

	// 已完成任务
	private ArrayList<TaskInfo> mHistoryTasks;
	// 远程查询回来的任务
	private ArrayList<TaskInfo> mRemoteTasks;

	/**
	 * The last request serialized to JSON; if serialization fails, the previous value is sent
	 * again.
	 */
	private String mData;
	private RequestTasksEntity mRequestEntity = new RequestTasksEntity();

	/**
	 * End time for the next pull-up page, taken from the last parsed reply; it stays null until a
	 * reply arrives.
	 */
	private String mLastTaskTime;

	/**
	 * mIsPullUp records whether the running request is a pull-up; mNeedHint records that the last
	 * reply was short, so a "no more" toast is due.
	 */
	private boolean mIsPullUp = false;
	private boolean mNeedHint = false;
	private View mEmptyLayout;
	private View mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_tasks);

		initView();
		initData();
	}

	/**
	 * 初始化UI
	 */
	public void initView() {
		mLoading = super.findViewById(R.id.loading);
		mEmptyLayout = findViewById(R.id.empty_layout);
		TextView hintText = (TextView) findViewById(R.id.empty_text);
		hintText.setText(getString(R.string.no_finish_task));
		TextView taskText = (TextView) findViewById(R.id.hint_contact_boss);
		taskText.setVisibility(View.VISIBLE);
		taskText.setText(getString(R.string.please_to_complete_task_in_homepage));
		findViewById(R.id.update_btn).setVisibility(View.GONE);

		mRefreshListView = (PullToRefreshListView) super.findViewById(R.id.task_list);
		mRefreshListView.setOnItemClickListener(this);
		mRefreshListView.setOnRefreshListener(this);
		// BOTH allows pull-down refresh and pull-up load-more until completeRefresh narrows the
		// mode after a short page.
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		setRightBtnVisibility(View.GONE);

		setEndLabel(R.string.load_more, R.string.load_more, R.string.is_loading);
		setStartLabel();
	}

	public void initData() {
		mHistoryTasks = new ArrayList<TaskInfo>();
		mTaskAdapter = new TrunkTaskAdapter(this, true, false);
		mRefreshListView.setAdapter(mTaskAdapter);

		// The request filter must be set before loadDataFromDb(false), because an empty database
		// sends a request straight away.
		updateRequestData();
		loadDataFromDb(false);
	}

	private void updateRequestData() {
		// These status bounds match the 2000 and 5000 used by the local query in loadDataFromDb,
		// so the server and the cache cover the same tasks.
		mRequestEntity.setTaskType("trunk");
		mRequestEntity.setIsNeedPoint(0);
		mRequestEntity.setCheckType(RequestTasksEntity.CHECK_TYPE_ALL);
		mRequestEntity.setIsEvent(0);
		mRequestEntity.setLimitNum(RequestTasksEntity.DEFAULT_ITEMS);
		mRequestEntity.setCurrstatusLe(5000);
		mRequestEntity.setCurrstatusGe(2000);

	}

	@Override
	protected String getCurrentTitleName() {
		return getString(R.string.task_and_report);
	}

	@Override
	protected ActionBarActivity getContext() {
		return this;
	}

	@Override
	protected void titleLeftBtnOnClick() {
		finish();
	}

	@Override
	protected void titleRightBtnOnClick() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The pull-to-refresh header takes position 0, so position n maps to mHistoryTasks index n
		// - 1; for example, position 1 opens the first task.
		if (position > 0) {
			TaskInfo task = mHistoryTasks.get(position - 1);
			Intent i = new Intent(TaskAndReportAcitivity.this, MyUploadQueueActivity.class);
			i.putExtra("taskCode", task.getTaskCode());
			i.putExtra("taskStatus", task.getCurrStatus());
			startActivity(i);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		mIsPullUp = false;
		// A null end time asks for the newest page, and the end labels are restored after a
		// pull-up reached the end.
		loadDataFromService(null);
		setEndLabel(R.string.load_more, R.string.load_more, R.string.is_loading);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		mIsPullUp = true;
		loadDataFromService(mLastTaskTime);
	}

	private void completeRefresh() {
		// The toast appears only for a pull-up whose reply held fewer than 20 tasks while the
		// network is up; only then are both flags cleared.
		if (mIsPullUp && mNeedHint
				&& NetWorkDetectionUtils.checkNetworkAvailable(this)) {
			Utility.showToast(this, R.string.no_more);
			mIsPullUp = false;
			mNeedHint = false;
		}
		mRefreshListView.onRefreshComplete();

		// mRemoteTasks is null until a reply has been parsed, so the mode is changed only after a
		// server answer; for example, 12 tasks switch the list to PULL_FROM_START, which turns off
		// load-more.
		if (mRemoteTasks != null) {
			// 设置什么时候屏蔽上啦刷新头
			mRefreshListView
					.setMode((mRemoteTasks.size() < 20 ? PullToRefreshBase.Mode.PULL_FROM_START
							: PullToRefreshBase.Mode.BOTH));
		}
	}

	private void setStartLabel() {
		ILoadingLayout startLabel = mRefreshListView.getLoadingLayoutProxy(
				true, false);
		startLabel.setPullLabel(getString(R.string.pull_to_refresh));// 刚下拉时，显示的提示
		startLabel.setReleaseLabel(getString(R.string.release_to_refresh));// 下来达到一定距离时，显示的提示
		startLabel.setRefreshingLabel(getString(R.string.is_refreshing));// 刷新时
	}

	private void setEndLabel(int pullId, int releaseId, int refreshingId) {
		ILoadingLayout endLabel = mRefreshListView.getLoadingLayoutProxy(
				false, true);
		endLabel.setPullLabel(getString(pullId));// 刚上拉时，显示的提示
		endLabel.setReleaseLabel(getString(releaseId));// 上拉达到一定距离时，显示的提示
		endLabel.setRefreshingLabel(getString(refreshingId));// 刷新时
	}

	private void loadDataFromService(String endTime) {
		try {
			mRequestEntity.setEndTime(endTime);
			// The end time is written into the shared request entity before serializing, so
			// pull-down and pull-up differ only in this field.
			mData = JsonUtils.toString(mRequestEntity);
		} catch (IOException e) {
			LogUtils.e(TAG, "get IOException when parseResponseData", e);
		}
		LogUtils.d(TAG, mData);
		RequestUtils.getTrunkTaskList(this, mData, new TaskResponseHandler());
	}

	class TaskResponseHandler extends BaseAsyncHttpHandler {

		@Override
		public void onExtSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String response = JsonHttpResponseHandler.getResponseString(responseBody, getCharset());

			// Without a database helper the reply is dropped, and loadDataFromDb is not called to
			// end the refresh.
			if (mOrmDBHelper != null) {
				new ParseTrunksTask(mOrmDBHelper, mOnPostExecuteListener, TaskAndReportAcitivity.this).execute(response);
			}
		}

		@Override
		public void onExtFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			LogUtils.e(TAG, "got error when get history tasks", error);
			Utility.showLoadDataError(TaskAndReportAcitivity.this);
			if (mOrmDBHelper != null) {
				loadDataFromDb(true);
			}
		}
	}

	private ParseTrunksTask.OnPostExecuteListener mOnPostExecuteListener = new ParseTrunksTask.OnPostExecuteListener() {

		@Override
		public void onPostExecute(String lastTaskTime, ArrayList<TaskInfo> taskInfos) {
			mRemoteTasks = taskInfos;
			mLastTaskTime = lastTaskTime;
			if (taskInfos != null) {
				// A null list leaves mNeedHint as it was, but the database is still reloaded and
				// the refresh is ended.
				mNeedHint = taskInfos.size() < 20;
			}
			loadDataFromDb(true);
		}
	};

	/**
	 * 更新界面
	 * 
	 * @param isEmpty
	 */
	public void notifyListView(boolean isEmpty) {

		// When isEmpty is false, the empty layout is left untouched; the first display from cache
		// uses that path.
		mTaskAdapter.updateTrunkTasks(mHistoryTasks);

		mTaskAdapter.notifyDataSetChanged();
		if (isEmpty) {
			if (mHistoryTasks.size() > 0) {
				mEmptyLayout.setVisibility(View.GONE);
			} else {
				mEmptyLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * boolean 参数表明继续是否向服务器请求
	 * 
	 * @param isFinalResult
	 */
	public void loadDataFromDb(final boolean isFinalResult) {
		new AsyncTask<Void, Void, List<TaskInfo>>() {
			@Override
			protected java.util.List<TaskInfo> doInBackground(Void... params) {
				// A SQLException leaves taskInfos null, so onPostExecute keeps the rows already in
				// mHistoryTasks.
				List<TaskInfo> taskInfos = null;
				try {
					// 查询主单任务:currstatus大于等于2000小于等于5000
					taskInfos = OrmDBUtil.queryMyTrunkTasks(mOrmDBHelper,
							"currstatus", TaskAndReportAcitivity.this,
							2000, 5000);
					if (taskInfos != null) {
						Collections.sort(taskInfos);
					}

				} catch (SQLException e) {
					LogUtils.e(TAG, "get SQLException when loadDataFromDb", e);
				}
				return taskInfos;
			};

			@Override
			protected void onPostExecute(java.util.List<TaskInfo> taskInfos) {
				if (taskInfos != null) {
					mHistoryTasks.clear();
					mHistoryTasks.addAll(taskInfos);
				}

				// The final pass always ends the refresh; the first pass either shows the cache
				// and sets the list refreshing, or fetches from the server when the cache is
				// empty.
				if (isFinalResult) {
					notifyListView(true);
					mLoading.setVisibility(View.GONE);
					completeRefresh();
				} else {
					if (mHistoryTasks.size() > 0) {
						notifyListView(false);
						mLoading.setVisibility(View.GONE);
						mRefreshListView.setRefreshing();
					} else {
						mIsPullUp = false;
						loadDataFromService(null);
					}
				}
			};
		}.execute();
	}
}
