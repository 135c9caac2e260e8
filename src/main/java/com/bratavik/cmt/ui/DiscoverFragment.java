/*
 * Lists service entries for the current user, showing cached rows from the local database first
 * and then refreshing them from the server. initServicesList chooses between a full-screen
 * first-load view (empty cache) and a small spinner over cached rows, then requests fresh configs.
 * On success they are saved inside a database batch and mOnSaveFinishedListener reloads the list
 * from the database; on network failure the cache is reloaded with a not-connected empty state.
 * updateView alone decides which of the list, spinner and empty/loading layout is visible, and
 * notifyResult reruns the refresh when an update-info result arrives.
 */
package com.bratavik.cmt.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.bratavik.cmt.control.Result;
import com.bratavik.cmt.database.MoreServiceConfig;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.entity.MoreServiceConfigResponse;
import com.bratavik.cmt.entity.MoreServiceEntity;
import com.bratavik.cmt.net.BaseAsyncHttpHandler;
import com.bratavik.cmt.ui.fragments.BaseFragment;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.SaveTaskUtil;
import com.bratavik.cmt.util.ThemeManager;
import com.bratavik.cmt.util.UmengUtils;
import com.bratavik.cmt.util.Utility;
import com.bratavik.cmt.view.LoadingLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.Header;

public class DiscoverFragment extends BaseFragment
        implements android.widget.AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String ARG_TYPE = "type";
    public static final int TYPE_COMPANY = 0;
    public static final int TYPE_PERSONAL = 1;
    /**
     * Fixed once when the class loads, so every instance returns the same value from generateId
     * within one process.
     */
    public static final long ID = System.nanoTime();
    private static final String TAG = "DiscoverFragment";
    /**
     * Captured in onCreate and used as the context for requests, toasts, row inflation and theme
     * lookups.
     */
    private Activity mAct;
    private LinearLayout mLoadingView;
    private ImageView mLoadingTire;
    private ListView mMoreServiceList;
    private MoreServiceListAdapter mAdapter;
    private Animation mRotateAnimation;
    private LoadingLayout mFirstLoadingLayout;
    /**
     * Selects TYPE_COMPANY or TYPE_PERSONAL; it only controls whether the around button is shown
     * in updateView.
     */
    private int mType;
    private View mAroundImgBtn;

    public static DiscoverFragment newInstance(int type) {
        DiscoverFragment fragment = new DiscoverFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mType keeps its default of 0, which equals TYPE_COMPANY.
        if (getArguments() != null) {
            mType = getArguments().getInt(ARG_TYPE);
        }
        mAct = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        initView(view);
        // Must run after initView, because it changes the visibility of the views bound there.
        initServicesList();
        return view;
    }

    private void initView(View view) {
        mMoreServiceList = (ListView) view.findViewById(R.id.more_service_list);
        mAdapter = new MoreServiceListAdapter();
        mLoadingView = (LinearLayout) view.findViewById(R.id.loading_view);
        mLoadingTire = (ImageView) view.findViewById(R.id.tire);
        mRotateAnimation = AnimationUtils.loadAnimation(mAct, R.anim.loading_animation);
        mAroundImgBtn = view.findViewById(R.id.around_img_btn);
        mAroundImgBtn.setOnClickListener(this);
        initFirstLoadingView(view);
        mMoreServiceList.setAdapter(mAdapter);
        mMoreServiceList.setOnItemClickListener(this);
    }

    private void initFirstLoadingView(View view) {
        mFirstLoadingLayout = (LoadingLayout) view.findViewById(R.id.first_loading);
        mFirstLoadingLayout.setAnimText(getString(R.string.loading));
        // Left blank while loading; updateView sets the real empty message once a result is known.
        mFirstLoadingLayout.setEmptyText("");
        mFirstLoadingLayout.setHintVisibility(View.GONE);
        mFirstLoadingLayout.setUpdateBtnVisibility(View.GONE);
    }

    private void initServicesList() {
        try {
            List<MoreServiceConfig> configs = OrmDBUtil.getMoreServiceConfigs(mOrmDBHelper);
            // An empty cache gets the full-screen loader. Cached rows are shown at once with the
            // small spinner on top while the server refresh runs.
            if (configs == null || configs.size() == 0) {
                startFirstLoading();
            } else {
                updateView(configs, true);
                startLoading();
            }
            // The refresh is requested in both cases; it is skipped only when the cache query
            // throws.
            initDataFromService(mOnSaveFinishedListener);
        } catch (SQLException e) {
            LogUtils.e(TAG, "got SQLException when query configs", e);
        }

    }

    private void startFirstLoading() {
        mLoadingView.setVisibility(View.GONE);
        mFirstLoadingLayout.setVisibility(View.VISIBLE);
        mFirstLoadingLayout.startLoading();
    }

    private void startLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingTire.setAnimation(mRotateAnimation);
        mRotateAnimation.start();
    }

    /**
     * Runs after server configs are saved, or when the server answers with a nonzero code. In both
     * cases the list is reloaded as a network success, so an empty list shows the developing
     * message, not the not-connected one.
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

    private void initDataFromService(final SaveTaskUtil.OnSaveFinishedListener onSaveFinishedListener) {
        RequestUtils.getMoreServiceConfig(mAct, new BaseAsyncHttpHandler() {

            @Override
            public void onExtSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes the body with the platform default charset.
                String response = new String(responseBody);
                try {
                    final MoreServiceConfigResponse configResponse = JsonUtils.parse(response,
                            MoreServiceConfigResponse.class);
                    // Code 0 is the only path that replaces the cache; any other code keeps the
                    // old rows.
                    if (configResponse.getCode() == 0) {
                        // With no database helper nothing is saved and the listener is never
                        // called, so the view stays in its loading state.
                        if (mOrmDBHelper != null) {
                            OrmDBUtil.batchOperations(mOrmDBHelper, MoreServiceConfig.class,
                                    new Callable<Void>() {
                                        @Override
                                        public Void call() throws Exception {
                                            List<MoreServiceConfig> configs = new ArrayList<MoreServiceConfig>();
                                            List<MoreServiceEntity> entities = configResponse.getData().getConfigs();
                                            // Each server entity is converted to a database row
                                            // and stamped with the current user's id before
                                            // saving.
                                            for (MoreServiceEntity entity : entities) {
                                                MoreServiceConfig config = entity.toDao();
                                                config.setUserId(EntityManager.getUser(mAct).getUserId());
                                                configs.add(config);
                                            }
                                            OrmDBUtil.saveAndFilterMoreServiceConfigs(mOrmDBHelper, configs);
                                            // Called inside the batch callable right after the
                                            // save, so the reload reads the rows just written.
                                            onSaveFinishedListener.onSaveFinish();
                                            return null;
                                        }
                                    });
                        }
                    } else {
                        onSaveFinishedListener.onSaveFinish();
                        Toast.makeText(mAct, R.string.load_failed, Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    LogUtils.e(TAG, "got IOException when parse MoreServiceConfigResponse", e);
                    Toast.makeText(mAct, R.string.load_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onExtFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(mAct, R.string.load_failed, Toast.LENGTH_SHORT).show();
                try {
                    // Passing false means an empty cache shows the wifi icon and the not-connected
                    // text rather than the developing message.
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

    private void loadDataFromDb(boolean isNetSuccess) throws SQLException {
        // Silently does nothing without a helper, leaving the current view unchanged.
        if (mOrmDBHelper != null) {
            List<MoreServiceConfig> configs = OrmDBUtil.getMoreServiceConfigs(mOrmDBHelper);
            updateView(configs, isNetSuccess);
        }
    }

    private void updateView(List<MoreServiceConfig> configs, boolean isNetSuccess) {
        // Reapplied on every update, so a type change made in notifyResult takes effect on the
        // next refresh.
        mAroundImgBtn.setVisibility(mType == TYPE_PERSONAL ? View.VISIBLE : View.GONE);
        mLoadingView.setVisibility(View.GONE);
        // With rows present the list replaces the first-load layout; the small spinner was already
        // hidden just above.
        if (configs != null && configs.size() > 0) {
            mAdapter.setData(configs);
            mFirstLoadingLayout.setVisibility(View.GONE);
            mMoreServiceList.setVisibility(View.VISIBLE);
        } else {
            // With no rows, the animations stop and the empty-state layout is shown. isNetSuccess
            // chooses between the developing icon and text and the not-connected ones.
            mRotateAnimation.cancel();
            mMoreServiceList.setVisibility(View.GONE);
            mFirstLoadingLayout.stopLoading();
            mFirstLoadingLayout.setVisibility(View.VISIBLE);
            if (isNetSuccess) {
                // Each empty state has separate day and night drawables, chosen from the current
                // ThemeManager mode.
                mFirstLoadingLayout.setTireBackgroudRes(ThemeManager.getInstance(mAct).isDayModel() ?
                                R.drawable.icon_developing :
                                R.drawable.icon_developing_ngt);
                mFirstLoadingLayout.setEmptyText(getString(R.string.developing_and_await));
            } else {
                mFirstLoadingLayout.setTireBackgroudRes(ThemeManager.getInstance(mAct).isDayModel()
                                ? R.drawable.ico_wifi : R.drawable.ngt_ico_wifi);
                mFirstLoadingLayout.setEmptyText(getString(R.string.not_connected));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MoreServiceConfig config = mAdapter.getItem(position);
        Intent intent = null;

        // Routing depends on the function URL: the share page opens ShareActivity, the perimeter
        // page opens NoTitleUnCacheWebAct, and any other URL, including null, opens
        // CommonWebActivity.
        if ("http://service.example/cmt-new/to-share.html".equals(config.getFunctionUrl())) {
            intent = new Intent(mAct, ShareActivity.class);
        } else if(!"http://service.example/cmt-new/perimeter.html".equals(config.getFunctionUrl())){
            intent = new Intent(mAct, CommonWebActivity.class);
        }else{
            intent = new Intent(mAct, NoTitleUnCacheWebAct.class);
        }
        // The new flag is cleared and saved before leaving, and the adapter redraws, so the badge
        // is gone when the user returns.
        config.setHasNew(false);
        OrmDBUtil.updateMoreServiceConfig(mOrmDBHelper, config);
        // The title is always passed; url and pushTitle are added only when they are non-empty.
        intent.putExtra("title", config.getTitle());
        if (!TextUtils.isEmpty(config.getFunctionUrl())) {
            intent.putExtra("url", config.getFunctionUrl());
        }
        if (!TextUtils.isEmpty(config.getPushTitle())) {
            intent.putExtra("pushTitle", config.getPushTitle());
        }
        mAdapter.notifyDataSetChanged();
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.around_img_btn:
                // Records a statistics event before opening the perimeter page full screen.
                UmengUtils.eventStatistics(mAct, "check_around_event_from_discover");
                Intent intent = new Intent(mAct, NoTitleWebActivity.class);
                intent.putExtra("url", "http://service.example/cmt-new/perimeter.html");
                startActivity(intent);
                break;
        }
    }

    private class MoreServiceListAdapter extends BaseAdapter {
        /**
         * Backgrounds cycle by row index; for example, row 5 gets 5 % 4 = 1, the second
         * background.
         */
        private final int[] ICON_BG_LIST = new int[] {
                R.drawable.service_icon_bg_1, R.drawable.service_icon_bg_2,
                R.drawable.service_icon_bg_3, R.drawable.service_icon_bg_4,
        };

        private List<MoreServiceConfig> mData = new ArrayList<MoreServiceConfig>();

        /**
         * A null list is ignored and the old rows stay. Otherwise the caller's list itself is kept
         * and the list redraws.
         */
        public void setData(List<MoreServiceConfig> data) {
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
        public View getView(int index, View convertView, ViewGroup viewGroup) {
            Holder holder;
            // A Holder is created once per inflated row and stored as its tag, so recycled rows
            // skip the findViewById lookups.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(mAct).inflate(R.layout.discover_list_item,
                        viewGroup, false);
                holder.mIcon = (ImageView) convertView.findViewById(R.id.more_service_icon);
                holder.mTitle = (TextView) convertView.findViewById(R.id.more_service_title);
                holder.mContent = (TextView) convertView.findViewById(R.id.more_service_content);
                holder.mNewMsgHint = (ImageView) convertView.findViewById(R.id.new_msg_hint);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
                // Clears a recycled row's old images, so the previous row's icon does not show
                // while the new one loads.
                holder.mIcon.setBackgroundDrawable(null);
                holder.mIcon.setImageDrawable(null);
            }
            MoreServiceConfig config = mData.get(index);
            // Rows without a picture URL get a built-in icon over a cycled background. Other rows
            // clear both and let ImageLoader fill in the thumbnail.
            if (TextUtils.isEmpty(config.getPicUrl())) {
                holder.mIcon.setBackgroundResource(ICON_BG_LIST[index % ICON_BG_LIST.length]);
                holder.mIcon.setImageResource(R.drawable.icon_punchcard);
            } else {
                holder.mIcon.setBackgroundResource(0);
                holder.mIcon.setImageResource(0);
                ImageLoader.getInstance().displayImage(config.getPicThumbnail(), holder.mIcon);
            }
            if (config.isHasNew()) {
                holder.mNewMsgHint.setVisibility(View.VISIBLE);
            } else {
                holder.mNewMsgHint.setVisibility(View.GONE);
            }
            holder.mTitle.setText(config.getTitle());
            holder.mContent.setText(config.getDescription());
            return convertView;
        }

        class Holder {
            ImageView mIcon;
            TextView mTitle;
            TextView mContent;
            ImageView mNewMsgHint;
        }

    }

    @Override
    public long generateId() {
        return ID;
    }

    @Override
    public void notifyResult(Result result) {
        // Only a non-empty result equal to KeyUpdateInfo acts. It recomputes mType from
        // Utility.isOpenVersion and requests fresh configs from the server.
        if (result != null) {
            if (!TextUtils.isEmpty(result.getResult())) {
                if ("KeyUpdateInfo".equals(result.getResult())) {
                    mType = Utility.isOpenVersion(mAct) ? TYPE_PERSONAL : TYPE_COMPANY;
                    initDataFromService(mOnSaveFinishedListener);
                }
            }
        }
    }

}
