/*
 * Shows the user's unfinished trunk tasks in a pull-to-refresh list that is filled from the local
 * database and refreshed from the server. loadDataFromDb reads tasks on a background thread into
 * mUnfinishedTasks, which is the list the adapter and the search tool work on. loadDataFromService
 * sends a page request, and TaskResponseHandler hands the response to ParseTrunksTask. The parse
 * listener stores the page and reloads the database, and filterTask then fetches details, one task
 * at a time, for local tasks the server no longer lists before the final reload. Opening a task
 * first makes sure its task config and event config are stored locally, fetching whichever is
 * missing from the server. A search mode moves the same list view into a search panel and filters
 * the cached database result.
 */
package com.bratavik.cmt.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.bratavik.cmt.CmtApplication;
import com.bratavik.cmt.R;
import com.bratavik.cmt.adapter.TrunkTaskAdapter;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.TaskConfigGroup;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.entity.EventConfigEntity;
import com.bratavik.cmt.entity.ProjectEventConfigEntity;
import com.bratavik.cmt.entity.ProjectEventConfigResponseEntity;
import com.bratavik.cmt.entity.RequestTasksEntity;
import com.bratavik.cmt.entity.TaskConfigResponseEntity;
import com.bratavik.cmt.entity.UserInfoEntity;
import com.bratavik.cmt.net.BaseAsyncHttpHandler;
import com.bratavik.cmt.receiver.NetBroadcastReceiver;
import com.bratavik.cmt.services.CoreService;
import com.bratavik.cmt.services.RequestQueueService;
import com.bratavik.cmt.util.AlertDialogManager;
import com.bratavik.cmt.util.BaiduPushUtils;
import com.bratavik.cmt.util.ConfigsUtil;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.EventConfigManager;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LocalNotificationUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.NetWorkDetectionUtils;
import com.bratavik.cmt.util.ParseTaskDetails;
import com.bratavik.cmt.util.ParseTrunksTask;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.SaveTaskUtil;
import com.bratavik.cmt.util.TaskSearchTool;
import com.bratavik.cmt.util.ThemeManager;
import com.bratavik.cmt.util.TimeUtils;
import com.bratavik.cmt.util.UmengUtils;
import com.bratavik.cmt.util.Utility;
import com.bratavik.cmt.view.ClearableEditText;
import com.bratavik.cmt.view.CustomAlertDialog;
import com.bratavik.cmt.view.LoadingView;
import com.bratavik.cmt.view.MainMenuFragment;
import com.bratavik.cmt.view.TitlePopupWindow;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * Acts as its own click listener, item-click listener and two-direction refresh listener, so all
 * title buttons, popup entries, list rows and pull gestures come back to methods of this class.
 */
public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener ,AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>{
    private static final  String TAG="MainActivity";
    public static final String EXTRA_BOOLEAN_SHOW_SEARCH = "isShowSearch";
    /**
     * Request codes handled by onActivityResult; any other code is forwarded to the adapter in its
     * default branch.
     */
    private static final int REQUEST_CODE_CURRENT_TASK = 100;
    private static final int REQUEST_CODE_SETTING = 101;
    private static final int REQUEST_SEARCH_SCAN = 102;
    /**
     * Search types accepted by startSearchTask: typed input or a QR scan through CaptureActivity.
     */
    private static final int INPUT_SEARCH = 0;
    private static final int SCAN_SEARCH =1;
    /**
     * Window in milliseconds for the double back press that exits: a second press within 2000 ms
     * of the first closes the activity.
     */
    private static final int CLICK_TIME_INTERVAL = 2000;
    private static final String SAVE_STATE_IS_FIRST_LOAD_CREATE = "SAVE_STATE_Is_FIRST_LOAD_CREATE";
    /**
     * 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, i.e. three days; showAdvertDialog waits at least
     * this long between two showings.
     */
    public static final long THREE_DAY_MILLSEC = 259200000l;
    /**
     * Ten times three days = 2,592,000,000 ms (30 days); filterTask only re-checks local tasks
     * whose task time is younger than this.
     */
    public static final long ONE_MONTH_MILLSEC = THREE_DAY_MILLSEC * 10l;
    /**
     * After a handled click, further clicks are ignored for 200 ms (see startDisableClickTimer).
     */
    private static final long DELAY_CLICK_TIME = 200l;
    /**
     * The search view is shown first and the keyboard 150 ms later, from a timer task.
     */
    private static final long SHOW_SOFTINPUT_DELAY = 150l;
    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate and initView to restore
     * search mode.
     */
    private static final String KEY_IS_SHOW_SEARCHVIEW = "KeyIsShowSearchView";
    private static final String KEY_SEARCH_WORD = "KeySearchWord";
    private static final String NAME_MAINACTIVITY_MSG = "NameMainactivityMsg";
    private static final String KEY_IS_SCANQR_SEARCH = "KeyIsScanQrSearch";
    private NetBroadcastReceiver mReceiver;
    private long mExitTime;
    private Dialog mLoadingDialog;
    private TitlePopupWindow mSearchWindow;
    private PullToRefreshListView mRefreshListView;
    private TrunkTaskAdapter mTaskAdapter;
    private View mReminder;
    private TextView mTitleName;
    private TextView mRefresh;
    private View mEmptyLayout;
    /**
     * Reused for every task-list request: updateRequestData sets its fixed filters once, and
     * loadDataFromService only changes the end time before serializing it.
     */
    private RequestTasksEntity mRequestEntity = new RequestTasksEntity();
    private String mRequestData;
    private View mTitleMsgCuingIcon;
    private LoadingView mLoadingAnim;
    private TextView mHintNoTask;
    private TextView mHintContactBoss;
    /**
     * The list the adapter shows; the same instance is cleared and refilled in place by database
     * loads and by searches, never replaced, so the adapter and search tool keep working on it.
     */
    private List<TaskInfo> mUnfinishedTasks;
    private Animation mAlphaAnimation;
    private String mLastTaskTime;
    /**
     * Last page parsed from the server; a size below 20 is read as the final page, which decides
     * the list's pull modes and whether filterTask may flag tasks.
     */
    private ArrayList<TaskInfo> mRemoteTasks;
    private OrmDBHelper mOrmDBHelper;
    /**
     * Local tasks waiting for a detail request; checkoutUnknownTasks drains it one task per
     * response.
     */
    private Queue<TaskInfo> mMayFinishedTasks = new LinkedList<TaskInfo>();
    private ParseTaskDetails mParseTask;
    /**
     * Set when a server page parsed to a non-null list, so the next final database load runs
     * filterTask once and then clears it.
     */
    private boolean mNeedCheckoutTask = false;
    // 标识是否因上啦操作去刷新
    private boolean mIsPullUp=false;
    /**
     * True when the last page held fewer than 20 tasks; completeRefresh then shows the "no more"
     * toast once after a pull-up.
     */
    private boolean mNeedHint=false;
    private Timer mTimer;
    private MainMenuFragment mMenuFrag;
    /**
     * Set when the first database load on a fresh start triggers the first server load;
     * updateUIAfterLoadDB consumes it once.
     */
    private boolean mIsFirstloadService = false;
    private SlidingMenu mSlidingMenu;
    /**
     * True only on a fresh creation (or restored from the saved flag); the first non-final
     * database load uses it to start the first server request, then it is cleared.
     */
    private boolean mIsFirstCreate = false;
    private boolean mIsFromPush = false;
    private View mMsgCuingIcon;
    /**
     * Blocks a second CurrentTaskActivity launch while one is starting; onResume sets it back to
     * true.
     */
    private boolean mIsItemEnable = true;
    private Dialog mTaskUpdateDialog;
    private View mSearchBg;
    private ClearableEditText mInputEt;
    private String mSearchWord;
    /**
     * Results of the latest search; copied into mUnfinishedTasks by searchTask.
     */
    private List<TaskInfo> mSearchTasks=new ArrayList<TaskInfo>();
    private boolean mIsSearchViewShow = false;
    private View mSearchView;
    private ViewGroup mContentListGroup;
    private ViewGroup mSearchListViewGroup;
    private TaskSearchTool mSearchTool;
    private View mNewMsgHint;
    /**
     * Copy of the last successful database result, used to restore the full list when leaving
     * search mode, because searches overwrite mUnfinishedTasks.
     */
    private List<TaskInfo> mLocalTasks;
    /**
     * Whether the current search came from a QR scan; it selects exact matching when the search is
     * re-run after a database reload.
     */
    private boolean mIsScanQr=false;
    private boolean mIsDayModel;
    /**
     * Runs when ParseTrunksTask has finished with a server response; it records the page and
     * starts the final database reload that may reconcile local tasks.
     */
    private ParseTrunksTask.OnPostExecuteListener mOnPostExecuteListener = new ParseTrunksTask.OnPostExecuteListener(){
        @Override
        public void onPostExecute(String lastTaskTime,
                ArrayList<TaskInfo> taskInfos) {
            mLastTaskTime = lastTaskTime;
            mRemoteTasks = taskInfos;
            // A null list means the response could not be used, so no reconciliation is scheduled;
            // e.g. 12 tasks set mNeedHint true, 20 tasks set it false.
            if(taskInfos!=null){
                mNeedCheckoutTask = true;
                mNeedHint = taskInfos.size() <20 ? true : false;
            }
            
            // The refresh button is re-enabled 2 seconds later whatever the reload finds.
            mLoadingAnim.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    enableRefresh(true);
                }
            }, 2000);
            // Final reload; with mNeedCheckoutTask set, its callback runs filterTask instead of
            // finishing the refresh directly.
            loadDataFromDb(true);
            LocalNotificationUtils.clearNewTaskNotification(MainActivity.this);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout inflates with it; mIsDayModel
        // records the mode so onResume can detect a change made elsewhere.
        setTheme(ThemeManager.getInstance(this).getCurrentNoTitleTheme());
        mIsDayModel = ThemeManager.getInstance(this).isDayModel();
        setContentView(R.layout.layout_content);
        mLoadingDialog = Utility.createLoadingDialog(this,getString(R.string.load), false);
        mLoadingDialog.setCancelable(false);
        // Automatic page statistics are off; onResume and onPause start and finish view statistics
        // explicitly.
        UmengUtils.setIsAutoStatistics(false);
        // A fresh start will trigger a first server load; a recreated activity instead sets
        // mIsNeedReloadDb so the first forwarded activity result reloads the database.
        if(savedInstanceState == null){
            mIsFirstCreate = true;
        }else{
            mIsNeedReloadDb = true;
            mIsScanQr = savedInstanceState.getBoolean(KEY_IS_SCANQR_SEARCH, false);
        }
        // Order matters: initData creates the adapter and database helper that initView attaches
        // to the list, and checkAndLoadData needs the views built by initView.
        initSlidingMenu(savedInstanceState);
        initData(savedInstanceState);
        initView(savedInstanceState);
        checkAndLoadData();
        startServices();
        showAdvertDialog();
    }
    /**
     * Shows a promotional dialog at most once every three days and only while the current time is
     * not past a fixed limit; the preference holds the last showing time, 0 meaning never shown.
     * Example: last shown two days ago, nothing happens; shown four days ago, it is shown again
     * and the time updated.
     */
    private void showAdvertDialog(){
        String key = "advert_time";
        long lastTimestamp = PrefUtils.getLongPreferences(this,"cmt_prefs",key,0l);
        long timestamp = System.currentTimeMillis();
        long limitTimestamp = TimeUtils.str2Long("2016-01-01 00:00:00");      
        if(lastTimestamp == 0l || timestamp - lastTimestamp >= THREE_DAY_MILLSEC){
            if(timestamp <= limitTimestamp){
                // The time is stored before the dialog is shown, so even a dismissed dialog counts
                // as shown for the next three days.
                PrefUtils.setLongPreferences(this, "cmt_prefs", key, timestamp);
                View view = LayoutInflater.from(this).inflate(R.layout.limited_time_activity_dialog, null, false);
                CustomAlertDialog dialog = AlertDialogManager.showSingleDialog(this, view);
                View enterBtn = view.findViewById(R.id.advert_text);
                // The dialog's text opens a web page in CommonWebActivity and then closes the
                // dialog.
                enterBtn.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this, CommonWebActivity.class);
                        intent.putExtra("url", "http://tp.sojump.cn/jq/6552372.aspx");
                        intent.putExtra("title", getString(R.string.limited_time_activity));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkIsFromPush(intent);
        checkIsResetTask(intent);
        if(intent.getBooleanExtra(EXTRA_BOOLEAN_SHOW_SEARCH, false))
            showSearchView(false,false,true);
    }

    /**
     * An intent carrying needRefresh and a non-empty KeyTaskId shows a reset dialog for that task;
     * the database scan in checkoutResetTaskSelf runs in every case, even for a null intent.
     */
    private void checkIsResetTask(Intent intent) {
        if(intent != null){
            boolean isResetTask = intent.getBooleanExtra("needRefresh", false);
            if(isResetTask){
                String taskId = intent.getStringExtra("KeyTaskId");
                if(!TextUtils.isEmpty(taskId)){
                    AlertDialogManager.showTaskResetDialog(this, mOrmDBHelper, taskId);
                }
            }
        }
        checkoutResetTaskSelf();
    }
    /**
     * Queries tasks with the argument -1000 off the main thread and shows one reset dialog per
     * returned task on the main thread; a query failure yields null and no dialog.
     */
    private void checkoutResetTaskSelf(){
        new AsyncTask<Void, Void, List<TaskInfo>>(){

            @Override
            protected List<TaskInfo> doInBackground(Void... params) {
                List<TaskInfo> tasks = null;
                try {
                    tasks  = OrmDBUtil.queryMyTrunkTasks(mOrmDBHelper,-1000);
                } catch (SQLException e) {
                    LogUtils.e(TAG, "get SQLException when queryMyTrunkTasks", e);
                }
                return tasks;
            }
            
            @Override
            protected void onPostExecute(List<TaskInfo> tasks) {
                if(tasks != null && tasks.size() > 0){
                    for(TaskInfo task : tasks){
                        AlertDialogManager.showTaskResetDialog(MainActivity.this, mOrmDBHelper, task.getTaskId());
                    }
                }
            }
            
        }.execute();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Lets rows open tasks again after returning from CurrentTaskActivity.
        mIsItemEnable = true;
        // Reloads only when the list already holds tasks; an empty list is left to the regular
        // load path.
        if(mUnfinishedTasks != null && mUnfinishedTasks.size() >0){
        	loadDataFromDb(true);
        }
        CmtApplication.sApplication.setCurrentActivity(this);
        // The day/night mode was changed while this screen was hidden, so the activity is
        // recreated to apply the new theme.
        if(mIsDayModel!=ThemeManager.getInstance(this).isDayModel()){
            setTheme(ThemeManager.getInstance(this).getCurrentNoTitleTheme());
            recreate();
        }
        UmengUtils.startViewStatistics("MainActivity");
        UmengUtils.startViewStatistics(this);
        // The refresh_main flag is cleared before use so it triggers a single server reload; in
        // search mode only the spinner is skipped and the request is still sent.
        boolean isRefresh = PrefUtils.getBooleanPreferences(this, "BAIDU_KEY_SETTING", "refresh_main", false);
        if(isRefresh){
            PrefUtils.setBooleanPreferences(this, "BAIDU_KEY_SETTING", "refresh_main",false);
            // 在查询状态下不下载数据
            if(!mIsSearchViewShow)
            {
                // 仿下啦刷新
                mRefreshListView.setRefreshing();
                mIsPullUp=false;
                enableRefresh(false);
            }
            loadDataFromService(null);
        }
        updateShowMsgCuing();
        // Shows the network reminder when offline; a later connection change is handled by the
        // receiver registered in initView.
        if (!NetWorkDetectionUtils.checkNetworkAvailable(this)) {
            mReminder.setVisibility(View.VISIBLE);
        }
        // Shows the new-message hint when the database holds unread messages; on a query error the
        // hint keeps its current visibility.
        try {
            if(OrmDBUtil.hasUnReadMsg(mOrmDBHelper)){
                mNewMsgHint.setVisibility(View.VISIBLE);
            }else{
                mNewMsgHint.setVisibility(View.GONE);
            }
        } catch (SQLException e) {
            LogUtils.e(TAG, "got SQLException when hasUnReadMsg", e);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        UmengUtils.finishViewStatistics("MainActivity");
        UmengUtils.finishViewStatistics(this);
    }
    /**
     * A null intent leaves the previous mIsFromPush value untouched.
     */
    private void checkIsFromPush(Intent intent){
        if(intent != null){
            mIsFromPush = intent.getBooleanExtra("is_from_push", false);
        }
    }

    public void initView(Bundle savedInstanceState)
    {
        mTitleName = (TextView) findViewById(R.id.main_title_name);
        findViewById(R.id.main_title_left_btn).setOnClickListener(this);
        findViewById(R.id.main_title_right_btn).setOnClickListener(this);
        mTitleMsgCuingIcon = findViewById(R.id.title_icon_cuing);
        mEmptyLayout = findViewById(R.id.empty_layout);
        mRefresh = (TextView) findViewById(R.id.update_btn);
        mRefresh.setOnClickListener(this);
        findViewById(R.id.reminder_close).setOnClickListener(this);
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.task_list);
        // mTaskAdapter must already exist here, which is why initData runs before initView.
        mRefreshListView.setAdapter(mTaskAdapter);
        mRefreshListView.setOnItemClickListener(this);
        mRefreshListView.setOnRefreshListener(this);
        // Both pull directions start enabled; completeRefresh narrows this to pull-down only once
        // a short last page has been seen.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mReminder = findViewById(R.id.net_reminder);
        // The receiver toggles mReminder on network changes and is unregistered in onDestroy.
        mReceiver = NetBroadcastReceiver.registerReceiver(this, mReminder);
        mLoadingAnim = (LoadingView) findViewById(R.id.loading_anim);
        mLoadingAnim.setLoadingText(getString(R.string.loading));
        mHintNoTask = (TextView) findViewById(R.id.empty_text);
        mHintContactBoss = (TextView) findViewById(R.id.hint_contact_boss);
        mHintContactBoss.setVisibility(View.VISIBLE);
        mAlphaAnimation = AnimationUtils.loadAnimation(this, R.anim.path_point_alpha);
        // The fade plays once each time notifyListView asks for it.
        mAlphaAnimation.setRepeatCount(0);
        mNewMsgHint = findViewById(R.id.new_msg_hint);
        mSearchBg = findViewById(R.id.search_bg);
        // The popup's scan and search entries are routed to onClick through this activity; the
        // callback dims the background while the popup is open.
        mSearchWindow = new TitlePopupWindow(this, this, new TitlePopupWindow.onSearchShowListener() {
            
            @Override
            public void showWindow(boolean isShow) {
                mSearchBg.setVisibility(isShow?View.VISIBLE:View.GONE);
            }
        });
        mContentListGroup = (ViewGroup) findViewById(R.id.content_list_group);
        mSearchView = findViewById(R.id.search_view);
        mSearchListViewGroup = (ViewGroup) findViewById(R.id.list_viewGroup);
        // Consumes every touch on the search view so taps do not fall through to views behind it.
        mSearchView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ((TextView)findViewById(R.id.title_name)).setText(R.string.find_task);
        findViewById(R.id.title_left_btn).setOnClickListener(this);
        mInputEt = (ClearableEditText) findViewById(R.id.search_word);
        mInputEt.setEtImeOptions(EditorInfo.IME_ACTION_DONE);
        mInputEt.setOnInputTextChangedListener(new ClearableEditText.OnInputTextChangedListener() {
            
            @Override
            public void onInputTextChanged(CharSequence charSequence) {
                // Each edit re-runs a non-QR search without auto-opening a result.
                searchTask(charSequence.toString(),false,false);
            }
        });
        setStartLabel();
        setEndLabel(R.string.load_more, R.string.load_more, R.string.is_loading);
        // Restores search mode after recreation without popping the keyboard, and puts the saved
        // word back into the field.
        if(savedInstanceState!=null&&savedInstanceState.getBoolean(KEY_IS_SHOW_SEARCHVIEW, false)){
            showSearchView(true,false,false);
            mSearchWord = savedInstanceState.getString(KEY_SEARCH_WORD);
            mInputEt.setText(mSearchWord);
            mInputEt.resetSelection();
        }
    }
    private void initSlidingMenu(Bundle savedInstanceState){
        setBehindContentView(R.layout.menu_frame);
        // On a fresh start the menu fragment is created and committed; after recreation the
        // fragment manager has restored it, so it is looked up and given this activity again.
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            mMenuFrag = MainMenuFragment.newInstance(this);
            t.replace(R.id.menu_frame, mMenuFrag);
            t.commitAllowingStateLoss();
        } else {
            mMenuFrag = (MainMenuFragment) this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
            mMenuFrag.setMainAct(this);
        }
        // customize the SlidingMenu
        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        mSlidingMenu.setShadowDrawable(R.drawable.shadow);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        mSlidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.setEnabled(false);
    }
    /* initialize the data */
    private void initData(Bundle savedInstanceState)
    {
        CmtApplication.sApplication.addActivity(this);
        mOrmDBHelper = OpenHelperManager.getHelper(this, OrmDBHelper.class);
        mUnfinishedTasks = new ArrayList<TaskInfo>();
        mTaskAdapter = new TrunkTaskAdapter(this, false,true);
        mTaskAdapter.setSavedInstanceState(savedInstanceState);
        // Any task state change reported by the adapter triggers a final database reload.
        mTaskAdapter.setOnTaskStateChangedListener(new TrunkTaskAdapter.OnTaskStateChangedListener() {
            
            @Override
            public void onTaskStateChanged() {
                loadDataFromDb(true);
            }
        });
        mSearchTool = new TaskSearchTool();
    }

    /**
     * 此方法是专门用于checkout data
     */
    private void checkAndLoadData() {
        // Request fields are set before loadDataFromDb(false), because that load's callback may
        // send the first server request on a fresh start.
        checkIsFromPush(getIntent());
        checkIsResetTask(getIntent());
        updateRequestData();
        // Starts the loading animation and disables the refresh button until the first results
        // arrive.
        enableRefresh(false);
        loadDataFromDb(false);
    }

    /**
     * Stores the menu's message icon and applies the current new-message state to it right away.
     */
    public void setMsgCuingIcon(View icon){
        this.mMsgCuingIcon = icon;
        updateShowMsgCuing();
    }
    /**
     * 更新消息提醒图标
     */
    private void updateShowMsgCuing(){
        if(mMsgCuingIcon != null){
            UserInfoEntity userInfo = EntityManager.getUser(this);
            if(userInfo != null){
                boolean hasNewMsg = PrefUtils.getBooleanPreferences(this, "cmt_prefs", "has_new_msg_key"+userInfo.getUserId(), false);
                if(hasNewMsg){
                    mMsgCuingIcon.setVisibility(View.VISIBLE);
                    mTitleMsgCuingIcon.setVisibility(View.VISIBLE);
                }else{
                    mMsgCuingIcon.setVisibility(View.GONE);
                    mTitleMsgCuingIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setStartLabel()
    {
        // The (true, false) proxy addresses only the header shown when pulling down.
        ILoadingLayout startLabel = mRefreshListView.getLoadingLayoutProxy(true, false);
        startLabel.setPullLabel(getString(R.string.pull_to_refresh));
        startLabel.setReleaseLabel(getString(R.string.release_to_refresh));
        startLabel.setRefreshingLabel(getString(R.string.is_refreshing));
    }

    private void setEndLabel(int pullLable, int releaseLabel, int refreshingLabel)
    {
        // The (false, true) proxy addresses only the footer used for loading more.
        ILoadingLayout labels = mRefreshListView.getLoadingLayoutProxy(false, true);
        labels.setPullLabel(getString(pullLable));
        labels.setReleaseLabel(getString(releaseLabel));
        labels.setRefreshingLabel(getString(refreshingLabel));
    }

    /**
     * Sets the filters shared by all task-list requests: unfinished tasks, default page size and
     * the other fixed flags; only the end time varies per request.
     */
    private void updateRequestData()
    {
        mRequestEntity.setIsNeedPoint(1);
        mRequestEntity.setCheckType(RequestTasksEntity.CHECK_TYPE_UNFINISHED);
        mRequestEntity.setIsEvent(0);
        mRequestEntity.setLimitNum(RequestTasksEntity.DEFAULT_ITEMS);
        mRequestEntity.setIsCrago(1);
    }

    /**
     * A null time asks for the newest page (first load, button, pull-down); pull-up passes
     * mLastTaskTime to load the next page. If serialization throws, the previously serialized
     * mRequestData is what gets sent.
     */
    private void loadDataFromService(String time)
    {
        try {
            mRequestEntity.setEndTime(time);
            mRequestData = JsonUtils.toString(mRequestEntity);
            mTaskAdapter.setIsRefreshing(true);
        } catch (IOException e) {
            LogUtils.e(TAG, "get IOException when parseResponseData", e);
        }
        RequestUtils.getTrunkTaskList(this, mRequestData, new TaskResponseHandler());
    }

    private void startCurrentTaskAct(int index)
    {
        // The index refers to mUnfinishedTasks, which holds the search results while search mode
        // is active.
        TaskInfo task = mUnfinishedTasks.get(index);
        startCurrentTaskAct(task);
    }
    /**
     * 如果任务对应的任务配置和事件配置都存在,则直接跳转到CurrentTaskActivity,
     * 否则先向服务器请求缺少的配置,保存后再跳转.
     */
    public void startCurrentTaskAct(TaskInfo task) {
        // Opens the task only when both configs are stored; a missing task config is fetched
        // first, which chains into fetching the event config, and a query error only logs and
        // opens nothing.
        try {
            TaskConfigGroup taskConfigGroup = OrmDBUtil
                    .queryTaskConfigGroupBy(mOrmDBHelper, task.getProjectCode(),
                            task.getTaskType(), task.getOrgRoot());
            ProjectEventConfigEntity eventCofigEntity = null;
            if (taskConfigGroup != null) {
                eventCofigEntity = EventConfigManager
                        .getEventConfigEntityByProject(this, String.valueOf(taskConfigGroup.getProjectCode()), taskConfigGroup.getOrgRoot());
            }
          
            if (taskConfigGroup == null) {
                getTaskConfigFromServer(task);
            } else if (eventCofigEntity == null) {
                getEventConfigForProject(task, taskConfigGroup.getProjectName());
            } else {
                startCurrentActivity(task, taskConfigGroup.getProjectName());
            }
        } catch (SQLException e) {
            LogUtils.e(TAG, "got SQLException when queryTaskConfigGroupBy", e);
        }
    }
    
    /**
     * mIsItemEnable lets one launch through until onResume resets it; the result returns as
     * REQUEST_CODE_CURRENT_TASK, which reloads the database.
     */
    private void startCurrentActivity(TaskInfo task,String projectName){
        if(mIsItemEnable){
            mIsItemEnable =false;
            Intent i = new Intent(this, CurrentTaskActivity.class);
            i.putExtra("KeyTaskId", task.getTaskId());
            i.putExtra("projectName", projectName);
            startActivityForResult(i, REQUEST_CODE_CURRENT_TASK);
            mTaskAdapter.cancelSureDialog();
        }
    }
    /**
     * 通过任务的projectCode和tasktype从服务器获取该任务的任务配置表,
     * 保存成功后继续获取该项目的事件配置.
     */
    private void getTaskConfigFromServer(final TaskInfo task) {
        // Replaces mLoadingDialog with a new, non-cancelable one that stays open through the
        // event-config request that follows on success.
        mLoadingDialog = Utility.createLoadingDialog(this,
                getString(R.string.load), false);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();
        RequestUtils.getTaskConfigByOrgRoot(this, task.getOrgRoot(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    final byte[] responseBody) {
                // A response that fails to parse leaves entity null, so null data is saved and the
                // save callback reports failure.
                final String data = new String(responseBody);
                TaskConfigResponseEntity entity = null;
                try {
                    entity = JsonUtils.parse(data, TaskConfigResponseEntity.class);
                } catch (IOException e) {
                    LogUtils.e(TAG, "got IOException when parse result entity", e);
                }
                ConfigsUtil.saveSingleTaskStatusConfig(MainActivity.this, entity == null ? null : entity.getData(), mOrmDBHelper,
                        new SaveTaskUtil.OnConfigSaveFinishedListener() {
                            @Override
                            public void onSaveFinish(Object obj) {
                                if (obj != null
                                        && obj instanceof TaskConfigGroup) {
                                    final TaskConfigGroup finalConfig = (TaskConfigGroup) obj;
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Rows are refreshed against the newly saved config;
                                            // the dialog stays open because
                                            // getEventConfigForProject reuses a showing dialog.
                                            mTaskAdapter.updateTrunkTasks(mUnfinishedTasks);
                                            getEventConfigForProject(task,finalConfig.getProjectName());
                                        }
                                    });

                                } else {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            mLoadingDialog.dismiss();
                                            Toast.makeText(MainActivity.this,
                                                    R.string.get_task_info_failed,Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    });
                                }
                            }
                        });
            }
        
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                // A network failure ends the flow here with a toast and closes the dialog.
                Toast.makeText(MainActivity.this,
                        R.string.get_task_info_failed, Toast.LENGTH_SHORT).show();
                mLoadingDialog.dismiss();
            }
        });
    }
    private void getEventConfigForProject(final TaskInfo task,final String projectName) {
        // Reuses the dialog when the task-config step left it open; otherwise a new one is shown.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog = Utility.createLoadingDialog(this,
                    getString(R.string.load), false);
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.show();
        }
        RequestUtils.getProjectEventConfig(MainActivity.this, EventConfigManager.getSavedMd5(MainActivity.this, task.getOrgRoot()),
                task.getOrgRoot(), 10000, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] data) {
                        // Stored event config for this org root is cleared before parsing, so a
                        // reply without usable config leaves none stored and the next open fetches
                        // again.
                        EventConfigManager.clearEventConfig(MainActivity.this, task.getOrgRoot());
                        String result = new String(data);
                        boolean isSuccess = false;
                        try {
                            ProjectEventConfigResponseEntity entity = JsonUtils
                                    .parse(result,ProjectEventConfigResponseEntity.class);
                            if (entity != null && entity.getData() != null
                                    && entity.getData().getEventConfig() != null) {
                                List<ProjectEventConfigEntity> projects = entity.getData().getEventConfig();
                                // Every project entry with a non-null event list is saved; one
                                // saved entry is enough to open the task.
                                for(ProjectEventConfigEntity item:projects){
                                    List<EventConfigEntity> dataList = item.getEventConfig();
                                    if(dataList!=null){
                                        EventConfigManager.saveProjectConfig(MainActivity.this, item);
                                        isSuccess = true;
                                    }
                                }
                            }
                            if(isSuccess){
                                startCurrentActivity(task, projectName);
                            }else{
                                Toast.makeText(MainActivity.this,
                                        R.string.get_task_info_failed,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException e) {
                            LogUtils.e(TAG, "catch IOException in getEventConfigForProject", e);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        mLoadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable error) {
                        LogUtils.e(TAG, "failure network when get eventConfig", error);
                        Toast.makeText(MainActivity.this,
                                R.string.get_task_info_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /*
     * Item click listener
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        // Position 0 is the pull-to-refresh header, so row position 3 opens
        // mUnfinishedTasks.get(2); clicks are ignored while the loading dialog is showing.
        if (position > 0 && !mLoadingDialog.isShowing())
        {
            startCurrentTaskAct(position - 1);
        }
    }

    /**
     * Click listener
     */
    private boolean mIsClick=true;
    @Override
    public void onClick(View v)
    {
        if(mIsClick){
            startDisableClickTimer();
            switch (v.getId())
            {
                case R.id.title_left_btn:
                    // The search title's back button leaves search mode and restores the full
                    // list.
                    showSearchView(false,false, true);
                    break;
                case R.id.reminder_close:// hide the reminder text
                    hideReminder();
                    break;
                case R.id.update_btn:// Refresh data
                    UmengUtils.eventStatistics(this,"click_refresh_task");
                    // Without a network only a toast is shown; otherwise the spinner starts and
                    // the newest page is requested as a pull-down load.
                    if (!NetWorkDetectionUtils.checkNetworkAvailable(this)) {
                        Utility.showToast(this,R.string.net_exception);
                        break;
                    }
                    enableRefresh(false);
                    mIsPullUp=false;
                    loadDataFromService(null);
                    break;
                case R.id.call:
                    UmengUtils.eventStatistics(this,"contact_service");
                    Utility.callCustomerService(this, "4000000000");
                    break;
                case R.id.main_title_left_btn:
                    UmengUtils.eventStatistics(this,"click_sliding_menu");
                    mSlidingMenu.toggle();
                    break;
                case R.id.feedback:
                    startActivity(TakePictureActivity.class);
                    break;
                case R.id.setting:
                    startActivityForResult(new Intent(this, SettingActivity.class),REQUEST_CODE_SETTING);
                    break;
                case R.id.task_history:
                    startActivity(TaskAndReportActivity.class);
                    break;
                case R.id.main_title_right_btn:
                    // The popup's entries come back to this method as popup_scan and popup_search.
                    mSearchWindow.show(v);
                    break;
                case R.id.popup_scan:
                    UmengUtils.eventStatistics(this,"scan_search_task");
                    startSearchTask(SCAN_SEARCH);
                    break;
                case R.id.popup_search:
                    UmengUtils.eventStatistics(this,"handle_search_task");
                    startSearchTask(INPUT_SEARCH);
                    break;
            }
        }
    }
    /**
     * The flag is reset from the Timer's own thread after DELAY_CLICK_TIME; the same Timer also
     * schedules the delayed keyboard in showSearchView.
     */
    private void startDisableClickTimer(){
        mIsClick = false;
        if(mTimer==null){
            mTimer = new Timer();
        }
        TimerTask task = new TimerTask() {
            
            @Override
            public void run() {
                mIsClick = true;
            }
        };
        mTimer.schedule(task, DELAY_CLICK_TIME);
    }
    /**
     * Typed search opens the search view with the keyboard; scan search checks the camera and
     * waits for the code in onActivityResult. An unavailable camera returns before the popup is
     * dismissed.
     */
    private void startSearchTask(int type){
        switch (type) {
            case INPUT_SEARCH:
                showSearchView(true,true,false);
                break;
            case SCAN_SEARCH:
                if (!Utility.isCameraAble())
                {
                    Utility.showToast(this,getString(R.string.cannot_open_camera));
                    return;
                }
                Intent searchIntent = new Intent(MainActivity.this, CaptureActivity.class);
                searchIntent.putExtra("ExtraQRType",1);
                searchIntent.putExtra("showConfirmDialog",false);
                startActivityForResult(searchIntent, REQUEST_SEARCH_SCAN);
                break;
        }
        mSearchWindow.dismiss();
    }

    /**
     * Strips backslashes and spaces, e.g. "AB 12\3" becomes "AB123"; QR codes are matched exactly,
     * typed text loosely, and an empty term shows an empty list while mSearchWord keeps its last
     * non-empty value.
     */
    private void searchTask(String searchNo,boolean isQr,boolean needStartAnyWay){
        mIsScanQr = isQr;
        if(searchNo!=null){
            searchNo = searchNo.replaceAll("\\\\", "");
            searchNo = searchNo.replaceAll(" ", "");
        }
        if(!TextUtils.isEmpty(searchNo)){
            mSearchWord = searchNo;
            if(isQr){
                mSearchTasks = mSearchTool.searchAccurateTasks(searchNo);
            }else{
                mSearchTasks = mSearchTool.searchTasks(searchNo);
            }
        }else{
            mSearchTasks.clear();
        }
        // Results overwrite the shown list; mLocalTasks still holds the database copy for leaving
        // search mode.
        mUnfinishedTasks.clear();
        mUnfinishedTasks.addAll(mSearchTasks);
        mTaskAdapter.updateTrunkTasks(mUnfinishedTasks);
        // Only a scan asks to act on the result: no match shows a toast and leaves search, exactly
        // one match opens it and closes search without a reload, and several matches stay listed.
        if(isQr&&needStartAnyWay){
            if(mUnfinishedTasks.size()==0){
                Utility.showToast(this, getString(R.string.not_found_task));
                showSearchView(false,false,true);
            }else if(mUnfinishedTasks.size()==1){
            	startCurrentTaskAct(0);
                showSearchView(false,false,false);
            }
        }
    }
    /**
     * Moves the single list view between the normal and search containers; both are emptied first
     * because a view that still has a parent cannot be added to another group.
     */
    private void showSearchView(boolean isShow,boolean isShowInput,boolean isRefreshDb)
    {
        mIsSearchViewShow = isShow;
        mTaskAdapter.setIsShowSearchView(isShow);
        mSearchView.setVisibility(isShow?View.VISIBLE:View.GONE);
        mSearchListViewGroup.removeAllViews();
        mContentListGroup.removeAllViews();
        if(isShow){
            // Entering search stops any running refresh, disables pulling and empties the adapter
            // until a search fills it.
            mRefreshListView.onRefreshComplete();
            mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            mTaskAdapter.clear();
            mSearchListViewGroup.addView(mRefreshListView);
            // show the soft input a little later, after the search view is shown
            if(isShowInput){
                if(mTimer==null){
                    mTimer = new Timer();
                }
                TimerTask task =  new TimerTask() {
                    
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                mInputEt.showSoftInput();
                            }
                        });
                    }
                };
                // The timer fires off the main thread, so the keyboard is shown through
                // runOnUiThread.
                mTimer.schedule(task, SHOW_SOFTINPUT_DELAY);
            }
        }else{
            mInputEt.clearText();
            mSearchWord = null;
            mInputEt.hideSoftInput();
            mContentListGroup.addView(mRefreshListView);
            // Leaving search restores the full list from mLocalTasks when a database result
            // exists, or loads one if not; e.g. a last server page of 15 allows only pull-down,
            // one of 20 allows both directions.
            if(isRefreshDb){
                if(mLocalTasks == null){
                    loadDataFromDb(true);
                }else{
                    mUnfinishedTasks.clear();
                    mUnfinishedTasks.addAll(mLocalTasks);
                    notifyListView(false);
                    mTaskAdapter.updateTrunkTasks(mUnfinishedTasks);
                    if(mRemoteTasks!=null){
                        mRefreshListView.setMode(mRemoteTasks.size() <20 ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
                    }else{
                        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
            }
        }
    }
    private void checkCustom(){
        if("D9730B5806FC62CC75D3ED2651F29F1B".equals("0ZE82AP7QVO0000TRUCKDRIVER000000") || "D9A68ED47D1097B75DA9DA337642360A".equals("0ZE82AP7QVO0000TRUCKDRIVER000000")){
            startActivity(MsgCenterActivity.class);
        }
    }
    private void hideReminder()
    {
        mReminder.setVisibility(View.GONE);
    }

    private void startActivity(Class<?> cls)
    {
        Intent i = new Intent(this, cls);
        startActivity(i);
    }

    /**
     * Set when the activity was recreated from saved state; the first result forwarded to the
     * adapter then shows the updating dialog and reloads, while returning from a task clears it.
     */
    private boolean mIsNeedReloadDb;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case REQUEST_CODE_CURRENT_TASK:
                // Returning from the task screen drops the adapter's restored state and reloads
                // the list.
                mTaskAdapter.setSavedInstanceState(null);
                mIsNeedReloadDb = false;
                loadDataFromDb(true);
                break;
            case REQUEST_CODE_SETTING:
                if (resultCode == RESULT_OK)
                {
                    loadDataFromDb(true);
                }
                break;
            case REQUEST_SEARCH_SCAN:
                // A scanned code is shown in the search field and searched exactly, with auto-open
                // when a single task matches.
                if(resultCode==RESULT_OK&&data!=null){
                    showSearchView(true,false, false);
                    String searchNo = data.getExtras().getString("result");
                    mInputEt.setText(searchNo);
                    mInputEt.resetSelection();
                    searchTask(searchNo,true,true);
                }
                break;
            default:
                // Other request codes belong to activities started by the adapter, so the result
                // is forwarded to it.
                mTaskAdapter.onActivityResult(requestCode, resultCode, data);
                if(mIsNeedReloadDb){
                    showTaskUpdateDialog();
                    loadDataFromDb(true);
                    mIsNeedReloadDb = false;
                }
                break;
        }
    }
    /**
     * Created once and reused; it is dismissed at the end of each loadDataFromDb callback and in
     * onDestroy, and not shown while the activity is finishing.
     */
    private void showTaskUpdateDialog(){
        
        if(mTaskUpdateDialog == null){
            mTaskUpdateDialog = Utility.createLoadingDialog(this, getString(R.string.updating_data),false);
        }
        if(!isFinishing() && mTaskUpdateDialog != null){
            mTaskUpdateDialog.show();
        }
    }
    private void dismissTaskUpdateDialog(){
        if(mTaskUpdateDialog != null){
            mTaskUpdateDialog.dismiss();
        }
    }
    
    @Override
    public void onBackPressed()
    {
        // Back first closes the menu, then leaves search mode, and only then counts toward exit: a
        // press 1500 ms after the first exits, one 2500 ms after shows the toast again.
        if(mSlidingMenu.isMenuShowing()){
            mSlidingMenu.toggle();
        }else if(mIsSearchViewShow){
            showSearchView(false,false, true);
        }else{
            if ((System.currentTimeMillis() - mExitTime) > CLICK_TIME_INTERVAL)
            {
                Utility.showToast(this, R.string.press_again_to_exit);
                mExitTime = System.currentTimeMillis();
            }
            else
            {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Undoes what onCreate set up: the network receiver, the application's activity list and
        // the database helper.
        unregisterReceiver(mReceiver);
        CmtApplication.sApplication.removeActivity(this);
        OpenHelperManager.releaseHelper();
        dismissTaskUpdateDialog();
    }

    // 根据数据集中的任务数量,刷新视图
    public void notifyListView(boolean isCheckEmpty)
    {
        if (mUnfinishedTasks.size() > 0)
        {
            mEmptyLayout.setVisibility(View.GONE);
        }
        else
        {
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
        // The fade is played on the empty layout whenever asked, whether or not it is visible.
        if (isCheckEmpty)
        {
            mEmptyLayout.startAnimation(mAlphaAnimation);
        }
    }
    // 异步查询数据库
    public void loadDataFromDb(boolean isFinalResult)
    {
        AsyncTask<Void, Void, List<TaskInfo>> backgroudThread = new AsyncTask<Void, Void, List<TaskInfo>>()
        {
            @Override
            protected List<TaskInfo> doInBackground(Void... params)
            {
                List<TaskInfo> dataList =null;
                try {
                    dataList = OrmDBUtil.queryMyTrunkTasks(mOrmDBHelper,"currstatus",MainActivity.this,1000,4000);
                    if(dataList!=null){
                        // Ordered by TaskInfo's natural ordering.
                        Collections.sort(dataList);
                    }
                } catch (SQLException e) {
                    LogUtils.e(TAG, "get SQLException when loadDataFromDb", e);
                }
                return dataList;
            }
            @Override
            protected void onPostExecute(List<TaskInfo> result)
            {
                // A failed query leaves the shown list unchanged and only re-enables the refresh
                // button.
                if (result != null)
                {
                    mUnfinishedTasks.clear();
                    mUnfinishedTasks.addAll(result);
                    //backup the localTasks,becase the result will be changed first if need
                    mLocalTasks = new ArrayList<TaskInfo>(result);
                    // The search tool is re-indexed with the fresh list; in search mode the
                    // current term is re-run over it without auto-opening.
                    mSearchTool.init(mUnfinishedTasks);
                    if(!mIsSearchViewShow){
                        mTaskAdapter.updateTrunkTasks(mUnfinishedTasks);
                    }else{
                        searchTask(mSearchWord,mIsScanQr,false);
                    }
                }else{
                    enableRefresh(true);
                }
                if (isFinalResult)
                {
                    notifyListView(false);
                    // After a server page, reconciliation runs before the refresh completes; the
                    // early return skips the final dismiss, so the dialog is closed here first.
                    if(mNeedCheckoutTask){
                        filterTask();
                        mNeedCheckoutTask=false;
                        dismissTaskUpdateDialog();
                        return;
                    }
                    else
                    {
                        updateUIAfterLoadDB();
                    }
                }
                else
                {
                    notifyListView(true);
                    // On a fresh start the local list is shown first and then the first server
                    // page is requested; later startup loads only finish the UI.
                    if (mIsFirstCreate)
                    {
                    	mIsFirstloadService = true;
                        // 在查询状态下不下载数据
                        if(!mIsSearchViewShow){
                            mIsPullUp=false;
                            // 仿下啦刷新
                            mRefreshListView.setRefreshing();
                            enableRefresh(false);
                        }
                        loadDataFromService(null);
                        mIsFirstCreate = false;
                    }
                    else
                    {
                        updateUIAfterLoadDB();
                    }
                }

                dismissTaskUpdateDialog();
            }
        };
        backgroudThread.execute();
    }
    /**
     * The button is enabled as asked, but it and the hint text are shown only when enabling while
     * the empty layout is visible; every other case hides them and runs the loading animation.
     */
    private void enableRefresh(boolean enable)
    {
        mRefresh.setEnabled(enable);
        if (enable && mEmptyLayout.getVisibility() != View.GONE)
        {
            mRefresh.setVisibility(View.VISIBLE);
            mLoadingAnim.stopAnim();
            mHintNoTask.setText(getString(R.string.no_task_refresh_please));
            mHintContactBoss.setVisibility(View.VISIBLE);
        }
        else
        {
            mRefresh.setVisibility(View.INVISIBLE);
            mHintNoTask.setText("");
            mHintContactBoss.setVisibility(View.INVISIBLE);
            mLoadingAnim.startAnim();
        }
    }

    private void updateUIAfterLoadDB()
    {
        // mIsFirstloadService is consumed here once, after the first server load has been
        // reconciled.
        if (mIsFirstloadService)
        {
            checkAndStartCurrentTaskAct();
            mIsFirstloadService = false;
        }
        enableRefresh(true);
        completeRefresh();
    }

    private void completeRefresh()
    {
        //loadmore时提示无更多
        if(mIsPullUp && mNeedHint&&NetWorkDetectionUtils.checkNetworkAvailable(this))
        {
            Utility.showToast(this, R.string.no_more);
            mIsPullUp=false;
            mNeedHint=false;
        }
        mRefreshListView.onRefreshComplete();
        mTaskAdapter.setIsRefreshing(false);
        // In search mode the list stays DISABLED; otherwise the last page size picks the modes,
        // e.g. 7 tasks allow only pull-down.
        if(mRemoteTasks!=null &&!mIsSearchViewShow)
        {
            mRefreshListView.setMode(mRemoteTasks.size() <20 ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
        }
    }

    // 本地有而服务器未返回、且在一个月内的任务,需要逐个查询详情
    private void filterTask(){
        // Flags local tasks that the server no longer lists. Only a pull-down load that returned
        // fewer than 20 tasks holds the whole list, so only then is a task flagged: when it is in
        // mUnfinishedTasks, is not in mRemoteTasks (matched through TaskInfo.equals), and its task
        // time is less than ONE_MONTH_MILLSEC old. Older tasks are left as they are.
        if(mRemoteTasks!=null&&mUnfinishedTasks!=null){
            mMayFinishedTasks.clear();
            long timestamp = System.currentTimeMillis();
            for(TaskInfo task:mUnfinishedTasks){
                if(!mIsPullUp&&mRemoteTasks.size()<20&&!mRemoteTasks.contains(task)&& ((timestamp - task.getLongTaskTime())<ONE_MONTH_MILLSEC)){
                    mMayFinishedTasks.add(task);
                }
            }
            // Without candidates the refresh finishes at once; otherwise their details are fetched
            // before the final reload.
            if(mMayFinishedTasks.size()== 0){
                updateUIAfterLoadDB();
            }else{
                checkoutUnknownTasks(mMayFinishedTasks);
            }
        }else{
            // No server list to compare against, so only the pull animation and adapter state are
            // ended.
            completeRefresh();
        }
    }
    /**
     * Requests details sequentially: each response, successful or not, polls the next task, and an
     * empty queue triggers a final reload that finishes the UI because mNeedCheckoutTask is
     * already false. Three queued tasks give three requests in turn, then one reload.
     */
    private void checkoutUnknownTasks(final Queue<TaskInfo> mayFinishedTasks){
        mParseTask = new ParseTaskDetails(mOrmDBHelper, new ParseTaskDetails.IRequestTaskDetailsListener() {
            @Override
            public void loadDetailsOver(boolean isSuccess) {
                runOnUiThread(new Runnable() {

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


    private void checkAndStartCurrentTaskAct()
    {
    }

    private boolean checkOneHasAccept()
    {
        int accept = 0;
        int number = 0;
        for (TaskInfo task : mUnfinishedTasks)
        {
            int status = task.getCurrStatus();
            number++;
            if (status < 5000 && status > 1000)
            {
                accept++;
            }
            if (accept > 1)
            {
                break;
            }
            if (number > accept && mUnfinishedTasks.size() != 1)
            {
                break;
            }
        }
        return accept == 1;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> view)
    {
        // Pull-down asks for the newest page; mIsPullUp false lets filterTask compare the whole
        // list.
        UmengUtils.eventStatistics(this,"refresh_task");
        mIsPullUp=false;
        loadDataFromService(null);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
        UmengUtils.eventStatistics(this,"refresh_task");
        // Pull-up continues from mLastTaskTime; mIsPullUp true keeps filterTask from flagging
        // tasks absent from a partial page.
        mIsPullUp=true;
        loadDataFromService(mLastTaskTime);
    }

    private void startServices()
    {
        // Starts the request-queue and core services and registers for push messages with the
        // api_key read from the app metadata.
        Intent intent = new Intent(this, RequestQueueService.class);
        startService(intent);
        startService(new Intent(this, CoreService.class));
        PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, BaiduPushUtils.getMetaValue(this, "api_key"));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Runs after onCreate but before the database load started there can deliver its result on
        // the main thread, so that first callback sees the restored mIsFirstCreate.
        mIsFirstCreate = savedInstanceState.getBoolean(SAVE_STATE_IS_FIRST_LOAD_CREATE, false);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the first-load flag and search state read back by onRestoreInstanceState, onCreate
        // and initView, then lets the adapter save its own state.
        outState.putBoolean(SAVE_STATE_IS_FIRST_LOAD_CREATE, mIsFirstCreate);
        outState.putBoolean(KEY_IS_SHOW_SEARCHVIEW, mIsSearchViewShow);
        outState.putBoolean(KEY_IS_SCANQR_SEARCH, mIsScanQr);
        outState.putString(KEY_SEARCH_WORD, mSearchWord);
        mTaskAdapter.onSaveInstanceState(outState);
    }

    public void setSlidingMenuEnable(boolean isEnable)
    {
        // Switches between opening the menu from the screen edge and not opening it by touch at
        // all.
        mSlidingMenu.setTouchModeAbove(isEnable? SlidingMenu.TOUCHMODE_MARGIN : SlidingMenu.TOUCHMODE_NONE);
    }

    /**
     * 向后台请求  获取运单详情
     * @param taskInfo 从数据库中查询到的taskInfo
     */
    private void startRequest(TaskInfo taskInfo) {
        // A null task is skipped; the response arrives through the listener set in
        // checkoutUnknownTasks.
        if (taskInfo != null) {
            mParseTask.getTaskDetail(MainActivity.this,
                    taskInfo.getTaskId(), 0);
        }
    }

    /**
     * Handles task-list responses: success parses the body in ParseTrunksTask, whose result
     * reaches mOnPostExecuteListener; failure shows an error and reloads the database as a final
     * result.
     */
    class TaskResponseHandler extends BaseAsyncHttpHandler {

        @Override
        public void onExtSuccess(int statusCode, Header[] headers,
                byte[] responseBody)
        {
            // The body is decoded with the handler's charset before parsing.
            String data = JsonHttpResponseHandler.getResponseString(responseBody, getCharset());
            LogUtils.d(TAG, data);
            new ParseTrunksTask(mOrmDBHelper, mOnPostExecuteListener, MainActivity.this).execute(data);

        }

        @Override
        public void onExtFailure(int statusCode, Header[] headers,
                byte[] responseBody, Throwable error)
        {
            String data = JsonHttpResponseHandler.getResponseString(responseBody, getCharset());
            LogUtils.d(TAG, data);
            Utility.showLoadDataError(MainActivity.this);
            // The reload finishes the refresh cycle so the spinner stops even though no new page
            // arrived.
            loadDataFromDb(true);
        }
    }
}
