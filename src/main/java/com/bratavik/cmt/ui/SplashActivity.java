/*
 * Runs the launch screen. It fades in the logo, then chains server calls: application config,
 * version check, task status config and project event config. Each step starts the next from its
 * response handler, and the chain ends by routing to login, the main screen or a data-upgrade
 * screen. Most failures fall through to startActivity(), which picks a destination from the stored
 * user and the saved-config preference, or shows a retry dialog. When the version check reports an
 * upgrade, the chain pauses on an update panel; the APK download reports through MyDownAppListener
 * into mHandler, which drives the progress bar, error texts and installer launch.
 */
package com.bratavik.cmt.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratavik.cmt.CmtApplication;
import com.bratavik.cmt.R;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.downapp.DownloadAppListener;
import com.bratavik.cmt.downapp.FileDownloader;
import com.bratavik.cmt.entity.AppConfigEntity;
import com.bratavik.cmt.entity.BaseConfigEntity;
import com.bratavik.cmt.entity.CheckResponseEntity;
import com.bratavik.cmt.entity.CheckUpdateEntity;
import com.bratavik.cmt.entity.CheckUpdateResponseEntity;
import com.bratavik.cmt.entity.EventConfigEntity;
import com.bratavik.cmt.entity.ProjectEventConfigEntity;
import com.bratavik.cmt.entity.ProjectEventConfigResponseEntity;
import com.bratavik.cmt.entity.TaskConfigResponseEntity;
import com.bratavik.cmt.entity.UserInfoEntity;
import com.bratavik.cmt.net.Urls;
import com.bratavik.cmt.util.ConfigsUtil;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.EventConfigManager;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.NetWorkDetectionUtils;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.SaveTaskUtil;
import com.bratavik.cmt.util.ThemeManager;
import com.bratavik.cmt.util.TimeUtils;
import com.bratavik.cmt.util.UmengUtils;
import com.bratavik.cmt.util.Utility;
import com.bratavik.cmt.view.CustomAlertDialog;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * 加载页面，主要还是用于显示app logo以及加载数据显示过渡页面。加载数据主要分为以下几步： 1)
 * 通过appKey，获取应用相关配置信息 2) 检测当前应用版本号等信息与server端是否一致，如果不一致提示升级
 * 3) 如果已经登录，获取任务配置信息及事件配置数据
 */
public class SplashActivity extends OrmLiteBaseActivity<OrmDBHelper>
{

	/** TAG，用于调试跟踪代码 */
	private static final String TAG = "SplashActivity";

	/** 初始化进度条 */
	private static final int INIT_PROGRESS = 0;

	/** 百分比 */
	private static final int HUNDRED = 100;

	/** 获取数据成功 */
	private static final int GET_DATA_SUCCESS = 1;

	/** 加载过程中的提示 */
	private TextView mHint;

	/** LOGO设置，根据后台配置调整 */
	private ImageView mLogoImage;
	
	/** SharedPreferences中保存APP MD5的KEY */
	public static final String PREFS_KEY_APP_MD5 = "app_md5";
	
	/**
	 * Created anew for each download in download(). stopDownApp() and the exit button call exit()
	 * on it, and message 4 resets its recorded size before installing.
	 */
	private FileDownloader mDownloader;
	
	/**
	 * Request parameter names used only by loadAppConfig(): the server method name, the current
	 * time from TimeUtils and the app key.
	 */
	private static final String PARAM_METHOD = "method";
	
	private static final String PARAM_TIMESTAMP = "timestamp";
	
	private static final String PARAM_APP_KEY = "appkey";
	
	/** logo渐变的起始透明度 */
	private final float mStartTransparency = 0.1F;

	/** 设置一个时间变量，控制logo的渐变时间 */
	private final long mAnimationTime = 1500;

	/**
	 * Container that the logo fade animation is attached to in startAnimation().
	 */
	private LinearLayout mStartAnimation;

	/** 加载进度条 */
	private View mProgressBar;
	
	/** 本地是否存配置表 */
	public boolean mHasConfig = false;
	
	/** 请求超时时间 */
	private int mTimeOut;
	
	/**
	 * MIME type passed with the file URI in installApp() so the system opens the downloaded file
	 * as an Android package.
	 */
	private final static String TYPE_PACKAGE_ARCHIVE = "application/vnd.android.package-archive";
	
	/**
	 * Download progress bar. Its max is the file size from onDownStart, and its progress follows
	 * onDownloadSize through mHandler messages 2 and 6.
	 */
	private ProgressBar mDownloadProgress;
	
	/**
	 * Starts the APK download. It is hidden while downloading and shown again by showUpdateView()
	 * or after a download error.
	 */
	private Button mUpdateBtn;
	
	/**
	 * Upgrade note. showDownAppErrorInfo() also reuses it to show the download error text.
	 */
	private TextView mUpdateNtTv;
	
	/**
	 * Result of checkVersion(), null until that response parses. getForcible() == 1 turns the exit
	 * button into a quit action, and getNeedUpgrade() == 1 makes onResume restore the update
	 * panel.
	 */
	private CheckUpdateEntity mCheckUpdateEntity; 
	
	/**
	 * Database helper taken in onCreate and passed to ConfigsUtil when the task status config is
	 * saved.
	 */
	private OrmDBHelper mHelper;
	
	/** 是否需要更新 */
	private boolean mIsUpgrade;

	/** 登录信息 */
	private UserInfoEntity mUserInfoEntity;
	
	/**
	 * Read by every routing branch: when true, the user is sent to login even if a stored user
	 * exists.
	 */
	private boolean mIsLoginTimeOut = false;
	
	/**
	 * Second update-panel action. showUpdateView() labels it as quitting the app for a forced
	 * upgrade and as not-now otherwise.
	 */
	private TextView mExitAppTv;
	
	/**
	 * Row that holds the download progress. It is visible only while a download runs.
	 */
	private LinearLayout mShowDownProgressLin;
	
	/** 是否正在下载APP */
	private boolean mIsDownIng;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		mHelper = getHelper();
		// initView must run before setListener and initData, because both use the views. initData
		// sets mTimeOut before loadAppConfig sends the first request with it.
		initView();
		setListener();
		initData();
		startAnimation();
		loadAppConfig();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Paired with startViewStatistics in onResume.
		UmengUtils.finishViewStatistics(this);
	}
	

	private void initData()
	{
		// Shows the server-configured logo when a base config is stored; otherwise shows the
		// bundled logo.
		BaseConfigEntity configEntity = EntityManager.getBaseConfig(this);
		if (configEntity != null)
		{
			ImageLoader.getInstance().displayImage(configEntity.getAppLogo(),
			        mLogoImage, CmtApplication.getLogoOptions());
		}
		else
		{
			mLogoImage.setImageResource(R.drawable.app_logo);
		}

		// A null user here later sends the user to login. The saved-config flag key includes the
		// org root, so each org root has its own flag.
		mUserInfoEntity = EntityManager.getUser(this);
		mHasConfig = PrefUtils.getBooleanPreferences(this, "cmt_prefs",
		        "save_task_status_success" + EntityManager.getOrgRoot(this), false);
		// With saved config, every request gets a timeout of 2000, so a slow server soon falls
		// back to offline routing. A first run waits 10000, because startActivity() can only show
		// the retry dialog when neither a user nor a config exists.
		if (mHasConfig)
		{
			mTimeOut = 2000;
		}
		else
		{
			mTimeOut = 10000;
		}
	}

	private void initView()
	{
		mStartAnimation = (LinearLayout) findViewById(R.id.start_animation);
		mProgressBar = findViewById(R.id.progress_bar);
		// The hint text view sits inside the progress bar layout, so it is looked up there.
		mHint = (TextView) mProgressBar.findViewById(R.id.bar_text);
		mHint.setText(getResources().getString(R.string.splash_init_data));
		mDownloadProgress = (ProgressBar) findViewById(R.id.downloadProgress);
		mLogoImage = (ImageView) findViewById(R.id.splash_logo);
		mUpdateBtn = (Button) findViewById(R.id.splash_update);
		mUpdateNtTv = (TextView) findViewById(R.id.splash_update_nt);
		mExitAppTv = (TextView) findViewById(R.id.splash_exit_app);
		mShowDownProgressLin = (LinearLayout) findViewById(R.id.splash_downing_lin);
	}
	
	private void downloadApk()
	{
		// Without a network, no download starts; message 5 shows the network error text and brings
		// the update button back.
		if(!NetWorkDetectionUtils.isNetworkConnected(this))
		{
			mHandler.sendEmptyMessage(5);
		}
		else
		{
			// Swaps the update button and note for the progress row, reset to zero, before the
			// download begins.
			mUpdateBtn.setVisibility(View.GONE);
			mUpdateNtTv.setVisibility(View.GONE);
			mDownloadProgress.setProgress(INIT_PROGRESS);
			mShowDownProgressLin.setVisibility(View.VISIBLE);
			// Uses the download URL from the last version check response.
			download(mCheckUpdateEntity.getDownloadUrl());
		}
	}
	
	private void setListener()
	{
		mUpdateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View v)
            {
				// Hides the exit option once a download is started from the panel.
				mExitAppTv.setVisibility(View.GONE);
				downloadApk();
            }});
		
		mExitAppTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
            public void onClick(View v)
            {
				// Exit cancels any running download, then shows the panel again. A forced upgrade
				// (getForcible() == 1) closes the activity; otherwise the user is asked again
				// through showUpgradeHintDialog().
				hiddenUpdateView();
				if(mDownloader != null)
				{
					mDownloader.exit();
				}
				if(mCheckUpdateEntity != null)
				{
					showUpdateView();
					if(mCheckUpdateEntity.getForcible() == 1)
					{
						finish();
					}else
					{
						showUpgradeHintDialog();
					}
				}
            }
		});
	}
	
	/**
	 * 弹出升级提示
	 */
	private void showUpgradeHintDialog()
	{
		if (!isFinishing())
		{
			mProgressBar.setVisibility(View.GONE);
			CustomAlertDialog dialog = new CustomAlertDialog(this);
			// The dialog cannot be dismissed, so the user must pick not-now or update-now.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setLeftText(R.string.not_update);
			dialog.setRightText(R.string.update_now);
			dialog.setTitle(R.string.sweet_hint);
			dialog.setMessage(R.string.upgrade_hint_msg);
			dialog.setOnLeftListener(new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Not-now resumes the launch chain where checkVersion stopped it. Without a
					// usable user it goes to login; otherwise it fetches task config, with the
					// loading bar shown again.
					hiddenUpdateView();
					if(mUserInfoEntity == null || mIsLoginTimeOut) //请先登录
					{
						startLoginActivity();
					}
					else{                 				//已经登录，获取任务配置
						mProgressBar.setVisibility(View.VISIBLE);
						getTaskConfig();
					}
				}
			});
			dialog.setOnRightListener(new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Update-now behaves the same as the update button.
					mExitAppTv.setVisibility(View.GONE);
					downloadApk();
				}
			});
			if (!isFinishing() && dialog != null)
			{
				dialog.show();
			}
		}
	}
	
	private void hiddenUpdateView()
	{
		// Hides the whole update panel, including the download progress row.
		mShowDownProgressLin.setVisibility(View.GONE);
		mUpdateBtn.setVisibility(View.GONE);
		mUpdateNtTv.setVisibility(View.GONE);
		mExitAppTv.setVisibility(View.GONE);
	}
	
	private void showUpdateView()
	{
		// Shows the upgrade panel; the exit label depends on whether the upgrade is forced.
		mUpdateBtn.setVisibility(View.VISIBLE);
		mUpdateNtTv.setVisibility(View.VISIBLE);
		mExitAppTv.setVisibility(View.VISIBLE);
		if(mCheckUpdateEntity != null)
		{
			if(mCheckUpdateEntity.getForcible() == 1)
			{
				mExitAppTv.setText(getString(R.string.logged_out_app));
			}else
			{
				mExitAppTv.setText(getString(R.string.not_update));
			}
		}
	}
	
	/**
	 * Logo 开始动画处理
	 */
	private void startAnimation()
	{
		// Fades the logo container from alpha 0.1 to fully opaque over 1500 ms. The listener is
		// empty, so loading does not wait for the animation to end.
		AlphaAnimation alpha = new AlphaAnimation(mStartTransparency, 1.0F);
		alpha.setDuration(mAnimationTime);
		alpha.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			@Override
			public void onAnimationEnd(Animation animation)
			{
			}
		});
		mStartAnimation.setAnimation(alpha);
	}
	
	/**
	 * 加载后台配置数据
	 */
	private void loadAppConfig()
	{
		// First step of the launch chain; the bar stays visible until routing or a dialog replaces
		// it.
		mProgressBar.setVisibility(View.VISIBLE);
		try
		{
        	RequestParams params = new RequestParams();
        	params.put(PARAM_METHOD, "mop.applicationinfo.getConfigByID");
        	params.put(PARAM_TIMESTAMP, TimeUtils.getTime());
        	params.put(PARAM_APP_KEY, "YOUR_APP_KEY");
        	RequestUtils.post(this, Urls.getBaseMopUrl(), mTimeOut,
                    params, new AsyncHttpResponseHandler()
                    {
						@Override
						public void onFailure(int statusCode,
								Header[] headers, byte[] responseBody,
								Throwable error)
						{
							// On failure the version check is skipped. startActivity() routes from
							// the stored user and config, so a returning user can still get in
							// without the server.
							mIsUpgrade = false;
	    					startActivity();
						}

						@Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response)
                        {
							// Responses can arrive after the user has left; a finishing activity
							// ignores them.
							if(!isFinishing())
							{
								if (null != response)
		                        {
		                            String responseText = new String(response);
		                            // resolveConfigData always moves on to checkVersion, even when
		                            // parsing fails.
		                            resolveConfigData(responseText);
		                        }
		                        else
		                        {
		                        	// An empty body skips straight to routing, the same as a
		                        	// failure.
		                        	startActivity();
		                        }
							}
						}

						@Override
						public void onFinish()
						{
							super.onFinish();
						}
                    });
		}
		catch (Exception e)
		{
			// Only errors thrown while building or sending the request land here; the chain then
			// stops, with the loading bar still shown.
			LogUtils.e(TAG, e.toString());
		}
	}
	
	/**
     * 解析后台数据
     *
     * @param responseData 待解析的json字符串
     */
    private void resolveConfigData(String responseData)
    {
        AppConfigEntity configEntity;
        try
        {
            // Only a parsed response with code 0 replaces the in-memory app config and the raw
            // JSON kept in preferences. Any other result leaves the earlier stored copy in place.
            configEntity = JsonUtils.parse(responseData, AppConfigEntity.class);
            if (configEntity != null && configEntity.getCode() == 0)
            {
                EntityManager.setAppConfig(configEntity.getAppConfig());
                // 保存json字符串
                PrefUtils.setStringPreferences(SplashActivity.this, "cmt_prefs",
                        "key_app_config_json", responseData);
            }
        }
        catch (JsonParseException e)
        {
            LogUtils.e(TAG, "got JsonParseException when parse AppConfigEntity data", e);
        }
        catch (JsonMappingException e)
        {
            LogUtils.e(TAG, "got JsonMappingException when parse AppConfigEntity data", e);
        }
        catch (IOException e)
        {
            LogUtils.e(TAG, "got IOException when parse AppConfigEntity data", e);
        }
		// Placed after the try block, so a bad config response never blocks the version check.
		checkVersion();
    }
    
    /**
	 * 检查版本
	 */
	private void checkVersion()
	{
		RequestUtils.checkVersion(this, mTimeOut, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				if(isFinishing())
				{
					return;
				}
				// Parse errors here, like HTTP failures below, continue as if no upgrade were
				// needed.
				String response = new String(responseBody);
				try
				{
					CheckUpdateResponseEntity responseEntity = JsonUtils.parse(response,
					        CheckUpdateResponseEntity.class);
					mCheckUpdateEntity = responseEntity.getData();

					// getNeedUpgrade() == 1 stops the chain here. The loading bar is hidden and
					// the expected APK MD5 is stored under PREFS_KEY_APP_MD5. The chain resumes
					// only through the exit or not-now actions.
					if (mCheckUpdateEntity != null && mCheckUpdateEntity.getNeedUpgrade() == 1)
					{
						mProgressBar.setVisibility(View.GONE);
						//保存md5
						PrefUtils.setStringPreferences(SplashActivity.this, "cmt_prefs",
				                PREFS_KEY_APP_MD5, mCheckUpdateEntity.getMd5());
						showUpdateView();
					}
					else
					{
						// No upgrade, or no data in the response, moves on to login or task
						// config.
						startLoginOrGetTaskConfig();
					}
				}
				catch (IOException e)
				{
					LogUtils.e(TAG, "got IOException when parse CheckUpdateResponseEntity", e);
					startLoginOrGetTaskConfig();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				startLoginOrGetTaskConfig();
			}
		});
	}

	private void startLoginOrGetTaskConfig()
	{
		// Same test as the not-now button: without a stored user, or after a login timeout, the
		// user must log in before any config is fetched.
		if (mUserInfoEntity == null || mIsLoginTimeOut) //请先登录
		{
			startLoginActivity();
		}
		else{                 				//已经登录，获取任务配置
			getTaskConfig();
		}
	}

	/**
	 * 获取任务配置信息
	 */
    private void getTaskConfig()
    {
        RequestUtils.getTaskConfig(this, mTimeOut, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response)
            {
            	if(isFinishing())
            	{
            		return;
            	}
                String resJsonString = new String(response);
				TaskConfigResponseEntity configDataEntity = null;
				try
				{
					// The body is read twice: as CheckResponseEntity for its code and as
					// TaskConfigResponseEntity for its data. Code 25 clears user data and closes
					// the activity without routing anywhere.
					CheckResponseEntity responseEntity = JsonUtils.parse(resJsonString, CheckResponseEntity.class);
				    configDataEntity = JsonUtils.parse(resJsonString, TaskConfigResponseEntity.class);
				    if (responseEntity.getCode() == 25)
				    {
				        invalidUser();
				        return;
				    }
				}
				catch (IOException e)
				{
				    // A parse error leaves configDataEntity null, so the next check skips saving
				    // and still moves on to event config.
				    LogUtils.e(TAG, "got IOException when parse CheckResponseEntity", e);
				}

				// Either way, GET_DATA_SUCCESS reaches handler, which fetches the event config.
				// When data exists, the message is sent only after ConfigsUtil reports that the
				// save has finished.
				if (configDataEntity == null || configDataEntity.getData() == null)
				{
					SplashActivity.this.handler.sendEmptyMessage(GET_DATA_SUCCESS);
					return;
				}

				// The save goes through mHelper; only its finished callback continues the chain.
				ConfigsUtil.saveTaskStatusConfig(SplashActivity.this, configDataEntity.getData(),
				        mHelper, new SaveTaskUtil.OnConfigSaveFinishedListener()
				        {
					        @Override
					        public void onSaveFinish(Object obj)
					        {
					        	SplashActivity.this.handler.sendEmptyMessage(GET_DATA_SUCCESS);
					        }
					    });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
            	// Failure routes the same way as a config failure, using whatever was saved
            	// earlier.
            	mIsUpgrade = false;
            	startActivity();
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
            }
        });
    }
    
    private void download(final String url_download) {
        // The APK is saved under cmt/app on external storage. If storage is not mounted, nothing
        // is downloaded and message 7 shows the storage error.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        	mIsDownIng = true;
            String path = Environment.getExternalStorageDirectory()+"/cmt/app";// 保存文件路径
            File savDir = new File(path);// 文件
            // 新启进程或线程下载apk。
            mDownloader = new FileDownloader(this, url_download, savDir);
            mDownloader.download(new MyDownAppListener());
        } else {
        	stopDownApp();
        	mIsDownIng = false;
            mHandler.sendEmptyMessage(7);
        }
    }
    
    private void stopDownApp()
    {
    	// Also called from onDestroy, so leaving the activity asks the downloader to exit.
    	if(mDownloader != null)
		{
			mDownloader.exit();
		}
		if(mHandler != null)
		{
			mHandler.removeCallbacks(null);
		}
    }
    
    private void showDownAppErrorInfo(int errorCode)
    {
    	// errorCode is a string resource id. It is shown both as a toast and in the note view, and
    	// the update button comes back so the user can retry.
    	Utility.showCustomerToast(this, getString(errorCode));
    	stopDownApp();
    	mDownloadProgress.setProgress(INIT_PROGRESS);
		mShowDownProgressLin.setVisibility(View.GONE);
		mUpdateNtTv.setVisibility(View.VISIBLE);
		mUpdateNtTv.setText(errorCode);
		mUpdateBtn.setVisibility(View.VISIBLE);
    }
    
    /**
     * Maps downloader callbacks to mHandler codes: 2 start with the size in arg1, 6 progress in
     * arg1, 4 finished with the path in obj, 3 paused, and 5, 7, 8, 10, 11 and 12 for errors.
     */
    class MyDownAppListener implements DownloadAppListener{

		@Override
		public void onDownError(int code) {
			// Error codes without a case are ignored, and the progress row stays as it is.
			switch(code)
			{
				case ERROR_NETWORK:
				{
					mHandler.sendEmptyMessage(5);
					break;
				}
				case ERROR_NO_SDCARD:
				{
					mHandler.sendEmptyMessage(7);
					break;
				}
				case ERROR_FILE_NOT_EXIST:
				{
					mHandler.sendEmptyMessage(8);
					break;
				}
				case ERROR_SDCARD_BAD:
				{
					mHandler.sendEmptyMessage(10);
					break;
				}
				case ERROR_FILE_BAD:
				{
					mHandler.sendEmptyMessage(11);
					break;
				}
				case ERROR_SAVED_FILE_NOT_EXIST:
				{
					mHandler.sendEmptyMessage(12);
					break;
				}
				default:
					break;
			}
		}

		@Override
		public void onDownFinish(String downloadFile) 
		{
			// Clearing mIsDownIng lets onResume show the update panel again, for example when the
			// user returns from the installer without installing.
			mIsDownIng = false;
			Message msg = new Message();
			msg.what = 4;
			msg.obj = downloadFile;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onDownPause(int completeSize) 
		{
			mIsDownIng = false;
			mHandler.sendEmptyMessage(3);
		}

		@Override
		public void onDownloadSize(int downloadSize) 
		{
			Message msg = new Message();
			msg.what = 6;
			// arg1 carries the running size. With a size of 2000 from onDownStart, a value of 500
			// draws the bar a quarter full.
			msg.arg1 = downloadSize;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onDownStart(int fileSize) 
		{
			// Marks a download as running, so onResume does not bring back the update panel over
			// the progress row.
			mIsDownIng = true;
			Message msg = new Message();
			msg.arg1 = fileSize;
			msg.what = 2;
			mHandler.sendMessage(msg);
		}
    	
    }
    
    /**
     * The handler is created along with the activity on its thread, so handleMessage runs there
     * and may change views. Download callbacks only post messages to it.
     */
    Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case 2:
				{
					initProgress(msg.arg1);
					break;
				}
				case 4:
				{
					// Clears the downloader's recorded size before handing the file to the
					// installer, so the next download starts from zero.
					mDownloader.resetDownLoadSize();// 将上次下载记录清0
					installApp(msg.obj.toString());
					break;
				}
				case 5:
				{
					// Error texts: 5 network, 7 missing storage, 8 and 12 the same missing-file
					// text, 10 bad storage, 11 bad file.
					showDownAppErrorInfo(R.string.update_down_error_content);
					break;
				}
				case 7:
				{
					showDownAppErrorInfo(R.string.update_down_bad_sdCard_content);
					break;
				}
				case 8:
				{
					showDownAppErrorInfo(R.string.update_down_file_not_exit);
					break;
				}
				case 10:
				{
					showDownAppErrorInfo(R.string.update_down_sdCard_bad);
					break;
				}
				case 11:
				{
					showDownAppErrorInfo(R.string.update_down_file_bad);
					break;
				}
				case 12:
				{
					showDownAppErrorInfo(R.string.update_down_file_not_exit);
					break;
				}
				case 6:
				{
					// arg1 from onDownloadSize is in the same unit as the max set by message 2.
					int position = msg.arg1;
					mDownloadProgress.setProgress(position);
					break;
				}
			}
		}
	};
    
    private void initProgress(int maxSize)
    { 
    	// The max is the total file size, so progress values are absolute sizes, not percentages.
    	mDownloadProgress.setMax(maxSize);
    	mDownloadProgress.setProgress(INIT_PROGRESS);
    	mDownloadProgress.setVisibility(View.VISIBLE);
    }
    
    
    /**
	 * 安装应用程序
	 * 
	 * @param file
	 *            文件路径
	 */
	private void installApp(String file)
	{
		if (mDownloadProgress != null)
		{
			mDownloadProgress.setVisibility(View.GONE);
		}
		File apkfile = new File(file);
		// If the file is missing, nothing happens beyond hiding the bar.
		if (apkfile.exists())
		{
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()), TYPE_PACKAGE_ARCHIVE);
			startActivity(i);
		}
	}
    
    /** 获取Event配置信息handler */
    Handler handler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg) 
    	{
    		super.handleMessage(msg);
    		// Receives GET_DATA_SUCCESS after task config and starts the event config request,
    		// unless the activity is finishing.
    		if (!isFinishing())
    		{
    			getEventConfigForProject();
    		}
    	};
    };
    
     /**
	 * 根据用户信息和本地配置表状态启动对应的Activity
	 */
	private void startActivity()
	{
		// A no-argument overload, separate from Activity.startActivity(Intent). It re-reads the
		// saved-config flag from preferences on each call, so routing uses the stored value. No
		// user and no config shows the retry dialog; a user with config opens main. Config without
		// a user, or a login timeout, opens login; a user without config gets the retry dialog.
		mHasConfig = PrefUtils.getBooleanPreferences(this, "cmt_prefs",
				"save_task_status_success"
				+ EntityManager.getOrgRoot(this), false);
		if(!isFinishing())
		{
			if (mUserInfoEntity == null && !mHasConfig)
			{
			    showNetworkInvalidDialog();
			}
			else if (mUserInfoEntity != null && mHasConfig)
			{
			    startMainActivity();
			}
			else if ((mUserInfoEntity == null && mHasConfig) || mIsLoginTimeOut)
			{
			    startLoginActivity();
			}
			else
			{
				showNetworkInvalidDialog();
			}
		}
	}
	
	/**
	 * 启动登录Activity
	 */
	private void startLoginActivity()
	{
		mLogoImage.setVisibility(View.INVISIBLE);
		Intent intent = null;
		// Until the upgrade flag is stored in the key_app_config_json preferences file, launch
		// goes through DataUpgradeActivity. ExtraLaunchActivity 2 tells it that login comes next;
		// startMainActivity passes 1 for the main screen.
		if (!PrefUtils.getBooleanPreferences(this, "key_app_config_json",
		        "KeyUpgradeVersionv3.4.4g7", false))
		{
		    intent = new Intent(this, DataUpgradeActivity.class);
		    intent.putExtra("ExtraLaunchActivity", 2);
		}
		else
		{
		    intent = new Intent(this, LoginActivity.class);
		}
		startActivity(intent);
		// No transition animation. finish() takes the splash off the back stack, so Back does not
		// return to it.
		overridePendingTransition(0, 0);
		finish();
	}
	
	/**
	 * 启动主Activity
	 */
	private void startMainActivity()
	{
		Intent intent = null;
		if (!PrefUtils.getBooleanPreferences(this, "key_app_config_json",
		        "KeyUpgradeVersionv3.4.4g7", false))
		{
		    intent = new Intent(this, DataUpgradeActivity.class);
		    intent.putExtra("ExtraLaunchActivity", 1);
		}
		else
		{
		    intent = new Intent(this, PersonalMainActivity.class);
		}
		startActivity(intent);
		// Closing the splash here keeps Back on the main screen from reopening the launch chain.
		finish();
	}
    
     /**
	 * 获取事件配置数据
	 */
	private void getEventConfigForProject()
	{
		RequestUtils.getProjectEventConfig(this, null,
		        EntityManager.getOrgRoot(this), mTimeOut, new AsyncHttpResponseHandler()
		        {

			        @Override
			        public void onSuccess(int statusCode, Header[] headers, byte[] response)
			        {
			        	if(isFinishing())
                		{
                			return;
                		}
                		boolean isSavedEventConfig = false;
			            String resJsonString = new String(response);
			            ProjectEventConfigResponseEntity configDataEntity;
			            try
			            {
			                configDataEntity = JsonUtils.parse(resJsonString,
			                        ProjectEventConfigResponseEntity.class);
			                // Code 25 clears user data and closes, the same as in getTaskConfig.
			                if (configDataEntity.getCode() == 25)
			                {
			                    invalidUser();
			                    return;
			                }
			                if (configDataEntity.getData() != null
			                        && configDataEntity.getData().getEventConfig() != null)
			                {
			                    List<ProjectEventConfigEntity> mProjectList = configDataEntity.getData()
			                            .getEventConfig();
			                    // All event config for the org root named in the response is
			                    // cleared before saving, so projects missing from this response
			                    // lose their old config.
			                    EventConfigManager.clearEventConfig(SplashActivity.this,
			                            configDataEntity.getData().getOrgRoot());
			                    for (ProjectEventConfigEntity projectEntity : mProjectList)
			                    {
			                    	List<EventConfigEntity> eventConfigs = projectEntity.getEventConfig();
			                        // Projects with null event lists are skipped, and
			                        // isSavedEventConfig becomes true once at least one project is
			                        // saved. For example, two projects where one has a null list
			                        // saves one project and routes on.
			                        if (eventConfigs != null)
			                        {
			                            EventConfigManager.saveProjectConfig(SplashActivity.this, projectEntity);
			                            isSavedEventConfig = true;
			                        }
			                    }
			                }
			                mHasConfig = true;
			            }
			            catch (IOException e)
			            {
			                Log.e(TAG, "catch IOException in getEventConfigForProject", e);
			            }
			            // An HTTP success that saved nothing, such as an empty list, null data or
			            // a parse error, shows the retry dialog instead of routing.
			            if (isSavedEventConfig)
			            {
			                startActivity();
			            }
			            else
			            {
							showNetworkInvalidDialog();
			            }
			        }

			        @Override
			        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			        {
			            // A network failure routes on stored data instead.
			            LogUtils.e(TAG, "failure network when get eventConfig", error);
			            startActivity();
			        }

			        @Override
			        public void onFinish()
			        {
			            super.onFinish();
			        }
		        });
	}
	
	  /**
     * 网络连接异常，弹出提示
     */
    private void showNetworkInvalidDialog()
    {
    	if (!isFinishing())
		{
			mProgressBar.setVisibility(View.GONE);
			CustomAlertDialog dialog = new CustomAlertDialog(this);
			dialog.setCancelable(false);
			dialog.setTitleVisibility(View.GONE);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setLeftText(R.string.splash_exit);
			dialog.setRightText(R.string.splash_try_again);
			dialog.setTitle(R.string.splash_init_data_title);
			dialog.setMessage(R.string.splash_init_data_fail_content);
			dialog.setOnRightListener(new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Retry restarts the chain: from checkVersion when mIsUpgrade is true,
					// otherwise from loadAppConfig.
					if(mIsUpgrade)
					{
						checkVersion();
					}
					else
					{
						loadAppConfig();
					}
				}
			});
			dialog.setOnLeftListener(new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Exit only closes the splash; nothing else is started.
					finish();
					System.gc();
				}
			});
			// The dialog background follows the day or night theme.
			dialog.setContentBackground(ThemeManager.getInstance(this).isDayModel() ? R.drawable.top_radius_bg_day
			        : R.drawable.top_radius_bg_night);
			if (!isFinishing() && dialog != null)
			{
				dialog.show();
			}
		}
    }
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops any download when the activity is destroyed.
		stopDownApp();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		UmengUtils.startViewStatistics(this);
		// Coming back to the screen with an upgrade pending and no download running restores the
		// update panel, with the progress row hidden.
		if(mCheckUpdateEntity != null && mCheckUpdateEntity.getNeedUpgrade() == 1 && !mIsDownIng)
		{
			showUpdateView();
			mShowDownProgressLin.setVisibility(View.GONE);
		}
	}
	/**
     * 用户无效，清除用户数据并关闭页面
     */
    private void invalidUser()
    {
        // Reached when a task or event config response has code 25; the activity closes without
        // routing.
        Utility.clearUserData();
        finish();
    }
}
