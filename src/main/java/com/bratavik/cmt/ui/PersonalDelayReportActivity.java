/*
 * Shows the current user's submitted delay-report events as a pull-to-refresh list, always drawn
 * from the local ORM database. initData creates the adapter, registers a queue-change receiver and
 * reads the database. parseData turns each stored request group into one event with its photos and
 * records every item in mStatusMap by database id. If the first read finds nothing,
 * loadEventsFromServer fetches a page, hands the events to TaskUtils to be saved as request
 * groups, then reads the database again. Broadcasts update item status in place. The database
 * helper taken in onCreate is released in onDestroy.
 */
package com.bratavik.cmt.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavik.cmt.R;
import com.bratavik.cmt.adapter.DelayReportAdapter;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.RequestEntity;
import com.bratavik.cmt.database.RequestGroup;
import com.bratavik.cmt.entity.DisplayEventEntity;
import com.bratavik.cmt.entity.DisplayPhotoEntity;
import com.bratavik.cmt.entity.EventGetEntity;
import com.bratavik.cmt.entity.GetMyEventsEntity;
import com.bratavik.cmt.entity.MyEventsResponseEntity;
import com.bratavik.cmt.entity.UserInfoEntity;
import com.bratavik.cmt.interfaces.OnStatusChangedListener;
import com.bratavik.cmt.net.BaseAsyncHttpHandler;
import com.bratavik.cmt.util.DBAsyncTask;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.NetWorkDetectionUtils;
import com.bratavik.cmt.util.RequestQueueBroadcastUtil;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.TaskUtils;
import com.bratavik.cmt.util.UmengUtils;
import com.bratavik.cmt.util.Utility;
import com.bratavik.cmt.view.LoadingView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * [晚点上报]/“我提交的”页面
 */
public class PersonalDelayReportActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
        View.OnClickListener {
    /**
     * Used as the log tag and as the view-statistics key sent in onResume.
     */
    private static final String TAG = "MyDelayReportFragment";

    /**
     * Pulling from the start reloads page 1 and pulling from the end asks for the next page. The
     * server response switches the mode between BOTH and PULL_FROM_START.
     */
    private PullToRefreshListView mRefreshListView;

    private DelayReportAdapter mDelayReportAdapter;
    private LinearLayout mEmptyLayout;
    private LoadingView mLoadingAnim;
    private TextView mRefreshBtn;
    /**
     * Registered in initData and unregistered in onDestroy, so it only receives broadcasts while
     * the activity exists.
     */
    private BroadcastReceiver mReceiver;
    private TextView mHintText;

    /**
     * Each OpenHelperManager.getHelper call here must be balanced by the releaseHelper call in
     * onDestroy, which also nulls this field.
     */
    private OrmDBHelper mOrmDBHelper;

    /**
     * 监听map，从数据库中将数据查出再解析出的数据与回调对象存入此map
     */
    private Map<Long, OnStatusChangedListener> mStatusMap = new HashMap<Long, OnStatusChangedListener>();

    /**
     * 当前从服务器拉取到的列表数据的页码，加载更多时用
     */
    private int mPageNo = 1;

    /**
     * 是否首次进入，首次进入且本地无数据时从服务器加载
     */
    private boolean mIsFirstInto;

    /**
     * The helper is taken before initView and initData because the adapter and the first database
     * read both use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_report);
        mOrmDBHelper = OpenHelperManager.getHelper(this, OrmDBHelper.class);
        mIsFirstInto = true;
        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtils.startViewStatistics(TAG);
        // Takes a new helper only if onDestroy has nulled the field. The return value is not used
        // here.
        getOrmDBHelper();
    }

    @Override
    protected String getCurrentTitleName() {
        return getString(R.string.my_event_text);
    }

    @Override
    protected void titleLeftBtnOnClick() {
        finish();
    }

    @Override
    protected void titleRightBtnOnClick() {
    }

    @Override
    protected ActionBarActivity getContext() {
        return this;
    }

    /**
     * 获取DB辅助类，需要释放
     */
    private OrmDBHelper getOrmDBHelper() {
        // Takes the helper lazily, so callers never see null even when this runs before onCreate's
        // assignment or after onDestroy's release.
        if (mOrmDBHelper == null) {
            mOrmDBHelper = OpenHelperManager.getHelper(this, OrmDBHelper.class);
        }
        return mOrmDBHelper;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            RequestQueueBroadcastUtil.unRegistQueueChangedReceiver(this, mReceiver);
        }
        if (mOrmDBHelper != null) {
            OpenHelperManager.releaseHelper();
            mOrmDBHelper = null;
        }
    }

    /**
     * 加载服务器事件列表
     * @param pageNo -- 页码
     */
    private void loadEventsFromServer(int pageNo) {
        UserInfoEntity user = EntityManager.getUser(this);
        GetMyEventsEntity entity = new GetMyEventsEntity(user.getUserId());
        entity.setPageNo(pageNo);

        String eventsData = null;
        try {
            eventsData = JsonUtils.toString(entity);
        } catch (IOException e) {
            LogUtils.e(TAG, "got IOException when parse GetMyEventsEntity", e);
        }

        RequestUtils.getMyEvents(this, eventsData, new BaseAsyncHttpHandler() {

            @Override
            public void onExtSuccess(int statusCode, Header[] headers, byte[] data) {
                // The spinner is stopped before parsing, so it ends even if the response cannot be
                // parsed.
                super.onExtSuccess(statusCode, headers, data);
                mRefreshListView.onRefreshComplete();
                String responseString = new String(data);
                try {
                    MyEventsResponseEntity result = JsonUtils.parse(responseString, MyEventsResponseEntity.class);
                    // A nonzero code counts as a failure: a toast is shown, and
                    // enableRefresh(true) stops the loading animation and re-enables the refresh
                    // button.
                    if (result.getCode() != 0) {
                        Toast.makeText(PersonalDelayReportActivity.this, R.string.net_exception, Toast.LENGTH_SHORT).show();
                        enableRefresh(true);
                    } else {
                        TaskUtils taskUtils = TaskUtils.getInstance();

                        List<EventGetEntity> requests = result.getData().getEvents();
                        // Ten events count as a full page. For example, 10 returned events store
                        // the server's page number and allow pulling from the end; 7 events (or
                        // null) allow only pulling from the start and show a "no more" toast.
                        if (requests != null && requests.size() >= 10) {
                            mPageNo = result.getData().getPageNo();
                            mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            Toast.makeText(PersonalDelayReportActivity.this, R.string.no_any_more, Toast.LENGTH_SHORT).show();
                        }

                        // The fetched events are written into the database as request groups. The
                        // list is then rebuilt only from the database, so server data and queued
                        // local requests appear through the same path.
                        taskUtils.parseEventEntityToRequestGroup(result.getData().getEvents());

                        loadEventsFromDB();
                    }
                } catch (IOException e) {
                    LogUtils.e(TAG, "got IOException when parse MyEventsResponseEntity", e);
                }
            }

            @Override
            public void onExtFailure(int statusCode, Header[] headers, byte[] data, Throwable throwable) {
                super.onExtFailure(statusCode, headers, data, throwable);
                enableRefresh(true);
                Toast.makeText(PersonalDelayReportActivity.this, R.string.net_exception, Toast.LENGTH_SHORT).show();
                mRefreshListView.onRefreshComplete();

            }

            @Override
            public void onFinish() {
                super.onFinish();
                mRefreshBtn.setVisibility(View.VISIBLE);
                mHintText.setVisibility(View.VISIBLE);
            }

        });
    }

    private void loadEventsFromDB() {
        // execute does the query and parsing and returns the list; executeFinish applies that list
        // to the adapter and views.
        DBAsyncTask<List<DisplayEventEntity>> task = new DBAsyncTask<List<DisplayEventEntity>>(
                new DBAsyncTask.IDBAsync<List<DisplayEventEntity>>() {

                    @Override
                    public List<DisplayEventEntity> execute() {
                        List<DisplayEventEntity> list = null;
                        try {
                            // 查询当前个人下所有的"晚点"group
                            List<RequestGroup> requests = OrmDBUtil.getEventRequestGroupByUid(getOrmDBHelper());

                            // A SQLException leaves list null, which executeFinish treats the same
                            // as an empty result.
                            list = parseData(requests);
                        } catch (SQLException e) {
                            LogUtils.e(TAG, "got SQLException when query all requestGroup and parse groups", e);
                        }
                        return list;
                    }

                    @Override
                    public void executeFinish(List<DisplayEventEntity> result) {
                        // An empty result does not clear the adapter; earlier rows stay on screen.
                        // The first empty read triggers one server fetch and keeps the loading
                        // animation running. Later empty reads only re-enable the refresh button
                        // so the user can retry.
                        if (result == null || result.size() == 0) {
                            if (mIsFirstInto) {
                                mIsFirstInto = false;
                                loadEventsFromServer(mPageNo);
                                enableRefresh(false);
                            } else {
                                enableRefresh(true);
                            }
                        } else {
                            mDelayReportAdapter.updateDisplayTask(result);
                            // The adapter gets the shared map, so status broadcasts can find the
                            // same entity objects that parseData created.
                            mDelayReportAdapter.setStatusMap(mStatusMap);
                        }
                        mRefreshListView.onRefreshComplete();
                        // The empty layout is shown exactly when the adapter holds no rows,
                        // whatever this read returned.
                        mEmptyLayout.setVisibility(mDelayReportAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                    }
                });
        task.execute();
    }

    /**
     * 解析数据
     */
    private List<DisplayEventEntity> parseData(List<RequestGroup> requests) {
        // A null input gives null, not an empty list, and executeFinish handles both.
        if (requests == null) {
            return null;
        }

        List<DisplayEventEntity> list = new ArrayList<DisplayEventEntity>();
        // In each group the first subtask holds the event JSON and every later subtask holds one
        // photo. A group with no subtasks adds nothing.
        for (RequestGroup group : requests) {
            Iterator<RequestEntity> it = group.mSubTasks.iterator();
            if (it.hasNext()) {
                RequestEntity next = it.next();
                String eventStr = next.getDescription();
                DisplayEventEntity parseEvent = null;
                try {
                    parseEvent = JsonUtils.parse(eventStr, DisplayEventEntity.class);
                    // Status and ids always come from the database rows, not from the JSON, so
                    // they reflect the current queue state.
                    parseEvent.setStatus(next.getStatus());
                    parseEvent.setDbId(next.getId());
                    parseEvent.setGroupId(group.getId());
                    // 将状态置放于mStatusMap中
                    mStatusMap.put(next.getId(), parseEvent);
                } catch (IOException e) {
                    LogUtils.e(TAG, "got IOException when parse requestEntity description", e);
                }

                // If the event JSON fails to parse, the whole group is skipped, including its
                // photos.
                if (parseEvent != null) {
                    while (it.hasNext()) {
                        RequestEntity photoRequestEntity = it.next();
                        DisplayPhotoEntity entity = null;
                        try {
                            entity = JsonUtils.parse(photoRequestEntity.getDescription(), DisplayPhotoEntity.class);
                        } catch (IOException e) {
                            LogUtils.e(TAG, "got IOException when parse requestEntity description", e);
                            // An unparsable photo description still yields an entry, built from
                            // the request's file path.
                            entity = new DisplayPhotoEntity(photoRequestEntity.getFilePath());
                        }

                        // 路径为空时使用请求中的文件路径
                        if (TextUtils.isEmpty(entity.getPath())) {
                            if (!TextUtils.isEmpty(photoRequestEntity.getFilePath())) {
                                entity.setPath(photoRequestEntity.getFilePath());
                            }
                        }
                        // The thumbnail, id and status are always copied from the request row,
                        // overwriting anything parsed from the JSON.
                        entity.setThumbnail(photoRequestEntity.getThumbnail());
                        entity.setDbId(photoRequestEntity.getId());
                        entity.setStatus(photoRequestEntity.getStatus());

                        // 将状态置放于mStatusMap中
                        mStatusMap.put(photoRequestEntity.getId(), entity);
                        parseEvent.getDisplayPhotos().add(entity);
                    }
                    // Duplicates are filtered through List.contains, which relies on
                    // DisplayEventEntity's equals.
                    if (!list.contains(parseEvent)) {
                        list.add(parseEvent);
                    }
                }

            }
        }
        return list;
    }

    /**
     * 初始化view
     */
    private void initView() {
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.task_list);
        // Starts in BOTH mode; the first server response narrows it if the page is short.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView.setOnRefreshListener(this);

        mEmptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        mEmptyLayout.setVisibility(View.VISIBLE);

        mLoadingAnim = (LoadingView) findViewById(R.id.loading_anim);
        mLoadingAnim.setLoadingText(getString(R.string.loading));

        mRefreshBtn = (TextView) findViewById(R.id.update_btn);
        mRefreshBtn.setOnClickListener(this);
        // The refresh button and hint stay hidden until a server request finishes (see onFinish),
        // so an empty local list first shows only the empty layout and loading animation.
        mRefreshBtn.setVisibility(View.GONE);

        mHintText = (TextView) findViewById(R.id.empty_text);
        mHintText.setText(getString(R.string.not_report));
        mHintText.setVisibility(View.GONE);

        TextView taskText = (TextView) findViewById(R.id.hint_contact_boss);
        taskText.setVisibility(View.GONE);
        taskText.setText(getString(R.string.get_task_home));

        // Starts the loading animation and disables the button while the first database read runs.
        enableRefresh(false);

        setStartLabel();
        setEndLabel(R.string.load_more, R.string.load_more, R.string.is_loading);
    }

    /**
     * 设置顶部下拉刷新的文案
     */
    private void setStartLabel() {

        ILoadingLayout startLabels = mRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getString(R.string.pull_to_refresh));// 刚下拉时，显示的提示
        startLabels.setReleaseLabel(getString(R.string.release_to_refresh));// 下拉到一定距离时，显示的提示
        startLabels.setRefreshingLabel(getString(R.string.is_refreshing));// 刷新时
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The adapter receives the same helper, so it shares the reference that onDestroy
        // releases.
        mDelayReportAdapter = new DelayReportAdapter(this, getOrmDBHelper());
        mRefreshListView.setAdapter(mDelayReportAdapter);

        // 初始化广播接收器
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing is_group extra defaults to true and is ignored; only single-item
                // changes are applied. Missing ids or statuses arrive as -1.
                boolean isGroup = intent.getBooleanExtra("is_group", true);
                if (!isGroup) {
                    long changedId = intent.getLongExtra("db_id", -1L);
                    int status = intent.getIntExtra("request_status", -1);
                    mDelayReportAdapter.changStatusById(changedId, status);
                }
            }
        };
        RequestQueueBroadcastUtil.registQueueChangedReceiver(this, mReceiver);

        loadEventsFromDB();
    }

    /**
     * 设置刷新按钮是否可用
     * @param flag true表示可用
     */
    private void enableRefresh(boolean flag) {
        // The button's enabled state and the loading animation are kept opposite: while a load is
        // in progress the animation runs and the button cannot be pressed.
        mRefreshBtn.setEnabled(flag);
        if (flag) {
            mLoadingAnim.stopAnim();
        } else {
            mLoadingAnim.startAnim();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_btn:
                // Without a network the request is not sent and the button state is left
                // unchanged.
                if (!NetWorkDetectionUtils.checkNetworkAvailable(this)) {
                    Utility.showToast(this, R.string.net_exception);
                    return;
                }
                enableRefresh(false);
                // Requests the page stored in mPageNo rather than page 1.
                loadEventsFromServer(mPageNo);
                break;
        }

    }

    /**
     * 设置底部下载更多的文案
     * 
     * @param pullWhenEnough
     *            当内容充满屏幕时，下拉的提示
     * @param releaseToLoad
     *            释放时的提示
     * @param loading
     *            加载中的提示
     */
    private void setEndLabel(int pullWhenEnough, int releaseToLoad, int loading) {
        // The (false, true) arguments select only the end, load-more, labels, leaving the start
        // labels from setStartLabel untouched.
        ILoadingLayout endLabels = mRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getString(pullWhenEnough));
        endLabels.setReleaseLabel(getString(releaseToLoad));
        endLabels.setRefreshingLabel(getString(loading));
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // mPageNo is not reset here. It changes only if this first page comes back full, in which
        // case it takes the server's page number.
        loadEventsFromServer(1);
        UmengUtils.eventStatistics(this, "refresh_event_report_detail");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // For example, with mPageNo at 2 this asks for page 3. mPageNo becomes the server's page
        // number only if that page returns at least 10 events, so a short page leaves it at 2.
        loadEventsFromServer(mPageNo + 1);
    }

}
