/*
 * Message center with two tabs, a fine list and a message list, held as fragments in a custom view
 * pager that stays in sync with a tab group view. The "select" intent extra picks the starting
 * tab, both at creation and when a new intent arrives. Choosing a tab clears the matching local
 * notification, and applying an intent also resets the user's new-message preference flag. Tab
 * taps move the pager using the button view id as the page index, while swipes update the tab
 * selection. Umeng automatic statistics are turned off and page views are recorded by hand in
 * onResume and onPause.
 */
package com.bratavik.cmt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavik.cmt.CmtApplication;
import com.bratavik.cmt.R;
import com.bratavik.cmt.entity.UserInfoEntity;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.LocalNotificationUtils;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.util.ThemeManager;
import com.bratavik.cmt.util.UmengUtils;
import com.bratavik.cmt.view.CustomViewPager;
import com.bratavik.cmt.view.PagerTabGroupView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 * 
 */
public class MsgCenterActivity extends FragmentActivity implements PagerTabGroupView.IButtonSelectedListener,
        View.OnClickListener {
    private static final String TAG = "MsgCenterActivity";

    /**
     * Expected values are FINE_LIST_INDEX (0) or MSG_LIST_INDEX (1), which are also the pager
     * positions of the two fragments.
     */
    public static final String EXTRA_INT_SELECT = "select";
    public static final int FINE_LIST_INDEX = 0;
    public static final int MSG_LIST_INDEX = 1;
    private static final String ACTIVIT_TYPE = "ACTIVIT_TYPE";

    /**
     * Written to and read from the saved state bundle; in this class it is only set from that
     * bundle.
     */
    private int mCurrentIndex = 0;
    private CustomViewPager mViewPager;
    private View mMain;
    private PagerTabGroupView mGroupView;

    private final List<Fragment> mFragments = new ArrayList<Fragment>();

    /**
     * Registered on the pager in initViewPager; it reports whether the tab group is in the middle
     * of a change.
     */
    private final CustomViewPager.PagerScrollListener mMainOnTouchListener = new CustomViewPager.PagerScrollListener() {
        @Override
        public boolean scrollTo() {
            return mGroupView.isChanging();
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView, so the layout is inflated with the current
        // day or night no-title theme.
        setTheme(ThemeManager.getInstance(this).getCurrentNoTitleTheme());
        setContentView(R.layout.activity_msg_center);
        // With automatic statistics off, onResume and onPause record the page view themselves.
        UmengUtils.setIsAutoStatistics(false);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CmtApplication.sApplication.setCurrentActivity(this);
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
        // The running activity is reused for the new intent, so the tab choice and notification
        // clearing are applied again.
        initGroupSelect(intent);
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_name)).setText(R.string.msg_center);
        findViewById(R.id.title_left_btn).setOnClickListener(this);
        mMain = findViewById(R.id.mainlayout);
        mGroupView = (PagerTabGroupView) findViewById(R.id.button_group);
        mGroupView.setForumButtonSelectedListener(this);
        FineListFragment friendListFragment = FineListFragment.newInstance();
        // The order of addition fixes the page indices: 0 is the fine list and 1 is the message
        // list.
        mFragments.add(friendListFragment);
        MessageListFragment messageListFragment = MessageListFragment.newInstance();
        mFragments.add(messageListFragment);
        initViewPager();
        initGroupSelect(getIntent());
    }

    /**
     * 根据intent选中对应tab页并清除其通知
     * @param intent
     */
    private void initGroupSelect(Intent intent) {
        // A missing extra defaults to the fine list. A null intent, or any value other than 0 (for
        // example select=1 or 5), selects the message tab.
        if (intent != null && intent.getIntExtra(EXTRA_INT_SELECT, FINE_LIST_INDEX) == FINE_LIST_INDEX) {
            mGroupView.selectButton(FINE_LIST_INDEX);
            // 点击了咨讯tab页
            LocalNotificationUtils.clearFineNotification(MsgCenterActivity.this);
        } else {
            // 点击了通知消息的tab页
            mGroupView.selectButton(MSG_LIST_INDEX);
            LocalNotificationUtils.clearANEMsgNotification(MsgCenterActivity.this);
        }
        UserInfoEntity userInfo = EntityManager.getUser(MsgCenterActivity.this);
        // With no logged-in user, the per-user flag under "has_new_msg_key" plus the user id is
        // left unchanged.
        if (userInfo != null) {
            PrefUtils.setBooleanPreferences(this, "cmt_prefs", "has_new_msg_key" + userInfo.getUserId(), false);
        }
    }

    private void initViewPager() {
        mViewPager = (CustomViewPager) mMain.findViewById(R.id.pager_content);
        mViewPager.setAdapter(new MsgCenterAdapter(getSupportFragmentManager(), mFragments));
        // Page 0 is only the initial position; initGroupSelect then selects the tab chosen by the
        // intent.
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new ZhanDuanOnPageChangeListener());
        mViewPager.registerPagerScrollListener(mMainOnTouchListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(ACTIVIT_TYPE, mCurrentIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Defaults to 0 when the key is absent, then re-selects that tab.
        mCurrentIndex = savedInstanceState.getInt(ACTIVIT_TYPE, 0);
        mGroupView.selectButton(mCurrentIndex);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The scroll listener is removed before the activity is torn down.
        mViewPager.unregisterPagerScrollListener(mMainOnTouchListener);
        super.onDestroy();
    }

    @Override
    public void onButtonSelected(View containView, View buttonView, String newKey, String oldKey) {
        // The tab button's view id is used directly as the page index, so the ids must be 0 and 1
        // to match the fragment order.
        mViewPager.setCurrentItem(buttonView.getId());
        if (buttonView.getId() == FINE_LIST_INDEX) {
            // 点击了咨讯tab页
            LocalNotificationUtils.clearFineNotification(MsgCenterActivity.this);
        } else {
            // 点击了消息tab页
            LocalNotificationUtils.clearANEMsgNotification(MsgCenterActivity.this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_btn:
            finish();
            break;

        default:
            break;
        }
    }

    // 内部类
    public class MsgCenterAdapter extends FragmentStatePagerAdapter {
        /**
         * Holds the same list as mFragments, so pages are the instances created in initView.
         */
        List<Fragment> mlist;

        public MsgCenterAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            mlist = list;
        }

        @Override
        public int getCount() {
            return mlist.size();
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
        public Fragment getItem(int position) {
            return mlist.get(position);
        }
    }

    public class ZhanDuanOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Keeps the tab group in step when the user swipes between pages.
            mGroupView.setSelection(arg0);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }
}
