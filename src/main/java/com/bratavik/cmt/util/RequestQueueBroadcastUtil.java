/*
 * Sends and listens for a single in-process broadcast action through LocalBroadcastManager, used
 * to signal that a queued request or request group changed. The three send overloads carry no
 * extras, the database id only, or the id with a status and a group flag. Receivers registered
 * here get all three forms, so they have to handle missing extras.
 */
package com.bratavik.cmt.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public final class RequestQueueBroadcastUtil {
    public static final String ACTION_REPORT_QUEUE_CHANGED = "action_report_queue_changed";
    public static final String EXTRA_INT_STATUS = "request_status";
    public static final String EXTRA_BOOL_IS_GROUP = "is_group";
    public static final String EXTRA_DB_ID = "db_id";

    public static void sendQueueChangedBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_REPORT_QUEUE_CHANGED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void registQueueChangedReceiver(final Context context, BroadcastReceiver onReceive) {
        LocalBroadcastManager.getInstance(context).registerReceiver(onReceive,
                new IntentFilter(ACTION_REPORT_QUEUE_CHANGED));
    }

    /**
     * LocalBroadcastManager removes the receiver from every filter it was registered with.
     */
    public static void unRegistQueueChangedReceiver(final Context context, BroadcastReceiver onReceive) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(onReceive);
    }

    public static void sendQueueChangedBroadcast(Context context, long id) {
        Intent intent = new Intent();
        intent.setAction(ACTION_REPORT_QUEUE_CHANGED);
        intent.putExtra(EXTRA_DB_ID, id);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * RequestQueue uses this form, with isGroup true for group changes and false for single
     * requests.
     */
    public static void sendQueueChangedBroadcast(Context context, long id, int status, boolean isGroup) {
        Intent intent = new Intent();
        intent.setAction(ACTION_REPORT_QUEUE_CHANGED);
        intent.putExtra(EXTRA_DB_ID, id);
        intent.putExtra(EXTRA_INT_STATUS, status);
        intent.putExtra(EXTRA_BOOL_IS_GROUP, isGroup);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
