/*
 * Shows the user's reports grouped by task in a pull-to-refresh list, built from request groups
 * stored in the local database and refreshed from the server. When the view is created, a
 * background task reads the groups and parseData turns them into task entries sorted by time.
 * After the first local load, the fragment requests either a page of the task list or one task's
 * detail from the server. Each server response goes to a parser task whose completion callback
 * updates the paging cursor and reloads from the database. A broadcast receiver updates item
 * statuses through the adapter when the upload queue changes.
 */
package com.bratavik.cmt.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.adapter.TaskStatusAdapter;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.RequestEntity;
import com.bratavik.cmt.database.RequestGroup;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.entity.DisplayEventEntity;
import com.bratavik.cmt.entity.DisplayPhotoEntity;
import com.bratavik.cmt.entity.DisplayTaskEntity;
import com.bratavik.cmt.entity.RequestTaskDetailEntity;
import com.bratavik.cmt.entity.RequestTasksEntity;
import com.bratavik.cmt.interfaces.OnStatusChangedListener;
import com.bratavik.cmt.net.BaseAsyncHttpHandler;
import com.bratavik.cmt.ui.MyUploadQueueActivity;
import com.bratavik.cmt.util.DBAsyncTask;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.NetWorkDetectionUtils;
import com.bratavik.cmt.util.RequestQueueBroadcastUtil;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.TrunkTaskStatusLogParser;
import com.bratavik.cmt.util.UmengUtils;
import com.bratavik.cmt.util.Utility;
import com.bratavik.cmt.view.LoadingView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 我的上报 列表fragment
 */
public class MyTaskReportFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Root view inflated in onCreateView; initView looks up every child view through it.
     */
    private View mMainView;

    private static final String TAG = "MyTaskReportFragment";

    /**
     * Acquired through OpenHelperManager in onCreate and released in onDestroy; getOrmDBHelper
     * acquires it again whenever it has been cleared.
     */
    private OrmDBHelper mOrmDBHelper;

    private PullToRefreshListView mListView;

    private LinearLayout mEmptyLayout;

    private LoadingView mLoadingAnim;

    private TaskStatusAdapter mTaskReportAdapter;

    private BroadcastReceiver mReceiver;

    /**
     * Taken from the hosting activity; when empty, all tasks are listed, otherwise the list is
     * limited to this one task and its detail is requested instead of the task list.
     */
    private String mTaskId;

    private String mTaskCode;

    /**
     * Paging cursor sent as the end time on pull-up. It is first set from the last entry of the
     * sorted local list, and later from the parser callback.
     */
    private String mLastTaskTime;

    /**
     * Maps a database row id to the event or photo entity shown for it. parseData fills it on the
     * background thread and the adapter receives it. Entries are overwritten for a repeated id but
     * never removed.
     */
    private Map<Long, OnStatusChangedListener> mStatusMap = new HashMap<Long, OnStatusChangedListener>();

    private int mCurrentPosition = 0;

    /**
     * Set on pull-up and cleared on pull-down, so the "no more" toast only follows a paging
     * request.
     */
    private boolean mIsPullUp = false;

    /**
     * Set when the parser returns a short page; for example, 7 tasks gives true and 10 gives
     * false.
     */
    private boolean mNeedHint = false;

    /**
     * True until mLastTaskTime has been set once, either from a non-empty local load or from the
     * first parser callback.
     */
    private boolean mIsFirst = true;

    // 首次从数据库加载完成后，再从服务端拉取一次数据
    private boolean mIsFirstLoad = true;

    /**
     * Kept so onDestroy can cancel a parse still running in the background.
     */
    private TrunkTaskStatusLogParser mStatusLogParserTask;

    /**
     * Runs when the parser has stored a response. A null or empty task list leaves mNeedHint
     * unchanged. The final loadData rebuilds the list from the database, which now includes the
     * parsed data.
     */
    private TrunkTaskStatusLogParser.OnPostExecuteListener mOnPostExecuteListener = new TrunkTaskStatusLogParser.OnPostExecuteListener() {
        @Override
        public void onPostExecute(final String lastTaskTime, final ArrayList<TaskInfo> taskInfos) {
            mLastTaskTime = lastTaskTime;
            mIsFirst = false;
            if (taskInfos != null && taskInfos.size() > 0) {
                if (taskInfos.size() < 10) {
                    mNeedHint = true;
                } else {
                    mNeedHint = false;
                }
            }
            loadData();
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // initView must run before intiData, because intiData attaches the adapter to the list
        // view that initView looks up.
        mMainView = inflater.inflate(R.layout.fragment_my_report, container, false);
        initView();
        intiData();
        return mMainView;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrmDBHelper = OpenHelperManager.getHelper(getActivity(), OrmDBHelper.class);
    }

    @Override
    public void onResume() {
        // Acquires the helper again if it was released while the fragment still lives.
        super.onResume();
        getOrmDBHelper();
    }

    private OrmDBHelper getOrmDBHelper() {
        if (mOrmDBHelper == null) {
            mOrmDBHelper = OpenHelperManager.getHelper(getActivity(), OrmDBHelper.class);
        }
        return mOrmDBHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mStatusLogParserTask != null) {
            mStatusLogParserTask.cancel(true);
            mStatusLogParserTask = null;
        }
        if (mOrmDBHelper != null) {
            OpenHelperManager.releaseHelper();
            mOrmDBHelper = null;
        }
    }

    /**
     * Mode BOTH enables pull-down refresh and pull-up paging together. The loading animation
     * starts here and is stopped by a non-empty load or by a server response.
     */
    private void initView() {

        mListView = (PullToRefreshListView) mMainView.findViewById(R.id.task_list);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.getRefreshableView().setDivider(null);
        mListView.getRefreshableView().setSelector(android.R.color.darker_gray);
        mListView.setOnRefreshListener(this);
        mEmptyLayout = (LinearLayout) mMainView.findViewById(R.id.empty_layout);
        // Proxy for the header only; the footer labels are set through a second proxy below.
        ILoadingLayout startLabel = mListView.getLoadingLayoutProxy(true, false);
        mLoadingAnim = (LoadingView) mMainView.findViewById(R.id.loading_anim);
        mLoadingAnim.setLoadingText(getString(R.string.loading));
        mLoadingAnim.startAnim();

        TextView hintText = (TextView) mMainView.findViewById(R.id.empty_text);
        hintText.setText(getString(R.string.task_not_report));
        TextView taskText = (TextView) mMainView.findViewById(R.id.hint_contact_boss);
        taskText.setVisibility(View.VISIBLE);
        taskText.setText(getString(R.string.get_task_home));
        mMainView.findViewById(R.id.update_btn).setVisibility(View.GONE);

        startLabel.setPullLabel(getString(R.string.pull_to_refresh));// 刚下拉时，显示的提示
        startLabel.setReleaseLabel(getString(R.string.release_to_refresh));// 下拉达到一定距离时，显示的提示
        startLabel.setRefreshingLabel(getString(R.string.is_refreshing));// 刷新时
        ILoadingLayout endLabel = mListView.getLoadingLayoutProxy(false, true);
        endLabel.setPullLabel(getString(R.string.load_more));// 刚上拉时，显示的提示
        endLabel.setReleaseLabel(getString(R.string.load_more));// 上拉达到一定距离时，显示的提示
        endLabel.setRefreshingLabel(getString(R.string.is_loading));// 加载时
    }

    /**
     * Requests a page of the task list with status logs. Handler flag 1 tells the parser to expect
     * a list response.
     */
    private void loadDataFromService(final String lastTime) {
        RequestTasksEntity requestTasksEntity = new RequestTasksEntity();
        requestTasksEntity.setIsNeedPoint(1);
        requestTasksEntity.setIsEvent(0);
        requestTasksEntity.setCheckType(RequestTasksEntity.CHECK_TYPE_ALL);
        requestTasksEntity.setLimitNum(RequestTasksEntity.DEFAULT_ITEMS);
        requestTasksEntity.setIsStatusLog(1);
        requestTasksEntity.setLimitNum(RequestTasksEntity.TEN_ITEMS);
        // A null lastTime asks for the newest page; otherwise only tasks before that time are
        // requested.
        if (lastTime != null) {
            requestTasksEntity.setEndTime(lastTime);
        }
        // If serialization fails, requestString stays null and the request is still sent.
        String requestString = null;
        try {
            requestString = JsonUtils.toString(requestTasksEntity);
        } catch (IOException e) {
            LogUtils.e(TAG, "catch json parse exception", e);
        }
        RequestUtils.getTrunkTaskList(getActivity(), requestString, new TaskResponseHandler(1));
    }

    /**
     * Requests one task's detail with status logs. Handler flag 2 tells the parser to expect a
     * detail response.
     */
    private void loadSingleTaskFromService(final String taskId) {
        RequestTaskDetailEntity requestEntity = new RequestTaskDetailEntity();
        requestEntity.setIsStatusLog(1);
        requestEntity.setIsCrago(1);
        requestEntity.setTaskId(taskId);
        String requestString = null;
        try {
            requestString = JsonUtils.toString(requestEntity);
        } catch (IOException e) {
            LogUtils.e(TAG, "catch json parse exception", e);
        }
        RequestUtils.getTaskDetailData(getActivity(), requestString, new TaskResponseHandler(2));
    }

    @Override
    public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
        UmengUtils.eventStatistics(getActivity(), "refresh_taskReport");
        mIsPullUp = false;
        if (TextUtils.isEmpty(mTaskId)) {
            loadDataFromService(null);
        } else {
            loadSingleTaskFromService(mTaskId);
        }
    }

    @Override
    public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
        mIsPullUp = true;
        loadDataFromService(mLastTaskTime);
        UmengUtils.eventStatistics(getActivity(), "refresh_task_report_detail");
    }

    private void intiData() {
        // The adapter shares the database helper with the fragment.
        mTaskReportAdapter = new TaskStatusAdapter(getActivity(), getOrmDBHelper());
        mListView.setAdapter(mTaskReportAdapter);

        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Extras default to true, so intents without "is_group" are ignored. Only changes
                // to single requests update the adapter, matched by database id.
                boolean isGroup = intent.getBooleanExtra("is_group", true);
                if (!isGroup) {
                    long changedId = intent.getLongExtra("db_id", -1L);
                    int status = intent.getIntExtra("request_status", -1);
                    mTaskReportAdapter.changStatusById(changedId, status);
                }
            }
        };
        // Registered here and unregistered in onDestroyView, so the receiver is tied to the view's
        // lifetime.
        RequestQueueBroadcastUtil.registQueueChangedReceiver(getActivity(), mReceiver);

        // Both casts require the host activity to be MyUploadQueueActivity.
        mTaskId = ((MyUploadQueueActivity) getActivity()).getDisplayTaskId();
        mTaskCode = ((MyUploadQueueActivity) getActivity()).getDisplayTaskCode();
        loadData();
    }

    private void loadData() {
        // The query and parsing run in execute, off the main thread; executeFinish then updates
        // the views.
        DBAsyncTask<List<DisplayTaskEntity>> mStatusTask = new DBAsyncTask<List<DisplayTaskEntity>>(
                new DBAsyncTask.IDBAsync<List<DisplayTaskEntity>>() {

                    @Override
                    public List<DisplayTaskEntity> execute() {
                        List<DisplayTaskEntity> entitys;
                        try {
                            // An empty task id is passed through as well, and the query result
                            // decides what is listed.
                            List<RequestGroup> requestGroups = OrmDBUtil.getStatusRequestGroupsByTaskId(
                                    getOrmDBHelper(), mTaskId);
                            entitys = parseData(requestGroups);
                        } catch (SQLException sqlException) {
                            LogUtils.e(TAG, "got SQLException when query all requestGroup and parse groups",
                                    sqlException);
                            // A null result makes executeFinish show the empty layout.
                            entitys = null;
                        }
                        return entitys;
                    }

                    @Override
                    public void executeFinish(final List<DisplayTaskEntity> entitys) {
                        if (entitys != null && entitys.size() > 0) {
                            mLoadingAnim.stopAnim();
                            mEmptyLayout.setVisibility(View.GONE);
                            // With no task id, the adapter gets no single task. Otherwise the
                            // matching entry is found with indexOf on a probe built from mTaskCode
                            // and mTaskId. When no entry matches, the adapter keeps whatever task
                            // it had before.
                            if (TextUtils.isEmpty(mTaskId)) {
                                mTaskReportAdapter.setTaskEntity(null);
                            } else {
                                DisplayTaskEntity compareEntity = new DisplayTaskEntity(
                                        mTaskCode);
                                compareEntity.setTaskId(mTaskId);
                                int specifiedIndex = entitys.indexOf(compareEntity);
                                if (specifiedIndex != -1) {
                                    DisplayTaskEntity specifiedEntity = entitys.get(specifiedIndex);
                                    mTaskReportAdapter.setTaskEntity(specifiedEntity);
                                }
                            }
                            // Only the first non-empty load seeds the cursor; later values come
                            // from the parser callback.
                            if (mIsFirst) {
                                mLastTaskTime = entitys.get(entitys.size() - 1).getTaskTime();
                                mIsFirst = false;
                            }
                            mTaskReportAdapter.setStatusMap(mStatusMap);
                            mListView.onRefreshComplete();
                        } else {
                            mEmptyLayout.setVisibility(View.VISIBLE);
                        }
                        // The empty layout is also shown when results exist but the adapter still
                        // reports no items.
                        if (mTaskReportAdapter.getCount() < 1) {
                            mEmptyLayout.setVisibility(View.VISIBLE);
                        }
                        completeRefresh();

                        // This block runs once: the first local load triggers one server fetch.
                        // The reload that follows from the parser callback does not repeat it, so
                        // there is no loop. In single-task mode, pull-up paging is turned off.
                        if (mIsFirstLoad) {
                            mIsFirstLoad = false;
                            if (TextUtils.isEmpty(mTaskId)) {
                                loadDataFromService(null);
                            } else {
                                loadSingleTaskFromService(mTaskId);
                                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        }
                    }
                });
        mStatusTask.execute();
    }

    private void completeRefresh() {
        // For example, after a pull-up whose page held 4 tasks, this shows the toast once and
        // clears both flags. When the network check fails, both flags stay set.
        if (mIsPullUp && mNeedHint && NetWorkDetectionUtils.checkNetworkAvailable(getActivity())) {
            Utility.showToast(getActivity(), R.string.no_more);
            mIsPullUp = false;
            mNeedHint = false;
        }
        mListView.onRefreshComplete();
    }

    /**
     * 把请求组解析为按任务归类的上报列表，并按时间排序
     */
    private List<DisplayTaskEntity> parseData(final List<RequestGroup> requestGroups) {
        if (requestGroups == null) {
            throw new RuntimeException("got null when query all requestGroup");
        }
        List<DisplayTaskEntity> taskEntities = new ArrayList<DisplayTaskEntity>();
        for (RequestGroup requestGroup : requestGroups) {
            Iterator<RequestEntity> requestIterator = requestGroup.mSubTasks.iterator();
            // Groups with no sub-requests add nothing.
            if (requestIterator.hasNext()) {
                RequestEntity eventEntity = requestIterator.next();
                String reportStr = eventEntity.getDescription();
                DisplayEventEntity displayEvent = null;
                try {
                    displayEvent = JsonUtils.parse(reportStr, DisplayEventEntity.class);
                    displayEvent.setStatus(eventEntity.getStatus());
                    displayEvent.setDbId(eventEntity.getId());
                    displayEvent.setGroupId(requestGroup.getId());
                    mStatusMap.put(eventEntity.getId(), displayEvent);
                } catch (IOException e) {
                    LogUtils.e(TAG, "got IOException when parse requestEntity description", e);
                }
                // 描述解析失败时跳过该组
                if (displayEvent == null) {
                    continue;
                }
                while (requestIterator.hasNext()) {
                    RequestEntity photoEntity = requestIterator.next();
                    DisplayPhotoEntity displayPhoto = new DisplayPhotoEntity(photoEntity.getFilePath());
                    displayPhoto.setDbId(photoEntity.getId());
                    displayPhoto.setStatus(photoEntity.getStatus());
                    displayPhoto.setThumbnail(photoEntity.getThumbnail());
                    mStatusMap.put(photoEntity.getId(), displayPhoto);
                    displayEvent.getDisplayPhotos().add(displayPhoto);
                }
                // Events are grouped by task code. The probe also carries mTaskId, and indexOf
                // decides whether a task entry already exists.
                String taskCode = displayEvent.getTaskCode();
                DisplayTaskEntity compareEntity = new DisplayTaskEntity(taskCode);
                compareEntity.setTaskId(mTaskId);

                int index = taskEntities.indexOf(compareEntity);
                if (index != -1) { // 如果已经存在该任务
                    compareEntity = taskEntities.get(index);
                    // An event already present in the task is not added twice.
                    if (!compareEntity.getReports().contains(displayEvent)) {
                        compareEntity.getReports().add(displayEvent);
                    }

                } else {
                    ArrayList<DisplayEventEntity> reportEntities = new ArrayList<DisplayEventEntity>();
                    reportEntities.add(displayEvent);
                    compareEntity.setReports(reportEntities);
                    // A new task entry takes its start and end points, plan start time and task
                    // time from the first event that creates it.
                    compareEntity.setStartPoint(displayEvent.getStartPoint());
                    compareEntity.setEndPoint(displayEvent.getEndPoint());
                    compareEntity.setPlanStartTime(displayEvent.getStartTime());
                    compareEntity.setTaskTime(displayEvent.getTaskTime());
                    taskEntities.add(compareEntity);
                }
            }
        }
        // Reports inside each task are ordered by event date, then tasks are ordered by task time,
        // both with TaskInfo.compareTo.
        for (DisplayTaskEntity entity : taskEntities) {
            Collections.sort(entity.getReports(), new Comparator<DisplayEventEntity>() {
                @Override
                public int compare(final DisplayEventEntity lhs, final DisplayEventEntity rhs) {
                    return TaskInfo.compareTo(lhs.getEventDate(), rhs.getEventDate());
                }
            });
        }
        Collections.sort(taskEntities, new Comparator<DisplayTaskEntity>() {
            @Override
            public int compare(final DisplayTaskEntity lhs, final DisplayTaskEntity rhs) {
                return TaskInfo.compareTo(lhs.getTaskTime(), rhs.getTaskTime());
            }
        });
        return taskEntities;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in intiData.
        if (mReceiver != null) {
            RequestQueueBroadcastUtil.unRegistQueueChangedReceiver(getActivity(), mReceiver);
        }
    }

    /**
     * One handler serves both request kinds; mParseFlag is passed on to the parser to choose how
     * the response is read.
     */
    class TaskResponseHandler extends BaseAsyncHttpHandler {

        int mParseFlag;

        public TaskResponseHandler(final int parseFlag) {
            mParseFlag = parseFlag;
        }

        @Override
        public void onExtSuccess(final int statusCode, final Header[] headers, final byte[] response) {
            // The animation is stopped before the attachment check, so it also stops when the
            // fragment has been detached.
            mLoadingAnim.stopAnim();
            // With no activity there is nothing to parse into or show, so the response is dropped.
            if (getActivity() == null) {
                return;
            }
            String responeString = JsonHttpResponseHandler.getResponseString(response, getCharset());
            // Decoded with the handler's charset and parsed in the background; the parser's
            // callback then reloads the list.
            mStatusLogParserTask = new TrunkTaskStatusLogParser(getOrmDBHelper(), mOnPostExecuteListener,
                    getActivity(), mParseFlag, mTaskId);
            mStatusLogParserTask.execute(responeString);
        }

        @Override
        public void onExtFailure(final int statusCode, final Header[] headers, final byte[] response,
                final Throwable throwable) {
            // Logs the body, reports the error only while attached, and ends the pull indicator so
            // the list can be pulled again.
            String responseBody = JsonHttpResponseHandler.getResponseString(response, getCharset());
            LogUtils.d(TAG, responseBody);
            if (getActivity() != null) {
                Utility.showLoadDataError(getActivity());
            }
            mLoadingAnim.stopAnim();
            mListView.onRefreshComplete();
        }

    }
}
