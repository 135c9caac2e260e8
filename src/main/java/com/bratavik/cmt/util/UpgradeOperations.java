/*
 * Runs a local database migration as a chain of five steps and reports progress up to 100 to an
 * IOperationListener supplied by the caller. startUpgrade stores that listener and starts the
 * first step. Each step ends by calling onProgress and nextOperation on its own internal listener,
 * whose nextOperation launches the following step, and the last internal listener calls the
 * caller's nextOperation. Every step except history cleanup first checks a boolean preference and,
 * if it is already set, skips straight to its progress mark, so a repeated upgrade redoes only
 * unfinished work. The class is a lazily created singleton that keeps the first Context it
 * receives and reopens the ORM helper on demand.
 */
package com.bratavik.cmt.util;

import android.content.Context;
import android.text.TextUtils;

import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.RequestEntity;
import com.bratavik.cmt.database.RequestGroup;
import com.bratavik.cmt.entity.DisplayEventEntity;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class UpgradeOperations {
    private final static String TAG = "UpgradeOperations";
    /**
     * Progress marks reported as each step ends: 20 after the task code switch, 50 after cleanup,
     * 60 after descriptions, 80 after foreign keys and 100 at the end. Steps three and four also
     * send intermediate values below their marks.
     */
    private final static int MAX_PROGRESS = 100;
    private final static int FIRST_MAX_PROGRESS = 20;
    private final static int SECOND_MAX_PROGRESS = 50;
    private final static int THIRD_MAX_PROGRESS = 60;
    private final static int FOUR_MAX_PROGRESS = 80;
    /**
     * Age limit in days passed to clearTaskInfoInDays on every upgrade run.
     */
    private final static int CLEAR_DATA_DAYS = 30;

    /**
     * Created by the first getInstance call and reused afterwards, together with the Context given
     * at that time.
     */
    private static UpgradeOperations mInstance;

    private Context mContext;

    /**
     * Cached helper. Always read it through getHelper, which replaces it when it is null or
     * closed.
     */
    private OrmLiteSqliteOpenHelper mHelper;

    /**
     * Caller's listener. It receives every progress value forwarded by the five step listeners,
     * and it receives nextOperation when the last step finishes.
     */
    private IOperationListener mOperationListener;

    /**
     * startUpgrade overwrites this field, so a listener set here before startUpgrade is replaced
     * by the one passed to startUpgrade.
     */
    public void setOperationListener(IOperationListener operationListener) {
        mOperationListener = operationListener;
    }

    private OrmLiteSqliteOpenHelper getHelper() {
        // Fetched again from TaskUtils whenever the cached helper is missing or closed, so steps
        // still work if the helper was closed elsewhere.
        if (mHelper == null || !mHelper.isOpen()) {
            mHelper = TaskUtils.getInstance().getOrmHelper();
        }
        return mHelper;
    }

    /**
     * 第一步：要切换任务的唯一标识
     */
    private IOperationListener mFirstOperation;
    /**
     * 第二步：要清理的离线数据
     */
    private IOperationListener mSecondOperation;
    /**
     * 第三步：保存group的时候需要存任务信息
     */
    private IOperationListener mThirdOperation;
    /**
     * 第四步：同步group的外键
     */
    private IOperationListener mFourOperation;
    /**
     * 第五步：切换任务时间，需要在所有迁移数据后进行
     */
    private IOperationListener mLastOperation;

    private UpgradeOperations(Context context) {
        mContext = context;

        // Each step listener forwards progress unchanged to the caller and, on nextOperation,
        // starts the next step with the next listener. This fixes the order: task code, cleanup,
        // descriptions, foreign keys, task time.
        mFirstOperation = new IOperationListener() {

            @Override
            public void onProgress(int progress) {
                if (null != mOperationListener) {
                    mOperationListener.onProgress(progress);
                }
            }

            @Override
            public void nextOperation() {
                clearHistoryData(mSecondOperation);
            }
        };

        mSecondOperation = new IOperationListener() {

            @Override
            public void onProgress(int progress) {
                if (null != mOperationListener) {
                    mOperationListener.onProgress(progress);
                }
            }

            @Override
            public void nextOperation() {
                addDescForRequestGroup(mThirdOperation);
            }
        };

        mThirdOperation = new IOperationListener() {

            @Override
            public void onProgress(int progress) {
                if (null != mOperationListener) {
                    mOperationListener.onProgress(progress);
                }
            }

            @Override
            public void nextOperation() {
                genGroupForeign(mFourOperation);
            }
        };

        mFourOperation = new IOperationListener() {

            @Override
            public void onProgress(int progress) {
                if (null != mOperationListener) {
                    mOperationListener.onProgress(progress);
                }
            }

            @Override
            public void nextOperation() {
                switchTaskTimeToLong(mLastOperation);
            }
        };

        mLastOperation = new IOperationListener() {

            @Override
            public void onProgress(int progress) {
                if (null != mOperationListener) {
                    mOperationListener.onProgress(progress);
                }
            }

            @Override
            public void nextOperation() {
                // End of the chain. This is the only place where the caller's nextOperation runs.
                if (null != mOperationListener) {
                    mOperationListener.nextOperation();
                }
            }

        };
    }

    /**
     * 切换唯一任务标识
     *
     * @param operation
     */
    private void switchTaskCodeToTaskId(final IOperationListener operation) {
        // The flag is kept in the key_app_config_json preferences. Once it is true, this step
        // skips the database work and reports 20 immediately.
        boolean isSwitch = PrefUtils.getBooleanPreferences(mContext, "key_app_config_json",
                "KeySwitchTaskCode", false);
        if (!isSwitch) {

            // The database work runs through DBAsyncTask. Its executeFinish then records the flag
            // and continues the chain.
            new DBAsyncTask<Void>(new DBAsyncTask.IDBAsync<Void>() {

                @Override
                public Void execute() {
                    try {
                        // 删除已完成的请求组
                        OrmDBUtil.deleteAllFinshRequesGroup(getHelper());
                        // 迁移数据
                        OrmDBUtil.switchTaskCode(getHelper());
                    } catch (SQLException e) {
                        // The error is only logged. execute still returns normally, so
                        // executeFinish still marks the step done and moves on.
                        LogUtils.e(TAG, "got SQLException when switch task code to taskId", e);
                    }
                    return null;
                }

                @Override
                public void executeFinish(Void result) {
                    PrefUtils.setBooleanPreferences(mContext, "key_app_config_json",
                            "KeySwitchTaskCode", true);
                    if (null != operation) {
                        operation.onProgress(FIRST_MAX_PROGRESS);
                        operation.nextOperation();
                    }
                }
            }).execute();
        } else {
            if (null != operation) {
                operation.onProgress(FIRST_MAX_PROGRESS);
                operation.nextOperation();
            }
        }
    }

    /**
     * Lazy singleton: the context argument is used only on the first call and ignored after that.
     */
    public static UpgradeOperations getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new UpgradeOperations(context);
        }
        return mInstance;
    }

    /**
     * Entry point. The listener passed here replaces any listener set earlier, and the step chain
     * starts with mFirstOperation.
     */
    public void startUpgrade(IOperationListener l) {
        mOperationListener = l;
        switchTaskCodeToTaskId(mFirstOperation);
    }

    /**
     * 清理历史数据
     *
     * @param operation
     */
    private void clearHistoryData(final IOperationListener operation) {

        // No preference guard: the 30-day cleanup runs on every upgrade, and the chain continues
        // at 50 even if the cleanup threw.
        new DBAsyncTask<Void>(new DBAsyncTask.IDBAsync<Void>() {

            @Override
            public Void execute() {
                try {
                    OrmDBUtil.clearTaskInfoInDays(getHelper(), CLEAR_DATA_DAYS);
                } catch (SQLException e) {
                    LogUtils.e(TAG, "got SQLException when clear task in days", e);
                }
                return null;
            }

            @Override
            public void executeFinish(Void result) {
                if (null != operation) {
                    operation.onProgress(SECOND_MAX_PROGRESS);
                    operation.nextOperation();
                }
            }
        }).execute();
    }

    /**
     * Final step, guarded by KeySwitchTaskTime. It reports 100 whether it ran or was skipped, and
     * then the last listener notifies the caller.
     */
    private void switchTaskTimeToLong(final IOperationListener operation) {
        boolean isSwitch = PrefUtils.getBooleanPreferences(mContext, "key_app_config_json",
                "KeySwitchTaskTime", false);
        if (!isSwitch) {
            new DBAsyncTask<Void>(new DBAsyncTask.IDBAsync<Void>() {

                @Override
                public Void execute() {
                    try {
                        OrmDBUtil.switchTaskTime(getHelper());
                    } catch (SQLException e) {
                        LogUtils.e(TAG, "got SQLException when switch task time", e);
                    }
                    return null;
                }

                @Override
                public void executeFinish(Void result) {
                    // As in the first step, the flag is set even when switchTaskTime failed,
                    // because the SQLException never leaves execute.
                    PrefUtils.setBooleanPreferences(mContext, "key_app_config_json",
                            "KeySwitchTaskTime", true);
                    if (null != operation) {
                        operation.onProgress(MAX_PROGRESS);
                        operation.nextOperation();
                    }
                }
            }).execute();
        } else {
            if (null != operation) {
                operation.onProgress(MAX_PROGRESS);
                operation.nextOperation();
            }
        }
    }

    /**
     * 添加任务描述描述
     *
     * @param operation
     */
    private void addDescForRequestGroup(final IOperationListener operation) {
        // Guarded by KeyAlterRequestGroup. Unlike the first two steps, this one reads and updates
        // directly in the calling code instead of through DBAsyncTask.
        boolean isAdd = PrefUtils.getBooleanPreferences(mContext, "key_app_config_json",
                "KeyAlterRequestGroup", false);
        if (!isAdd) {
            final ArrayList<RequestGroup> needUpdateGroups = new ArrayList<RequestGroup>();
            try {
                List<RequestGroup> groups = OrmDBUtil.getAllRequestGroups(getHelper());
                // Only groups with an empty description are changed. The first sub-request's
                // description is parsed as DisplayEventEntity JSON, and its task id becomes the
                // group's description.
                for (RequestGroup group : groups) {
                    if (TextUtils.isEmpty(group.getDescription())) {
                        Iterator<RequestEntity> requestIterator = group.mSubTasks.iterator();
                        RequestEntity requestEntity = requestIterator.next();
                        String reportStr = requestEntity.getDescription();
                        DisplayEventEntity displayEventEntity = null;
                        try {
                            displayEventEntity = JsonUtils.parse(reportStr, DisplayEventEntity.class);
                        } catch (IOException e) {
                            LogUtils.e(TAG, "got IOException when parse requestEntity description", e);
                        }
                        // A failed parse leaves displayEventEntity null, so that group keeps its
                        // empty description and is not updated.
                        if (null != displayEventEntity) {
                            group.setDescription(displayEventEntity.getTaskId());
                            needUpdateGroups.add(group);
                        }
                    }
                }
                if (needUpdateGroups.size() > 0) { // 有数据才修改数据库并进行相应操作
                    // All updates run inside one batchOperations call on RequestGroup. The flag is
                    // set and the chain continues only from inside this callable.
                    OrmDBUtil.batchOperations(getHelper(), RequestGroup.class, new Callable<Void>() {

                        @Override
                        public Void call() throws Exception {
                            for (int i = 0; i < needUpdateGroups.size(); i++) {
                                RequestGroup group = needUpdateGroups.get(i);
                                // Progress is 50 + 10*i/size with integer division. For 4 groups
                                // it sends 50, 52, 55 and 57, so this path never sends 60 itself.
                                OrmDBUtil.updateRequestGroup(getHelper(), group);
                                if (null != operation) {
                                    // 假设请求group进度60，进度从50-60为对此步进度追踪
                                    operation.onProgress(SECOND_MAX_PROGRESS + (SECOND_MAX_PROGRESS / 5) * i
                                            / needUpdateGroups.size());
                                }
                            }
                            PrefUtils.setBooleanPreferences(mContext, "key_app_config_json",
                                    "KeyAlterRequestGroup", true);
                            if (null != operation) {
                                operation.nextOperation();
                            }
                            return null;
                        }
                    });
                } else {
                    // Nothing needs updating, so the step jumps to 60 and continues without
                    // setting the flag, and the scan repeats on the next upgrade.
                    if (null != operation) {
                        operation.onProgress(THIRD_MAX_PROGRESS);
                        operation.nextOperation();
                    }
                }
            } catch (SQLException e) {
                LogUtils.e(TAG, "got SQLException when get all request groups", e);
                // A failed read also continues at 60 and leaves the flag unset, so this step runs
                // again on the next upgrade.
                if (null != operation) {
                    operation.onProgress(THIRD_MAX_PROGRESS);
                    operation.nextOperation();
                }
            }
        } else {
            if (null != operation) {
                operation.onProgress(THIRD_MAX_PROGRESS);
                operation.nextOperation();
            }
        }
    }

    /**
     * 生成任务组外键，与任务组表关联
     *
     * @param operation
     */
    private void genGroupForeign(final IOperationListener operation) {
        // This flag is stored in cmt_prefs, a different preferences file from the other three step
        // flags.
        boolean isGen = PrefUtils.getBooleanPreferences(mContext, "cmt_prefs",
                "GenTaskGroupForeign", false);
        if (!isGen) {

            // Runs directly inside a batch on RequestGroup. An exception thrown in the callable
            // skips both the flag write and the nextOperation call at its end.
            OrmDBUtil.batchOperations(getHelper(), RequestGroup.class, new Callable<Void>() {

                @Override
                public Void call() throws Exception {
                    List<RequestGroup> groups = OrmDBUtil.getMyNeedUploadRequestGroups(getHelper(), -1L);
                    if (null != groups && groups.size() > 0) {
                        final int min = FOUR_MAX_PROGRESS - THIRD_MAX_PROGRESS;// 20
                        for (int i = 0; i < groups.size(); i++) {
                            RequestGroup group = groups.get(i);
                            // Groups without a description, such as ones step three could not
                            // parse, get no foreign key but still count toward progress.
                            if (!TextUtils.isEmpty(group.getDescription())) {
                                group.mTaskRequestGroup = OrmDBUtil.generateForeignByTaskId(getHelper(),
                                        group.getDescription());
                                OrmDBUtil.saveRequestGroup(getHelper(), group);
                            }

                            if (null != operation) {
                                // Progress runs from 60 toward 80. With 5 groups it sends 60, 64,
                                // 68, 72 and 76.
                                operation.onProgress(THIRD_MAX_PROGRESS + min * i / groups.size());
                            }
                        }
                    } else {
                        // With no groups to process, the step jumps straight to the 80 mark.
                        if (null != operation) {
                            operation.onProgress(FOUR_MAX_PROGRESS);
                        }
                    }
                    // Set after the loop whether or not any group had a description.
                    PrefUtils.setBooleanPreferences(mContext, "cmt_prefs",
                            "GenTaskGroupForeign", true);
                    if (null != operation) {
                        operation.nextOperation();
                    }
                    return null;
                }
            });

        } else {
            if (null != operation) {
                operation.onProgress(FOUR_MAX_PROGRESS);
                operation.nextOperation();
            }
        }
    }

    /**
     * Step callback used both by the caller and internally. onProgress carries values up to 100,
     * and nextOperation signals that the current step is done.
     */
    public interface IOperationListener {

        public void onProgress(int progress);

        public void nextOperation();
    }
}
