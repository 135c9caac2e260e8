/*
 * Receives push broadcasts and logs each one, but acts only on custom messages. The JSON title of
 * a custom message decides what happens: store a message entry, fetch and store task details,
 * reset a task, or raise an ANE notification. Stored messages and fetched tasks end with a local
 * notification and a bump of the unread count kept in preferences, which also calls every listener
 * in the static list. A task detail request is sent again at once when the device is online but
 * got no reply. Otherwise it is retried 30 seconds later by a timer that posts to the Handler made
 * in processCustomMessage.
 */
package com.bratavik.cmt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.PushMsgInfo;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.entity.AnePushMsgEntity;
import com.bratavik.cmt.entity.BasePushReceiveEntity;
import com.bratavik.cmt.entity.PushMsgEntity;
import com.bratavik.cmt.entity.PushReceiveEntity;
import com.bratavik.cmt.entity.RequestTaskDetailEntity;
import com.bratavik.cmt.entity.TaskDetailsInfoEntity;
import com.bratavik.cmt.entity.TaskInfoEntity;
import com.bratavik.cmt.net.BaseAsyncHttpHandler;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LocalNotificationUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.NetWorkDetectionUtils;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.TaskUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JPushMsgReceiver extends BroadcastReceiver {
    private static final String TAG = "JPushMsgReceiver";

    /**
     * Extras key holding the custom message JSON string that processCustomMessage parses.
     */
    public static final String EXT_STR_MSG = "cn.jpush.android.MESSAGE";
    /**
     * Bundle keys that carry the title and task id from a delayed retry into the Handler, which
     * reads them back in handleMessage.
     */
    private static final String TITLE = "title";
    private static final String TASK_ID = "taskCode";
    /**
     * Timer.schedule takes milliseconds, so the delayed retry fires 30 s later.
     */
    private static final int DELAY_RETRY_TIME = 30 * 1000;

    /**
     * Created with no looper argument, so it is bound to the looper of the thread that runs
     * onReceive; retry timers post to it to restart the fetch on that thread.
     */
    private Handler mHandler;

    /**
     * Static, so it is shared by every receiver instance and keeps each listener until
     * unregisterPushMsgListener removes it.
     */
    private static List<OnPushMsgReceivedListener> mReceiveListenerList = new ArrayList<OnPushMsgReceivedListener>();

    /**
     * Callback run each time increaseUnreadMsgCount raises the stored unread count.
     */
    public interface OnPushMsgReceivedListener {
        void onPushMsgReceive();
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Any exception is logged here and does not escape onReceive, including the
        // NullPointerException from an intent without extras reaching printBundle.
        try {
            Bundle bundle = intent.getExtras();
            LogUtils.e(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                LogUtils.e(TAG, "[MyReceiver] 接收Registration Id : " + regId);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                LogUtils.e(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(EXT_STR_MSG));
                // Custom messages are the only action that does more than log.
                processCustomMessage(context, bundle);

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                LogUtils.e(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                LogUtils.e(TAG, "[MyReceiver] 用户点击打开了通知");

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                LogUtils.e(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                LogUtils.e(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                LogUtils.e(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "catch exception in onReceive", e);
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds a key/value dump for logging. The notification id is read as int and the
        // connection flag as boolean. The EXTRA JSON is expanded into one line per inner key, an
        // empty EXTRA is skipped, and unparsable JSON is only logged.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Get message extra JSON error!");
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
    
    private void processCustomMessage(final Context context, Bundle bundle) {
        // The message is parsed once as PushReceiveEntity only to read its title; the chosen
        // branch then re-parses the same JSON into its own type.
        String message = bundle.getString(EXT_STR_MSG);
        // Made once per receiver instance; its messages come only from the delayed retry in
        // getTaskDetail.
        if(mHandler == null) {
            mHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    String title = msg.getData().getString(TITLE);
                    String taskId = msg.getData().getString(TASK_ID);
                    getTaskDetail(context, taskId, title);
                }
            };
        }
		try {
			BasePushReceiveEntity base = JsonUtils.parse(message, PushReceiveEntity.class);
			// A null parse result or an unrecognised title leaves the message unhandled.
			if (base != null) {
				String title = base.getTitle();
				if ("messagePush".equals(title)) {
					handleMsgPush(context, message);
				}
				else if ("releasePush".equals(title)
						|| "taskChange".equals(title)
						 || "taskCancel".equals(title)
								 || "taskRobOrder".equals(title)) {
					// These four titles share one path: store the message, then decide whether to
					// fetch task details.
					handleTaskPush(context, message, title);
				} else if("taskReset".equals(title)) {
				    PushReceiveEntity receiveEntity = JsonUtils.parse(message, PushReceiveEntity.class);
				    // The reset uses the title and the task id from a second parse of the same
				    // message.
				    TaskUtils.getInstance().resetTask(title, receiveEntity.getTaskId());
				}
				else if ("anePunish".equals(title)) {
					// Each ANE title passes its own fixed type code to sendANEPushNotification,
					// and only when isANE returns true.
					if(isANE())
					{
						AnePushMsgEntity entity = JsonUtils.parse(message, AnePushMsgEntity.class);
						LocalNotificationUtils.sendANEPushNotification(context,
								2, entity);
						
					}
				} else if ("aneMsg".equals(title)) {
					if(isANE())
					{
						AnePushMsgEntity entity = JsonUtils.parse(message, AnePushMsgEntity.class);
						LocalNotificationUtils.sendANEPushNotification(context,
								3, entity);
						
					}
				} 
				else if ("aneFeedback".equals(title)) {
					if(isANE())
					{
						AnePushMsgEntity entity = JsonUtils.parse(message, AnePushMsgEntity.class);
						LocalNotificationUtils.sendANEPushNotification(context,
								6, entity);
						
					}
				}
				else if ("aneCheckin".equals(title)) {
					if(isANE())
					{
						AnePushMsgEntity entity = JsonUtils.parse(message, AnePushMsgEntity.class);
						LocalNotificationUtils.sendANEPushNotification(context,
								7, entity);
						
					}
				}
				
			}
		} catch (IOException e) {
			LogUtils.e(TAG, "got IOException when parse push entity", e);
		}
    }

	private void handleMsgPush(Context context,String message) throws IOException {
        // Every path that returns normally releases the helper obtained here, keeping ORMLite's
        // helper reference count balanced.
        OrmDBHelper ormDBHelper = OpenHelperManager.getHelper(context, OrmDBHelper.class);
        PushMsgEntity pushMsgEntity = JsonUtils.parse(message, PushMsgEntity.class);
		// Nothing is stored or notified unless the JSON parsed and EntityManager reports a
		// logged-in user.
		if ((pushMsgEntity != null) && (EntityManager.getUser(context) != null)) {
			PushMsgInfo pushMsgInfo = pushMsgEntity.toPushMsgInfo();
			try {
				OrmDBUtil.savePushMsgInfo(ormDBHelper, pushMsgInfo);
		          // 发送系统通知 显示在通知栏
                LocalNotificationUtils.sendPushMsgNotification(context);
                // The notification and count increase happen only after the save succeeded; a
                // SQLException skips both.
                increaseUnreadMsgCount(context);
			} catch (SQLException e) {
				LogUtils.e(TAG, "got SQLException when get task by code", e);
			}
		}
        OpenHelperManager.releaseHelper();
	}
	
	private void handleTaskPush(final Context context, String message,
			final String title) throws IOException {
		final OrmDBHelper mOrmDBHelper = OpenHelperManager.getHelper(context, OrmDBHelper.class);
		final PushMsgEntity pushReceiveEntity = JsonUtils.parse(message, PushMsgEntity.class);
		if ((pushReceiveEntity != null) && (EntityManager.getUser(context) != null)) {
			final String taskId = pushReceiveEntity.getTaskId();
			try {
				OrmDBUtil.savePushMsgInfo(mOrmDBHelper, pushReceiveEntity.toPushMsgInfo());
				TaskInfo info = OrmDBUtil.getTaskInfoById(mOrmDBHelper, taskId);
				// Details are fetched for an update to a task already stored, or for a release of
				// a task not yet stored. Example: taskChange for an unknown task fails both tests
				// and ends here. A taskRobOrder for an unknown task falls to the next branch and
				// notifies without a task id.
				if ( (info != null && !title.equals("releasePush")) 
						|| (info == null && title.equals("releasePush"))) {
					getTaskDetail(context, taskId, title);
				} else if(title.equals("taskRobOrder")) {
					LocalNotificationUtils.sendNotificationByTitle(context,
							title, null);
					increaseUnreadMsgCount(context);
				}
			} catch (SQLException e) {
				LogUtils.e(TAG, "got SQLException when get task by code", e);
			}
		}
		// 释放
        OpenHelperManager.releaseHelper();
	}
    
    private void increaseUnreadMsgCount(Context context) {
        // The count is read, incremented and written back: a stored 4 becomes 5, and a missing
        // value starts from 0 and becomes 1.
        int currentCount = PrefUtils.getIntPreferences(context,
                "cmt_prefs", "new_msg_count", 0);
        PrefUtils.setIntPreferences(context, "cmt_prefs",
                "new_msg_count", ++currentCount);
        
        // 通知已注册的监听者
        for(OnPushMsgReceivedListener l : mReceiveListenerList) {
            l.onPushMsgReceive();
        }
    }
    
    private void getTaskDetail(final Context context, final String taskId, final String title) {
        RequestTaskDetailEntity params = new RequestTaskDetailEntity();
        params.setTaskId(taskId);
        // If serialization fails, the request still goes out with this empty body.
        String data = "";
        try {
            data = JsonUtils.toString(params);
        } catch (JsonParseException e) {
            LogUtils.e(TAG, "got JsonParseException when parse RequestTaskDetailEntity data", e);
        } catch (JsonMappingException e) {
            LogUtils.e(TAG, "got JsonMappingException when parse RequestTaskDetailEntity data", e);
        } catch (IOException e) {
            LogUtils.e(TAG, "got IOException when parse user RequestTaskDetailEntity", e);
        }
        RequestUtils.getTaskDetailData(context, data,
				new BaseAsyncHttpHandler() {

					@Override
					public void onExtFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

                        LogUtils.e(TAG, "network failed when getting task detail", error);
                        // With a network available and no answer from the server it retries at
                        // once; a server error waits like an offline failure.
                        if(statusCode == 0 && NetWorkDetectionUtils.checkNetworkAvailable(context)) {
                            getTaskDetail(context, taskId, title);
                        } else {    // 如果网络不通 延迟发送消息
                            // Each failure here schedules a new one-shot Timer. Its task only
                            // posts a message, so the fetch restarts on the Handler's thread 30
                            // seconds later and repeats this cycle on further failures.
                            Timer timer = new Timer();  
                            TimerTask timerTask = new TimerTask() { 
                                @Override  
                                public void run() {
                                    Message msg = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putString(TASK_ID, taskId);
                                    bundle.putString(TITLE, title);
                                    msg.setData(bundle);
                                    // mHandler is set before any fetch, because every call to
                                    // getTaskDetail starts from processCustomMessage or from the
                                    // Handler itself.
                                    mHandler.sendMessage(msg); 
                                }  
                            };  
                            timer.schedule(timerTask, DELAY_RETRY_TIME);
                        }
					}

					@Override
					public void onExtSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The body is decoded with the platform default charset. A null body, a
						// missing task or a logged-out user ends the fetch without a notification.
						if (responseBody != null) {
							try {
								TaskDetailsInfoEntity detailsEntity = JsonUtils
										.parse(new String(responseBody),
												TaskDetailsInfoEntity.class);
								if ((detailsEntity != null)
										&& (detailsEntity.getTaskInfoEntity() != null)
										&& (EntityManager.getUser(context) != null)) {
                                    TaskInfoEntity entity = detailsEntity
                                            .getTaskInfoEntity();
                                    // The task is saved first, then the notification carries both
                                    // title and task id, and then the unread count grows.
                                    TaskUtils.getInstance().saveOrUpdateTaskInfo(entity);
									LocalNotificationUtils.sendNotificationByTitle(
											context, title,
											taskId);
									increaseUnreadMsgCount(context);
								}
							} catch (IOException e) {
								LogUtils.e(TAG,
										"got IOException when gen TaskDetailsInfoEntity",
										e);
							}
						}
					}

				});
	}
	
	private boolean isANE()
	{
		if("ANE_APP_TYPE_1_PLACEHOLDER".equals("APP_TYPE_PLACEHOLDER") || "ANE_APP_TYPE_2_PLACEHOLDER".equals("APP_TYPE_PLACEHOLDER"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
    /**
     * Null listeners are ignored; a listener added twice is called twice and needs two unregister
     * calls, since remove drops only the first match.
     */
    public static void registerPushMsgListener(OnPushMsgReceivedListener l) {
        if(l != null) {
            mReceiveListenerList.add(l);
        }
    }
    
    public static void unregisterPushMsgListener(OnPushMsgReceivedListener l) {
        if(l != null) {
            mReceiveListenerList.remove(l);
        }
    }
}
