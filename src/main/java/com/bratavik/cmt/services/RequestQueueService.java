/*
 * Drains queued task-request groups to the server on a fixed cycle. onCreate sets a repeating
 * ELAPSED_REALTIME_WAKEUP alarm that restarts this same service every 30 seconds, so each tick
 * arrives as another onStartCommand. Each start passes the shared database helper to the
 * GroupRequestQueue singleton and lets it check its upload state. When the network is connected
 * and the queue is not uploading, it fetches up to 10 pending groups and hands them to the queue.
 * onDestroy cancels the alarm.
 */
package com.bratavik.cmt.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.TaskRequestGroup;
import com.bratavik.cmt.util.GroupRequestQueue;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.NetWorkDetectionUtils;
import com.j256.ormlite.android.apptools.OrmLiteBaseService;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * 任务请求批量上传服务
 * 
 * 
 */
public class RequestQueueService extends OrmLiteBaseService<OrmDBHelper> {

    public static final String EXTRA_IS_UPLOAD_NOW = "isReportNow";
    public static final String EXTRA_ID = "id";
    // 任务默认执行时间间隔（毫秒）
    private static final long TASK_TIME = 30 * 1000;
    /**
     * Maximum number of pending groups fetched for one upload round.
     */
    private static final long TASK_SIZE = 10;
    private AlarmManager mAlarmManager;
    private PendingIntent mPendingIntent;
    private OrmLiteSqliteOpenHelper  mHelper;
    private static final String TAG = "RequestQueueService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAlarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, RequestQueueService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so the cancel in
        // onDestroy matches the alarm set here.
        mPendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The first alarm fires 30 seconds after creation; the explicit start that created the
        // service already triggers one onStartCommand before that.
        mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + TASK_TIME,
                TASK_TIME, mPendingIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mHelper == null) {
           mHelper=getHelper();
        }
        GroupRequestQueue requestQueue = GroupRequestQueue.getInstance(getApplicationContext(), mHelper);
        // Called before the isUploading check below, so the queue checks its upload state before
        // the guard reads it.
        requestQueue.checkUpload();
        // Skipping the query while the queue is uploading keeps two rounds from sending the same
        // groups at once.
        if (NetWorkDetectionUtils.isNetworkConnected(this) && !requestQueue.isUploading()) { // 网络可用且未在上传
            try {
                List<TaskRequestGroup> groups = OrmDBUtil.getMyNeedUploadTaskRequestGroups(mHelper, TASK_SIZE);
                // A null or empty result means nothing is pending, so upload is not called.
                if (groups != null && groups.size() > 0) {
                    requestQueue.upload(groups);
                }
            } catch (SQLException e) {
                LogUtils.e(TAG, "got SQLException when getNeedUploadRequestGroups", e);
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the alarm from restarting the service after it is destroyed.
        mAlarmManager.cancel(mPendingIntent);
        mHelper = null;
    }

}
