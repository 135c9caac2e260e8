/*
 * Shows push messages stored in the local database as a pull-to-refresh list and lets the user
 * accept or refuse task offers from it. A refresh fetches the message list from the server, saves
 * it through OrmDBUtil, then restarts the loader. The loader reads up to 500 rows on a background
 * thread, and onLoadFinished hands them to the adapter, which keeps only the two known message
 * kinds. Accept and deny buttons on task rows send requests and, on success, rerun the whole
 * refresh. A successful accept also fetches the task's details and saves them locally. The static
 * context and static database helper are set by the activity and read by the refresh code and the
 * static loader, and a location listener keeps the latest fix so accept requests can carry
 * coordinates.
 */
package com.bratavik.cmt.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bratavik.cmt.CmtApplication;
import com.bratavik.cmt.R;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.PushMsgInfo;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.entity.CheckResponseEntity;
import com.bratavik.cmt.entity.DenyTaskEntity;
import com.bratavik.cmt.entity.MessageTaskResponseEntity;
import com.bratavik.cmt.entity.PushMsgEntity;
import com.bratavik.cmt.entity.PushMsgListEntity;
import com.bratavik.cmt.entity.RequestTaskDetailEntity;
import com.bratavik.cmt.entity.TaskDetailsInfoEntity;
import com.bratavik.cmt.entity.TaskInfoEntity;
import com.bratavik.cmt.entity.UpdateTaskStatusEntity;
import com.bratavik.cmt.net.BaseAsyncHttpHandler;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.SaveTaskUtil;
import com.bratavik.cmt.util.TaskUtils;
import com.bratavik.cmt.util.TimeUtils;
import com.bratavik.cmt.util.Utility;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * Acts as its own click listener for the update button, as the list's refresh listener, and as the
 * loader callbacks that move database rows into the adapter.
 */
public class PushMsgActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener, LoaderManager.LoaderCallbacks<List<PushMsgInfo>> {

    /**
     * Title value that marks a plain notice row; PushMsgAdapter keeps and renders only rows whose
     * title equals this or FLAG_TASK_ROB_ORDER exactly, since the match uses equals and is
     * case-sensitive.
     */
    public static final String FLAG_MESSAGE_PUSH = "messagePush";
    /**
     * Title value that marks a task offer row, rendered with accept and refuse buttons.
     */
    public static final String FLAG_TASK_ROB_ORDER = "taskRobOrder";

    private static final String TAG = "PushMsgActivity";
    /**
     * Row limit passed to getPushMsgInfoList; when a load returns exactly this many rows, the
     * loader also calls deleteMorePushMsgInfo.
     */
    private static final int MAX_SAVE_NUM = 500;

    /**
     * Static so it outlives the instance; onCreate sets it to the newest activity, and
     * loadDataFromServer passes it to getMsgList.
     */
    private static Context mContext;
    /**
     * Static so the static PushMsgLoader can reach it without holding the activity; it is created
     * once in initData and reused by later instances.
     */
    private static OrmDBHelper sOrmDBHelper;

    private View mEmptyLayout;
    private Dialog mLoadingDialog;
    private PullToRefreshListView mListView;
    private PushMsgAdapter mAdapter;

    /**
     * One id shared by initLoader, restartLoader and onCreateLoader; onCreateLoader returns null
     * for any other id.
     */
    private final int LOADER_ID = 2;

    private MyLocationListener mMyLocationListener;

    /**
     * Starts as an empty BDLocation so acceptTask can read coordinates before the first fix
     * arrives; isValidLocation then decides whether they are sent.
     */
    private BDLocation mMyLocation = new BDLocation();

    /**
     * Receives the task id that syncAndAcceptTask posts once the task details are saved, and
     * handles it on this handler's thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // msg.obj must hold a String task id; anything else fails this cast with a
            // ClassCastException.
            String taskId = (String)msg.obj;
            TaskInfo task = null;
            try {
                // Looks the saved task up through mOrmDBHelper; a SQLException is logged and
                // leaves task null.
                task = OrmDBUtil.getTaskInfoById(mOrmDBHelper, taskId);
            } catch (SQLException e) {
                LogUtils.e(TAG, "catch exception when getTaskById", e);
            }
        };
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_msg);
        setRightBtnVisibility(View.GONE);
        // Must be set before any refresh, because loadDataFromServer passes this static context to
        // getMsgList.
        mContext = this;
        mMyLocationListener = new MyLocationListener();
        // Registers with the application so each new fix replaces mMyLocation through
        // onReceiveLocation.
        CmtApplication.registBdLocationListener(mMyLocationListener);
        // initView has to run before initData, since initData sets the adapter on mListView and
        // setList later toggles mEmptyLayout.
        initView();
        initData();

    }

    private void initData() {
        // Created lazily only while the static field is empty, so the first activity's helper
        // serves every later instance and the loader.
        if (sOrmDBHelper == null) {
            sOrmDBHelper = OpenHelperManager.getHelper(getContext(), OrmDBHelper.class);
        }
        mAdapter = new PushMsgAdapter();
        mListView.setAdapter(mAdapter);
        // Starts the loader at once so rows already stored show before the server answers;
        // PushMsgLoader.onStartLoading forces the read.
        getSupportLoaderManager().initLoader(LOADER_ID, null, this);

        // Waits 100 ms before putting the list into its refreshing state, so the pull header is
        // shown after the view has been laid out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.setRefreshing();
            }
        }, 100);
        // Clears the unread badge count by writing 0 under "new_msg_count" in the "cmt_prefs"
        // preferences each time the screen is created.
        resetUnreadCount();
    }

    private void initView() {
        mEmptyLayout = findViewById(R.id.empty_layout);
        findViewById(R.id.update_btn).setOnClickListener(this);
        ((TextView)findViewById(R.id.empty_text)).setText(R.string.push_msg_empty);
        mListView = (PullToRefreshListView)findViewById(R.id.task_list);
        mListView.setOnRefreshListener(this);
        setStartLabel();
    }
    
    private void resetUnreadCount() {
        PrefUtils.setIntPreferences(this, "cmt_prefs", "new_msg_count", 0);
    }

    private void setStartLabel() {
        // The (true, false) proxy affects only the header pulled from the top of the list, not the
        // footer.
        ILoadingLayout startLabels = mListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getString(R.string.pull_to_refresh));// 刚下拉时，显示下拉刷新
        startLabels.setReleaseLabel(getString(R.string.release_to_refresh));// 下拉到一定距离后，显示松开刷新
        startLabels.setRefreshingLabel(getString(R.string.is_refreshing));// 刷新时，显示正在刷新的title
    }

    @Override
    public void onRefresh(final PullToRefreshBase refreshView) {
        // Every pull starts a server fetch; the refresh indicator is cleared either in
        // onLoadFinished or onLoaderReset after the reload, or directly in onExtFailure.
        loadDataFromServer();
    }

    /**
     * Fetches the message list from the server, stores it in the database, and then reloads the
     * list from the database rather than showing the response directly.
     */
    private void loadDataFromServer() {
        RequestUtils.getMsgList(mContext, null, null, 0, new BaseAsyncHttpHandler() {
            @Override
            public void onExtSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
                super.onExtSuccess(statusCode, headers, responseBody);
                // Decodes the body with the platform default charset.
                String responseStr = new String(responseBody);
                try {
                    PushMsgListEntity tmpListEntity =
                            JsonUtils.parseResponse(responseStr, PushMsgListEntity.class);
                    List<PushMsgEntity> tmpList = tmpListEntity.getList();
                    List<PushMsgInfo> pushMsgList = new ArrayList<PushMsgInfo>();
                    // Converts each response entity into a database row so all rows can be written
                    // with one savePushMsgInfoList call.
                    for (PushMsgEntity entity : tmpList) {
                        pushMsgList.add(entity.toPushMsgInfo());
                    }
                    OrmDBUtil.savePushMsgInfoList(mOrmDBHelper, pushMsgList);
                } catch (IOException e) {
                    LogUtils.e(TAG, "catch exception when savePushMsgInfoList", e);
                }

                // Restarting the loader is what finally ends the refresh, through onLoadFinished
                // or onLoaderReset.
                pushMsgRequest();
            }

            @Override
            public void onExtFailure(final int statusCode, final Header[] headers, final byte[] responseBody,
                    final Throwable error) {
                super.onExtFailure(statusCode, headers, responseBody, error);
                Utility.showToast(PushMsgActivity.this, R.string.network_invalid);
                // The loader is not restarted on failure, so the refresh has to be ended here or
                // the header would keep spinning.
                mListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.update_btn:
            // Shows the refreshing header and starts a fetch for the update button placed in the
            // empty layout.
            mListView.setRefreshing();
            loadDataFromServer();
            break;

        default:
            break;
        }

    }

    @Override
    protected String getCurrentTitleName() {
        return getResources().getString(R.string.push_msg);
    }

    @Override
    protected ActionBarActivity getContext() {
        return this;
    }

    @Override
    protected void titleRightBtnOnClick() {
    }

    @Override
    protected void titleLeftBtnOnClick() {
        finish();
    }

    private void pushMsgRequest() {
        // restartLoader drops the old loader's result and starts a fresh read through
        // onStartLoading, so the rows just saved are picked up.
        getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    /**
     * Sends a refusal for one task offer; a response code of 0 triggers a full refresh so the row
     * shows its new status, and any other code shows the server's message.
     */
    private void denyTask(String taskCode, String msgId) {
        // The loading dialog is created once and shared by denyTask, syncAndAcceptTask and
        // acceptTask, and it is not shown while the activity is finishing.
        if (mLoadingDialog == null) {
            mLoadingDialog = Utility.createLoadingDialog(PushMsgActivity.this, getString(R.string.please_wait), false);
        }
        if (!isFinishing() && mLoadingDialog != null) {
            mLoadingDialog.show();
        }
        DenyTaskEntity entity = new DenyTaskEntity();
        entity.setTaskCode(taskCode);
        entity.setMsgId(msgId);
        // Stays null if serialization fails, and that null is what denyMsgTask receives.
        String request = null;
        try {
            request = JsonUtils.toString(entity);
        } catch (IOException e) {
            LogUtils.e(TAG, "catch IOException when to string entity", e);
        }
        RequestUtils.denyMsgTask(this, request, new BaseAsyncHttpHandler() {
            @Override
            public void onExtSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
                try {
                    String response = new String(responseBody);
                    CheckResponseEntity checkResponse = JsonUtils.parse(response, CheckResponseEntity.class);
                    if (checkResponse.getCode() == 0) {
                        loadDataFromServer();
                    } else {
                        // Concatenating with "" turns a null message into the text "null" instead
                        // of throwing.
                        Utility.showToast(PushMsgActivity.this, "" + checkResponse.getMessage());
                    }
                } catch (IOException e) {
                    Utility.showToast(PushMsgActivity.this, R.string.task_deny_failed);
                    LogUtils.e(TAG, "catch excption in denyTask", e);
                }
                // Dismissed after every outcome of a received response, including a parse failure.
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
            }

            @Override
            public void onExtFailure(final int statusCode, final Header[] headers, final byte[] responseBody,
                    final Throwable error) {
                Utility.showToast(PushMsgActivity.this, R.string.network_invalid);
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Fetches a task's details with the loading dialog shown, saves them through TaskUtils, and
     * hands the task id to mHandler once the save finishes.
     */
    private void syncAndAcceptTask(final String taskId) {
        if (mLoadingDialog == null) {
            mLoadingDialog = Utility.createLoadingDialog(PushMsgActivity.this, getString(R.string.please_wait), false);
        }
        if (!isFinishing() && mLoadingDialog != null) {
            mLoadingDialog.show();
        }
        RequestTaskDetailEntity params = new RequestTaskDetailEntity();
        params.setTaskId(taskId);
        // Stays an empty string if serialization fails, and that string is sent as the request
        // body.
        String data = "";
        try {
            data = JsonUtils.toString(params);
        } catch (JsonParseException ex) {
            LogUtils.e(TAG, "got JsonParseException when parse RequestTaskDetailEntity data", ex);
        } catch (JsonMappingException ex) {
            LogUtils.e(TAG, "got JsonMappingException when parse RequestTaskDetailEntity data", ex);
        } catch (IOException ex) {
            LogUtils.e(TAG, "got IOException when parse user RequestTaskDetailEntity", ex);
        }

        RequestUtils.getTaskDetailData(this, data, new BaseAsyncHttpHandler() {
            @Override
            public void onExtFailure(final int statusCode, final Header[] headers, final byte[] responseBody,
                    final Throwable error) {
                LogUtils.e(TAG, "network failed when getting task detail", error);
                Utility.showToast(PushMsgActivity.this, R.string.task_map_network_invalid);
                // The dialog is dismissed on network failure, on an empty body, and when the
                // details, their task entity or the signed-in user is missing.
                mLoadingDialog.dismiss();
            }

            @Override
            public void onExtSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
                if (responseBody != null) {
                    try {
                        TaskDetailsInfoEntity taskDetailsInfoEntity =
                                JsonUtils.parse(new String(responseBody), TaskDetailsInfoEntity.class);
                        // Saving needs a parsed task entity and a signed-in user from
                        // EntityManager.getUser; without either, nothing is saved.
                        if ((taskDetailsInfoEntity != null) && (taskDetailsInfoEntity.getTaskInfoEntity() != null)
                                && (EntityManager.getUser(PushMsgActivity.this) != null)) {
                            TaskInfoEntity entity = taskDetailsInfoEntity.getTaskInfoEntity();
                            TaskUtils.getInstance().saveOrUpdateTaskInfo(entity,
                                    new SaveTaskUtil.OnSaveFinishedListener() {
                                @Override
                                public void onSaveFinish() {
                                    // Posts through mHandler so the database lookup runs on the
                                    // handler's thread rather than in the save callback.
                                    Message msg = mHandler.obtainMessage();
                                    msg.obj = taskId;
                                    mHandler.sendMessage(msg);
                                }
                            });
                        } else {
                            mLoadingDialog.dismiss();
                        }
                    } catch (IOException ex) {
                        LogUtils.e(TAG, "got IOException when gen TaskDetailsInfoEntity", ex);
                    }
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Sends an acceptance for one task offer, with device IMEI, the last known coordinates when
     * valid, the operation time, task code and message id.
     */
    private void acceptTask(String taskCode, String msgId) {
        if (mLoadingDialog == null) {
            mLoadingDialog = Utility.createLoadingDialog(PushMsgActivity.this, getString(R.string.please_wait), false);
        }
        if (!isFinishing() && mLoadingDialog != null) {
            mLoadingDialog.show();
        }
        UpdateTaskStatusEntity updateEntity = new UpdateTaskStatusEntity();
        // The IMEI cached on the application is preferred; TextUtils.isEmpty treats both null and
        // "" as empty, so either falls back to Utility.getImei.
        if (TextUtils.isEmpty(CmtApplication.sImei)) {
            updateEntity.setImei(Utility.getImei(this));
        } else {
            updateEntity.setImei(CmtApplication.sImei);
        }
        // Invalid coordinates, such as those of the initial empty BDLocation, leave the latitude
        // and longitude unset in the request.
        if (Utility.isValidLocation(mMyLocation.getLatitude(), mMyLocation.getLongitude())) {
            updateEntity.setLatitude(String.valueOf(mMyLocation.getLatitude()));
            updateEntity.setLng(String.valueOf(mMyLocation.getLongitude()));
        }

        updateEntity.setOptionTime(TimeUtils.getTime());
        updateEntity.setTaskCode(taskCode);
        updateEntity.setMsgId(msgId);

        // Stays null if serialization fails, and acceptMsgTask is still called with it.
        String requestString = null;
        try {
            requestString = JsonUtils.toString(updateEntity);
        } catch (IOException e) {
            LogUtils.e(TAG, "JsonUtils.toString", e);
        }
        RequestUtils.acceptMsgTask(this, requestString, new BaseAsyncHttpHandler() {
            @Override
            public void onExtSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
                super.onExtSuccess(statusCode, headers, responseBody);
                String responseStr = new String(responseBody);
                try {
                    MessageTaskResponseEntity entity =
                            JsonUtils.parse(responseStr, MessageTaskResponseEntity.class);
                    // Only a code of 0 refreshes the list; a nonzero code or null entity shows
                    // nothing and just closes the dialog.
                    if (entity != null && entity.getCode() == 0) {
                        loadDataFromServer();
                        // When the response names the created task, its details are fetched and
                        // stored in the background without blocking the dialog.
                        if (entity.getData() != null && !TextUtils.isEmpty(entity.getData().getTaskId())) {
                            syncTask(entity.getData().getTaskId());
                        }

                    }
                } catch (IOException e) {
                    LogUtils.e(TAG, "JsonUtils.parse", e);
                }
                // Dismissed after parsing whatever the outcome, before the background syncTask
                // request returns.
                mLoadingDialog.dismiss();
            }

            @Override
            public void onExtFailure(final int statusCode, final Header[] headers, final byte[] responseBody,
                    final Throwable error) {
                super.onExtFailure(statusCode, headers, responseBody, error);
                Utility.showToast(PushMsgActivity.this, R.string.network_invalid);
                mLoadingDialog.dismiss();
            }
        });
    }

    /**
     * Same details request as syncAndAcceptTask but with no dialog and a null save listener, so
     * nothing follows the save; network failure only shows a toast.
     */
    private void syncTask(String taskId) {
        RequestTaskDetailEntity params = new RequestTaskDetailEntity();
        params.setTaskId(taskId);
        String data = "";
        try {
            data = JsonUtils.toString(params);
        } catch (JsonParseException ex) {
            LogUtils.e(TAG, "got JsonParseException when parse RequestTaskDetailEntity data", ex);
        } catch (JsonMappingException ex) {
            LogUtils.e(TAG, "got JsonMappingException when parse RequestTaskDetailEntity data", ex);
        } catch (IOException ex) {
            LogUtils.e(TAG, "got IOException when parse user RequestTaskDetailEntity", ex);
        }

        RequestUtils.getTaskDetailData(this, data, new BaseAsyncHttpHandler() {
            @Override
            public void onExtFailure(final int statusCode, final Header[] headers, final byte[] responseBody,
                    final Throwable error) {
                LogUtils.e(TAG, "network failed when getting task detail", error);
                Utility.showToast(PushMsgActivity.this, R.string.task_map_network_invalid);
            }

            @Override
            public void onExtSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
                if (responseBody != null) {
                    try {
                        TaskDetailsInfoEntity taskDetailsInfoEntity =
                                JsonUtils.parse(new String(responseBody), TaskDetailsInfoEntity.class);
                        // As in syncAndAcceptTask, the save is skipped when the details, their
                        // task entity or the signed-in user is missing.
                        if ((taskDetailsInfoEntity != null) && (taskDetailsInfoEntity.getTaskInfoEntity() != null)
                                && (EntityManager.getUser(PushMsgActivity.this) != null)) {
                            TaskInfoEntity entity = taskDetailsInfoEntity.getTaskInfoEntity();
                            TaskUtils.getInstance().saveOrUpdateTaskInfo(entity, null);
                        }
                    } catch (IOException ex) {
                        LogUtils.e(TAG, "got IOException when gen TaskDetailsInfoEntity", ex);
                    }
                }
            }
        });
    }

    @Override
    public Loader onCreateLoader(final int id, final Bundle args) {
        // Only LOADER_ID yields a loader; PushMsgLoader is built from the activity, and
        // AsyncTaskLoader keeps its application context.
        if (id == LOADER_ID) {
            return new PushMsgLoader(this);
        } else {
            return null;
        }
    }

    @Override
    public void onLoadFinished(final Loader<List<PushMsgInfo>> loader, final List<PushMsgInfo> data) {
        // Null data, from a SQLException in the loader, leaves the current rows untouched, but the
        // refresh is still ended.
        if (data != null) {
            mAdapter.setList(data);
            mAdapter.notifyDataSetChanged();
        }
        mListView.onRefreshComplete();
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        // Only the refresh indicator is cleared on reset; the adapter keeps its last rows.
        mListView.onRefreshComplete();
    }

    /**
     * Stores each received fix; acceptTask reads the latest one when it builds a request.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(final BDLocation location) {
            mMyLocation = location;
        }
    }

    /**
     * Static nested so it holds no activity reference; it reads the static sOrmDBHelper, which
     * initData sets before initLoader runs.
     */
    private static class PushMsgLoader extends AsyncTaskLoader<List<PushMsgInfo>> {
        public PushMsgLoader(final Context context) {
            super(context);
        }

        @Override
        public List<PushMsgInfo> loadInBackground() {
            List<PushMsgInfo> result = null;
            try {
                // For example, if 500 rows come back, the 500th row's message time, at index 499,
                // is passed to deleteMorePushMsgInfo; with 499 rows no delete call is made.
                result = OrmDBUtil.getPushMsgInfoList(sOrmDBHelper, MAX_SAVE_NUM);
                if (result != null && result.size() == MAX_SAVE_NUM) {
                    OrmDBUtil.deleteMorePushMsgInfo(sOrmDBHelper, result.get(MAX_SAVE_NUM - 1).getMsgTime());
                }
            } catch (SQLException e) {
                // On failure result stays null, or keeps the list if only the delete threw, and is
                // still delivered.
                LogUtils.e(TAG, "FineLoader SQLException", e);
            }

            return result;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // No result is cached, so every start, including a restartLoader call, reads the
            // database again.
            forceLoad();
        }

        /**
         * Handles a request to stop the Loader.
         */
        @Override
        protected void onStopLoading() {
            super.onStopLoading();
            // Attempt to cancel the current load task if possible.
            cancelLoad();
        }

        /**
         * Handles a request to completely reset the Loader.
         */
        @Override
        protected void onReset() {
            super.onReset();
            // Ensure the loader is stopped
            onStopLoading();
        }
    }

    /**
     * Holds the filtered rows and builds one of two row layouts per message kind.
     */
    class PushMsgAdapter extends BaseAdapter {

        private List<PushMsgInfo> mList = new ArrayList<PushMsgInfo>();

        /**
         * Replaces the rows with only the task-offer and notice entries from list and shows the
         * empty layout when none remain; callers still need notifyDataSetChanged.
         */
        public void setList(final List<PushMsgInfo> list) {
            mList.clear();
            for (PushMsgInfo info : list) {
                if (info.getTitle().equals(FLAG_TASK_ROB_ORDER) || info.getTitle().equals(FLAG_MESSAGE_PUSH)) {
                    mList.add(info);
                }
            }
            // Toggles a view, so this must run on the main thread, as onLoadFinished does.
            if (mList.size() > 0) {
                mEmptyLayout.setVisibility(View.GONE);
            } else {
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getCount() {
            // Returns the row count, 0 for an empty list.
            return mList != null && mList.size() > 0 ? mList.size() : 0;
        }

        @Override
        public Object getItem(final int position) {
            return mList != null && mList.size() > 0 ? mList.get(position) : null;
        }

        @Override
        public long getItemId(final int position) {
            // The position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(PushMsgActivity.this);
            // Declared final so the click listeners below act on this row's own task code and
            // message id.
            final PushMsgInfo info = mList.get(position);
            if (info.getTitle().equals(FLAG_TASK_ROB_ORDER)) {
                convertView = layoutInflater.inflate(R.layout.push_msg_task_item, null);
                PushTaskHolder holder = new PushTaskHolder();
                holder.mTaskId = (TextView)convertView.findViewById(R.id.push_task_id);
                holder.mStart = (TextView)convertView.findViewById(R.id.push_task_start_point);
                holder.mEnd = (TextView)convertView.findViewById(R.id.push_task_end_point);
                holder.mTaskTime = (TextView)convertView.findViewById(R.id.push_task_time);
                holder.mExpirationTime = (TextView)convertView.findViewById(R.id.push_task_expiration_time);
                holder.mComment = (TextView)convertView.findViewById(R.id.push_task_comment);
                holder.mTaskOrder = convertView.findViewById(R.id.push_task_take_order);
                holder.mRefuse = convertView.findViewById(R.id.push_task_refuse);
                holder.mMsgTime = (TextView)convertView.findViewById(R.id.msg_time);
                holder.mMsgOrg = (TextView)convertView.findViewById(R.id.msg_org_name);
                holder.mTaskOperateView = convertView.findViewById(R.id.task_operate_view);
                holder.mTaskStatusText = (TextView)convertView.findViewById(R.id.task_status_text);

                holder.mTaskId.setText(getString(R.string.placeholder_taskCode, info.getTaskCode()));
                holder.mStart.setText(info.getStartSite());
                holder.mEnd.setText(info.getEndSite());
                holder.mTaskTime.setText(info.getTaskTime());
                holder.mExpirationTime.setText(info.getTaskExpireTime());
                holder.mComment.setText(info.getMsgContent());
                holder.mMsgTime.setText(getString(R.string.msg_time_holder, info.getMsgTime()));
                holder.mMsgOrg.setText(getString(R.string.from_org, info.getMsgOrg()));
                // An isAccept of 0 shows the accept and refuse buttons, 1 shows the accepted
                // label, 2 the refused label; any other value leaves both views as the layout sets
                // them.
                if (info.getIsAccept() == 0) {
                    holder.mTaskOperateView.setVisibility(View.VISIBLE);
                    holder.mTaskStatusText.setVisibility(View.GONE);
                } else if (info.getIsAccept() == 1) {
                    holder.mTaskOperateView.setVisibility(View.GONE);
                    holder.mTaskStatusText.setVisibility(View.VISIBLE);
                    holder.mTaskStatusText.setText(R.string.task_accepted);
                } else if (info.getIsAccept() == 2) {
                    holder.mTaskOperateView.setVisibility(View.GONE);
                    holder.mTaskStatusText.setVisibility(View.VISIBLE);
                    holder.mTaskStatusText.setText(R.string.task_refused);
                }

                holder.mTaskOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Accepting or refusing sends a request, and a success response refreshes
                        // the whole list from the server, which updates this row's status.
                        acceptTask(info.getTaskCode(), info.getMsgId());
                    }
                });

                holder.mRefuse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        denyTask(info.getTaskCode(), info.getMsgId());
                    }
                });

            } else if (info.getTitle().equals(FLAG_MESSAGE_PUSH)) {
                convertView = layoutInflater.inflate(R.layout.push_msg_list_item, null);
                PushMsgHolder holder = new PushMsgHolder();
                holder.mTvTitle = (TextView)convertView.findViewById(R.id.title);
                holder.mTvTime = (TextView)convertView.findViewById(R.id.time);
                holder.mTvContent = (TextView)convertView.findViewById(R.id.content);
                holder.mTvOrgName = (TextView)convertView.findViewById(R.id.org_name);
                holder.mEnterTask = convertView.findViewById(R.id.push_msg_enter_task);
                holder.mOperateTime = (TextView)convertView.findViewById(R.id.operate_time);

                holder.mTvTitle.setText(info.getMsgTitle());
                holder.mTvContent.setText(info.getMsgContent());
                holder.mTvTime.setText(getString(R.string.msg_time_holder, info.getMsgTime()));
                // Both time views show the same message time.
                holder.mOperateTime.setText(getString(R.string.msg_time_holder, info.getMsgTime()));
                holder.mTvOrgName.setText(getString(R.string.from_org, info.getMsgOrg()));
                // A jump target of 2 with a non-empty link shows an entry that opens the link in
                // NoTitleWebActivity through the "url" extra; otherwise the entry is hidden.
                if (info.getJumpTarget() == 2 && !TextUtils.isEmpty(info.getJumpLink())) {
                    holder.mEnterTask.setVisibility(View.VISIBLE);
                    holder.mEnterTask.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            Intent intent = new Intent(PushMsgActivity.this, NoTitleWebActivity.class);
                            intent.putExtra("url", info.getJumpLink());
                            startActivity(intent);
                        }
                    });

                } else {
                    holder.mEnterTask.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    /**
     * Groups the views of one notice row while getView fills them; it is not kept on the view.
     */
    class PushMsgHolder {
        TextView mTvTitle;
        TextView mTvTime;
        TextView mTvContent;
        TextView mTvOrgName;
        TextView mOperateTime;
        View mEnterTask;
    }

    /**
     * Groups the views of one task-offer row, including the accept and refuse buttons and the
     * status label that replaces them once the offer is handled.
     */
    class PushTaskHolder {
        TextView mTaskId;
        TextView mStart;
        TextView mEnd;
        TextView mTaskTime;
        TextView mExpirationTime;
        TextView mComment;
        View mTaskOrder;
        View mRefuse;
        TextView mMsgTime;
        TextView mMsgOrg;
        View mTaskOperateView;
        TextView mTaskStatusText;
    }

}
