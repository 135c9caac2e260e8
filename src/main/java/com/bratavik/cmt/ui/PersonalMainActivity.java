/*
 * Hosts three tab pages (task list, discover and personal info) in a pager that cannot be swiped,
 * so a bottom radio group is the only way to switch tabs. The radio ids and the fragment list
 * share the same order, and a tab's position in that order is its page index. onCreate must build
 * the fragment list before the pager adapter and find the radio group before any intent is
 * checked. Incoming intents, activity results, back presses and refresh requests are all forwarded
 * to the task list fragment, which is fetched from the fragment manager by that index.
 */
package com.bratavik.cmt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.RadioGroup;

import com.baidu.android.pushservice.PushManager;
import com.bratavik.cmt.CmtApplication;
import com.bratavik.cmt.R;
import com.bratavik.cmt.services.CoreService;
import com.bratavik.cmt.services.RequestQueueService;
import com.bratavik.cmt.ui.fragments.TaskListFragment;
import com.bratavik.cmt.util.BaiduPushUtils;
import com.bratavik.cmt.util.LoadingDialogManager;
import com.bratavik.cmt.util.ThemeManager;
import com.bratavik.cmt.util.UmengUtils;
import com.bratavik.cmt.util.Utility;
import com.bratavik.cmt.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 主界面，包含底部切换按钮，任务列表，发现，个人信息
 * </pre>
 */
public class PersonalMainActivity extends FragmentActivity {
    @SuppressWarnings("unused")
    private static final String TAG = "MainActivity";

    public static final String EXTRA_BOOLEAN_SHOW_SEARCH = "isShowSearch";
    /** 包含的 Fragment 数量 */
    private static final int DEFAULT_VIEW_SIZE = 3;
    private static final int TASK_LIST_RADIO_ID = R.id.radio_task;

    private List<Fragment> mFragmentList = new ArrayList<Fragment>();

    private RadioGroup mRadioGroup;

    /**
     * Must stay in the same order as initFragmentList, because index i of this array selects page
     * i.
     */
    private int[] mRadioBtnId = new int[] {
            R.id.radio_task,
            R.id.radio_discover,
            R.id.radio_mine
    };
    private int mTaskListItem;

    private MyFragmentPagerAdapter mFragmentPagerAdapter;

    private CustomViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeManager.getInstance(this).getCurrentNoTitleTheme());
        setContentView(R.layout.activity_personal_main);
        CmtApplication.sApplication.addActivity(this);
        initData();
        initFragmentList();
        initView();
        checkIntentFlag(getIntent());
        checkResetTask(getIntent());
        startServices();
        Utility.showAdvertDialog(this);
        CmtApplication.sApplication.addActivity(this);
    }

    private void checkResetTask(Intent intent) {
        Fragment taskListFragment = getFragment(mTaskListItem);
        if(taskListFragment != null && taskListFragment instanceof TaskListFragment) {
            ((TaskListFragment)taskListFragment).checkIsResetTask(intent);
        }
    }


    /**
     * 获取任务列表页对应的位置
     *
     */
    private void initData() {
        // Finds the index of the task tab, which is 0 with the current array. That value is used
        // for every later getFragment lookup.
        for(int i = 0; i < mRadioBtnId.length; i++) {
            if(TASK_LIST_RADIO_ID == mRadioBtnId[i]) {
                mTaskListItem = i;
                break;
            }
        }
    }

    /**
     * 处理相应的intent，更新底部选项卡选中状态<br/>
     * 	注:根据Intent中需要处理的内容相应缩减或新增
     * @param intent
     *
     */
    private void checkIntentFlag(Intent intent) {
        boolean isFromPush = intent.getBooleanExtra("is_from_push", false);
        boolean isRefresh = intent.getBooleanExtra("needRefresh", false);
        boolean isShowSearch = intent.getBooleanExtra(EXTRA_BOOLEAN_SHOW_SEARCH, false);
        // Any one of these flags forces the task tab. Checking it fires the tab listener, which
        // also refreshes the tasks.
        if(isFromPush || isRefresh || isShowSearch) {
            if(mRadioGroup.getCheckedRadioButtonId() != TASK_LIST_RADIO_ID) {
                mRadioGroup.check(TASK_LIST_RADIO_ID);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CmtApplication.sApplication.setCurrentActivity(this);
        UmengUtils.setIsAutoStatistics(true);
        UmengUtils.startViewStatistics(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtils.finishViewStatistics(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new extras.
        setIntent(intent);
        checkIntentFlag(intent);
        Fragment fragment = getFragment(mTaskListItem);
        if(fragment != null && fragment instanceof TaskListFragment) {
            ((TaskListFragment)fragment).onNewIntent(intent);
        }
    }

    private void startServices() {
        Intent serviceIntent = new Intent(this, RequestQueueService.class);
        startService(serviceIntent);
        Intent coreIntent = new Intent(this, CoreService.class);
        startService(coreIntent);
        // Starts push registration with the api_key meta value read from the manifest.
        PushManager.startWork(getApplicationContext(),
                0,
                BaiduPushUtils.getMetaValue(this, "api_key"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the task list page gets activity results; the other tabs never see them.
        Fragment fragment = getFragment(mTaskListItem);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private Fragment getFragment(int item) {
        // Returns null until the fragment manager holds fragments. Otherwise it indexes the
        // manager's list by pager position, assuming that list follows the adapter order.
        if(getSupportFragmentManager().getFragments() != null
                && getSupportFragmentManager().getFragments().size() != 0) {
            return getSupportFragmentManager().getFragments().get(item);
        }
        return null;
    }

    private void initFragmentList() {
        TaskListFragment bareCar = TaskListFragment.newInstance();
        mFragmentList.add(bareCar);
        // The discover page is created with argument 1 in the open version and 0 otherwise.
        DiscoverFragment discoverFragment = DiscoverFragment.newInstance(Utility.isOpenVersion(this) ? 1 : 0);
        mFragmentList.add(discoverFragment);
        mFragmentList.add(PersonalInfoFragment.newInstance());
    }

    private void initView() {
        mRadioGroup = (RadioGroup) findViewById(R.id.radio_btn_group);
        mViewPager = (CustomViewPager) findViewById(R.id.main_fragment_viewpager);
        mViewPager.setOffscreenPageLimit(DEFAULT_VIEW_SIZE);
        mViewPager.setScrollable(false);
        mFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPager.setAdapter(mFragmentPagerAdapter);
        // Checked before the listener is attached, so the initial selection triggers no page
        // change or refresh.
        mRadioGroup.check(mRadioBtnId[mViewPager.getCurrentItem()]);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for(int i = 0; i < mRadioBtnId.length; i++) {
                    int id = mRadioBtnId[i];
                    // The checked id is read from the group, and its position picks the page.
                    // Choosing the task tab also sends the fragment a refresh intent.
                    if(group.getCheckedRadioButtonId() == id) {
                        mViewPager.setCurrentItem(i);
                        //手动点击底部导航栏中待任务按钮时
                        if (id == TASK_LIST_RADIO_ID) {
                            refreshTasks();
                        }
                        break;
                    }
                }
            }
        });
    }
    
    private void refreshTasks(){
        Intent intent = new Intent();
        // A fresh intent that carries only the refresh flag, handed to the same onNewIntent path
        // as real intents.
        intent.putExtra("isReFrashTask", true);
        Fragment fragment = getFragment(mTaskListItem);
        if (fragment != null && fragment instanceof TaskListFragment) {
            ((TaskListFragment)fragment).onNewIntent(intent);
        }
       
    }


    /** 底部导航栏对应页面的适配器 */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> mList;
        public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Fragment getItem(int arg0) {
            return mList.get(arg0);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any shared loading dialog before the activity is torn down.
        LoadingDialogManager.dismissLoading();
        super.onDestroy();
        CmtApplication.sApplication.removeActivity(this);
    }

    private static final int CLICK_TIME_INTERVAL = 2000;
    private long mExitTime;
    @Override
    public void onBackPressed() {
        // The task list may consume the back press itself, for example to close its own state,
        // before the exit logic runs.
        TaskListFragment listFragment = getTaskListFragment();
        if(listFragment != null && listFragment.isAdded()) {
            if(listFragment.onBackPressed(true)) {
                return;
            }
        }

        // Two presses within 2000 ms exit. For example, a press at t shows the toast, a press at
        // t+1500 exits, and a press at t+2500 shows the toast again.
        if (System.currentTimeMillis() - mExitTime > CLICK_TIME_INTERVAL) {
            Utility.showToast(this, R.string.press_again_to_exit);
            mExitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    public TaskListFragment getTaskListFragment(){
        Fragment fragment = getFragment(mTaskListItem);
        TaskListFragment listFragment = null;
        if(fragment != null && fragment instanceof TaskListFragment) {
            listFragment = ((TaskListFragment)fragment);
        }
        return listFragment;
    }

    /**
     * Hides or shows both the task list's nearby button and the bottom tab bar together.
     */
    public void setNearByBtnVisibility(int visibility) {
        TaskListFragment fragment = getTaskListFragment();
        if (fragment != null && fragment.isAdded()) {
            fragment.setNearByBtnVisibility(visibility);
        }
        mRadioGroup.setVisibility(visibility);
    }

    public void setIsMapShow(boolean isMapShow){
        TaskListFragment fragment = getTaskListFragment();
        if (fragment != null && fragment.isAdded()) {
            fragment.setIsMapShow(isMapShow);
        }
    }
}
