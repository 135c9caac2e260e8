/*
 * Shows the trunk task reports queued for upload, grouped by task, in a pull-to-refresh list. It
 * reads them first from the local ORM database and then refreshes them from the server. On view
 * creation, initView prepares the list and empty state, and intiData wires the adapter and a queue
 * broadcast receiver before calling loadData. The first loadData completion sends a server
 * request: the whole list, or one task's detail when the host activity supplies a task code. The
 * server response goes to a TrunkTaskStatusLogParser, whose completion listener stores paging
 * state and calls loadData again, so the screen is always rebuilt from the database.
 */
package com.bratavik.cmt.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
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
import com.bratavik.cmt.util.DBAsyncTask;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.NetWorkDetectionUtils;
import com.bratavik.cmt.util.RequestQueueBroadcastUtil;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.TrunkTaskStatusLogParser;
import com.bratavik.cmt.util.UmengUtils;
import com.bratavik.cmt.util.Utility;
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

public class MyTaskReportFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private static final String TAG = "MyTaskReportFragment";

    private View mMainView;

    private PullToRefreshListView mListView;

    private TaskStatusAdapter mTaskReportAdapter;

    private OrmDBHelper mOrmDBHelper;

    /**
     * Keyed by RequestEntity id. parseData puts one event or photo entity per queued request, and
     * loadData hands the map to the adapter so statuses can be matched to rows.
     */
    private Map<Long, OnStatusChangedListener> mStatusMap = new HashMap<Long, OnStatusChangedListener>();

    private LinearLayout mEmptyLayout;

    private ImageView mImgTire;

    private TrunkTaskStatusLogParser mStatusLogParserTask;

    private BroadcastReceiver mReceiver;

    private int mCurrentPosition = 0;

    /**
     * Sent as the end time on pull-up to page older tasks. It is taken from the last task of the
     * first sorted database result, and afterwards from the parser's result.
     */
    private String mLastTaskTime;

    /**
     * True from a pull-up until the completeRefresh that may show the "no more" toast.
     */
    private boolean mIsPullUp = false;

    /**
     * Set by the parser listener when a response held fewer than 10 task infos. The next pull-up
     * completion then tells the user there is nothing more.
     */
    private boolean mNeedHint = false;

    /**
     * Makes loadData take the last task time from the database only once. The parser listener also
     * clears it, so its own time wins from then on.
     */
    private boolean mIsFirst = true;

    /**
     * Makes the server request after the first database load happen only once; later loadData
     * calls come from the parser listener.
     */
    private boolean mIsFirstLoad = true;

    /**
     * Comes from the host MyUploadQueueActivity. When it is empty or null, all tasks are shown;
     * otherwise the screen is limited to that task.
     */
    private String mDisplayTaskCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_my_report, container, false);
        // initView must run before intiData, which uses mListView, mEmptyLayout and mImgTire.
        initView();
        intiData();
        return mMainView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // OrmLite's OpenHelperManager counts getHelper calls, so this call is paired with the
        // single releaseHelper in onDestroy.
        mOrmDBHelper = OpenHelperManager.getHelper(getActivity(), OrmDBHelper.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reacquires the helper if it was cleared.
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
        // Cancelling the parser keeps its listener from calling loadData on a destroyed fragment.
        if (mStatusLogParserTask != null) {
            mStatusLogParserTask.cancel(true);
            mStatusLogParserTask = null;
        }
        if (mOrmDBHelper != null) {
            OpenHelperManager.releaseHelper();
            mOrmDBHelper = null;
        }
    }

    private void initView() {
        mListView = (PullToRefreshListView) mMainView.findViewById(R.id.task_list);
        // BOTH lets a pull-down refresh the newest tasks and a pull-up page older ones.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.getRefreshableView().setDivider(null);
        mListView.getRefreshableView().setSelector(android.R.color.darker_gray);
        mListView.setOnRefreshListener(this);
        mEmptyLayout = (LinearLayout) mMainView.findViewById(R.id.empty_layout);
        // The (true, false) proxy affects only the header labels; the (false, true) proxy below
        // affects only the footer labels.
        ILoadingLayout startLabel = mListView.getLoadingLayoutProxy(true, false);
        mImgTire = (ImageView) mMainView.findViewById(R.id.image_tire);
        Animation rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_animation);
        // The tire keeps spinning until a server response arrives or the database returns rows.
        mImgTire.startAnimation(rotateAnimation);
        TextView hintText = (TextView) mMainView.findViewById(R.id.empty_text);
        hintText.setText(getString(R.string.task_not_report));

        TextView taskText = (TextView) mMainView.findViewById(R.id.hint_contact_boss);
        taskText.setVisibility(View.VISIBLE);
        taskText.setText(getString(R.string.get_task_home));

        mMainView.findViewById(R.id.update_btn).setVisibility(View.GONE);

        startLabel.setPullLabel(getString(R.string.pull_to_refresh));
        startLabel.setReleaseLabel(getString(R.string.release_to_refresh));
        startLabel.setRefreshingLabel(getString(R.string.is_refreshing));
        ILoadingLayout endLabel = mListView.getLoadingLayoutProxy(false, true);
        endLabel.setPullLabel(getString(R.string.load_more));
        endLabel.setReleaseLabel(getString(R.string.load_more));
        endLabel.setRefreshingLabel(getString(R.string.is_loading));
    }

    /**
     * Builds a trunk task list request that asks for status logs. A null lastTime asks for the
     * newest page; otherwise the end time pages back from that task time.
     */
    private void loadDataFromService(String lastTime) {
        RequestTasksEntity requestTasksEntity = new RequestTasksEntity();
        requestTasksEntity.setTaskType("trunk");
        requestTasksEntity.setIsNeedPoint(1);
        requestTasksEntity.setIsEvent(0);
        requestTasksEntity.setCheckType(3);
        requestTasksEntity.setLimitNum(20);
        requestTasksEntity.setIsStatusLog(1);
        requestTasksEntity.setLimitNum(10);
        if (lastTime != null) {
            requestTasksEntity.setEndTime(lastTime);
        }
        String requestString = null;
        try {
            requestString = JsonUtils.toString(requestTasksEntity);
        } catch (IOException e) {
            LogUtils.e(TAG, "catch json parse exception", e);
        }
        // Flag 1 marks a list response; the handler forwards it to TrunkTaskStatusLogParser.
        RequestUtils.getTrunkTaskList(getActivity(), requestString, new TaskResponseHandler(1));
    }

    /**
     * Asks for one task's detail with its status log; flag 2 marks a detail response for the
     * parser.
     */
    private void loadSingleTaskFromService(String taskCode) {
        RequestTaskDetailEntity requestEntity = new RequestTaskDetailEntity();
        requestEntity.setTaskType("trunk");
        requestEntity.setIsStatusLog(1);
        requestEntity.setTaskCode(taskCode);
        String requestString = null;
        try {
            requestString = JsonUtils.toString(requestEntity);
        } catch (IOException e) {
            LogUtils.e(TAG, "catch json parse exception", e);
        }
        RequestUtils.getTaskDetailData(getActivity(), requestString, new TaskResponseHandler(2));
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        UmengUtils.eventStatistics(getActivity(), "refresh_taskReport");
        mIsPullUp = false;
        // A pull-down reloads the newest list page, or only the displayed task in single-task
        // mode.
        if (TextUtils.isEmpty(mDisplayTaskCode)) {
            loadDataFromService(null);
        } else {
            loadSingleTaskFromService(mDisplayTaskCode);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-up is possible only in list mode, because loadData switches single-task mode to
        // PULL_FROM_START after the first load.
        mIsPullUp = true;
        loadDataFromService(mLastTaskTime);
        UmengUtils.eventStatistics(getActivity(), "refresh_task_report_detail");
    }

    private void intiData() {
        mTaskReportAdapter = new TaskStatusAdapter(getActivity(), getOrmDBHelper());
        mListView.setAdapter(mTaskReportAdapter);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra defaults to true, so only broadcasts about a single request
                // (is_group false) update that request's row by database id.
                boolean isGroup = intent.getBooleanExtra("is_group", true);
                if (!isGroup) {
                    long changedId = intent.getLongExtra("db_id", -1);
                    int status = intent.getIntExtra("request_status", -1);
                    mTaskReportAdapter.changStatusById(changedId, status);
                }

            }
        };
        RequestQueueBroadcastUtil.registQueueChangedReceiver(getActivity(), mReceiver);
        // The cast needs the host to be MyUploadQueueActivity; any other host throws
        // ClassCastException.
        mDisplayTaskCode = ((MyUploadQueueActivity)getActivity()).getDisplayTaskCode();
        loadData();
    }

    private void loadData() {
        // The query and parseData run in execute; executeFinish gets their list. After an
        // SQLException it gets null and shows the empty layout.
        new DBAsyncTask<List<DisplayTaskEntity>>(new DBAsyncTask.IDBAsync<List<DisplayTaskEntity>>() {
            @Override
            public List<DisplayTaskEntity> execute() {
                List<DisplayTaskEntity> result = null;
                try {
                    List<RequestGroup> groups = OrmDBUtil.getStatusRequestGroupsByTaskCode(getOrmDBHelper(), mDisplayTaskCode);
                    result = parseData(groups);
                } catch (SQLException e) {
                    LogUtils.e(TAG, "got SQLException when query all requestGroup and parse groups", e);
                }
                return result;
            }

            @Override
            public void executeFinish(List<DisplayTaskEntity> result) {
                if (result != null && result.size() > 0) {
                    mImgTire.clearAnimation();
                    mEmptyLayout.setVisibility(View.GONE);
                    // Without a task code the adapter gets null. With one, it gets the entry that
                    // equals a DisplayTaskEntity built from the code; if none matches, the
                    // adapter's task entity is left unchanged.
                    if (TextUtils.isEmpty(mDisplayTaskCode)) {
                        mTaskReportAdapter.setTaskEntity(null);
                    } else {
                        DisplayTaskEntity taskEntity = new DisplayTaskEntity(mDisplayTaskCode);
                        int index = result.indexOf(taskEntity);
                        if (index != -1) {
                            DisplayTaskEntity foundEntity = result.get(index);
                            mTaskReportAdapter.setTaskEntity(foundEntity);
                        }
                    }
                    if (mIsFirst) {
                        // The result is already sorted by task time in parseData, so this is the
                        // last task time in that order.
                        mLastTaskTime = result.get(result.size() - 1).getTaskTime();
                        mIsFirst = false;
                    }
                    mTaskReportAdapter.setStatusMap(mStatusMap);
                    mListView.onRefreshComplete();
                } else {
                    // select 数据失败
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }
                // Also covers a non-empty result that still leaves the adapter with no rows.
                if (mTaskReportAdapter.getCount() < 1) {
                    // 为空
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }
                completeRefresh();
                // Cached rows are shown first, then the server is asked once. In single-task mode,
                // pulls are limited to refreshing from the start.
                if (mIsFirstLoad) {
                    mIsFirstLoad = false;
                    if (TextUtils.isEmpty(mDisplayTaskCode)) {
                        loadDataFromService(null);
                    } else {
                        loadSingleTaskFromService(mDisplayTaskCode);
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
            }
        }).execute();
    }

    private void completeRefresh() {
        // The toast needs all three conditions and then resets both flags. Example: a pull-up
        // returns 7 task infos, the listener sets mNeedHint, loadData finishes, and with network
        // available "no more" is shown.
        if (mIsPullUp && mNeedHint && NetWorkDetectionUtils.checkNetworkAvailable(getActivity())) {
            Utility.showToast(getActivity(), R.string.no_more);
            mIsPullUp = false;
            mNeedHint = false;
        }
        mListView.onRefreshComplete();
    }

    /**
     * Each group's first sub-request holds the event as JSON in its description; every later
     * sub-request is one photo of that event. Groups without sub-requests, or whose JSON fails
     * with IOException, add nothing. A null group list throws, and DBAsyncTask's execute does not
     * catch that.
     */
    private List<DisplayTaskEntity> parseData(List<RequestGroup> groups) {
        if (groups == null) {
            throw new RuntimeException("got null when query all requestGroup");
        }
        List<DisplayTaskEntity> taskEntities = new ArrayList<DisplayTaskEntity>();
        for (RequestGroup group : groups) {
            Iterator<RequestEntity> requestIterator = group.mSubTasks.iterator();
            if (requestIterator.hasNext()) {
                RequestEntity requestEntity = requestIterator.next();
                String reportStr = requestEntity.getDescription();
                // 解析Event
                DisplayEventEntity displayEventEntity = null;
                try {
                    displayEventEntity = JsonUtils.parse(reportStr, DisplayEventEntity.class);
                    displayEventEntity.setStatus(requestEntity.getStatus());
                    displayEventEntity.setDbId(requestEntity.getId());
                    displayEventEntity.setGroupId(group.getId());
                    mStatusMap.put(requestEntity.getId(), displayEventEntity);
                } catch (IOException e) {
                    LogUtils.e(TAG, "got IOException when parse requestEntity description", e);
                }
                if (displayEventEntity == null) {
                    continue;
                }
                // 解析Photo
                while (requestIterator.hasNext()) {
                    RequestEntity photoRequestEntity = requestIterator.next();
                    DisplayPhotoEntity photo = new DisplayPhotoEntity(photoRequestEntity.getFilePath());
                    photo.setDbId(photoRequestEntity.getId());
                    photo.setStatus(photoRequestEntity.getStatus());
                    mStatusMap.put(photoRequestEntity.getId(), photo);
                    displayEventEntity.getDisplayPhotos().add(photo);
                }
                // 计算taskEntity
                String taskCode = displayEventEntity.getTaskCode();
                DisplayTaskEntity entity = new DisplayTaskEntity(taskCode);
                int index = taskEntities.indexOf(entity);
                if (index != -1) {
                    entity = taskEntities.get(index);
                    if (!entity.getReports().contains(displayEventEntity)) {
                        entity.getReports().add(displayEventEntity);
                    }
                } else {
                    ArrayList<DisplayEventEntity> reportEntities = new ArrayList<DisplayEventEntity>();
                    reportEntities.add(displayEventEntity);
                    entity.setReports(reportEntities);
                    entity.setStartPoint(displayEventEntity.getStartPoint());
                    entity.setEndPoint(displayEventEntity.getEndPoint());
                    entity.setPlanStartTime(displayEventEntity.getStartTime());
                    entity.setTaskTime(displayEventEntity.getTaskTime());
                    taskEntities.add(entity);
                }
            }
        }
        // Tasks are ordered by task time and each task's reports by event date, both through
        // TaskInfo.compareTo.
        Collections.sort(taskEntities, new Comparator<DisplayTaskEntity>() {
            @Override
            public int compare(DisplayTaskEntity lhs, DisplayTaskEntity rhs) {
                return TaskInfo.compareTo(lhs.getTaskTime(), rhs.getTaskTime());
            }
        });
        for (DisplayTaskEntity taskEntity : taskEntities) {
            Collections.sort(taskEntity.getReports(), new Comparator<DisplayEventEntity>() {
                @Override
                public int compare(DisplayEventEntity lhs, DisplayEventEntity rhs) {
                    return TaskInfo.compareTo(lhs.getEventDate(), rhs.getEventDate());
                }
            });
        }
        return taskEntities;
    }

    private TrunkTaskStatusLogParser.OnPostExecuteListener mOnPostExecuteListener = new TrunkTaskStatusLogParser.OnPostExecuteListener() {
        @Override
        public void onPostExecute(String lastTaskTime, ArrayList<TaskInfo> taskInfos) {
            // Storing the parser's time and clearing mIsFirst makes the next pull-up page from the
            // server's last task.
            mLastTaskTime = lastTaskTime;
            mIsFirst = false;
            if (taskInfos != null && taskInfos.size() > 0) {
                // An empty or null list leaves mNeedHint unchanged. Example: 10 infos gives false
                // and 9 gives true.
                mNeedHint = taskInfos.size() < 10 ? true : false;
            }
            // Parsed data is reread from the database rather than shown straight from the
            // response.
            loadData();
        }
    };

    class TaskResponseHandler extends BaseAsyncHttpHandler {

        /**
         * 1 for a list response, 2 for a single-task detail, as passed by the two request methods.
         */
        int mParseFlag;

        public TaskResponseHandler(int parseFlag) {
            mParseFlag = parseFlag;
        }

        @Override
        public void onExtSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            mImgTire.clearAnimation();
            // A detached fragment drops the response; the animation is already stopped above.
            if (getActivity() == null) {
                return;
            }
            String response = JsonHttpResponseHandler.getResponseString(responseBody, getCharset());
            // Kept in a field so onDestroy can cancel it; each success replaces the previous task
            // reference.
            mStatusLogParserTask = new TrunkTaskStatusLogParser(getOrmDBHelper(), mOnPostExecuteListener, getActivity(), mParseFlag, mDisplayTaskCode);
            mStatusLogParserTask.execute(response);
        }

        @Override
        public void onExtFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // The failure body is only logged. The error toast needs an attached activity, and the
            // refresh indicator is always stopped.
            String response = JsonHttpResponseHandler.getResponseString(responseBody, getCharset());
            LogUtils.d(TAG, response);
            if (getActivity() != null) {
                Utility.showLoadDataError(getActivity());
            }
            mImgTire.clearAnimation();
            mListView.onRefreshComplete();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in intiData, which runs once per onCreateView.
        if (mReceiver != null) {
            RequestQueueBroadcastUtil.unRegistQueueChangedReceiver(getActivity(), mReceiver);
        }
    }
}
