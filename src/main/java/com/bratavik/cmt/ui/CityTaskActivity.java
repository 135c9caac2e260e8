/*
 * Shows one task's working screen: planned times or order numbers, project name, a horizontal
 * strip of route sites, shortcut event-report buttons, and a button that moves the task to its
 * next status. A TaskController built in onCreate loads the task and calls back through
 * onTaskChangeListener. loadTaskAndConfigSuccess fills every view once; taskStatusChanged and
 * executeSavedOperate repaint the strip, button and label after each step; sureOperation asks the
 * user to confirm before the controller goes on. Site indices from getCurrentSite and getNextSite
 * address both mSiteItems and the controller's path infos. The status button is disabled while a
 * change is in flight and re-enabled by whichever callback ends it.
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
 * Besides handling clicks, receives every TaskController callback, so all view updates for a
 * status change run through methods of this class.
 */
public class CityTaskActivity extends BaseActivity implements View.OnClickListener, TaskController.onTaskChangeListener {

	private static final String TAG = "CurrentTaskActivity";

    public static final String EXTRA_STRING_SIGNTYPES = "ExtraSignTypes";

	public static final String EXT_PHOTO_PATH_LIST = "photo_path_list";

	public static final String EXTRA_BOOL_TAKE_PHOTO = "ExtraIsTakePhoto";

	public static final String EXTRA_INT_QR_TYPE = "ExtraQRType";

	public static final String KEY_STR_TASK_ID = "KeyTaskId";

	public static final String EXTRA_LAUNCH_HOME = "launchHome";

	private static final String KEY_FIRST_EVENT_OPTION = "KeyFirstEventOption";

	private static final String KEY_SECOND_EVENT_OPTION = "KeySecondEventOption";

	private static final String KEY_THIRD_EVENT_OPTION = "KeyThirdEventOption";
	
    private static final String KEY_START_TIME = "TaskStartTime";

	/**
	 * Number of shortcut event slots; an option list of this size or longer fills all three, a
	 * shorter one leaves empty slots.
	 */
	private static final int MIN_EVENT_TYPE = 3;

	/**
	 * Request code for the task details screen; onActivityResult forwards every result to the
	 * controller without checking it.
	 */
	private static final int REQUEST_TASK_DETAILS = 15;

	/** Hard code */
	private static final String TASK_TYPE_VALUE = "trunktask";

	/**
	 * Duration in milliseconds of the slide-in and slide-out of the map-app reminder.
	 */
	public static final int REMINDER_ANIMATION_DURATION = 400;

	/**
	 * Milliseconds the map-app reminder stays before its hide animation starts.
	 */
	public static final int REMINDER_DISAPPEAR_DURATION = 5000;

	/** 变换任务状态 */
	private Button mChangeStatusBtn;

	/** 设置时间 */
	private TextView mStartTime;

	private TextView mProjectNameTv;

	private TextView mEndTime;

	private ListView mOrderView;

	private CityOrderAdapter mCityOrderAdapter;

	/** 当前任务状态 */
	private TextView mCurrentTaskLabel;

	/** 任务单号标签 */
	private TextView mOrderCode;

	/** 主干道线路 */
	private HorizontalListView mTrunkPath;

	/** 获取验证码按钮 */
	private TextView mGetVerification;

	/** 拒绝任务 */
	private Button mTaskDenyBtn;

	/** 网络提醒 */
	private RelativeLayout mReminder;

	/** 高德地图未安装提醒 */
	private RelativeLayout mAmapReminder;

	/** 任务ID */
	private String mTaskId;

	/**
	 * Owns task loading, status changes and path progress; created in onCreate and used by nearly
	 * every other method here, so it must exist before any callback or click arrives.
	 */
	private TaskController mTaskController;

	/** 事件上报选项 */
	private TypeOptionInfo mOptionFirst;

	/** 事件上报选项 */
	private TypeOptionInfo mOptionSecond;

	/** 事件上报选项 */
	private TypeOptionInfo mOptionThird;

	/** 网络状态广播接收器 */
	private BroadcastReceiver mNetstatReceiver;

	/** 任务信息 */
	private TaskInfo mTaskInfo;

	/** 拒绝任务使用的对话框 */
	private CustomAlertDialog mDenyDialog;

    /** 操作对话框 */
    private CustomAlertDialog mOperateDialog;

	/** 中干道路线中的站点 */
	private ArrayList<SiteItem> mSiteItems = new ArrayList<SiteItem>();

	/** 中干道线路适配器 */
	private TrunkPathAdapter mSiteAdapter;

	/**
	 * Created lazily on the first deny request and reused afterwards.
	 */
	private Dialog mLoadingDialog;

	/**
	 * Built in initData from a string resource pattern; formats the planned times shown in
	 * mCurrentTaskLabel.
	 */
	private SimpleDateFormat mSdfYmHm;

	/** 改变状态前按钮上的文字 */
	private String mLastStatus;

	/** 是否从通知栏进入 */
	private boolean mFromNotification;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout is set; if it calls finish(), onCreate still continues through
		// the rest of its steps.
		shouldLaunchMainActivity();
		setContentView(R.layout.activity_current_task);
		// initView must run before initData, because initData registers the network receiver with
		// mReminder, which initView looks up.
		initView();
		initData();
		// A restored bundle wins over the intent: its task id replaces the one initData read, and
		// the controller receives the bundle so it can take back the values written in
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			mTaskId = savedInstanceState.getString(KEY_STR_TASK_ID);
			mOptionFirst = savedInstanceState.getParcelable(KEY_FIRST_EVENT_OPTION);
			mOptionSecond = savedInstanceState.getParcelable(KEY_SECOND_EVENT_OPTION);
			mOptionThird = savedInstanceState.getParcelable(KEY_THIRD_EVENT_OPTION);
			// The disabled state that changeStatus sets is not among the saved values, so the
			// button starts enabled after a restore.
			mChangeStatusBtn.setEnabled(true);
			mTaskController = new TaskController(CityTaskActivity.this, mOrmDBHelper, mTaskId, savedInstanceState, this);
		} else if (!TextUtils.isEmpty(mTaskId)) {
			mTaskController = new TaskController(CityTaskActivity.this, mOrmDBHelper, mTaskId, this);
		}
		// Results of startControl come back through loadTaskAndConfigSuccess and the other
		// listener methods.
		mTaskController.setIsRegisterUpdateListener(true);
		mTaskController.startControl();
	}

	/**
	 * 从通知进入该界面且任务已结束时，跳转到主界面并提示任务已经结束。
	 */
	private void shouldLaunchMainActivity() {
		// Reads the id straight from the intent, since mTaskId is only set later in initData.
		mFromNotification = getIntent().getBooleanExtra(EXTRA_LAUNCH_HOME, false);
		String taskId = getIntent().getStringExtra(KEY_STR_TASK_ID);
		try {
			TaskInfo task = OrmDBUtil.getTaskInfoById(mOrmDBHelper, taskId);
			// Redirects only when all three hold: opened from a notification, the task exists
			// locally, and its current status equals 5000.
			if (mFromNotification && task != null && task.getCurrStatus() == 5000) {
				startActivity(new Intent(this, PersonalMainActivity.class).putExtra("isShowSearch"
						, true));
				Utility.showToast(this, R.string.finished_task);
				finish();
			}
		} catch (SQLException e) {
			LogUtils.e(TAG, "catch exception in shouldLaunchMainActivity", e);
		}
	}

	private void initData() {
		// Keeps the returned receiver so onDestroy can unregister it.
		mNetstatReceiver = NetBroadcastReceiver.registerReceiver(this, mReminder);
		mTaskId = getIntent().getStringExtra(KEY_STR_TASK_ID);
		mSdfYmHm = new SimpleDateFormat(getString(R.string.sdf_year_month));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_STR_TASK_ID, mTaskId);
		outState.putParcelable(KEY_FIRST_EVENT_OPTION, mOptionFirst);
		outState.putParcelable(KEY_SECOND_EVENT_OPTION, mOptionSecond);
		outState.putParcelable(KEY_THIRD_EVENT_OPTION, mOptionThird);
		// The controller-owned values go under literal keys; the bundle passed back to
		// TaskController in onCreate carries them, so renaming a key here breaks the restore
		// unless the reading side changes too.
		outState.putString("KeyLastStatus", mTaskController.getLastStatus());
		outState.putParcelable("KeyCurrentTaskStatus", mTaskController.getCurrentTaskConfig());
		outState.putInt("KeyOperation", mTaskController.getCurrentOperation());
		outState.putString("KeyCurrentPointQRCodeKey", mTaskController.getKeyPonitQR());
		outState.putInt("KeyCurrentPointType", mTaskController.getCurrentPointType());
		outState.putBoolean("KeyBindRemark", mTaskController.isBindRemark());
	}

	private void initView() {
		setTitleRightBtnText(getString(R.string.trunk_detail));
		mStartTime = (TextView) findViewById(R.id.startTime);
		mProjectNameTv = (TextView) findViewById(R.id.project_name);
		mEndTime = (TextView) findViewById(R.id.endTime);
		mReminder = (RelativeLayout) findViewById(R.id.net_reminder);
		mAmapReminder = (RelativeLayout) findViewById(R.id.amap_reminder);
		mCurrentTaskLabel = (TextView) findViewById(R.id.currentTaskLabel);
		mOrderCode = (TextView) findViewById(R.id.order_code);
		mChangeStatusBtn = (Button) findViewById(R.id.changeStatus);
		mTrunkPath = (HorizontalListView) findViewById(R.id.hlvPathList);
		mGetVerification = (TextView) findViewById(R.id.verification_code_btn);
		mTaskDenyBtn = (Button) findViewById(R.id.task_deny);
		mOrderView = (ListView) findViewById(R.id.event_elements);
		mCityOrderAdapter = new CityOrderAdapter(this);
		mOrderView.setAdapter(mCityOrderAdapter);
		mGetVerification.setOnClickListener(this);
		mSiteAdapter = new TrunkPathAdapter(this);
		// Shown when the path adapter reports that the map app is missing.
		mSiteAdapter.setOnAmapNotInstalledListener(new TrunkPathAdapter.OnAmapNotInstalledListener() {

			@Override
			public void onAmapNotInstalledRemind() {
				// Ignores repeat reports while the reminder is visible, so animations do not
				// stack.
				if (mAmapReminder.getVisibility() != View.VISIBLE) {
					// Absolute pixel offsets: the banner slides from 150 px above its place down
					// to it, and the hide animation reverses that.
					final TranslateAnimation showAnimation = new TranslateAnimation(0, 0, -150, 0);
					final TranslateAnimation hideAnimation = new TranslateAnimation(0, 0, 0, -150);
					showAnimation.setDuration(REMINDER_ANIMATION_DURATION);
					hideAnimation.setDuration(REMINDER_ANIMATION_DURATION);
					mAmapReminder.setVisibility(View.VISIBLE);
					mAmapReminder.startAnimation(showAnimation);
					// After REMINDER_DISAPPEAR_DURATION the hide animation starts and the view is
					// set to GONE in the same step.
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
		mTrunkPath.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {

			@Override
			public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState scrollState) {
				// Restarts the adapter's site animations on any scroll state except a fling, so
				// they resume when the finger lifts or scrolling stops.
				if (scrollState != HorizontalListView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
					mSiteAdapter.startAnimAgain();
				}
			}
		});

		mTaskDenyBtn.setOnClickListener(this);

		// The order list is shown and the site strip hidden here; initPaths still fills the strip
		// adapter for later use.
		mOrderView.setVisibility(View.VISIBLE);
		mTrunkPath.setVisibility(View.GONE);

	}



	@Override
	public void onClick(View v) {
		// Dispatches by view id; ids without a case are ignored.
		switch (v.getId()) {
		case R.id.task_deny:
			// Opens no deny dialog while a deny or operation dialog is already showing, so the two
			// confirmations never overlap.
			if ((mDenyDialog != null && mDenyDialog.isShowing()) || (mOperateDialog != null && mOperateDialog.isShowing())) {
				break;
			}
			// Only the confirm button triggers the server request; the negative button has no
			// listener.
			mDenyDialog = AlertDialogManager.showConfirmDialog(this, R.string.task_deny_confirm, null,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							denyTask();
						}
					});
			break;
		case R.id.changeStatus:
			UmengUtils.eventStatistics(this, "change_state");
			changeStatus();
			break;
		// Each shortcut slot opens the report screen for its own event code with the camera
		// requested; an empty slot does nothing.
		case R.id.eventFirst:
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
			// The general report entry opens with the event_default type and no camera, and only
			// when at least one shortcut option was loaded.
			if (null != mOptionFirst || null != mOptionSecond || null != mOptionThird) {
				UmengUtils.eventStatistics(this, "more_report");
				startDelayReportActivity("event_default", false);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 拒绝接受任务
	 */
	private void denyTask() {
		if (mLoadingDialog == null) {
			mLoadingDialog = Utility.createLoadingDialog(this, getString(R.string.please_wait), false);
		}
		// The dialog is shown only while the activity is not finishing, since showing a dialog for
		// a finishing activity can throw.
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
					// The body is decoded with the platform default charset before JSON parsing.
					String response = new String(responseBody);
					CheckResponseEntity responseEntity = JsonUtils.parse(response, CheckResponseEntity.class);
					// Code 0 is success; any other code shows the server message and leaves the
					// task and screen as they are.
					if (responseEntity.getCode() == 0) {
						// A task still at status 1000 has its related local rows deleted; any
						// other status keeps the row and only sets its resetting flag to 1.
						if (mTaskInfo.getCurrStatus() == 1000) {
							OrmDBUtil.deleteTaskRelated(mOrmDBHelper, mTaskInfo);
						} else {
							mTaskInfo.setResetting(1);
							OrmDBUtil.updateTaskInfo(mOrmDBHelper, mTaskInfo);
						}
						CityTaskActivity.this.finish();
					} else {
						Utility.showToast(CityTaskActivity.this, "" + responseEntity.getMessage());
					}
				} catch (SQLException e) {
					Utility.showToast(CityTaskActivity.this, R.string.task_deny_failed);
					LogUtils.e(TAG, "catch excption in denyTask", e);
				} catch (IOException e) {
					Utility.showToast(CityTaskActivity.this, R.string.task_deny_failed);
					LogUtils.e(TAG, "catch excption in denyTask", e);
				}
				// Reached after success, server error and both caught exceptions, so the loading
				// dialog is dismissed on every success-callback path.
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
			}

			@Override
			public void onExtFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Transport failures show only the network toast; local data is not touched.
				Utility.showToast(CityTaskActivity.this, R.string.network_invalid);
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 改变状态
	 */
	private void changeStatus() {
		TaskStatusConfig taskConfig = mTaskController.getCurrentTaskConfig();
		if (taskConfig != null && taskConfig.getStatusCode() < 5000) {
			mChangeStatusBtn.setEnabled(false);
			// The label before the change is stored here and in the controller; getBtnText hands
			// the same value back to the controller.
			mLastStatus = mChangeStatusBtn.getText().toString();
			mTaskController.setLastStatus(mLastStatus);
			// When the controller reports path handling over, the current site is marked state 1
			// before the status moves on.
			if (mTaskController.isHandlePathOver()) {
				mSiteItems.get(mTaskController.getCurrentSite()).setSiteState(1);
				mSiteAdapter.updateSiteItem(mSiteItems.get(mTaskController.getCurrentSite()));
			}
			// With forced GPS and GPS off, only the prompt is shown and the controller is not
			// called; dismissing it re-enables the button so the user taps again.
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
	}

	/**
	 * 开始上报页面
	 */
	private void startDelayReportActivity(String type, boolean isOpenCamera) {
		TaskStatusConfig taskConfig = mTaskController.getCurrentTaskConfig();
		if (taskConfig != null && taskConfig.getStatusCode() == 1000) {
			Utility.showToast(this, getString(R.string.task_not_start));
		} else if (taskConfig != null && taskConfig.getStatusCode() == taskConfig.getNextStatusCode()) {
			Utility.showToast(this, getString(R.string.task_is_over));
		} else {
			if (mTaskInfo != null) {
				Intent intent = new Intent(this, DelayReportActivity.class);
				intent.putExtra("taskid", mTaskInfo.getTaskId());
				intent.putExtra("tasktype", TASK_TYPE_VALUE);
				intent.putExtra("event_type", type);
				intent.putExtra("is_open", isOpenCamera);
				intent.putExtra("start_point", mTaskInfo.getStartPoint());
				intent.putExtra("end_point", mTaskInfo.getEndPoint());
				intent.putExtra("start_time", mTaskInfo.getStartTime());
				intent.putExtra("task_code", mTaskInfo.getTaskCode());
				intent.putExtra("end_time", mTaskInfo.getPlaningArrivalTime());
				intent.putExtra("task_time", mTaskInfo.getTaskTime());
				intent.putExtra("project_code", String.valueOf(mTaskInfo.getProjectCode()));
				intent.putExtra("org_root", mTaskInfo.getOrgRoot());
				intent.putExtra("car_num", mTaskInfo.getCarNum());
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, including those from REQUEST_TASK_DETAILS, goes to the controller, which
		// decides what to do with it.
		mTaskController.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStop() {
		// Cancels any pending toast so it does not appear over another screen.
		Utility.cancelToast();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in initData.
		if (mNetstatReceiver != null) {
			unregisterReceiver(mNetstatReceiver);
		}
		mTaskController.onDestroy();
		mCityOrderAdapter.onDestory();
		super.onDestroy();
	}

	@Override
	protected String getCurrentTitleName() {
		return this.getString(R.string.trunk_Title);
	}

	@Override
	protected void titleLeftBtnOnClick() {
		onBackPressed();
	}

	@Override
	protected void titleRightBtnOnClick() {
		startTaskDetailsActivity();
	}

	private void startTaskDetailsActivity() {
		// Does nothing until the task has loaded, since the details screen is given the current
		// status.
		if (mTaskInfo != null) {
			Intent intent = new Intent(this, TaskDetailsActivity.class);
			intent.putExtra(KEY_STR_TASK_ID, mTaskId);
			intent.putExtra("taskStatus", mTaskInfo.getCurrStatus());
			this.startActivityForResult(intent, REQUEST_TASK_DETAILS);
		}
	}

	@Override
	protected ActionBarActivity getContext() {
		return this;
	}

	@Override
	public void loadTaskAndConfigSuccess(TaskInfo taskInfo, TaskStatusConfig statusConfig, PointsConfig pointsConfig) {
		// Stops early when the screen is closing, as after a redirect in shouldLaunchMainActivity,
		// or when no task was found.
		if (isFinishing() || taskInfo == null) {
			return;
		}
		// Order matters: mTaskInfo must be set before the init calls that read it, and initPaths
		// must fill mSiteItems before updateStatusBtn indexes into it.
		mTaskInfo = taskInfo;
		initPaths(statusConfig);
		initCityAdapter();
		initEventTypeView();
		setViewByValue(taskInfo);
		updateStatusBtn(statusConfig);
		showMmsVerifyView();
	}

	private void initCityAdapter() {
		mCityOrderAdapter.setTaskInfo(mTaskInfo);
	}

	/**
	 * Always hides the verification button; no path in this class shows it.
	 */
	private void showMmsVerifyView() {
		mGetVerification.setVisibility(View.GONE);
	}

	/**
	 * Asks the user to confirm a controller step. The left button and cancelling re-enable the
	 * status button without going on; the right button runs operation.sure(). The map-fence dialog
	 * is used when the location config asks for it and the user has not hidden it in preferences;
	 * otherwise a plain two-button dialog shows the hint.
	 */
	@Override
	public void sureOperation(final String hint, final TaskController.ISureOperation operation,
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
				UmengUtils.eventStatistics(CityTaskActivity.this, "enclosure_dialog_continue");
				if (operation != null) {
					operation.sure();
				}
			}
		};
		boolean hideDialog = PrefUtils.getBooleanPreferences(this, "KeyShowLocationDialog",
				"HideLocationDialog", false);
		// While the deny dialog is open, no confirmation is shown, the operation is dropped and
		// the button is re-enabled so the user can retry.
		if (mDenyDialog != null && mDenyDialog.isShowing()) {
			mChangeStatusBtn.setEnabled(true);
		} else {
			if (config != null && config.isNeedShow() && !hideDialog) {
				mOperateDialog = AlertDialogManager.showEnclosureDialog(this, config.getDistance(), config.getBgRes(),
						leftListeer, rightListener);
			} else {
				mOperateDialog = AlertDialogManager.showDoubleBtnDialog(this, getString(R.string.app_name), hint,
						leftListeer, rightListener);
			}
			mOperateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					mChangeStatusBtn.setEnabled(true);
				}
			});
		}
	}

	@Override
	public void executeOperation(int state) {
		// 201 only re-enables the status button; 202 scrolls the strip to the next site; other
		// codes are ignored.
		switch (state) {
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
	 * 更新按钮状态、拒绝任务状态和任务状态
	 */
	private void updateStatusBtn(TaskStatusConfig currentTaskStatus) {
		if (currentTaskStatus == null) {
			return;
		}
		if (currentTaskStatus.getHasRefuseButton() == 1) {
			mTaskDenyBtn.setText(currentTaskStatus.getRefuseButtonText());
			mTaskDenyBtn.setVisibility(View.VISIBLE);
		} else {
			mTaskDenyBtn.setVisibility(View.GONE);
		}

		int currentSite = mTaskController.getCurrentSite();
		PathInfo currentPathInfo = mTaskController.getCurrentPathInfo();
		ArrayList<PathInfo> mPathInfos = mTaskController.getPathInfos();

		// Example: current status 5000 with next status 5000 enters this branch; status 4500 with
		// next 5000 does not.
		if (currentTaskStatus.getNextStatusCode() == mTaskInfo.getCurrStatus()
				&& mTaskInfo.getCurrStatus() >= 5000) {
			mTaskController.showFinishDialog(mTaskInfo);
			mChangeStatusBtn.setEnabled(false);
			// Disabled look follows the theme: day or night drawable and text colour.
			mChangeStatusBtn.setBackgroundResource(ThemeManager.getInstance(this).isDayModel() ? R.drawable.btn_common_disable
					: R.drawable.ngt_btn_common_disable);
			mChangeStatusBtn.setTextColor(getResources().getColor((ThemeManager.getInstance(this).isDayModel() ? R.color.c15_d : R.color.c15_n)));
			mChangeStatusBtn.setText(currentTaskStatus.getNextStatusText());
			// -1 marks a start time never saved for this task, in which case the task's own start
			// time string is parsed instead.
			long startTime = PrefUtils.getLongPreferences(this, "KeySavedMsgName", KEY_START_TIME + mTaskId, -1);
			if (startTime == -1) {
				startTime = TimeUtils.str2Long(mTaskInfo.getStartTime());
			}
			if (startTime <= 0) {
				mCurrentTaskLabel.setText("");
			} else {
				long expendTime = System.currentTimeMillis() - startTime;
				mCurrentTaskLabel.setText(Html.fromHtml(String.format(getString(R.string.task_expend_time),
						TimeUtils.getExpendTime(this, expendTime))));
			}
			mCurrentTaskLabel.setText("");
			// The current path point is set to status 2 and written back to the controller.
			if (currentPathInfo != null) {
				currentPathInfo.setStatus(2);
				mTaskController.setCurrentPathInfo(currentPathInfo);
			}
			// Without path points the strip has just a start and an end item, so site index 1 is
			// the end.
			if (!mTaskController.isExistPathPoint()) {
				currentSite = 1;
				mTaskController.setCurrentSite(currentSite);
			}
			for (int i = 0; i < mSiteItems.size(); i++) {
				mSiteItems.get(i).setSiteState(0);
			}
			mSiteAdapter.setSiteItems(mSiteItems);
		} else {
			mChangeStatusBtn.setEnabled(true);
			mChangeStatusBtn.setBackgroundResource(ThemeManager.getInstance(this).isDayModel() ? R.drawable.btn_common_day
					: R.drawable.btn_common_night);
			mChangeStatusBtn.setText(currentTaskStatus.getNextStatusText());
			// Statuses from 2000 up to 3999 depend on path progress; above 4000 the end is shown
			// as reached; exactly 4000 matches neither range and leaves the strip unchanged.
			if (currentTaskStatus.getStatusCode() >= 2000
					&& currentTaskStatus.getStatusCode() < 4000) {
				// 存在点信息则按点信息计算状态
				if (mTaskController.isExistPathPoint()) {
					// For a type 1 point: state 3 when this point is status 1 and the next is
					// still 0, otherwise state 1. Path times are in seconds, hence the
					// multiplication by 1000 before formatting.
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
							mCurrentTaskLabel.setText(String.format(getString(R.string.trunk_planStartTime),
									TimeUtils.getTime(mSdfYmHm, currentPathInfo.getEndTime() * 1000)));
						}
					}
				} else {
					// TaskOverStatus per task: -1 when never stored, 0 or 1 once stored. The
					// default paint is start 1 and end 2 with the planned start time.
					int saveStatus = PrefUtils.getIntPreferences(this, "KeySavedMsgName", "TaskOverStatus"
							+ mTaskId, -1);
					mSiteItems.get(0).setSiteState(1);
					mSiteItems.get(1).setSiteState(2);
					mSiteAdapter.setSiteItems(mSiteItems);
					if (!TextUtils.isEmpty(mTaskInfo.getStartTime())) {
						mCurrentTaskLabel.setText(String.format(getString(R.string.trunk_planStartTime),
								TimeUtils.getTime(mSdfYmHm, mTaskInfo.getStartTime())));
					} else {
						mCurrentTaskLabel.setText("");
					}
					if (saveStatus == 0) {
						// Example: status 3000 with last status 2000 takes this branch; status
						// 3500 with last 3200 takes the next one, marks the end reached and stores
						// 1, so later calls go through the saveStatus == 1 branch.
						if (currentTaskStatus.getStatusCode() >= 3000
								&& currentTaskStatus.getLastStatusCode() < 3000) {
							mSiteItems.get(0).setSiteState(3);
							mSiteItems.get(1).setSiteState(2);
							mSiteAdapter.setSiteItems(mSiteItems);
							if (TextUtils.isEmpty(mTaskInfo.getPlaningArrivalTime())) {
								mCurrentTaskLabel.setText("");
							} else {
								mCurrentTaskLabel.setText(String.format(getString(R.string.trunk_planFinishTime),
										TimeUtils.getTime(mSdfYmHm, mTaskInfo.getPlaningArrivalTime())));
							}
						} else if (currentTaskStatus.getStatusCode() > 3000) {
							mSiteItems.get(0).setSiteState(0);
							mSiteItems.get(1).setSiteState(1);
							mSiteAdapter.setSiteItems(mSiteItems);
							mCurrentTaskLabel.setText(getString(R.string.arrived_endpoint));
							PrefUtils.setIntPreferences(this, "KeySavedMsgName", "TaskOverStatus" + mTaskId,
									1);
						}
					} else if (saveStatus == 1) {
						mSiteItems.get(0).setSiteState(0);
						mSiteItems.get(1).setSiteState(1);
						mSiteAdapter.setSiteItems(mSiteItems);
						mCurrentTaskLabel.setText(getString(R.string.arrived_endpoint));
					}

				}
			} else if (currentTaskStatus.getStatusCode() > 4000) {
				// Promotes a stored 0 to 1 only; -1 stays -1, so this branch never creates the
				// key.
				if (PrefUtils.getIntPreferences(this, "KeySavedMsgName", "TaskOverStatus" + mTaskId, -1) == 0) {
					PrefUtils.setIntPreferences(this, "KeySavedMsgName", "TaskOverStatus" + mTaskId, 1);
				}
				mSiteItems.get(0).setSiteState(0);
				mSiteItems.get(1).setSiteState(1);
				mSiteAdapter.setSiteItems(mSiteItems);
				mCurrentTaskLabel.setText(getString(R.string.arrived_endpoint));
			}

			// 按点信息重新计算状态
			if (mTaskController.isExistPathPoint()) {
				if (currentPathInfo != null) {
					// A type 3 point with status 2 marks every earlier site 0 and the current one
					// 1.
					if (currentPathInfo.getType() == 3 && currentPathInfo.getStatus() == 2) {
						for (int i = 0; i < currentSite; i++) {
							mSiteItems.get(i).setSiteState(0);
						}
						mSiteItems.get(currentSite).setSiteState(1);
						mSiteAdapter.setSiteItems(mSiteItems);
						mCurrentTaskLabel.setText(getString(R.string.arrived_endpoint));
					} else if (mTaskController.isStartPath(currentTaskStatus)
							&& !mTaskController.isHandlePathOver()) {
						// Button text choice: the point end text when there is no start path;
						// while the point is status 0 or 1, the next status text if the next site
						// is the last one, else the point start text with the next site's planned
						// time; while it is status 2, the point end text with this point's planned
						// time.
						if (!mTaskController.isExistStartPath()) {
							mChangeStatusBtn.setText(mTaskController.getPointEndText());
						} else if (currentPathInfo.getStatus() == 0 || currentPathInfo.getStatus() == 1) {
							// 下一站为终点站
							if (mTaskController.getNextSite() == mPathInfos.size() - 1) {
								mChangeStatusBtn.setText(currentTaskStatus.getNextStatusText());
								if (TextUtils.isEmpty(mTaskInfo.getPlaningArrivalTime())) {
									mCurrentTaskLabel.setText("");
								} else {
									mCurrentTaskLabel.setText(String.format(getString(R.string.trunk_planFinishTime),
											TimeUtils.getTime(mSdfYmHm, mTaskInfo.getPlaningArrivalTime())));
								}
							} else {
								mChangeStatusBtn.setText(mTaskController.getPointStartText());
								if (mPathInfos.get(mTaskController.getNextSite()).getStartTime() <= 0) {
									mCurrentTaskLabel.setText("");
								} else {
									mCurrentTaskLabel.setText(String.format(getString(R.string.trunk_planArrivedTime),
											TimeUtils.getTime(mSdfYmHm, mPathInfos.get(mTaskController.getNextSite())
													.getStartTime() * 1000)));
								}
							}
						} else if (currentPathInfo.getStatus() == 2) {
							mChangeStatusBtn.setText(mTaskController.getPointEndText());
							if (currentPathInfo.getEndTime() <= 0) {
								mCurrentTaskLabel.setText("");
							} else {
								mCurrentTaskLabel.setText(String.format(getString(R.string.trunk_planStartTime),
										TimeUtils.getTime(mSdfYmHm, currentPathInfo.getEndTime() * 1000)));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 根据任务信息设置任务开始时间、结束时间、单号
	 */
	private void setViewByValue(TaskInfo currentTask) {
		if (currentTask != null) {
			final ArrayList<String> orderNum = Utility.getOrderNums(currentTask.getOrderNum());
			if (orderNum.size() == 0) {
				findViewById(R.id.order_view).setVisibility(View.GONE);
				findViewById(R.id.time_view).setVisibility(View.VISIBLE);
				mOrderCode.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(currentTask.getStartTime())) {
					mStartTime.setText(TimeUtils.getTime(TimeUtils.SDF_YMDHM, currentTask.getStartTime()));
				}

				if (!TextUtils.isEmpty(currentTask.getPlaningArrivalTime())) {
					mEndTime.setText(TimeUtils.getTime(TimeUtils.SDF_YMDHM, currentTask.getPlaningArrivalTime()));
				}
			} else {
				findViewById(R.id.order_view).setVisibility(View.VISIBLE);
				findViewById(R.id.time_view).setVisibility(View.GONE);
				mOrderCode.setVisibility(View.VISIBLE);
				if (orderNum.size() == 1) {
					mOrderCode.setText(currentTask.getOrderNum());
				} else {
					mOrderCode.setText(String.format(getString(R.string.orderNum_size), orderNum.size(),
							Utility.getOrderNumStr(orderNum)));
					findViewById(R.id.order_code_indicator).setVisibility(View.VISIBLE);
					mOrderCode.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showOrderNumDialog(orderNum);
						}
					});
				}
			}
			String projectName = null;
			try {
				if (mOrmDBHelper != null) {
					TaskConfigGroup taskConfigGroup = OrmDBUtil.queryTaskConfigGroupBy(mOrmDBHelper,
							currentTask.getProjectCode(), currentTask.getTaskType(), currentTask.getOrgRoot());
					if (taskConfigGroup != null) {
						projectName = taskConfigGroup.getProjectName();
					}
				}
			} catch (SQLException e) {
				LogUtils.e(TAG, "got SQLException when query task config group", e);
			}
			// Fallback when the project code is 0, the stored name is the literal default, or no
			// name was found, including after a query error.
			if (currentTask.getProjectCode() == 0 || "default".equals(projectName) || TextUtils.isEmpty(projectName)) {
				projectName = getString(R.string.app_name);
			}
			mProjectNameTv.setText(projectName);
		}
	}

	private void showOrderNumDialog(ArrayList<String> orderNum) {
		UmengUtils.eventStatistics(this, "show_order_list");
		// A single-choice list inside the selector dialog.
		ListView choiceView = (ListView) View.inflate(this, R.layout.layout_choice_view, null);
		choiceView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		AlertDialogManager.showSelectorDialog(this, orderNum, R.string.orderNum, choiceView, false);
	}

	/**
	 * 给事件上报界面的选项管理方法
	 */
	private void initEventTypeView() {
		List<TypeOptionInfo> optionList = EventConfigManager.getEventTypeOptionsByProject(this, String
				.valueOf(mTaskInfo.getProjectCode()), mTaskInfo.getOrgRoot());
		if (optionList == null) {
			return;
		}
		// 3个以上的选项单独保存，前三个分别设置为事件按钮用
		if (optionList.size() >= MIN_EVENT_TYPE) {
			mOptionFirst = optionList.get(0);
			mOptionSecond = optionList.get(1);
			mOptionThird = optionList.get(2);
			if (TextUtils.isEmpty(mOptionFirst.getIcon())) {
				setFirstEventView(EventConfigManager.getEventIcon(mOptionFirst.getEventCode()),
						mOptionFirst.getEventName());
			} else {
				setFirstEventView(EventConfigManager.getServerEventIcon(mOptionFirst.getIcon()),
    					mOptionFirst.getEventName());
			}
			if (TextUtils.isEmpty(mOptionSecond.getIcon())) {
				setSecondEventView(EventConfigManager.getEventIcon(mOptionSecond.getEventCode()),
						mOptionSecond.getEventName());
			} else {
				setSecondEventView(EventConfigManager.getServerEventIcon(mOptionSecond.getIcon()),
    					mOptionSecond.getEventName());
			}
			if (TextUtils.isEmpty(mOptionThird.getIcon())) {
				setThirdEventView(EventConfigManager.getEventIcon(mOptionThird.getEventCode()),
						mOptionThird.getEventName());
			} else {
				setThirdEventView(EventConfigManager.getServerEventIcon(mOptionThird.getIcon()),
    					mOptionThird.getEventName());
			}
		} else {
			// Fewer than three options: unused slots get the null icon and empty text. Only the
			// zero case also blanks the general report slot.
			switch (optionList.size()) {
			case 0:
				// 3个选项都没有
				setFirstEventView(EventConfigManager.getNullEventIcon(), "");
				setSecondEventView(EventConfigManager.getNullEventIcon(), "");
				setThirdEventView(EventConfigManager.getNullEventIcon(), "");
				setOtherEventView(EventConfigManager.getNullEventIcon(), "");
				break;
			case 1:
				// 2个选项没有使用
				mOptionFirst = optionList.get(0);
				if (TextUtils.isEmpty(mOptionFirst.getIcon())) {
					setFirstEventView(EventConfigManager.getEventIcon(mOptionFirst.getEventCode()),
							mOptionFirst.getEventName());
				} else {
					setFirstEventView(EventConfigManager.getServerEventIcon(mOptionFirst.getIcon()),
	    					mOptionFirst.getEventName());
				}
				setSecondEventView(EventConfigManager.getNullEventIcon(), "");
				setThirdEventView(EventConfigManager.getNullEventIcon(), "");
				break;
			case 2:
				mOptionFirst = optionList.get(0);
				mOptionSecond = optionList.get(1);
				if (TextUtils.isEmpty(mOptionFirst.getIcon())) {
					setFirstEventView(EventConfigManager.getEventIcon(mOptionFirst.getEventCode()),
							mOptionFirst.getEventName());
				} else {
					setFirstEventView(EventConfigManager.getServerEventIcon(mOptionFirst.getIcon()),
	    					mOptionFirst.getEventName());
				}
				if (TextUtils.isEmpty(mOptionSecond.getIcon())) {
					setSecondEventView(EventConfigManager.getEventIcon(mOptionSecond.getEventCode()),
							mOptionSecond.getEventName());
				} else {
					setSecondEventView(EventConfigManager.getServerEventIcon(mOptionSecond.getIcon()),
	    					mOptionSecond.getEventName());
				}
				setThirdEventView(EventConfigManager.getNullEventIcon(), "");
				break;
			}

		}
	}

	/**
	 * Slot setters look their views up on every call; they hold no references.
	 */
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
	 * 初始化线路站点信息
	 */
	private void initPaths(TaskStatusConfig statusConfig) {
		mSiteItems.clear();
		mSiteAdapter.clear();
		ArrayList<PathInfo> pathInfos = mTaskController.getPathInfos();
		if (mTaskController.isExistPathPoint()) {
			for (int i = 0; i < pathInfos.size(); i++) {
				PathInfo pathInfo = pathInfos.get(i);
				SiteItem siteItem = new SiteItem(pathInfo.getSiteName());
				siteItem.setLat(pathInfo.getLat());
				siteItem.setLng(pathInfo.getLng());
				// 根据到达、离开时间确定站点状态
				if (pathInfo.getGEndTime() == -1 && pathInfo.getGStartTime() == -1) {
					siteItem.setSiteState(2);
					pathInfo.setStatus(0);
				} else if (pathInfo.getGStartTime() != -1 && pathInfo.getGEndTime() == -1) {
					pathInfo.setStatus(2);
					siteItem.setSiteState(1);
				} else if (pathInfo.getGStartTime() == -1 && pathInfo.getGEndTime() != -1) {
					pathInfo.setStatus(1);
					siteItem.setSiteState(0);
				} else {
					pathInfo.setStatus(1);
					siteItem.setSiteState(0);
				}
				mSiteItems.add(siteItem);
			}
			// The first status 1 point followed by a status 0 point gets state 3, and all points
			// before it get 0. Example: statuses 1,1,0,0 start as states 0,0,2,2 and end as
			// 0,3,2,2.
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
			// Once the task is past the first site, the first site is always shown as state 0.
			if (mTaskController.getCurrentSite() != 0) {
				mSiteItems.get(0).setSiteState(0);
			}
			// 到达线路站点
			PathInfo mCurrentPathInfo = mTaskController.getCurrentPathInfo();
			if (mCurrentPathInfo != null) {
				if (mCurrentPathInfo.getType() == 3 && mCurrentPathInfo.getStatus() == 2) {
					mSiteItems.get(mTaskController.getCurrentSite()).setSiteState(0);
				}
			}
		} else {
			// Without path points the strip is just the task's start and end points. Coordinates
			// come from the first and last path info only when there are at least two.
			SiteItem startItem = new SiteItem(mTaskInfo.getStartPoint());
			SiteItem endItem = new SiteItem(mTaskInfo.getEndPoint());
			if (pathInfos != null && pathInfos.size() >= 2) {
				startItem.setLat(pathInfos.get(0).getLat());
				startItem.setLng(pathInfos.get(0).getLng());
				endItem.setLat(pathInfos.get(pathInfos.size() - 1).getLat());
				endItem.setLng(pathInfos.get(pathInfos.size() - 1).getLng());
			}
			if (statusConfig != null) {
				// Below 2000: both 2; 2000 to 2999: start 1, end 2; 3000 or more with last status
				// under 3000: start 3, end 2; anything else: start 0, end 1. A null config leaves
				// the SiteItem defaults.
				if (statusConfig.getStatusCode() < 2000) {
					startItem.setSiteState(2);
					endItem.setSiteState(2);
				} else if (statusConfig.getStatusCode() >= 2000
						&& statusConfig.getStatusCode() < 3000) {
					startItem.setSiteState(1);
					endItem.setSiteState(2);
				} else if (statusConfig.getStatusCode() >= 3000
						&& statusConfig.getLastStatusCode() < 3000) {
					startItem.setSiteState(3);
					endItem.setSiteState(2);
				} else {
					startItem.setSiteState(0);
					endItem.setSiteState(1);
				}
			}
			mSiteItems.add(startItem);
			mSiteItems.add(endItem);
		}
		// Scroll position uses only the adapter's item width, so it can be set before the items
		// are handed over.
		scrollToCurrentSite(false);
		mSiteAdapter.setSiteItems(mSiteItems);
	}

	private void scrollToCurrentSite(boolean isScroll) {
		// Centres the middle of the target site. Example: site 2, item width 200, screen width
		// 1080 gives 2.5 × 200 − 540 = −40.
		final double increment = isScroll ? mTaskController.getNextSite() + 0.5 : mTaskController.getCurrentSite() + 0.5;
		final double scrollX = increment * mSiteAdapter.getItemWidth() - Utility.getScreenWidth(this)
				/ 2.0;
		mTrunkPath.scrollTo((int) scrollX);
	}

	@Override
	public void taskStatusChanged(TaskInfo taskInfo, TaskStatusConfig taskStatusConfig) {
		if (taskInfo != null) {
			mTaskInfo = taskInfo;
		}
		if (taskStatusConfig != null) {
			// Above 3000 the strip scrolls to the next site, otherwise to the current one.
			scrollToCurrentSite(taskStatusConfig.getStatusCode() > 3000);
			updateStatusBtn(taskStatusConfig);
			showMmsVerifyView();
		}
	}

	/**
	 * Replays a stored operation code onto the strip, button and label, then has the controller
	 * save path info for that code and re-enables the button. Does nothing at status 5000 or
	 * above, leaving the button as it was.
	 */
	@Override
	public void executeSavedOperate(int operate) {
		TaskStatusConfig taskConfig = mTaskController.getCurrentTaskConfig();
		if (taskConfig != null && taskConfig.getStatusCode() < 5000) {
			ArrayList<PathInfo> pathInfos = mTaskController.getPathInfos();
			int currentSite = mTaskController.getCurrentSite();
			switch (operate) {
			case 100:
				mSiteItems.get(0).setSiteState(0);
				mSiteAdapter.updateSiteItem(mSiteItems.get(0));
				mSiteItems.get(1).setSiteState(1);
				mSiteAdapter.updateSiteItem(mSiteItems.get(1));
				break;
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
			case 103:
				mSiteItems.get(currentSite).setSiteState(3);
				mSiteAdapter.updateSiteItem(mSiteItems.get(currentSite));
				mChangeStatusBtn.setText(mTaskController.getPointStartText());
				if (pathInfos.get(mTaskController.getNextSite()).getStartTime() <= 0) {
					mCurrentTaskLabel.setText("");
				} else {
					mCurrentTaskLabel.setText(String.format(getString(R.string.trunk_planArrivedTime),
							TimeUtils.getTime(mSdfYmHm, pathInfos.get(mTaskController.getNextSite()).getStartTime()
									* 1000)));
				}
				break;
			case 104:
				mSiteItems.get(currentSite).setSiteState(0);
				mSiteAdapter.updateSiteItem(mSiteItems.get(currentSite));
				// Advancing past the last point is clamped. Example: four points, current site 3
				// becomes 4 and is clamped back to 3.
				currentSite += 1;
				// 防止越界
				if (currentSite > pathInfos.size() - 1) {
					currentSite = pathInfos.size() - 1;
				}
				mTaskController.setCurrentSite(currentSite);
				mSiteItems.get(currentSite).setSiteState(1);
				mSiteAdapter.updateSiteItem(mSiteItems.get(currentSite));
				mCurrentTaskLabel.setText(getString(R.string.arrived_endpoint));
				// Clears the controller's pending operation after the end is reached.
				mTaskController.setCurrentOperation(-1);
				break;
			case 105:
				mSiteItems.get(currentSite).setSiteState(3);
				mSiteAdapter.updateSiteItem(mSiteItems.get(currentSite));
				if (mTaskController.getNextSite() == pathInfos.size() - 1) {
					mChangeStatusBtn.setText(taskConfig.getNextStatusText());
					if (TextUtils.isEmpty(mTaskInfo.getPlaningArrivalTime())) {
						mCurrentTaskLabel.setText("");
					} else {
						mCurrentTaskLabel.setText(String.format(getString(R.string.trunk_planFinishTime),
								TimeUtils.getTime(mSdfYmHm, mTaskInfo.getPlaningArrivalTime())));
					}
				} else {
					mChangeStatusBtn.setText(mTaskController.getPointStartText());
					if (pathInfos.get(mTaskController.getNextSite()).getStartTime() <= 0) {
						mCurrentTaskLabel.setText("");
					} else {
						mCurrentTaskLabel.setText(String.format(getString(R.string.trunk_planArrivedTime),
								TimeUtils.getTime(mSdfYmHm, pathInfos.get(mTaskController.getNextSite()).getStartTime()
										* 1000)));
					}
				}
				break;
			case 106:
				mSiteItems.get(currentSite).setSiteState(0);
				mSiteAdapter.updateSiteItem(mSiteItems.get(currentSite));
				currentSite += 1;
				// 防止越界
				if (currentSite > pathInfos.size() - 1) {
					currentSite = pathInfos.size() - 1;
				}
				mTaskController.setCurrentSite(currentSite);
				mSiteItems.get(currentSite).setSiteState(1);
				mSiteAdapter.updateSiteItem(mSiteItems.get(currentSite));
				mChangeStatusBtn.setText(mTaskController.getPointEndText());
				// Reads the point from the controller after setCurrentSite, so the planned time
				// belongs to the site just reached.
				if (mTaskController.getCurrentPathInfo().getEndTime() <= 0) {
					mCurrentTaskLabel.setText("");
				} else {
					mCurrentTaskLabel.setText(String.format(getString(R.string.trunk_planStartTime),
							TimeUtils.getTime(mSdfYmHm, mTaskController.getCurrentPathInfo().getEndTime() * 1000)));
				}
				break;
			case 107:
				mSiteItems.get(currentSite).setSiteState(0);
				mSiteAdapter.updateSiteItem(mSiteItems.get(currentSite));
				currentSite += 1;
				// 防止越界
				if (currentSite > pathInfos.size() - 1) {
					currentSite = pathInfos.size() - 1;
				}
				mTaskController.setCurrentSite(currentSite);
				mSiteItems.get(currentSite).setSiteState(1);
				mSiteAdapter.updateSiteItem(mSiteItems.get(currentSite));
				mChangeStatusBtn.setText(mTaskController.getPointEndText());
				if (mTaskController.getCurrentPathInfo().getEndTime() <= 0) {
					mCurrentTaskLabel.setText("");
				} else {
					mCurrentTaskLabel.setText(String.format(getString(R.string.trunk_planStartTime),
							TimeUtils.getTime(mSdfYmHm, mTaskController.getCurrentPathInfo().getEndTime() * 1000)));
				}
				break;
			default:
				break;
			}
			mTaskController.savePathInfo(operate);
			mChangeStatusBtn.setEnabled(true);
		}

	}

	@Override
	public String getBtnText() {
		// The label captured in changeStatus; null until the first status change in this instance.
		return mLastStatus;
	}

	@Override
	public void onBackPressed() {
		// Opened from a notification, the main screen is started with its search flag before the
		// usual back handling closes this one.
		if (mFromNotification) {
			startActivity(new Intent(this, PersonalMainActivity.class).putExtra(
					"isShowSearch", true));
		}
		super.onBackPressed();
	}

}
