/*
 * Drives one task through its status flow on behalf of an Activity by wrapping a TaskController
 * and passing its callbacks on to an OnTaskOperateListener as button-text updates. The controller
 * is created lazily by loadCurrentTaskStatus, which operateTask and onActivityResult call when
 * none exists. It is rebuilt either from a saved Bundle, when the task id matches, or from the
 * status and points configs cached by TrunkTaskConfigManager. If the task or either config is
 * missing, no controller is created and later calls do nothing. For a restore,
 * setSavedInstanceState must be called before the first load.
 */
package com.bratavik.cmt.control;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bratavik.cmt.R;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.PointsConfig;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.database.TaskStatusConfig;
import com.bratavik.cmt.entity.PathInfo;
import com.bratavik.cmt.util.AlertDialogManager;
import com.bratavik.cmt.util.ConfigsUtil;
import com.bratavik.cmt.util.LocationUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.util.TaskUtils;
import com.bratavik.cmt.util.UmengUtils;
import com.bratavik.cmt.view.CustomAlertDialog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

public class TrunkTaskTool implements TaskController.onTaskChangeListener {
    private static final String TAG = "TrunkTaskTool";

    /**
     * Context for dialogs, preferences and the controller; held for this tool's lifetime.
     */
    private Activity mAct;

    /**
     * Cached helper; always read through getHelper, which replaces it once it is closed.
     */
    private OrmLiteSqliteOpenHelper mOrmDBHelper;

    /**
     * Last confirmation dialog shown, kept so cancelSureDialog can dismiss it.
     */
    private CustomAlertDialog mSureDialog;

    /**
     * Task this tool operates on; null when the id was empty or the lookup failed.
     */
    private TaskInfo mTaskInfo;

    private OnTaskOperateListener mTaskOperateListener;

    /**
     * Null until loadCurrentTaskStatus succeeds; most methods check it before use.
     */
    private TaskController mTaskController;

    /**
     * Held only until the first load uses it for a restore, then set back to null.
     */
    private Bundle mSavedInstanceState;

    /**
     * Receives the button text the host should show for a task, and is told when the task
     * finishes.
     */
    public interface OnTaskOperateListener {
        public void OnBtnTextChanged(TaskInfo taskInfo, String text);

        public void OnTaskFinish();

        public String getBtnTextByTaskId(String taskId);
    }

    public void setSavedInstanceState(Bundle savedInstanceState) {
        mSavedInstanceState = savedInstanceState;
    }

    /**
     * Looks the task up by id; on an empty id or a database error mTaskInfo stays null and no
     * controller is ever built.
     */
    public TrunkTaskTool(Activity act, OnTaskOperateListener taskOperareListener,
            String taskId) {
        this.mAct = act;
        this.mTaskOperateListener = taskOperareListener;
        mTaskInfo = getTaskInfoById(taskId);
    }

    public TrunkTaskTool(Activity act, OnTaskOperateListener taskOperareListener,
            TaskInfo taskInfo) {
        this.mAct = act;
        this.mTaskOperateListener = taskOperareListener;
        mTaskInfo = taskInfo;
    }

    /**
     * A result can arrive before any operation has built the controller, for example after the
     * Activity is recreated, so this tries to load it first; if loading fails the result is
     * dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mTaskController == null) {
            loadCurrentTaskStatus();
        }
        if (mTaskController != null) {
            mTaskController.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The task id is stored so loadCurrentTaskStatus can check that a saved Bundle belongs to the
     * same task before it restores from it. Nothing is written while no controller exists.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (mTaskController != null) {
            if (mTaskController.getTaskInfo() != null) {
                outState.putString("KeySavedTaskId",
                        mTaskController.getTaskInfo().getTaskId());
            }
            outState.putString("KeyLastStatus",
                    mTaskController.getLastStatus());
            outState.putParcelable("KeyCurrentTaskStatus",
                    mTaskController.getCurrentTaskConfig());
            outState.putInt("KeyOperation",
                    mTaskController.getCurrentOperation());
            outState.putString("KeyCurrentPointQRCodeKey",
                    mTaskController.getKeyPonitQR());
            outState.putInt("KeyCurrentPointType",
                    mTaskController.getCurrentPointType());
            outState.putBoolean("KeyBindRemark",
                    mTaskController.isBindRemark());
        }
    }

    /**
     * Two-level lookup: first the config key, then the status code. Either level missing gives
     * null. Example: ("", 3, 2000, "r") looks up key getConfigKey("trunktask", 3, "r") and then
     * entry 2000.
     */
    public TaskStatusConfig getCurrentTaskStatusConfig(String taskType,
            int projectCode, int taskStatus, String orgRoot) {
        Map<Integer, TaskStatusConfig> projectConfig;
        TaskStatusConfig taskStatusConfig;
        // An empty task type falls back to "trunktask" so that older records still find their
        // config.
        if (TextUtils.isEmpty(taskType)) {
            taskType = "trunktask";
        }
        projectConfig = TrunkTaskConfigManager.getInstance()
                .getProjectStatusConfig(getHelper())
                .get(ConfigsUtil.getConfigKey(taskType, projectCode, orgRoot));
        if (projectConfig == null) {
            taskStatusConfig = null;
        } else {
            taskStatusConfig = projectConfig.get(taskStatus);
        }
        return taskStatusConfig;
    }

    public PointsConfig getCurrentPointsConfig(String taskType,
            int projectCode, String orgRoot) {
        if (TextUtils.isEmpty(taskType)) {
            taskType = "trunktask";
        }
        PointsConfig pointsConfig = TrunkTaskConfigManager
                .getInstance()
                .getProjectPointsConfig(getHelper())
                .get(ConfigsUtil.getConfigKey(taskType, projectCode, orgRoot));
        return pointsConfig;
    }

    /**
     * Restores from the saved Bundle when it belongs to this task; otherwise builds a controller
     * from the current status and points configs. Only a controller that is actually built gets
     * startControl.
     */
    public void loadCurrentTaskStatus() {
        if (mTaskInfo != null) {
            if (mSavedInstanceState != null
                    && mTaskInfo.getTaskId().equals(
                            mSavedInstanceState
                                    .getString("KeySavedTaskId"))) {
                mTaskController = new TaskController(mAct, getHelper(),
                        mTaskInfo.getTaskId(), mSavedInstanceState, this);
                // Cleared so the saved state is used once; a later reload starts from the database
                // configs.
                mSavedInstanceState = null;
            } else {
                TaskStatusConfig taskStatusConfig = getCurrentTaskStatusConfig(
                        mTaskInfo.getTaskType(), mTaskInfo.getProjectCode(),
                        mTaskInfo.getCurrStatus(), mTaskInfo.getOrgRoot());
                PointsConfig pointsConfig = getCurrentPointsConfig(
                        mTaskInfo.getTaskType(), mTaskInfo.getProjectCode(),
                        mTaskInfo.getOrgRoot());
                // Without both configs the task cannot be driven, so mTaskController stays null.
                if (taskStatusConfig == null || pointsConfig == null) {
                    return;
                }
                mTaskController = new TaskController(mAct, getHelper(),
                        mTaskInfo, this, taskStatusConfig, pointsConfig);
            }
            // 启动
            mTaskController.startControl();
        }
    }

    /**
     * Returns null for an empty id or on a database error; the error is logged rather than thrown.
     */
    public TaskInfo getTaskInfoById(String taskIdToUse) {
        TaskInfo taskInfo;
        if (TextUtils.isEmpty(taskIdToUse)) {
            taskInfo = null;
        } else {
            try {
                taskInfo = OrmDBUtil.getTaskInfoById(getHelper(),
                        taskIdToUse);
            } catch (SQLException e) {
                LogUtils.e(TAG, "get SQLException when loadTaskInfoFromDB", e);
                taskInfo = null;
            }
        }
        return taskInfo;
    }

    public void cancelSureDialog() {
        if (mSureDialog != null && mSureDialog.isShowing()) {
            mSureDialog.dismiss();
        }
    }

    /**
     * Also reloads when the controller exists but has lost its task info, then records the
     * previous status before changing it.
     */
    public void operateTask(String lastStatus) {
        if (mTaskController == null
                || mTaskController.getTaskInfo() == null) {
            loadCurrentTaskStatus();
        }
        // No task or no matching config could be loaded
        if (mTaskController == null) {
            return;
        }
        mTaskController.setLastStatus(lastStatus);
        mTaskController.changeStatus();
    }

    /**
     * Fetches a fresh helper from TaskUtils whenever the cached one is null or closed.
     */
    private OrmLiteSqliteOpenHelper getHelper() {
        if (mOrmDBHelper == null || !mOrmDBHelper.isOpen()) {
            mOrmDBHelper = TaskUtils.getInstance().getOrmHelper();
        }
        return mOrmDBHelper;
    }

    /**
     * Called once the controller has loaded the task, so the host can show the first button text.
     */
    @Override
    public void loadTaskAndConfigSuccess(TaskInfo taskInfo,
            TaskStatusConfig taskStatusConfig, PointsConfig pointsConfig) {
        if (taskInfo != null) {
            String btnText = updateStatusBtnText(taskInfo, taskStatusConfig);
            if (mTaskOperateListener != null) {
                mTaskOperateListener.OnBtnTextChanged(taskInfo, btnText);
            }
        }
    }

    /**
     * Asks the user to confirm before the controller proceeds. The left button and a cancel
     * re-enable the button; the right button logs a statistics event and runs the operation. The
     * location-distance dialog is used only when the location config asks for it and the user has
     * not turned that dialog off; otherwise a plain two-button dialog titled with the app name is
     * shown.
     */
    @Override
    public void sureOperation(String hint,
            final TaskController.ISureOperation operation, LocationUtils.LocationConfig locationConfig) {
        DialogInterface.OnClickListener leftListeer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setBtnEnable(true);
            }
        };
        DialogInterface.OnClickListener rightListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UmengUtils.eventStatistics(mAct, "enclosure_dialog_continue");
                if (operation != null) {
                    operation.sure();
                }
            }
        };
        // Defaults to false, so the location dialog is shown until the preference is set.
        boolean hideDialog = PrefUtils.getBooleanPreferences(
                mAct, "KeyShowLocationDialog",
                "HideLocationDialog", false);
        if (locationConfig != null && locationConfig.isNeedShow()
                && !hideDialog) {
            mSureDialog = AlertDialogManager
                    .showEnclosureDialog(mAct,
                            locationConfig.getDistance(),
                            locationConfig.getBgRes(),
                            leftListeer, rightListener);
        } else {
            mSureDialog = AlertDialogManager
                    .showDoubleBtnDialog(mAct,
                            mAct.getString(R.string.app_name), hint,
                            leftListeer, rightListener);
        }
        // Set after either dialog is built, so backing out of the dialog is handled the same way
        // as the left button.
        mSureDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setBtnEnable(true);
            }
        });
    }

    @Override
    public void executeOperation(int operate) {
        // Only code 201 is handled; other codes are ignored.
        switch (operate) {
            case 201:
                setBtnEnable(true);
                break;
        }
    }

    private void setBtnEnable(boolean b) {

    }

    @Override
    public void taskStatusChanged(TaskInfo taskInfo,
            TaskStatusConfig taskStatusConfig) {
        if (taskInfo != null && taskStatusConfig != null) {
            String btnText = updateStatusBtnText(taskInfo, taskStatusConfig);
            if (mTaskOperateListener != null) {
                mTaskOperateListener.OnBtnTextChanged(taskInfo, btnText);
            }
        }
    }

    /**
     * Runs after a saved path operation, only while the current status code is below 5000. It
     * moves the current site where the operation requires it, picks the button text for that
     * operation code, persists the path and pushes the text.
     */
    @Override
    public void executeSavedOperate(int operate) {
        if (mTaskController != null) {
            TaskStatusConfig taskConfig = mTaskController
                    .getCurrentTaskConfig();
            if (taskConfig != null
                    && taskConfig.getStatusCode() < 5000) {
                ArrayList<PathInfo> pathInfos = mTaskController
                        .getPathInfos();
                String btnText = null;
                int site = mTaskController.getCurrentSite();
                switch (operate) {
                    case 102:
                        btnText = taskConfig.getNextStatusText();
                        break;
                    case 103:
                        btnText = mTaskController.getPointStartText();
                        break;
                    case 104:
                        // Advancing past the last path index is clamped: with 4 path points and
                        // site 3, site becomes 4 and then 3 again.
                        site++;
                        if (site>(pathInfos.size()-1)){
                            site = pathInfos.size() - 1;
                        }
                        mTaskController.setCurrentSite(site);
                        // Resets the pending operation to -1, and no text is chosen, so the button
                        // label stays as it was.
                        mTaskController
                                .setCurrentOperation(-1);
                        break;
                    case 105:
                        int currentSite = mTaskController.getNextSite();
                        // If the next site is the last path point, the button offers the next
                        // status; otherwise it offers starting the next point.
                        if (currentSite == pathInfos.size() - 1) {
                            btnText = taskConfig.getNextStatusText();
                        } else {
                            btnText = mTaskController.getPointStartText();
                        }
                        break;
                    case 106:
                        site++;
                        if (site>(pathInfos.size()-1)){
                            site = pathInfos.size() - 1;
                        }
                        mTaskController.setCurrentSite(site);
                        btnText = mTaskController.getPointEndText();
                        break;
                    case 107:
                        site++;
                        if (site>(pathInfos.size()-1)){
                            site = pathInfos.size() - 1;
                        }
                        mTaskController.setCurrentSite(site);
                        btnText = mTaskController.getPointEndText();
                        break;
                }

                // Called for every operation code, including unhandled ones, after any site change
                // above.
                mTaskController.savePathInfo(operate);
                TaskInfo taskInfo = mTaskController.getTaskInfo();
                // An empty text (codes 104 and unhandled codes) leaves the host's button
                // unchanged.
                if (!TextUtils.isEmpty(btnText)
                        && mTaskOperateListener != null && taskInfo != null) {
                    mTaskOperateListener.OnBtnTextChanged(taskInfo,
                            btnText);
                }
                setBtnEnable(true);
            }
        }
    }

    /**
     * Reads the label from the host rather than computing it, keyed by the controller's task id.
     */
    @Override
    public String getBtnText() {
        String btnText = null;
        if (mTaskController != null
                && mTaskController.getTaskInfo() != null
                && mTaskOperateListener != null) {
            btnText = mTaskOperateListener
                    .getBtnTextByTaskId(mTaskController.getTaskInfo()
                            .getTaskId());
        }
        return btnText;
    }

    /**
     * Computes the button label for a status change. If the task has reached the config's next
     * status and that status is 5000 or above, the task is treated as finished. Otherwise the
     * label is normally the next status text, and path points can override it.
     */
    private String updateStatusBtnText(TaskInfo taskInfo,
            TaskStatusConfig currentTaskStatus) {
        String btnText = "";
        if (currentTaskStatus != null && taskInfo != null
                && mTaskController != null) {
            PathInfo currentPathInfo = mTaskController
                    .getCurrentPathInfo();
            ArrayList<PathInfo> mPathInfos = mTaskController.getPathInfos();
            if (currentTaskStatus.getNextStatusCode() == taskInfo
                    .getCurrStatus()
                    && taskInfo.getCurrStatus() >= 5000) {
                // Finish path: show the dialog, mark the current path point with status 2, reset
                // the site to 1 when there are no path points, and tell the host.
                mTaskController.showFinishDialog(taskInfo);
                btnText = currentTaskStatus.getNextStatusText();
                setBtnEnable(false);
                if (currentPathInfo != null) {
                    currentPathInfo
                            .setStatus(2);
                    mTaskController
                            .setCurrentPathInfo(currentPathInfo);
                }
                if (!mTaskController.isExistPathPoint()) {
                    mTaskController.setCurrentSite(1);
                }
                if (mTaskOperateListener != null) {
                    mTaskOperateListener.OnTaskFinish();
                }
            } else {
                setBtnEnable(true);
                btnText = currentTaskStatus.getNextStatusText();
                // Codes from 2000 up to but not including 5000 go here, so the else-if below is
                // reached only for codes below 2000 or 5000 and above; there, above 4000 means
                // 5000 or more.
                if (currentTaskStatus.getStatusCode() >= 2000
                        && currentTaskStatus.getStatusCode() < 5000) {
                    if (!mTaskController.isExistPathPoint()) {
                        int status = PrefUtils
                                .getIntPreferences(
                                        mAct,
                                        "KeySavedMsgName",
                                        "TaskOverStatus"
                                                + taskInfo.getTaskId(),
                                        -1);
                        // The per-task flag goes from 0 to 1 only; -1 (never set) is left as it
                        // is. Example: status 3100 with last status 3000 and a stored 0 writes 1.
                        if (status == 0
                                && currentTaskStatus.getStatusCode() > 3000
                                && currentTaskStatus.getLastStatusCode() >= 3000) {
                            PrefUtils.setIntPreferences(mAct,
                                    "KeySavedMsgName",
                                    "TaskOverStatus"
                                            + taskInfo.getTaskId(), 1);
                        }
                    }
                } else if (currentTaskStatus.getStatusCode() > 4000) {
                    int status = PrefUtils.getIntPreferences(mAct,
                            "KeySavedMsgName",
                            "TaskOverStatus" + taskInfo.getTaskId(),
                            -1);
                    if (status == 0) {
                        PrefUtils
                                .setIntPreferences(
                                        mAct,
                                        "KeySavedMsgName",
                                        "TaskOverStatus"
                                                + taskInfo.getTaskId(), 1);
                    }
                }

                // While a path is being worked on, the label follows the state of the current
                // point: end text if no start path exists, start or next-status text for point
                // status 0 or 1, end text for point status 2. Any other point status keeps the
                // next status text.
                if (mTaskController.isExistPathPoint() &&
                        currentPathInfo != null
                        && mTaskController
                                .isStartPath(currentTaskStatus)
                        && !mTaskController.isHandlePathOver()) {
                    if (!mTaskController.isExistStartPath()) {
                        btnText = mTaskController.getPointEndText();
                    } else {
                        int status = currentPathInfo.getStatus();
                        switch (status) {
                            case 0:
                            case 1:
                                int currentSite = mTaskController
                                        .getNextSite();
                                if (currentSite == mPathInfos.size() - 1) {
                                    btnText = currentTaskStatus.getNextStatusText();
                                } else {
                                    btnText = mTaskController
                                            .getPointStartText();
                                }
                                break;
                            case 2:
                                btnText = mTaskController.getPointEndText();
                                break;
                        }
                    }
                } 
            }
        }
        return btnText;
    }

    /**
     * Passes the host's destroy on to the controller; does nothing if no controller was built.
     */
    public void onDestroy() {
        if (mTaskController != null) {
            mTaskController.onDestroy();
        }
    }
}
