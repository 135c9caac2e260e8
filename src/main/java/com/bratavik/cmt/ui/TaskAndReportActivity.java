/*
 * Lists the user's tasks whose status lies between 2000 and 5000, always reading them from the
 * local database and refreshing that database from the server through pull-to-refresh. Startup
 * queries the database first: if it holds tasks they are shown and a pull-down refresh starts,
 * otherwise the server is asked directly. Server replies are parsed by ParseTrunksTask, and the
 * database is then read again as the final result. Pulling up requests the next page by sending
 * the end time of the last batch. Tapping a task makes sure its task config and event config exist
 * locally, fetching whichever is missing, before opening the upload queue screen.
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
import com.bratavik.cmt.database.TaskConfigGroup;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.entity.ProjectEventConfigEntity;
import com.bratavik.cmt.entity.RequestTasksEntity;
import com.bratavik.cmt.net.BaseAsyncHttpHandler;
import com.bratavik.cmt.net.TaskNetUtils;
import com.bratavik.cmt.util.EventConfigManager;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LoadingDialogManager;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.NetWorkDetectionUtils;
import com.bratavik.cmt.util.ParseTrunksTask;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.SaveTaskUtil;
import com.bratavik.cmt.util.Utility;
import com.bratavik.cmt.view.LoadingView;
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

/**
 *
 * 任务历史列表
 *
 */
public class TaskAndReportActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {

    private static final String TAG = "HistoryTasksActivity";

    private PullToRefreshListView mRefreshListView;

    private TrunkTaskAdapter mTaskAdapter;

    private LoadingView mLoadingAnim;

    private View mEmptyLayout;

    /**
     * One request object is reused for every call; only its end time changes, null for pull-down
     * and mLastTaskTime for pull-up.
     */
    private RequestTasksEntity mRequestEntity = new RequestTasksEntity();

    /**
     * The adapter shows this list and onItemClick indexes into it; it is refilled only from the
     * database.
     */
    private ArrayList<TaskInfo> mHistoryTasks;

    /**
     * Holds only the latest server batch, whose size decides whether pull-up paging stays on.
     */
    private ArrayList<TaskInfo> mRemoteTasks;

    private String mData;

    /**
     * End time reported by the last parsed batch, sent back on pull-up to get the following page.
     */
    private String mLastTaskTime;

    /**
     * 判断是否处于上拉状态
     */
    private boolean mIsPullUp = false;

    /**
     * 是否需要提示加载完成
     */
    private boolean mNeedHint = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_tasks);
        initView();
        initData();
    }

    public void initView() {
        mEmptyLayout = findViewById(R.id.empty_layout);

        // 设置提示语
        TextView hintText = (TextView) findViewById(R.id.empty_text);
        hintText.setText(getString(R.string.no_finish_task));

        TextView taskText = (TextView) findViewById(R.id.hint_contact_boss);
        taskText.setVisibility(View.VISIBLE);
        taskText.setText(getString(R.string.please_to_complete_task_in_homepage));

        View btnView = findViewById(R.id.update_btn);
        btnView.setVisibility(View.GONE);

        mRefreshListView = (PullToRefreshListView) this.findViewById(R.id.task_list);
        mRefreshListView.setOnItemClickListener(this);
        mRefreshListView.setOnRefreshListener(this);
        // BOTH allows refresh from the top and paging from the bottom; completeRefresh narrows
        // this to the top only after a short batch.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mLoadingAnim = (LoadingView) findViewById(R.id.loading_anim);
        mLoadingAnim.setLoadingText(getString(R.string.loading));
        setRightBtnVisibility(View.GONE);
        // 设置上拉加载更多的标签
        setEndLabel(R.string.load_more, R.string.load_more, R.string.is_loading);
        setStartLabel();
    }

    public void initData() {
        mHistoryTasks = new ArrayList<TaskInfo>();

        mTaskAdapter = new TrunkTaskAdapter(this, true, false);
        mRefreshListView.setAdapter(mTaskAdapter);

        // 设置请求参数
        updateRequestData();
        loadDataFromDb(false);
    }


    /**
     * The 2000..5000 status bounds match the ones loadDataFromDb passes to its query, so the
     * server and the local list cover the same tasks.
     */
    private void updateRequestData() {
        mRequestEntity.setIsNeedPoint(0);

        mRequestEntity.setCheckType(RequestTasksEntity.CHECK_TYPE_ALL);
        mRequestEntity.setIsEvent(0);

        // 设置每次加载 20条数据
        mRequestEntity.setLimitNum(RequestTasksEntity.DEFAULT_ITEMS);

        // 设置任务请求的状态
        mRequestEntity.setCurrstatusLe(5000);
        mRequestEntity.setCurrstatusGe(2000);
    }

    @Override
    protected String getCurrentTitleName() {
        return getString(R.string.my_report);
    }

    @Override
    protected ActionBarActivity getContext() {
        return TaskAndReportActivity.this;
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
        // Row 0 is skipped and rows are shifted by one, so a tap at position 3 opens
        // mHistoryTasks.get(2).
        if (position > 0) {
            TaskInfo task = mHistoryTasks.get(position - 1);

            enterReportJudge(task);
        }
    }

    /**
     * The event config is looked up only when a task config group exists. No group means the task
     * config is fetched first, which then chains to the event config; a group without an event
     * config fetches only the event config; otherwise the report screen opens. A SQLException is
     * logged and nothing opens.
     */
    public void enterReportJudge(TaskInfo task) {

        try {
            TaskConfigGroup taskConfigGroup = OrmDBUtil.queryTaskConfigGroupBy(mOrmDBHelper,
                    task.getProjectCode(), task.getTaskType(), task.getOrgRoot());
            ProjectEventConfigEntity eventConfigEntity = null;
            if (taskConfigGroup != null) {
                eventConfigEntity = EventConfigManager.getEventConfigEntityByProject(this,
                        String.valueOf(taskConfigGroup.getProjectCode()), taskConfigGroup.getOrgRoot());
            }
            if (taskConfigGroup == null) {
                getTaskConfigFromServer(task);
            } else if (eventConfigEntity == null) {
                getEventConfigForProject(task);
            } else {
                startReportAct(task);
            }
        } catch (SQLException e) {
            LogUtils.e(TAG, "got SQLException when queryTaskConfigGroupBy", e);
        }

    }

    /**
     * Passes the task's code, current status and id to the upload queue screen.
     */
    private void startReportAct(TaskInfo task) {
        Intent intent = new Intent(TaskAndReportActivity.this, MyUploadQueueActivity.class);
        intent.putExtra("taskCode", task.getTaskCode());
        intent.putExtra("taskStatus", task.getCurrStatus());
        intent.putExtra("KeyTaskId", task.getTaskId());
        startActivity(intent);
    }

    private void getTaskConfigFromServer(final TaskInfo task) {
        // The callback is posted with runOnUiThread before it touches views; a non-null object
        // means the config was saved and the chain continues, while null dismisses the loading
        // dialog and shows a failure toast.
        TaskNetUtils.getTaskConfigFromServer(this, task, new SaveTaskUtil.OnConfigSaveFinishedListener() {
            public void onSaveFinish(final Object obj) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (obj != null) {
                            getEventConfigForProject(task);
                        } else {
                            LoadingDialogManager.dismissLoading();
                            Utility.showToast(TaskAndReportActivity.this, R.string.get_task_info_failed);
                        }
                    }
                });
            }
        });
    }

    private void getEventConfigForProject(final TaskInfo task) {
        TaskNetUtils.getEventConfigForProject(this, task, new TaskNetUtils.OnNetOperateListener() {
            public void onOperateFinish(int finishType) {
                // finishType 0 is treated as success: the report screen opens and the list is
                // reloaded from the database as a final result.
                if (finishType == 0) {
                    startReportAct(task);
                    // 事件请求成功之后,更新下页面
                    loadDataFromDb(true);
                } else {
                    Utility.showToast(TaskAndReportActivity.this, R.string.get_task_info_failed);
                }
            }
        });
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 标记为下拉刷新
        mIsPullUp = false;
        // A null end time asks for the newest page, and the footer labels are reset for later
        // pull-ups.
        loadDataFromService(null);

        setEndLabel(R.string.load_more, R.string.load_more, R.string.is_loading);

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Marks this refresh as a pull-up so completeRefresh can show the no-more hint.
        mIsPullUp = true;

        // 加载更多历史任务
        loadDataFromService(mLastTaskTime);
    }

    /**
     * 完成刷新之后的数据处理
     */
    private void completeRefresh() {
        // The "no more" toast appears only for a pull-up whose batch was short and only while a
        // network is available; both flags are then cleared so it shows once.
        if (mIsPullUp && mNeedHint && NetWorkDetectionUtils.checkNetworkAvailable(this)) {
            Utility.showToast(this, R.string.no_more);

            mIsPullUp = false;
            mNeedHint = false;
        }

        mRefreshListView.onRefreshComplete();

        if (mRemoteTasks != null) {
            // A batch under 20 is taken as the end of the data, so 12 tasks gives PULL_FROM_START
            // and 20 gives BOTH. A null mRemoteTasks, as after a failed request, leaves the mode
            // as it was.
            mRefreshListView.setMode(mRemoteTasks.size() < 20 ? PullToRefreshBase.Mode.PULL_FROM_START
                    : PullToRefreshBase.Mode.BOTH);
        }
    }

    private void setStartLabel() {
        // The (true, false) proxy changes only the top labels; setEndLabel uses (false, true) for
        // the bottom ones.
        ILoadingLayout startLabel = mRefreshListView.getLoadingLayoutProxy(true, false);
        startLabel.setPullLabel(getString(R.string.pull_to_refresh));
        startLabel.setReleaseLabel(getString(R.string.release_to_refresh));
        startLabel.setRefreshingLabel(getString(R.string.is_refreshing));
    }

    private void setEndLabel(int pullLabel, int releaseLabel, int refreshingLabel) {
        ILoadingLayout endLabel = mRefreshListView.getLoadingLayoutProxy(false, true);
        endLabel.setPullLabel(getString(pullLabel));
        endLabel.setReleaseLabel(getString(releaseLabel));
        endLabel.setRefreshingLabel(getString(refreshingLabel));
    }

    private void loadDataFromService(String endTime) {

        try {
            // The end time is set before serializing, so the JSON sent carries it.
            mRequestEntity.setEndTime(endTime);
            mData = JsonUtils.toString(mRequestEntity);
        } catch (IOException e) {
            LogUtils.e(TAG, "get IOException when parseResponseData", e);
        }
        LogUtils.d(TAG, mData);

        //请求数据
        RequestUtils.getTrunkTaskList(this, mData, new TaskResponseHandler());
    }

    /**
     * On success the raw body goes to ParseTrunksTask, whose listener later reloads the database.
     * On failure an error is shown and the database is reloaded as a final result, which ends the
     * refresh indicator.
     */
    class TaskResponseHandler extends BaseAsyncHttpHandler {

        @Override
        public void onExtSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String response = JsonHttpResponseHandler.getResponseString(responseBody, getCharset());
            if (mOrmDBHelper != null) {
                new ParseTrunksTask(mOrmDBHelper, mOnPostExecuteListener, TaskAndReportActivity.this).execute(response);
            }
        }

        @Override
        public void onExtFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            LogUtils.e(TAG, "got error when get history tasks", error);
            Utility.showLoadDataError(TaskAndReportActivity.this);
            if (mOrmDBHelper != null) {
                loadDataFromDb(true);
            }
        }

    }


    /**
     * Stores the batch and its end time, sets mNeedHint when fewer than 20 tasks came back, then
     * reloads the database as the final result.
     */
    private ParseTrunksTask.OnPostExecuteListener mOnPostExecuteListener = new ParseTrunksTask.OnPostExecuteListener() {

        @Override
        public void onPostExecute(String endTime, ArrayList<TaskInfo> tasks) {
            mRemoteTasks = tasks;
            mLastTaskTime = endTime;

            if (mRemoteTasks != null) {
                mNeedHint = mRemoteTasks.size() < 20;
            }

            loadDataFromDb(true);
        }
    };

    /**
     * The adapter is always rebound; only with the flag set does an empty list show the empty
     * layout and start the animation, while a non-empty one hides both.
     */
    public void notifyListView(boolean needToastDataRefresh) {
        mTaskAdapter.updateTrunkTasks(mHistoryTasks);

        if (needToastDataRefresh) {
            if (mHistoryTasks.size() > 0) {
                mLoadingAnim.stopAnim();
                mEmptyLayout.setVisibility(View.GONE);
            } else {
                mEmptyLayout.setVisibility(View.VISIBLE);
                mLoadingAnim.startAnim();
            }
        }
    }

    /**
     * isFinalResult is false only on the first read from initData. Then a non-empty result is
     * shown and setRefreshing starts a pull-down from the server, while an empty one asks the
     * server at once; a true flag shows the list and finishes the refresh.
     */
    public void loadDataFromDb(final boolean isFinalResult) {

        new AsyncTask<Void, Void, List<TaskInfo>>() {

            @Override
            protected List<TaskInfo> doInBackground(Void... params) {
                List<TaskInfo> tasks = null;
                try {
                    tasks = OrmDBUtil.queryMyTrunkTasks(mOrmDBHelper, "currstatus",
                            TaskAndReportActivity.this, 2000, 5000);
                    if (tasks != null) {
                        // Sorted with TaskInfo's own ordering before it reaches the UI thread.
                        Collections.sort(tasks);
                    }
                } catch (SQLException e) {
                    LogUtils.e(TAG, "get SQLException when loadDataFromDb", e);
                }

                return tasks;
            }

            protected void onPostExecute(List<TaskInfo> tasks) {
                // A null result, as after a SQLException, keeps the previously shown tasks instead
                // of clearing them.
                if (tasks != null) {
                    mHistoryTasks.clear();
                    mHistoryTasks.addAll(tasks);
                }
                if (isFinalResult) {
                    notifyListView(true);
                    mLoadingAnim.stopAnim();
                    completeRefresh();
                } else {
                    if (mHistoryTasks.size() > 0) {
                        notifyListView(false);
                        mLoadingAnim.stopAnim();
                        mRefreshListView.setRefreshing();
                    } else {
                        mIsPullUp = false;
                        loadDataFromService(null);
                    }
                }
            }
        }.execute();

    }

}
