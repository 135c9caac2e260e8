/*
 * Sequences the steps that gate a task status change. TaskController supplies the task, the
 * current status config, the sign config and the bind flags. Each public method sets its flag
 * where needed, fills an intent with task fields and starts the screen through start, which sends
 * STATE_SUSPEND to the listener if the screen is not found. After a step finishes, isNextOperate
 * walks STEP_ORDER past that step and checks each later step with isStepOpen against the config
 * and the done flags saved in preferences. It then starts the first step that is open.
 */
package com.bratavik.cmt.control;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.bratavik.cmt.database.SignConfig;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.database.TaskStatusConfig;
import com.bratavik.cmt.entity.WebOperateEntity;
import com.bratavik.cmt.ui.CaptureActivity;
import com.bratavik.cmt.ui.CargoSignActivity;
import com.bratavik.cmt.ui.ElectronicSignActivity;
import com.bratavik.cmt.ui.MmsVerificationActivity;
import com.bratavik.cmt.ui.NoTitleWebActivity;
import com.bratavik.cmt.ui.TakePictureActivity;
import com.bratavik.cmt.ui.TaskSignActivity;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.util.TimeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Starts the screens that gate a status change (scan, photo, web page, cargo pick and sign, SMS
 * check, e-signature, task sign and remark) for one TaskController. Every screen is started for
 * result on the controller's Activity with the controller's request code, so the result comes
 * back to TaskController.onActivityResult.
 */
public class TaskOperate {
    private static final String TAG = "TaskOperate";

    private static final String EXTRA_PHOTO_DATA = "photo_data";

    /**
     * The steps of a status in the order TaskController.judgeOperation tries them.
     */
    private static final int[] STEP_ORDER = {TaskController.REQUEST_QR, TaskController.REQUEST_PHOTO,
            TaskController.REQUEST_WEB_OPERATE, TaskController.REQUEST_CARGO_PICK, TaskController.REQUEST_CARGO_SIGN,
            TaskController.REQUEST_ELECTRONIC_SIGN, TaskController.REQUEST_TASK_SIGN, TaskController.REQUEST_REMARK};

    private Activity mContext;
    private TaskController mController;

    public TaskOperate(Activity context, TaskController controller) {
        mContext = context;
        mController = controller;
    }

    /**
     * Scans a code for the status (REQUEST_QR) or a path point (REQUEST_POINT_QR). The scanner
     * returns the code as "result"; the tip and the config's regex go with the intent.
     */
    public void scanQR(int requestCode, int scanType, String scanTip, String regex) {
        Intent intent = new Intent(mContext, CaptureActivity.class);
        intent.putExtra(TaskController.EXTRA_INT_QR_TYPE, scanType);
        intent.putExtra(TaskController.EXTRA_STRING_SCAN_TIP, scanTip);
        intent.putExtra(TaskController.EXTRA_STR_REGEX, regex);
        intent.putExtra(TaskController.EXTRA_BOOLEAN_SHOW_CONFIRM_DIALOG, true);
        start(intent, requestCode);
    }

    /**
     * Takes photos for the status (REQUEST_PHOTO) or a path point (REQUEST_POINT_PHOTO); they
     * come back as "photo_path_list".
     */
    public void takePhoto(int requestCode) {
        // The status goes out as a string of the current status code under the plain keys "taskId"
        // and "taskStatus".
        TaskInfo taskInfo = mController.getTaskInfo();
        Intent intent = new Intent(mContext, TakePictureActivity.class);
        intent.putExtra("taskId", taskInfo.getTaskId());
        intent.putExtra("taskStatus", String.valueOf(taskInfo.getCurrStatus()));
        start(intent, requestCode);
    }

    /**
     * Opens the page of the status's web operation; it returns "cargo_status_changed".
     */
    public void webOperate() {
        TaskInfo taskInfo = mController.getTaskInfo();
        // Used below both for the web operate info and for the status code to pass on.
        TaskStatusConfig config = mController.getCurrentTaskConfig();
        String url = null;
        // Empty or unparsable web operate info leaves url null. The page is still started with the
        // task fields, and the IOException is only logged.
        if (!TextUtils.isEmpty(config.getWebOperateInfo())) {
            try {
                WebOperateEntity webOperate = JsonUtils.parse(config.getWebOperateInfo(), WebOperateEntity.class);
                if (webOperate != null) {
                    url = webOperate.getAddress();
                }
            } catch (IOException e) {
                LogUtils.e(TAG, "got IOException when parse web operate info", e);
            }
        }
        Intent intent = new Intent(mContext, NoTitleWebActivity.class);
        intent.putExtra(NoTitleWebActivity.EXTRA_STR_URL, url);
        intent.putExtra(NoTitleWebActivity.EXTRA_STR_TASK_ID, taskInfo.getTaskId());
        intent.putExtra(NoTitleWebActivity.EXTRA_STR_TASK_CODE, taskInfo.getTaskCode());
        intent.putExtra(NoTitleWebActivity.EXTRA_STR_TASK_TYPE, taskInfo.getTaskType());
        intent.putExtra(NoTitleWebActivity.EXTRA_STR_TASK_OPTIME, TimeUtils.getTime());
        // This is the status the task moves to, not the current one.
        intent.putExtra(NoTitleWebActivity.EXTRA_INT_STATUS_CODE, config.getNextStatusCode());
        intent.putExtra(NoTitleWebActivity.EXTRA_INT_PAGE_STATUS, NoTitleWebActivity.PAGE_STATUS_NOT_FINISH);
        start(intent, TaskController.REQUEST_WEB_OPERATE);
    }

    /**
     * Cargo pick-up (REQUEST_CARGO_PICK).
     */
    public void cargoPick(boolean takePhoto) {
        // The flag is set before starting, so it stays set even if start fails.
        mController.setIsBindPick(true);
        Intent intent = createCargoIntent(CargoSignActivity.CARGO_PICK, takePhoto);
        start(intent, TaskController.REQUEST_CARGO_PICK);
    }

    /**
     * Cargo sign-off. When the sign config asks for it, the signer's phone is checked first
     * (REQUEST_MMS_VERIFICATION); that screen returns its own intent, and TaskController then
     * calls startCargoSign with the photo flag put here.
     */
    public void cargoSign(boolean takePhoto) {
        mController.setIsBindCargoSign(true);
        if (mController.isNeedMmsVerify()) {
            TaskInfo taskInfo = mController.getTaskInfo();
            SignConfig signConfig = mController.getSignConfig();
            Intent intent = new Intent(mContext, MmsVerificationActivity.class);
            intent.putExtra(MmsVerificationActivity.EXTRA_STR_TASK_ID, taskInfo.getTaskId());
            intent.putExtra(MmsVerificationActivity.EXTRA_STR_TASK_CODE, taskInfo.getTaskCode());
            intent.putExtra(MmsVerificationActivity.EXTRA_STR_SIGNER_NAME, taskInfo.getReceiverName());
            intent.putExtra(MmsVerificationActivity.EXTRA_STR_SIGNER_PHONE, taskInfo.getReceiverTel());
            intent.putExtra(MmsVerificationActivity.EXTRA_INT_CAN_CHANGE_PHONE, signConfig.getCanChangePhone());
            intent.putExtra(TaskController.EXTRA_BOOL_TAKE_PHOTO, takePhoto);
            start(intent, TaskController.REQUEST_MMS_VERIFICATION);
        } else {
            startCargoSign(takePhoto);
        }
    }

    /**
     * Cargo sign-off screen itself (REQUEST_CARGO_SIGN).
     */
    public void startCargoSign(boolean takePhoto) {
        // Without a sign config, 0 is passed for the sign-people extra.
        SignConfig signConfig = mController.getSignConfig();
        Intent intent = createCargoIntent(CargoSignActivity.CARGO_SIGN, takePhoto);
        intent.putExtra(CargoSignActivity.EXTRA_INT_SIGN_PEOPLE,
                signConfig != null ? signConfig.getIsShowSignPeople() : 0);
        start(intent, TaskController.REQUEST_CARGO_SIGN);
    }

    /**
     * Signature on the cargo form (REQUEST_ELECTRONIC_SIGN). The form photo is uploaded with the
     * status the task changes to.
     */
    public void electronicSign() {
        // The picture extras are added only when a sign config exists.
        SignConfig signConfig = mController.getSignConfig();
        Intent intent = new Intent(mContext, ElectronicSignActivity.class);
        intent.putExtra(ElectronicSignActivity.EXT_STR_TASK_ID, mController.getTaskInfo().getTaskId());
        intent.putExtra(ElectronicSignActivity.EXT_STR_NEXT_STATUS_CODE,
                mController.getCurrentTaskConfig().getNextStatusCode());
        if (signConfig != null) {
            intent.putExtra(ElectronicSignActivity.EXT_STR_TOP_PIC, signConfig.getTopPic());
            intent.putExtra(ElectronicSignActivity.EXT_STR_BOTTOM_PIC, signConfig.getBottomPic());
        }
        start(intent, TaskController.REQUEST_ELECTRONIC_SIGN);
    }

    /**
     * Task sign (REQUEST_TASK_SIGN); returns "resultSignType", "resultSign" and the photos.
     */
    public void signForTask(boolean takePhoto) {
        // Sets the same remark flag that writeRemark sets.
        mController.setIsBindRemark(true);
        start(createTaskSignIntent(TaskSignActivity.TASK_SIGN, takePhoto), TaskController.REQUEST_TASK_SIGN);
    }

    /**
     * Finish remark (REQUEST_REMARK), on the same screen in remark mode, because
     * TaskController reads "resultSignType", "resultSign" and the photos for it.
     */
    public void writeRemark(boolean takePhoto) {
        mController.setIsBindRemark(true);
        start(createTaskSignIntent(TaskSignActivity.TASK_REMARK, takePhoto), TaskController.REQUEST_REMARK);
    }

    /**
     * Called by TaskController once the step of requestCode is done (its flag is already set).
     * When a later step of the current status is still open, that step is started and true is
     * returned, so the status is not changed yet. False means the status can change now.
     */
    public boolean isNextOperate(int requestCode) {
        TaskStatusConfig config = mController.getCurrentTaskConfig();
        // Without a config or a task no later step is found, so false lets the caller change the
        // status.
        if (config == null || mController.getTaskInfo() == null) {
            return false;
        }
        // The photo flag handed to later screens comes from the config and is read once.
        boolean isTakePhoto = config.getIsBindPhoto() == 1;
        boolean afterDone = false;
        // Steps up to and including the finished one are skipped. For REQUEST_PHOTO, QR is
        // skipped, PHOTO sets afterDone and is skipped too, and checking starts at WEB_OPERATE. A
        // code not in STEP_ORDER, such as REQUEST_MMS_VERIFICATION, never sets afterDone, so the
        // result is false.
        for (int step : STEP_ORDER) {
            if (!afterDone) {
                afterDone = step == requestCode;
                continue;
            }
            if (!isStepOpen(step, config)) {
                continue;
            }
            switch (step) {
            case TaskController.REQUEST_PHOTO:
                takePhoto(TaskController.REQUEST_PHOTO);
                break;
            case TaskController.REQUEST_WEB_OPERATE:
                webOperate();
                break;
            case TaskController.REQUEST_CARGO_PICK:
                cargoPick(isTakePhoto);
                break;
            case TaskController.REQUEST_CARGO_SIGN:
                cargoSign(isTakePhoto);
                break;
            case TaskController.REQUEST_ELECTRONIC_SIGN:
                electronicSign();
                break;
            case TaskController.REQUEST_TASK_SIGN:
                signForTask(isTakePhoto);
                break;
            case TaskController.REQUEST_REMARK:
                writeRemark(isTakePhoto);
                break;
            // REQUEST_QR is first in STEP_ORDER, so it never follows a finished step and needs no
            // case here.
            default:
                break;
            }
            // Only the first open step is started; the later ones wait for the next call, made
            // after that step finishes.
            return true;
        }
        return false;
    }

    /**
     * The same conditions TaskController.judgeOperation uses for each step.
     */
    private boolean isStepOpen(int step, TaskStatusConfig config) {
        switch (step) {
        case TaskController.REQUEST_QR:
            // The scan step counts as bound for any nonzero getIsBindScan, while the other bind
            // checks need exactly 1.
            return config.getIsBindScan() != 0 && !isDone(step, config);
        case TaskController.REQUEST_PHOTO:
            // Photos are a separate step only when getBindreMark is 0.
            return config.getIsBindPhoto() == 1 && !isDone(step, config) && config.getBindreMark() == 0;
        case TaskController.REQUEST_WEB_OPERATE:
            return config.getIsBindWebOperate() == 1 && !isDone(step, config);
        case TaskController.REQUEST_CARGO_PICK:
            return config.getBindPick() == 1 && !isDone(step, config);
        case TaskController.REQUEST_CARGO_SIGN:
            return config.getBindSign() == 1 && !isDone(step, config);
        case TaskController.REQUEST_ELECTRONIC_SIGN:
            // Needs the same bindSign as cargo sign, plus a sign config with electronic set to 1.
            // Its done flag has its own key, so both steps can be open at once.
            return config.getBindSign() == 1 && !isDone(step, config) && mController.getSignConfig() != null
                    && mController.getSignConfig().getElectronic() == 1;
        case TaskController.REQUEST_TASK_SIGN:
            return config.getStatusCode() == 4000 && config.getBindreMark() == 2 && !isDone(step, config);
        case TaskController.REQUEST_REMARK:
            // Unlike the other steps, remark has no done check, so only the status code and
            // getBindreMark decide it.
            return config.getStatusCode() == 4000 && config.getBindreMark() == 1;
        default:
            return false;
        }
    }

    private boolean isDone(int step, TaskStatusConfig config) {
        // The key joins the step code, the task id and the status code, so each done flag belongs
        // to one step of one task in one status.
        return PrefUtils.getBooleanPreferences(mContext, TaskController.KEY_SAVED_MSG_NAME,
                step + mController.getTaskInfo().getTaskId() + config.getStatusCode(), false);
    }

    private Intent createCargoIntent(int cargoType, boolean takePhoto) {
        TaskInfo taskInfo = mController.getTaskInfo();
        Intent intent = new Intent(mContext, CargoSignActivity.class);
        intent.putExtra(CargoSignActivity.EXTRA_INT_CARGO_TYPE, cargoType);
        intent.putExtra(CargoSignActivity.EXTRA_INT_PROJECT_CODE, taskInfo.getProjectCode());
        intent.putExtra(CargoSignActivity.EXTRA_STR_ORGROOT, taskInfo.getOrgRoot());
        intent.putExtra(CargoSignActivity.EXTRA_STR_TASK_ID, taskInfo.getTaskId());
        intent.putExtra(CargoSignActivity.EXTRA_STR_TASK_TYPE, taskInfo.getTaskType());
        intent.putExtra(TaskController.EXTRA_BOOL_TAKE_PHOTO, takePhoto);
        // Photos already saved for this task and status are sent along with the cargo screen.
        putSavedPhotos(intent);
        return intent;
    }

    private Intent createTaskSignIntent(int remarkType, boolean takePhoto) {
        Intent intent = new Intent(mContext, TaskSignActivity.class);
        // The remark types of the current status config are sent to the sign screen.
        intent.putExtra(TaskController.EXTRA_STRING_SIGNTYPES, mController.getCurrentTaskConfig().getRemarkTypes());
        intent.putExtra(TaskSignActivity.EXTRA_INT_REMARK_TYPE, remarkType);
        intent.putExtra(TaskController.EXTRA_BOOL_TAKE_PHOTO, takePhoto);
        putSavedPhotos(intent);
        return intent;
    }

    /**
     * Photos already kept for this status are shown again on the screen that collects more.
     */
    private void putSavedPhotos(Intent intent) {
        Set<String> photos = PrefUtils.getStringSetPreferences(mContext, TaskController.KEY_SAVED_MSG_NAME,
                TaskController.KEY_SAVED_PHOTOS + mController.getTaskInfo().getTaskId()
                        + mController.getCurrentTaskConfig().getStatusCode(), new HashSet<String>());
        // An empty set adds no extra, so the screen starts with no photos.
        if (photos != null && !photos.isEmpty()) {
            intent.putStringArrayListExtra(EXTRA_PHOTO_DATA, new ArrayList<String>(photos));
        }
    }

    /**
     * A screen that cannot be started gives the status button back, as a cancelled result would.
     */
    private void start(Intent intent, int requestCode) {
        try {
            mContext.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught. After logging, STATE_SUSPEND goes to the
            // listener if one is set.
            LogUtils.e(TAG, "got ActivityNotFoundException when start " + intent.getComponent(), e);
            if (mController.getTaskChangeListener() != null) {
                mController.getTaskChangeListener().executeOperation(TaskController.STATE_SUSPEND);
            }
        }
    }
}
