/*
 * A fragment that lists the user's unfinished trunk tasks from the local database and refreshes
 * that list from the server in pages of up to 20. Control starts in onCreateView, which loads the
 * database first. On first creation it then requests the first page; ParseTrunksTask stores the
 * result and calls back into loadDataFromDb(true). When the server page holds the whole list,
 * local tasks missing from it have their details fetched one by one before a final reload.
 * mUnfinishedTasks is the one list shared by the adapter, the map view and the search tool. Search
 * by text, QR scan or date swaps that list for matches. Opening a task first checks the org root
 * and fetches any missing task or event config.
 */
package com.bratavik.cmt.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.adapter.TrunkTaskAdapter;
import com.bratavik.cmt.adapter.TypeSelectorAdapter;
import com.bratavik.cmt.control.TrunkTaskConfigManager;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.TaskConfigGroup;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.entity.AssistantConfig;
import com.bratavik.cmt.entity.CreateAuthorityRequest;
import com.bratavik.cmt.entity.EventType;
import com.bratavik.cmt.entity.ProjectEventConfigEntity;
import com.bratavik.cmt.entity.RequestTasksEntity;
import com.bratavik.cmt.net.BaseAsyncHttpHandler;
import com.bratavik.cmt.net.TaskNetUtils;
import com.bratavik.cmt.ui.CaptureActivity;
import com.bratavik.cmt.ui.CreateTaskActivity;
import com.bratavik.cmt.ui.CurrentTaskActivity;
import com.bratavik.cmt.ui.DelayReportActivity;
import com.bratavik.cmt.ui.NoTitleWebActivity;
import com.bratavik.cmt.ui.SettingActivity;
import com.bratavik.cmt.ui.TaskAndReportActivity;
import com.bratavik.cmt.util.AlertDialogManager;
import com.bratavik.cmt.util.CreateTaskFieldManager;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.EventConfigManager;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LoadingDialogManager;
import com.bratavik.cmt.util.LocalNotificationUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.NetWorkDetectionUtils;
import com.bratavik.cmt.util.ParseTaskDetails;
import com.bratavik.cmt.util.ParseTrunksTask;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.SaveTaskUtil;
import com.bratavik.cmt.util.TaskSearchTool;
import com.bratavik.cmt.util.TimeUtils;
import com.bratavik.cmt.util.UmengUtils;
import com.bratavik.cmt.util.Utility;
import com.bratavik.cmt.view.ClearableEditText;
import com.bratavik.cmt.view.DatePickDialog;
import com.bratavik.cmt.view.LoadingView;
import com.bratavik.cmt.view.PagingGridView;
import com.bratavik.cmt.view.TaskMapView;
import com.bratavik.cmt.view.TitlePopupWindow;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * Implements the click, row-click, pull-to-refresh and event-grid callbacks itself, so each
 * listener registration in initView passes this.
 */
public class TaskListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, PagingGridView.OnItemClickedListener {
    private static final String TAG = "TaskListFragment";

    public static final String EXTRA_BOOLEAN_REFRESH = "isReFrashTask";
    public static final String EXTRA_BOOLEAN_RELOAD = "isReloadTask";
    public static final String EXTRA_BOOLEAN_SHOW_SEARCH = "isShowSearch";

    /**
     * 30 * 24 * 60 * 60 is 2,592,000 and fits in an int; multiplying by the long 1000l gives
     * 2,592,000,000 ms, which would overflow an int.
     */
    public static final long ONE_MONTH_MILLSEC = 30 * 24 * 60 * 60 * 1000l;

    private static final String SAVE_STATE_IS_FIRST_LOAD_CREATE = "SAVE_STATE_Is_FIRST_LOAD_CREATE";
    private static final String KEY_IS_SHOW_SEARCHVIEW = "KeyIsShowSearchView";
    /**
     * Despite its name, this key stores the current search type (input, scan or time), not a
     * scan-only flag.
     */
    private static final String KEY_IS_SCANQR_SEARCH = "KeyIsScanQrSearch";
    private static final String KEY_SEARCH_WORD = "KeySearchWord";
    private static final String SAVE_STATE_IS_FIRST_SHOW_MAP = "is_map_first_loaded";
    private static final String SAVE_STATE_IS_MAP_SHOWING = "is_map_showing";

    /**
     * Request codes that onActivityResult switches on; any other code is passed to the adapter.
     */
    private static final int REQUEST_CODE_CURRENT_TASK = 100;
    private static final int REQUEST_CODE_SETTING = 101;
    private static final int REQUEST_SEARCH_SCAN = 102;

    /**
     * CLICK_TIME_INTERVAL is not read here; DELAY_CLICK_TIME is the 200 ms debounce window used by
     * startDisableClickTimer.
     */
    private static final int CLICK_TIME_INTERVAL = 2000;
    private static final long DELAY_CLICK_TIME = 200;

    /**
     * The search type decides which TaskSearchTool method runs, and time searches hide the text
     * box.
     */
    private static final int SEARCH_TYPE_INPUT = 1;
    private static final int SEARCH_TYPE_SCAN = 2;
    private static final int SEARCH_TYPE_TIME = 3;

    /**
     * Delay before the keyboard is shown, so it opens after the search view has become visible.
     */
    private static final long SHOW_SOFTINPUT_DELAY = 150;

    /**
     * Taken once when the class loads, so every instance returns the same value from generateId.
     */
    public final static long ID = System.nanoTime();

    /**
     * Shared instance handed out by newInstance; later calls reuse it rather than building a new
     * fragment.
     */
    private static TaskListFragment sInstance = null;

    private View mMainView;
    private TextView mRefresh;
    private View mEmptyLayout;
    private TrunkTaskAdapter mTaskAdapter;
    private PullToRefreshListView mRefreshListView;
    /**
     * Set when the first server load is started from the initial database load;
     * updateUIAfterLoadDB clears it.
     */
    private boolean mIsFirstloadService = false;
    private boolean mIsFirstCreate = false;
    /**
     * Set only when the view is recreated from saved state; the default branch of onActivityResult
     * uses it once to reload with a progress dialog.
     */
    private boolean mIsNeedReloadDb;
    private LoadingView mLoadingAnim;
    private TextView mHintNoTask;
    private TextView mHintContactBoss;
    private View mNewMsgHint;
    /**
     * One request entity is reused for every page; loadDataFromService only changes its end time
     * before serializing it.
     */
    private RequestTasksEntity mRequestEntity = new RequestTasksEntity();
    private String mRequestData;
    private List<EventType> mEventTypeData;

    private TextView mTitleName;
    private TextView mTaskMapBtn;
    private TaskMapView mTaskMapView;

    /**
     * Also holds search results while the search view is shown, so mLocalTasks is used to restore
     * the full list afterwards.
     */
    private List<TaskInfo> mUnfinishedTasks;//数据库的任务
    /**
     * A copy of the last database result, taken so that search can overwrite mUnfinishedTasks
     * without losing the full list.
     */
    private List<TaskInfo> mLocalTasks;//本地任务
    /**
     * Last server page; its size below 20 means no further page exists, which sets the pull mode
     * and the "no more" hint.
     */
    private ArrayList<TaskInfo> mRemoteTasks;//从服务器获取的
    /**
     * Paging cursor from the last parsed page, sent as the end time when the user pulls up for
     * more.
     */
    private String mLastTaskTime;
    /**
     * Tasks whose details still need fetching; checkoutUnknownTasks drains it one request at a
     * time.
     */
    private Queue<TaskInfo> mMayFinishedTasks = new LinkedList<TaskInfo>();
    private ParseTaskDetails mParseTask;
    /**
     * Set when a server page arrives so the next final database load runs filterTask once and then
     * clears it.
     */
    private boolean mNeedCheckoutTask = false;
    private ViewGroup mContentListGroup;
    private ViewGroup mSearchListViewGroup;
    private View mSearchBg;
    private View mSearchView;
    private TaskSearchTool mSearchTool;
    private int mSearchType;
    /**
     * True only for a pull-up (next page) load; filterTask skips the missing-task check and
     * completeRefresh may show "no more" when it is set.
     */
    private boolean mIsPullUp = false;
    /**
     * Set when the last page had fewer than 20 tasks; completeRefresh consumes it for the one-time
     * "no more" toast.
     */
    private boolean mNeedHint = false;
    private TitlePopupWindow mSearchWindow;
    /**
     * Blocks a second task launch until onResume sets it back to true.
     */
    private boolean mIsItemEnable = true;
    private ClearableEditText mInputEt;
    private List<TaskInfo> mSearchTasks = new ArrayList<TaskInfo>();
    private boolean mIsSearchViewShow = false;
    private String mSearchWord;
    /**
     * Written from the Timer thread by startDisableClickTimer and read on the UI thread in
     * onClick.
     */
    private boolean mIsClick = true;//延时点击
    private View mNearbyBtn;
    /**
     * One Timer serves both the click debounce and the delayed keyboard show; its tasks run off
     * the UI thread.
     */
    private Timer mTimer = new Timer();
    /**
     * True until updateTaskMapTitle first runs, so map type 2 opens the map automatically just
     * once.
     */
    private boolean mIsFirstShowMap = true;
    /**
     * Whether the map should be reopened; restored from saved state or set by setIsMapShow, and
     * applied in updateTaskMapTitle.
     */
    private boolean mIsMapShowing = false;
    private Dialog mTaskUpdateDialog;

    /**
     * Receives the parsed server page. It records the paging cursor and the page, flags the next
     * database load to check for missing tasks, and reloads from the database.
     */
    private ParseTrunksTask.OnPostExecuteListener mOnPostExecuteListener = new ParseTrunksTask.OnPostExecuteListener() {

        @Override
        public void onPostExecute(String lastTaskTime, ArrayList<TaskInfo> taskInfos) {
            mLastTaskTime = lastTaskTime;
            mRemoteTasks = taskInfos;
            // A null list means parsing gave no page, so no missing-task check is scheduled and
            // mNeedHint keeps its old value.
            if (mRemoteTasks != null) {
                mNeedCheckoutTask = true;
                mNeedHint = mRemoteTasks.size() < 20;
            }

            // The refresh button comes back only after 2 s, which stops repeated taps while the
            // reload is still running.
            mLoadingAnim.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enableRefresh(true);
                }
            }, 2000);

            loadDataFromDb(true);
            LocalNotificationUtils.clearNewTaskNotification(mAct);
        }

    };
    private View mEventGrid;
    private PagingGridView mTypeSelector;

    /**
     * Delegates with null args, so an existing shared instance keeps the arguments it already has.
     */
    public static TaskListFragment newInstance() {
        return newInstance(null);
    }

    /**
     * Returns the shared instance, creating it on first use; non-null args replace its arguments,
     * and null leaves them unchanged.
     */
    public static TaskListFragment newInstance(Bundle args) {
        if (sInstance == null) {
            sInstance = new TaskListFragment();
        }

        if (args != null) {
            sInstance.setArguments(args);
        }

        return sInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.layout_content, container, false);
        // A null bundle means a fresh creation, which later triggers the first server load; a
        // recreated view instead marks the database for reload on the next unknown activity
        // result.
        if (savedInstanceState == null) {
            mIsFirstCreate = true;
            mIsFirstShowMap = true;
        } else {
            mIsNeedReloadDb = true;
            mSearchType = savedInstanceState.getInt(KEY_IS_SCANQR_SEARCH);
            mIsFirstShowMap = savedInstanceState.getBoolean(SAVE_STATE_IS_FIRST_SHOW_MAP, true);
            mIsMapShowing = savedInstanceState.getBoolean(SAVE_STATE_IS_MAP_SHOWING, false);
        }

        initData(savedInstanceState);
        initView(savedInstanceState);
        checkAndLoadData();

        return mMainView;
    }

    /**
     * Fixes the request fields, shows the loading state and starts the initial, non-final database
     * load, whose callback decides whether to call the server.
     */
    private void checkAndLoadData() {
        updateRequestData();
        enableRefresh(false);
        loadDataFromDb(false);
    }

    /**
     * Sets the fixed query fields; only the end time changes later, per page in
     * loadDataFromService.
     */
    private void updateRequestData() {
        mRequestEntity.setIsNeedPoint(1);
        mRequestEntity.setCheckType(RequestTasksEntity.CHECK_TYPE_UNFINISHED);
        mRequestEntity.setIsEvent(0);
        mRequestEntity.setLimitNum(RequestTasksEntity.DEFAULT_ITEMS);
        mRequestEntity.setIsCrago(1);
    }

    /**
     * Called with the hosting activity's new intent. The search view may be closed first, so the
     * refresh check below sees mIsSearchViewShow already false. A reload extra always fetches the
     * first page; a refresh extra does so only when the list is empty and no search is shown.
     */
    public void onNewIntent(Intent intent) {
        checkIsResetTask(intent);

        if (intent.getBooleanExtra(EXTRA_BOOLEAN_SHOW_SEARCH, false)) {
            showSearchView(false, false, true);
        }
        if (intent.getBooleanExtra(EXTRA_BOOLEAN_RELOAD, false)) {
            loadDataFromService(null);
        } else if (intent.getBooleanExtra(EXTRA_BOOLEAN_REFRESH, false)) {
            if (mTaskAdapter.getCount() == 0 && !mIsSearchViewShow) {
                loadDataFromService(null);
            }
        }
    }

    /**
     * Shows a reset dialog for a task id carried by the intent, then always checks the database
     * for more tasks needing the same dialog.
     */
    public void checkIsResetTask(Intent intent) {
        if (intent != null && intent.getBooleanExtra("needRefresh", false)) {
            String taskId = intent.getStringExtra("KeyTaskId");
            if (!TextUtils.isEmpty(taskId)) {
                AlertDialogManager.showTaskResetDialog(mAct, getOrmDBHelper(), taskId);
            }
        }

        checkoutResetTaskSelf();
    }

    /**
     * Queries the database off the UI thread with a fixed argument and shows one reset dialog per
     * returned task; on a SQLException the list stays null and no dialog appears.
     */
    private void checkoutResetTaskSelf() {
        new AsyncTask<Void, Void, List<TaskInfo>>() {

            @Override
            protected List<TaskInfo> doInBackground(Void... params) {
                List<TaskInfo> resetTasks = null;
                try {
                    resetTasks = OrmDBUtil.queryMyTrunkTasks(getOrmDBHelper(), -1000);
                } catch (SQLException e) {
                    LogUtils.e(TAG, "get SQLException when queryMyTrunkTasks", e);
                }

                return resetTasks;
            }

            @Override
            protected void onPostExecute(List<TaskInfo> resetTasks) {
                if (resetTasks != null && resetTasks.size() > 0) {
                    for (TaskInfo taskInfo : resetTasks) {
                        AlertDialogManager.showTaskResetDialog(mAct, getOrmDBHelper(), taskInfo.getTaskId());
                    }
                }
            }
        }
                .execute();
    }

    /**
     * Replaces the first-create flag set in onCreateView with the saved one; the initial database
     * load's callback reads it to decide on a server load.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mIsFirstCreate = savedInstanceState.getBoolean(SAVE_STATE_IS_FIRST_LOAD_CREATE, false);
        }

        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(SAVE_STATE_IS_FIRST_LOAD_CREATE, mIsFirstCreate);
        outState.putBoolean(KEY_IS_SHOW_SEARCHVIEW, mIsSearchViewShow);
        outState.putInt(KEY_IS_SCANQR_SEARCH, mSearchType);
        outState.putString(KEY_SEARCH_WORD, mSearchWord);
        outState.putBoolean(SAVE_STATE_IS_FIRST_SHOW_MAP, mIsFirstShowMap);
        // Takes the map's visible state from the view itself rather than from mIsMapShowing, so
        // what is saved matches the screen.
        outState.putBoolean(SAVE_STATE_IS_MAP_SHOWING, mTaskMapView.isShowing());
        mTaskAdapter.onSaveInstanceState(outState);
    }

    /**
     * Re-enables task launching, refreshes from the database when tasks are already shown, and
     * consumes a one-shot preference flag that asks for a server refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        mTaskMapView.onResume();
        mIsItemEnable = true;

        if (mUnfinishedTasks != null && mUnfinishedTasks.size() > 0) {
            loadDataFromDb(true);
        }

        // The flag is reset before loading, so one set flag causes exactly one refresh even if
        // onResume runs again.
        boolean isRefresh = PrefUtils.getBooleanPreferences(mAct, "BAIDU_KEY_SETTING", "refresh_main", false);
        if (isRefresh) {
            PrefUtils.setBooleanPreferences(mAct, "BAIDU_KEY_SETTING", "refresh_main", false);
            // The pull-to-refresh spinner appears only outside search mode, but the server load
            // runs either way.
            if (!mIsSearchViewShow) {
                mRefreshListView.setRefreshing();
                mIsPullUp = false;
                enableRefresh(false);
            }
            loadDataFromService(null);
        }

        try {
            if (OrmDBUtil.hasUnReadMsg(getOrmDBHelper())) {
                mNewMsgHint.setVisibility(View.VISIBLE);
            } else {
                mNewMsgHint.setVisibility(View.GONE);
            }
        } catch (SQLException e) {
            LogUtils.e(TAG, "got SQLException when hasUnReadMsg", e);
        }

        updateTaskMapTitle();

        // The preference key is built from the user id, so each user has their own setting; it
        // defaults to shown.
        boolean nearbyBtnShow = PrefUtils.getBooleanPreferences(mAct, "cmt_prefs", Utility.getUserId()
                + "nearby_event", true);
        // The nearby button stays hidden while the map covers the list.
        if (nearbyBtnShow && !mTaskMapView.isShowing()) {
            mNearbyBtn.setVisibility(View.VISIBLE);
            mNearbyBtn.setOnClickListener(this);
        } else {
            mNearbyBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        mTaskMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTaskMapView.onDestroy();
        mTaskAdapter.onDestroy();
    }

    /**
     * Reads the map setting (default 1). With 0 only the title shows; with 1 the map button
     * replaces the title; with 2 the button shows and the map also opens on the first call. Later
     * calls reopen the map only when mIsMapShowing says it was open.
     */
    private void updateTaskMapTitle() {
        int taskMapType = PrefUtils.getIntPreferences(mAct, "cmt_prefs", SettingActivity.getMapConfigKey(), 1);
        if (taskMapType == 0) {
            mTitleName.setVisibility(View.VISIBLE);
            mTaskMapBtn.setVisibility(View.GONE);
        } else if (taskMapType == 1) {
            mTitleName.setVisibility(View.GONE);
            mTaskMapBtn.setVisibility(View.VISIBLE);
        } else if (taskMapType == 2) {
            mTitleName.setVisibility(View.GONE);
            mTaskMapBtn.setVisibility(View.VISIBLE);
            if (mIsFirstShowMap) {
                mTaskMapView.show(false);
            }
        }

        // Cleared after the first call, so map type 2 does not reopen the map on every resume.
        mIsFirstShowMap = false;
        if (mIsMapShowing && !mTaskMapView.isShowing()) {
            mTaskMapView.show(false);
        }
    }

    private void initView(Bundle savedInstanceState) {
        mTitleName = (TextView) mMainView.findViewById(R.id.main_title_name);
        mTaskMapBtn = (TextView) mMainView.findViewById(R.id.task_map_btn);
        mTaskMapView = (TaskMapView) mMainView.findViewById(R.id.task_map_view);
        mTaskMapBtn.setOnClickListener(this);

        mMainView.findViewById(R.id.main_title_left_btn).setOnClickListener(this);
        mMainView.findViewById(R.id.main_title_right_btn).setOnClickListener(this);
        mMainView.findViewById(R.id.create_task_item).setOnClickListener(this);

        mMainView.findViewById(R.id.head_line).setVisibility(View.VISIBLE);
        // The create-task row is wired for clicks but hidden here, so getCreateAuthority only runs
        // if something makes it visible again.
        mMainView.findViewById(R.id.create_task_item).setVisibility(View.GONE);

        mEmptyLayout = mMainView.findViewById(R.id.empty_layout);
        mRefresh = (TextView) mMainView.findViewById(R.id.update_btn);
        mRefresh.setOnClickListener(this);
        mMainView.findViewById(R.id.reminder_close).setOnClickListener(this);

        mRefreshListView = (PullToRefreshListView) mMainView.findViewById(R.id.task_list);
        mRefreshListView.setAdapter(mTaskAdapter);
        mRefreshListView.setOnItemClickListener(this);
        mRefreshListView.setOnRefreshListener(this);
        // Starts with both pull directions; completeRefresh narrows this to pull-from-start once a
        // short page shows there is nothing more.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        mLoadingAnim = (LoadingView) mMainView.findViewById(R.id.loading_anim);
        mLoadingAnim.setLoadingText(getString(R.string.loading));

        mHintNoTask = (TextView) mMainView.findViewById(R.id.empty_text);
        mHintContactBoss = (TextView) mMainView.findViewById(R.id.hint_contact_boss);
        mHintContactBoss.setVisibility(View.VISIBLE);

        mNewMsgHint = mMainView.findViewById(R.id.new_msg_hint);

        // search view initialize
        mSearchBg = mMainView.findViewById(R.id.search_bg);
        // The popup offers scan, text and date search; its item clicks come back to onClick, and
        // its show callback toggles the dimmed background.
        mSearchWindow = new TitlePopupWindow(mAct, this, new TitlePopupWindow.onSearchShowListener() {
            @Override
            public void showWindow(boolean isShow) {
                mSearchBg.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });

        mContentListGroup = (ViewGroup) mMainView.findViewById(R.id.content_list_group);
        mSearchView = mMainView.findViewById(R.id.search_view);
        mSearchListViewGroup = (ViewGroup) mMainView.findViewById(R.id.list_viewGroup);
        // Returning true consumes every touch on the search panel so it does not reach the list
        // beneath.
        mSearchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });
        ((TextView) mMainView.findViewById(R.id.title_name)).setText(R.string.find_task);
        mMainView.findViewById(R.id.title_right_btn).setMinimumWidth(100);
        mMainView.findViewById(R.id.title_left_btn).setOnClickListener(this);
        mInputEt = (ClearableEditText) mMainView.findViewById(R.id.search_word);
        mInputEt.setEtImeOptions(EditorInfo.IME_ACTION_DONE);
        // Searches on every text change, so results follow typing without a submit action.
        mInputEt.setOnInputTextChangedListener(new ClearableEditText.OnInputTextChangedListener() {

            @Override
            public void onInputTextChanged(CharSequence charSequence) {
                searchTask(charSequence.toString(), SEARCH_TYPE_INPUT, false);
            }
        });

        mNearbyBtn = mMainView.findViewById(R.id.task_around_img_btn);

        mTypeSelector = (PagingGridView) mMainView.findViewById(R.id.event_type_selector);
        mTypeSelector.setAdapter(new TypeSelectorAdapter(mEventTypeData, mAct, 4, 2, true));
        mTypeSelector.setOnItemClickedListener(this);
        mTypeSelector.setIndicatorVisibility(View.GONE);

        mEventGrid = mMainView.findViewById(R.id.event_grid);

        setStartLabel();
        setEndLabel(R.string.load_more, R.string.load_more, R.string.is_loading);

        // Reopens search without the keyboard and puts back the saved word; setText triggers the
        // text listener, which reruns the search.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(KEY_IS_SHOW_SEARCHVIEW, false)) {
                showSearchView(true, false, false);
                mSearchWord = savedInstanceState.getString(KEY_SEARCH_WORD);
                mInputEt.setText(mSearchWord);
                mInputEt.resetSelection();
            }
        }
    }

    /**
     * Updates mSearchType and mSearchWord, then fills mSearchTasks with the tool's matches. Only a
     * non-empty cleaned word replaces the shown list. With isSkip, a scan with no match closes
     * search with a toast, and a single match opens that task directly.
     */
    private void searchTask(String searchWords, int searchType, boolean isSkip) {
        mSearchType = searchType;
        if (searchWords != null) {
            // Removes backslashes and spaces before matching; for example "AB 12\3" becomes
            // "AB123".
            searchWords = searchWords.replaceAll("\\\\", "").replaceAll(" ", "");
        }

        switch (searchType) {
            case SEARCH_TYPE_INPUT:
                if (!TextUtils.isEmpty(searchWords)) {
                    mSearchWord = searchWords;
                    mSearchTasks = mSearchTool.searchTasks(searchWords);
                } else {
                    mSearchTasks.clear();
                }
                break;

            case SEARCH_TYPE_SCAN:
                if (!TextUtils.isEmpty(searchWords)) {
                    mSearchWord = searchWords;
                    mSearchTasks = mSearchTool.searchAccurateTasks(searchWords);
                } else {
                    mSearchTasks.clear();
                }
                break;

            case SEARCH_TYPE_TIME:
                try {
                    mSearchWord = searchWords;
                    // Time search expects the word to be epoch milliseconds as text, as built by
                    // the date picker callback in onClick, and queries the database rather than
                    // the in-memory list.
                    mSearchTasks = mSearchTool.searchTaskByTime(Long.valueOf(searchWords), mOrmDBHelper);
                } catch (SQLException e) {
                    LogUtils.e(TAG, "got SQLException when search task by time", e);
                }
                break;

            default:
                break;
        }

        // Results are copied into mUnfinishedTasks rather than assigned, because the adapter and
        // map were given that list object.
        if (!TextUtils.isEmpty(searchWords)) {
            mUnfinishedTasks.clear();
            mUnfinishedTasks.addAll(mSearchTasks);
            mTaskAdapter.updateTrunkTasks(mUnfinishedTasks);
            if (searchType == SEARCH_TYPE_SCAN && isSkip) {
                if (mUnfinishedTasks.size() == 0) {
                    Utility.showToast(mAct, getString(R.string.not_found_task));
                    showSearchView(false, false, true);
                } else if (mUnfinishedTasks.size() == 1) {
                    // A task with resetting set to 1 is awaiting review, so it is not opened;
                    // search closes and the user is told to wait.
                    if (mUnfinishedTasks.get(0).getResetting() != 1) {
                        enterCurrentTaskJudge(0);
                    } else {
                        showSearchView(false, false, true);
                        Utility.showToast(mAct, getString(R.string.task_wait_examine));
                    }
                }
            }
        }
    }

    /**
     * Launches the task screen for a result, unless the task is resetting or a launch is already
     * pending; mIsItemEnable stays false until onResume.
     */
    private void startCurrentActivity(TaskInfo task) {
        if (task.getResetting() != 1 && mIsItemEnable) {
            mIsItemEnable = false;
            Intent intent = new Intent(mAct, CurrentTaskActivity.class);
            intent.putExtra("KeyTaskId", task.getTaskId());
            startActivityForResult(intent, REQUEST_CODE_CURRENT_TASK);

            mTaskAdapter.cancelSureDialog();
        }
    }

    @SuppressWarnings("static-access")
    private void enterCurrentTaskJudge(int index) {
        final TaskInfo task = mUnfinishedTasks.get(index);
        enterCurrentTaskJudge(task);
    }

    @SuppressWarnings("static-access")
    public void enterCurrentTaskJudge(final TaskInfo task) {

        if (EntityManager.getOrgRoot(mAct).equals(task.getOrgRoot())) {
            startCurrentTaskAct(task);
        } else if ("200M6Y".equalsIgnoreCase(EntityManager.getOrgRoot(mAct))
                && !EntityManager.getOrgList(mAct).contains(task.getOrgRoot())) {
            startCurrentTaskAct(task);
        } else {
            AlertDialogManager.showDoubleBtnDialog(mAct, mAct.getString(R.string.sure_task),
                    mAct.getString(R.string.change_task_hint), null, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            judgeActivate(task);
                        }
                    }, 3);
        }
    }

    @SuppressWarnings("static-access")
    private void judgeActivate(final TaskInfo task) {
        if ("200M6Y".equalsIgnoreCase(EntityManager.getOrgRoot(mAct))) {
            if (EntityManager.getOrgList(mAct).contains(task.getOrgRoot())) {
                switchOrgRoot(task);
            } else {
                startCurrentTaskAct(task);
            }
        } else {
            switchOrgRoot(task);
        }

    }

    /**
     * Does nothing without a network. Otherwise it shows a blocking loading dialog, asks the
     * server to switch to the task's root, then opens the task on finish code 0 and reloads the
     * list for the new root.
     */
    private void switchOrgRoot(final TaskInfo task) {
        if (Utility.isNetEnable(mAct)) {
            LoadingDialogManager.showLoadingDialog(mAct, getString(R.string.load), false);
            TaskNetUtils.switchOrgRoot(mAct, task.getOrgRoot(), new TaskNetUtils.OnNetOperateListener() {

                @Override
                public void onOperateFinish(int finishType) {
                    LoadingDialogManager.dismissLoading();
                    if (finishType == 0) {
                        startCurrentTaskAct(task);
                        loadDataFromDb(true);
                    } else if (finishType == 4) {
                        Utility.showToast(mAct, R.string.get_task_info_failed);
                    } else if (finishType == 1) {
                        // For code 1, the "cannot execute" toast is skipped in the open version.
                        if (!Utility.isOpenVersion(mAct)) {
                            Utility.showToast(mAct, mAct.getString(R.string.task_unable_execute));
                        }
                    } else {
                        Utility.showToast(mAct, mAct.getString(R.string.activate_fail));
                    }
                }
            });
        }
    }

    /**
     * Opens a task only once both configs exist locally. A missing task config group is fetched
     * first, then the project's event config, then the screen opens. For example, with no group
     * stored the chain is getTaskConfigFromServer, getEventConfigForProject, startCurrentActivity.
     */
    public void startCurrentTaskAct(TaskInfo task) {
        TaskConfigGroup taskConfigGroup = null;
        try {
            taskConfigGroup = OrmDBUtil.queryTaskConfigGroupBy(getOrmDBHelper(), task.getProjectCode(),
                    task.getTaskType(), task.getOrgRoot());

            ProjectEventConfigEntity eventConfigEntity = null;
            if (taskConfigGroup != null) {
                eventConfigEntity = EventConfigManager.getEventConfigEntityByProject(mAct,
                        String.valueOf(taskConfigGroup.getProjectCode()), taskConfigGroup.getOrgRoot());
            }
            if (taskConfigGroup == null) {
                getTaskConfigFromServer(task);
            } else if (eventConfigEntity == null) {
                getEventConfigForProject(task);
            } else {
                startCurrentActivity(task);
            }
        } catch (SQLException e) {
            LogUtils.e(TAG, "got SQLException when queryTaskConfigGroupBy", e);
        }
    }

    /**
     * The save callback may arrive off the UI thread, so its result is handled in runOnUiThread.
     * It dismisses any loading dialog left by switchOrgRoot on failure.
     */
    private void getTaskConfigFromServer(final TaskInfo task) {
        TaskNetUtils.getTaskConfigFromServer(mAct, task, new SaveTaskUtil.OnConfigSaveFinishedListener() {

            @Override
            public void onSaveFinish(final Object obj) {
                mAct.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (obj != null) {
                            getEventConfigForProject(task);
                        } else {
                            LoadingDialogManager.dismissLoading();
                            Utility.showToast(mAct, R.string.get_task_info_failed);
                        }
                    }
                });
            }
        });
    }

    /**
     * Last step of the config chain; only finish code 0 opens the task, anything else shows a
     * failure toast.
     */
    private void getEventConfigForProject(final TaskInfo task) {
        TaskNetUtils.getEventConfigForProject(mAct, task, new TaskNetUtils.OnNetOperateListener() {

            @Override
            public void onOperateFinish(int finishType) {
                if (finishType == 0) {
                    startCurrentActivity(task);
                } else {
                    Utility.showToast(mAct, R.string.get_task_info_failed);
                }
            }
        });
    }

    /**
     * Moves the single list view between the main container and the search container; both are
     * emptied first because a view can have only one parent. Showing search disables pulling and
     * clears the rows until a search fills them. Hiding search clears the word and, when isLoadDb
     * is set, restores the full list.
     */
    private void showSearchView(boolean isShowView, boolean isShowSoftInput, boolean isLoadDb) {
        mIsSearchViewShow = isShowView;
        mTaskAdapter.setIsShowSearchView(mIsSearchViewShow);
        mSearchView.setVisibility(isShowView ? View.VISIBLE : View.GONE);
        mSearchListViewGroup.removeAllViews();
        mContentListGroup.removeAllViews();
        if (isShowView) {
            if (mSearchType == SEARCH_TYPE_TIME) {
                mInputEt.setVisibility(View.GONE);
            } else {
                mInputEt.setVisibility(View.VISIBLE);
            }

            mRefreshListView.onRefreshComplete();
            mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            mTaskAdapter.clear();
            mSearchListViewGroup.addView(mRefreshListView);

            if (isShowSoftInput) {
                // The Timer fires on its own thread, so the keyboard call is posted back to the UI
                // thread.
                mTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        mAct.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mInputEt.showSoftInput();
                            }
                        });
                    }
                }, SHOW_SOFTINPUT_DELAY);
            }

        } else {
            mInputEt.clearText();
            mSearchWord = null;
            mInputEt.hideSoftInput();
            mContentListGroup.addView(mRefreshListView);
            if (isLoadDb) {
                // With no database copy yet, a final reload builds the list; otherwise the stored
                // copy restores it without a query.
                if (mLocalTasks == null) {
                    loadDataFromDb(true);
                } else {
                    mUnfinishedTasks.clear();
                    mUnfinishedTasks.addAll(mLocalTasks);
                    notifyListView(false);
                    mTaskAdapter.updateTrunkTasks(mUnfinishedTasks);
                    mTaskMapView.updateTaskMap(mUnfinishedTasks);

                    if (mRemoteTasks != null) {
                        // Fewer than 20 tasks on the last page means no further page, so only
                        // pull-down stays; with no page yet, pull-up is also off.
                        mRefreshListView.setMode(mRemoteTasks.size() < 20 ? PullToRefreshBase.Mode.PULL_FROM_START
                                : PullToRefreshBase.Mode.BOTH);
                    } else {
                        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
            }
        }
    }

    /**
     * Hides the empty view and event grid when tasks exist. When empty, the open version shows the
     * event-type grid instead of the empty hint. The parameter does not change the result.
     */
    public void notifyListView(boolean isCheckEmpty) {
        if (mUnfinishedTasks.size() > 0) {
            mEmptyLayout.setVisibility(View.GONE);
            mEventGrid.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(Utility.isOpenVersion(mAct) ? View.GONE : View.VISIBLE);
            mEventGrid.setVisibility(Utility.isOpenVersion(mAct) ? View.VISIBLE : View.GONE);
        }
    }

    private void initData(Bundle savedInstanceState) {
        mUnfinishedTasks = new ArrayList<TaskInfo>();
        mTaskAdapter = new TrunkTaskAdapter(mAct, false, true);
        mTaskAdapter.setSavedInstanceState(savedInstanceState);
        // Any task state change reported by the adapter reloads the database, so the list and map
        // follow it.
        mTaskAdapter.setOnTaskStateChangedListener(new TrunkTaskAdapter.OnTaskStateChangedListener() {

            @Override
            public void onTaskStateChanged() {
                loadDataFromDb(true);
            }
        });
        mSearchTool = new TaskSearchTool();
        mEventTypeData = EventConfigManager.getEventTypes(mAct);
    }

    /**
     * Queries and sorts tasks off the UI thread, then refreshes the list, map and search index. A
     * final load after a new server page runs filterTask. The initial non-final load starts the
     * first server request once on a fresh creation. Other loads just end the refresh state.
     */
    public void loadDataFromDb(final boolean isFinalResult) {
        new AsyncTask<Void, Void, List<TaskInfo>>() {

            @Override
            protected List<TaskInfo> doInBackground(Void... params) {
                List<TaskInfo> taskList = null;
                try {
                    taskList = OrmDBUtil.queryMyTrunkTasks(getOrmDBHelper(), "currstatus", mAct, 1000, 4000);

                    if (taskList != null) {
                        // Sorted by TaskInfo's natural order, so list and map show the same order.
                        Collections.sort(taskList);
                    }
                } catch (SQLException e) {
                    LogUtils.e(TAG, "get SQLException when loadDataFromDb", e);
                }

                return taskList;
            }

            @Override
            protected void onPostExecute(List<TaskInfo> taskList) {
                if (taskList != null) {
                    mUnfinishedTasks.clear();
                    mUnfinishedTasks.addAll(taskList);
                    // A separate copy, so later search results that overwrite mUnfinishedTasks do
                    // not change it.
                    mLocalTasks = new ArrayList<TaskInfo>(taskList);
                    mSearchTool.init(mUnfinishedTasks);
                    if (!mIsSearchViewShow) {
                        mTaskAdapter.updateTrunkTasks(mUnfinishedTasks);
                        mTaskMapView.updateTaskMap(mUnfinishedTasks);
                    } else {
                        // In search mode the fresh data is searched again with the current word
                        // and type, rather than shown in full.
                        searchTask(mSearchWord, mSearchType, false);
                    }
                } else {
                    // A null result comes from a database error; the refresh button is enabled so
                    // the user can try again.
                    enableRefresh(true);
                }

                if (isFinalResult) {
                    notifyListView(false);
                    // mNeedCheckoutTask is cleared right after filterTask starts its requests, so
                    // the reload at the end of that chain takes the updateUIAfterLoadDB path.
                    if (mNeedCheckoutTask) {
                        filterTask();
                        mNeedCheckoutTask = false;
                        // This branch returns early, so the update dialog is dismissed here
                        // instead of at the end of the callback.
                        dismissTaskUpdateDialog();
                        return;
                    } else {
                        updateUIAfterLoadDB();
                    }
                } else {
                    notifyListView(true);
                    // Only the first creation triggers the initial server load; the flag is
                    // cleared so later non-final loads do not repeat it.
                    if (mIsFirstCreate) {
                        mIsFirstloadService = true;
                        if (!mIsSearchViewShow) {
                            mIsPullUp = false;
                            mRefreshListView.setRefreshing();
                            enableRefresh(false);
                        }
                        loadDataFromService(null);
                        mIsFirstCreate = false;
                    } else {
                        updateUIAfterLoadDB();
                    }
                }

                dismissTaskUpdateDialog();
            }
        }.execute();
    }

    /**
     * A null time asks for the first page; a pull-up passes mLastTaskTime to fetch the page after
     * it.
     */
    private void loadDataFromService(String time) {
        try {
            mRequestEntity.setEndTime(time);
            mRequestData = JsonUtils.toString(mRequestEntity);
            mTaskAdapter.setIsRefreshing(true);
        } catch (IOException e) {
            LogUtils.e(TAG, "get IOException when parseResponseData", e);
        }

        RequestUtils.getTrunkTaskList(mAct, mRequestData, new TaskResponseHandler());
    }

    private void dismissTaskUpdateDialog() {
        if (mTaskUpdateDialog != null) {
            mTaskUpdateDialog.dismiss();
        }
    }

    /**
     * Success hands the body to ParseTrunksTask, which stores tasks and calls
     * mOnPostExecuteListener. Failure shows an error and still runs a final database load, so the
     * refresh state ends and the list matches the database.
     */
    class TaskResponseHandler extends BaseAsyncHttpHandler {
        @Override
        public void onExtSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String response = JsonHttpResponseHandler.getResponseString(responseBody, getCharset());
            LogUtils.d(TAG, response);
            new ParseTrunksTask(getOrmDBHelper(), mOnPostExecuteListener, mAct).execute(response);
        }

        @Override
        public void onExtFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            String response = JsonHttpResponseHandler.getResponseString(responseBody, getCharset());
            LogUtils.d(TAG, response);
            Utility.showLoadDataError(mAct);

            loadDataFromDb(true);
        }
    }

    /**
     * Callers include delayed runnables and network callbacks, so the isAdded check keeps
     * getString and view updates from running once the fragment is detached. The refresh button
     * and hints show only when enabling while the empty layout is visible; otherwise the loading
     * animation runs.
     */
    private void enableRefresh(boolean enable) {
        if (isAdded()) {
            mRefresh.setEnabled(enable);
            if (enable && mEmptyLayout.getVisibility() != View.GONE) {
                mRefresh.setVisibility(View.VISIBLE);
                mLoadingAnim.stopAnim();
                mHintNoTask.setText(getString(R.string.no_task_refresh_please));
                mHintContactBoss.setVisibility(View.VISIBLE);
            } else {
                mRefresh.setVisibility(View.INVISIBLE);
                mHintNoTask.setText("");
                mHintContactBoss.setVisibility(View.INVISIBLE);
                mLoadingAnim.startAnim();
            }
        }
    }

    /**
     * Ends a load cycle: clears the first-load flag, re-enables refresh and finishes the pull
     * state.
     */
    private void updateUIAfterLoadDB() {
        if (mIsFirstloadService) {
            mIsFirstloadService = false;
        }
        enableRefresh(true);
        completeRefresh();
    }

    private void completeRefresh() {
        // The "no more" toast appears only after a pull-up that returned a short page while the
        // network is up; both flags are then cleared so it shows once.
        if (mIsPullUp && mNeedHint && NetWorkDetectionUtils.checkNetworkAvailable(mAct)) {
            Utility.showToast(mAct, R.string.no_more);
            mIsPullUp = false;
            mNeedHint = false;
        }

        mRefreshListView.onRefreshComplete();
        mTaskAdapter.setIsRefreshing(false);
        // In search mode the list keeps its disabled mode, so the pull mode is not changed there.
        if (mRemoteTasks != null && !mIsSearchViewShow) {
            mRefreshListView.setMode(mRemoteTasks.size() < 20 ? PullToRefreshBase.Mode.PULL_FROM_START
                    : PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * Local tasks missing from the server page (by TaskInfo.equals) may have finished elsewhere.
     * Only a pull-down load that returned fewer than 20 tasks holds the whole list, so only then
     * are tasks checked, and only those with a task time in the last 30 days. For example, a
     * missing task from 10 days ago is queued, one from 40 days ago is not.
     */
    private void filterTask() {
        if (mRemoteTasks != null && mUnfinishedTasks != null) {
            mMayFinishedTasks.clear();

            long currentTime = System.currentTimeMillis();
            for (TaskInfo info : mUnfinishedTasks) {
                if (!mIsPullUp && mRemoteTasks.size() < 20 && !mRemoteTasks.contains(info)
                        && currentTime - info.getLongTaskTime() < ONE_MONTH_MILLSEC) {
                    mMayFinishedTasks.add(info);
                }
            }
            // No task to check means the cycle ends now; otherwise the details requests end with a
            // final reload.
            if (mMayFinishedTasks.size() == 0) {
                updateUIAfterLoadDB();
            } else {
                checkoutUnknownTasks(mMayFinishedTasks);
            }
        } else {
            // With no server page there is nothing to compare against, so only the pull state is
            // finished.
            completeRefresh();
        }
    }

    /**
     * Fetches details one task at a time. Each completion, successful or not, polls the next task,
     * and an empty queue triggers one final database reload. For example, three queued tasks make
     * three sequential requests, then one reload.
     */
    private void checkoutUnknownTasks(final Queue<TaskInfo> mayFinishedTasks) {
        mParseTask = new ParseTaskDetails(getOrmDBHelper(), new ParseTaskDetails.IRequestTaskDetailsListener() {
            @Override
            public void loadDetailsOver(boolean isSuccess) {
                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mayFinishedTasks.size() > 0) {
                            TaskInfo taskInfo = mayFinishedTasks.poll();
                            startRequest(taskInfo);
                        } else {
                            loadDataFromDb(true);
                        }
                    }
                });
            }
        });

        if (mayFinishedTasks.size() > 0) {
            TaskInfo taskInfo = mayFinishedTasks.poll();
            startRequest(taskInfo);
        }
    }

    /**
     * The third argument is passed through unchanged; a null task sends no request.
     */
    private void startRequest(TaskInfo taskInfo) {
        if (taskInfo != null) {
            mParseTask.getTaskDetail(mAct, taskInfo.getTaskId(), 0);
        }
    }

    /**
     * Header labels come from the proxy for the start only, and footer labels from the proxy for
     * the end only, so each direction has its own text.
     */
    private void setStartLabel() {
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

    /**
     * Clears the grid's checked item, then opens the report screen for the chosen event type with
     * no task attached: blank task fields, project "0", the current org root and the current time.
     */
    @Override
    public void onItemClicked(int position) {
        mTypeSelector.setItemChecked(-1);
        EventType eventType = mEventTypeData.get(position);
        Intent intent = new Intent(mAct, DelayReportActivity.class);
        intent.putExtra("taskid", "");
        intent.putExtra("tasktype", "trunktask");
        intent.putExtra("event_type", eventType.getType());
        intent.putExtra("is_open", false);
        intent.putExtra("start_point", "");
        intent.putExtra("end_point", "");
        intent.putExtra("start_time", "");
        intent.putExtra("task_code", "");
        intent.putExtra("end_time", "");
        intent.putExtra("task_time", TimeUtils.getTime());
        intent.putExtra("project_code", "0");
        intent.putExtra("org_root", EntityManager.getOrgRoot(mAct));
        intent.putExtra("show_dialog", true);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is the pull-to-refresh header, so row n maps to task n-1; taps are ignored while a
        // loading dialog is showing.
        if (position > 0) {
            if (!LoadingDialogManager.isShowing()) {
                enterCurrentTaskJudge(position - 1);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each accepted click blocks further clicks for DELAY_CLICK_TIME, so a double tap opens a
        // screen or popup once.
        if (mIsClick) {
            startDisableClickTimer();
            switch (view.getId()) {
                case R.id.main_title_left_btn:
                    Intent intent = new Intent(mAct, TaskAndReportActivity.class);
                    startActivity(intent);
                    break;
                case R.id.title_left_btn:
                    showSearchView(false, false, true);
                    break;

                case R.id.main_title_right_btn:
                    mSearchWindow.show(view);
                    break;

                case R.id.popup_scan:
                    UmengUtils.eventStatistics(mAct, "scan_search_task");
                    startSearchTask(SEARCH_TYPE_SCAN);
                    break;

                case R.id.popup_search:
                    UmengUtils.eventStatistics(mAct, "handle_search_task");
                    startSearchTask(SEARCH_TYPE_INPUT);
                    break;

                case R.id.popup_select_time:
                    AlertDialogManager.showDatePickDialog(mAct, Calendar.getInstance(),
                            new DatePickDialog.OnTimeSelectedListener() {

                                @Override
                                public void onTimeSelected(long time) {
                                    // A picked date switches to time search: the popup closes, the
                                    // text box is hidden by showSearchView, and the time in ms is
                                    // searched as text.
                                    mSearchWindow.dismiss();
                                    mSearchType = SEARCH_TYPE_TIME;
                                    showSearchView(true, false, false);
                                    searchTask(time + "", SEARCH_TYPE_TIME, false);
                                }
                            });
                    break;
                case R.id.update_btn:
                    UmengUtils.eventStatistics(mAct, "click_refresh_task");
                    if (!NetWorkDetectionUtils.checkNetworkAvailable(mAct)) {
                        Utility.showToast(mAct, R.string.net_exception);
                        return;
                    }

                    // mIsPullUp is cleared so this load asks for the first page and
                    // completeRefresh shows no "no more" toast.
                    enableRefresh(false);
                    mIsPullUp = false;
                    loadDataFromService(null);
                    break;

                case R.id.task_around_img_btn:
                    UmengUtils.eventStatistics(mAct, "check_around_event_from_task");

                    Intent webIntent = new Intent(mAct, NoTitleWebActivity.class);
                    webIntent.putExtra("url", "http://service.example/cmt-new/perimeter.html");
                    startActivity(webIntent);
                    break;

                case R.id.create_task_item:
                    getCreateAuthority();
                    break;

                case R.id.task_map_btn:
                    mTaskMapView.show(true);
                    break;

                default:
                    break;

            }
        }
    }

    /**
     * Does nothing without a network. Otherwise it sends a create-authority request for the trunk
     * task module; a success with code 0 and create rights opens the create screen, and every
     * other outcome shows a toast.
     */
    private void getCreateAuthority() {
        if (Utility.isNetEnable(mAct)) {
            CreateAuthorityRequest request = new CreateAuthorityRequest();
            request.setUid(EntityManager.getUserID(mAct));
            request.setModule("trunktask");
            String data = null;
            try {
                data = JsonUtils.toString(request);
            } catch (IOException e) {
                LogUtils.e(TAG, "got IOException when to string authority request", e);
            }
            // An empty payload means serialization failed, so no request is sent.
            if (TextUtils.isEmpty(data)) {
                Utility.showToast(mAct, mAct.getString(R.string.get_authority_fail));
            } else {
                LoadingDialogManager.showLoadingDialog(mAct, mAct.getString(R.string.get_authority));
                RequestUtils.getCreateTaskAuthority(mAct, data, new BaseAsyncHttpHandler() {
                    @Override
                    public void onExtSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onExtSuccess(statusCode, headers, responseBody);
                        LoadingDialogManager.dismissLoading();
                        String response = JsonHttpResponseHandler.getResponseString(responseBody, getCharset());
                        AssistantConfig resultEntity = null;
                        try {
                            resultEntity = JsonUtils.parseResponse(response, AssistantConfig.class);
                        } catch (IOException e) {
                            LogUtils.e(TAG, "catch exception when parse json", e);
                        }

                        if (resultEntity != null && resultEntity.getCode() == 0) {
                            // 判断权限，有权限则打开新建任务页面，否则提示
                            if (resultEntity.getEnableCreate()) {
                                createTask(resultEntity);
                            } else {
                                Utility.showToast(mAct, mAct.getString(R.string.open_authority));
                            }
                        } else {
                            LogUtils.e(TAG, response);
                            Utility.showToast(mAct, mAct.getString(R.string.get_authority_fail));
                        }
                    }

                    @Override
                    public void onExtFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onExtFailure(statusCode, headers, responseBody, error);
                        LoadingDialogManager.dismissLoading();
                        Utility.showToast(mAct, mAct.getString(R.string.get_authority_fail));
                    }
                });
            }
        }
    }

    /**
     * The open version uses its built-in field list; otherwise the server's field config is
     * needed, and without it a toast is shown.
     */
    private void createTask(AssistantConfig resultEntity) {
        if (Utility.isOpenVersion(mAct)) {
            Intent createTask = new Intent(mAct, CreateTaskActivity.class);
            createTask.putParcelableArrayListExtra("ExtraFieldConfigList",
                    CreateTaskFieldManager.getOpenVersionFields(mAct));
            startActivity(createTask);
        } else if (resultEntity.getFieldConfig() != null) {
            Intent createTask = new Intent(mAct, CreateTaskActivity.class);
            createTask.putParcelableArrayListExtra("ExtraFieldConfigList", resultEntity.getFieldConfig());
            startActivity(createTask);
        } else {
            Utility.showToast(mAct, mAct.getString(R.string.get_create_field_fail));
        }
    }

    /**
     * Clears the click flag and sets it back after 200 ms on the Timer thread.
     */
    private void startDisableClickTimer() {
        mIsClick = false;
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                mIsClick = true;
            }
        }, DELAY_CLICK_TIME);
    }

    /**
     * Text search opens the panel with the keyboard. Scan search needs a camera and returns a code
     * through onActivityResult. The popup is dismissed afterwards, except when the camera check
     * fails and returns early.
     */
    private void startSearchTask(int searchType) {
        switch (searchType) {
            case SEARCH_TYPE_INPUT:
                showSearchView(true, true, false);
                break;

            case SEARCH_TYPE_SCAN:
                if (!Utility.isCameraAble()) {
                    Utility.showToast(mAct, getString(R.string.cannot_open_camera));
                    return;
                }

                Intent searchIntent = new Intent(mAct, CaptureActivity.class);
                searchIntent.putExtra("ExtraQRType", 1);
                searchIntent.putExtra("showConfirmDialog", false);
                startActivityForResult(searchIntent, REQUEST_SEARCH_SCAN);
                break;

            default:

                break;
        }

        mSearchWindow.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SEARCH_SCAN:
                // A scan result opens search and runs an exact match with isSkip set, so a single
                // match opens that task directly.
                if (resultCode == android.app.Activity.RESULT_OK && data != null) {
                    showSearchView(true, false, false);
                    String searchWords = data.getExtras().getString("result");
                    searchTask(searchWords, SEARCH_TYPE_SCAN, true);
                }
                break;

            case REQUEST_CODE_SETTING:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    loadDataFromDb(true);
                }
                break;

            case REQUEST_CODE_CURRENT_TASK:
                // Clears the adapter's saved state so state saved before the task screen is not
                // applied again, then reloads the list.
                mTaskAdapter.setSavedInstanceState(null);
                mIsNeedReloadDb = false;
                loadDataFromDb(true);
                break;

            default:
                // Unknown codes go to the adapter; after a view restored from saved state, the
                // first such result also reloads with the update dialog, once.
                mTaskAdapter.onActivityResult(requestCode, resultCode, data);
                if (mIsNeedReloadDb) {
                    showTaskUpdateDialog();
                    loadDataFromDb(true);
                    mIsNeedReloadDb = false;
                }
                break;
        }
    }

    /**
     * The dialog is created once and reused; it is not shown while the activity is finishing, and
     * loadDataFromDb dismisses it.
     */
    private void showTaskUpdateDialog() {
        if (mTaskUpdateDialog == null) {
            mTaskUpdateDialog = Utility.createLoadingDialog(mAct, getString(R.string.updating_data), false);
        }

        if (!mAct.isFinishing() && mTaskUpdateDialog != null) {
            mTaskUpdateDialog.show();
        }
    }

    public boolean isMapShowing() {
        return mTaskMapView.isShowing();
    }

    /**
     * Returns true when the back press was consumed: closing search, or the map handling it; false
     * lets the caller handle it.
     */
    public boolean onBackPressed(boolean isFromBackBtn) {
        boolean result = true;
        if (mIsSearchViewShow) {
            showSearchView(false, false, true);
        } else if (isMapShowing() && mTaskMapView.onBackPressed(true)) {
            // the map view has handled the back press
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        UmengUtils.eventStatistics(mAct, "refresh_task");
        mIsPullUp = false;
        loadDataFromService(null);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        UmengUtils.eventStatistics(mAct, "refresh_task");
        mIsPullUp = true;
        loadDataFromService(mLastTaskTime);
    }

    @Override
    public void onDestroyView() {
        mTaskAdapter.cancelSureDialog();

        // Clears the config cache shared through TrunkTaskConfigManager when the view goes away.
        TrunkTaskConfigManager.getInstance().clearConfig();
        super.onDestroyView();
    }

    @Override
    public long generateId() {
        return ID;
    }

    public void setNearByBtnVisibility(int visibility) {
        mNearbyBtn.setVisibility(visibility);
    }

    /**
     * Only stored here; updateTaskMapTitle reopens the map from it on the next resume.
     */
    public void setIsMapShow(boolean isMapShow) {
        mIsMapShowing = isMapShow;
    }
}
