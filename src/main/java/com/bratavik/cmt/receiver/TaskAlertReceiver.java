/*
 * Turns alarm broadcasts into task notifications. Type 3 raises one summary notification when the
 * query finds matching tasks. Any other type raises an alert for the task named by task_id, if it
 * is still stored. One ORMLite helper is taken per broadcast and released at the end; SQL errors
 * are only logged, so the release still runs.
 */
package com.bratavik.cmt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.util.LocalNotificationUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.TimeUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TaskAlertReceiver extends BroadcastReceiver {

    private static final String TAG = "TaskAlertReceiver";

    // task alert request code
    public static final int REQUEST_CODE_TASK_ALERT = 1;


    @Override
    public void onReceive(Context context, Intent intent) {
        OrmDBHelper ormDBHelper = OpenHelperManager.getHelper(context, OrmDBHelper.class);
        // A missing type extra defaults to 2, which sends the broadcast down the single-task
        // branch.
        int alertType = intent.getIntExtra("type", 2);
        LogUtils.e(TAG, alertType + " receive -> " + TimeUtils.getTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), System.currentTimeMillis()));
        if(alertType == 3) {
            List<TaskInfo> tasks = new ArrayList<TaskInfo>();
            try {
                // The query arguments are passed as given; a null or empty result sends no
                // summary.
                tasks = OrmDBUtil.queryMyTrunkTasks(ormDBHelper, "currstatus", context,
                        2000, 4000);
                if(tasks != null && tasks.size() > 0 ){
                 // 汇总提醒
                    LocalNotificationUtils.sendRepeatTaskNotification(context);
                }
            } catch (SQLException e) {
                LogUtils.e(TAG, "catch SQLException in setAllTaskAlert", e);
            }
        } else {
            // 闹铃提醒
            String taskId = intent.getStringExtra("task_id");
            try {
                // A task deleted since the alarm was set yields null and no notification; a
                // missing task_id extra is passed on as null.
                TaskInfo task = OrmDBUtil.getTaskInfoById(ormDBHelper, taskId);
                if(task != null) {
                    // 发送系统通知 显示在通知栏
                    LocalNotificationUtils.sendTaskAlertNotification(context, alertType, taskId);
                }
            } catch (SQLException e) {
                LogUtils.e(TAG, "catch SQLException in onReceive", e);
            }
        }
        OpenHelperManager.releaseHelper();
    }

}
