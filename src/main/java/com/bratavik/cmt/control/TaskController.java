/*
 * Drives one delivery task through its configured status sequence and its route points, deciding
 * on each button press whether to ask for confirmation, launch a scan, photo, web, cargo, sign or
 * remark step through TaskOperate, or move the status on. startControl gets the TaskInfo in one of
 * three ways (passed in, reloaded from saved state, or loaded from the ORM database in the
 * background), then loadPointsConfig and initPaths work out the current route point from stored
 * times. changeStatus, the ISureOperation callbacks and onActivityResult then lead through
 * judgeOperation or judgePointOperation to getNextStatus, which queues the change with
 * TaskUploadTool and writes the database. Finished steps are remembered per task and status as
 * flags in the KEY_SAVED_MSG_NAME preferences, so a step is not asked for twice, and clearTaskPre
 * removes them. The host screen is driven through onTaskChangeListener, and onDestroy must be
 * called to unregister the location and task-update listeners.
 */
package com.bratavik.cmt.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bratavik.cmt.CmtApplication;
import com.bratavik.cmt.R;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.PointsConfig;
import com.bratavik.cmt.database.SignConfig;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.database.TaskStatusConfig;
import com.bratavik.cmt.entity.PathInfo;
import com.bratavik.cmt.util.AlertDialogManager;
import com.bratavik.cmt.util.DBAsyncTask;
import com.bratavik.cmt.util.LocationUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.NetWorkDetectionUtils;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.util.SLog;
import com.bratavik.cmt.util.TaskAlarmManager;
import com.bratavik.cmt.util.TaskUtils;
import com.bratavik.cmt.util.UmengUtils;
import com.bratavik.cmt.util.Utility;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as a location listener so the newest fix is at hand for distance hints, and as a
 * task-update listener so a background save of this task can close the updating dialog and reload
 * it.
 */
public class TaskController implements BDLocationListener, TaskUtils.onTaskUpdateListener {

	public static final String SUFFIX_JPG = ".jpg";
	private static final String TAG = "TaskController";

	/**
	 * Used three ways: as indexes into a two-point route list, as the site value saved under
	 * TASK_OVER_STATUS, and as point types passed to judgePointOperation next to the middle-point
	 * type 2.
	 */
	public static final int START_POINT = 0;
	public static final int END_POINT = 1;

	/**
	 * Passed to onTaskChangeListener.executeOperation: SUSPEND after a result returns or a status
	 * change fails, SCROLL before a route point step starts.
	 */
	public static final int STATE_SUSPEND = 201;
	public static final int STATE_SCROLL = 202;

	// 操作
	public static final int OPERATION_NOPATH_AGAIN = 100;
	/**
	 * Operation codes kept in mCurrentOperation while a scan or photo screen is open, then handed
	 * back through executeSavedOperate; savePathInfo turns each one into a route point status
	 * change.
	 */
	public static final int OPERATION_NOPATH_STARTPOINT = 102;
	public static final int OPERATION_PATH_STARTPOINT = 103;
	public static final int OPERATION_PATH_ENDPOINT = 104;
	public static final int OPERATION_POINT_DEPART = 105;
	public static final int OPERATION_POINT_ARRIVED = 106;
	public static final int OPERATION_DEPART_STARTPOINT = 107;

	public static final int INVALID_OPERATION = -1;
	public static final int INVALID_POINT = -1;

	/**
	 * Request codes double as activity result codes matched in onActivityResult and as prefixes of
	 * preference keys, e.g. REQUEST_QR with task "T1" and status 3000 concatenates to the key
	 * "11T13000".
	 */
	public static final int REQUEST_PHOTO = 10;
	public static final int REQUEST_QR = 11;
	public static final int REQUEST_POINT_PHOTO = 12;
	public static final int REQUEST_POINT_QR = 13;
	public static final int REQUEST_REMARK = 14;
	public static final int REQUEST_TASK_DETAILS = 15;
	public static final int REQUEST_TASK_SIGN = 16;
	public static final int REQUEST_WEB_OPERATE = 17;
	public static final int REQUEST_CARGO_PICK = 18;
	public static final int REQUEST_CARGO_SIGN = 19;
	public static final int REQUEST_MMS_VERIFICATION = 20;
	public static final int REQUEST_ELECTRONIC_SIGN = 21;

	public static final String EXTRA_STRING_SIGNTYPES = "ExtraSignTypes";
	public static final String EXTRA_STRING_SCAN_TIP = "scanTip";
	public static final String EXTRA_STR_REGEX = "regex";
	public static final String EXTRA_INT_QR_TYPE = "ExtraQRType";
	public static final String EXTRA_BOOL_TAKE_PHOTO = "ExtraIsTakePhoto";

	// 消息名称
	public static final String KEY_SAVED_MSG_NAME = "KeySavedMsgName";
	/**
	 * Preference key prefixes for tasks with no middle points; each is followed by the task id, so
	 * every task keeps its own flags.
	 */
	private static final String TASK_NOPATH_IS_WALKING = "TaskNoPathIsWalking";
	public static final String TASK_OVER_STATUS = "TaskOverStatus";
	private static final String TASK_NOPATH_IS_FIRST_CLICK = "TaskNoPathIsFirstClick";

	/**
	 * Bundle keys read back in startControl when the controller is rebuilt from saved instance
	 * state.
	 */
	public static final String KEY_LAST_STATUS = "KeyLastStatus";
	public static final String KEY_SAVED_TASK_ID = "KeySavedTaskId";
	public static final String KEY_OPERATION = "KeyOperation";
	public static final String KEY_CURRENT_POINT_QRKEY = "KeyCurrentPointQRCodeKey";
	public static final String KEY_CURRENT_POINT_TYPE = "KeyCurrentPointType";

	public static final String KEY_CURRENT_STATUS = "KeyCurrentTaskStatus";
	public static final String KEY_BIND_REMARK = "KeyBindRemark";
	public static final String KEY_BIND_PICK = "KeyBindPick";
	public static final String KEY_BIND_CARGO_SIGN = "KeyBindCargoSign";

	public static final String KEY_SAVED_QR_CODE = "KeySavedQRCode";
	public static final String KEY_SAVED_POINT_QRCODE = "KeySavedPointQrCode";
	public static final String KEY_SHOW_LOCATION_DIALOG = "KeyShowLocationDialog";
	public static final String KEY_SHOW_FINISH_DIALOG = "KeyShowFinishDialog";

	public static final String KEY_SAVED_PHOTOS = "KeySavedPhotos";
	public static final String KEY_SAVED_WEB_RESULT = "KeySavedWebResult";

	// 装卸货专用
	public static final String KEY_CARGO_FINISH_TYPE = "KeyCargoFinshType";
	public static final String KEY_CARGO_EXCEPTION_REASON = "KeyCargoExceptionReason";
	public static final String KEY_CARGO_EXPECTED_AMOUNT = "KeyCargoExpectedAmount";
	public static final String KEY_CARGO_ACTUAL_AMOUNT = "KeyCargoActualAmount";
	public static final String KEY_CARGO_PAY_TYPE = "KeyCargoPayType";
	public static final String KEY_CARGO_PAY_TYPE_FLAG = "KeyCargoPayTypeFlag";
	public static final String KEY_CARGO_SIGN_PEOPLE = "KeyCargoSignPeople";

	// 提示语
	public static final String HIDE_PHOTO_CONFORM_DIALOG = "HidePhotoConformDialog";
	public static final String HIDE_LOCATION_DIALOG = "HideLocationDialog";
	public static final String EXT_PHOTO_PATH_LIST = "photo_path_list";

	public static final String HIDE_SCANQR_CONFORM_DIALOG = "HideScanQrConformDialog";

	public static final String EXTRA_BOOLEAN_SHOW_CONFIRM_DIALOG = "showConfirmDialog";

	/**
	 * A route with at least three points (start, one middle point, end) counts as having route
	 * points; exactly two means start and end only.
	 */
	private static final int MIN_PATHPOINT_SIZE = 3;
	private static final int NO_PATHPOINT_SIZE = 2;
	private TaskInfo mTaskInfo;
	private String mTaskId;

	private PathInfo mCurrentPathInfo;
	/**
	 * Index into mPathInfos of the point being worked on; set by initPaths and setCurrentSite
	 * only, and read by savePathInfo and getNextSite.
	 */
	private int mCurrentSite = 0; // 当前解析的途经点所处的位置
	// 途经点List,路途点可能存在三种类型，出发点，途经点和到达点
	private ArrayList<PathInfo> mPathInfos = new ArrayList<PathInfo>();

	private TaskStatusConfig mCurrentTaskConfig;
	private PointsConfig mPointsConfig;

	private Activity mContext;

	private OrmLiteSqliteOpenHelper mOrmDBHelper;
	private String mKeyPonitQR;
	private int mCurrentPointType;

	private String mRemarkType;
	private String mRemark;
	/**
	 * Starts as an empty location so getLocationConfig has an object to read before the first fix
	 * arrives; replaced by each non-null fix.
	 */
	private BDLocation mTaskLocation = new BDLocation();
	/**
	 * Photo paths returned by the route point photo screen, kept for the host to read through
	 * getPathInfoPhotoList.
	 */
	private List<String> mPathInfoPhotoList = new ArrayList<String>();

	private String mLastStatus;

	private boolean mIsBindRemark = false;
	private int mCurrentOperation;

	private String mPointStartText;
	private String mPointEndText;

	private ISureOperation mOperation;
	private onTaskChangeListener mTaskChangeListener;

	private TaskOperate mTaskOperate;

	private SignConfig mSignConfig;

	private boolean misBindCargoSign = false;
	private boolean misBindPick = false;
	private Bundle mSavedInstanceState;
	private boolean mIsRegisterUpdateListener = false;

	private Dialog mTaskUpdateDialog;

	/**
	 * Registers this controller as a location listener at construction, so every controller needs
	 * a matching onDestroy. The button labels start from string resources and are replaced by
	 * non-empty PointsConfig texts in loadPointsConfig.
	 */
	private TaskController(Activity act, OrmLiteSqliteOpenHelper ormDBHelper, onTaskChangeListener onTaskChangeListener) {
		super();
		mContext = act;
		mOrmDBHelper = ormDBHelper;
		mTaskChangeListener = onTaskChangeListener;
		mTaskOperate = new TaskOperate(mContext, this);
		CmtApplication.registBdLocationListener(this);
		mPointStartText = mContext.getString(R.string.trunk_arrived);
		mPointEndText = mContext.getString(R.string.depart);
	}

	/**
	 * 详情自己构建
	 * 
	 * @param act
	 * @param ormDBHelper
	 * @param taskInfo
	 * @param onTaskChangeListener
	 * @param taskStatusConfigConfig
	 * @param pointsConfig
	 */
	public TaskController(Activity act, OrmLiteSqliteOpenHelper ormDBHelper, TaskInfo taskInfo,
			onTaskChangeListener onTaskChangeListener, TaskStatusConfig taskStatusConfigConfig,
			PointsConfig pointsConfig) {
		// With the task and both configs given, startControl uses them as they are and runs no
		// database load or status lookup.
		this(act, ormDBHelper, onTaskChangeListener);
		mTaskInfo = taskInfo;
		mCurrentTaskConfig = taskStatusConfigConfig;
		mPointsConfig = pointsConfig;
		mSavedInstanceState = null;
	}

	public TaskController(Activity act, OrmLiteSqliteOpenHelper ormDBHelper, String taskId,
			onTaskChangeListener onTaskChangeListener) {
		// With only a task id, startControl loads the task in the background through
		// loadTaskInfoFromDB.
		this(act, ormDBHelper, onTaskChangeListener);
		mTaskId = taskId;
		mSavedInstanceState = null;
	}

	/**
	 * 详情列表自己构建
	 * 
	 * @param act
	 * @param ormDBHelper
	 * @param taskId
	 * @param savedInstanceState
	 * @param onTaskChangeListener
	 */
	public TaskController(Activity act, OrmLiteSqliteOpenHelper ormDBHelper, String taskId, Bundle savedInstanceState,
			onTaskChangeListener onTaskChangeListener) {
		// A non-null bundle makes startControl restore state from it and reload the task
		// synchronously.
		this(act, ormDBHelper, onTaskChangeListener);
		mTaskId = taskId;
		mSavedInstanceState = savedInstanceState;
	}

	/**
	 * Must run after construction and, if task updates matter, after
	 * setIsRegisterUpdateListener(true), since the first check reads that flag.
	 */
	public void startControl() {
		// A pending background update for this task, flagged in the "TaskUpdateState" preferences,
		// shows the updating dialog; finish dismisses it once the update reports done.
		if (!TextUtils.isEmpty(mTaskId)
				&& PrefUtils.getBooleanPreferences(mContext, "TaskUpdateState", mTaskId, false)
				&& mIsRegisterUpdateListener) {
			showTaskUpdateDialog();
		}
		// Restore path: the status config comes from the bundle, not the database, while the task
		// and its route points are re-read from the database on the calling thread.
		if (mSavedInstanceState != null) {
			mCurrentTaskConfig = mSavedInstanceState.getParcelable(KEY_CURRENT_STATUS);
			mCurrentOperation = mSavedInstanceState.getInt(KEY_OPERATION);
			mKeyPonitQR = mSavedInstanceState.getString(KEY_CURRENT_POINT_QRKEY);
			mLastStatus = mSavedInstanceState.getString(KEY_LAST_STATUS);
			mCurrentPointType = mSavedInstanceState.getInt(KEY_CURRENT_POINT_TYPE);
			mIsBindRemark = mSavedInstanceState.getBoolean(KEY_BIND_REMARK);
			misBindPick = mSavedInstanceState.getBoolean(KEY_BIND_PICK);
			misBindCargoSign = mSavedInstanceState.getBoolean(KEY_BIND_CARGO_SIGN);
			if (!TextUtils.isEmpty(mTaskId)) {
				try {
					mTaskInfo = OrmDBUtil.getTaskInfoById(mOrmDBHelper, mTaskId);
					if (mTaskInfo != null) {
						// A new list is used so clear and addAll in checkPathInfo never change the
						// task's own path collection.
						mPathInfos = new ArrayList<>(mTaskInfo.mPathInfo);
						loadPointsConfig();
						initPaths();
						if (mTaskChangeListener != null) {
							mTaskChangeListener.loadTaskAndConfigSuccess(mTaskInfo, mCurrentTaskConfig, mPointsConfig);
						}
					}
				} catch (SQLException e) {
					LogUtils.e(TAG, "got SQLException when query taskInfo by saved taskCode", e);
				}
			}
			// Cleared so a second startControl call takes the normal path and does not restore
			// stale state.
			mSavedInstanceState = null;
		} else {
			// Preloaded task: the status config given to the constructor is trusted as current, so
			// getCurrentStatus is not called here.
			if (mTaskInfo != null) {
				mTaskId = mTaskInfo.getTaskId();
				mPathInfos = new ArrayList<PathInfo>(mTaskInfo.mPathInfo);
				loadPointsConfig();
				initPaths();
				if (mTaskChangeListener != null) {
					mTaskChangeListener.loadTaskAndConfigSuccess(mTaskInfo, mCurrentTaskConfig, mPointsConfig);
				}
			} else if (!TextUtils.isEmpty(mTaskId)) {
				loadTaskInfoFromDB();
			}
		}

	}

	/**
	 * The dialog is built once and reused; it is not shown while the activity is finishing, since
	 * showing a dialog on a finishing window can fail.
	 */
	private void showTaskUpdateDialog() {
		if (mTaskUpdateDialog == null) {
			mTaskUpdateDialog = Utility.createLoadingDialog(mContext, mContext.getString(R.string.updating_data), false);
		}
		if (!mContext.isFinishing()) {
			if (mTaskUpdateDialog != null) {
				mTaskUpdateDialog.show();
			}
		}
	}

	/**
	 * 初始化控制器时，数据加载成功，进行初始化操作
	 */
	private void initData() {
		// Point config first, so its button texts are in place before the status lookup and the
		// listener callback.
		loadPointsConfig();
		getCurrentStatus();
	}

	/**
	 * The query runs inside DBAsyncTask.execute and the result is applied in executeFinish. A null
	 * result (no helper, SQL error or no such task) leaves every field as it was and the listener
	 * is not told.
	 */
	private void loadTaskInfoFromDB() {
		new DBAsyncTask<TaskInfo>(new DBAsyncTask.IDBAsync<TaskInfo>() {

			@Override
			public TaskInfo execute() {
				try {
					if (mOrmDBHelper != null) {
						return OrmDBUtil.getTaskInfoById(mOrmDBHelper, mTaskId);
					}
				} catch (SQLException e) {
					LogUtils.e(TAG, "get SQLException when loadTaskInfoFromDB", e);
				}
				return null;
			}

			@Override
			public void executeFinish(TaskInfo result) {
				if (result != null) {
					mTaskInfo = result;
					mPathInfos = new ArrayList<PathInfo>(mTaskInfo.mPathInfo);
					// checkPathInfo must come before initPaths, because initPaths chooses its
					// branch from the size of mPathInfos.
					checkPathInfo();
					initData();
					initPaths();
					if (mTaskChangeListener != null) {
						mTaskChangeListener.loadTaskAndConfigSuccess(mTaskInfo, mCurrentTaskConfig, mPointsConfig);
					}
				}
			}
		}).execute();
	}

	/**
	 * Only acts when fewer than two points were loaded but the task names pass sites; then it
	 * retries the lookup by task id, and if that finds nothing too it ends the user session
	 * through clearUserInfo.
	 */
	private void checkPathInfo() {
		if (mPathInfos.size() < 2) {
			if (!TextUtils.isEmpty(mTaskInfo.getPassSiteNames())) {
				SLog.i(TAG, "任务有途经点名称：" + mTaskInfo.getPassSiteNames() + " , 但通过外键没有找到途经点");
				List<PathInfo> pathInfoes = null;
				try {
					pathInfoes = OrmDBUtil.getPathInfoesByTaskId(mOrmDBHelper, mTaskId);
				} catch (SQLException e) {
					SLog.i(TAG, "通过taskId查找途经点异常");
					LogUtils.e(TAG, "get SQLException when get Path infoes By TaskId", e);
				}
				if (pathInfoes != null && !pathInfoes.isEmpty()) {
					mPathInfos.clear();
					mPathInfos.addAll(pathInfoes);
				} else {
					SLog.i(TAG, "通过taskId也没有查找到途经点");
					UmengUtils.eventStatistics(mContext, "foreign_pathInfo_fail");
					clearUserInfo();
				}
			}
		}
	}

	/**
	 * Shows the expired-login toast, stops Baidu push, clears user data and stops services, in
	 * that order.
	 */
	private void clearUserInfo() {
		Toast.makeText(mContext, R.string.network_expired_login, Toast.LENGTH_SHORT).show();
		PushManager.stopWork(mContext);
		Utility.clearUserData();
		Utility.stopServices();
	}

	/**
	 * 根据配置信息，给途经点和当前状态设置值
	 */
	private void initPaths() {
		// Derives each point's status from its stored times: neither time (-1 both) gives 0, only
		// a start time gives 2 (arrived, not yet left), and an end time with or without a start
		// time gives 1 (left).
		if (isExistPathPoint()) {
			for (int i = 0; i < mPathInfos.size(); i++) {
				PathInfo pathInfo = mPathInfos.get(i);
				if (pathInfo.getGEndTime() == -1 && pathInfo.getGStartTime() == -1) {
					pathInfo.setStatus(0);
				} else if (pathInfo.getGStartTime() != -1 && pathInfo.getGEndTime() == -1) {
					pathInfo.setStatus(2);
				} else if (pathInfo.getGStartTime() == -1 && pathInfo.getGEndTime() != -1) {
					pathInfo.setStatus(1);
				} else {
					pathInfo.setStatus(1);
				}

			}
			// 从后往前查找 status 不为0 的 item
			for (int i = mPathInfos.size() - 1; i >= 0; i--) {
				if (mPathInfos.get(i).getStatus() != 0) {
					mCurrentSite = i;
					mCurrentPathInfo = mPathInfos.get(i);
					break;
				}
			}
			// Covers the case where every status is 0 and the loop never breaks: mCurrentSite
			// keeps its old value, 0 on a new controller, so the start point is current.
			mCurrentPathInfo = mPathInfos.get(mCurrentSite);
		} else {
			// Without route points the site comes from the status code: below 2000 gives -1, 2000
			// to 2999 gives START_POINT, 3000 or more reached straight from below 3000 gives
			// START_POINT with both no-path flags set, and anything else gives END_POINT.
			if (mCurrentTaskConfig != null) {
				int site;
				if (mCurrentTaskConfig.getStatusCode() < 2000) {
					site = -1;
				} else if (mCurrentTaskConfig.getStatusCode() >= 2000 && mCurrentTaskConfig.getStatusCode() < 3000) {
					site = START_POINT;
				} else if (mCurrentTaskConfig.getStatusCode() >= 3000
						&& mCurrentTaskConfig.getLastStatusCode() < 3000) {// 起点未到达,而当前任务已到达（装货或到达）状态
					site = START_POINT;
					// E.g. status 3000 with last status 2000 sets both flags, so the next
					// changeStatus click takes the no-path branch and offers
					// OPERATION_NOPATH_AGAIN.
					PrefUtils.setBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
							TASK_NOPATH_IS_WALKING + mTaskInfo.getTaskId(), true);
					PrefUtils.setBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
							TASK_NOPATH_IS_FIRST_CLICK + mTaskId, true);
				} else {
					site = END_POINT;
				}
				PrefUtils.setIntPreferences(mContext, KEY_SAVED_MSG_NAME, TASK_OVER_STATUS + mTaskInfo.getTaskId(), site);
			}
		}

	}

	/**
	 * 进行状态切换时，加载途经点配置信息
	 */
	private void loadPointsConfig() {
		// Queried only once; needs mTaskInfo to be set whenever mPointsConfig is still null. Empty
		// texts in the config keep the resource defaults.
		if (mPointsConfig == null && mOrmDBHelper != null) {
			try {
				mPointsConfig = OrmDBUtil.queryPointConfig(mOrmDBHelper, mTaskInfo.getProjectCode(),
						mTaskInfo.getTaskType(), mTaskInfo.getOrgRoot());
			} catch (SQLException e) {
				LogUtils.e(TAG, "got SQLException when query current point config", e);
			}
		}

		if (mPointsConfig != null) {
			if (!TextUtils.isEmpty(mPointsConfig.getStartBtnText())) {
				mPointStartText = mPointsConfig.getStartBtnText();
			}

			if (!TextUtils.isEmpty(mPointsConfig.getEndBtnText())) {
				mPointEndText = mPointsConfig.getEndBtnText();
			}
		}

	}

	/**
	 * 初始化时，查找当前的状态
	 */
	private void getCurrentStatus() {
		// An exact match on the task's current code is used first; with none, the config following
		// that code is taken and saved with changeTaskStatus so the stored task code matches a
		// known config.
		try {
			mCurrentTaskConfig = OrmDBUtil.queryStatusConfigByCode(mOrmDBHelper, mTaskInfo.getCurrStatus(),
					mTaskInfo.getProjectCode(), mTaskInfo.getTaskType(), mTaskInfo.getOrgRoot());

			if (mCurrentTaskConfig == null) {
				mCurrentTaskConfig = OrmDBUtil.queryNextStatusConfig(mOrmDBHelper, mTaskInfo.getCurrStatus(),
						mTaskInfo.getProjectCode(), mTaskInfo.getTaskType(), mTaskInfo.getOrgRoot());
				if (mCurrentTaskConfig != null) {
					changeTaskStatus(mCurrentTaskConfig.getStatusCode());
				}
			}

		} catch (SQLException e) {
			LogUtils.e(TAG, "get SQLException when getCurrentStatus", e);
		} catch (IOException e) {
			LogUtils.e(TAG, "get IOException when changeTaskStatus", e);
		}
	}

	/**
	 * 任务列表、详情点击按钮，进行状态切换
	 */
	public void changeStatus() {

		// Status codes of 5000 and above are treated as final, and a click does nothing, as it
		// also does before any config is loaded.
		if (mCurrentTaskConfig == null || mCurrentTaskConfig.getStatusCode() >= 5000) {
			return;
		}

		// Configs with forced GPS stop here with a dialog until GPS is on; no other branch runs.
		if (mCurrentTaskConfig.getIsForceGps() == 1 && !NetWorkDetectionUtils.isOpenGps(mContext)) {
			AlertDialogManager.showNeedOpenGpsDialog(mContext);
		} else {
			// The step that leaves the start: current below 3000 and next strictly above 3000,
			// e.g. 2000 to 3001 qualifies, while a next code of exactly 3000 falls through to the
			// later branches.
			if (mCurrentTaskConfig.getStatusCode() < 3000
					&& mCurrentTaskConfig.getNextStatusCode() > 3000) {
				/*
				 * 1、判断若途中 无途经点则直接转变为下一个状态 2、若有途经点,则进行途经点的判断，查找出是否有正在行进中的途经点，若有，则跳转到途经点
				 * 若没有，转变状态
				 */
				if (!isExistPathPoint()) {
					changeStartEndStatus();
				} else {
					changePathStatus();
				}
			} else if (isStartPath(mCurrentTaskConfig) && !isHandlePathOver()) {
				/* 已有离开起点状态，有途经点，正在处理途中点的情况 */
				if (!isExistStartPath()) {// 判断是否有点击离开起点
					// No point has left the start yet, so the confirmation runs
					// OPERATION_PATH_STARTPOINT straight through executeSavedOperate, with no scan
					// or photo step.
					mOperation = new ISureOperation() {
						public void sure() {
							if (mTaskChangeListener != null) {
								mTaskChangeListener.executeSavedOperate(OPERATION_PATH_STARTPOINT);
							}
						}
					};
					if (mTaskChangeListener != null) {
						mTaskChangeListener.sureOperation(
								String.format(mContext.getString(R.string.confirm_depart), mCurrentPathInfo.getSiteName()),
								mOperation, null);
					}
				} else {
					changePathStatus();
				}

			} else if (!isExistPathPoint() && mCurrentTaskConfig.getStatusCode() > 1000
					&& PrefUtils.getIntPreferences(mContext, KEY_SAVED_MSG_NAME, TASK_OVER_STATUS + mTaskId, -1) == START_POINT
					&& PrefUtils.getBooleanPreferences(mContext, KEY_SAVED_MSG_NAME, TASK_NOPATH_IS_WALKING + mTaskId,
							false)) {
				// Second click on a task without middle points, once the start was reached and the
				// walking flag is set; changeStartEndStatus then offers OPERATION_NOPATH_AGAIN.
				changeStartEndStatus();
			} else {
				// Default path: confirm, then run the status-level step chain in judgeOperation().
				mOperation = new ISureOperation() {
					public void sure() {
						judgeOperation();
					}
				};

				String hint = mContext.getString(R.string.sure_current_operation);
				try {
					// For statuses 1000 and 2000 the hint warns when the database holds another
					// unfinished task besides this one.
					if (mCurrentTaskConfig != null
							&& (mCurrentTaskConfig.getStatusCode() == 1000
									|| mCurrentTaskConfig.getStatusCode() == 2000)
							&& OrmDBUtil.existNotFinishTask(mOrmDBHelper, mTaskId)) {
						hint = mContext.getString(R.string.exist_unfinished_task_hint);
					}
				} catch (SQLException e) {
					LogUtils.e(TAG, "got SQLException when query exist not finish task", e);
				}
				if (mTaskChangeListener != null) {
					mTaskChangeListener.sureOperation(hint, mOperation, null);
				}
			}
		}
	}

	/**
	 * 点击按钮，当前状态是”到达“ 的情况
	 */
	private void changePathStatus() {
		// At the last index the route is done, so only the status's own steps remain.
		if (mCurrentSite == mPathInfos.size() - 1) {// 到达终点
			judgeOperation();
		} else {
			changeNextPathStatus();
		}
	}

	/**
	 * 点击按钮，根据当前途经点的类型和status，跳到下一个途经点的业务判断
	 */
	private void changeNextPathStatus() {
		// Type 1 is the start and type 2 a middle point; the end point (type 3) hits default and a
		// click there does nothing.
		switch (mCurrentPathInfo.getType()) {
		case 1:// 当前途经点为起点
			// Start not yet left: confirm leaving it by site name, then run
			// OPERATION_PATH_STARTPOINT through judgeOperation.
			if (mCurrentPathInfo.getStatus() == 0) {// 执行离开起点操作
				mOperation = new ISureOperation() {
					@Override
					public void sure() {
						judgeOperation(OPERATION_PATH_STARTPOINT);
					}
				};

				if (mTaskChangeListener != null) {
					mTaskChangeListener.sureOperation(
							String.format(mContext.getString(R.string.confirm_depart), mCurrentPathInfo.getSiteName()),
							mOperation, null);
				}
			} else if (mCurrentPathInfo.getStatus() == 1) { // 执行离开起点之后的跳到到达下一个途经点
				// Start already left: confirm arriving at the next point, with a distance hint
				// from getLocationConfig, then run the point steps for the next point as type 2.
				mOperation = new ISureOperation() {
					@Override
					public void sure() {
						if (mTaskChangeListener != null) {
							mTaskChangeListener.executeOperation(STATE_SCROLL);
						}
						judgePointOperation(OPERATION_DEPART_STARTPOINT, mPathInfos.get(getNextSite()).getNumber(), 2);
					}
				};
				if (mTaskChangeListener != null) {
					mTaskChangeListener.sureOperation(
							String.format(mContext.getString(R.string.confirm_arrive), mPathInfos.get(getNextSite()).getSiteName()),
							mOperation, getLocationConfig(mPathInfos.get(getNextSite())));
				}
			}

			break;

		case 2:// 当前途经点为途中点,先执行离开途中点，在到达下一个点的操作
			// Arrived at a middle point but not yet left: the point steps run as END_POINT type
			// for this same point number.
			if (mCurrentPathInfo.getStatus() == 2) {// 当前状态为到达途中点时，执行离开操作
				mOperation = new ISureOperation() {
					public void sure() {
						if (mTaskChangeListener != null) {
							mTaskChangeListener.executeOperation(STATE_SCROLL);
						}
						judgePointOperation(OPERATION_POINT_DEPART, mCurrentPathInfo.getNumber(), END_POINT);
					}
				};
				if (mTaskChangeListener != null) {
					mTaskChangeListener.sureOperation(
							String.format(mContext.getString(R.string.confirm_depart), mCurrentPathInfo.getSiteName()),
							mOperation, null);
				}
			} else if (mCurrentPathInfo.getStatus() == 1) {// 当前状态为已经离开该点，则执行到达下一个点的操作

				// Middle point left: if the next point is the end (type 3), the status-level chain
				// runs with OPERATION_PATH_ENDPOINT instead of the point steps.
				mOperation = new ISureOperation() {
					public void sure() {
						if (mTaskChangeListener != null) {
							mTaskChangeListener.executeOperation(STATE_SCROLL);
						}

						if (mPathInfos.get(getNextSite()).getType() != 3) {
							judgePointOperation(OPERATION_POINT_ARRIVED, mPathInfos.get(getNextSite()).getNumber(), 2);
						} else {
							judgeOperation(OPERATION_PATH_ENDPOINT);
						}
					}
				};
				String s;
				// When the next point is the last one the generic prompt is used, e.g. four points
				// with mCurrentSite 2 gives 3 == 3; otherwise the arrive prompt names the next
				// site.
				if (mCurrentSite + 1 == mPathInfos.size() - 1) {
					s = mContext.getString(R.string.sure_current_operation);
				} else {
					s = mContext.getString(R.string.confirm_arrive);
				}
				if (mTaskChangeListener != null) {
					mTaskChangeListener.sureOperation(String.format(s, mPathInfos.get(getNextSite()).getSiteName()),
							mOperation, getLocationConfig(mPathInfos.get(getNextSite())));
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Empty or unreadable coordinates stay 0; if longitude fails after latitude parsed, latitude
	 * keeps its parsed value.
	 */
	private LocationUtils.LocationConfig getLocationConfig(PathInfo pathInfo) {
		double destLat = 0;
		double destLng = 0;
		if (pathInfo != null) {
			try {
				if(!TextUtils.isEmpty(pathInfo.getLat())){
					destLat = Double.parseDouble(pathInfo.getLat());
				}
				if(!TextUtils.isEmpty(pathInfo.getLng())){
					destLng = Double.parseDouble(pathInfo.getLng());
				}
			} catch (NumberFormatException e) {
				LogUtils.e(TAG, "got NumberFormatException when par lat", e);
			}
		}

		LocationUtils.LocationConfig locationConfig = null;
		// Returns null unless both the last fix and the destination pass Utility.isValidLocation,
		// so before the first fix the dialog gets no distance.
		if (mTaskLocation != null && Utility.isValidLocation(mTaskLocation.getLatitude(), mTaskLocation.getLongitude())
				&& Utility.isValidLocation(destLat, destLng)) {
			locationConfig = LocationUtils.getLocationConfig(destLat, destLng,
					mTaskLocation.getLatitude(), mTaskLocation.getLongitude());
		}
		return locationConfig;
	}

	/**
	 * 在途经点为0个的情况下处理开始到达、离开、结束功能
	 */
	private void changeStartEndStatus() {
		LocationUtils.LocationConfig locationConfig = null;
		// The first-click flag picks the operation: unset offers OPERATION_NOPATH_STARTPOINT with
		// no distance, set offers OPERATION_NOPATH_AGAIN with the distance to the last point.
		if (!PrefUtils.getBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
				TASK_NOPATH_IS_FIRST_CLICK + mTaskInfo.getTaskId(), false)) {
			mOperation = new ISureOperation() {
				public void sure() {
					judgeOperation(OPERATION_NOPATH_STARTPOINT);
				}
			};
		} else {
			if (mPathInfos != null && mPathInfos.size() >= 2) {
				locationConfig = getLocationConfig(mPathInfos.get(mPathInfos.size() - 1));
			}
			mOperation = new ISureOperation() {
				public void sure() {
					judgeOperation(OPERATION_NOPATH_AGAIN);
				}
			};
		}
		if (mTaskChangeListener != null) {
			mTaskChangeListener.sureOperation(mContext.getString(R.string.sure_current_operation), mOperation,
					locationConfig);
		}
	}

	/**
	 * 根据途经点配置，跳转到拍照或扫码Activity
	 * 
	 * @param operation
	 *            当前的操作(执行离开途中点操作，跳到到达下一个点，所以为到达途经点)
	 * @param number
	 *            跳到的点sn号
	 * @param type
	 *            途经点类型
	 */
	private void judgePointOperation(int operation, int number, int type) {
		// Stored so onActivityResult and savePathInfo still know the operation and point type
		// after the scan or photo screen returns; both are also saved in the instance bundle.
		mCurrentOperation = operation;
		mCurrentPointType = type;

		// Without a points config no point steps exist, so the operation is handed straight back
		// to the host.
		if (mPointsConfig == null && mTaskChangeListener != null) {
			mTaskChangeListener.executeSavedOperate(mCurrentOperation);
		} else {
			// The per-point scan key joins request code, task id, point number and type, e.g. 13 +
			// "T1" + 4 + 2 gives "13T142"; clearTaskPre builds the same keys with types 0, 1 and
			// 2.
			mKeyPonitQR = REQUEST_POINT_QR + mTaskInfo.getTaskId() + number + type;
			int scanType = getPointBindScanType(type);

			// A scan runs only once per key, while a bound photo has no done flag here and is
			// asked for whenever this branch is reached without a pending scan.
			if (scanType != 0 && !PrefUtils.getBooleanPreferences(mContext, KEY_SAVED_MSG_NAME, mKeyPonitQR, false)) {
				mTaskOperate.scanQR(REQUEST_POINT_QR, scanType, getPointScanTip(type), getPointRegex(type));
			} else if (isPointBindPhoto(type)) {
				mTaskOperate.takePhoto(REQUEST_POINT_PHOTO);
			} else {
				if (mTaskChangeListener != null) {
					mTaskChangeListener.executeSavedOperate(mCurrentOperation);
				}
			}
		}
	}

	/**
	 * 根据业务配置，判断点击按钮后是跳转到拍照，扫码还是执行保存队列操作
	 * 
	 * @param operation
	 *            点击按钮，当前执行的操作
	 */
	private void judgeOperation(int operation) {
		// Checks bound steps in fixed order, each only if its done flag for this task and status
		// is unset: scan, photo (only when no remark is bound), web operate, cargo pick, cargo
		// sign, electronic sign (needs SignConfig electronic == 1), then at status 4000 a sign
		// (remark 2) or remark (remark 1). The first pending step opens its screen, and
		// onActivityResult sets its flag.
		mCurrentOperation = operation;
		if (mCurrentTaskConfig.getIsBindScan() != 0 && !PrefUtils.getBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
				REQUEST_QR + mTaskInfo.getTaskId() + mCurrentTaskConfig.getStatusCode(), false)) {
			mTaskOperate.scanQR(REQUEST_QR, mCurrentTaskConfig.getIsBindScan(), mCurrentTaskConfig.getScanTip(),
					mCurrentTaskConfig.getRegex());
		} else if (mCurrentTaskConfig.getIsBindPhoto() == 1
				&& !PrefUtils.getBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
						REQUEST_PHOTO + mTaskInfo.getTaskId() + mCurrentTaskConfig.getStatusCode(), false)
				&& mCurrentTaskConfig.getBindreMark() == 0) { // 拍照部分
			mTaskOperate.takePhoto(REQUEST_PHOTO);
		} else if (mCurrentTaskConfig.getIsBindWebOperate() == 1
				&& !PrefUtils.getBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
						REQUEST_WEB_OPERATE + mTaskInfo.getTaskId() + mCurrentTaskConfig.getStatusCode(), false)) {
			mTaskOperate.webOperate();
		} else if (mCurrentTaskConfig.getBindPick() == 1
				&& !PrefUtils.getBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
						REQUEST_CARGO_PICK + mTaskInfo.getTaskId() + mCurrentTaskConfig.getStatusCode(), false)) {
			mTaskOperate.cargoPick(mCurrentTaskConfig.getIsBindPhoto() == 1 ? true : false);
		} else if (mCurrentTaskConfig.getBindSign() == 1
				&& !PrefUtils.getBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
						REQUEST_CARGO_SIGN + mTaskInfo.getTaskId() + mCurrentTaskConfig.getStatusCode(), false)) {
			mTaskOperate.cargoSign(mCurrentTaskConfig.getIsBindPhoto() == 1 ? true : false);
		} else if (mCurrentTaskConfig.getBindSign() == 1
				&& !PrefUtils.getBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
						REQUEST_ELECTRONIC_SIGN + mTaskInfo.getTaskId() + mCurrentTaskConfig.getStatusCode(), false)
				&& getSignConfig() != null && getSignConfig().getElectronic() == 1) {
			mTaskOperate.electronicSign();
		} else if (mCurrentTaskConfig.getStatusCode() == 4000
				&& mCurrentTaskConfig.getBindreMark() == 2
				&& !PrefUtils.getBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
						REQUEST_TASK_SIGN + mTaskInfo.getTaskId() + mCurrentTaskConfig.getStatusCode(), false)) {
			mTaskOperate.signForTask(mCurrentTaskConfig.getIsBindPhoto() == 1 ? true : false);
		} else if (mCurrentTaskConfig.getStatusCode() == 4000
				&& mCurrentTaskConfig.getBindreMark() == 1) {
			mTaskOperate.writeRemark(mCurrentTaskConfig.getIsBindPhoto() == 1 ? true : false);
		} else if (OPERATION_PATH_ENDPOINT == operation || OPERATION_NOPATH_AGAIN == operation) {
			if (mTaskChangeListener != null) {
				mTaskChangeListener.executeSavedOperate(operation);
			}
			getNextStatus();
		} else {
			if (getNextStatus()) {
				if (mTaskChangeListener != null) {
					mTaskChangeListener.executeSavedOperate(operation);
				}
			}
		}
	}

	/**
	 * 普通的按钮通用判断流程
	 */
	private void judgeOperation() {
		// Same step chain with no point operation attached; when nothing is pending the status
		// advances at once.
		if (mCurrentTaskConfig.getIsBindScan() != 0 && !PrefUtils.getBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
				REQUEST_QR + mTaskInfo.getTaskId() + mCurrentTaskConfig.getStatusCode(), false)) {
			mTaskOperate.scanQR(REQUEST_QR, mCurrentTaskConfig.getIsBindScan(), mCurrentTaskConfig.getScanTip(),
					mCurrentTaskConfig.getRegex());
		} else if (mCurrentTaskConfig.getIsBindPhoto() == 1
				&& !PrefUtils.getBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
						REQUEST_PHOTO + mTaskInfo.getTaskId() + mCurrentTaskConfig.getStatusCode(), false)
				&& mCurrentTaskConfig.getBindreMark() == 0) { // 拍照部分
			mTaskOperate.takePhoto(REQUEST_PHOTO);
		} else if (mCurrentTaskConfig.getIsBindWebOperate() == 1
				&& !PrefUtils.getBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
						REQUEST_WEB_OPERATE + mTaskInfo.getTaskId() + mCurrentTaskConfig.getStatusCode(), false)) {
			mTaskOperate.webOperate();
		} else if (mCurrentTaskConfig.getBindPick() == 1
				&& !PrefUtils.getBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
						REQUEST_CARGO_PICK + mTaskInfo.getTaskId() + mCurrentTaskConfig.getStatusCode(), false)) {
			mTaskOperate.cargoPick(mCurrentTaskConfig.getIsBindPhoto() == 1 ? true : false);
		} else if (mCurrentTaskConfig.getBindSign() == 1
				&& !PrefUtils.getBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
						REQUEST_CARGO_SIGN + mTaskInfo.getTaskId() + mCurrentTaskConfig.getStatusCode(), false)) {
			mTaskOperate.cargoSign(mCurrentTaskConfig.getIsBindPhoto() == 1 ? true : false);
		} else if (mCurrentTaskConfig.getBindSign() == 1
				&& !PrefUtils.getBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
						REQUEST_ELECTRONIC_SIGN + mTaskInfo.getTaskId() + mCurrentTaskConfig.getStatusCode(), false)
				&& getSignConfig() != null && getSignConfig().getElectronic() == 1) {
			mTaskOperate.electronicSign();
		} else if (mCurrentTaskConfig.getStatusCode() == 4000
				&& mCurrentTaskConfig.getBindreMark() == 2
				&& !PrefUtils.getBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
						REQUEST_TASK_SIGN + mTaskInfo.getTaskId() + mCurrentTaskConfig.getStatusCode(), false)) {
			mTaskOperate.signForTask(mCurrentTaskConfig.getIsBindPhoto() == 1 ? true : false);
		} else if (mCurrentTaskConfig.getStatusCode() == 4000
				&& mCurrentTaskConfig.getBindreMark() == 1) {
			mTaskOperate.writeRemark(mCurrentTaskConfig.getIsBindPhoto() == 1 ? true : false);
		} else {
			getNextStatus();
		}
	}

	/**
	 * 导航完成到底，加入到保存队列，改变状态
	 */
	public boolean getNextStatus() {
		// Looks up the config named by the current next code, falling back to the config following
		// the current code. Returns false when there is no current or next config or when the save
		// throws.
		boolean isSuccess = false;
		TaskStatusConfig nextTaskStatusConfig = null;

		if (mCurrentTaskConfig == null) {
			return isSuccess;
		}
		try {
			nextTaskStatusConfig = OrmDBUtil.queryStatusConfigByCode(mOrmDBHelper,
					mCurrentTaskConfig.getNextStatusCode(), mTaskInfo.getProjectCode(), mTaskInfo.getTaskType(),
					mTaskInfo.getOrgRoot());
			if (nextTaskStatusConfig == null) {// 对应父code查出子code
				nextTaskStatusConfig = OrmDBUtil.queryNextStatusConfig(mOrmDBHelper, mCurrentTaskConfig.getStatusCode(),
						mTaskInfo.getProjectCode(), mTaskInfo.getTaskType(), mTaskInfo.getOrgRoot());
			}

			if (nextTaskStatusConfig != null) {
				try {
					// mCurrentTaskConfig and the listener move to the new status even when
					// changeTaskStatus returns false; only an exception leaves them on the old
					// one.
					isSuccess = changeTaskStatus(nextTaskStatusConfig.getStatusCode());
					mCurrentTaskConfig = nextTaskStatusConfig;
					if (null != mTaskChangeListener) {
						mTaskChangeListener.taskStatusChanged(mTaskInfo, mCurrentTaskConfig);
					}
				} catch (IOException e) {
					LogUtils.e(TAG, "get IOException when change status", e);
					resetStatus();
				} catch (SQLException e) {
					LogUtils.e(TAG, "get SQLException when change status", e);
					resetStatus();
				}
			}
		} catch (SQLException e1) {
			LogUtils.e(TAG, "get SQLException when query status config by next code", e1);
		}

		return isSuccess;
	}

	/**
	 * Undoes the in-memory code set by changeTaskStatus and clears the QR and photo done flags so
	 * those two steps are asked again; other step flags for this status stay set.
	 */
	private void resetStatus() {
		UmengUtils.eventStatistics(mContext, "change_status_fail");
		mTaskInfo.setCurrStatus(mCurrentTaskConfig.getStatusCode());
		PrefUtils.setBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
				REQUEST_QR + mTaskInfo.getTaskId() + mCurrentTaskConfig.getStatusCode(), false);
		PrefUtils.setBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
				REQUEST_PHOTO + mTaskInfo.getTaskId() + mCurrentTaskConfig.getStatusCode(), false);
		Utility.showToast(mContext, mContext.getString(R.string.submit_failure));
		if (mTaskChangeListener != null) {
			mTaskChangeListener.executeOperation(STATE_SUSPEND);
		}
	}

	/**
	 * 保存任务状态并修改保存任务的状态
	 * 
	 * @param command
	 *            需要修改的targetCmd
	 * @throws IOException
	 * @throws SQLException
	 */
	public boolean changeTaskStatus(int command) throws IOException, SQLException {
		// The new code is put on mTaskInfo before queueing; the database row and the task alarm
		// are updated only when TaskUploadTool reports the queue save succeeded.
		boolean isSuccess = false;
		mTaskInfo.setCurrStatus(command);
		if (TaskUploadTool.saveUpdateTaskToQueue(mContext, this, mOrmDBHelper)) {
			OrmDBUtil.updateTaskInfo(mOrmDBHelper, mTaskInfo);
			TaskAlarmManager.updateTaskAlert(mContext, mTaskInfo);
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 处理返回的结果，对照片，扫码，实际距离，任务签收信息做出修改
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. Each case stores what the screen returned and sets
		// the step's done flag, then moves the status on unless TaskOperate reports another step.
		// A true needHandleOperation hands mCurrentOperation back to the host.
		boolean needHandleOperation = false;
		if (resultCode == Activity.RESULT_OK) {

			// Returning here also skips the suspend notice at the end.
			if (mTaskInfo == null || mCurrentTaskConfig == null) {
				return;
			}
			switch (requestCode) {
			case REQUEST_PHOTO:
				PrefUtils.setBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
						REQUEST_PHOTO + mTaskInfo.getTaskId() + mCurrentTaskConfig.getStatusCode(), true);
				Utility.showToast(mContext, mContext.getString(R.string.photo_add_queue));
				getPhotoList(data);
				if (!mTaskOperate.isNextOperate(REQUEST_PHOTO)) {
					needHandleOperation = changeNextStatus();
				}
				break;
			case REQUEST_QR:
				PrefUtils.setBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
						REQUEST_QR + mTaskInfo.getTaskId() + mCurrentTaskConfig.getStatusCode(), true);

				// The QR case expects the result intent to carry extras with a "result" string.
				String QRCode = data.getExtras().getString("result");
				PrefUtils.setStringPreferences(mContext, KEY_SAVED_MSG_NAME,
						KEY_SAVED_QR_CODE + mTaskInfo.getTaskId() + mCurrentTaskConfig.getStatusCode(), QRCode);
				Utility.showToast(mContext, mContext.getString(R.string.capture_success));
				if (!mTaskOperate.isNextOperate(REQUEST_QR)) {
					needHandleOperation = changeNextStatus();
				}
				break;

			// Point photos set no done flag; the path list is kept for the host, and the saved
			// point operation runs next.
			case REQUEST_POINT_PHOTO:// 关于途中点拍照的回传
				Utility.showToast(mContext, mContext.getString(R.string.photo_add_queue));
				Bundle pathInfoBundle = data.getExtras();
				if (pathInfoBundle != null) {
					mPathInfoPhotoList = pathInfoBundle.getStringArrayList(EXT_PHOTO_PATH_LIST);
					needHandleOperation = true;
				}
				break;

			case REQUEST_POINT_QR:// 关于途中点扫码的回传
				// mKeyPonitQR is restored from the bundle, so the right point key is marked even
				// after the activity was recreated.
				PrefUtils.setBooleanPreferences(mContext, KEY_SAVED_MSG_NAME, mKeyPonitQR, true);

				String pointQRCode = data.getExtras().getString("result");
				PrefUtils.setStringPreferences(mContext, KEY_SAVED_MSG_NAME,
						KEY_SAVED_POINT_QRCODE + mTaskInfo.getTaskId(), pointQRCode);

				Utility.showToast(mContext, mContext.getString(R.string.capture_success));
				// A point that binds both scan and photo goes on to the photo screen; the
				// operation runs only after that returns.
				if (isPointBindPhoto(mCurrentPointType)) {
					mTaskOperate.takePhoto(REQUEST_POINT_PHOTO);
				} else {
					needHandleOperation = true;
				}
				break;

			// The remark result sets no done flag, and the status moves on only when a sign type
			// came back.
			case REQUEST_REMARK:// 备注
				getPhotoList(data);
				Bundle remarkBundle = data.getExtras();
				if (remarkBundle != null) {
					mRemarkType = remarkBundle.getString("resultSignType");
					mRemark = remarkBundle.getString("resultSign");

					if (!TextUtils.isEmpty(mRemarkType)) {
						needHandleOperation = changeNextStatus();
					}
				}
				break;
			// Returning from task details reloads the task, unless a background update is pending,
			// in which case the dialog waits for finish to reload it.
			case REQUEST_TASK_DETAILS:
				needHandleOperation = false;
				if (!TextUtils.isEmpty(mTaskId)) {
					if (PrefUtils.getBooleanPreferences(mContext, "TaskUpdateState", mTaskId, false)
							&& mIsRegisterUpdateListener) {
						showTaskUpdateDialog();
					} else {
						loadTaskInfoFromDB();
					}
				}
				break;
			case REQUEST_TASK_SIGN:// 任务签收的返回
				PrefUtils.setBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
						REQUEST_TASK_SIGN + mTaskInfo.getTaskId() + mCurrentTaskConfig.getStatusCode(), true);
				getPhotoList(data);
				Bundle signBundle = data.getExtras();
				if (signBundle != null) {
					mRemarkType = signBundle.getString("resultSignType");
					mRemark = signBundle.getString("resultSign");

					if (!TextUtils.isEmpty(mRemarkType)) {
						needHandleOperation = changeNextStatus();
					}
				}
				break;
			case REQUEST_WEB_OPERATE:// 装卸货状态的返回
				PrefUtils.setBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
						REQUEST_WEB_OPERATE + mTaskInfo.getTaskId() + mCurrentTaskConfig.getStatusCode(), true);
				String webResult = data.getStringExtra("cargo_status_changed");
				PrefUtils.setStringPreferences(mContext, KEY_SAVED_MSG_NAME,
						KEY_SAVED_WEB_RESULT + mTaskInfo.getTaskId() + mCurrentTaskConfig.getStatusCode(), webResult);
				if (!mTaskOperate.isNextOperate(REQUEST_WEB_OPERATE)) {
					needHandleOperation = changeNextStatus();
				}

				break;
			// An empty finish type leaves the pick step pending, so the next click opens it again.
			case REQUEST_CARGO_PICK:// 提货结果的回传
				String pickType = data.getStringExtra("ResultFinishType");
				if (!TextUtils.isEmpty(pickType)) {
					PrefUtils.setBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
							REQUEST_CARGO_PICK + mTaskInfo.getTaskId() + mCurrentTaskConfig.getStatusCode(), true);

					getPhotoList(data);
					saveCargoResult(data, 1);
					if (!mTaskOperate.isNextOperate(REQUEST_CARGO_PICK)) {
						needHandleOperation = changeNextStatus();
					}
				}
				break;
			case REQUEST_CARGO_SIGN:// 送货结果的回传
				String signType = data.getStringExtra("ResultFinishType");
				if (!TextUtils.isEmpty(signType)) {
					PrefUtils.setBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
							REQUEST_CARGO_SIGN + mTaskInfo.getTaskId() + mCurrentTaskConfig.getStatusCode(), true);

					// Amount, pay type and signer are set on mTaskInfo only when present; they
					// reach the database when the status change saves the task.
					String actualAmount = data.getStringExtra("ActualAmount");
					String payType = data.getStringExtra("PayType");
					String signPeople = data.getStringExtra("SignPeople");
					if (!TextUtils.isEmpty(actualAmount)) {
						mTaskInfo.setActualAmount(actualAmount);
					}
					if (!TextUtils.isEmpty(payType)) {
						mTaskInfo.setPayType(payType);
					}
					if (!TextUtils.isEmpty(signPeople)) {
						mTaskInfo.setSignPeople(signPeople);
					}

					getPhotoList(data);
					saveCargoResult(data, 2);
					if (!mTaskOperate.isNextOperate(REQUEST_CARGO_SIGN)) {
						needHandleOperation = changeNextStatus();
					}
				}
				break;

			case REQUEST_MMS_VERIFICATION:
				// Marks the SMS check as passed for this status, which isNeedMmsVerify reads, then
				// opens cargo sign with the returned photo choice.
				PrefUtils.setBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
						REQUEST_MMS_VERIFICATION + mTaskInfo.getTaskId() + mCurrentTaskConfig.getStatusCode(), true);
				boolean isTakePhoto = data.getBooleanExtra(EXTRA_BOOL_TAKE_PHOTO, false);
				mTaskOperate.startCargoSign(isTakePhoto);
				break;

			case REQUEST_ELECTRONIC_SIGN:
				PrefUtils.setBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
						REQUEST_ELECTRONIC_SIGN + mTaskInfo.getTaskId() + mCurrentTaskConfig.getStatusCode(), true);
				if (!mTaskOperate.isNextOperate(REQUEST_ELECTRONIC_SIGN)) {
					needHandleOperation = changeNextStatus();
				}
				break;

			default:
				break;
			}
			if (needHandleOperation) {
				if (mTaskChangeListener != null) {
					mTaskChangeListener.executeSavedOperate(mCurrentOperation);
				}
			}
		}

		// Runs for every result code, including cancels, while the status is not final.
		if (mCurrentTaskConfig != null && mCurrentTaskConfig.getStatusCode() < 5000) {
			if (mTaskChangeListener != null) {
				mTaskChangeListener.executeOperation(STATE_SUSPEND);
			}
		}
	}

	/**
	 * For the end point and the no-path second click the saved operation runs here and false is
	 * returned, so onActivityResult does not run it a second time; otherwise true means the status
	 * change succeeded.
	 */
	private boolean changeNextStatus() {
		boolean isSuccess = true;
		if (OPERATION_PATH_ENDPOINT == mCurrentOperation || OPERATION_NOPATH_AGAIN == mCurrentOperation) {
			// 点击处理结束，或者在无途中点情况下离开起点
			isSuccess = false;
			if (mTaskChangeListener != null) {
				mTaskChangeListener.executeSavedOperate(mCurrentOperation);
			}
			getNextStatus();
		} else {
			isSuccess = getNextStatus();
		}
		return isSuccess;
	}

	/**
	 * 保存装卸货的结果
	 * 
	 * @param data
	 * @param type
	 *            1：装货过程，2：卸货过程
	 */
	private void saveCargoResult(Intent data, int type) {
		// Keys start with the type digit, e.g. pick results for task "T1" go under
		// "1KeyCargoFinshTypeT1" and sign results under "2KeyCargoFinshTypeT1".
		if (data != null) {
			String cargoFinishType = data.getStringExtra("ResultFinishType");
			String cargoExceptionReason = data.getStringExtra("ResultExceptionReason");

			PrefUtils.setStringPreferences(mContext, KEY_SAVED_MSG_NAME,
					type + KEY_CARGO_FINISH_TYPE + mTaskInfo.getTaskId(), cargoFinishType);
			PrefUtils.setStringPreferences(mContext, KEY_SAVED_MSG_NAME,
					type + KEY_CARGO_EXCEPTION_REASON + mTaskInfo.getTaskId(), cargoExceptionReason);
			// The cargo screen saved each line's result to the database; the status change sends them.
			try {
				mTaskInfo.mCargoInfo.refreshCollection();
			} catch (SQLException e) {
				LogUtils.e(TAG, "got SQLException when refresh cargo", e);
			}
		}
	}

	/**
	 * 根据是开始途经点还是结束途经点，获取相应的扫码配置信息
	 * 
	 * @param type
	 * @return
	 */
	private int getPointBindScanType(int type) {
		// Point types 0 and 1 read the config's End scan setting and type 2 reads its Start
		// setting; any other type gives 0, meaning no scan.
		int isScan = 0;
		switch (type) {
		case START_POINT:
		case END_POINT:
			isScan = mPointsConfig.getIsEndBindScan();
			break;
		case 2:
			isScan = mPointsConfig.getIsStartBindScan();
			break;
		default:
			break;
		}
		return isScan;
	}

	/**
	 * 根据是开始途经点还是结束途经点返回途经点的scanTip
	 * 
	 * @param type
	 * @return
	 */
	private String getPointScanTip(int type) {
		// Same type mapping as getPointBindScanType, so the tip matches the scan that was chosen.
		String scanTip = null;
		switch (type) {
		case START_POINT:
		case END_POINT:
			scanTip = mPointsConfig.getEndScanTip();
			break;
		case 2:
			scanTip = mPointsConfig.getStartScanTip();
			break;
		default:
			break;
		}
		return scanTip;
	}

	/**
	 * 根据是开始途经点还是结束途经点返回途经点的regex
	 * 
	 * @param type
	 * @return
	 */
	private String getPointRegex(int type) {
		// Same type mapping again, for the pattern the scanned code is checked against.
		String regex = null;
		switch (type) {
		case START_POINT:
		case END_POINT:
			regex = mPointsConfig.getEndRegex();
			break;
		case 2:
			regex = mPointsConfig.getStartRegex();
			break;
		default:
			break;
		}
		return regex;
	}

	/**
	 * Same mapping for the photo flag; an unknown type means no photo.
	 */
	private boolean isPointBindPhoto(int type) {
		boolean isTakePhoto = true;
		switch (type) {
		case START_POINT:
		case END_POINT:
			isTakePhoto = mPointsConfig.getIsEndBindPhoto() == 1;
			break;
		case 2:
			isTakePhoto = mPointsConfig.getIsStartBindPhoto() == 1;
			break;
		default:
			isTakePhoto = false;
			break;
		}

		return isTakePhoto;
	}

	/**
	 * Merges new paths into the set saved for this task and status; the set drops duplicates, e.g.
	 * saved {a} plus new [a, b] stores {a, b}. An empty or missing list writes nothing.
	 */
	private void getPhotoList(Intent data) {
		Bundle bundle = data.getExtras();
		if (bundle != null) {
			ArrayList<String> photoList = bundle.getStringArrayList(EXT_PHOTO_PATH_LIST);
			if (photoList != null && photoList.size() != 0) {
				Set<String> photos = PrefUtils.getStringSetPreferences(mContext, KEY_SAVED_MSG_NAME, KEY_SAVED_PHOTOS
						+ mTaskInfo.getTaskId() + mCurrentTaskConfig.getStatusCode(), new HashSet<String>());
				List<String> taskStatusPhotoList = new ArrayList<String>(photos);
				taskStatusPhotoList.addAll(photoList);
				PrefUtils.setStringSetPreferences(mContext, KEY_SAVED_MSG_NAME, KEY_SAVED_PHOTOS + mTaskInfo.getTaskId()
						+ mCurrentTaskConfig.getStatusCode(), new HashSet<String>(taskStatusPhotoList));
			}
		}
	}

	public PointsConfig getPointsConfig() {
		return mPointsConfig;
	}

	public TaskStatusConfig getCurrentTaskConfig() {
		return mCurrentTaskConfig;
	}

	/**
	 * True once any route point has a non-zero status, i.e. the start has been left; always false
	 * without route points.
	 */
	public boolean isExistStartPath() {
		boolean isStart = false;
		if (isExistPathPoint()) {
			for (PathInfo path : mPathInfos) {
				if (path.getStatus() != 0) {
					isStart = true;
					break;
				}
			}
		}
		return isStart;
	}

	/**
	 * True on the first status at or above 3000 reached from below 3000, and only for tasks with
	 * route points.
	 */
	public boolean isStartPath(TaskStatusConfig taskStatusConfig) {

		return isExistPathPoint() && taskStatusConfig != null && taskStatusConfig.getStatusCode() >= 3000
				&& taskStatusConfig.getLastStatusCode() < 3000;
	}

	/**
	 * True when the current point is the end point (type 3) and has been arrived at.
	 */
	public boolean isHandlePathOver() {
		PathInfo pathInfo = getCurrentPathInfo();
		return isExistPathPoint() && pathInfo != null && pathInfo.getType() == 3
				&& pathInfo.getStatus() == 2;
	}

	/**
	 * 根据途经点点击的状态时，编辑途经点状态状态，保存
	 * 
	 * @param operation
	 *            当前点击的操作状态
	 */
	public void savePathInfo(int operation) {
		// Applies a finished operation to the route points and saves the changed point through
		// saveAndUpdatePathInfo.
		switch (operation) {
		case OPERATION_NOPATH_AGAIN:// 无途经点状态下，离开起点，再次点击到达，直接到终点
			checkPathInfo();
			// With exactly two points the start or end point is saved and the site preference set
			// only if that save succeeds; with any other count only the preferences are set.
			if (mPathInfos.size() == NO_PATHPOINT_SIZE) {
				if (uploadStartEndPath(END_POINT)) {
					PrefUtils.setIntPreferences(mContext, KEY_SAVED_MSG_NAME, TASK_OVER_STATUS + mTaskId, END_POINT);
				}
			} else {
				PrefUtils.setIntPreferences(mContext, KEY_SAVED_MSG_NAME, TASK_OVER_STATUS + mTaskId, END_POINT);
			}
			break;
		case OPERATION_NOPATH_STARTPOINT:// 无途经点状态下，点击了到起点按钮
			checkPathInfo();
			if (mPathInfos.size() == NO_PATHPOINT_SIZE) {
				if (uploadStartEndPath(START_POINT)) {
					PrefUtils.setIntPreferences(mContext, KEY_SAVED_MSG_NAME, TASK_OVER_STATUS + mTaskId, START_POINT);
					PrefUtils.setBooleanPreferences(mContext, KEY_SAVED_MSG_NAME, TASK_NOPATH_IS_WALKING + mTaskId,
							true);
					PrefUtils.setBooleanPreferences(mContext, KEY_SAVED_MSG_NAME, TASK_NOPATH_IS_FIRST_CLICK + mTaskId,
							true);
				}
			} else {
				PrefUtils.setIntPreferences(mContext, KEY_SAVED_MSG_NAME, TASK_OVER_STATUS + mTaskId, START_POINT);
				PrefUtils.setBooleanPreferences(mContext, KEY_SAVED_MSG_NAME, TASK_NOPATH_IS_WALKING + mTaskId, true);
				PrefUtils.setBooleanPreferences(mContext, KEY_SAVED_MSG_NAME, TASK_NOPATH_IS_FIRST_CLICK + mTaskId,
						true);
			}

			break;
		case OPERATION_PATH_STARTPOINT:// 离开起点
		{
			// mCurrentPathInfo must already be the point being left; this case does not re-read it
			// from mCurrentSite.
			mCurrentPathInfo.setStatus(1);
			saveAndUpdatePathInfo(mCurrentPathInfo);
		}
			break;
		case OPERATION_PATH_ENDPOINT:// 到达终点
			// On a successful save mCurrentOperation becomes INVALID_OPERATION, so a later
			// executeSavedOperate from onActivityResult passes a code that hits default here.
			mCurrentPathInfo = mPathInfos.get(mCurrentSite);
			mCurrentPathInfo.setStatus(2);
			if (saveAndUpdatePathInfo(mCurrentPathInfo)) {
				mCurrentOperation = INVALID_OPERATION;
			}

			break;
		case OPERATION_POINT_DEPART:// 离开途经点
		{
			mCurrentPathInfo.setStatus(1);
			saveAndUpdatePathInfo(mCurrentPathInfo);
		}
			break;
		case OPERATION_POINT_ARRIVED:// 到达途经点
		{
			// Marks the point at mCurrentSite as arrived; this method never moves the index, so
			// setCurrentSite must already point at the arrived point.
			mCurrentPathInfo = mPathInfos.get(mCurrentSite);
			mCurrentPathInfo.setStatus(2);
			saveAndUpdatePathInfo(mCurrentPathInfo);
		}
			break;
		case OPERATION_DEPART_STARTPOINT:// 离开起点后到达下一个点
		{
			mCurrentPathInfo = mPathInfos.get(mCurrentSite);
			mCurrentPathInfo.setStatus(2);
			saveAndUpdatePathInfo(mCurrentPathInfo);
		}
			break;
		default:
			break;
		}

	}

	/**
	 * Queues the point change first, then writes the point and task rows; an exception is logged
	 * and counted and yields false, while the status already set on the point stays in memory.
	 */
	private boolean saveAndUpdatePathInfo(PathInfo currentPathInfo) {
		boolean isSuccess = false;
		try {
			if (TaskUploadTool.saveUpdatePathToQueue(mContext, this, mOrmDBHelper, currentPathInfo)) {
				updatePathToDB(currentPathInfo);
				isSuccess = true;
			}
		} catch (SQLException e) {
			LogUtils.e(TAG, "got SQLException when save path to DB", e);
			resetPath();
		} catch (IOException e) {
			LogUtils.e(TAG, "got IOException when save path to DB", e);
			resetPath();
		}
		return isSuccess;
	}

	/**
	 * Index END_POINT (1) is the end of a two-point list and START_POINT (0) its start, so the
	 * list needs at least two entries.
	 */
	private boolean uploadStartEndPath(int pointType) {

		if (pointType == END_POINT) {
			mPathInfos.get(END_POINT).setStatus(2);
			mCurrentOperation = INVALID_OPERATION;
		} else if (pointType == START_POINT) {
			mPathInfos.get(START_POINT).setStatus(1);
		}
		return saveAndUpdatePathInfo(mPathInfos.get(pointType));
	}

	/**
	 * 到起点，中间点，到终点三种情况更新途经点信息
	 * 
	 * @param currentPathInfo
	 *            需要更新的途经点
	 * @throws SQLException
	 */
	private void updatePathToDB(PathInfo currentPathInfo) throws SQLException {
		// The point row is written before the task row.
		OrmDBUtil.updatePathInfo(mOrmDBHelper, currentPathInfo);
		OrmDBUtil.updateTaskInfo(mOrmDBHelper, mTaskInfo);
	}

	/**
	 * 获得next下标，最多是数组的大小
	 * 
	 * @return
	 */
	public int getNextSite() {
		// Clamped to the last index, e.g. four points with mCurrentSite 3 gives 3; an empty list
		// gives -1.
		int next = mCurrentSite + 1;
		if (next > mPathInfos.size() - 1) {
			next = mPathInfos.size() - 1;
		}
		return next;
	}

	/**
	 * Cached once found, while a null result queries again on every call; project and task type
	 * come from the current status config, not the task.
	 */
	public SignConfig getSignConfig() {
		if (mSignConfig == null) {
			try {
				mSignConfig = OrmDBUtil.querySignConfigByCode(mOrmDBHelper, mCurrentTaskConfig.getTaskType(),
						mCurrentTaskConfig.getProjectCode(), mTaskInfo.getOrgRoot());
			} catch (SQLException e) {
				LogUtils.e(TAG, "catch SQLException in cargoSign", e);
			}
		}
		return mSignConfig;
	}

	/**
	 * True while cargo sign is bound and not yet done for this status, the sign config asks for
	 * SMS verification, and it has not passed yet.
	 */
	public boolean isNeedMmsVerify() {
		return mCurrentTaskConfig.getBindSign() == 1
				&& !PrefUtils.getBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
						REQUEST_CARGO_SIGN + mTaskInfo.getTaskId() + mCurrentTaskConfig.getStatusCode(), false)
				&& getSignConfig() != null && getSignConfig().getNeedMmsVerify() == 1 && !isMmsVerified();
	}

	public boolean isMmsVerified() {
		return PrefUtils.getBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
				REQUEST_MMS_VERIFICATION + mTaskInfo.getTaskId() + mCurrentTaskConfig.getStatusCode(), false);
	}

	private void resetPath() {
		UmengUtils.eventStatistics(mContext, "change_path_fail");
	}

	/**
	 * Three or more points, as described at MIN_PATHPOINT_SIZE.
	 */
	public boolean isExistPathPoint() {
		return mPathInfos.size() >= MIN_PATHPOINT_SIZE;
	}

	/**
	 * Cancels the task alarm, then shows the finish dialog once per task, flagged in preferences;
	 * a timer thread cancels it after 3000 ms.
	 */
	public void showFinishDialog(TaskInfo taskInfo) {
		if (taskInfo != null) {
			TaskAlarmManager.cancelTaskAlert(mContext, taskInfo);
			if (!PrefUtils.getBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
					KEY_SHOW_FINISH_DIALOG + mTaskInfo.getTaskId(), false) && !mContext.isFinishing()) {
				PrefUtils.setBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
						KEY_SHOW_FINISH_DIALOG + taskInfo.getTaskId(), true);
				final Dialog finishDialog = AlertDialogManager.showFinishDialog(mContext,
						mContext.getString(R.string.task_finish));
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						finishDialog.cancel();
					}
				}, 3000);
			}
		}
	}

	/**
	 * Host-side callbacks: sureOperation asks for confirmation, executeSavedOperate receives the
	 * operation codes, and the others report state, status changes and load results.
	 */
	public interface onTaskChangeListener {
		public void sureOperation(String message, ISureOperation operation, LocationUtils.LocationConfig locationConfig);

		public void executeOperation(int state);

		public String getBtnText();

		public void executeSavedOperate(int operation);

		public void taskStatusChanged(TaskInfo taskInfo, TaskStatusConfig newStatus);

		public void loadTaskAndConfigSuccess(TaskInfo taskInfo, TaskStatusConfig currentTaskConfig, PointsConfig pointsConfig);
	}

	/**
	 * Called by the host when the user confirms; the controller runs the step it chose.
	 */
	public interface ISureOperation {
		public void sure();
	}

	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		// Null fixes are ignored, so mTaskLocation always keeps the last real fix.
		if (bdLocation != null) {
			mTaskLocation = bdLocation;
		}
	}

	/**
	 * Undoes the registrations made in the constructor and in setIsRegisterUpdateListener and
	 * closes the updating dialog.
	 */
	public void onDestroy() {
		CmtApplication.unRegistBdLocationListener(this);
		if (mIsRegisterUpdateListener) {
			TaskUtils.getInstance().unRegisterTaskUpdateListener(this);
		}
		if (mTaskUpdateDialog != null) {
			mTaskUpdateDialog.cancel();
		}
	}

	/**
	 * Passing false only clears the flag and does not unregister a listener added earlier.
	 */
	public void setIsRegisterUpdateListener(boolean isRegisterUpdateListener) {
		mIsRegisterUpdateListener = isRegisterUpdateListener;
		if (isRegisterUpdateListener) {
			TaskUtils.getInstance().registerTaskUpdateListener(this);
		}
	}

	public String getKeyPonitQR() {
		return mKeyPonitQR;
	}

	public int getCurrentPointType() {
		return mCurrentPointType;
	}

	public PathInfo getCurrentPathInfo() {
		return mCurrentPathInfo;
	}

	public void setCurrentPathInfo(PathInfo currentPathInfo) {
		mCurrentPathInfo = currentPathInfo;
	}

	public int getCurrentSite() {
		return mCurrentSite;
	}

	public void setCurrentSite(int currentSite) {
		mCurrentSite = currentSite;
	}

	public ArrayList<PathInfo> getPathInfos() {
		return mPathInfos;
	}

	public void setCurrentOperation(int currentOperation) {
		mCurrentOperation = currentOperation;
	}

	public int getCurrentOperation() {
		return mCurrentOperation;
	}

	public String getRemarkType() {
		return mRemarkType;
	}

	public String getRemark() {
		return mRemark;
	}

	public boolean isBindRemark() {
		return mIsBindRemark;
	}

	public void setIsBindRemark(boolean isBindRemark) {
		mIsBindRemark = isBindRemark;
	}

	public boolean isBindPick() {
		return misBindPick;
	}

	public void setIsBindPick(boolean isBindPick) {
		this.misBindPick = isBindPick;
	}

	public boolean isBindCargoSign() {
		return misBindCargoSign;
	}

	public void setIsBindCargoSign(boolean isBindCargoSign) {
		this.misBindCargoSign = isBindCargoSign;
	}

	public String getLastStatus() {
		// Filled lazily from the host's button text when nothing was restored or set.
		if (TextUtils.isEmpty(mLastStatus) && mTaskChangeListener != null) {
			mLastStatus = mTaskChangeListener.getBtnText();
		}
		return mLastStatus;
	}

	/**
	 * Unlike the electronic branch in judgeOperation, this needs the cargo sign flag to be already
	 * set.
	 */
	public boolean isNeedElectronicSign() {
		return mCurrentTaskConfig != null
				&& mCurrentTaskConfig.getBindSign() == 1
				&& PrefUtils.getBooleanPreferences(mContext, KEY_SAVED_MSG_NAME,
						REQUEST_CARGO_SIGN + mTaskInfo.getTaskId() + mCurrentTaskConfig.getStatusCode(), false)
				&& getSignConfig() != null && getSignConfig().getElectronic() == 1;
	}

	public void setLastStatus(String lastStatus) {
		mLastStatus = lastStatus;
	}

	public List<String> getPathInfoPhotoList() {
		return mPathInfoPhotoList;
	}

	public BDLocation getTaskLocation() {
		return mTaskLocation;
	}

	public String getPointStartText() {
		return mPointStartText;
	}

	public String getPointEndText() {
		return mPointEndText;
	}

	public TaskInfo getTaskInfo() {
		return mTaskInfo;
	}

	public onTaskChangeListener getTaskChangeListener() {
		return mTaskChangeListener;
	}

	@Override
	public void finish(String taskId, int flag) {
		// Points saved (10) or the whole save done (11) for this controller's task closes the
		// update dialog and reloads the task; a task saved without points only sends 11.
		if (!TextUtils.isEmpty(mTaskId) && mTaskId.equals(taskId)
				&& (flag == TaskUtils.FLAG_UPDATED_POINT || flag == TaskUtils.FLAG_UPDATED_ALL)) {
			if (mTaskUpdateDialog != null) {
				mTaskUpdateDialog.dismiss();
			}
			loadTaskInfoFromDB();
		}
	}

	/**
	 * 清除保存在preferences里的信息
	 * 
	 * @param context
	 * @param ormDBHelper
	 * @param taskInfo
	 */
	public static void clearTaskPre(Context context, OrmLiteSqliteOpenHelper ormDBHelper, TaskInfo taskInfo) {
		// Static so task data can be cleared without a controller. Status-specific keys are
		// removed only when the helper can list the task's status configs.
		if (taskInfo != null) {
			String taskId = taskInfo.getTaskId();
			PrefUtils.remove(context, KEY_SAVED_MSG_NAME, TASK_NOPATH_IS_WALKING + taskId);
			PrefUtils.remove(context, KEY_SAVED_MSG_NAME, TASK_NOPATH_IS_FIRST_CLICK + taskId);
			PrefUtils.remove(context, KEY_SAVED_MSG_NAME, TASK_OVER_STATUS + taskId);
			PrefUtils.remove(context, KEY_SAVED_MSG_NAME, KEY_SHOW_FINISH_DIALOG + taskId);
			// 按状态清除状态相关的保存信息
			List<TaskStatusConfig> statusConfigs = null;
			if (ormDBHelper != null) {
				try {
					statusConfigs = OrmDBUtil.queryAllTaskStatusConfigs(ormDBHelper, taskInfo.getProjectCode(),
							taskInfo.getTaskType(), taskInfo.getOrgRoot());
				} catch (SQLException e) {
					LogUtils.e(TAG, "get SQLException when get all task status config", e);
				}
			}

			if (statusConfigs != null) {
				for (TaskStatusConfig statusConfig : statusConfigs) {
					clearStatusPre(context, statusConfig, taskId);
				}
			}

			// 按途经点清除保存的信息
			ArrayList<PathInfo> pathInfoes = new ArrayList<>(taskInfo.mPathInfo);
			if (!pathInfoes.isEmpty()) {
				for (PathInfo pathInfo : pathInfoes) {
					// Point keys are rebuilt for all three point types, 0, 1 and 2, using the same
					// format as judgePointOperation.
					String keyInitPointQR = REQUEST_POINT_QR + taskInfo.getTaskId() + pathInfo.getNumber() + "0";
					String keyDepartPointQR = REQUEST_POINT_QR + taskInfo.getTaskId() + pathInfo.getNumber() + "1";
					String keyArrivedPointQR = REQUEST_POINT_QR + taskInfo.getTaskId() + pathInfo.getNumber() + "2";

					PrefUtils.remove(context, KEY_SAVED_MSG_NAME, keyInitPointQR);
					PrefUtils.remove(context, KEY_SAVED_MSG_NAME, keyDepartPointQR);
					PrefUtils.remove(context, KEY_SAVED_MSG_NAME, keyArrivedPointQR);
				}
			}

		}
	}

	/**
	 * Removes each per-status key for this task and status code; the point QR code key has no
	 * status part and is removed on every call.
	 */
	private static void clearStatusPre(Context context, TaskStatusConfig taskStatusConfig, String taskId) {
		PrefUtils.remove(context, KEY_SAVED_MSG_NAME, REQUEST_CARGO_SIGN + taskId + taskStatusConfig.getStatusCode());
		PrefUtils.remove(context, KEY_SAVED_MSG_NAME, REQUEST_QR + taskId + taskStatusConfig.getStatusCode());
		PrefUtils.remove(context, KEY_SAVED_MSG_NAME,
				KEY_SAVED_QR_CODE + taskId + taskStatusConfig.getStatusCode());
		PrefUtils.remove(context, KEY_SAVED_MSG_NAME, REQUEST_PHOTO + taskId + taskStatusConfig.getStatusCode());
		PrefUtils.remove(context, KEY_SAVED_MSG_NAME, REQUEST_CARGO_PICK + taskId + taskStatusConfig.getStatusCode());
		PrefUtils.remove(context, KEY_SAVED_MSG_NAME, REQUEST_WEB_OPERATE + taskId + taskStatusConfig.getStatusCode());
		PrefUtils.remove(context, KEY_SAVED_MSG_NAME,
				KEY_SAVED_WEB_RESULT + taskId + taskStatusConfig.getStatusCode());
		PrefUtils.remove(context, KEY_SAVED_MSG_NAME, REQUEST_TASK_SIGN + taskId + taskStatusConfig.getStatusCode());
		PrefUtils.remove(context, KEY_SAVED_MSG_NAME, KEY_SAVED_POINT_QRCODE + taskId);
		PrefUtils.remove(context, KEY_SAVED_MSG_NAME, REQUEST_MMS_VERIFICATION + taskId + taskStatusConfig.getStatusCode());
		PrefUtils.remove(context, KEY_SAVED_MSG_NAME, KEY_SAVED_PHOTOS + taskId + taskStatusConfig.getStatusCode());
	}
}
