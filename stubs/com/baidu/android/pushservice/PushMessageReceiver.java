// Stand-in for the Baidu push SDK's PushMessageReceiver: a BroadcastReceiver that routes the broadcasts below to its abstract methods.
//
// Intent contract (declare the subclass in the manifest with these actions in its intent-filter):
//   ACTION_MESSAGE "com.baidu.android.pushservice.action.MESSAGE"
//       extras "message_string" (String), "custom_content" (String)          -> onMessage(context, message, customContent)
//   ACTION_RECEIVE "com.baidu.android.pushservice.action.RECEIVE", extra "method" (String) chooses:
//       "method_bind":      "error_msg" (int), "app_id", "user_id", "channel_id", "request_id" (String) -> onBind
//       "method_unbind":    "error_msg" (int), "request_id"                                         -> onUnbind
//       "method_set_tags":  "error_msg" (int), "success_tags", "fail_tags" (ArrayList<String>), "request_id" -> onSetTags
//       "method_del_tags":  same extras as method_set_tags                                           -> onDelTags
//       "method_list_tags": "error_msg" (int), "tags" (ArrayList<String>), "request_id"            -> onListTags
//   ACTION_NOTIFICATION_CLICK "com.baidu.android.pushservice.action.notification.CLICK"
//   ACTION_NOTIFICATION_ARRIVED "com.baidu.android.pushservice.action.notification.ARRIVED"
//       extras "notification_title", "notification_content", "custom_content" (String)
//       -> onNotificationClicked / onNotificationArrived(context, title, description, customContent)
// Other actions and unknown methods are ignored.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";
    public static final String ACTION_NOTIFICATION_ARRIVED = "com.baidu.android.pushservice.action.notification.ARRIVED";

    public static final String EXTRA_MESSAGE = "message_string";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    public static final String EXTRA_METHOD = "method";
    public static final String EXTRA_ERROR_CODE = "error_msg";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final String EXTRA_SUCCESS_TAGS = "success_tags";
    public static final String EXTRA_FAIL_TAGS = "fail_tags";
    public static final String EXTRA_TAGS = "tags";
    public static final String EXTRA_NOTIFICATION_TITLE = "notification_title";
    public static final String EXTRA_NOTIFICATION_CONTENT = "notification_content";

    public static final String METHOD_BIND = "method_bind";
    public static final String METHOD_UNBIND = "method_unbind";
    public static final String METHOD_SET_TAGS = "method_set_tags";
    public static final String METHOD_DEL_TAGS = "method_del_tags";
    public static final String METHOD_LIST_TAGS = "method_list_tags";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
        } else if (ACTION_NOTIFICATION_CLICK.equals(action)) {
            onNotificationClicked(context, intent.getStringExtra(EXTRA_NOTIFICATION_TITLE),
                    intent.getStringExtra(EXTRA_NOTIFICATION_CONTENT), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
        } else if (ACTION_NOTIFICATION_ARRIVED.equals(action)) {
            onNotificationArrived(context, intent.getStringExtra(EXTRA_NOTIFICATION_TITLE),
                    intent.getStringExtra(EXTRA_NOTIFICATION_CONTENT), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
        } else if (ACTION_RECEIVE.equals(action)) {
            String method = intent.getStringExtra(EXTRA_METHOD);
            int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
            String requestId = intent.getStringExtra(EXTRA_REQUEST_ID);
            if (METHOD_BIND.equals(method)) {
                onBind(context, errorCode, intent.getStringExtra(EXTRA_APP_ID), intent.getStringExtra(EXTRA_USER_ID),
                        intent.getStringExtra(EXTRA_CHANNEL_ID), requestId);
            } else if (METHOD_UNBIND.equals(method)) {
                onUnbind(context, errorCode, requestId);
            } else if (METHOD_SET_TAGS.equals(method)) {
                onSetTags(context, errorCode, intent.getStringArrayListExtra(EXTRA_SUCCESS_TAGS),
                        intent.getStringArrayListExtra(EXTRA_FAIL_TAGS), requestId);
            } else if (METHOD_DEL_TAGS.equals(method)) {
                onDelTags(context, errorCode, intent.getStringArrayListExtra(EXTRA_SUCCESS_TAGS),
                        intent.getStringArrayListExtra(EXTRA_FAIL_TAGS), requestId);
            } else if (METHOD_LIST_TAGS.equals(method)) {
                onListTags(context, errorCode, intent.getStringArrayListExtra(EXTRA_TAGS), requestId);
            }
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
            String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
            String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
            String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description,
            String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description,
            String customContentString);
}
