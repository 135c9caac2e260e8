// Stand-in for PullToRefresh's LoadingLayout: the header/footer row that shows the pull, release or refreshing label and is hidden otherwise.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LoadingLayout extends FrameLayout implements ILoadingLayout {
    private static final int STATE_HIDDEN = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private final TextView mLabel;
    private CharSequence mPullLabel = "Pull to refresh";
    private CharSequence mReleaseLabel = "Release to refresh";
    private CharSequence mRefreshingLabel = "Loading...";
    private int mState = STATE_HIDDEN;

    LoadingLayout(Context context) {
        super(context);
        // Only a text label is shown, with no arrow or progress indicator as in the library's
        // layout.
        mLabel = new TextView(context);
        mLabel.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        mLabel.setPadding(padding, padding, padding, padding);
        mLabel.setVisibility(View.GONE);
        addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setPullLabel(CharSequence label) {
        mPullLabel = label;
        update();
    }

    @Override
    public void setReleaseLabel(CharSequence label) {
        mReleaseLabel = label;
        update();
    }

    @Override
    public void setRefreshingLabel(CharSequence label) {
        mRefreshingLabel = label;
        update();
    }

    public CharSequence getPullLabel() {
        return mPullLabel;
    }

    public CharSequence getReleaseLabel() {
        return mReleaseLabel;
    }

    public CharSequence getRefreshingLabel() {
        return mRefreshingLabel;
    }

    /** The label now shown, or null while the row is hidden. */
    public CharSequence getShownLabel() {
        return mState == STATE_HIDDEN ? null : mLabel.getText();
    }

    void showPull(boolean farEnoughToRelease) {
        mState = farEnoughToRelease ? STATE_RELEASE : STATE_PULL;
        update();
    }

    void showRefreshing() {
        mState = STATE_REFRESHING;
        update();
    }

    void reset() {
        mState = STATE_HIDDEN;
        update();
    }

    private void update() {
        switch (mState) {
        case STATE_PULL:
            mLabel.setText(mPullLabel);
            break;
        case STATE_RELEASE:
            mLabel.setText(mReleaseLabel);
            break;
        case STATE_REFRESHING:
            mLabel.setText(mRefreshingLabel);
            break;
        default:
            break;
        }
        mLabel.setVisibility(mState == STATE_HIDDEN ? View.GONE : View.VISIBLE);
    }
}
