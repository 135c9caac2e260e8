/*
 * Upload queue screen with two pager pages, a task report fragment and a delay report fragment,
 * switched by a two-item control set as the custom title. The REPORT_TYPE extra picks the starting
 * page. EXTRA_BOOL_FROM_TASKDETAIL hides the right title button, which otherwise opens
 * TaskDetailsActivity. The KeyTaskId extra loads a TaskInfo from the database, and its code and id
 * are passed on when that button is tapped. A network-state receiver drives a reminder view and is
 * unregistered in onDestroy. Going back always returns RESULT_OK.
 */
package com.bratavik.cmt.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bratavik.cmt.R;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.receiver.NetBroadcastReceiver;
import com.bratavik.cmt.ui.fragments.MyDelayReportFragment;
import com.bratavik.cmt.ui.fragments.MyTaskReportFragment;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.ThemeManager;
import com.bratavik.cmt.view.CustomViewPager;
import com.bratavik.cmt.view.DoubleTabletView;
import com.bratavik.cmt.view.PagerTabGroupView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的上传列表, 包括未完成管理与延时运输管理
 * 
 *
 */
public class MyUploadQueueActivity extends BaseActivity implements
		PagerTabGroupView.IButtonSelectedListener {
	private static final String TAG = MyUploadQueueActivity.class.getName();
	private CustomViewPager mViewPager;
	private DoubleTabletView mTabletBtn;
	private RelativeLayout mReminder;
	private BroadcastReceiver mNetstatReceiver;

	private List<Fragment> mFragments;

	private TaskInfo mTaskInfo;

	public static final String REPORT_TYPE = "reportType";
	public static final String EXTRA_BOOL_FROM_TASKDETAIL = "startFromTaskDetail";
	private int mCurrentPosition = 0;

	/**
	 * These indices match the order in which initView adds the fragments.
	 */
	public static final int MY_TASK_REPORT_FRAGMENT = 0;
	public static final int MY_DELAY_REPORT_FRAGMENT = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(ThemeManager.getInstance(this).getCurrentNoTitleTheme());
		setContentView(R.layout.activity_my_upload_queue);
		initView();
		initData();
	}

	private void initData() {
		// A missing or empty id leaves mTaskInfo null, so getDisplayTaskCode and getDisplayTaskId
		// return null.
		String taskId = getIntent().getStringExtra("KeyTaskId");
		if (!TextUtils.isEmpty(taskId)) {
			try {
				mTaskInfo = OrmDBUtil.getTaskInfoById(mOrmDBHelper, taskId);
			} catch (SQLException e) {
				LogUtils.e(TAG, "got SQLException when getTaskInfoById", e);
			}
		}
	}
	
	@Override
	protected ActionBarActivity getContext() {
		return this;
	}

	private void initView() {
		// The right button starts hidden and is shown further down unless the screen was opened
		// from task details.
		setRightBtnVisibility(View.INVISIBLE);
		mViewPager = (CustomViewPager) findViewById(R.id.queue_view_pager);
		mFragments = new ArrayList<Fragment>();
		mFragments.add(new MyTaskReportFragment());
		mFragments.add(new MyDelayReportFragment());
		mViewPager.setAdapter(new FragmentPagerAdapter(
				getSupportFragmentManager(), mFragments));
		mViewPager.setOnPageChangeListener(new OnUploadQueuePageChangeListener());
		// Built in code and installed with setCustomTitleView at the end of this method; choosing
		// an item scrolls the pager smoothly to that page.
		mTabletBtn = new DoubleTabletView(this);
		mTabletBtn
				.setOnItemChangedListener(new DoubleTabletView.OnItemChangedListener() {

					@Override
					public void onItemChanged(int what) {
						mViewPager.setCurrentItem(what, true);
					}
				});
		mReminder = (RelativeLayout) findViewById(R.id.net_reminder);
		// The returned receiver is kept so onDestroy can unregister it.
		mNetstatReceiver = NetBroadcastReceiver.registerReceiver(MyUploadQueueActivity.this,
				mReminder);
		// Defaults to 0, the task report page.
		int reportStatus = getIntent().getIntExtra(REPORT_TYPE, 0);
		mViewPager.setCurrentItem(reportStatus);

		if (!getIntent().getBooleanExtra(EXTRA_BOOL_FROM_TASKDETAIL, false)) {
			setRightBtnVisibility(View.VISIBLE);
			setTitleRightBtnText(getString(R.string.trunk_detail));
		}
		setCustomTitleView(mTabletBtn);
	}

	@Override
	protected String getCurrentTitleName() {
		return getString(R.string.my_event);
	}

	@Override
	protected void titleLeftBtnOnClick() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK is set on every back path, including the left title button, which calls this
		// method.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected void titleRightBtnOnClick() {
		// 查看当前运输事件详情
		Intent intent = new Intent(MyUploadQueueActivity.this,
				TaskDetailsActivity.class);
		// These extras are null when no TaskInfo was loaded.
		intent.putExtra("taskCode", getDisplayTaskCode());
        intent.putExtra("KeyTaskId", getDisplayTaskId());
		intent.putExtra("taskStatus", getCurrentStatus());
		intent.putExtra("startFromUpload", true);
		startActivity(intent);
	}
	
	private int getCurrentStatus(){
		// The status is passed through unchanged from the incoming intent, defaulting to 0.
		return getIntent().getIntExtra("taskStatus", 0);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only when registerReceiver returned a receiver.
		if (mNetstatReceiver != null) {
			unregisterReceiver(mNetstatReceiver);
		}
	}

	public class FragmentPagerAdapter extends
			FragmentStatePagerAdapter {
		List<Fragment> mList;

		public FragmentPagerAdapter(FragmentManager fm,
				List<Fragment> list) {
			super(fm);
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public Fragment getItem(int arg0) {
			return mList.get(arg0);
		}
	}

	public class OnUploadQueuePageChangeListener implements
			ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeps the title control in step with the page reached by swiping.
			mTabletBtn.setItemSelected(arg0);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	@Override
	public void onButtonSelected(View containView, View selected,
			String newValue, String oldValue) {
		// The selected view's id is used directly as the page index.
		mViewPager.setCurrentItem(selected.getId());
	}
	
	public String getDisplayTaskCode(){
		return null == mTaskInfo ? null : mTaskInfo.getTaskCode();
	}
	
	public String getDisplayTaskId(){
		return null == mTaskInfo ? null : mTaskInfo.getTaskId();
	}
}
