/*
 * Switches the user's organisation and downloads task and event configs over the network,
 * reporting each outcome to an OnNetOperateListener as one of the TYPE_ codes. switchOrgRoot shows
 * a loading dialog, clears local event config and the stored md5 if no task config is saved for
 * the org root, and then asks the server to change org. On a zero result code, saveUserAndConfig
 * saves, in order, the org list, the current user, the event configs and the task status config.
 * getTaskConfigFromServer and getEventConfigForProject each fetch one config for a task's org
 * root. All results arrive in async handler callbacks, so listeners run after the calling method
 * has returned.
 */
package com.bratavik.cmt.net;

import android.app.Activity;

import com.bratavik.cmt.R;
import com.bratavik.cmt.control.FragmentsController;
import com.bratavik.cmt.control.Result;
import com.bratavik.cmt.control.TrunkTaskConfigManager;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.entity.ChangeOrgResponse;
import com.bratavik.cmt.entity.EventConfigEntity;
import com.bratavik.cmt.entity.ProjectEventConfigEntity;
import com.bratavik.cmt.entity.ProjectEventConfigResponseEntity;
import com.bratavik.cmt.entity.ResultEntity;
import com.bratavik.cmt.entity.TaskConfigResponseEntity;
import com.bratavik.cmt.ui.DiscoverFragment;
import com.bratavik.cmt.ui.PersonalInfoFragment;
import com.bratavik.cmt.util.ConfigsUtil;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.EventConfigManager;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LoadingDialogManager;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.SaveTaskUtil;
import com.bratavik.cmt.util.TaskUtils;
import com.bratavik.cmt.util.Utility;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class TaskNetUtils {

    /**
     * Log tag passed to every LogUtils.e call in this class.
     */
    private static final String TAG = "TaskNetUtils";
    /**
     * 进入组织成功
     */
    public static final int TYPE_SUCCESS = 0;
    /**
     * 用户无权进入组织
     */
    public static final int TYPE_FAIL_UNABLE = TYPE_SUCCESS + 1;
    /**
     * 进入过程中发生异常
     */
    public static final int TYPE_FAIL_EXCEPTION = TYPE_FAIL_UNABLE + 1;
    /**
     * 网络出错
     */
    public static final int TYPE_FAIL_NET = TYPE_FAIL_EXCEPTION + 1;
    /**
     * 无任务配置
     */
    public static final int TYPE_FAIL_NULL_CONFIG = TYPE_FAIL_NET + 1;

    /**
     * Each code is the previous one plus one, so the codes run from TYPE_SUCCESS 0 to
     * TYPE_FAIL_CHANGE 6, and this one is 5; getEventConfigForProject reports it when no project's
     * event list was saved.
     */
    public static final int TYPE_FAIL_EVENT_FAIL = TYPE_FAIL_NULL_CONFIG + 1;

    /**
     * Value 6; reported when the server allowed entry but updating the current user threw
     * SQLException.
     */
    public static final int TYPE_FAIL_CHANGE = TYPE_FAIL_EVENT_FAIL + 1;

    /**
     * Receives one of the TYPE_ codes when an operation in this class ends.
     */
    public interface OnNetOperateListener {
        public void onOperateFinish(int type);
    }

    public static void switchOrgRoot(Activity act, String orgRoot, OnNetOperateListener operateListener) {
        // Passes resetPersonal as 0; the value is forwarded unchanged to RequestUtils.changeOrg.
        switchOrgRoot(act, orgRoot, 0, operateListener);
    }

    public static void switchOrgRoot(final Activity act, final String orgRoot, final int resetPersonal,
                                     final OnNetOperateListener operateListener) {
        LoadingDialogManager.showLoadingDialog(act, act.getString(R.string.load), false);
        // first clear config
        try {
            // The config is cleared only when no task config is stored for this org root, so no
            // saved md5 outlives the config it belonged to; for org root "A1" the emptied key is
            // "task_config_md5A1".
            if (!OrmDBUtil.existOrgRootTaskConfig(TaskUtils.getInstance().getOrmHelper(), orgRoot)) {
                EventConfigManager.clearEventConfig(act, orgRoot);
                PrefUtils.setStringPreferences(act, "cmt_prefs", "task_config_md5" + orgRoot, "");
            }
        } catch (SQLException e) {
            // The failure is only logged, and the change-org request below is still sent.
            LogUtils.e(TAG, "got SQLException when query config", e);
        }

        // get config
        RequestUtils.changeOrg(act, orgRoot, resetPersonal, new BaseAsyncHttpHandler() {

            @Override
            public void onExtSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset.
                String data = new String(responseBody);
                try {
                    ResultEntity resultEntity = JsonUtils.parse(data, ResultEntity.class);
                    // Only code 0 counts as accepted; a null parse or any other code is reported
                    // as TYPE_FAIL_NET, even though the server did answer.
                    if (resultEntity != null && resultEntity.getCode() == 0) {
                        saveUserAndConfig(act, orgRoot, data, operateListener);
                    } else if (operateListener != null) {
                        operateListener.onOperateFinish(TYPE_FAIL_NET);
                    }
                } catch (IOException | SQLException e) {
                    if (operateListener != null) {
                        operateListener.onOperateFinish(TYPE_FAIL_EXCEPTION);
                    }
                    LogUtils.e(TAG, "got Exception when parse result entity", e);
                }
            }

            @Override
            public void onExtFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (operateListener != null) {
                    operateListener.onOperateFinish(TYPE_FAIL_NET);
                }
            }

        });
    }

    /**
     * Applies a successful change-org response step by step; any step that fails stops the steps
     * after it, and the thrown exceptions go to the caller's catch.
     */
    private static void saveUserAndConfig(final Activity act, String orgRoot, String data,
                                          final OnNetOperateListener operateListener) throws IOException, SQLException {
        ChangeOrgResponse response = JsonUtils.parseResponse(data, ChangeOrgResponse.class);
        if (response != null) {
            // The org list is saved before the enable check, so it is kept even when entry is
            // refused.
            EntityManager.saveOrgList(act, response.getOrgList(), orgRoot);
            // With enable 0 only the org list is saved; user and configs stay untouched.
            if (response.getEnable() == 0) {//不可进入
                if (operateListener != null) {
                    operateListener.onOperateFinish(TYPE_FAIL_UNABLE);
                }
            } else {
                try {
                    // If this fails, TYPE_FAIL_CHANGE is reported and no event or task config is
                    // changed.
                    EntityManager.updateCurrentUser(act, response.getUserInfoEntity());
                } catch (SQLException e) {
                    if (operateListener != null) {
                        operateListener.onOperateFinish(TYPE_FAIL_CHANGE);
                    }
                    return;
                }
                // Tells both fragments, by ID, that user info changed.
                FragmentsController.getInstance().notifyResult(new Result("KeyUpdateInfo"),
                        PersonalInfoFragment.ID, DiscoverFragment.ID);
                ArrayList<ProjectEventConfigEntity> eventConfigEntities = response.getEventConfigEntity();
                // Old event config is cleared only when the response carries a non-empty list, so
                // a missing or empty list keeps what is stored.
                if (eventConfigEntities != null && !eventConfigEntities.isEmpty()) {
                    EventConfigManager.clearEventConfig(act, orgRoot);
                    if (!saveEventConfig(act, response.getEventConfigEntity())) {
                        // Reached when every project had a null event list; the old config is
                        // already cleared, and the caller reports TYPE_FAIL_EXCEPTION.
                        throw new IOException("save event config fail");
                    }
                }
                if (response.getTaskListConfigEntity() != null) {
                    // Success is reported only from the save callback. onSaveFinish is moved to
                    // the UI thread, and there the trunk config cache is dropped before the
                    // listener hears TYPE_SUCCESS.
                    ConfigsUtil.saveSingleTaskStatusConfig(act, response.getTaskListConfigEntity(), TaskUtils.getInstance()
                                    .getOrmHelper(),
                            new SaveTaskUtil.OnConfigSaveFinishedListener() {
                                @Override
                                public void onSaveFinish(Object obj) {
                                    act.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            TrunkTaskConfigManager.getInstance().clearConfig();
                                            if (operateListener != null) {
                                                operateListener.onOperateFinish(TYPE_SUCCESS);
                                            }
                                        }
                                    });
                                }
                            });
                } else if (operateListener != null) {
                    // The response has no task config, so success depends on one already being
                    // stored for this org root.
                    if (OrmDBUtil.existOrgRootTaskConfig(TaskUtils.getInstance().getOrmHelper(), orgRoot)) {
                        operateListener.onOperateFinish(TYPE_SUCCESS);
                    } else {
                        operateListener.onOperateFinish(TYPE_FAIL_NULL_CONFIG);
                    }
                }
            }
        }
    }

    /**
     * Returns true if at least one project had a non-null event list. For projects [null list,
     * list] only the second is saved and the result is true; a null or empty projectList gives
     * false.
     */
    public static boolean saveEventConfig(Activity mAct, List<ProjectEventConfigEntity> projectList) {
        boolean saveSuccess = false;
        if (projectList != null) {
            for (ProjectEventConfigEntity project : projectList) {
                List<EventConfigEntity> list = project.getEventConfig();
                if (list != null) {
                    EventConfigManager.saveProjectConfig(mAct, project);
                    saveSuccess = true;
                }
            }
        }
        return saveSuccess;
    }

    public static void getTaskConfigFromServer(final Activity mAct, TaskInfo task, final SaveTaskUtil.OnConfigSaveFinishedListener saveFinishedListener) {
        // Only the failure paths below dismiss the dialog; on the save path this method leaves it
        // showing.
        LoadingDialogManager.showLoadingDialog(mAct, mAct.getString(R.string.load), false);
        RequestUtils.getTaskConfigByOrgRoot(mAct, task.getOrgRoot(),
                new BaseAsyncHttpHandler() {
                    @Override
                    public void onExtSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String data = new String(responseBody);
                        TaskConfigResponseEntity dataEntity = null;
                        try {
                            dataEntity = JsonUtils.parse(data, TaskConfigResponseEntity.class);
                        } catch (IOException e) {
                            LogUtils.e(TAG, "got IOException when parse result entity", e);
                        }
                        // A parse error leaves dataEntity null, so it takes the same toast path as
                        // a response without data.
                        if (dataEntity != null && dataEntity.getData() != null) {
                            ConfigsUtil.saveSingleTaskStatusConfig(mAct, dataEntity.getData(), TaskUtils.getInstance()
                                    .getOrmHelper(), saveFinishedListener);
                        } else {
                            LoadingDialogManager.dismissLoading();
                            Utility.showToast(mAct, R.string.get_task_info_failed);
                        }
                    }

                    @Override
                    public void onExtFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Utility.showToast(mAct, R.string.get_task_info_failed);
                        LoadingDialogManager.dismissLoading();
                    }
                });
    }

    public static void getEventConfigForProject(final Activity mAct, final TaskInfo task,
                                                final OnNetOperateListener netOperateListener) {
        // Checked first so a dialog that is already showing is not shown a second time.
        if (!LoadingDialogManager.isShowing()) {
            LoadingDialogManager.showLoadingDialog(mAct, mAct.getString(R.string.load), false);
        }
        // Sends the md5 saved for the org root along with the org root itself.
        RequestUtils.getProjectEventConfig(mAct, EventConfigManager.getSavedMd5(mAct, task.getOrgRoot()),
                task.getOrgRoot(), new BaseAsyncHttpHandler() {
                    @Override
                    public void onExtSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Clears before parsing, so even a response that fails to parse leaves no
                        // event config for the org root.
                        EventConfigManager.clearEventConfig(mAct, task.getOrgRoot());
                        String response = new String(responseBody);
                        boolean saveSuccess = false;
                        try {
                            ProjectEventConfigResponseEntity entity = JsonUtils.parse(response,
                                    ProjectEventConfigResponseEntity.class);
                            // Each level is null-checked, so a response missing any of them ends
                            // in TYPE_FAIL_EVENT_FAIL, not an exception.
                            if (entity != null && entity.getData() != null && entity.getData().getEventConfig() != null) {
                                saveSuccess = saveEventConfig(mAct, entity.getData().getEventConfig());
                            }
                            // The dialog is dismissed on every path before the listener is called,
                            // including the catch and failure branches.
                            LoadingDialogManager.dismissLoading();
                            if (netOperateListener != null) {
                                if (saveSuccess) {
                                    netOperateListener.onOperateFinish(TYPE_SUCCESS);
                                } else {
                                    netOperateListener.onOperateFinish(TYPE_FAIL_EVENT_FAIL);
                                }
                            }
                        } catch (IOException e) {
                            LogUtils.e(TAG, "catch IOException in getEventConfigForProject", e);
                            LoadingDialogManager.dismissLoading();
                            if (netOperateListener != null) {
                                netOperateListener.onOperateFinish(TYPE_FAIL_EXCEPTION);
                            }
                        }
                    }

                    @Override
                    public void onExtFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        LogUtils.e(TAG, "failure network when get eventConfig", error);
                        LoadingDialogManager.dismissLoading();
                        if (netOperateListener != null) {
                            netOperateListener.onOperateFinish(TYPE_FAIL_NET);
                        }
                    }
                });
    }

}
