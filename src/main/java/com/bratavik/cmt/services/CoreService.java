/*
 * Keeps a started, sticky background service alive with a partial wake lock and ties together task
 * polling, user-info sync and location reporting. onCreate must run before the rest because it
 * refreshes task alerts, starts the shared Baidu location client, registers this service as its
 * listener and sends the JPush registration ID. Each start command syncs user info and commits
 * logs. The first start also schedules a Timer whose 30-minute tick sets the refresh_main flag and
 * posts to a Handler that polls unfinished trunk tasks. Location callbacks that are valid and at
 * least 30 seconds apart are saved to the database and then uploaded over MQTT.
 */
package com.bratavik.cmt.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bratavik.cmt.CmtApplication;
import com.bratavik.cmt.R;
import com.bratavik.cmt.database.LocationInfo;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.entity.RequestTasksEntity;
import com.bratavik.cmt.entity.TaskInfoEntity;
import com.bratavik.cmt.entity.TaskListEntity;
import com.bratavik.cmt.entity.UserInfoEntity;
import com.bratavik.cmt.entity.UserInfoResponseEntity;
import com.bratavik.cmt.mqtt.MqttUtils;
import com.bratavik.cmt.net.BaseAsyncHttpHandler;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LocalNotificationUtils;
import com.bratavik.cmt.util.LocationParser;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.NetWorkDetectionUtils;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.SLog;
import com.bratavik.cmt.util.TaskAlarmManager;
import com.bratavik.cmt.util.TaskUtils;
import com.bratavik.cmt.util.TimeUtils;
import com.bratavik.cmt.util.Utility;
import com.j256.ormlite.android.apptools.OrmLiteBaseService;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * 后台服务：每30分钟标记刷新主界面并后台获取新任务，最多每30秒保存并上传一次位置信息
 *
 * @Filename CoreService.java
 */
public class CoreService extends OrmLiteBaseService<OrmDBHelper> implements BDLocationListener {

    private static final int DATA_LENGTH = 512;
    private static final String TAG = "LoginStateService";
    /**
     * Minimum gap in milliseconds between accepted location fixes; checkCanUploadPoi requires the
     * elapsed time to be strictly greater than this.
     */
    private static final long UPLOAD_POI_INTERVAL = 30 * 1000;
    /**
     * A field rather than a local so the anonymous Callable in checkDB can set it; checkDB resets
     * it and returns it.
     */
    boolean mHasNew = false;
    private OrmDBHelper mHelper; // 数据库辅助类
    private Handler mHandler;
    /**
     * Starts at 0, so the first valid fix after creation always passes the interval check.
     */
    private long mLastUploadPoiTime;
    /**
     * Null means no poll is scheduled; onStartCommand creates it only when null, and
     * clearLoginData and onDestroy cancel and null it.
     */
    private Timer mTimer;
    private PowerManager.WakeLock mWakeLock = null;
    private BDLocation mLastLocation;
    /**
     * Latest fix from onReceiveLocation, set even when the fix is rejected; saveUploadLocationData
     * reads its coordinates, speed and direction.
     */
    public BDLocation mLocation;

    @Override
    public void onCreate() {
        // Must run first: the OrmLite base class prepares the helper here, and updateTaskAlarm
        // below calls getMyHelper.
        super.onCreate();
        acquireWakeLock();
        updateTaskAlarm();
        CmtApplication.sLocationClient.start();
        CmtApplication.registBdLocationListener(this); // 百度地图注册监听
        initJPush();
    }

    /***
     * 获取数据库辅助类
     *
     */
    public OrmDBHelper getMyHelper() {
        // Caches the OrmLite helper on first use so every database call in this service shares one
        // instance.
        if (mHelper == null) {
            this.mHelper = getHelper();
        }
        return mHelper;
    }

    /**
     * 释放唤醒锁
     */
    private void releaseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * 获取唤醒锁，保持CPU运行
     */
    private void acquireWakeLock() {
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            // PARTIAL_WAKE_LOCK keeps the CPU running with the screen off; the lock is held from
            // onCreate until releaseWakeLock in onDestroy.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    "LoginStateService");
            mWakeLock.acquire();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        syncInfo();
        SLog.commitLog(); // 提交日志到服务器端
        // onStartCommand runs on the main thread, so this Handler is bound to the main looper and
        // checkNewTask runs there rather than on the Timer thread.
        if (mHandler == null) {
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // 后台获取干线任务
                    checkNewTask();
                }

            };
        }
        // The null check stops repeated start commands from stacking extra timers on the same
        // service instance.
        if (mTimer == null) {
            mTimer = new Timer();
            TimerTask mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    PrefUtils.setBooleanPreferences(getApplicationContext(), "BAIDU_KEY_SETTING",
                            "refresh_main", true);
                    // Runs on the Timer's own thread; posting a message hands the network request
                    // over to the Handler's thread.
                    mHandler.sendEmptyMessage(0);
                }
            };
            // A delay of 0 makes the first poll run at once; the period is 1000 * 60 * 30 =
            // 1,800,000 ms.
            mTimer.schedule(mTimerTask, 0, 1000 * 60 * 30);
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and this method again.
        return START_STICKY;
    }

    /**
     * 查询新任务，通过网络进行返回
     */
    private void checkNewTask() {
        RequestTasksEntity requestEntity = new RequestTasksEntity();
        // Requests unfinished trunk tasks with their points and the cargo flag set to 1.
        requestEntity.setIsNeedPoint(1);
        requestEntity.setCheckType(RequestTasksEntity.CHECK_TYPE_UNFINISHED);
        requestEntity.setIsCrago(1);
        try {
            String data = JsonUtils.toString(requestEntity);
            RequestUtils.getTrunkTaskList(getApplicationContext(), data, new BaseAsyncHttpHandler() {

                @Override
                public void onExtSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = new String(responseBody);
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            TaskListEntity listEntity = JsonUtils.parse(response, TaskListEntity.class);
                            List<TaskInfoEntity> tasks = null;
                            // A missing entity or missing data leaves tasks null, so nothing is
                            // saved and no notification is sent.
                            if (listEntity != null && listEntity.getData() != null) {
                                tasks = listEntity.getData().getTasks();
                            }
                            if (tasks != null) { // 解析的任务列表若不为空的话
                                // Notifies only when checkDB saved at least one previously unknown
                                // task whose current status is 1000.
                                if (checkDB(tasks)) {
                                    // 发送有新任务提醒的通知
                                    LocalNotificationUtils.sendNewTaskNotification(getApplicationContext());
                                }
                            }
                        } catch (JsonParseException e) {
                            LogUtils.e(TAG, "get JsonParseException when parseResponseData", e);
                        } catch (JsonMappingException e) {
                            LogUtils.e(TAG, "get JsonMappingException when parseResponseData", e);
                        } catch (IOException e) {
                            LogUtils.e(TAG, "get IOException when parseResponseData", e);
                        } catch (SQLException e) {
                            LogUtils.e(TAG, "get SQLException when parseResponseData", e);
                        }

                    }
                }

                @Override
                public void onExtFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtils.e(TAG, "failure network when background get task", error);
                }
            });
        } catch (IOException e) {
            LogUtils.e(TAG, "got IOException when gen TaskInfo json", e);
        }
    }

    /**
     * 保存本地尚不存在的任务，若其中有状态为1000的任务则返回true
     */
    private boolean checkDB(final List<TaskInfoEntity> tasks) throws SQLException {
        // Cleared on each call so a true result from an earlier poll does not carry over.
        mHasNew = false;
        // Runs the whole loop as one batch operation on the TaskInfo table, using the shared
        // helper.
        OrmDBUtil.batchOperations(getMyHelper(), TaskInfo.class, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (TaskInfoEntity entity : tasks) {
                    TaskInfo info = entity.toTrunkTaskInfo();
                    // id stays -1 unless a stored TaskInfo matches, so only unseen tasks are
                    // saved; for example, with task A already stored and task B new with status
                    // 1000, only B is saved and the method returns true.
                    long id = -1;
                    TaskInfo task = OrmDBUtil.getTaskInfo(getMyHelper(), info);
                    if (task != null) {
                        id = info.getId();
                    }
                    if (id == -1) {
                        TaskUtils.getInstance().saveOrUpdateTaskInfo(entity);
                        int currstatus = info.getCurrStatus();
                        if (currstatus == 1000) {
                            mHasNew = true;
                        }
                    }
                }
                return null;
            }
        });
        return mHasNew;
    }

    /**
     * 同步用户最新信息
     */
    private void syncInfo() {
        RequestUtils.syncInfo(getApplicationContext(), new BaseAsyncHttpHandler() {

            @Override
            public void onExtSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // 返回的response
                if (responseBody != null) {
                    try {
                        UserInfoResponseEntity userInfoResponseEntity = JsonUtils.parse(new String(responseBody),
                                UserInfoResponseEntity.class);
                        // Any nonzero code is treated as an invalid login and triggers logout;
                        // code 0 stores the returned user info.
                        if (userInfoResponseEntity.getCode() != 0) {
                            // 清除登录用户信息及登陆状态
                            clearLoginData();
                        } else {
                            // 保存用户信息
                            EntityManager.saveUserInfo(CoreService.this, userInfoResponseEntity.getUserInfo(), 1);
                        }
                    } catch (IOException e) {
                        LogUtils.e(TAG, "got IOException when parse login response", e);
                    } catch (SQLException e) {
                        LogUtils.e(TAG, "got SQLException when parse login response", e);
                    }
                }
            }

            @Override
            public void onExtFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * 登录失效，清除用户保存的登录数据并停止服务
     */
    private void clearLoginData() {
        Utility.showToast(CmtApplication.sApplication, R.string.network_expired_login);
        // 清除缓存的登陆用户信息
        EntityManager.setUser(null);
        // 清除通知栏消息
        LocalNotificationUtils.clearAllNotification(this.getApplicationContext());
        // 清除用户数据
        Utility.clearUserData();
        // Cancels the poll timer before the services are stopped, so no later tick fetches tasks
        // for the cleared user.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        Utility.stopServices();
    }

    /**
     * 开始向服务器发送位置信息
     */
    private void startUploadLocation() {
        UserInfoEntity entity = EntityManager.getUser(CoreService.this);
        if (entity != null) {
            // When not connected, this call only starts the MQTT connection and uploads nothing;
            // upload is called only on a later fix, once the connection is up.
            if (!MqttUtils.isConnected()) {
                // 连接MQTT服务器
                MqttUtils.connect(this, getMyHelper());
            } else {
                // 开始上传
                MqttUtils.upload(this);
            }
        }
    }

    /**
     * 将位置信息保存到数据库
     */
    private void saveUploadLocationData() {
        // A stored user is required, because getUserId is called on the result. With no stored
        // user, the fix is not saved.
        UserInfoEntity userInfoEntity = EntityManager.getUser(CoreService.this);
        if (userInfoEntity == null) {
            return;
        }
        // Converts the fix with LocationParser.gcj2wgs; the map's "lat" and "lon" entries fill the
        // stored coordinates.
        Map<String, Double> wgsMap = LocationParser.gcj2wgs(mLocation.getLongitude(), mLocation.getLatitude());
        LocationInfo locationInfo = new LocationInfo();
        // The time string has its separators removed; for example, "08:15:30" is stored as
        // "081530".
        locationInfo.setTime(time(TimeUtils.getTime()));
        locationInfo.setLat(wgsMap.get("lat"));
        locationInfo.setLng(wgsMap.get("lon"));
        // Speed and direction are truncated to int, so a speed of 12.9 is stored as 12.
        locationInfo.setSpeed((int) mLocation.getSpeed());
        locationInfo.setCourse((int) mLocation.getDirection());
        locationInfo.setUid(userInfoEntity.getUserId());
        locationInfo.setCreateTime(System.currentTimeMillis());
        OrmDBUtil.saveLocation(getMyHelper(), locationInfo);
    }

    /**
     * 去掉时间字符串中的空格、冒号和短横线
     */
    private String time(String time) {
        // A null input is returned unchanged instead of causing an exception.
        if (time == null) {
            return null;
        }
        if (time.contains(" ")) {
            time = time.replace(" ", "");
        }
        if (time.contains(":")) {
            time = time.replace(":", "").trim();
        }
        if (time.contains("-")) {
            time = time.replace("-", "").trim();
        }
        return time;
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        mLocation = bdLocation;
        // Because of &&, checkCanUploadPoi runs only for valid coordinates, so an invalid fix does
        // not use up the 30-second window.
        if (Utility.isValidLocation(bdLocation.getLatitude(), bdLocation.getLongitude()) && checkCanUploadPoi()) {
            saveUploadLocationData();
            // The fix has already been saved locally, so when the network is down it is stored and
            // no upload is attempted.
            if (NetWorkDetectionUtils.checkNetworkAvailable(CoreService.this)) {
                startUploadLocation();
            }
            mLastLocation = mLocation;
        }
    }

    /**
     * 上传间隔：30s
     */
    private boolean checkCanUploadPoi() {
        boolean result = false;
        long now = System.currentTimeMillis();
        // With the last accepted fix at 100,000 ms, a fix at 125,000 gives 25,000 and is rejected,
        // while one at 131,000 gives 31,000 and is accepted, moving the mark to 131,000.
        if (now - mLastUploadPoiTime > UPLOAD_POI_INTERVAL) {
            result = true;
            mLastUploadPoiTime = now;
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the onCreate setup so the shared location client stops calling back into a
        // destroyed service.
        CmtApplication.unRegistBdLocationListener(this); // 百度地图取消注册监听
        CmtApplication.sLocationClient.stop();
        releaseWakeLock();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Records "is_continue" in cmt_prefs when the user removes the app's task from the
        // recent-apps list.
        PrefUtils.setBooleanPreferences(this, "cmt_prefs", "is_continue", true);
    }

    /***
     *
     * 更新任务提醒
     */
    private void updateTaskAlarm() {
        // Refreshes the alerts for three alert types, in the order 2, 1, 3, each reading through
        // the shared helper.
        TaskAlarmManager.updateTaskAlert(this, 2, getMyHelper());
        TaskAlarmManager.updateTaskAlert(this, 1, getMyHelper());
        TaskAlarmManager.updateTaskAlert(this, 3, getMyHelper());
    }

    /**
     * JPush推送
     */
    private void initJPush() {
        if (JPushInterface.isPushStopped(CmtApplication.sApplication)) {
            JPushInterface.resumePush(CmtApplication.sApplication);
        }
        // Reuses the ID cached in cmt_prefs and asks JPush only when the cache is empty, then
        // saves the result.
        String jPushId = PrefUtils.getStringPreferences(this, "cmt_prefs", "jpush_id", null);
        if (TextUtils.isEmpty(jPushId)) {
            jPushId = JPushInterface.getRegistrationID(this);
            PrefUtils.setStringPreferences(this, "cmt_prefs", "jpush_id", jPushId);
        }
        // Sends the ID to the server on every service creation; both callbacks only defer to the
        // base handler.
        RequestUtils.syncJPushId(this, jPushId, new BaseAsyncHttpHandler() {

            @Override
            public void onExtFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onExtFailure(statusCode, headers, responseBody, error);
            }

            @Override
            public void onExtSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onExtSuccess(statusCode, headers, responseBody);
            }
        });
    }
}
