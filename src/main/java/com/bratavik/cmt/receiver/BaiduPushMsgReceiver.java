/*
 * Handles callbacks from the Baidu push service for the app. On bind it records the bind state and
 * the push user id, then reports that id to the server, retrying later while the server answers
 * with a non-zero code. A pass-through message is parsed as JSON and dispatched on its title: task
 * pushes may refetch task details and store them, message pushes are saved and announced, and the
 * ane* titles raise local notifications. The shared mHandler is created in onMessage and later
 * carries the delayed retries of a task-detail request back to the thread that created it.
 */
package com.bratavik.cmt.receiver;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.bratavik.cmt.R;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.PushMsgInfo;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.entity.AnePushMsgEntity;
import com.bratavik.cmt.entity.CheckResponseEntity;
import com.bratavik.cmt.entity.PushMsgEntity;
import com.bratavik.cmt.entity.PushReceiveEntity;
import com.bratavik.cmt.entity.RequestTaskDetailEntity;
import com.bratavik.cmt.entity.TaskDetailsInfoEntity;
import com.bratavik.cmt.entity.TaskInfoEntity;
import com.bratavik.cmt.net.BaseAsyncHttpHandler;
import com.bratavik.cmt.util.BaiduPushUtils;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LocalNotificationUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.NetWorkDetectionUtils;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.TaskUtils;
import com.bratavik.cmt.util.Utility;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class BaiduPushMsgReceiver extends PushMessageReceiver {
	private static final String TAG = "BaiduPushMsgReceiver";
	/**
	 * Despite the constant name, this and TITLE are only Bundle keys that carry a retry's
	 * arguments from the timer to mHandler.
	 */
	private static final String TASK_ID = "taskCode";
	private static final String TITLE = "title";
	/**
	 * Stays null until the first onMessage call, so the delayed retry in getTaskDetail relies on
	 * onMessage having run first.
	 */
	private Handler mHandler;
	public static final String EXTRA_BOOL_IS_FROM_PUSH = "is_from_push";
	private static final int DELAY_RETRY_TIME = 30 * 1000;

	/**
	 * The bind flag is set only when errorCode is 0, but the user id is stored and synced whatever
	 * the error code is.
	 */
	@Override
	public void onBind(final Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid=" + appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId="
				+ requestId;
		Log.d(TAG, responseString);
		if (errorCode == 0) {
			BaiduPushUtils.setBind(context, true);
		} 
		PrefUtils.setStringPreferences(context, "BAIDU_KEY_SETTING", "BAIDU_KEY_SETTING_ID", userId);
		syncPushId(context);
	}
	
	@Override
	public void onMessage(final Context context, String message, String customContentString) {
		String messageString = "透传消息 message=\"" + message + "\" customContentString=" + customContentString;
		Log.d(TAG, messageString);
		// Created once per receiver instance; the no-argument Handler constructor binds to the
		// Looper of the calling thread, so that thread must have one.
		if (mHandler == null) {
			mHandler = new Handler() {
				
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					String title = msg.getData().getString(TITLE);
					String taskId = msg.getData().getString(TASK_ID);
					// Re-enters getTaskDetail with the id and title that the timer packed into the
					// Bundle.
					getTaskDetail(context, taskId, title);
				}
			};
		}
		try {
			// An unparseable message ends in the IOException log below, and a null entity does
			// nothing.
			PushReceiveEntity entity = JsonUtils.parse(message, PushReceiveEntity.class);
			if (entity != null) {
				String title = entity.getTitle();
				switch (title) {
				case "releasePush":
				case "taskCancel":
				case "taskChange":
					// All three task titles take the same path, and handleTaskPush decides from
					// the local database whether a fetch is needed.
					handleTaskPush(context, message, title);
					break;
				case "taskReset":
					// The message is parsed a second time only to read the task id for the reset.
					PushReceiveEntity receiveEntity = JsonUtils.parse(message, PushReceiveEntity.class);
					TaskUtils.getInstance().resetTask(title, receiveEntity.getTaskId());
					break;
				case "messagePush":
					handleMsgPush(context, message);
					break;
				case "anePunish":
					// Each ane* title sends an ANE notification with its own type number, but only
					// when isANE returns true.
					if (isANE()) {
						AnePushMsgEntity anePushMsgEntity = JsonUtils.parse(message, AnePushMsgEntity.class);
						LocalNotificationUtils.sendANEPushNotification(context, 2,
								anePushMsgEntity);
					}
					break;
				case "aneMsg":
					if (isANE()) {
						AnePushMsgEntity anePushMsgEntity = JsonUtils.parse(message, AnePushMsgEntity.class);
						LocalNotificationUtils.sendANEPushNotification(context, 3, anePushMsgEntity);
					}
					break;
				case "aneCheckin":
					if (isANE()) {
						AnePushMsgEntity anePushMsgEntity = JsonUtils.parse(message, AnePushMsgEntity.class);
						LocalNotificationUtils.sendANEPushNotification(context, 7,
								anePushMsgEntity);
					}
					break;
				case "aneFeedback":
					if (isANE()) {
						AnePushMsgEntity anePushMsgEntity = JsonUtils.parse(message, AnePushMsgEntity.class);
						LocalNotificationUtils.sendANEPushNotification(context, 6,
								anePushMsgEntity);
					}
					break;
				default:
					break;
				}
			}
		} catch (IOException e) {
			LogUtils.e(TAG, "got IOException when parse push entity", e);
		}

	}

	/**
	 * Stores a message push and raises a notification only when the payload parses and a user is
	 * logged in; the ORM helper is obtained first and released at the end.
	 */
	private void handleMsgPush(final Context context, String message) throws IOException {
		OrmDBHelper ormDBHelper = OpenHelperManager.getHelper(context, OrmDBHelper.class);
		PushMsgEntity pushMsgEntity = JsonUtils.parse(message, PushMsgEntity.class);
		if (pushMsgEntity != null && EntityManager.getUser(context) != null) {
			PushMsgInfo pushMsgInfo = pushMsgEntity.toPushMsgInfo();
			try {
				// The notification is sent only after the save succeeds, so a SQLException skips
				// it.
				OrmDBUtil.savePushMsgInfo(ormDBHelper, pushMsgInfo);
				LocalNotificationUtils.sendPushMsgNotification(context);
			} catch (SQLException e) {
				LogUtils.e(TAG, "got SQLException when get task by code", e);
			}
		}
		OpenHelperManager.releaseHelper();
	}

	/**
	 * Fetches details only when the push matches the local state. For example, releasePush for a
	 * task not yet in the database is fetched. taskChange or taskCancel for a stored task is
	 * fetched. releasePush for a stored task, or a change for an unknown task, is ignored.
	 */
	private void handleTaskPush(final Context context, String message, String title) throws IOException {
		OrmDBHelper mOrmDBHelper = OpenHelperManager.getHelper(context, OrmDBHelper.class);
		PushReceiveEntity pushReceiveEntity = JsonUtils.parse(message, PushReceiveEntity.class);
		if (pushReceiveEntity != null && EntityManager.getUser(context) != null) {
			String taskId = pushReceiveEntity.getTaskId();
			try {
				TaskInfo taskInfo = OrmDBUtil.getTaskInfoById(mOrmDBHelper, taskId);
				if (taskInfo != null) {
					if (!title.equals("releasePush")) {
						getTaskDetail(context, taskId, title);
					}
				} else {
					if (title.equals("releasePush")) {
						getTaskDetail(context, taskId, title);
					}
				}
			} catch (SQLException e) {
				LogUtils.e(TAG, "got SQLException when get task by code", e);
			}
		}
		OpenHelperManager.releaseHelper();

	}

	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {

	}

	@Override
	public void onNotificationArrived(Context context, String s, String s2, String s3) {
		
	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {

	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {

	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;
		Log.d(TAG, responseString);

	}

	/**
	 * Clears the bind flag only on success; a failed unbind leaves it set.
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		if (errorCode == 0) {
			BaiduPushUtils.setBind(context, false);
		} 
		Log.i(TAG, "onUnbind");
	}

	/**
	 * Requests a task's details and saves them. A failure with no server answer retries at once
	 * while the network is up; otherwise it retries through mHandler after DELAY_RETRY_TIME.
	 */
	private void getTaskDetail(final Context context, final String taskId, final String title) {
		RequestTaskDetailEntity requestTaskDetailEntity = new RequestTaskDetailEntity();
		requestTaskDetailEntity.setTaskId(taskId);
		// If serialization fails, data stays empty and the request is still sent with it.
		String data = "";
		try {
			data = JsonUtils.toString(requestTaskDetailEntity);
		} catch (JsonParseException e) {
			LogUtils.e(TAG, "got JsonParseException when parse RequestTaskDetailEntity data", e);
		} catch (JsonMappingException e) {
			LogUtils.e(TAG, "got JsonMappingException when parse RequestTaskDetailEntity data", e);
		} catch (IOException e) {
			LogUtils.e(TAG, "got IOException when parse user RequestTaskDetailEntity", e);
		}
		RequestUtils.getTaskDetailData(context, data, new BaseAsyncHttpHandler() {

			@Override
			public void onExtFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LogUtils.e(TAG, "network failed when getting task detail", error);
				// Retries immediately while a network is reported available and the server gave no
				// answer; a server error waits like an offline failure.
				if (statusCode == 0 && NetWorkDetectionUtils.checkNetworkAvailable(context)) {
					// Recursive retry with no count limit; it continues while failures keep coming
					// with status 0 and the network still reports available.
					getTaskDetail(context, taskId, title);
				} else {
					Timer timer = new Timer();
					TimerTask timerTask = new TimerTask() {
						
						@Override
						public void run() {
							// The TimerTask runs on the Timer's own thread, so the retry is sent
							// to mHandler to run getTaskDetail on the handler's thread instead.
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString(TASK_ID, taskId);
							bundle.putString(TITLE, title);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
					};
					// Timer.schedule takes milliseconds, so this fires after 30 s.
					timer.schedule(timerTask, DELAY_RETRY_TIME);
				}
			}

			@Override
			public void onExtSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A null body on success saves nothing and sends no notification.
				if (responseBody != null) {
					try {
						TaskDetailsInfoEntity taskDetailsInfoEntity = JsonUtils.parse(new String(responseBody),
								TaskDetailsInfoEntity.class);
						// Saves only when the response holds a task entity and a user is still
						// logged in, then sends the notification chosen by the push title for that
						// task id.
						if (taskDetailsInfoEntity != null && taskDetailsInfoEntity.getTaskInfoEntity() != null && EntityManager.getUser(context)!= null) {
							TaskInfoEntity entity = taskDetailsInfoEntity.getTaskInfoEntity();
							TaskUtils.getInstance().saveOrUpdateTaskInfo(entity);
							LocalNotificationUtils.sendNotificationByTitle(context, title, taskId);
						}
					} catch (IOException e) {
						LogUtils.e(TAG, "got IOException when gen TaskDetailsInfoEntity", e);
					}
				}
			}
		});
	}

	/**
	 * Sends the push id to the server. A parsed response with a non-zero code triggers another
	 * sync after DELAY_RETRY_TIME. Network failures are not retried.
	 */
	private void syncPushId(final Context context) {
		// Each non-zero response code schedules one more call, so retries repeat every
		// DELAY_RETRY_TIME until the server returns 0.
		RequestUtils.syncPushId(context, new BaseAsyncHttpHandler() {

			@Override
			public void onExtSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody!= null) {
					try {
						String result = new String(responseBody);
						CheckResponseEntity entity  = JsonUtils.parse(result, CheckResponseEntity.class);
						if (entity.getCode() != 0) {
							// The no-argument Handler here binds to the Looper of the thread that
							// delivers onExtSuccess.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									syncPushId(context);
								}
							}, DELAY_RETRY_TIME);
						}
						
					} catch (IOException e) {
						LogUtils.e(TAG, "got IOException when parse login response", e);
					}
				}
			}

			@Override
			public void onExtFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	/**
	 * Shows the expired-login toast, then clears stored user data and stops the app's services, in
	 * that order.
	 */
	private void clearLoginData(final Context context) {
		Utility.showToast(context, R.string.network_expired_login);
		Utility.clearUserData();
		Utility.stopServices();
	}
	
	/**
	 * Gates the four ane* notifications in onMessage; its result depends only on comparing two
	 * pairs of fixed string literals.
	 */
	private boolean isANE() {
		if ("D9730B5806FC62CC75D3ED2651F29F1B".equals("0ZE82AP7QVO0000TRUCKDRIVER000000")
				|| "D9A68ED47D1097B75DA9DA337642360A".equals("0ZE82AP7QVO0000TRUCKDRIVER000000")) {
			return true;
		} else {
			return false;
		}
	}
}
