/*
 * Shows one task's delay reports as a pull-to-refresh list. The list is always filled from request
 * groups stored through an ORMLite helper. A server fetch through ParseTaskDetails only writes to
 * that store and then triggers a new database read, unless the helper has already been released.
 * onCreate takes the helper, onCreateView builds the views and then starts the first database
 * read, and onDestroy releases the helper and nulls the field that the server callback checks.
 * parseData also fills a map from request id to status listener for the adapter, and a broadcast
 * receiver forwards single-request status changes to the adapter while the view exists.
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
import com.bratavik.cmt.adapter.DelayReportAdapter;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.RequestEntity;
import com.bratavik.cmt.database.RequestGroup;
import com.bratavik.cmt.entity.DisplayEventEntity;
import com.bratavik.cmt.entity.DisplayPhotoEntity;
import com.bratavik.cmt.entity.DisplayTaskEntity;
import com.bratavik.cmt.interfaces.OnStatusChangedListener;
import com.bratavik.cmt.ui.MyUploadQueueActivity;
import com.bratavik.cmt.util.DBAsyncTask;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.NetWorkDetectionUtils;
import com.bratavik.cmt.util.ParseTaskDetails;
import com.bratavik.cmt.util.RequestQueueBroadcastUtil;
import com.bratavik.cmt.util.UmengUtils;
import com.bratavik.cmt.util.Utility;
import com.bratavik.cmt.view.LoadingView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyDelayReportFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>,
        View.OnClickListener {

    private static final String TAG = "MyDelayReportFragment";

    private View mMainView;

    private PullToRefreshListView mRefreshListView;

    private DelayReportAdapter mDelayReportAdapter;

    private LinearLayout mEmptyLayout;

    private TextView mRefreshBtn;

    private LoadingView mLoadingAnim;

    /**
     * Set true in onCreateView and cleared the first time a database read finds no reports, so an
     * empty local store triggers at most one automatic server fetch per created view.
     */
    private boolean mIsFirstInto;

    private String mDisplayTaskCode;

    /**
     * Read from the hosting activity in initData; parseData copies it into every DisplayTaskEntity
     * it builds.
     */
    private String mTaskId;

    private BroadcastReceiver mReceiver;

    private OrmDBHelper mOrmDBHelper;

    /**
     * Keyed by RequestEntity database id, with the parsed event or photo entity for that row as
     * the value. parseData only adds entries, so a later parse overwrites earlier entries with the
     * same id and never removes stale ones. The whole map is given to the adapter after each
     * non-empty load.
     */
    private Map<Long, OnStatusChangedListener> mStatusMap = new HashMap<Long, OnStatusChangedListener>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_my_report, container, false);
        // Reset before initData so that a recreated view gets its own automatic fetch when the
        // store is empty.
        mIsFirstInto = true;
        // initView must run first, because initData attaches the adapter to mRefreshListView and
        // the database load writes to the views it finds.
        initView();
        initData();
        return mMainView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken here, before onCreateView, because initData passes the helper to the adapter. It
        // is released exactly once, in onDestroy.
        mOrmDBHelper = OpenHelperManager.getHelper(getActivity(), OrmDBHelper.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtils.startViewStatistics("MyDelayReportFragment");
        // Acquires a helper only when the field is null, so repeated resumes do not take extra
        // references from the reference-counted OpenHelperManager.
        getOrmDBHelper();
    }

    /**
     * Lazily acquires the helper if it is not currently held.
     */
    private OrmDBHelper getOrmDBHelper() {
        if (mOrmDBHelper == null) {
            mOrmDBHelper = OpenHelperManager.getHelper(getActivity(), OrmDBHelper.class);
        }
        return mOrmDBHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mOrmDBHelper != null) {
            OpenHelperManager.releaseHelper();
            // Nulling the field tells a server callback that is still pending not to read the
            // database.
            mOrmDBHelper = null;
        }
    }

    private void loadEventsFromServer(final String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            // With no task id nothing is fetched; the button is re-enabled and the loading
            // animation stops.
            enableRefresh(true);
        } else {
            ParseTaskDetails parseTask = new ParseTaskDetails(getOrmDBHelper(), new ParseTaskDetails.IRequestTaskDetailsListener() {
                @Override
                public void loadDetailsOver(boolean isSuccess) {
                    // The helper is released in onDestroy; skip the reload once the fragment is gone.
                    if (mOrmDBHelper == null) {
                        return;
                    }
                    // The server result reaches the list only through this database re-read.
                    loadEventsFromDB(taskId);
                }
            });

            parseTask.getTaskDetail(getActivity(), taskId, 1);
        }
    }

    private void loadEventsFromDB(final String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            enableRefresh(true);
        } else {
            DBAsyncTask<DisplayTaskEntity> task = new DBAsyncTask<DisplayTaskEntity>(new DBAsyncTask.IDBAsync<DisplayTaskEntity>() {

                @Override
                public DisplayTaskEntity execute() {
                    DisplayTaskEntity result;
                    try {
                        List<RequestGroup> mSubGroups = OrmDBUtil.getRequestGroupsByTaskId(getOrmDBHelper(), taskId);
                        result = parseData(mSubGroups);
                    } catch (SQLException e) {
                        // A query failure is treated the same as an empty result in executeFinish.
                        result = null;
                        LogUtils.e(TAG, "got SQLException when query all requestGroup and parse groups", e);
                    }

                    return result;
                }

                @Override
                public void executeFinish(DisplayTaskEntity result) {
                    // Example on first entry with an empty store: mIsFirstInto goes from true to
                    // false, a server fetch starts, and the button is disabled with the animation
                    // running. When the fetch ends, this method runs again. If the store is still
                    // empty, the else branch re-enables refresh instead of fetching a second time.
                    if (result == null || result.getReports().size() == 0) {
                        // Nothing stored locally on first entry: fetch once from the server
                        if (mIsFirstInto) {
                            mIsFirstInto = false;
                            loadEventsFromServer(taskId);
                            enableRefresh(false);
                        } else {
                            enableRefresh(true);
                        }
                    } else {
                        // On an empty result this update is skipped, so the adapter keeps whatever
                        // rows it showed before.
                        mDelayReportAdapter.updateDisplayTask(result);
                        mDelayReportAdapter.setStatusMap(mStatusMap);
                    }

                    // Runs on every path, so the pull header closes whether or not any data was
                    // found.
                    mRefreshListView.onRefreshComplete();

                    mEmptyLayout.setVisibility(mDelayReportAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                }
            });

            task.execute();
        }
    }

    /**
     * Each group's first request is read as the event, and the requests after it as that event's
     * photos. Groups with no requests are skipped. If the event JSON fails to parse, the whole
     * group is skipped, photos included. Start and end points and times are overwritten by each
     * event, so the last group parsed wins. Returns null only for a null list; an empty list gives
     * an entity with no reports.
     */
    private DisplayTaskEntity parseData(List<RequestGroup> mSubGroups) {

        if (mSubGroups == null) {
            return null;
        } else {
            DisplayTaskEntity result = new DisplayTaskEntity(mTaskId);
            result.setTaskCode(mDisplayTaskCode);

            for (RequestGroup group : mSubGroups) {

                Iterator<RequestEntity> requestIterator = group.mSubTasks.iterator();

                if (!requestIterator.hasNext()) {
                    continue;
                } else {
                    RequestEntity taskRequest = requestIterator.next();
                    DisplayEventEntity task = null;

                    try {
                        task = JsonUtils.parse(taskRequest.getDescription(), DisplayEventEntity.class);
                        task.setStatus(taskRequest.getStatus());
                        task.setDbId(taskRequest.getId());
                        task.setGroupId(group.getId());
                        mStatusMap.put(taskRequest.getId(), task);
                    } catch (IOException e) {
                        LogUtils.e(TAG, "got IOException when parse requestEntity description", e);
                    }

                    // task stays null only when the parse above threw.
                    if (task == null) {
                        continue;
                    } else {
                        result.setStartPoint(task.getStartPoint());
                        result.setEndPoint(task.getEndPoint());
                        result.setPlanStartTime(task.getStartTime());
                        result.setTaskTime(task.getTaskTime());
                    }

                    while (requestIterator.hasNext()) {
                        DisplayPhotoEntity display = null;
                        RequestEntity photoRequest = requestIterator.next();
                        try {
                            display = JsonUtils.parse(photoRequest.getDescription(), DisplayPhotoEntity.class);
                        } catch (IOException e) {
                            LogUtils.e(TAG, "got IOException when parse requestEntity description", e);
                            // A photo whose description fails to parse is still listed, built from
                            // the row's file path.
                            display = new DisplayPhotoEntity(photoRequest.getFilePath());
                        }

                        // Keeps the path from the JSON and falls back to the row's file path only
                        // when the JSON gives none.
                        if (TextUtils.isEmpty(display.getPath()) && !TextUtils.isEmpty(photoRequest.getFilePath())) {
                            display.setPath(photoRequest.getFilePath());
                        }
                        display.setThumbnail(photoRequest.getThumbnail());

                        display.setDbId(photoRequest.getId());
                        display.setStatus(photoRequest.getStatus());
                        mStatusMap.put(photoRequest.getId(), display);

                        task.getDisplayPhotos().add(display);
                    }

                    // Skips an event equal, by DisplayEventEntity's equals, to one already added.
                    if (!result.getReports().contains(task)) {
                        result.getReports().add(task);
                    }
                }
            }
            return result;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the registration in initData, which runs once for each created view.
        if (mReceiver != null) {
            RequestQueueBroadcastUtil.unRegistQueueChangedReceiver(getActivity(), mReceiver);
        }
    }

    private void initView() {
        mRefreshListView = (PullToRefreshListView) mMainView.findViewById(R.id.task_list);
        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mRefreshListView.setOnRefreshListener(this);

        mEmptyLayout = (LinearLayout) mMainView.findViewById(R.id.empty_layout);
        mEmptyLayout.setVisibility(View.VISIBLE);

        mLoadingAnim = (LoadingView) mMainView.findViewById(R.id.loading_anim);
        mLoadingAnim.setLoadingText(getString(R.string.loading));

        mRefreshBtn = (TextView) mMainView.findViewById(R.id.update_btn);
        mRefreshBtn.setOnClickListener(this);

        TextView hintText = (TextView) mMainView.findViewById(R.id.empty_text);
        hintText.setText(getString(R.string.not_report));

        TextView taskText = (TextView) mMainView.findViewById(R.id.hint_contact_boss);
        taskText.setVisibility(View.VISIBLE);
        taskText.setText(getString(R.string.get_task_home));

        // Keeps the button disabled and the animation running until the first load ends.
        enableRefresh(false);

        setStartLabel();
    }

    private void setStartLabel() {
        ILoadingLayout startLabel = mRefreshListView.getLoadingLayoutProxy(true, false);
        startLabel.setPullLabel(getString(R.string.pull_to_refresh));
        startLabel.setReleaseLabel(getString(R.string.release_to_refresh));
        startLabel.setRefreshingLabel(getString(R.string.is_refreshing));
    }

    private void initData() {
        mDelayReportAdapter = new DelayReportAdapter(getActivity(), getOrmDBHelper());
        mRefreshListView.setAdapter(mDelayReportAdapter);

        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Only single-request broadcasts are handled. If is_group is missing, the
                // broadcast counts as a group and is ignored. Missing id or status arrive as -1
                // and are passed on unchanged.
                boolean isGroup = intent.getBooleanExtra("is_group", true);
                if (!isGroup) {
                    long changedId = intent.getLongExtra("db_id", -1L);
                    int status = intent.getIntExtra("request_status", -1);

                    mDelayReportAdapter.changStatusById(changedId, status);
                }
            }
        };
        RequestQueueBroadcastUtil.registQueueChangedReceiver(getActivity(), mReceiver);

        // The fragment must be hosted by MyUploadQueueActivity; any other host throws
        // ClassCastException here.
        mDisplayTaskCode = ((MyUploadQueueActivity) getActivity()).getDisplayTaskCode();
        mTaskId = ((MyUploadQueueActivity) getActivity()).getDisplayTaskId();

        loadEventsFromDB(mTaskId);
    }

    private void enableRefresh(boolean enable) {
        // Keeps the two states opposite: the button is enabled exactly when the loading animation
        // is stopped.
        mRefreshBtn.setEnabled(enable);
        if (enable) {
            mLoadingAnim.stopAnim();
        } else {
            mLoadingAnim.startAnim();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_btn:
                // Without a network the button shows a toast and leaves the refresh state
                // unchanged.
                if (!NetWorkDetectionUtils.checkNetworkAvailable(getActivity())) {
                    Utility.showToast(getActivity(), R.string.net_exception);
                } else {
                    enableRefresh(false);
                    loadEventsFromServer(mTaskId);
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // Unlike the button, pull-to-refresh does not check the network before fetching.
        loadEventsFromServer(mTaskId);

        UmengUtils.eventStatistics(getActivity(), "refresh_event_report_detail");
    }
}
