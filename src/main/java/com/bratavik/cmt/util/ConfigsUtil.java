/*
 * Saves a downloaded task configuration set into local OrmLite tables on a background thread and
 * reports back through a listener. The two public entry points differ only in the isSingle flag:
 * full mode empties every config table first, single mode removes only rows of the incoming
 * orgRoot. An md5 stored in prefs per orgRoot lets an unchanged payload skip the rewrite. Each
 * task config is split into status, pick, sign, pay-type, task-list, fields, points and group
 * rows. All of them are written inside one transaction through DAOs cached in sDaoMap, which is
 * emptied at the end of each completed run.
 */
package com.bratavik.cmt.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bratavik.cmt.database.FieldsConfig;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.PayTypeConfig;
import com.bratavik.cmt.database.PickConfig;
import com.bratavik.cmt.database.PointsConfig;
import com.bratavik.cmt.database.SignConfig;
import com.bratavik.cmt.database.TaskConfigGroup;
import com.bratavik.cmt.database.TaskListConfig;
import com.bratavik.cmt.database.TaskStatusConfig;
import com.bratavik.cmt.entity.FieldsConfigEntity;
import com.bratavik.cmt.entity.PayTypeConfigEntity;
import com.bratavik.cmt.entity.PickConfigEntity;
import com.bratavik.cmt.entity.SignConfigEntity;
import com.bratavik.cmt.entity.StatusConfigEntity;
import com.bratavik.cmt.entity.TaskConfigDataEntity;
import com.bratavik.cmt.entity.TaskConfigEntity;
import com.bratavik.cmt.entity.TaskListConfigEntity;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 存放到本地数据库的配置信息管理类
 *
 */
public class ConfigsUtil {

    private static final String TAG = "ConfigsUtil";

    /**
     * Runs the whole save on a new thread, so it returns at once and the listener is called from
     * that worker thread, not the main thread. The listener gets null except in single mode when
     * at least one group was built, where it gets the first task config's group. If configs is
     * null or empty, nothing is deleted or written and no prefs change.
     */
    private static void saveTaskStatusConfig(final Context context, final TaskConfigDataEntity dataEntity, final OrmLiteSqliteOpenHelper helper,
                                             final SaveTaskUtil.OnConfigSaveFinishedListener listener, final boolean isSingle) {
        new Thread() {
            public void run() {
                super.run();
                // 以orgRoot为key保存md5，比对md5以确定是否需要重新保存配置
                List<TaskConfigGroup> groups = new ArrayList<TaskConfigGroup>();
                // Declared outside the try so that finally can end a transaction an exception left
                // open.
                SQLiteDatabase db = null;
                // Form images are fetched after the transaction, so no download holds the database.
                List<String[]> formImages = new ArrayList<String[]>();
                try {
                    // A null orgRoot becomes empty, so the prefs keys fall back to the bare
                    // prefixes; orgRoot "A" gives the key "task_config_md5A".
                    String orgRoot = dataEntity.getOrgRoot() == null ? "" : dataEntity.getOrgRoot();
                    String md5 = PrefUtils.getStringPreferences(context, "cmt_prefs", "task_config_md5"
                            + orgRoot, null);
                    // The skip needs all three: a non-empty incoming md5, equality with the stored
                    // one, and existing rows for this orgRoot, so an emptied database forces a
                    // rewrite even when the md5 matches. This return still runs finally but skips
                    // the sDaoMap clear and the listener call at the end.
                    if (!TextUtils.isEmpty(dataEntity.getMd5()) && dataEntity.getMd5().equals(md5)
                            && OrmDBUtil.existOrgRootTaskConfig(helper, orgRoot)) {
                        // md5值没有变化时，就不用执行下面的分配去往不同表的操作了
                        listener.onSaveFinish(null);
                        return;
                    }

                    List<TaskConfigEntity> list = dataEntity.getConfigs();
                    if (list != null && list.size() > 0) {
                        db = helper.getWritableDatabase();
                        // Committed only after every task config has been written; an exception
                        // before that leaves it unmarked, and finally ends it without committing.
                        db.beginTransaction();

                        // 非单个模式，先删除全部配置数据
                        if (!isSingle) {
                            OrmDBUtil.deleteAllTaskConfigGroups(helper);
                            OrmDBUtil.deleteAllStatusConfigs(helper);
                            OrmDBUtil.deleteAllFieldsConfigs(helper);
                            OrmDBUtil.deleteAllPointsConfigs(helper);
                            OrmDBUtil.deleteAllPickConfig(helper);
                            OrmDBUtil.deleteAllSignConfig(helper);
                            OrmDBUtil.deleteAllTaskListConfig(helper);
                            OrmDBUtil.deleteAllPayTypeConfig(helper);
                        } else {
                            // 单个模式，删除和本次相同orgroot的配置数据
                            OrmDBUtil.deleteTaskConfigGroupsByOrgRoot(helper, orgRoot);
                            OrmDBUtil.deleteStatusConfigsByOrgRoot(helper, orgRoot);
                            OrmDBUtil.deleteFieldsConfigsByOrgRoot(helper, orgRoot);
                            OrmDBUtil.deletePointsConfigsByOrgRoot(helper, orgRoot);
                            OrmDBUtil.deletePickConfigByOrgRoot(helper, orgRoot);
                            OrmDBUtil.deleteSignConfigByOrgRoot(helper, orgRoot);
                            OrmDBUtil.deleteTaskListConfigByOrgRoot(helper, orgRoot);
                            OrmDBUtil.deletePayTypeConfigByOrgRoot(helper, orgRoot);
                        }
                        // Each task config needs non-null status, task-list and fields lists and a
                        // non-null points config; a null one throws, and the catch turns the whole
                        // save into a rolled-back one.
                        for (TaskConfigEntity taskConfigEntity : list) {
                            // This group is what single mode hands to the listener; its row is
                            // inserted separately at the end of the iteration.
                            groups.add(taskConfigEntity.toDao());
                            for (StatusConfigEntity configEntity : taskConfigEntity.getStatusConfigs()) {
                                TaskStatusConfig config = configEntity.toDao();
                                config.setProjectCode(taskConfigEntity.getProjectCode());
                                config.setTaskType(taskConfigEntity.getTaskType());
                                // Only status rows also take the force-GPS flag from the task
                                // config.
                                config.setIsForceGps(taskConfigEntity.getIsForceGps());
                                config.setOrgRoot(taskConfigEntity.getOrgRoot());
                                getDao(helper, TaskStatusConfig.class).create(config);
                                // projectcode、tasktype、orgroot需要从任务配置中手动设置
                                PickConfigEntity pickEntity = configEntity.getPickConfigEntity();
                                if (pickEntity != null) {
                                    PickConfig pick = pickEntity.toDao();
                                    pick.setTaskType(taskConfigEntity.getTaskType());
                                    pick.setProjectCode(taskConfigEntity.getProjectCode());
                                    pick.setOrgRoot(taskConfigEntity.getOrgRoot());
                                    getDao(helper, PickConfig.class).create(pick);
                                }

                                SignConfigEntity signEntity = configEntity.getSignConfigEntity();
                                if (signEntity != null) {
                                    SignConfig sign = signEntity.toDao();
                                    sign.setTaskType(taskConfigEntity.getTaskType());
                                    sign.setProjectCode(taskConfigEntity.getProjectCode());
                                    sign.setOrgRoot(taskConfigEntity.getOrgRoot());
                                    getDao(helper, SignConfig.class).create(sign);
                                    if (!TextUtils.isEmpty(sign.getTopPic()) && !TextUtils.isEmpty(sign.getTopPic())) {
                                        // Old form images for the project are deleted before the
                                        // new pair is queued; this file deletion happens outside
                                        // the database transaction.
                                        Utility.deleteFormImgForProject(sign.getOrgRoot(), String.valueOf(config.getProjectCode()));
                                        // File names join orgRoot and project code, e.g. orgRoot
                                        // "A" with project 7 gives "A_7_title.jpg" and
                                        // "A_7_bottom.jpg".
                                        formImages.add(new String[] {config.getOrgRoot() + "_" + config.getProjectCode() + "_title.jpg", sign.getTopPic()});
                                        formImages.add(new String[] {config.getOrgRoot() + "_" + config.getProjectCode() + "_bottom.jpg", sign.getBottomPic()});
                                    }
                                }
                                PayTypeConfigEntity payTypeConfigEntity = configEntity.getPayTypeConfigEntity();
                                if (payTypeConfigEntity != null) {
                                    PayTypeConfig payTypeConfig = payTypeConfigEntity.toDao();
                                    payTypeConfig.setOrgRoot(taskConfigEntity.getOrgRoot());
                                    payTypeConfig.setTaskType(taskConfigEntity.getTaskType());
                                    payTypeConfig.setProjectCode(taskConfigEntity.getProjectCode());
                                    getDao(helper, PayTypeConfig.class).create(payTypeConfig);
                                }
                            }

                            for (TaskListConfigEntity taskListConfigEntity : taskConfigEntity.getTaskListConfig()) {
                                TaskListConfig taskListConfig = taskListConfigEntity.toDao();
                                taskListConfig.setProjectCode(taskConfigEntity.getProjectCode());
                                taskListConfig.setTaskType(taskConfigEntity.getTaskType());
                                taskListConfig.setOrgRoot(taskConfigEntity.getOrgRoot());
                                getDao(helper, TaskListConfig.class).create(taskListConfig);
                            }

                            for (FieldsConfigEntity fieldsConfigEntity : taskConfigEntity.getFieldsConfigs()) {
                                FieldsConfig fieldsConfig = fieldsConfigEntity.toDao();
                                fieldsConfig.setProjectCode(taskConfigEntity.getProjectCode());
                                fieldsConfig.setTaskType(taskConfigEntity.getTaskType());
                                fieldsConfig.setOrgRoot(taskConfigEntity.getOrgRoot());
                                getDao(helper, FieldsConfig.class).create(fieldsConfig);
                            }

                            PointsConfig pc = taskConfigEntity.getPointsConfig().toDao();
                            pc.setProjectCode(taskConfigEntity.getProjectCode());
                            pc.setTaskType(taskConfigEntity.getTaskType());
                            pc.setOrgRoot(taskConfigEntity.getOrgRoot());
                            // Points rows are saved through OrmDBUtil.savePointsConfig rather than
                            // a cached DAO.
                            OrmDBUtil.savePointsConfig(helper, pc);
                            getDao(helper, TaskConfigGroup.class).create(taskConfigEntity.toDao());
                        }
                        db.setTransactionSuccessful();
                        db.endTransaction();
                        // Prefs are written only after the commit, so a failed save keeps the old
                        // md5 and the next call with the same payload is retried instead of
                        // skipped.
                        PrefUtils.setStringPreferences(context, "cmt_prefs", "task_config_md5" + orgRoot, dataEntity.getMd5());
                        PrefUtils.setBooleanPreferences(context, "cmt_prefs", "save_task_status_success" + orgRoot, true);
                    }
                } catch (Exception e) {
                    // Emptying groups makes single mode report null after a failure.
                    groups.clear();
                    LogUtils.e(TAG, "got Exception when parse baseConfig data", e);
                } finally {
                    // After a normal commit inTransaction is false, so this only ends a
                    // transaction an exception left open, discarding its writes.
                    if (db != null && db.inTransaction()) {
                        db.endTransaction();
                    }
                    // Runs whether or not the save succeeded, so images queued before a failure
                    // are still fetched.
                    for (String[] image : formImages) {
                        Utility.saveNetImg(image[0], image[1]);
                    }
                }
                // getDao keys its cache only by class name, so clearing it here makes the next run
                // fetch DAOs from the helper it is given.
                sDaoMap.clear();
                if (listener != null) {
                    if (isSingle && groups.size() > 0) {
                        listener.onSaveFinish(groups.get(0));
                    } else {
                        listener.onSaveFinish(null);
                    }
                }
            }
        }.start();
    }

    // 缓存各表的dao，避免重复新建
    private static HashMap<String, RuntimeExceptionDao> sDaoMap = new HashMap<String, RuntimeExceptionDao>();

    /**
     * Returns the cached DAO for the class, creating and caching it on first use; the map is
     * static, so every save thread reads and fills the same one.
     */
    @SuppressWarnings("unchecked")
    private static RuntimeExceptionDao getDao(OrmLiteSqliteOpenHelper helper, Class clazz) {
        RuntimeExceptionDao dao = sDaoMap.get(clazz.getName());
        if (dao == null) {
            dao = helper.getRuntimeExceptionDao(clazz);
            sDaoMap.put(clazz.getName(), dao);
        }
        return dao;
    }

    /**
     * 储存任务类型配置。使用OrmLite数据库
     */
    public static void saveTaskStatusConfig(final Context context, final TaskConfigDataEntity dataEntity, final OrmLiteSqliteOpenHelper helper,
                                            final SaveTaskUtil.OnConfigSaveFinishedListener listener) {
        // Full mode: every config table is emptied before the new payload is written.
        saveTaskStatusConfig(context, dataEntity, helper, listener, false);
    }

    public static void saveSingleTaskStatusConfig(final Context context, final TaskConfigDataEntity dataEntity, final OrmLiteSqliteOpenHelper helper,
                                                  final SaveTaskUtil.OnConfigSaveFinishedListener listener) {
        // Single mode: only rows of the payload's orgRoot are replaced, and the listener gets the
        // first group.
        saveTaskStatusConfig(context, dataEntity, helper, listener, true);
    }

    /**
     * Joins the parts with "&", e.g. ("pickup", 7, "A") gives "pickup&7&A"; a null orgRoot shows
     * up as "null".
     */
    public static String getConfigKey(String taskType, int projectCode, String orgRoot) {
        return taskType + "&" + projectCode + "&" + orgRoot;
    }
}
