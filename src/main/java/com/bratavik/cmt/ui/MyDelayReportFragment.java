/*
 * Shows the pending uploads of one task as a pull-to-refresh list. On view creation it registers a
 * queue-change receiver, reads the task code from the hosting MyUploadQueueActivity and loads that
 * task's request groups from the local ORM database. In each group the first request is parsed
 * from JSON into an event and the remaining ones into photos, and each parsed item is stored in
 * mStatusMap under its database id so the adapter can update its status. If the first database
 * load finds nothing, the fragment fetches the task details from the server once and then reloads
 * from the database; pull-to-refresh and the update button follow the same server-then-database
 * path. Single-request status broadcasts are forwarded to the adapter while the view exists.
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
import com.bratavik.cmt.adapter.DelayReportAdapter;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.RequestEntity;
import com.bratavik.cmt.database.RequestGroup;
import com.bratavik.cmt.entity.DisplayEventEntity;
import com.bratavik.cmt.entity.DisplayPhotoEntity;
import com.bratavik.cmt.entity.DisplayTaskEntity;
import com.bratavik.cmt.interfaces.OnStatusChangedListener;
import com.bratavik.cmt.util.DBAsyncTask;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.NetWorkDetectionUtils;
import com.bratavik.cmt.util.ParseTaskDetails;
import com.bratavik.cmt.util.RequestQueueBroadcastUtil;
import com.bratavik.cmt.util.UmengUtils;
import com.bratavik.cmt.util.Utility;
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

/**
 * <p>Project : cmt</p>
 * <p>Description : 报告上传队列界面的Fragment,显示正在上传的事件信息</p>
 */
public class MyDelayReportFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {

    /**
     * Serves both as the log tag and as the page name passed to UmengUtils.startViewStatistics.
     */
    private static final String TAG ="MyDelayReportFragment";

    private View mMainView;

    private PullToRefreshListView mRefreshListView;

    /**
     * Task whose uploads are shown, set in initData from the host activity and passed to every
     * load; a null or empty code makes both loaders only re-enable the refresh button.
     */
    private String mDisplayTaskCode;

    private DelayReportAdapter mDelayReportAdapter;

    private BroadcastReceiver mReceiver;

    /**
     * Maps a request's database id to its displayed event or photo; parseData only adds or
     * overwrites entries, so ids from earlier loads stay mapped.
     */
    private Map<Long, OnStatusChangedListener> mStatusMap = new HashMap<Long, OnStatusChangedListener>();

    private ImageView mImgTire;
    private LinearLayout mEmptyLayout;
    private Animation mRotateAnimation;

    private TextView mRefreshBtn;

    private OrmDBHelper mOrmDBHelper;

    /**
     * True until the first empty database result; it turns that one empty load into a server fetch
     * instead of showing the empty state.
     */
    private boolean mIsFirstInto;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_my_report, container, false);
        // Reset on each view creation, so a recreated view again gets one automatic server fetch
        // when the database is empty.
        mIsFirstInto = true;
        // initView must run before initData, because initData sets the adapter on mRefreshListView
        // and its load callback uses the views found in initView.
        initView();
        initData();
        return mMainView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Acquired here and released in onDestroy.
        mOrmDBHelper = OpenHelperManager.getHelper(getActivity(), OrmDBHelper.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtils.startViewStatistics(TAG);
        // Acquires the helper again only if it is null; otherwise nothing happens and the return
        // value is unused.
        getOrmDBHelper();
    }

    private OrmDBHelper getOrmDBHelper() {
        if(mOrmDBHelper == null) {
            // Because of the null check, each acquire is paired with exactly one release.
            mOrmDBHelper = OpenHelperManager.getHelper(getActivity(), OrmDBHelper.class);
        }
        return mOrmDBHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mOrmDBHelper != null) {
            OpenHelperManager.releaseHelper();
            // Clearing the field lets getOrmDBHelper acquire a fresh helper instead of reusing the
            // released one.
            mOrmDBHelper = null;
        }
    }

    /**
     * Asks ParseTaskDetails to fetch and store the task's details and reloads from the database in
     * its completion callback; an empty code instead re-enables the button and stops the tire
     * animation.
     */
    private void loadEventsFromServer(final String taskCode) {

        if(TextUtils.isEmpty(taskCode)) {
            enableRefresh(true);
        } else {
            ParseTaskDetails parseTask = new ParseTaskDetails(getOrmDBHelper(), new ParseTaskDetails.IRequestTaskDetailsListener() {

                @Override
                public void loadDetailsOver(boolean isSuccess) {
                    // The database is reloaded whether or not the server fetch succeeded, so the
                    // list always reflects what is stored locally. The helper is released in
                    // onDestroy; the reload is skipped once the fragment is gone.
                    if (mOrmDBHelper == null) {
                        return;
                    }
                    loadEventsFromDB(taskCode);
                }
            });
            parseTask.getTaskDetail(getActivity(), taskCode, 1);
        }

    }

    /**
     * The query and parsing run in execute and the results are applied to the views in
     * executeFinish.
     */
    private void loadEventsFromDB(final String taskCode) {
        if(TextUtils.isEmpty(taskCode)) {
            enableRefresh(true);
        } else {
            new DBAsyncTask<DisplayTaskEntity>(new DBAsyncTask.IDBAsync<DisplayTaskEntity>() {

                @Override
                public DisplayTaskEntity execute() {
                    DisplayTaskEntity displayTaskEntity;
                    try {
                        List<RequestGroup> requestGroups = OrmDBUtil.getRequestGroupsByTaskCode(getOrmDBHelper(), taskCode);
                        displayTaskEntity = parseData(requestGroups);
                    } catch (final SQLException e) {
                        // A query failure yields null, which executeFinish handles like an empty
                        // result.
                        displayTaskEntity = null;
                        LogUtils.e(TAG, "got SQLException when query all requestGroup and parse groups", e);
                    }

                    return displayTaskEntity;
                }

                @Override
                public void executeFinish(DisplayTaskEntity result) {

                    // Example: on the first load with no reports, mIsFirstInto is cleared, a
                    // server fetch starts and the button stays disabled with the tire spinning;
                    // the fetch callback reloads, and if the result is still empty this second
                    // pass takes the else branch and re-enables the button. When reports exist,
                    // the button state is left unchanged.
                    if(result == null || result.getReports().size() == 0 ) {
                        if(mIsFirstInto) {
                            mIsFirstInto = false;
                            loadEventsFromServer(mDisplayTaskCode);
                            enableRefresh(false);
                        } else {
                            enableRefresh(true);
                        }
                    } else {
                        mDelayReportAdapter.updateDisplayTask(result);
                        mDelayReportAdapter.setStatusMap(mStatusMap);
                    }
                    // Ends the pull-to-refresh indicator after every completion, whether the
                    // result was filled, empty or null.
                    mRefreshListView.onRefreshComplete();
                    // Visibility follows the adapter's count, not this result, so an empty result
                    // after an earlier filled one keeps the old rows and leaves the empty layout
                    // hidden.
                    mEmptyLayout.setVisibility(mDelayReportAdapter.getCount() > 0? View.GONE: View.VISIBLE);
                }
            }).execute();
        }
    }

    /**
     * Builds one DisplayTaskEntity for mDisplayTaskCode; null input gives null and an empty list
     * gives an entity with no reports. The task's points and times are overwritten by each parsed
     * event, so the last group whose event parses sets them.
     */
    private DisplayTaskEntity parseData(List<RequestGroup> requestGroups) {
        if(requestGroups == null) {
            return null;
        } else {
            DisplayTaskEntity displayTaskEntity = new DisplayTaskEntity(mDisplayTaskCode);
            // Reassigned for each group that has requests, and set to null when its JSON fails, so
            // a failed event cannot reuse the previous group's event.
            DisplayEventEntity displayEventEntity = null;
            for (RequestGroup group : requestGroups) {
                Iterator<RequestEntity> iter = group.mSubTasks.iterator();
                // The first request of a group is the event, the rest are its photos
                if (iter.hasNext()) {
                    RequestEntity requestEntity = iter.next();
                    String reportStr = requestEntity.getDescription();
                    try {
                        displayEventEntity = JsonUtils.parse(reportStr, DisplayEventEntity.class);
                        // Status and ids come from the database rows, not from the JSON.
                        displayEventEntity.setStatus(requestEntity.getStatus());
                        displayEventEntity.setDbId(requestEntity.getId());
                        displayEventEntity.setGroupId(group.getId());
                        mStatusMap.put(requestEntity.getId(), displayEventEntity);
                    } catch (IOException e) {
                        displayEventEntity = null;
                        LogUtils.e(TAG, "got IOException when parse requestEntity description", e);
                    }

                    // A group whose event JSON fails is dropped together with all its photos.
                    if (displayEventEntity != null) {
                        displayTaskEntity.setStartPoint(displayEventEntity.getStartPoint());
                        displayTaskEntity.setEndPoint(displayEventEntity.getEndPoint());
                        displayTaskEntity.setPlanStartTime(displayEventEntity.getStartTime());
                        displayTaskEntity.setTaskTime(displayEventEntity.getTaskTime());
                        while (iter.hasNext()) {
                            DisplayPhotoEntity photoEntity;
                            RequestEntity requestEntity2 = iter.next();
                            try {
                                photoEntity = JsonUtils.parse(requestEntity2.getDescription(), DisplayPhotoEntity.class);
                            } catch (IOException e) {
                                // A photo whose JSON fails is still shown, built from the row's
                                // file path.
                                photoEntity = new DisplayPhotoEntity(requestEntity2.getFilePath());
                                LogUtils.e(TAG, "got IOException when parse requestEntity description", e);
                            }
                            // The JSON path wins; the row's file path is used only when the JSON
                            // path is empty and the row's path is not.
                            if(TextUtils.isEmpty(photoEntity.getPath()) && !TextUtils.isEmpty(requestEntity2.getFilePath())) {
                                photoEntity.setPath(requestEntity2.getFilePath());
                            }
                            photoEntity.setDbId(requestEntity2.getId());
                            photoEntity.setStatus(requestEntity2.getStatus());
                            mStatusMap.put(requestEntity2.getId(), photoEntity);
                            displayEventEntity.getDisplayPhotos().add(photoEntity);
                        }

                        // Adds the event only if no equal one is already listed, as decided by
                        // DisplayEventEntity.equals.
                        if(!displayTaskEntity.getReports().contains(displayEventEntity)) {
                            displayTaskEntity.getReports().add(displayEventEntity);
                        }

                    }

                }

            }
            return displayTaskEntity;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mReceiver != null) {
            // Pairs with the registration in initData, which runs on each onCreateView, so each
            // view has its own receiver.
            RequestQueueBroadcastUtil.unRegistQueueChangedReceiver(getActivity(), mReceiver);
        }
    }

    private void initView() {
        mRefreshListView = (PullToRefreshListView) mMainView.findViewById(R.id.task_list);
        // Only pulling from the top of the list triggers onRefresh.
        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mRefreshListView.setOnRefreshListener(this);
        mEmptyLayout = (LinearLayout) mMainView.findViewById(R.id.empty_layout);
        mEmptyLayout.setVisibility(View.VISIBLE);
        mImgTire = (ImageView) mMainView.findViewById(R.id.image_tire);
        mRotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_animation);
        mImgTire.startAnimation(mRotateAnimation);
        mRefreshBtn = (TextView) mMainView.findViewById(R.id.update_btn);
        mRefreshBtn.setOnClickListener(this);
        TextView hintText = (TextView) mMainView.findViewById(R.id.empty_text);
        hintText.setText(getString(R.string.not_report));
        TextView taskText = (TextView) mMainView.findViewById(R.id.hint_contact_boss);
        taskText.setVisibility(View.VISIBLE);
        taskText.setText(getString(R.string.get_task_home));
        // The button stays disabled during the initial load; only the empty-result path of
        // executeFinish re-enables it.
        enableRefresh(false);
        setStartLabel();
    }

    private void setStartLabel() {
        // The arguments true, false select only the start (header) loading labels.
        ILoadingLayout startLabels = mRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getString(R.string.pull_to_refresh));
        startLabels.setReleaseLabel(getString(R.string.release_to_refresh));
        startLabels.setRefreshingLabel(getString(R.string.is_refreshing));
    }

    private void initData() {
        mDelayReportAdapter = new DelayReportAdapter(getActivity(),getOrmDBHelper());
        mRefreshListView.setAdapter(mDelayReportAdapter);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts without the is_group extra count as group changes and are ignored; a
                // missing db_id or request_status reaches the adapter as -1.
                boolean isGroup = intent.getBooleanExtra("is_group", true);
                if(!isGroup) {
                    long changedId = intent.getLongExtra("db_id", -1L);
                    int status = intent.getIntExtra("request_status", -1);
                    mDelayReportAdapter.changStatusById(changedId, status);
                }

            }
        };

        RequestQueueBroadcastUtil.registQueueChangedReceiver(getActivity(), mReceiver);

        // The host must be MyUploadQueueActivity, otherwise this cast throws ClassCastException.
        mDisplayTaskCode = ((MyUploadQueueActivity)getActivity()).getDisplayTaskCode();
        // The first load reads only the database; the server is contacted from executeFinish if it
        // finds nothing.
        loadEventsFromDB(mDisplayTaskCode);
    }

    /**
     * Keeps the button and the tire in step: disabled while a load runs with the tire spinning,
     * enabled with the animation cleared.
     */
    private void enableRefresh(boolean enabled) {
        mRefreshBtn.setEnabled(enabled);
        if(enabled) {
            mImgTire.clearAnimation();
        } else {
            mImgTire.startAnimation(mRotateAnimation);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_btn:
                // Without a network only a toast is shown and the button state is unchanged.
                if(!NetWorkDetectionUtils.checkNetworkAvailable(getActivity())) {
                    Utility.showToast(getActivity(), R.string.net_exception);
                } else {
                    enableRefresh(false);
                    loadEventsFromServer(mDisplayTaskCode);
                }
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // Unlike the update button, this goes to the server without a network check or disabling
        // the button; the refresh indicator is ended in loadEventsFromDB's executeFinish.
        loadEventsFromServer(mDisplayTaskCode);
        UmengUtils.eventStatistics(getActivity(), "refresh_event_report_detail");
    }

}
