/*
 * Shows a pull-to-refresh task list with an empty state, a loading animation and a refresh button.
 * initView wires the views, adds pull labels at both ends of the list and hides the contact hint.
 * enableRefresh switches the empty area between a refresh prompt and the loading animation. The
 * data, click and pull callbacks have no bodies, so no load is started from this class.
 */
package com.bratavik.cmt.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.adapter.CreateTaskAdapter;
import com.bratavik.cmt.view.LoadingView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class CreateTaskListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    // Data
    private CreateTaskAdapter mAdapter;
    // View
    private TextView  mRefresh;
    private PullToRefreshListView mRefreshListView;
    private LoadingView           mLoadingAnim;
    private TextView       mHintNoTask;
    private View            mEmptyLayout;
    private Dialog mTaskUpdateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_list);
        initView();
        initData();
    }

    private void initView() {
        mEmptyLayout = findViewById(R.id.empty_layout);
        mRefresh = (TextView) findViewById(R.id.update_btn);
        mRefresh.setOnClickListener(this);
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.task_list);
        // The adapter is passed to the list before this method assigns mAdapter.
        mRefreshListView.setAdapter(mAdapter);
        mRefreshListView.setOnRefreshListener(this);
        // BOTH lets the list be pulled at the top and the bottom, and each end gets its own labels
        // below.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mLoadingAnim = (LoadingView) findViewById(R.id.loading_anim);
        mLoadingAnim.setLoadingText(getString(R.string.loading));
        mHintNoTask = (TextView) findViewById(R.id.empty_text);
        findViewById(R.id.hint_contact_boss).setVisibility(View.GONE);
        setStartLabel();
        setEndLabel(R.string.load_more, R.string.load_more, R.string.is_loading);

    }

    private void setStartLabel() {
        // The (true, false) arguments pick only the top loading layout, so these labels do not
        // touch the bottom end.
        ILoadingLayout startLabels = mRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getString(R.string.pull_to_refresh));
        startLabels.setReleaseLabel(getString(R.string.release_to_refresh));
        startLabels.setRefreshingLabel(getString(R.string.is_refreshing));
    }

    private void setEndLabel(int pullLabel, int releaseLabel, int refreshingLabel) {
        // The (false, true) arguments pick only the bottom loading layout, so each argument is a
        // string resource ID for it.
        ILoadingLayout endLabels = mRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getString(pullLabel));
        endLabels.setReleaseLabel(getString(releaseLabel));
        endLabels.setRefreshingLabel(getString(refreshingLabel));

    }

    /**
     * The refresh button shows, with its prompt and a stopped animation, only when refreshing is
     * enabled and the empty layout is not GONE. In every other case the button is hidden, the hint
     * is cleared and the animation runs.
     */
    private void enableRefresh(boolean enable) {
        mRefresh.setEnabled(enable);
        if (enable && mEmptyLayout.getVisibility() != View.GONE) {
            mRefresh.setVisibility(View.VISIBLE);
            mLoadingAnim.stopAnim();
            mHintNoTask.setText(getString(R.string.no_task_refresh_please));
        } else {
            mRefresh.setVisibility(View.INVISIBLE);
            mHintNoTask.setText("");
            mLoadingAnim.startAnim();
        }

    }

    private void initData() {

    }

    @Override
    protected String getCurrentTitleName() {

        return getString(R.string.create_list);
    }

    @Override
    protected void titleLeftBtnOnClick() {
        onBackPressed();

    }

    @Override
    protected void titleRightBtnOnClick() {

    }

    @Override
    protected ActionBarActivity getContext() {

        return this;
    }

    @Override
    public void onClick(View v) {

    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {

    }

}
