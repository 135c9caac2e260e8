/*
 * Schedules and cancels AlarmManager broadcasts to TaskAlertReceiver for task reminders. Start and
 * delay reminders are one-shot alarms per task. Their request code is hashed from the type and
 * task id, and each fires a configured lead time before the task's start time or planned arrival
 * time. Task reminders use one repeating alarm with a fixed request code. Switches and times live
 * in "cmt_prefs" under keys prefixed with the user id, so each user keeps separate settings.
 * Cancel methods rebuild the same PendingIntent identity to remove an alarm.
 */
package com.bratavik.cmt.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.receiver.TaskAlertReceiver;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TaskAlarmManager {
    private static final String TAG = "TaskAlarmManager";
    /**
     * These type values are also sent as the intent extra "type" and form part of the hash input
     * in generateLongTaskId.
     */
    public static final int ALERT_TYPE_START = 1;
    public static final int ALERT_TYPE_DELAY = 2;
    public static final int ALERT_TYPE_TASK = 3;
    public static final String ALERT_STATUS_KEY = "alert_status";
    public static final String START_REMIND_KEY = "start_remind";
    public static final String DELAY_REMIND_KEY = "delay_remind";
    public static final String TASK_REMIND_KEY = "task_remind";
    public static final String START_TIME_KEY = "start_time";
    public static final String DELAY_TIME_KEY = "delay_time";
    /**
     * When true, the next setRepeatAlert call schedules nothing and resets the flag;
     * cancelRepeatAlert also resets it.
     */
    public static final String KEY_IS_CONTINUE = "is_continue";
    public static final String TASK_TIME_KEY = "task_time";

    /**
     * 获取本表提醒功能开关的健
     * @param type 提醒功能的类型
     * @return
     */
    public static String getRemindSwitchKey(int type) {

        // For user id U, type 1 gives U + "start_remind"; any other type leaves the key null.
        String key = null;
        String userId = null;
        switch (type) {
            case ALERT_TYPE_START:
                userId = Utility.getUserId();
                key = userId + START_REMIND_KEY;
                break;
            case ALERT_TYPE_DELAY:
                userId = Utility.getUserId();
                key = userId + DELAY_REMIND_KEY;
                break;
            case ALERT_TYPE_TASK:
                userId = Utility.getUserId();
                key = userId + TASK_REMIND_KEY;
                break;
            default:
                break;
        }

        return key;
    }
    
    /**
     * 获取本表提醒时间的健
     * @param type 提醒功能的类型
     * @return
     */
    public static String getRemindTimeKey(int type) {

        String key = null;
        // Unlike the switch key, the user id is read for every type, but an unknown type still
        // returns null.
        String userId = Utility.getUserId();
        switch (type) {
            case ALERT_TYPE_START:
                key = userId + START_TIME_KEY;
                break;
            case ALERT_TYPE_DELAY:
                key = userId + DELAY_TIME_KEY;
                break;
            case ALERT_TYPE_TASK:
                key = userId + TASK_TIME_KEY;
                break;
            default:
                break;
        }

        return key;
    }
    
    /**
     * 造长任务ID
     * 
     * @param taskId
     * @param alertType
     * @return requestCode
     */
    public static int generateLongTaskId(String taskId, int alertType) {
        
        // The type is prefixed to the id, so type 2 and task "A7" hash "2A7". This gives a task's
        // start and delay alarms different request codes.
        int longTaskId = (int) EventConfigManager.BKDRHash(alertType + taskId);
        return longTaskId;
    }
    
    /**
     * 修改某一任务的提醒.
     * @param context
     * @param info
     * @return void
     */
    public static void updateTaskAlert(Context context, TaskInfo info){

        // A missing switch reads as off and a missing lead time as 0.
        boolean startKey =PrefUtils.getBooleanPreferences(context,
                "cmt_prefs", getRemindSwitchKey(ALERT_TYPE_START), false);
        boolean delayKey =PrefUtils.getBooleanPreferences(context,
                "cmt_prefs", getRemindSwitchKey(ALERT_TYPE_DELAY), false);
        long startTime = PrefUtils.getLongPreferences(context, "cmt_prefs",
                getRemindTimeKey(ALERT_TYPE_START), 0);
        long delayTime =PrefUtils.getLongPreferences(context, "cmt_prefs",
                getRemindTimeKey(ALERT_TYPE_DELAY), 0);
        
        // A task keeps an alarm only while its status is below 5000 and the switch is on.
        // Otherwise any existing alarm is cancelled, so turning the switch off clears it.
        if(info.getCurrStatus()<5000 && startKey){
    
                setAlert(context, ALERT_TYPE_START, info, startTime);
        }else{
            cancelAlert(context, ALERT_TYPE_START, info);
        }
        
        if(info.getCurrStatus()<5000 && delayKey){
            setAlert(context, ALERT_TYPE_DELAY, info, delayTime);
        }else{
            cancelAlert(context, ALERT_TYPE_DELAY, info);
        }
        
    }
    
    
    /**
     * 修改所有任务的提醒  .
     * 
     * @param context
     * @param alertType
     * @param ormDBHelper
     * @return void
     */
    public static void updateTaskAlert(Context context, int alertType,
            OrmDBHelper ormDBHelper) {

        boolean typeKey = PrefUtils.getBooleanPreferences(context, "cmt_prefs",
                getRemindSwitchKey(alertType), false);
        // With the switch off nothing happens here; existing alarms are left as they are, since
        // this method never cancels.
        if (typeKey) {
            long time = PrefUtils.getLongPreferences(context, "cmt_prefs",
                    getRemindTimeKey(alertType), 0);
            List<TaskInfo> tasks = new ArrayList<TaskInfo>();
            try {
                // On SQLException the list stays empty, so no task alarms are set.
                tasks = OrmDBUtil.queryMyTrunkTasks(ormDBHelper, "currstatus", context,
                        1000, 4000);
            } catch (SQLException e) {
                LogUtils.e(TAG, "catch SQLException in setAllTaskAlert", e);
            }
            // The task type ignores the list and uses the stored time as the repeat interval, not
            // as a lead time.
            if (alertType == ALERT_TYPE_TASK) {
                setRepeatAlert(context, time);
            } else {
                for (TaskInfo info : tasks) {
                    if (info.getCurrStatus() < 5000) {
                        setAlert(context, alertType, info, time);
                    }
                }
            }
        }
    }
    
    
    
    /**
     * 设置重复提醒
     * 
     * @param context
     * @param timeInMillis 提醒的间隔时间，毫秒数
     * @return void
     */
    public static void setRepeatAlert(Context context, long timeInMillis){

        boolean isContinue = PrefUtils.getBooleanPreferences(context,
                "cmt_prefs", KEY_IS_CONTINUE, false);
        // A true flag swallows exactly one call: nothing is scheduled and the flag is cleared for
        // next time.
        if (!isContinue){

            long currentTime = System.currentTimeMillis();
            Intent intent = new Intent(context, TaskAlertReceiver.class);
            intent.putExtra("type", ALERT_TYPE_TASK);
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this request code.
            // Setting it again replaces the previous repeating alarm rather than adding a second
            // one.
            PendingIntent sender = PendingIntent.getBroadcast(context,
                    TaskAlertReceiver.REQUEST_CODE_TASK_ALERT, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The first fire is one interval from now; an interval of 1,800,000 ms fires 30
            // minutes after the call and then every 30 minutes.
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, currentTime + timeInMillis, timeInMillis,
                    sender);
        }else{
            PrefUtils.setBooleanPreferences(context, "cmt_prefs", KEY_IS_CONTINUE, false);
        }
    }

    /**
     * 设置某一任务的任务开始或延迟提醒
     * 
     * @param context
     * @param alertType 提醒类型
     * @param info
     * @param alertTimeInMillis
     *            提醒提前的时间毫秒数
     * @return void
     */
    public static void setAlert(Context context, int alertType, TaskInfo info,
            long alertTimeInMillis) {

        // Any other type leaves timeStr null, and the time > 0 check below is then the only guard.
        String timeStr = null;
        switch (alertType) {
            case ALERT_TYPE_START:
                timeStr = info.getStartTime();
                break;
            case ALERT_TYPE_DELAY:
                timeStr = info.getPlaningArrivalTime();
                break;
            default:
                break;
        }
        long time = TimeUtils.str2Long(timeStr);
        // Start 10:00 with a lead of 900,000 ms gives 9:45. If it is already 9:50, the alarm is in
        // the past and nothing is scheduled.
        long alarmTime = time - alertTimeInMillis;
        long currentTime = System.currentTimeMillis();
        if (time > 0 && alarmTime > currentTime) {
            Intent intent = new Intent(context, TaskAlertReceiver.class);
            intent.putExtra("type", alertType);
            intent.putExtra("task_id", info.getTaskId());
            int intTaskId = generateLongTaskId(info.getTaskId(), alertType);
            // The same request code and component make FLAG_UPDATE_CURRENT reuse the task's
            // PendingIntent with new extras, so rescheduling replaces the earlier alarm.
            PendingIntent sender = PendingIntent.getBroadcast(context, intTaskId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarm.set(AlarmManager.RTC_WAKEUP, time - alertTimeInMillis, sender);
        }
    }
    
    
    /**
     * 取消所有任务提醒
     * @param context
     * @param ormDBHelper
     * @return void
     */
    public static void cancelAllAlert(Context context, OrmDBHelper ormDBHelper) {

        // The repeating alarm is removed first, then the delay and start alarms of each task.
        cancelRepeatAlert(context);
        cancelAllAlert(context, ALERT_TYPE_DELAY, ormDBHelper);
        cancelAllAlert(context, ALERT_TYPE_START, ormDBHelper);
    }
    
    /**
     * 取消所有任务的任务开始或延迟提醒
     * 
     * @param context
     * @param alertType 提醒类型
     * @return void
     */
    public static void cancelAllAlert(Context context, int alertType, OrmDBHelper ormDBHelper) {
        
        List<TaskInfo> tasks = new ArrayList<TaskInfo>();
        try {
            // The status range here reaches 5000, wider than the 1000 to 4000 used when setting
            // alarms, so every task that could hold an alarm is covered.
            tasks = OrmDBUtil.queryMyTrunkTasks(ormDBHelper, "currstatus", context,
                    1000, 5000);
        } catch (SQLException e) {
            LogUtils.e(TAG, "catch SQLException in setAllTaskAlert", e);
        }
        
        if (alertType == ALERT_TYPE_TASK) {
            cancelRepeatAlert(context);
        } else {
            if(tasks != null){
                for(TaskInfo info:tasks){
                    cancelAlert(context, alertType, info);
                }
            }
        }

    }
    
    /**
     * 取消某一任务的一个提醒
     * @param context
     * @param alertType
     * @param info
     * @return void
     */
    public static void cancelAlert(Context context, int alertType, TaskInfo info){
        
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        int intTaskId = generateLongTaskId(info.getTaskId(), alertType);
        // This intent has no extras. PendingIntent matching ignores extras, so the same component
        // and request code find the alarm that setAlert created.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                intTaskId, new Intent(context,TaskAlertReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        
    }

    /**
     * 取消某一任务的开始和延迟提醒
     * @param context
     * @param info
     * @return void
     */
    public static void cancelTaskAlert(Context context, TaskInfo info){
        
        cancelAlert(context, ALERT_TYPE_START, info);
        cancelAlert(context, ALERT_TYPE_DELAY, info);
        
    }
    
    public static void cancelRepeatAlert(Context context) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Uses the fixed request code of the repeating alarm; clearing the continue flag below
        // keeps the next setRepeatAlert call from being skipped.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                TaskAlertReceiver.REQUEST_CODE_TASK_ALERT, new Intent(context,
                TaskAlertReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        PrefUtils.setBooleanPreferences(context, "cmt_prefs", KEY_IS_CONTINUE,
                false);
    }
    

}
