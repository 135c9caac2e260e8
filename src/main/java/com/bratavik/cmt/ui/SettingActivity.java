/*
 * Settings screen: shows the app version, per-user reminder and map preferences, and actions for
 * clearing old data and logging out. Preferences live in the "cmt_prefs" store under keys prefixed
 * with the current user id, so each user keeps separate settings. onResume re-reads them every
 * time the screen returns to the front, so changes made in AlertTimeSelectActivity show up.
 * Clearing data and logging out each show a loading dialog held in mDialog, which is the one piece
 * of state shared by the async callbacks and onDestroy.
 */
package com.bratavik.cmt.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.bratavik.cmt.R;
import com.bratavik.cmt.adapter.ElementSelectorAdapter;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.entity.CheckResponseEntity;
import com.bratavik.cmt.entity.UserLogoutEntity;
import com.bratavik.cmt.net.BaseAsyncHttpHandler;
import com.bratavik.cmt.util.AlertDialogManager;
import com.bratavik.cmt.util.DBAsyncTask;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.NetWorkDetectionUtils;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.TaskAlarmManager;
import com.bratavik.cmt.util.UmengUtils;
import com.bratavik.cmt.util.Utility;
import com.bratavik.cmt.view.CustomAlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * Handles every clickable row itself through onClick, dispatching on the view id.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "SettingActivity";
	/**
	 * Suffix appended to the user id to form the preference key for the nearby-event checkbox.
	 */
	public static final String PREF_NEARBY_EVENT_VISIBILITY = "nearby_event";
	/**
	 * Suffix appended to the user id by getMapConfigKey.
	 */
	public static final String PREF_INT_TASK_MAP_TYPE = "task_map_type";
	private TextView mCurrentVersion;
	private TextView mStartRemindValue;
	private TextView mDelayRemindValue;
	private TextView mTaskRemindValue;
	/**
	 * Loading dialog for whichever async job is running (data clearing or logout); the callbacks
	 * and onDestroy dismiss it and, in most paths, set it back to null.
	 */
	private Dialog mDialog;
	private CheckBox mNearbyEvent;
	/**
	 * Age limit in days passed to the database cleanup and shown in the clear-data row label.
	 */
	private static final int CLEAR_DATA_DAYS = 30;
	// 0代表关闭 1代表开启
	public static final int TASK_MAP_TYPE_CLOSED = 0;
	/**
	 * The three map-type values equal the row positions in showTaskMapConfigDialog, which stores
	 * the clicked position directly.
	 */
	public static final int TASK_MAP_TYPE_ALLOW = 1;
	public static final int TASK_MAP_TYPE_FIRST = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setRightBtnVisibility(View.GONE);
		initView();
		
	}
	
    /**
     * Shortcut for opening an activity of this app with no extras.
     */
    private void startActivity(Class<?> activity){
        
	    Intent intent = new Intent(this, activity);
	    startActivity(intent);
        
    }

    private void initView() {

    	// In the open version the three reminder rows are hidden, though their click listeners are
    	// still attached below.
    	if (Utility.isOpenVersion(SettingActivity.this)) {
    		
    		findViewById(R.id.start_alert).setVisibility(View.GONE);
    		findViewById(R.id.delay_alert).setVisibility(View.GONE);
    		findViewById(R.id.task_alert).setVisibility(View.GONE);
    	
        }
		
    	mCurrentVersion = (TextView) findViewById(R.id.currentVersion);
		mCurrentVersion.setText(getCurrentVersion());
		findViewById(R.id.logout).setOnClickListener(this);
		findViewById(R.id.clear_data).setOnClickListener(this);
		findViewById(R.id.start_alert).setOnClickListener(this);
		findViewById(R.id.delay_alert).setOnClickListener(this);
		findViewById(R.id.task_alert).setOnClickListener(this);
		findViewById(R.id.task_map).setOnClickListener(this);
		TextView days = (TextView) findViewById(R.id.clear_data_days);
		days.setText(String.format(
		        getString(R.string.clear_history_data), CLEAR_DATA_DAYS));
		
		findViewById(R.id.event_templet).setOnClickListener(this);
		
		mStartRemindValue = (TextView) findViewById(R.id.start_alert_value);
		mDelayRemindValue = (TextView) findViewById(R.id.delay_alert_value);
		mTaskRemindValue = (TextView) findViewById(R.id.task_alert_value);
		mNearbyEvent = (CheckBox) findViewById(R.id.setting_nearby_event);
		// Defaults to true, so a user who has never touched the checkbox sees nearby events
		// enabled.
		boolean isChecked = PrefUtils.getBooleanPreferences(this, "cmt_prefs",
				Utility.getUserId() + PREF_NEARBY_EVENT_VISIBILITY, true);
		mNearbyEvent.setChecked(isChecked);
		// Each toggle is written straight to preferences; there is no separate save step.
		mNearbyEvent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PrefUtils.setBooleanPreferences(SettingActivity.this, "cmt_prefs",
						Utility.getUserId() + PREF_NEARBY_EVENT_VISIBILITY, isChecked);
			}
		});
	}
    
    /**
     * Returns null if the package lookup throws, in which case the version label is left empty.
     */
    private String getCurrentVersion() {
    	PackageManager manager;
    	PackageInfo info = null;
    	String versionName = null;
    	try {
			manager = this.getPackageManager();
			info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			LogUtils.e(TAG, "got Exception where getCurrentVersion", e);
		}
    	return versionName;
    }

	@Override
	protected String getCurrentTitleName() {
		return getResources().getString(R.string.setting);
	}

	@Override
	protected ActionBarActivity getContext() {
		return this;
	}

	@Override
	protected void titleRightBtnOnClick() {
	}

	@Override
	protected void titleLeftBtnOnClick() {
		finish();		
	}

	/**
	 * Reminder types 1 (start), 2 (delay) and 3 (in-transit) match the "type" extra sent to
	 * AlertTimeSelectActivity. Stored times are in milliseconds and are converted to whole
	 * minutes; for example 5400000 ms becomes 90 minutes.
	 */
	private void updateAlertText() {
		
		// 更新开始提醒的显示状态
		boolean isStartChecked = PrefUtils.getBooleanPreferences(
				this, "cmt_prefs",
				TaskAlarmManager.getRemindSwitchKey(1),
				false);
		long startTime = PrefUtils.getLongPreferences(
				this, "cmt_prefs",
				TaskAlarmManager.getRemindTimeKey(1),
				0L);
		int startMinutes = (int) (startTime / 1000 / 60);
		String startRemindText = getResources().getString(R.string.closed);
		if (isStartChecked) {
			
			// A zero offset is shown as an immediate alert rather than as zero minutes.
			if (startMinutes == 0) {
				startRemindText = getResources().getString(R.string.alert_immediate);
			} else {
				startRemindText = getTimeString(startMinutes, R.string.beyond);
			}
			
		}
		
		mStartRemindValue.setText(startRemindText);
		
		// 更新逾期提醒的显示状态
		boolean isDelayChecked = PrefUtils.getBooleanPreferences(
				this, "cmt_prefs",
				TaskAlarmManager.getRemindSwitchKey(2),
				false);
		long delayTime = PrefUtils.getLongPreferences(
				this, "cmt_prefs",
				TaskAlarmManager.getRemindTimeKey(2),
				0L);
		int delayMinutes = (int) (delayTime / 1000 / 60);
		String delayRemindText = getResources().getString(R.string.closed);
		if (isDelayChecked) {
			if (delayMinutes == 0) {
				delayRemindText = getResources().getString(R.string.alert_immediate);
			} else {
				delayRemindText = getTimeString(delayMinutes, R.string.beyond);
			}
		}
		
		mDelayRemindValue.setText(delayRemindText);
		
		// 更新在途提醒的显示状态
		boolean isTaskChecked = PrefUtils.getBooleanPreferences(
				this, "cmt_prefs",
				TaskAlarmManager.getRemindSwitchKey(3),
				false);
		long taskTime = PrefUtils.getLongPreferences(
				this, "cmt_prefs",
				TaskAlarmManager.getRemindTimeKey(3),
				0L);
		int taskMinutes = (int) (taskTime / 1000 / 60);
		String taskRemindText = getResources().getString(R.string.closed);
		// Unlike the other two types there is no immediate case, so zero minutes is shown through
		// getTimeString as "0" plus the minute label.
		if (isTaskChecked) {
			taskRemindText = getTimeString(taskMinutes, R.string.interval);
		}
		
		mTaskRemindValue.setText(taskRemindText);
		
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.event_templet:
		    startActivity(EventTempletActivity.class);
			break;
		case R.id.task_map:
			showTaskMapConfigDialog();
			break;
		case R.id.start_alert:
			// The "type" extra tells AlertTimeSelectActivity which reminder to edit; the result is
			// read back in onResume.
			Intent intentStart = new Intent(this, AlertTimeSelectActivity.class);
			intentStart.putExtra("type", 1);
			startActivity(intentStart);
			break;
		case R.id.delay_alert:
			Intent intentDelay = new Intent(this, AlertTimeSelectActivity.class);
			intentDelay.putExtra("type", 2);
			startActivity(intentDelay);
			break;
		case R.id.task_alert:
			Intent intentTask = new Intent(this, AlertTimeSelectActivity.class);
			intentTask.putExtra("type", 3);
			startActivity(intentTask);
			break;
		case R.id.clear_data:
		    clearData();
			break;
		case R.id.logout:
		    showLogoutDialog();
			break;
		case R.id.feedback:
			startActivity(FeedBackActivity.class);
			break;

		default:
			break;
		}
	}
	
	private void updateTaskMapText() {
		TextView taskMap = (TextView) findViewById(R.id.task_map_type);
		// Defaults to TASK_MAP_TYPE_ALLOW when nothing is stored for this user.
		int taskMapType = PrefUtils.getIntPreferences(this, "cmt_prefs",
				getMapConfigKey(), TASK_MAP_TYPE_ALLOW);
		String text = null;
		switch (taskMapType) {
		case TASK_MAP_TYPE_CLOSED:
			text = getResources().getString(R.string.closed);
			break;
		case TASK_MAP_TYPE_ALLOW:
			text = getResources().getString(R.string.task_map_allow);
			break;
		case TASK_MAP_TYPE_FIRST:
			text = getResources().getString(R.string.task_map_first);
			break;
		}
		// A stored value outside 0 to 2 matches no case, so text stays null.
		taskMap.setText(text);
	}
	
	private void showTaskMapConfigDialog(){
		final CustomAlertDialog dialog;
		View view = LayoutInflater.from(this).inflate(R.layout.event_type_element_selector, null);
		final ListView lv = (ListView) view;
		// Insertion order matters: positions 0, 1 and 2 are saved as the map type and must line up
		// with the TASK_MAP_TYPE constants.
		List<String> eventTypeList = new ArrayList<String>();
		eventTypeList.add(getResources().getString(R.string.closed));
		eventTypeList.add(getResources().getString(R.string.task_map_allow));
		eventTypeList.add(getResources().getString(R.string.task_map_first));
		lv.setAdapter(new ElementSelectorAdapter(this, eventTypeList));
		dialog = AlertDialogManager.showSelectorDialog(this, eventTypeList, R.string.task_map,lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// The list position is saved as the map type, then the label is refreshed at once,
				// because onResume does not run while the dialog is open.
				PrefUtils.setIntPreferences(SettingActivity.this, "cmt_prefs", 
						getMapConfigKey(), position);
				updateTaskMapText();
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * The key depends on the logged-in user id, so each account keeps its own map setting.
	 */
	public static String getMapConfigKey(){
		return Utility.getUserId() + PREF_INT_TASK_MAP_TYPE;
	}

	/**
	 * Builds the label from the type prefix, then hours, then leftover minutes. 90 gives prefix +
	 * hour_label(1) + "30" + minute. 60 gives prefix + hour_label(1) only. 45 gives prefix + "45"
	 * + minute. 0 gives prefix + "0" + minute.
	 */
	private String getTimeString(int minutes, int typeResId) {

		String timeString = null;
		int min = minutes % 60;
		int hours = minutes / 60;
		timeString = getResources().getString(typeResId);
		
		if (hours > 0) {
			timeString += getResources().getString(R.string.hour_label, hours);
		} else {
			// This branch adds text only when the total is zero minutes, because any positive
			// total below an hour is handled by the min > 0 check below.
			if (min == 0) {
				timeString += min + getResources().getString(R.string.minute);
			}
		}
			
		if (min > 0) {
			timeString += min + getResources().getString(R.string.minute);
		}
		
		return timeString;
	}
	
	/**
	 * Refreshes both labels here and not in onCreate, so values changed in other screens appear
	 * when the user comes back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		updateAlertText();
		updateTaskMapText();
	}
	
	/**
	 * Runs only after the user confirms. The image disk cache is cleared right away on the UI
	 * thread, and the database work is handed to clearDataBackgroud.
	 */
	private void clearData() {
	    
	    AlertDialogManager.showConfirmDialog(this, R.string.clear_data_hint, 
	            null, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
                UmengUtils.eventStatistics(SettingActivity.this, "clear_history");
                ImageLoader.getInstance().clearDiscCache();
                clearDataBackgroud();
                
            }
        }, Gravity.START);
	    
	}

	private void clearDataBackgroud(){
	
		// The loading dialog is only shown when the activity is still alive, because showing a
		// dialog on a finishing activity can fail.
		mDialog = Utility.createLoadingDialog(this,
				getString(R.string.deleting), false);
		if (!isFinishing() && null != mDialog) {
			mDialog.show();
		}
		DBAsyncTask<Void> dbTask = new DBAsyncTask<Void>(new DBAsyncTask.IDBAsync<Void>() {

			@Override
			public Void execute() {	
				try {
					// The open version keeps request groups rather than task info, so a different
					// table set is pruned with the same 30-day limit.
					if (Utility.isOpenVersion(SettingActivity.this)) {
						
						OrmDBUtil.clearRequestGroupInDays(mOrmDBHelper, CLEAR_DATA_DAYS);
					
					} else {
					
						OrmDBUtil.clearTaskInfoInDays(mOrmDBHelper, CLEAR_DATA_DAYS);
					
					}
				} catch (SQLException e) {
					LogUtils.e(TAG, "got SQLException when clear task in days", e);
				}
				return null;
			}

			@Override
			public void executeFinish(Void result) {
				
				if (null != mDialog) {
				    
					mDialog.dismiss();
				
				}
				
				// RESULT_OK tells the calling activity that stored data was cleared.
				setResult(RESULT_OK);
				final Dialog hintDialog = AlertDialogManager
				        .showFinishDialog(SettingActivity.this,
				                getString(R.string.clear_data_over));
		        // The completion hint closes itself after 3000 ms; cancel is called from the
		        // Timer's own thread, not the UI thread.
		        Timer time = new Timer();
		        time.schedule(new TimerTask() {
		            
		            @Override
		            public void run() {
		                
		                hintDialog.cancel();
		            
		                }
		        }, 3000);
				
			}
		});
		dbTask.execute();
	}
	
    private void showLogoutDialog() {
        
        AlertDialogManager.showConfirmDialog(this, R.string.are_you_sure_to_logout,
                null, new DialogInterface.OnClickListener() {
        
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Connectivity is checked before logout so the user gets an immediate
                        // toast instead of a failed request.
                        if (NetWorkDetectionUtils.isNetworkConnected(SettingActivity.this)) {
                            
                            logout();
                        
                        } else {
                        
                            Utility.showCustomerToast(SettingActivity.this,
                                    getString(R.string.not_connected));
                        
                        }
                        
                    }
        });
    }

	private void logout() {
	    
		// This replaces any earlier loading dialog in mDialog; the callbacks below dismiss it on
		// every result path.
		mDialog = Utility.createLoadingDialog(this, getString(R.string.logouting), false);
		if (!isFinishing() && null != mDialog) {	
			mDialog.show();
		}

		UserLogoutEntity entity = new UserLogoutEntity();
		String imei = Utility.getImei(this);
		// An empty IMEI is sent as null rather than as an empty string.
		if (TextUtils.isEmpty(imei)) {
			imei = null;
		}
		entity.setImei(imei);
		String data;
		try {
			data = JsonUtils.toString(entity);
			RequestUtils.userLogout(this, data, new BaseAsyncHttpHandler() {

				@Override
				public void onExtSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// Nothing is done once the activity is finishing, since the screen is already
					// going away.
					if (isFinishing()) {
						return;
					}
					if (null != responseBody) {
						resolveLogoutData(new String(responseBody));
					} else {
						showLoginErrorToast(R.string.logout_fail);
					}
					
				}

				@Override
				public void onExtFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// Any transport failure is reported as a bad network, whatever the status
					// code.
					showLoginErrorToast(R.string.login_bad_net);
					
				}
			});
		} catch (IOException e) {
			LogUtils.e(TAG, "got Exception where logout", e);
			showLoginErrorToast(R.string.logout_fail);
		}

	}
	
	/**
	 * Only a parsed response with code 0 counts as success. Push delivery and app services are
	 * stopped before the user data is cleared, so they do not keep running for a logged-out user.
	 * Anything else, including a parse error, shows the logout-failure toast.
	 */
	private void resolveLogoutData(String data) {

		try {
		    
			CheckResponseEntity ce = JsonUtils.parse(data, CheckResponseEntity.class);
			if (null != ce && ce.getCode() == 0) {
				
				PushManager.stopWork(SettingActivity.this);
				Utility.stopServices();
				clearLoginData();
				if (mDialog != null) {
				    
					mDialog.dismiss();
					mDialog = null;
				
				}
			
			} else {
			
				showLoginErrorToast(R.string.logout_fail);
			
			}
		} catch (IOException e) {
		
			showLoginErrorToast(R.string.logout_fail);
		
		}
	}
	
	/**
	 * Dismisses and clears mDialog before showing the toast, so onDestroy does not dismiss the
	 * same dialog again.
	 */
	private void showLoginErrorToast(int id) {
	    
		if (mDialog != null) {
		    
			mDialog.dismiss();
			mDialog = null;
		
		}
		
		Utility.showCustomerToast(SettingActivity.this, getString(id));
	
	}
	
	/**
	 * User data is cleared first, then the default back behaviour closes this screen.
	 */
	private void clearLoginData() {

		Utility.clearUserData();		
		// Calls the superclass back handling directly, so any back handling overridden in this
		// class hierarchy is bypassed.
		super.onBackPressed();
	
	}
	
    @Override
    protected void onDestroy() {
        
        super.onDestroy();
        // Dismisses a loading dialog still shown when the activity is destroyed, for example if a
        // request is still running.
        if (mDialog != null) {
            
            mDialog.dismiss();
            mDialog = null;
        
        }
        
    }
	
}
