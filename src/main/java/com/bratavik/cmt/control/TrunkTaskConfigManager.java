/*
 * Keeps one process-wide cache of task status configs and points configs, loaded from the database
 * and keyed by the combined task type, project code and org root key from
 * ConfigsUtil.getConfigKey. Each getter loads lazily: if its own map is empty it calls
 * initConfigMap, which fills both maps in one pass. Loading stays active while a map is empty, so
 * a table with no rows is queried again on every get. clearConfig empties both maps, so the next
 * get reloads from the database.
 */
package com.bratavik.cmt.control;

import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.PointsConfig;
import com.bratavik.cmt.database.TaskStatusConfig;
import com.bratavik.cmt.util.ConfigsUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrunkTaskConfigManager {

    /**
     * Created on the first getInstance call and then reused, so both maps are shared by every
     * caller.
     */
    private static TrunkTaskConfigManager sInstance;

    /**
     * Outer key is the config key; the inner map goes from status code to that status's config.
     */
    private Map<String, Map<Integer, TaskStatusConfig>> sProjectStatusConfig = new HashMap<String, Map<Integer, TaskStatusConfig>>();

    /**
     * One points config per config key.
     */
    private Map<String, PointsConfig> sProjectPointsConfig = new HashMap<String, PointsConfig>();

    private TrunkTaskConfigManager() {
    }

    public static TrunkTaskConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new TrunkTaskConfigManager();
        }
        return sInstance;
    }

    public Map<String, Map<Integer, TaskStatusConfig>> getProjectStatusConfig(
            OrmLiteSqliteOpenHelper helper) {
        // Either getter can trigger the load, so after it the other map is usually filled as well.
        if (sProjectStatusConfig.isEmpty()) {
            initConfigMap(helper);
        }
        return sProjectStatusConfig;
    }

    public Map<String, PointsConfig> getProjectPointsConfig(
            OrmLiteSqliteOpenHelper helper) {
        if (sProjectPointsConfig.isEmpty()) {
            initConfigMap(helper);
        }
        return sProjectPointsConfig;
    }

    public void clearConfig() {
        sProjectStatusConfig.clear();
        sProjectPointsConfig.clear();
    }

    /**
     * Adds to the existing maps without clearing them, and keeps the first row for each key, so
     * duplicate rows and rows that are already cached are skipped.
     */
    public void initConfigMap(OrmLiteSqliteOpenHelper helper) {
        List<TaskStatusConfig> taskStatusList = OrmDBUtil
                .queryAllStatusConfigs(helper);
        for (TaskStatusConfig taskStatusConfig : taskStatusList) {
            int rootStatusCode = taskStatusConfig.getStatusCode();
            String key = ConfigsUtil.getConfigKey(
                    taskStatusConfig.getTaskType(),
                    taskStatusConfig.getProjectCode(),
                    taskStatusConfig.getOrgRoot());
            if (sProjectStatusConfig.containsKey(key)) {
                Map<Integer, TaskStatusConfig> taskStatusMapTemp = sProjectStatusConfig
                        .get(key);
                // First config read for a status code wins; a later row with the same key and code
                // is ignored.
                if (!taskStatusMapTemp.containsKey(rootStatusCode)) {
                    taskStatusMapTemp.put(rootStatusCode, taskStatusConfig);
                }
                sProjectStatusConfig.put(key, taskStatusMapTemp);
            } else {
                Map<Integer, TaskStatusConfig> taskStatusMapTemp = new HashMap<Integer, TaskStatusConfig>();
                taskStatusMapTemp.put(rootStatusCode, taskStatusConfig);
                sProjectStatusConfig.put(key, taskStatusMapTemp);
            }
        }
        List<PointsConfig> pointsConfigList = OrmDBUtil
                .queryAllPointConfig(helper);
        for (PointsConfig pointConfig : pointsConfigList) {
            String key = ConfigsUtil.getConfigKey(pointConfig.getTaskType(),
                    pointConfig.getProjectCode(), pointConfig.getOrgRoot());
            // First points config per key wins, so a repeat load leaves existing entries
            // unchanged.
            if (!sProjectPointsConfig.containsKey(key)) {
                sProjectPointsConfig.put(key, pointConfig);
            }
        }
    }
}
