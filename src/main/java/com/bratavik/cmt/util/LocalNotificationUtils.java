/*
 * Posts and clears the app's status bar notices. Each public send method picks the texts and an
 * Intent for the screen to open, then hands them to notify, which posts under a tag and a fixed id
 * through getManager and build. sendANEPushNotification calls build and the manager itself,
 * without a tag, and also sets a preference flag. getManager runs before every post or cancel,
 * which registers the channel on Android O and later. The clear methods cancel by id alone, so
 * they reach notices posted without a tag but not tagged ones.
 */
package com.bratavik.cmt.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.bratavik.cmt.R;
import com.bratavik.cmt.entity.AnePushMsgEntity;
import com.bratavik.cmt.entity.UserInfoEntity;
import com.bratavik.cmt.receiver.BaiduPushMsgReceiver;
import com.bratavik.cmt.ui.CurrentTaskActivity;
import com.bratavik.cmt.ui.MsgCenterActivity;
import com.bratavik.cmt.ui.MyUploadQueueActivity;
import com.bratavik.cmt.ui.PersonalMainActivity;
import com.bratavik.cmt.ui.PushMsgActivity;

/**
 * 本地通知栏消息工具类
 * <p>
 * Each kind of notice has its own id, so a newer notice of the same kind replaces the older one.
 * Notices about one task carry the task id as tag, so notices about different tasks stay apart.
 * Tapping a notice opens the screen that reads the extras put here.
 */
public final class LocalNotificationUtils {

    private static final String TAG = "LocalNotificationUtils";

    /**
     * getManager registers the channel under this id and build posts on it; the two must use the
     * same value.
     */
    private static final String CHANNEL_ID = "cmt_notification";

    /** 新任务 */
    private static final int ID_NEW_TASK = 1001;
    /** 未完成任务汇总提醒 */
    private static final int ID_REPEAT_TASK = 1002;
    /** 单个任务的开始/到达提醒，tag 为任务id */
    private static final int ID_TASK_ALERT = 1003;
    /** 任务改派，tag 为任务id */
    private static final int ID_RESET_TASK = 1004;
    /** 上报失败，tag 为任务id */
    private static final int ID_UPLOAD_ERROR = 1005;
    /** 推送消息 */
    private static final int ID_PUSH_MSG = 1006;
    /** 任务变更、取消、抢单推送，tag 为任务id */
    private static final int ID_TASK_PUSH = 1007;
    /** ANE消息，加上消息类型：2 罚单，3 消息，6 反馈，7 打卡 */
    private static final int ID_ANE_BASE = 1100;

    /**
     * An ANE type is added to ID_ANE_BASE to form the notice id. For example, a fine (2) is posted
     * under 1102 and a message (3) under 1103, so each type replaces only its own kind.
     */
    private static final int ANE_TYPE_PUNISH = 2;
    private static final int ANE_TYPE_MSG = 3;
    private static final int ANE_TYPE_FEEDBACK = 6;
    private static final int ANE_TYPE_CHECKIN = 7;

    private static final String TEXT_NEW_TASK = "您有新的任务，请及时查看";
    private static final String TEXT_START_ALERT = "您有任务即将开始，请及时处理";
    private static final String TEXT_DELAY_ALERT = "您有任务即将到达计划完成时间，请及时处理";
    private static final String TEXT_RESET_TASK = "您有任务已被改派，请点击查看";
    private static final String TEXT_TASK_CHANGE = "您的任务有变更，请点击查看";
    private static final String TEXT_TASK_CANCEL = "您的任务已被取消，请点击查看";
    private static final String TEXT_TASK_ROB_ORDER = "有新的抢单任务，请点击查看";
    private static final String TEXT_TASK_PUSH = "您有新的任务消息，请点击查看";
    private static final String TEXT_PUSH_MSG = "您有新的消息，请点击查看";

    private LocalNotificationUtils() {
    }

    /**
     * 清除本应用的全部通知
     */
    public static void clearAllNotification(Context context) {
        if (context == null) {
            return;
        }
        NotificationManager manager = getManager(context);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    public static void clearNewTaskNotification(Context context) {
        cancel(context, ID_NEW_TASK);
    }

    /**
     * 清除罚单通知
     */
    public static void clearFineNotification(Context context) {
        cancel(context, ID_ANE_BASE + ANE_TYPE_PUNISH);
    }

    /**
     * 清除消息、反馈、打卡通知
     */
    public static void clearANEMsgNotification(Context context) {
        cancel(context, ID_ANE_BASE + ANE_TYPE_MSG);
        cancel(context, ID_ANE_BASE + ANE_TYPE_FEEDBACK);
        cancel(context, ID_ANE_BASE + ANE_TYPE_CHECKIN);
    }

    /**
     * 有新任务，打开任务列表
     */
    public static void sendNewTaskNotification(Context context) {
        // Posted without a tag, so a second new-task notice replaces the first, and
        // clearNewTaskNotification can remove it by id alone.
        notify(context, null, ID_NEW_TASK, getTaskListIntent(context, null), null, TEXT_NEW_TASK);
    }

    /**
     * 未完成任务的汇总提醒，打开任务列表
     */
    public static void sendRepeatTaskNotification(Context context) {
        notify(context, null, ID_REPEAT_TASK, getTaskListIntent(context, null),
                context.getString(R.string.task_alert),
                context.getString(R.string.exist_unfinished_task_hint));
    }

    /**
     * 单个任务的开始(1)或到达(2)提醒，打开该任务
     */
    public static void sendTaskAlertNotification(Context context, int alertType, String taskId) {
        String title;
        String content;
        if (alertType == TaskAlarmManager.ALERT_TYPE_DELAY) {
            title = context.getString(R.string.delay_alert);
            content = TEXT_DELAY_ALERT;
        } else {
            title = context.getString(R.string.start_alert);
            content = TEXT_START_ALERT;
        }
        Intent intent = new Intent(context, CurrentTaskActivity.class);
        intent.putExtra(CurrentTaskActivity.KEY_STR_TASK_ID, taskId);
        intent.putExtra(CurrentTaskActivity.EXTRA_LAUNCH_HOME, true);
        // NEW_TASK is needed to start an activity from a context that is not an activity, such as
        // a receiver. CLEAR_TOP removes the activities above an open CurrentTaskActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The tag joins alert type and task: for example, type 2 and task 42 give "2_42". Start
        // and due alerts for one task therefore show side by side, while a repeat of either one
        // replaces it.
        notify(context, alertType + "_" + taskId, ID_TASK_ALERT, intent, title, content);
    }

    /**
     * 任务被改派，打开任务列表并弹出改派提示
     */
    public static void sendResetTaskNotify(Context context, String title, String taskId) {
        Intent intent = getTaskListIntent(context, taskId);
        intent.putExtra("needRefresh", true);
        notify(context, taskId, ID_RESET_TASK, intent, context.getString(R.string.task_reassignment),
                TEXT_RESET_TASK);
    }

    /**
     * 上报失败，打开上报队列。type 0 为任务状态，1 为其它事件，正好对应队列页的两个标签。
     * 上报成功(3)不发通知。
     */
    public static void sendUploadErrorNotification(Context context, int status, int type, String taskId) {
        int textRes;
        switch (status) {
            // Status 3 returns before any Intent is built, so nothing is posted. Statuses 8 and 9
            // share one text, and any status not listed gets the generic failure text.
            case 3:
                return;
            case 6:
                textRes = R.string.upload_by_others;
                break;
            case 7:
                textRes = R.string.task_closed;
                break;
            case 8:
            case 9:
                textRes = R.string.task_status_upload_failure;
                break;
            default:
                textRes = R.string.upload_failure;
                break;
        }
        Intent intent = new Intent(context, MyUploadQueueActivity.class);
        // Only type 0 opens the task-status tab; every other value opens the other tab.
        intent.putExtra(MyUploadQueueActivity.REPORT_TYPE, type == 0
                ? MyUploadQueueActivity.MY_TASK_REPORT_FRAGMENT : MyUploadQueueActivity.MY_DELAY_REPORT_FRAGMENT);
        intent.putExtra("KeyTaskId", taskId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tagged by task, so failures for different tasks stay separate notices; with a null
        // taskId they all share one untagged notice.
        notify(context, taskId, ID_UPLOAD_ERROR, intent, null, context.getString(textRes));
    }

    /**
     * 推送消息，打开推送消息列表
     */
    public static void sendPushMsgNotification(Context context) {
        Intent intent = new Intent(context, PushMsgActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notify(context, null, ID_PUSH_MSG, intent, context.getString(R.string.push_msg), TEXT_PUSH_MSG);
    }

    /**
     * 任务推送(发布、变更、取消、抢单)，打开任务列表。taskId 可为空。
     */
    public static void sendNotificationByTitle(Context context, String title, String taskId) {
        if ("releasePush".equals(title)) {
            sendNewTaskNotification(context);
            return;
        }
        String content;
        if ("taskChange".equals(title)) {
            content = TEXT_TASK_CHANGE;
        } else if ("taskCancel".equals(title)) {
            content = TEXT_TASK_CANCEL;
        } else if ("taskRobOrder".equals(title)) {
            content = TEXT_TASK_ROB_ORDER;
        } else {
            content = TEXT_TASK_PUSH;
        }
        // Without a task id the title becomes the tag, so pushes of different kinds, such as
        // "taskChange" and "taskCancel", do not replace each other.
        String tag = TextUtils.isEmpty(taskId) ? title : taskId;
        notify(context, tag, ID_TASK_PUSH, getTaskListIntent(context, taskId), null, content);
    }

    /**
     * ANE消息：2 罚单打开罚单页，3/6/7 打开消息页，并标记有新消息。
     */
    public static void sendANEPushNotification(Context context, int type, AnePushMsgEntity entity) {
        if (entity == null) {
            return;
        }
        Intent intent = new Intent(context, MsgCenterActivity.class);
        // Type 2 selects the fine list; every other type, including ones not listed above, selects
        // the message list.
        intent.putExtra(MsgCenterActivity.EXTRA_INT_SELECT, type == ANE_TYPE_PUNISH
                ? MsgCenterActivity.FINE_LIST_INDEX : MsgCenterActivity.MSG_LIST_INDEX);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String content = entity.getMsgContent();
        if (TextUtils.isEmpty(content)) {
            // When there is no message content, the getTrickText value fills the body as well;
            // that value is always the ticker.
            content = entity.getTrickText();
        }
        // The notice id doubles as the PendingIntent request code, so each ANE type keeps its own
        // Intent extras.
        Notification notification = build(context, intent, ID_ANE_BASE + type, entity.getMsgTitle(), content,
                entity.getTrickText());
        NotificationManager manager = getManager(context);
        if (manager != null) {
            manager.notify(ID_ANE_BASE + type, notification);
        }
        UserInfoEntity userInfo = EntityManager.getUser(context);
        if (userInfo != null) {
            // The flag key ends in the user id, so the new-message mark belongs to that user; when
            // getUser returns null, no flag is set.
            PrefUtils.setBooleanPreferences(context, "cmt_prefs", "has_new_msg_key" + userInfo.getUserId(), true);
        }
    }

    /**
     * 任务列表(主页)，is_from_push 使其切换到任务列表页
     */
    private static Intent getTaskListIntent(Context context, String taskId) {
        Intent intent = new Intent(context, PersonalMainActivity.class);
        intent.putExtra(BaiduPushMsgReceiver.EXTRA_BOOL_IS_FROM_PUSH, true);
        if (!TextUtils.isEmpty(taskId)) {
            intent.putExtra("KeyTaskId", taskId);
        }
        // Together with CLEAR_TOP, SINGLE_TOP delivers the Intent to a running
        // PersonalMainActivity through onNewIntent instead of creating a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    private static NotificationManager getManager(Context context) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel with an existing id adds nothing new. Calling this before every post
        // or cancel is what makes sure the channel exists on O and later, where a notice without a
        // valid channel is not shown.
        if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            // 已存在时不会重复创建
            manager.createNotificationChannel(channel);
        }
        return manager;
    }

    private static void cancel(Context context, int id) {
        if (context == null) {
            return;
        }
        NotificationManager manager = getManager(context);
        if (manager != null) {
            manager.cancel(id);
        }
    }

    private static void notify(Context context, String tag, int id, Intent intent, String title, String content) {
        if (context == null) {
            return;
        }
        // Tagged notices need distinct request codes. With FLAG_UPDATE_CURRENT, getActivity reuses
        // and overwrites a PendingIntent whose request code and Intent (extras aside) match, so
        // two tasks sharing a code would both open the later task. Untagged notices use the id
        // itself, for example 1001; tagged ones use 31 × id plus the tag's hash, for example 31093
        // plus the hash for a task alert.
        int requestCode = tag == null ? id : 31 * id + tag.hashCode();
        Notification notification = build(context, intent, requestCode, title, content, content);
        NotificationManager manager = getManager(context);
        if (manager != null) {
            // Tag and id together name the notice: posting again with both equal replaces it, and
            // a different tag adds another.
            manager.notify(tag, id, notification);
            LogUtils.d(TAG, "notify " + id + " " + tag + ": " + content);
        }
    }

    /**
     * A notice with the app's icon, sound and vibration that opens the intent and goes away when
     * tapped. An empty title falls back to the app name.
     */
    @SuppressWarnings("deprecation")
    private static Notification build(Context context, Intent intent, int requestCode, String title,
            String content, String ticker) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists only from Android M, so it is added only there.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, flags);
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.app_name);
        }
        int icon = context.getApplicationInfo().icon;
        // An application icon of 0 means none is set, and a notice needs a small icon, so a system
        // chat icon stands in.
        if (icon == 0) {
            icon = android.R.drawable.stat_notify_chat;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
            // Before O, sound, vibration and lights come from DEFAULT_ALL here; from O on they
            // follow the channel's high importance.
            builder.setDefaults(Notification.DEFAULT_ALL);
        }
        builder.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // BigTextStyle lets a long content text expand in full instead of being cut to one
            // line; the style exists from Jelly Bean on.
            builder.setStyle(new Notification.BigTextStyle().bigText(content));
        }
        return builder.build();
    }
}
