/*
 * Lists navigation destinations for the current user's org code, either all synced entries from
 * the local ORM database (tab 0 of the two-tab view) or a history of visited ones (tab 1),
 * filtered live by the search box in the title bar. Both sync buttons clear the list, post a
 * "list" request to the server, convert the reply to database rows, save them on a background
 * thread and then reload from the database. Tapping a row's button opens a route intent and, once
 * an activity starts, records the row's code in a JSON array in preferences, which showHistory
 * reads back newest-first. mData, mSearchTool and the adapter are shared state: whenever the list
 * being searched changes, the search tool must be re-initialized with it.
 */
package com.bratavik.cmt.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.database.NavInfo;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.entity.NavInfoEntity;
import com.bratavik.cmt.entity.NavInfoResponseEntity;
import com.bratavik.cmt.entity.RequestNavigationListEntity;
import com.bratavik.cmt.net.BaseAsyncHttpHandler;
import com.bratavik.cmt.util.AlertDialogManager;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.NavInfoSearchTool;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.SaveNavInfoThread;
import com.bratavik.cmt.util.Utility;
import com.bratavik.cmt.view.DoubleTabletView;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class QuickNavigationActivity extends BaseActivity implements DoubleTabletView.OnItemChangedListener,
        View.OnClickListener {
    private final static String TAG = "QuickNavigationActivity";
    /**
     * Key in the "cmt_prefs" preferences for a JSON array of visited codes, oldest first, each
     * code kept once by saveNavHistory.
     */
    private static final String PREF_NAV_HISTORY = "nav_history";
    /**
     * Empty-view modes chosen in updateEmptyView: search found nothing, nothing synced yet, no
     * history.
     */
    private static final int TYPE_NO_RESULT = 0;
    private static final int TYPE_NO_DATA = 1;
    private static final int TYPE_NO_HISTORY = 2;
    /**
     * Milliseconds the floating sync button ignores taps after a confirmed sync.
     */
    private static final int BTN_DISABLE_DURATION = 1000;
    private DoubleTabletView mTablet;
    private EditText mSearchInput;
    private ListView mNavListView;

    private QuickNavAdapter mAdapter;
    /**
     * Rows loaded from the database for tab 0; loadDataFromDB replaces the reference, so the
     * adapter may meanwhile hold a different list such as a search result or the history.
     */
    private List<NavInfo> mData = new ArrayList<NavInfo>();

    private NavInfoSearchTool mSearchTool;
    /**
     * Set just before the sync button clears the search box, so the watcher skips the one search
     * that setText(null) triggers.
     */
    private boolean mTextChangeFromSyncBtn = false;

    private View mEmptyView;
    private ImageView mLoadingIcon;
    private TextView mRemindText1;
    private TextView mRemindText2;
    private TextView mSyncBtn;

    private Animation mRotateAnimation;

    private View mFloatSyncBtn;

    // 悬浮按钮可点击（防止快速重复点击）标志
    private boolean mFloatBtnEnable = true;

    /**
     * Runs the task that re-enables the floating button, so mFloatBtnEnable is also written from
     * the timer's thread.
     */
    private Timer mTimer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_navigation);

        // Inflated without a parent because it is handed to setCustomTitleView as the whole title
        // area.
        View searchEdit = LayoutInflater.from(this).inflate(R.layout.quick_nav_search_view, null);

        setCustomTitleView(searchEdit, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        setLeftBtnVisibility(View.GONE);
        setTitleRightBtnText(getString(R.string.cancel));

        mSearchInput = (EditText) searchEdit.findViewById(R.id.nav_search_input);
        mNavListView = (ListView) findViewById(R.id.quick_nav_list);
        mTablet = (DoubleTabletView) findViewById(R.id.nav_tablet);

        mEmptyView = findViewById(R.id.nav_list_empty_view);
        mLoadingIcon = (ImageView) findViewById(R.id.loading_icon);
        mRemindText1 = (TextView) findViewById(R.id.empty_remind_1);
        mRemindText2 = (TextView) findViewById(R.id.empty_remind_2);
        mSyncBtn = (TextView) findViewById(R.id.sync_btn);
        mFloatSyncBtn = findViewById(R.id.float_sync_btn);

        mSyncBtn.setOnClickListener(this);
        mFloatSyncBtn.setOnClickListener(this);

        mRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);

        mSearchInput.addTextChangedListener(new SearchTextWatch());
        // The list shows mEmptyView whenever the adapter has no rows; updateEmptyView only changes
        // its texts and which controls inside it are visible.
        mNavListView.setEmptyView(mEmptyView);

        mTablet.setOnItemChangedListener(this);

        mAdapter = new QuickNavAdapter(this, mData);
        mNavListView.setAdapter(mAdapter);

        mSearchTool = new NavInfoSearchTool();
        // Initialized on the still-empty list so a search typed before the first load finishes
        // runs against an empty list.
        mSearchTool.init(mData);

        // The first list comes from the local database; the server is contacted only through the
        // sync buttons.
        loadDataFromDB();
    }

    @Override
    protected String getCurrentTitleName() {
        return getString(R.string.quick_nav);
    }

    @Override
    protected void titleLeftBtnOnClick() {

    }

    @Override
    protected void titleRightBtnOnClick() {
        onBackPressed();
    }

    @Override
    protected ActionBarActivity getContext() {
        return this;
    }

    /**
     * Switching tabs swaps the data source: tab 0 reloads from the database, tab 1 rebuilds the
     * history, and each re-applies the current search text.
     */
    @Override
    public void onItemChanged(int index) {
        switch (index) {
        case 0:
            mFloatSyncBtn.setVisibility(View.VISIBLE);
            // Sets the no-data texts before the asynchronous reload, so an empty list during
            // loading shows the sync prompt.
            updateEmptyView(TYPE_NO_DATA);
            loadDataFromDB();
            break;
        case 1:
            mFloatSyncBtn.setVisibility(View.GONE);
            showHistory();
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.sync_btn:
            mData.clear();
            mAdapter.updateData(mData);
            // setText fires afterTextChanged during the call, so the flag must be set first or the
            // watcher would search the just-cleared list.
            mTextChangeFromSyncBtn = true;
            mSearchInput.setText(null);

            // The spinner keeps running until loadDataFromDB's onPostExecute clears it.
            mLoadingIcon.startAnimation(mRotateAnimation);
            mSyncBtn.setVisibility(View.INVISIBLE);

            loadDataFromServer();
            break;
        case R.id.float_sync_btn:
            // Taps within BTN_DISABLE_DURATION of the last confirmed sync are ignored; otherwise a
            // confirmation dialog is shown first.
            if (mFloatBtnEnable) {
                AlertDialogManager.showConfirmDialog(this, R.string.confirm_sync_nav_info, null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 悬浮按钮高频率点击屏蔽处理
                                mFloatBtnEnable = false;
                                // Re-enables the button 1000 ms after the confirmation.
                                TimerTask task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        mFloatBtnEnable = true;
                                    }
                                };
                                mTimer.schedule(task, BTN_DISABLE_DURATION);

                                mLoadingIcon.startAnimation(mRotateAnimation);
                                mSyncBtn.setVisibility(View.INVISIBLE);

                                // Clears the shown list so stale rows are not displayed while the
                                // server request is pending.
                                mData.clear();
                                mAdapter.updateData(mData);
                                loadDataFromServer();
                            }
                        }, 1);
            }
            break;
        default:
            break;
        }
    }

    /**
     * left tab should disable while sync or loading nav info
     * 
     * @param isEnable
     */
    private void setTabEnable(boolean isEnable) {
        // Blocks the tabs so onItemChanged cannot swap data sources mid-load; loadDataFromDB's
        // onPostExecute enables them again.
        mTablet.setFocusable(isEnable);
        mTablet.setClickable(isEnable);

        mTablet.setTabEnable(isEnable);
    }

    /**
     * Builds a JSON request of type "list" with the user's org code; success parses the reply,
     * converts each entity with toDao and saves the rows, whose save callback reloads the list;
     * failure shows a toast and reloads the existing local rows so the spinner stops and the tabs
     * come back.
     */
    private void loadDataFromServer() {
        setTabEnable(false);
        RequestNavigationListEntity entity = new RequestNavigationListEntity();
        entity.setType("list");
        entity.setOrgCode(EntityManager.getUser(this).getOrgCode());

        String data = null;
        try {
            data = JsonUtils.toString(entity);
        } catch (IOException e) {
            LogUtils.e(TAG, "catch exception while parse json", e);
            setTabEnable(true);
        }

        RequestUtils.getNavigationList(this, data, new BaseAsyncHttpHandler() {
            @Override
            public void onExtSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes the body with the platform default charset.
                String responseStr = new String(responseBody);
                NavInfoResponseEntity navInfo = null;
                try {
                    navInfo = JsonUtils.parse(responseStr, NavInfoResponseEntity.class);
                } catch (IOException e) {
                    LogUtils.e(TAG, "catch exception while parse json", e);
                    setTabEnable(true);
                }

                // If parsing failed navInfo stays null and nothing is saved or reloaded.
                if (navInfo != null) {
                    List<NavInfoEntity> infoList = navInfo.getData();
                    List<NavInfo> navInfoDBList = new ArrayList<NavInfo>();
                    for (NavInfoEntity navInfoEntity : infoList) {
                        navInfoDBList.add(navInfoEntity.toDao());
                    }
                    saveNavInfo(navInfoDBList);
                }
            }

            @Override
            public void onExtFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // 网络失败情况下，加载当前的本地数据库数据
                Utility.showToast(QuickNavigationActivity.this, R.string.network_invalid);
                loadDataFromDB();
            }
        });

    }

    private void saveNavInfo(List<NavInfo> data) {
        // Rows are written on SaveNavInfoThread's own thread; the screen only refreshes once its
        // listener reports completion.
        SaveNavInfoThread saveThread = new SaveNavInfoThread(mOrmDBHelper, data,
                new SaveNavInfoThread.OnSaveFinishedListener() {

                    @Override
                    public void onSaveFinished() {
                        loadDataFromDB();
                    }
                });
        saveThread.start();
    }

    /**
     * Queries rows for the current org code off the UI thread, then on the UI thread swaps mData,
     * re-initializes the search tool and re-applies any search text. On SQLException the list is
     * null: the old rows stay, yet the spinner still stops and the tabs are re-enabled.
     */
    private void loadDataFromDB() {
        new AsyncTask<Void, Void, List<NavInfo>>() {

            @Override
            protected List<NavInfo> doInBackground(Void... params) {
                List<NavInfo> list = null;
                try {
                    list = OrmDBUtil.queryNavInfoByOrgCode(mOrmDBHelper, EntityManager
                            .getUser(QuickNavigationActivity.this).getOrgCode());
                } catch (SQLException e) {
                    LogUtils.e(TAG, "catch exception in loadDataFromDB", e);
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<NavInfo> navInfos) {
                if (navInfos != null) {
                    mData = navInfos;
                    mSearchTool.init(mData);
                    // With text such as "station" in the box, only the matching rows are shown and
                    // the empty view reads as no-result instead of no-data.
                    if (!TextUtils.isEmpty(mSearchInput.getText())) {
                        updateEmptyView(TYPE_NO_RESULT);
                        List<NavInfo> result = mSearchTool.searchTasks(mSearchInput.getText().toString());
                        mAdapter.updateData(result);
                    } else {
                        updateEmptyView(TYPE_NO_DATA);
                        mAdapter.updateData(mData);
                    }
                    // 列表为空时隐藏悬浮同步按钮
                    mFloatSyncBtn.setVisibility(mAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
                }

                mLoadingIcon.clearAnimation();
                mSyncBtn.setVisibility(View.VISIBLE);

                setTabEnable(true);
            }
        }.execute();
    }

    /**
     * Only adjusts the empty view's texts and controls; whether it appears still depends on the
     * adapter being empty.
     */
    private void updateEmptyView(int type) {
        switch (type) {
        case TYPE_NO_RESULT:
            // On the history tab the sync button and second hint are hidden, since syncing does
            // not apply there.
            if (mTablet.getCurrentIndex() == 0) {
                mLoadingIcon.setVisibility(View.VISIBLE);
                mSyncBtn.setVisibility(View.VISIBLE);
                mRemindText2.setVisibility(View.VISIBLE);
            } else {
                mLoadingIcon.setVisibility(View.GONE);
                mSyncBtn.setVisibility(View.GONE);
                mRemindText2.setVisibility(View.GONE);
            }
            mRemindText1.setText(R.string.cant_find_nav_info);
            mRemindText2.setText(R.string.input_or_sync_nav_info);
            break;

        case TYPE_NO_DATA:
            mLoadingIcon.setVisibility(View.VISIBLE);
            mSyncBtn.setVisibility(View.VISIBLE);
            mRemindText2.setVisibility(View.VISIBLE);
            mRemindText1.setText(R.string.please_sync_first);
            mRemindText2.setText(R.string.get_nav_info);
            break;
        // Leaves mRemindText2's old text in place but hides it.
        case TYPE_NO_HISTORY:
            mLoadingIcon.setVisibility(View.GONE);
            mSyncBtn.setVisibility(View.GONE);
            mRemindText2.setVisibility(View.GONE);
            mRemindText1.setText(R.string.no_nav_history);
            break;
        default:
            break;
        }
    }

    /**
     * Builds the history by matching stored codes against mData, so only entries currently loaded
     * from the database appear. Example: stored ["A","B","C"] reverses to C, B, A; with mData
     * holding only A and C the list is C, A. A code shared by several rows in mData adds each of
     * them.
     */
    private void showHistory() {
        List<NavInfo> historyList = new ArrayList<NavInfo>();
        String jsonStr = PrefUtils.getStringPreferences(this, "cmt_prefs", PREF_NAV_HISTORY, null);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                List<String> historyIndex = (List<String>) JsonUtils.parseToArrayList(jsonStr, String.class);
                // 历史记录按点击时间倒序显示，最新的在前
                Collections.reverse(historyIndex);
                for (String code : historyIndex) {
                    for (NavInfo info : mData) {
                        if (code.equals(info.getCode())) {
                            historyList.add(info);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 历史记录搜索工具需要重新初始化
        mSearchTool.init(historyList);
        if (!TextUtils.isEmpty(mSearchInput.getText())) {
            updateEmptyView(TYPE_NO_RESULT);
            List<NavInfo> result = mSearchTool.searchTasks(mSearchInput.getText().toString());
            mAdapter.updateData(result);
        } else {
            updateEmptyView(TYPE_NO_HISTORY);
            mAdapter.updateData(historyList);
        }
    }

    /**
     * Moves the code to the end of the stored array. Example: ["A","B","C"] plus "A" gives
     * ["B","C","A"]. The array has no size limit here, and a parse error leaves the preference
     * unchanged.
     */
    private void saveNavHistory(String code) {
        String jsonStr = PrefUtils.getStringPreferences(this, "cmt_prefs", PREF_NAV_HISTORY, null);
        List<String> historyIndex;
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                historyIndex = (List<String>) JsonUtils.parseToArrayList(jsonStr, String.class);
            } else {
                historyIndex = new ArrayList<String>();

            }

            if (historyIndex.contains(code)) {
                historyIndex.remove(code);
            }

            historyIndex.add(code);

            jsonStr = JsonUtils.toString(historyIndex);
            PrefUtils.setStringPreferences(this, "cmt_prefs", PREF_NAV_HISTORY, jsonStr);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void launchNavigationAPP(NavInfo info) {
        String lat = info.getLat();
        String lng = info.getLng();
        String address = info.getName();
        // Route URI with empty start coordinates, a start name from a string resource, and the
        // row's latitude, longitude and name, each URI-encoded.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://route?"
                + "sourceApplication=softname&slat=&slon=&sname=" + Uri.encode(getString(R.string.my_current_address))
                + "&dlat=" + Uri.encode(lat) + "&dlon=" + Uri.encode(lng) + "&dname=" + Uri.encode(address)
                + "&dev=0&m=1&t=2"));
        // Restricting the intent to one package makes startActivity throw
        // ActivityNotFoundException when that app is missing, which is answered with a toast.
        intent.setPackage("com.autonavi.minimap");
        try {
            startActivity(intent);

            // History is saved only after startActivity returns without throwing.
            saveNavHistory(info.getCode());
        } catch (ActivityNotFoundException e) {
            Utility.showToast(this, R.string.please_install_gaode);
        }
    }

    /**
     * Shows each row's name and address with a button that launches the route; updateData swaps
     * the list reference rather than copying it.
     */
    class QuickNavAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Overwritten by the constructor, which stores the caller's list directly.
         */
        private List<NavInfo> mData = new ArrayList<NavInfo>();

        public QuickNavAdapter(Context context, List<NavInfo> data) {
            this.mContext = context;
            this.mData = data;
        }

        public void updateData(List<NavInfo> data) {
            this.mData = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id; ids are not stable across updates.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Holder pattern: new rows cache their child views in the tag, recycled rows read them
            // back instead of calling findViewById again.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.nav_list_item, parent, false);
                holder.mTitle = (TextView) convertView.findViewById(R.id.nav_item_title);
                holder.mContent = (TextView) convertView.findViewById(R.id.nav_item_content);
                holder.mNavBtn = convertView.findViewById(R.id.nav_item_btn);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            final NavInfo info = mData.get(position);
            holder.mTitle.setText(info.getName());
            holder.mContent.setText(info.getAddress());
            // Set on every bind so a recycled row launches the item it currently shows, not the
            // one it was created for.
            holder.mNavBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchNavigationAPP(info);
                }
            });

            return convertView;
        }

        class Holder {
            TextView mTitle;
            TextView mContent;
            View mNavBtn;
        }
    }

    /**
     * Runs a search on every edit unless the edit came from the sync button.
     */
    class SearchTextWatch implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 搜索框的内容改变由点击同步按钮所致则不进行搜索
            if (mTextChangeFromSyncBtn) {
                mTextChangeFromSyncBtn = false;
            } else {
                // Searches whatever list mSearchTool was last initialized with: mData on tab 0,
                // the history on tab 1.
                List<NavInfo> result = mSearchTool.searchTasks(s.toString());
                // Switches the texts to no-result only for an empty result; a non-empty result
                // leaves them alone since the empty view is hidden.
                if (result != null && result.size() == 0) {
                    updateEmptyView(TYPE_NO_RESULT);
                }
                mAdapter.updateData(result);

                // 搜索框不为空且未搜到结果时不显示同步按钮，避免用户点击操作
                mFloatSyncBtn.setVisibility(mAdapter.getCount() == 0 || mTablet.getCurrentIndex() != 0 ? View.GONE
                        : View.VISIBLE);
            }
        }
    }

}
