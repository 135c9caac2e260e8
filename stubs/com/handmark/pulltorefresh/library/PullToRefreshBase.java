// Stand-in for PullToRefresh's PullToRefreshBase: a vertical LinearLayout around a refreshable view that calls its refresh listener on a pull, setRefreshing() or performPullToRefresh().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /** Which ends may be pulled. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Called for a refresh from either end. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Called with the end the refresh came from. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private final T mRefreshableView;
    private final int mPullThreshold;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;
    private int mRefreshId;

    private float mDownY;
    private boolean mMayPullFromStart;
    private boolean mMayPullFromEnd;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mPullThreshold = (int) (64 * context.getResources().getDisplayMetrics().density);
        mHeaderLayout = new LoadingLayout(context);
        mFooterLayout = new LoadingLayout(context);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Makes the wrapped view; it must place getHeaderLayout()/getFooterLayout() itself. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view shows its first row fully, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** True when the wrapped view shows its last row fully, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    protected final LoadingLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    protected final LoadingLayout getFooterLayout() {
        return mFooterLayout;
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode != null ? mode : Mode.PULL_FROM_START;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /**
     * With includeStart only the header's labels, with includeEnd only the footer's, with both
     * both of them.
     */
    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // Unlike the library, which builds its proxy only from the ends that the current mode
        // shows, these branches ignore the mode and always hand back the requested layouts.
        if (includeStart && !includeEnd) {
            return mHeaderLayout;
        }
        if (includeEnd && !includeStart) {
            return mFooterLayout;
        }
        final List<LoadingLayout> layouts = new ArrayList<LoadingLayout>();
        if (includeStart) {
            layouts.add(mHeaderLayout);
            layouts.add(mFooterLayout);
        }
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                for (LoadingLayout layout : layouts) {
                    layout.setPullLabel(label);
                }
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                for (LoadingLayout layout : layouts) {
                    layout.setReleaseLabel(label);
                }
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                for (LoadingLayout layout : layouts) {
                    layout.setRefreshingLabel(label);
                }
            }
        };
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Shows the header as refreshing and, on the next main-loop turn, calls the listener as a
     * pull from the start (onRefresh / onPullDownToRefresh), unless the refresh has been completed
     * in between. Does nothing while already refreshing.
     */
    public final void setRefreshing() {
        if (mRefreshing) {
            return;
        }
        final int id = beginRefreshing(true);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRefreshing && mRefreshId == id) {
                    callRefreshListener(true);
                }
            }
        });
    }

    /**
     * What a finished pull does: when not refreshing and the mode allows that end, shows the
     * end as refreshing and calls the listener at once. Returns whether a refresh started.
     */
    public final boolean performPullToRefresh(boolean fromStart) {
        if (mRefreshing || !(fromStart ? mMode.permitsPullFromStart() : mMode.permitsPullFromEnd())) {
            return false;
        }
        beginRefreshing(fromStart);
        callRefreshListener(fromStart);
        return true;
    }

    /** Ends a refresh: hides the header and footer. */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mRefreshId++;
        mHeaderLayout.reset();
        mFooterLayout.reset();
    }

    private int beginRefreshing(boolean fromStart) {
        mRefreshing = true;
        mRefreshId++;
        (fromStart ? mHeaderLayout : mFooterLayout).showRefreshing();
        (fromStart ? mFooterLayout : mHeaderLayout).reset();
        return mRefreshId;
    }

    private void callRefreshListener(boolean fromStart) {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (fromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /**
     * Watches touches without taking them: a drag down from the top (or up from the bottom)
     * longer than the threshold refreshes from that end when the finger is lifted.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            mMayPullFromStart = !mRefreshing && mMode.permitsPullFromStart() && isReadyForPullStart();
            mMayPullFromEnd = !mRefreshing && mMode.permitsPullFromEnd() && isReadyForPullEnd();
            break;
        case MotionEvent.ACTION_MOVE: {
            float dy = ev.getY() - mDownY;
            if (mMayPullFromStart && dy > 0) {
                mHeaderLayout.showPull(dy >= mPullThreshold);
            } else if (mMayPullFromEnd && dy < 0) {
                mFooterLayout.showPull(-dy >= mPullThreshold);
            } else if (!mRefreshing) {
                mHeaderLayout.reset();
                mFooterLayout.reset();
            }
            break;
        }
        case MotionEvent.ACTION_UP: {
            float dy = ev.getY() - mDownY;
            boolean started = false;
            if (mMayPullFromStart && dy >= mPullThreshold) {
                started = performPullToRefresh(true);
            } else if (mMayPullFromEnd && -dy >= mPullThreshold) {
                started = performPullToRefresh(false);
            }
            if (!started && !mRefreshing) {
                mHeaderLayout.reset();
                mFooterLayout.reset();
            }
            mMayPullFromStart = false;
            mMayPullFromEnd = false;
            break;
        }
        case MotionEvent.ACTION_CANCEL:
            if (!mRefreshing) {
                mHeaderLayout.reset();
                mFooterLayout.reset();
            }
            mMayPullFromStart = false;
            mMayPullFromEnd = false;
            break;
        default:
            break;
        }
        // The touch always passes on to the wrapped view, and nothing moves with the finger. The
        // library scrolls the header or footer into view while it is pulled and scrolls it back
        // when the refresh completes; here only the labels switch, and the rows appear or vanish
        // at once.
        return super.dispatchTouchEvent(ev);
    }
}
