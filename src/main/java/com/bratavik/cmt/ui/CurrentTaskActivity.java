/*
 * Shows one task whose id comes from the launching intent or saved state. The task's route is
 * drawn as a horizontal strip of site items, or as a city order list for city-delivery projects,
 * and the user can advance the status, deny the task or report an event. A TaskController built in
 * onCreate holds the task state and calls back through onTaskChangeListener:
 * loadTaskAndConfigSuccess paints the screen, taskStatusChanged and executeSavedOperate repaint it
 * after each step, and sureOperation asks for confirmation first. These callbacks share
 * mSiteItems, mSiteAdapter and the status button, so initPaths must fill the list before
 * updateStatusBtn or executeSavedOperate index into it. Instance state keeps the id, the shortcut
 * options and the controller fields, so the controller can be rebuilt after recreation.
 */
package com.bratavik.cmt.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.adapter.CityOrderAdapter;
import com.bratavik.cmt.adapter.TrunkPathAdapter;
import com.bratavik.cmt.control.TaskController;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.PointsConfig;
import com.bratavik.cmt.database.TaskConfigGroup;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.database.TaskStatusConfig;
import com.bratavik.cmt.entity.CheckResponseEntity;
import com.bratavik.cmt.entity.DenyTaskEntity;
import com.bratavik.cmt.entity.PathInfo;
import com.bratavik.cmt.entity.SiteItem;
import com.bratavik.cmt.entity.TypeOptionInfo;
import com.bratavik.cmt.net.BaseAsyncHttpHandler;
import com.bratavik.cmt.receiver.NetBroadcastReceiver;
import com.bratavik.cmt.util.AlertDialogManager;
import com.bratavik.cmt.util.EventConfigManager;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LocationUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.NetWorkDetectionUtils;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.ThemeManager;
import com.bratavik.cmt.util.TimeUtils;
import com.bratavik.cmt.util.UmengUtils;
import com.bratavik.cmt.util.Utility;
import com.bratavik.cmt.view.CustomAlertDialog;
import com.bratavik.cmt.view.HorizontalListView;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Acts as the controller's change listener, so every repaint after load is driven from
 * TaskController. Acts as the click listener for the view ids handled in onClick: standard line,
 * deny, status change and the four event shortcuts.
 */
public class CurrentTaskActivity extends BaseActivity implements View.OnClickListener,
    TaskController.onTaskChangeListener {

    public static final String EXT_PHOTO_PATH_LIST = "photo_path_list";
    /**
     * Slide duration in milliseconds for the reminder banner; TranslateAnimation.setDuration takes
     * milliseconds.
     */
    public static final int REMINDER_ANIMATION_DURATION = 400;
    /**
     * Delay in milliseconds before the banner slides back out, passed to Handler.postDelayed.
     */
    public static final int REMINDER_DISAPPEAR_DURATION = 5000;

    public static final String EXTRA_BOOL_TAKE_PHOTO = "ExtraIsTakePhoto";
    public static final String EXTRA_STRING_SIGNTYPES = "ExtraSignTypes";
    public static final String EXTRA_INT_QR_TYPE = "ExtraQRType";

    /**
     * Intent extra and saved-state key for the task id; it is also forwarded to
     * TaskDetailsActivity under the same key.
     */
    public static final String KEY_STR_TASK_ID = "KeyTaskId";

    /**
     * Boolean intent extra. When true, a task whose stored status is 5000 sends the user straight
     * to PersonalMainActivity, and back presses open that screen before closing this one.
     */
    public static final String EXTRA_LAUNCH_HOME = "launchHome";

    private static final String TAG = "CurrentTaskActivity";

    /**
     * Saved-state keys for the three shortcut event options, written in onSaveInstanceState and
     * read back in onCreate.
     */
    private static final String KEY_FIRST_EVENT_OPTION = "KeyFirstEventOption";

    private static final String KEY_SECOND_EVENT_OPTION = "KeySecondEventOption";

    private static final String KEY_THIRD_EVENT_OPTION = "KeyThirdEventOption";

    /**
     * Prefixed to the task id to form the preference key for a saved start time in milliseconds;
     * updateStatusBtn treats -1 as nothing saved.
     */
    private static final String KEY_START_TIME = "TaskStartTime";

    /**
     * Sent to DelayReportActivity as the task type on every report launch.
     */
    private static final String TASK_TYPE_VALUE = "trunktask";

    /**
     * With at least this many enabled event types, the first three fill the shortcut slots;
     * shorter lists go through the per-count switch in initEventTypeView.
     */
    private static final int MIN_EVENT_TYPE = 3;

    /**
     * Request code for TaskDetailsActivity; onActivityResult passes the result on to the
     * controller.
     */
    private static final int REQUEST_TASK_DETAILS = 15;

    private TrunkPathAdapter mSiteAdapter;

    /**
     * Site items in strip order. With path points, index i matches the controller's path list
     * index i; without them the list holds exactly two items, start and end. initPaths rebuilds
     * it, and the status callbacks change item states in place before pushing items to
     * mSiteAdapter.
     */
    private ArrayList<SiteItem> mSiteItems = new ArrayList<SiteItem>();

    private TextView mCurrentTaskLabel;

    private TextView mStartTime;

    private TextView mEndTime;

    private TextView mOrderCode;

    private Button mChangeStatusBtn;

    private HorizontalListView mTrunkPath;

    private TextView mProjectNameTv;

    /**
     * Set from the intent in initData, then replaced by the saved value on recreation; empty or
     * missing means no controller is built.
     */
    private String mTaskId;

    /**
     * Holds the task status, path progress and the pending operation. It stays null only when
     * there is no task id, and then onCreate finishes before using it.
     */
    private TaskController mTaskController;

    private Dialog mLoadingDialog;

    /** GET VERIFICATION CODE */
    private TextView mGetVerification;

    /** Deny Task */
    private Button mTaskDenyBtn;

    private RelativeLayout mReminder;

    private RelativeLayout mAmapReminder;

    /**
     * The three shortcut options. initEventTypeView sets them and onSaveInstanceState saves them;
     * a null slot makes its shortcut click do nothing.
     */
    private TypeOptionInfo mOptionFirst;

    private TypeOptionInfo mOptionSecond;

    private TypeOptionInfo mOptionThird;

    /**
     * Built from a pattern string resource and used for every planned-time label in this screen.
     */
    private SimpleDateFormat mSdfYmHm;

    /**
     * Deny confirmation dialog. It is checked together with mOperateDialog so the deny and operate
     * dialogs never both open from a tap.
     */
    private CustomAlertDialog mDenyDialog;

    /**
     * Latest confirmation dialog created by sureOperation; while it shows, the deny button opens
     * nothing.
     */
    private CustomAlertDialog mOperateDialog;

    /**
     * Status button text captured just before a status change; it is given to the controller and
     * returned by getBtnText.
     */
    private String mLastStatus;

    private boolean mFromNotification;

    /**
     * Network-state receiver registered in initData with the reminder view, and unregistered in
     * onDestroy when set.
     */
    private BroadcastReceiver mNetstatReceiver;

    /**
     * Latest task snapshot from the controller callbacks. It is null until the first successful
     * load; the standard line, report and details launches check it first.
     */
    private TaskInfo mTaskInfo;

    private ListView mCityConfigList;

    private CityOrderAdapter mCityOrderAdapter;

    /**
     * Order matters. shouldLaunchMainActivity may call finish, but execution continues, so the
     * layout and views are still built. initData must run before the id check because it reads
     * mTaskId from the intent. On recreation the saved id replaces the intent id, and the
     * controller gets the bundle to restore its own fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shouldLaunchMainActivity();
        setContentView(R.layout.activity_current_task);
        initView();
        initData();

        if (savedInstanceState != null) {
            mTaskId = savedInstanceState.getString(KEY_STR_TASK_ID);
            mOptionFirst = savedInstanceState.getParcelable(KEY_FIRST_EVENT_OPTION);
            mOptionSecond = savedInstanceState.getParcelable(KEY_SECOND_EVENT_OPTION);
            mOptionThird = savedInstanceState.getParcelable(KEY_THIRD_EVENT_OPTION);
            // re-enable the status button when restoring the controller
            mChangeStatusBtn.setEnabled(true);
            // This constructor receives the bundle that onSaveInstanceState filled with the
            // controller's keys.
            mTaskController = new TaskController(this, mOrmDBHelper, mTaskId, savedInstanceState,
                this);
        } else {
            // An empty or missing id leaves mTaskController null, which ends the activity just
            // below.
            if (!TextUtils.isEmpty(mTaskId)) {
                mTaskController = new TaskController(this, mOrmDBHelper, mTaskId, this);
            }
        }
        // Returning here keeps the listener and control calls, and every later callback, from
        // running on a null controller.
        if (mTaskController == null) {
            finish();
            return;
        }
        // Update listening is switched on before control starts.
        mTaskController.setIsRegisterUpdateListener(true);
        mTaskController.startControl();
    }

    /**
     * Description : 选择性跳转主页
     * <p/>
     */
    private void shouldLaunchMainActivity() {
        mFromNotification = getIntent().getBooleanExtra(EXTRA_LAUNCH_HOME, false);
        String taskId = getIntent().getStringExtra(KEY_STR_TASK_ID);
        try {
            TaskInfo task = OrmDBUtil.getTaskInfoById(mOrmDBHelper, taskId);
            if (mFromNotification && task != null
                && task.getCurrStatus() == 5000) {
                startActivity(new Intent(this, PersonalMainActivity.class).putExtra(
                    "isShowSearch", true));
                Utility.showToast(this, R.string.finished_task);
                finish();
            }
        } catch (SQLException e) {
            LogUtils.e(TAG, "catch exception in shouldLaunchMainActivity", e);
        }
    }

    /**
     * Registers the network receiver against mReminder, so initView must already have run. Then it
     * reads the task id and builds the date formatter.
     */
    private void initData() {
        mNetstatReceiver = NetBroadcastReceiver.registerReceiver(this, mReminder);

        mTaskId = getIntent().getStringExtra(KEY_STR_TASK_ID);

        // The format pattern comes from a localized string resource, and the default locale
        // applies.
        mSdfYmHm = new SimpleDateFormat(getString(R.string.sdf_year_month));
    }

    /**
     * Saves both this activity's fields and the controller's state. The controller keys are
     * literal strings, and the restoring TaskController constructor reads the same bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_STR_TASK_ID, mTaskId);
        outState.putParcelable(KEY_FIRST_EVENT_OPTION, mOptionFirst);
        outState.putParcelable(KEY_SECOND_EVENT_OPTION, mOptionSecond);
        outState.putParcelable(KEY_THIRD_EVENT_OPTION, mOptionThird);
        // The controller fields go under plain string keys; they must match what the restoring
        // constructor reads.
        outState.putString("KeyLastStatus", mTaskController.getLastStatus());
        outState.putParcelable("KeyCurrentTaskStatus",
            mTaskController.getCurrentTaskConfig());
        outState.putInt("KeyOperation", mTaskController.getCurrentOperation());
        outState.putString("KeyCurrentPointQRCodeKey",
            mTaskController.getKeyPonitQR());
        outState.putInt("KeyCurrentPointType", mTaskController.getCurrentPointType());
        outState.putBoolean("KeyBindRemark", mTaskController.isBindRemark());
    }

    /**
     * Looks up every view, attaches the city order adapter to its list and the route adapter to
     * the horizontal strip. It registers this activity as click listener for the verification,
     * deny and standard-line views.
     */
    private void initView() {
        setTitleRightBtnText(getString(R.string.trunk_detail));
        mStartTime = ((TextView) findViewById(R.id.startTime));
        mProjectNameTv = ((TextView) findViewById(R.id.project_name));
        mEndTime = ((TextView) findViewById(R.id.endTime));
        mReminder = ((RelativeLayout) findViewById(R.id.net_reminder));
        mAmapReminder = ((RelativeLayout) findViewById(R.id.amap_reminder));
        mCurrentTaskLabel = ((TextView) findViewById(R.id.currentTaskLabel));
        mOrderCode = ((TextView) findViewById(R.id.order_code));
        mChangeStatusBtn = ((Button) findViewById(R.id.changeStatus));
        mTrunkPath = (HorizontalListView) findViewById(R.id.hlvPathList);

        mGetVerification = (TextView) findViewById(R.id.verification_code_btn);
        mTaskDenyBtn = (Button) findViewById(R.id.task_deny);
        mCityConfigList = (ListView) findViewById(R.id.list_view);
        mCityOrderAdapter = new CityOrderAdapter(this);
        mCityConfigList.setAdapter(mCityOrderAdapter);
        mGetVerification.setOnClickListener(this);

        mSiteAdapter = new TrunkPathAdapter(this);
        // When the adapter reports the map app missing, the banner slides in from 150 pixels
        // above. After REMINDER_DISAPPEAR_DURATION it slides out and is set to GONE. The
        // visibility check means repeated reports while the banner shows start no new animation or
        // timer.
        mSiteAdapter.setOnAmapNotInstalledListener(new TrunkPathAdapter.OnAmapNotInstalledListener() {

            @Override
            public void onAmapNotInstalledRemind() {
                if (mAmapReminder.getVisibility() != View.VISIBLE) {
                    // The Y offset goes from -150 to 0 for the show animation and the reverse for
                    // the hide; X stays 0.
                    final TranslateAnimation showAnimation = new TranslateAnimation(0, 0, -150, 0);

                    final TranslateAnimation hideAnimation = new TranslateAnimation(0, 0, 0, -150);
                    showAnimation.setDuration(REMINDER_ANIMATION_DURATION);
                    hideAnimation.setDuration(REMINDER_ANIMATION_DURATION);

                    mAmapReminder.setVisibility(View.VISIBLE);
                    mAmapReminder.startAnimation(showAnimation);

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mAmapReminder.startAnimation(hideAnimation);
                            mAmapReminder.setVisibility(View.GONE);
                        }
                    }, REMINDER_DISAPPEAR_DURATION);
                }
            }
        });
        mTrunkPath.setAdapter(mSiteAdapter);
        // Restarts the adapter's item animation whenever the strip is in any scroll state other
        // than fling.
        mTrunkPath.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {

            @Override
            public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState scrollState) {
                if (scrollState != HorizontalListView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
                    mSiteAdapter.startAnimAgain();
                }
            }
        });
        mTaskDenyBtn.setOnClickListener(this);
        findViewById(R.id.standard_line_btn).setOnClickListener(this);
    }

    /**
     * Shows exactly one of the two views: the city order list for city projects, the route strip
     * otherwise.
     */
    private void setCityView(boolean isCity) {
        mCityConfigList.setVisibility(isCity ? View.VISIBLE : View.GONE);
        mTrunkPath.setVisibility(!isCity ? View.VISIBLE : View.GONE);
    }

    /**
     * A null group counts as not city, so the route strip stays visible when the config lookup
     * finds nothing.
     */
    private boolean isCity(TaskConfigGroup c) {
        return c != null && c.getProjectType() == TaskConfigGroup.TYPE_CITY_DELIVER;
    }

    @Override
    public void onClick(final View v) {

        // Dispatches on view id; ids not listed fall to default and do nothing.
        switch (v.getId()) {
            case R.id.standard_line_btn:
                // Needs a loaded task, because its id and code go into the extras.
                if (mTaskInfo == null) {
                    break;
                }
                // Opens the common web screen on the standard-line page, passing the task id, task
                // code and a localized title.
                Intent intent = new Intent(CurrentTaskActivity.this, CommonWebActivity.class);
                intent.putExtra("task_id", mTaskInfo.getTaskId());
                intent.putExtra("task_code", mTaskInfo.getTaskCode());
                intent.putExtra("title", getString(R.string.standard_line));
                intent.putExtra("url",
                    "http://standard-line.example/dangerous-cargo/mobile/index.html");
                startActivity(intent);
                break;

            case R.id.task_deny:
                // Returning while either dialog shows keeps a second confirmation from stacking;
                // only the confirm button of the new dialog calls denyTask.
                if ((mDenyDialog != null && mDenyDialog.isShowing())
                    || (mOperateDialog != null && mOperateDialog.isShowing())) {
                    return;
                }

                mDenyDialog = AlertDialogManager.showConfirmDialog(this, R.string.task_deny_confirm,
                    null, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            denyTask();
                        }
                    });

                break;

            case R.id.changeStatus:
                // Records a statistics event before handing the tap to changeStatus.
                UmengUtils.eventStatistics(this, "change_state");
                changeStatus();
                break;

            case R.id.eventFirst:
                // Each filled shortcut opens the report screen with its own event code and isOpen
                // true.
                if (mOptionFirst != null) {
                    UmengUtils.eventStatistics(this, "shortcut_report");
                    startDelayReportActivity(mOptionFirst.getEventCode(), true);
                }
                break;
            case R.id.eventSecond:
                if (mOptionSecond != null) {
                    UmengUtils.eventStatistics(this, "shortcut_report");
                    startDelayReportActivity(mOptionSecond.getEventCode(), true);
                }
                break;
            case R.id.eventThird:
                if (mOptionThird != null) {
                    UmengUtils.eventStatistics(this, "shortcut_report");
                    startDelayReportActivity(mOptionThird.getEventCode(), true);
                }
                break;
            case R.id.eventOther:
                // The generic report opens with the default event code and isOpen false, but only
                // when at least one shortcut slot is filled.
                if (mOptionFirst != null || mOptionSecond != null || mOptionThird != null) {
                    UmengUtils.eventStatistics(this, "more_report");
                    startDelayReportActivity("event_default", false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a loading dialog and posts a deny request built from the task's type, id and org root.
     * A response code of 0 deletes the task's related data when the task status is 1000, otherwise
     * it marks the task resetting and saves it; either way the activity finishes. A non-zero code
     * toasts the server message. Database or parse errors toast a deny failure, and a network
     * failure toasts an invalid-network message.
     */
    private void denyTask() {
        // Created once and reused across deny attempts.
        if (mLoadingDialog == null) {
            mLoadingDialog = Utility.createLoadingDialog(this, getString(R.string.please_wait),
                false);
        }
        // Not shown while the activity is finishing.
        if (!isFinishing() && mLoadingDialog != null) {
            mLoadingDialog.show();
        }

        DenyTaskEntity entity = new DenyTaskEntity();
        entity.setTaskType(mTaskInfo.getTaskType());
        entity.setTaskId(mTaskInfo.getTaskId());
        entity.setOrgRoot(mTaskInfo.getOrgRoot());
        String request = null;
        try {
            request = JsonUtils.toString(entity);
        } catch (IOException e) {
            LogUtils.e(TAG, "catch IOException when to string entity", e);
        }
        RequestUtils.denyTask(this, request, new BaseAsyncHttpHandler() {

            @Override
            public void onExtSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Decoded with the platform default charset, since no charset is passed.
                    String response = new String(responseBody);
                    CheckResponseEntity responseEntity = JsonUtils.parse(response,
                        CheckResponseEntity.class);
                    // 0 is the only code treated as success; any other value leaves the task
                    // untouched.
                    if (responseEntity.getCode() == 0) {
                        // Example: a task at status 1000 loses all its related rows; a task at
                        // 2000 stays stored with resetting set to 1.
                        if (mTaskInfo.getCurrStatus() == 1000) {
                            OrmDBUtil.deleteTaskRelated(mOrmDBHelper, mTaskInfo);
                        } else {
                            mTaskInfo.setResetting(1);
                            OrmDBUtil.updateTaskInfo(mOrmDBHelper, mTaskInfo);
                        }
                        finish();
                    } else {
                        // Concatenating with an empty string turns a null message into the text
                        // "null" instead of throwing.
                        Utility.showToast(CurrentTaskActivity.this,
                            "" + responseEntity.getMessage());
                    }
                } catch (SQLException e) {
                    Utility.showToast(CurrentTaskActivity.this, R.string.task_deny_failed);
                    LogUtils.e(TAG, "catch excption in denyTask", e);
                } catch (IOException e) {
                    Utility.showToast(CurrentTaskActivity.this, R.string.task_deny_failed);
                    LogUtils.e(TAG, "catch excption in denyTask", e);
                }
                // Reached after both the success and the error branches, so the dialog closes
                // whatever the response held.
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
            }

            @Override
            public void onExtFailure(int statusCode, Header[] headers, byte[] responseBody,
                                     Throwable error) {
                // Any HTTP failure gives the same toast, whatever the status code or error.
                Utility.showToast(CurrentTaskActivity.this, R.string.network_invalid);
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Does nothing when there is no current config or its code is 5000 or more. Otherwise it
     * disables the button so another tap cannot start a second change. It saves the current button
     * text as the last status and, if path handling is over, sets the current site's item to state
     * 1. Then it either shows the open-GPS dialog or hands over to the controller. The button is
     * enabled again by the GPS dialog dismissal, the sureOperation cancel paths, executeOperation
     * 201 or executeSavedOperate.
     */
    private void changeStatus() {
        final TaskStatusConfig taskConfig = mTaskController.getCurrentTaskConfig();
        if (taskConfig == null || taskConfig.getStatusCode() >= 5000) {
            return;
        }

        mChangeStatusBtn.setEnabled(false);
        mLastStatus = mChangeStatusBtn.getText().toString();
        mTaskController.setLastStatus(mLastStatus);
        if (mTaskController.isHandlePathOver()) {
            // The current site index from the controller is used directly on mSiteItems, so both
            // lists must be the same length, as initPaths builds them.
            mSiteItems.get(mTaskController.getCurrentSite()).setSiteState(1);
            mSiteAdapter.updateSiteItem(mSiteItems.get(mTaskController.getCurrentSite()));
        }
        // When the config forces GPS and GPS is off, the change is not started; dismissing the
        // dialog only re-enables the button, so the user must tap again.
        if (mTaskController.getCurrentTaskConfig().getIsForceGps() == 1
            && !NetWorkDetectionUtils.isOpenGps(this)) {
            Dialog dialog = AlertDialogManager.showNeedOpenGpsDialog(this);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    mChangeStatusBtn.setEnabled(true);
                }
            });
        } else {
            mTaskController.changeStatus();
        }
    }

    /**
     * Refuses with a toast when the status code is 1000, or when it equals its own next code (for
     * example 3000 with next 3000). With no config the checks are skipped. The report screen opens
     * only after a task has loaded; it receives the task's points, times, codes, org root and car
     * number plus the event code and isOpen flag.
     */
    private void startDelayReportActivity(String type, boolean isOpen) {
        TaskStatusConfig taskConfig = mTaskController.getCurrentTaskConfig();
        if (taskConfig != null
            && taskConfig.getStatusCode() == 1000) {
            Utility.showToast(this, getString(R.string.task_not_start));
            return;
        } else if (taskConfig != null
            && taskConfig.getStatusCode() == taskConfig.getNextStatusCode()) {
            Utility.showToast(this, getString(R.string.task_is_over));
            return;

        }
        if (mTaskInfo != null) {
            Intent intent = new Intent(this, DelayReportActivity.class);
            intent.putExtra("taskid", mTaskInfo.getTaskId());
            intent.putExtra("tasktype", TASK_TYPE_VALUE);
            intent.putExtra("event_type", type);
            intent.putExtra("is_open", isOpen);
            intent.putExtra("start_point",
                mTaskInfo.getStartPoint());
            intent.putExtra("end_point", mTaskInfo.getEndPoint());
            intent.putExtra("start_time", mTaskInfo.getStartTime());
            intent.putExtra("task_code", mTaskInfo.getTaskCode());
            intent.putExtra("end_time", mTaskInfo.getPlaningArrivalTime());
            intent.putExtra("task_time", mTaskInfo.getTaskTime());
            // The project code is sent as a string, the same form initEventTypeView uses for its
            // event-type lookup.
            intent.putExtra("project_code", String.valueOf(mTaskInfo
                .getProjectCode()));
            intent.putExtra("org_root", mTaskInfo.getOrgRoot());
            intent.putExtra("car_num", mTaskInfo.getCarNum());
            startActivity(intent);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, including the REQUEST_TASK_DETAILS one, is passed to the controller after
        // the base handling.
        mTaskController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        // Cancels the shared toast before the activity stops.
        Utility.cancelToast();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver only if registration returned one.
        if (mNetstatReceiver != null) {
            unregisterReceiver(mNetstatReceiver);
        }
        // The city adapter is torn down before the controller, which may be null when onCreate
        // finished early.
        mCityOrderAdapter.onDestory();
        if (mTaskController != null) {
            mTaskController.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected String getCurrentTitleName() {
        return getString(R.string.trunk_Title);
    }

    @Override
    protected void titleLeftBtnOnClick() {
        onBackPressed();
    }

    @Override
    protected void titleRightBtnOnClick() {
        startTaskDetailsActivity();
    }

    /**
     * Needs a loaded task. It passes the id and the current status and expects a result under
     * REQUEST_TASK_DETAILS.
     */
    private void startTaskDetailsActivity() {
        if (mTaskInfo != null) {
            Intent intent = new Intent(this, TaskDetailsActivity.class);
            intent.putExtra(KEY_STR_TASK_ID, mTaskId);
            intent.putExtra("taskStatus", mTaskInfo.getCurrStatus());
            startActivityForResult(intent, REQUEST_TASK_DETAILS);
        }
    }

    @Override
    protected ActionBarActivity getContext() {
        return this;
    }

    /**
     * First full paint from the controller, ignored while finishing or when no task came back.
     * initPaths builds mSiteItems, which updateStatusBtn later indexes. initEventTypeView needs
     * mTaskInfo already set. setViewByValue chooses between the city list and the route strip.
     */
    @Override
    public void loadTaskAndConfigSuccess(TaskInfo taskInfo, TaskStatusConfig currentTaskStatus,
                                         PointsConfig pointsConfig) {
        if (isFinishing() || taskInfo == null)
            return;
        mTaskInfo = taskInfo;
        initPaths(currentTaskStatus);
        updateCityAdapter();
        initEventTypeView();
        setViewByValue(taskInfo);
        updateStatusBtn(currentTaskStatus);
        showMmsVerifyView();
    }

    private void updateCityAdapter() {
        mCityOrderAdapter.setTaskInfo(mTaskInfo);
    }

    /**
     * Hides the verification button; it runs after every load and status change.
     */
    private void showMmsVerifyView() {
        mGetVerification.setVisibility(View.GONE);
    }

    /**
     * Asks the user to confirm a controller step. The left button and cancelling both re-enable
     * the status button. The right button records a statistics event and calls operation.sure when
     * an operation was given. If the deny dialog is open, no dialog appears and only the button is
     * re-enabled, so the step goes no further.
     */
    @Override
    public void sureOperation(String hintInfo, final TaskController.ISureOperation operation,
                              LocationUtils.LocationConfig config) {
        DialogInterface.OnClickListener leftListeer = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mChangeStatusBtn.setEnabled(true);
            }
        };
        DialogInterface.OnClickListener rightListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                UmengUtils.eventStatistics(CurrentTaskActivity.this,
                    "enclosure_dialog_continue");
                if (operation != null) {
                    operation.sure();
                }
            }
        };
        // Preference that lets the user suppress the location dialog; when it is true, or the
        // config does not need showing, the plain two-button dialog with the hint text is used.
        boolean hideDialog = PrefUtils.getBooleanPreferences(this,
            "KeyShowLocationDialog", "HideLocationDialog", false);
        if (mDenyDialog != null && mDenyDialog.isShowing()) {
            mChangeStatusBtn.setEnabled(true);
        } else {
            if (config != null && config.isNeedShow() && !hideDialog) {
                // The enclosure dialog shows the config's distance and background resource.
                mOperateDialog = AlertDialogManager.showEnclosureDialog(this, config.getDistance(),
                    config.getBgRes(), leftListeer, rightListener);
            } else {
                mOperateDialog = AlertDialogManager.showDoubleBtnDialog(this,
                    getString(R.string.app_name), hintInfo, leftListeer, rightListener);
            }
            mOperateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    mChangeStatusBtn.setEnabled(true);
                }
            });
        }

    }

    /**
     * Operation 201 re-enables the status button. 202 scrolls the strip so the next site is
     * centred. Other codes are ignored.
     */
    @Override
    public void executeOperation(int operation) {
        switch (operation) {
            case 201:
                mChangeStatusBtn.setEnabled(true);
                break;
            case 202:
                scrollToCurrentSite(true);
                break;
            default:
                break;
        }

    }

    /**
     * Repaints the deny button, status button, time label and site states from the given status; a
     * null status changes nothing. It takes the final-state branch when the config's next code
     * equals the task status and both are 5000 or more. Otherwise the route is painted by status
     * range: 2000 to 3999, or above 4000. When path points exist, a last pass sets the button text
     * and label for the current point.
     */
    private void updateStatusBtn(TaskStatusConfig currentTaskStatus) {

        if (currentTaskStatus != null) {

            // The refuse button appears only when the config flags it, and its text comes from the
            // config.
            if (currentTaskStatus.getHasRefuseButton() == 1) {
                mTaskDenyBtn.setText(currentTaskStatus.getRefuseButtonText());
                mTaskDenyBtn.setVisibility(View.VISIBLE);
            } else {
                mTaskDenyBtn.setVisibility(View.GONE);
            }

            int currentSite = mTaskController.getCurrentSite();
            PathInfo currentPathInfo = mTaskController.getCurrentPathInfo();
            ArrayList<PathInfo> mPathInfos = mTaskController.getPathInfos();
            // Example: task status 5000 with config next code 5000 takes this branch; task status
            // 4000 with next code 5000 goes to the else branch.
            if (currentTaskStatus.getNextStatusCode() == mTaskInfo.getCurrStatus()
                && mTaskInfo.getCurrStatus() >= 5000) {
                mTaskController.showFinishDialog(mTaskInfo);
                mChangeStatusBtn.setEnabled(false);
                // The disabled background and text colour follow the day or night theme.
                mChangeStatusBtn.setBackgroundResource(ThemeManager.getInstance(this).isDayModel() ? R.drawable.btn_common_disable
                    : R.drawable.ngt_btn_common_disable);
                mChangeStatusBtn.setTextColor(getResources().getColor(
                    ThemeManager.getInstance(this).isDayModel() ? R.color.c15_d : R.color.c15_n));
                mChangeStatusBtn.setText(currentTaskStatus.getNextStatusText());
                // Start time in milliseconds saved per task. -1 means nothing is saved, and the
                // task's start string is parsed instead; a result of 0 or less clears the label.
                long startTime = PrefUtils.getLongPreferences(this,
                    "KeySavedMsgName", KEY_START_TIME + mTaskId, -1);
                if (startTime == -1) {
                    startTime = TimeUtils.str2Long(mTaskInfo.getStartTime());
                }
                if (startTime <= 0) {
                    mCurrentTaskLabel.setText("");
                } else {
                    long expendTime = System.currentTimeMillis() - startTime;
                    mCurrentTaskLabel.setText(Html.fromHtml(String.format(
                        getString(R.string.task_expend_time),
                        TimeUtils.getExpendTime(this, expendTime))));
                }
                mCurrentTaskLabel.setText("");
                // The current path point is marked status 2 and handed back to the controller.
                if (currentPathInfo != null) {
                    currentPathInfo.setStatus(2);
                    mTaskController.setCurrentPathInfo(currentPathInfo);
                }
                // Without path points the strip has two items, so the current site is pinned to
                // index 1, the end item.
                if (!mTaskController.isExistPathPoint()) {
                    currentSite = 1;
                    mTaskController.setCurrentSite(currentSite);
                }
                // Every item goes to state 0 and the whole list is pushed to the adapter.
                for (int i = 0; i < mSiteItems.size(); i++) {
                    mSiteItems.get(i).setSiteState(0);
                }
                mSiteAdapter.setSiteItems(mSiteItems);
            } else {
                mChangeStatusBtn.setEnabled(true);
                mChangeStatusBtn.setBackgroundResource(ThemeManager.getInstance(this).isDayModel() ? R.drawable.btn_common_day
                    : R.drawable.btn_common_night);
                mChangeStatusBtn.setText(currentTaskStatus.getNextStatusText());
                // Covers codes 2000 to 3999; for example 2500 and 3999 enter, 4000 does not.
                if (currentTaskStatus.getStatusCode() >= 2000
                    && currentTaskStatus.getStatusCode() < 4000) {
                    if (mTaskController.isExistPathPoint()) {
                        // Only a type-1 current point is updated here. It gets state 3 when it has
                        // status 1 and the next point has status 0, and state 1 otherwise.
                        if (currentPathInfo.getType() == 1) {
                            if (currentPathInfo.getStatus() == 1
                                && mPathInfos.get(mTaskController.getNextSite()).getStatus() == 0) {
                                mSiteItems.get(currentSite).setSiteState(3);
                            } else {
                                mSiteItems.get(currentSite).setSiteState(1);
                            }

                            mSiteAdapter.updateSiteItem(mSiteItems.get(currentSite));
                            if (currentPathInfo.getEndTime() <= 0) {
                                mCurrentTaskLabel.setText("");
                            } else {
                                // The point's end time is scaled by 1000 before formatting; 0 or
                                // less clears the label instead.
                                mCurrentTaskLabel.setText(String.format(
                                    getString(R.string.trunk_planStartTime),
                                    TimeUtils.getTime(mSdfYmHm,
                                        ((currentPathInfo.getEndTime() * 1000)))));
                            }

                        }
                    } else {
                        // Without path points, a per-task preference defaulting to -1 records
                        // whether the end item has been reached. First the layout is start 1, end
                        // 2 with the planned start. A stored 0 with a code from 3000 and a last
                        // code below 3000 gives start 3 and the planned finish. A stored 0 with a
                        // code above 3000 from any other last code shows the end reached and
                        // writes 1. A stored 1 shows the reached layout directly.
                        int save = PrefUtils.getIntPreferences(this,
                            "KeySavedMsgName", "TaskOverStatus" + mTaskId,
                            -1);
                        mSiteItems.get(0).setSiteState(1);
                        mSiteItems.get(1).setSiteState(2);
                        mSiteAdapter.setSiteItems(mSiteItems);
                        if (!TextUtils.isEmpty(mTaskInfo.getStartTime())) {
                            mCurrentTaskLabel.setText(String.format(
                                getString(R.string.trunk_planStartTime),
                                TimeUtils.getTime(mSdfYmHm, mTaskInfo.getStartTime())));
                        } else {
                            mCurrentTaskLabel.setText("");
                        }
                        if (save == 0) {
                            // Example: code 3500 with last code 2000 takes this branch; code 3500
                            // with last code 3000 falls to the next one.
                            if (currentTaskStatus.getStatusCode() >= 3000
                                && currentTaskStatus.getLastStatusCode() < 3000) {
                                mSiteItems.get(0).setSiteState(3);
                                mSiteItems.get(1).setSiteState(2);
                                mSiteAdapter.setSiteItems(mSiteItems);
                                if (TextUtils.isEmpty(mTaskInfo.getPlaningArrivalTime())) {
                                    mCurrentTaskLabel.setText("");
                                } else {
                                    mCurrentTaskLabel.setText(String.format(
                                        getString(R.string.trunk_planFinishTime),
                                        TimeUtils.getTime(mSdfYmHm,
                                            mTaskInfo.getPlaningArrivalTime())));
                                }
                            } else if (currentTaskStatus.getStatusCode() > 3000) {
                                mSiteItems.get(0).setSiteState(0);
                                mSiteItems.get(1).setSiteState(1);
                                mSiteAdapter.setSiteItems(mSiteItems);
                                mCurrentTaskLabel.setText(getString(R.string.arrived_endpoint));
                                PrefUtils.setIntPreferences(this,
                                    "KeySavedMsgName", "TaskOverStatus"
                                        + mTaskId, 1);
                            }
                        } else if (save == 1) {
                            mSiteItems.get(0).setSiteState(0);
                            mSiteItems.get(1).setSiteState(1);
                            mSiteAdapter.setSiteItems(mSiteItems);
                            mCurrentTaskLabel.setText(getString(R.string.arrived_endpoint));
                        }
                    }
                } else if (currentTaskStatus.getStatusCode() > 4000) {
                    int save = PrefUtils.getIntPreferences(this,
                        "KeySavedMsgName", "TaskOverStatus" + mTaskId, -1);
                    if (save == 0) {
                        PrefUtils.setIntPreferences(this, "KeySavedMsgName",
                            "TaskOverStatus" + mTaskId, 1);
                    }
                    mSiteItems.get(0).setSiteState(0);
                    mSiteItems.get(1).setSiteState(1);
                    mSiteAdapter.setSiteItems(mSiteItems);
                    mCurrentTaskLabel.setText(getString(R.string.arrived_endpoint));
                }
                // With path points, a type-3 current point in status 2 sets every earlier item to
                // 0 and the current item to 1. Otherwise, while a start path is active and not
                // over, the button and label follow the current point's status.
                if (mTaskController.isExistPathPoint() && currentPathInfo != null) {
                    if (currentPathInfo.getType() == 3
                        && currentPathInfo.getStatus() == 2) {
                        for (int i = 0; i < currentSite; i++) {
                            mSiteItems.get(i).setSiteState(0);
                        }
                        mSiteItems.get(currentSite).setSiteState(1);
                        mSiteAdapter.setSiteItems(mSiteItems);
                        mCurrentTaskLabel.setText(getString(R.string.arrived_endpoint));
                    } else {
                        if (mTaskController.isStartPath(currentTaskStatus)
                            && !mTaskController.isHandlePathOver()) {
                            // With no start path the button shows the point-end text and the label
                            // is left as is.
                            if (!mTaskController.isExistStartPath()) {
                                mChangeStatusBtn.setText(mTaskController.getPointEndText());
                            } else {
                                if (currentPathInfo.getStatus() == 0
                                    || currentPathInfo.getStatus() == 1) {
                                    // Example: with four path points and next site 3, the next
                                    // site is the last one, so the button shows the next status
                                    // text and the label the task's planned finish.
                                    if (mTaskController.getNextSite() == mPathInfos.size() - 1) {
                                        mChangeStatusBtn.setText(currentTaskStatus.getNextStatusText());
                                        if (TextUtils.isEmpty(mTaskInfo.getPlaningArrivalTime())) {
                                            mCurrentTaskLabel.setText("");
                                        } else {
                                            mCurrentTaskLabel.setText(String.format(
                                                getString(R.string.trunk_planFinishTime),
                                                TimeUtils.getTime(mSdfYmHm,
                                                    mTaskInfo.getPlaningArrivalTime())));
                                        }
                                    } else {
                                        mChangeStatusBtn.setText(mTaskController.getPointStartText());
                                        if (mPathInfos.get(mTaskController.getNextSite())
                                            .getStartTime() <= 0) {
                                            mCurrentTaskLabel.setText("");
                                        } else {
                                            // The next point's start time is scaled by 1000 before
                                            // formatting, as with end times.
                                            mCurrentTaskLabel.setText(String.format(
                                                getString(R.string.trunk_planArrivedTime),
                                                TimeUtils.getTime(mSdfYmHm, ((mPathInfos.get(
                                                    mTaskController.getNextSite()).getStartTime()) * 1000))));
                                        }
                                    }
                                } else if (currentPathInfo.getStatus() == 2) {
                                    mChangeStatusBtn.setText(mTaskController.getPointEndText());
                                    if (currentPathInfo.getEndTime() <= 0) {
                                        mCurrentTaskLabel.setText("");
                                    } else {
                                        mCurrentTaskLabel.setText(String.format(
                                            getString(R.string.trunk_planStartTime),
                                            TimeUtils.getTime(mSdfYmHm, ((currentPathInfo.getEndTime() * 1000)))));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows either the order view or the time view. One order number shows the raw field. Several
     * show a count and a joined list, and tapping opens a chooser. No order numbers switch to the
     * start and planned arrival times. Then the project's config group supplies the title and, for
     * city delivery, swaps to the city list and shows the task code in the order field.
     */
    private void setViewByValue(TaskInfo currentTask) {
        if (null != currentTask) {
            View indicator = findViewById(R.id.order_code_indicator);
            // Final so the click listener can capture the parsed list.
            final ArrayList<String> orderNum = Utility.getOrderNums(currentTask.getOrderNum());
            if (orderNum.size() != 0) {
                findViewById(R.id.order_view).setVisibility(View.VISIBLE);
                findViewById(R.id.time_view).setVisibility(View.GONE);

                mOrderCode.setVisibility(View.VISIBLE);
                if (orderNum.size() == 1) {
                    mOrderCode.setText(currentTask.getOrderNum());
                } else {
                    mOrderCode.setText(String.format(getString(R.string.orderNum_size),
                        orderNum.size(), Utility.getOrderNumStr(orderNum)));
                    indicator.setVisibility(View.VISIBLE);
                    mOrderCode.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showOrderNumDialog(orderNum);
                        }
                    });
                }
            } else {
                findViewById(R.id.order_view).setVisibility(View.GONE);
                findViewById(R.id.time_view).setVisibility(View.VISIBLE);

                mOrderCode.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(currentTask.getStartTime())) {
                    mStartTime.setText(TimeUtils
                        .getTime(TimeUtils.SDF_YMDHM, currentTask.getStartTime()));
                }
                if (!TextUtils.isEmpty(currentTask.getPlaningArrivalTime())) {
                    mEndTime.setText(TimeUtils.getTime(TimeUtils.SDF_YMDHM,
                        currentTask.getPlaningArrivalTime()));
                }
            }
            String name = null;
            try {
                // With no database helper or no matching group, the name stays null and the view
                // choice is left as it was.
                if (mOrmDBHelper != null) {
                    TaskConfigGroup c = OrmDBUtil.queryTaskConfigGroupBy(mOrmDBHelper,
                        currentTask.getProjectCode(), currentTask.getTaskType(),
                        currentTask.getOrgRoot());
                    if (c != null) {
                        name = c.getProjectName();

                        boolean isCity = isCity(c);
                        setCityView(isCity);
                        if (isCity) {
                            mOrderCode.setText(currentTask.getTaskCode());
                            indicator.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (SQLException e) {
                LogUtils.e(TAG, "got SQLException when query task config group", e);
            }
            // The project name falls back to the app name for project code 0, the name "default",
            // or an empty or null name.
            if (currentTask.getProjectCode() == 0 || "default".equals(name)
                || TextUtils.isEmpty(name)) {
                name = getString(R.string.app_name);
            }
            mProjectNameTv.setText(name);
        }

    }

    /**
     * Records a statistics event, then shows the order numbers in a single-choice list dialog.
     */
    private void showOrderNumDialog(ArrayList<String> orderNum) {
        UmengUtils.eventStatistics(this, "show_order_list");
        ListView choiceView = (ListView) View.inflate(this, R.layout.layout_choice_view, null);
        choiceView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        AlertDialogManager.showSelectorDialog(this, orderNum, R.string.orderNum, choiceView, false);
    }

    /**
     * Fills the shortcut slots from the project's enabled event types. Each filled slot uses the
     * server icon when the option has one, otherwise a local icon looked up by event code. With
     * three or more options the first three are used. With none, all four slots including Other
     * are blanked; with one or two, those slots are filled and the rest blanked. A null list
     * leaves the views unchanged.
     */
    private void initEventTypeView() {
        List<TypeOptionInfo> enabledTypeList = EventConfigManager.getEventTypeOptionsByProject(this,
            String.valueOf(mTaskInfo.getProjectCode()), mTaskInfo.getOrgRoot());
        if (null != enabledTypeList) {
            if (enabledTypeList.size() >= MIN_EVENT_TYPE) {
                mOptionFirst = enabledTypeList.get(0);
                mOptionSecond = enabledTypeList.get(1);
                mOptionThird = enabledTypeList.get(2);
                if (TextUtils.isEmpty(mOptionFirst.getIcon())) {
                    setFirstEventView(
                        EventConfigManager.getEventIcon(mOptionFirst.getEventCode()),
                        mOptionFirst.getEventName());
                } else {
                    setFirstEventView(EventConfigManager.getServerEventIcon(mOptionFirst.getIcon()),
                        mOptionFirst.getEventName());
                }

                if (TextUtils.isEmpty(mOptionSecond.getIcon())) {
                    setSecondEventView(
                        EventConfigManager.getEventIcon(mOptionSecond.getEventCode()),
                        mOptionSecond.getEventName());
                } else {
                    setSecondEventView(
                        EventConfigManager.getServerEventIcon(mOptionSecond.getIcon()),
                        mOptionSecond.getEventName());
                }

                if (TextUtils.isEmpty(mOptionThird.getIcon())) {
                    setThirdEventView(
                        EventConfigManager.getEventIcon(mOptionThird.getEventCode()),
                        mOptionThird.getEventName());
                } else {
                    setThirdEventView(EventConfigManager.getServerEventIcon(mOptionThird.getIcon()),
                        mOptionThird.getEventName());
                }
            } else {
                // Example: two options fill the first and second slots, and the third shows the
                // null icon with empty text.
                switch (enabledTypeList.size()) {
                    case 0:
                        setFirstEventView(EventConfigManager.getNullEventIcon(), "");
                        setSecondEventView(EventConfigManager.getNullEventIcon(), "");
                        setThirdEventView(EventConfigManager.getNullEventIcon(), "");
                        setOtherEventView(EventConfigManager.getNullEventIcon(), "");
                        break;
                    case 1:
                        mOptionFirst = enabledTypeList.get(0);
                        if (TextUtils.isEmpty(mOptionFirst.getIcon())) {
                            setFirstEventView(
                                EventConfigManager.getEventIcon(mOptionFirst.getEventCode()),
                                mOptionFirst.getEventName());
                        } else {
                            setFirstEventView(
                                EventConfigManager.getServerEventIcon(mOptionFirst.getIcon()),
                                mOptionFirst.getEventName());
                        }
                        setSecondEventView(EventConfigManager.getNullEventIcon(), "");
                        setThirdEventView(EventConfigManager.getNullEventIcon(), "");
                        break;
                    case 2:
                        mOptionFirst = enabledTypeList.get(0);
                        mOptionSecond = enabledTypeList.get(1);
                        if (TextUtils.isEmpty(mOptionFirst.getIcon())) {
                            setFirstEventView(
                                EventConfigManager.getEventIcon(mOptionFirst.getEventCode()),
                                mOptionFirst.getEventName());
                        } else {
                            setFirstEventView(
                                EventConfigManager.getServerEventIcon(mOptionFirst.getIcon()),
                                mOptionFirst.getEventName());
                        }
                        if (TextUtils.isEmpty(mOptionSecond.getIcon())) {
                            setSecondEventView(
                                EventConfigManager.getEventIcon(mOptionSecond.getEventCode()),
                                mOptionSecond.getEventName());
                        } else {
                            setSecondEventView(
                                EventConfigManager.getServerEventIcon(mOptionSecond.getIcon()),
                                mOptionSecond.getEventName());
                        }
                        setThirdEventView(EventConfigManager.getNullEventIcon(), "");
                        break;
                    default:
                        break;
                }

            }
        }
    }

    private void setFirstEventView(int resId, String text) {
        ((ImageView) findViewById(R.id.event_ico_first)).setImageResource(resId);
        ((TextView) findViewById(R.id.event_text_first)).setText(text);
    }

    private void setSecondEventView(int resId, String text) {
        ((ImageView) findViewById(R.id.event_ico_second)).setImageResource(resId);
        ((TextView) findViewById(R.id.event_text_second)).setText(text);
    }

    private void setThirdEventView(int resId, String text) {
        ((ImageView) findViewById(R.id.event_ico_third)).setImageResource(resId);
        ((TextView) findViewById(R.id.event_text_third)).setText(text);
    }

    private void setOtherEventView(int resId, String text) {
        ((ImageView) findViewById(R.id.event_ico_other)).setImageResource(resId);
        ((TextView) findViewById(R.id.event_text_other)).setText(text);
    }

    /**
     * Rebuilds mSiteItems from the controller's path list. With path points, each item's state and
     * the point's status come from the point's recorded start and end times, where -1 means none.
     * Neither time gives item 2 and point 0. A start time only gives item 1 and point 2. An end
     * time, with or without a start time, gives item 0 and point 1. updateStatusBtn and
     * executeSavedOperate later read these point statuses.
     */
    private void initPaths(TaskStatusConfig currentTaskStatus) {
        mSiteItems.clear();
        mSiteAdapter.clear();
        final ArrayList<PathInfo> pathInfos = mTaskController.getPathInfos();
        if (mTaskController.isExistPathPoint()) {
            for (int i = 0; i < pathInfos.size(); i++) {
                final PathInfo pathInfo = pathInfos.get(i);
                SiteItem item = new SiteItem(pathInfo.getSiteName());
                item.setLat(pathInfo.getLat());
                item.setLng(pathInfo.getLng());
                if (pathInfo.getGEndTime() == -1 && pathInfo.getGStartTime() == -1) {
                    item.setSiteState(2);
                    pathInfo.setStatus(0);
                } else if (pathInfo.getGStartTime() != -1 && pathInfo.getGEndTime() == -1) {
                    pathInfo.setStatus(2);
                    item.setSiteState(1);
                } else if (pathInfo.getGStartTime() == -1 && pathInfo.getGEndTime() != -1) {
                    pathInfo.setStatus(1);
                    item.setSiteState(0);
                } else {
                    pathInfo.setStatus(1);
                    item.setSiteState(0);
                }
                mSiteItems.add(item);
            }
            // The first finished point (status 1) followed by an untouched one (status 0) marks
            // the boundary: it gets state 3, and every earlier item gets 0. Example: statuses 1,
            // 1, 0, 0 give item 1 state 3 and item 0 state 0, then the loop stops.
            for (int i = 0; i < pathInfos.size() - 1; i++) {
                if (pathInfos.get(i).getStatus() == 1
                    && pathInfos.get(i + 1).getStatus() == 0) {
                    mSiteItems.get(i).setSiteState(3);
                    for (int j = 0; j < i; j++) {
                        mSiteItems.get(j).setSiteState(0);
                    }
                    break;
                }
            }
            // Once the current site is past the first, item 0 always shows state 0.
            if (mTaskController.getCurrentSite() != 0) {
                mSiteItems.get(0).setSiteState(0);
            }
            PathInfo mCurrentPathInfo = mTaskController.getCurrentPathInfo();
            // A type-3 current point in status 2 shows its own item as 0, overriding the earlier
            // steps.
            if (mCurrentPathInfo != null && mCurrentPathInfo.getType() == 3
                && mCurrentPathInfo.getStatus() == 2) {
                mSiteItems.get(mTaskController.getCurrentSite()).setSiteState(0);

            }
        } else { // 没有行程点
            SiteItem startSiteItem = new SiteItem(mTaskInfo.getStartPoint());
            SiteItem endSiteItem = new SiteItem(mTaskInfo.getEndPoint());
            // Coordinates come from the first and last path entries only when at least two exist;
            // otherwise both items keep no location.
            if (pathInfos != null && pathInfos.size() >= 2) {
                startSiteItem.setLat(pathInfos.get(0).getLat());
                startSiteItem.setLng(pathInfos.get(0).getLng());
                endSiteItem.setLat(pathInfos.get(pathInfos.size() - 1).getLat());
                endSiteItem.setLng(pathInfos.get(pathInfos.size() - 1).getLng());
            }
            if (currentTaskStatus != null) {
                // Examples: 1500 gives start 2, end 2. 2500 gives start 1, end 2. 3500 with last
                // code 2500 gives start 3, end 2. 3500 with last code 3000 gives start 0, end 1. A
                // null status leaves the constructor's states.
                if (currentTaskStatus.getStatusCode() < 2000) {
                    startSiteItem.setSiteState(2);
                    endSiteItem.setSiteState(2);
                } else if (currentTaskStatus.getStatusCode() >= 2000
                    && currentTaskStatus.getStatusCode() < 3000) {
                    startSiteItem.setSiteState(1);
                    endSiteItem.setSiteState(2);
                } else if (currentTaskStatus.getStatusCode() >= 3000
                    && currentTaskStatus.getLastStatusCode() < 3000) {
                    startSiteItem.setSiteState(3);
                    endSiteItem.setSiteState(2);
                } else {
                    startSiteItem.setSiteState(0);
                    endSiteItem.setSiteState(1);
                }
            }
            mSiteItems.add(startSiteItem);
            mSiteItems.add(endSiteItem);
        }
        // The scroll offset uses the adapter's item width and is computed before the new items are
        // set.
        scrollToCurrentSite(false);
        mSiteAdapter.setSiteItems(mSiteItems);

    }

    /**
     * Scrolls so the chosen site's centre lands mid-screen: (index + 0.5) × item width − screen
     * width / 2. Example: index 2, item width 200 and screen width 1080 give 500 − 540 = −40.
     * needRefresh picks the next site instead of the current one.
     */
    private void scrollToCurrentSite(boolean needRefresh) {
        double bias = 0.5;
        double bufferPosition = ((needRefresh ? mTaskController.getNextSite() : mTaskController
            .getCurrentSite()) + bias)
            * mSiteAdapter.getItemWidth() - (double) Utility.getScreenWidth(this) / 2;
        mTrunkPath.scrollTo((int) bufferPosition);
    }

    @Override
    public void taskStatusChanged(TaskInfo taskInfo, TaskStatusConfig currentTaskStatus) {
        // A null task keeps the previous snapshot, so later handlers still have one.
        if (taskInfo != null) {
            mTaskInfo = taskInfo;
        }
        if (currentTaskStatus != null) {
            // Codes above 3000 scroll to the next site, others to the current one; for example
            // 3000 itself scrolls to the current site.
            scrollToCurrentSite(currentTaskStatus.getStatusCode() > 3000);
            updateStatusBtn(currentTaskStatus);
            showMmsVerifyView();
        }
    }

    /**
     * Applies the result of a finished controller operation to the strip, button and label, then
     * has the controller save path info and re-enables the button. The whole method is skipped,
     * leaving the button as it is, when there is no config or its code is 5000 or more.
     */
    @Override
    public void executeSavedOperate(int operation) {
        final TaskStatusConfig taskConfig = mTaskController.getCurrentTaskConfig();
        if (taskConfig == null || taskConfig.getStatusCode() >= 5000) {
            return;
        }
        final ArrayList<PathInfo> mPathInfos = mTaskController.getPathInfos();
        int currentSite = mTaskController.getCurrentSite();
        switch (operation) {

            // 100: the start item goes to 0 and the end item to 1, each pushed to the adapter.
            case 100:
                mSiteItems.get(0).setSiteState(0);
                mSiteAdapter.updateSiteItem(mSiteItems.get(0));
                mSiteItems.get(1).setSiteState(1);
                mSiteAdapter.updateSiteItem(mSiteItems.get(1));
                break;

            // 102: the start item goes to 3, the button shows the next status text and the label
            // the task's planned finish.
            case 102:
                mSiteItems.get(0).setSiteState(3);
                mSiteAdapter.updateSiteItem(mSiteItems.get(0));
                mChangeStatusBtn.setText(taskConfig.getNextStatusText());
                if (TextUtils.isEmpty(mTaskInfo.getPlaningArrivalTime())) {
                    mCurrentTaskLabel.setText("");
                } else {
                    mCurrentTaskLabel.setText(String.format(getString(R.string.trunk_planFinishTime),
                        TimeUtils.getTime(mSdfYmHm, mTaskInfo.getPlaningArrivalTime())));
                }
                break;

            // 103: the current item goes to 3, the button shows the point-start text, and the
            // label shows the next point's planned arrival.
            case 103:
                mSiteItems.get(currentSite).setSiteState(3);
                mSiteAdapter.updateSiteItem(mSiteItems.get(currentSite));
                mChangeStatusBtn.setText(mTaskController.getPointStartText());
                if (mPathInfos.get(mTaskController.getNextSite()).getStartTime() <= 0) {
                    mCurrentTaskLabel.setText("");
                } else {
                    mCurrentTaskLabel
                        .setText(String.format(
                            getString(R.string.trunk_planArrivedTime),
                            TimeUtils.getTime(
                                mSdfYmHm,
                                ((mPathInfos.get(mTaskController.getNextSite()).getStartTime()) * 1000))));
                }
                break;

            // 104 moves on: the current item goes to 0, the index is incremented and clamped to
            // the last path index, the controller gets the new index, and that item goes to 1.
            // Example with five points at index 4: 5 is clamped back to 4. The controller's
            // current operation is then reset to -1.
            case 104:
                mSiteItems.get(currentSite).setSiteState(0);
                mSiteAdapter.updateSiteItem(mSiteItems.get(currentSite));
                currentSite++;
                if (currentSite > mPathInfos.size() - 1)
                    currentSite = mPathInfos.size() - 1;
                mTaskController.setCurrentSite(currentSite);
                mSiteItems.get(currentSite).setSiteState(1);
                mSiteAdapter.updateSiteItem(mSiteItems.get(currentSite));
                mCurrentTaskLabel.setText(getString(R.string.arrived_endpoint));
                mTaskController.setCurrentOperation(-1);
                break;

            // 105: the current item goes to 3. The button and label point at the task finish when
            // the next site is last, otherwise at the next point's planned arrival.
            case 105:
                mSiteItems.get(currentSite).setSiteState(3);
                mSiteAdapter.updateSiteItem(mSiteItems.get(currentSite));
                if (mTaskController.getNextSite() == mPathInfos.size() - 1) {
                    mChangeStatusBtn.setText(taskConfig.getNextStatusText());
                    if (TextUtils.isEmpty(mTaskInfo.getPlaningArrivalTime())) {
                        mCurrentTaskLabel.setText("");
                    } else {
                        mCurrentTaskLabel.setText(String.format(
                            getString(R.string.trunk_planFinishTime),
                            TimeUtils.getTime(mSdfYmHm, mTaskInfo.getPlaningArrivalTime())));
                    }
                } else {
                    mChangeStatusBtn.setText(mTaskController.getPointStartText());
                    if (mPathInfos.get(mTaskController.getNextSite()).getStartTime() <= 0) {
                        mCurrentTaskLabel.setText("");
                    } else {
                        mCurrentTaskLabel
                            .setText(String.format(
                                getString(R.string.trunk_planArrivedTime),
                                TimeUtils.getTime(
                                    mSdfYmHm,
                                    ((mPathInfos.get(mTaskController.getNextSite()).getStartTime()) * 1000))));
                    }
                }
                break;

            // 106 and 107 advance the site just as 104 does, then show the point-end text and the
            // new current point's end time.
            case 106:
                mSiteItems.get(currentSite).setSiteState(0);
                mSiteAdapter.updateSiteItem(mSiteItems.get(currentSite));
                currentSite++;
                if (currentSite > mPathInfos.size() - 1)
                    currentSite = mPathInfos.size() - 1;
                mTaskController.setCurrentSite(currentSite);
                mSiteItems.get(currentSite).setSiteState(1);
                mSiteAdapter.updateSiteItem(mSiteItems.get(currentSite));
                mChangeStatusBtn.setText(mTaskController.getPointEndText());
                if (mTaskController.getCurrentPathInfo().getEndTime() <= 0) {
                    mCurrentTaskLabel.setText("");
                } else {
                    mCurrentTaskLabel.setText(String.format(
                        getString(R.string.trunk_planStartTime), TimeUtils.getTime(mSdfYmHm,
                            (mTaskController.getCurrentPathInfo().getEndTime() * 1000))));
                }
                break;

            case 107:
                mSiteItems.get(currentSite).setSiteState(0);
                mSiteAdapter.updateSiteItem(mSiteItems.get(currentSite));
                currentSite++;
                if (currentSite > mPathInfos.size() - 1)
                    currentSite = mPathInfos.size() - 1;
                mTaskController.setCurrentSite(currentSite);
                mSiteItems.get(currentSite).setSiteState(1);
                mSiteAdapter.updateSiteItem(mSiteItems.get(currentSite));
                mChangeStatusBtn.setText(mTaskController.getPointEndText());
                if (mTaskController.getCurrentPathInfo().getEndTime() <= 0) {
                    mCurrentTaskLabel.setText("");
                } else {
                    mCurrentTaskLabel.setText(String.format(
                        getString(R.string.trunk_planStartTime), TimeUtils.getTime(mSdfYmHm,
                            (mTaskController.getCurrentPathInfo().getEndTime() * 1000))));
                }
                break;

            default:
                break;

        }
        // Runs for every operation, including codes that reach the default branch.
        mTaskController.savePathInfo(operation);
        mChangeStatusBtn.setEnabled(true);
    }

    @Override
    public String getBtnText() {
        return mLastStatus;
    }

    @Override
    public void onBackPressed() {
        // From a notification, the main screen is opened before the normal back handling closes
        // this one.
        if (mFromNotification) {
            startActivity(new Intent(this, PersonalMainActivity.class).putExtra(
                "isShowSearch", true));
        }
        super.onBackPressed();
    }

}
