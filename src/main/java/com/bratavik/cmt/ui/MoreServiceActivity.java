/*
 * Shows a list of extra services, first from the local database cache and then refreshed from the
 * server. initServicesList reads the cached configs. With nothing cached it shows a full-screen
 * loading layout; otherwise it shows the cached rows under a small rotating indicator, and in both
 * cases it then requests the server. A successful response is turned into database records stamped
 * with the current user id and saved in one batch, after which mOnSaveFinishedListener reloads the
 * table and updateView redraws. A network failure reloads the cache with isNetSuccess false, which
 * picks the not-connected empty state. Tapping a row clears its new-message flag, stores it and
 * opens a web page screen.
 */
package com.bratavik.cmt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavik.cmt.R;
import com.bratavik.cmt.database.MoreServiceConfig;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.entity.MoreServiceConfigResponse;
import com.bratavik.cmt.entity.MoreServiceEntity;
import com.bratavik.cmt.net.BaseAsyncHttpHandler;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.SaveTaskUtil;
import com.bratavik.cmt.util.ThemeManager;
import com.bratavik.cmt.view.LoadingLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.Header;

/**
 * 
 * @ClassName: MoreServiceActivity
 * @Description: 更多服务列表页面
 */
public class MoreServiceActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "MoreServiceActivity";
    private ListView mMoreServiceList;
    private MoreServiceListAdapter mAdapter;
    private LoadingLayout mFirstLoadingLayout;
    private LinearLayout mLoadingView;
    private ImageView mLoadingTire;
    private Animation mRotateAnimation;
    /**
     * Shared callback that reloads the table with isNetSuccess true. It runs after a successful
     * save and also when the server answers with a non-zero code, so an empty result there shows
     * the "developing" state rather than the network error.
     */
    private SaveTaskUtil.OnSaveFinishedListener mOnSaveFinishedListener = new SaveTaskUtil.OnSaveFinishedListener() {
        @Override
        public void onSaveFinish() {
            try {
                loadDataFromDb(true);
            } catch (SQLException e) {
                LogUtils.e(TAG, "got SQLException when getMoreServiceConfigs", e);
            }
        }
    };

    /**
     * @Description: 从数据库中加载配置数据
     * @param isNetSuccess
     * @throws SQLException
     */
    private void loadDataFromDb(boolean isNetSuccess) throws SQLException {
        // mOrmDBHelper comes from BaseActivity; when it is null nothing is read and the views keep
        // their current loading state.
        if (mOrmDBHelper != null) {
            List<MoreServiceConfig> configs = OrmDBUtil.getMoreServiceConfigs(mOrmDBHelper);
            updateView(configs, isNetSuccess);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_service);
        initView();
        initServicesList();
    }

    private void initView() {
        setRightBtnVisibility(View.INVISIBLE);
        mMoreServiceList = (ListView) findViewById(R.id.more_service_list);
        mAdapter = new MoreServiceListAdapter();
        mLoadingView = (LinearLayout) findViewById(R.id.loading_view);
        mLoadingTire = (ImageView) findViewById(R.id.tire);
        mRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        initFirstLoadingView();

        mMoreServiceList.setAdapter(mAdapter);
        mMoreServiceList.setOnItemClickListener(this);

    }

    private void initFirstLoadingView() {
        mFirstLoadingLayout = (LoadingLayout) findViewById(R.id.first_loading);
        mFirstLoadingLayout.setAnimText(getString(R.string.loading));
        // Clears the empty text so that only the animated loading text shows during the first
        // load.
        mFirstLoadingLayout.setEmptyText("");
        mFirstLoadingLayout.setHintVisibility(View.GONE);
        mFirstLoadingLayout.setUpdateBtnVisibility(View.GONE);
    }

    /**
     * Small overlay with a spinning tire, used when cached rows are already visible in the list.
     */
    private void startLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingTire.setAnimation(mRotateAnimation);
        mRotateAnimation.start();
    }

    /**
     * Full-screen loading used when there is no cached data; the small overlay is hidden so the
     * two indicators never show together.
     */
    private void startFirstLoading() {
        mLoadingView.setVisibility(View.GONE);
        mFirstLoadingLayout.setVisibility(View.VISIBLE);
        mFirstLoadingLayout.startLoading();
    }

    @Override
    protected String getCurrentTitleName() {
        return getString(R.string.more_service);
    }

    @Override
    protected void titleLeftBtnOnClick() {
        finish();
    }

    @Override
    protected void titleRightBtnOnClick() {

    }

    @Override
    protected ActionBarActivity getContext() {
        return this;
    }

    /**
     * @Title: initServicesList
     * @Description: 从service获取list数据
     * @return void
     */
    private void initServicesList() {
        try {
            List<MoreServiceConfig> configs = OrmDBUtil.getMoreServiceConfigs(mOrmDBHelper);
            // A null or empty cache counts as a first visit.
            if (configs == null || configs.size() == 0) {
                // 第一次进入显示加载
                startFirstLoading();
            } else {
                // 取出本地数据显示
                updateView(configs, true);
                startLoading();
            }
            // The server is always asked, even when cached rows are shown, so the cache is
            // refreshed on every visit.
            initDataFromService(mOnSaveFinishedListener);
        } catch (SQLException e1) {
            LogUtils.e(TAG, "got SQLException when query configs", e1);
        }

    }

    /**
     * @Description: 更新list数据和界面显示
     * @param configs
     * @return void
     */
    private void updateView(List<MoreServiceConfig> configs, boolean isNetSuccess) {
        // The small indicator is hidden on every call. A non-empty list replaces the adapter data.
        // An empty list shows the full-screen layout, with an icon for the day or night theme and
        // a message that depends on isNetSuccess. For example, an empty table after a network
        // failure gives the wifi icon and the not-connected text.
        mLoadingView.setVisibility(View.GONE);
        if (configs != null && configs.size() > 0) {
            mAdapter.setData(configs);
            mFirstLoadingLayout.setVisibility(View.GONE);
            mMoreServiceList.setVisibility(View.VISIBLE);
        } else {
            // 取消动画
            mRotateAnimation.cancel();
            mMoreServiceList.setVisibility(View.GONE);
            mFirstLoadingLayout.stopLoading();
            mFirstLoadingLayout.setVisibility(View.VISIBLE);
            if (isNetSuccess) {
                mFirstLoadingLayout.setTireBackgroudRes(ThemeManager.getInstance(this).isDayModel() ? R.drawable.icon_developing
                        : R.drawable.icon_developing_ngt);
                mFirstLoadingLayout.setEmptyText(getString(R.string.developing_and_await));
            } else {
                // 网络失败
                mFirstLoadingLayout.setTireBackgroudRes(ThemeManager.getInstance(this).isDayModel() ? R.drawable.ico_wifi
                        : R.drawable.ngt_ico_wifi);
                mFirstLoadingLayout.setEmptyText(getString(R.string.not_connected));
            }
        }
    }

    private void initDataFromService(final SaveTaskUtil.OnSaveFinishedListener onSaveFinishedListener) {
        RequestUtils.getMoreServiceConfig(this, new BaseAsyncHttpHandler() {
            @Override
            public void onExtSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String rs = new String(responseBody);
                try {
                    final MoreServiceConfigResponse serviceConfig = JsonUtils.parse(rs, MoreServiceConfigResponse.class);
                    // Code 0 is the only response code that leads to a save.
                    if (serviceConfig.getCode() == 0) {
                        // Without a database helper nothing is saved and the listener is not
                        // called, so the screen is not refreshed from this response.
                        if (mOrmDBHelper != null) {
                            Callable<Void> callable = new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    List<MoreServiceConfig> configs = new ArrayList<MoreServiceConfig>();
                                    List<MoreServiceEntity> entities = serviceConfig.getData().getConfigs();
                                    for (MoreServiceEntity entity : entities) {
                                        MoreServiceConfig config = entity.toDao();
                                        // Each row is tagged with the logged-in user's id before
                                        // it is stored.
                                        config.setUserId(EntityManager.getUser(MoreServiceActivity.this).getUserId());
                                        configs.add(config);
                                    }
                                    // The list shown afterwards comes from the reload in
                                    // onSaveFinish, not straight from this response.
                                    OrmDBUtil.saveAndFilterMoreServiceConfigs(mOrmDBHelper, configs);
                                    onSaveFinishedListener.onSaveFinish();
                                    return null;
                                }
                            };
                            // The callable runs through OrmDBUtil.batchOperations against the
                            // MoreServiceConfig table.
                            OrmDBUtil.batchOperations(mOrmDBHelper, MoreServiceConfig.class, callable);
                        }
                    } else {
                        // A non-zero code reloads whatever is cached, then tells the user the load
                        // failed.
                        onSaveFinishedListener.onSaveFinish();
                        Toast.makeText(MoreServiceActivity.this, R.string.load_failed, Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    // A parse failure only logs and shows a toast; no reload happens, so the
                    // loading views stay as they were.
                    LogUtils.e(TAG, "got IOException when parse MoreServiceConfigResponse", e);
                    Toast.makeText(MoreServiceActivity.this, R.string.load_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onExtFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On a request failure the cache is reloaded with isNetSuccess false, so an empty
                // table shows the not-connected message.
                Toast.makeText(MoreServiceActivity.this, R.string.load_failed, Toast.LENGTH_SHORT).show();
                try {
                    loadDataFromDb(false);
                } catch (SQLException e) {
                    LogUtils.e(TAG, "got SQLException when getMoreServiceConfigs", e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        Intent intent = new Intent(MoreServiceActivity.this, CommonWebActivity.class);
        // The new flag is cleared and stored before the web page opens, and notifyDataSetChanged
        // hides the row's hint when the list is redrawn.
        MoreServiceConfig config = mAdapter.getItem(pos);
        config.setHasNew(false);
        OrmDBUtil.updateMoreServiceConfig(mOrmDBHelper, config);
        intent.putExtra("title", config.getTitle());
        // The url and pushTitle extras are added only when non-empty; title is always passed.
        if (!TextUtils.isEmpty(config.getFunctionUrl())) {
            intent.putExtra("url", config.getFunctionUrl());
        }
        if (!TextUtils.isEmpty(config.getPushTitle())) {
            intent.putExtra("pushTitle", config.getPushTitle());
        }
        mAdapter.notifyDataSetChanged();
        startActivity(intent);
    }

    /**
     * Starts with an empty list, so getCount is 0 until setData receives rows.
     */
    private class MoreServiceListAdapter extends BaseAdapter {
        private List<MoreServiceConfig> mData = new ArrayList<MoreServiceConfig>();

        public void setData(List<MoreServiceConfig> data) {
            // A null list is ignored and the previous rows stay. A non-null list is kept by
            // reference, not copied here.
            if (data != null) {
                mData = data;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public MoreServiceConfig getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // New rows inflate the item layout and cache their child views in a Holder stored as
            // the view tag; recycled rows reuse that Holder.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(MoreServiceActivity.this).inflate(R.layout.more_service_item, parent, false);
                holder.mIcon = (ImageView) convertView.findViewById(R.id.more_service_icon);
                holder.mTitle = (TextView) convertView.findViewById(R.id.more_service_title);
                holder.mContent = (TextView) convertView.findViewById(R.id.more_service_content);
                holder.mNewMsgHint = (ImageView) convertView.findViewById(R.id.new_msg_hint);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
                // 存在null化时无法显示图片
                holder.mIcon.setBackgroundDrawable(null);
                // Both the background and the image are cleared so a recycled row does not keep
                // the previous row's icon.
                holder.mIcon.setImageDrawable(null);
            }
            MoreServiceConfig config = mData.get(position);
            // The test is on picUrl, but the image loaded is picThumbnail; an empty picUrl gives
            // the default punch-card background.
            if (TextUtils.isEmpty(config.getPicUrl())) {
                holder.mIcon.setBackgroundResource(R.drawable.icon_punchcard);
            } else {
                ImageLoader.getInstance().displayImage(config.getPicThumbnail(), holder.mIcon);
            }
            // The new-message dot follows the stored hasNew flag, which onItemClick sets to false.
            if (config.isHasNew()) {
                holder.mNewMsgHint.setVisibility(View.VISIBLE);
            } else {
                holder.mNewMsgHint.setVisibility(View.GONE);
            }
            holder.mTitle.setText(config.getTitle());
            holder.mContent.setText(config.getDescription());
            return convertView;
        }

        /**
         * Caches the row's child views so getView does not look them up again for recycled rows.
         */
        class Holder {
            ImageView mIcon;
            TextView mTitle;
            TextView mContent;
            ImageView mNewMsgHint;
        }
    }
}
