/*
 * Lays out adapter items in one row along a content x axis, creating only the items that overlap
 * the visible width. Touch input and the Scroller only move mNextX and call requestLayout.
 * onLayout then clamps mNextX, and fillViews recycles children that left the window and adds
 * neighbours from the adapter, tracked by mFirstPosition and mFirstLeft. positionViews then shifts
 * every child by the scroll offset. While a fling or smooth scroll runs, each layout posts the
 * next one, and the listener hears every change of scroll phase.
 */
package com.bratavik.cmt.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 横向滚动的列表(途经点条)：按需从Adapter取子View，左右拖动、惯性滑动，移出屏幕的View回收复用。
 * 滚动状态变化通过{@link OnScrollStateChangedListener}通知。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /**
     * 滚动状态变化的回调
     */
    public interface OnScrollStateChangedListener {

        enum ScrollState {
            /**
             * 静止
             */
            SCROLL_STATE_IDLE,
            /**
             * 手指拖动中
             */
            SCROLL_STATE_TOUCH_SCROLL,
            /**
             * 松手后惯性滑动中
             */
            SCROLL_STATE_FLING
        }

        void onScrollStateChanged(ScrollState scrollState);
    }

    /**
     * 平滑滚动到指定位置的时长(ms)
     */
    private static final int SCROLL_DURATION = 400;

    private ListAdapter mAdapter;

    /**
     * 当前显示的滚动位置(内容坐标)
     */
    private int mCurrentX;

    /**
     * 下一次布局要滚动到的位置
     */
    private int mNextX;

    /**
     * 最大滚动位置；最后一项布局出来之前未知
     */
    private int mMaxX = Integer.MAX_VALUE;

    /**
     * 最左边子View在Adapter中的位置
     */
    private int mFirstPosition;

    /**
     * 最左边子View左边缘的内容坐标
     */
    private int mFirstLeft;

    /**
     * Set by setAdapter and the data observer, and read once by onLayout, which rebuilds the
     * children and then clears it.
     */
    private boolean mDataChanged;

    /**
     * Drives both flings and scrollTo. Its position is read only in onLayout, so nothing moves
     * until a layout happens.
     */
    private final Scroller mScroller;

    private final GestureDetector mGestureDetector;

    private final int mTouchSlop;

    private float mDownX;

    private float mDownY;

    /**
     * True when ACTION_DOWN already reached the gesture detector from onInterceptTouchEvent, so
     * that onTouchEvent skips the same event instead of feeding it twice.
     */
    private boolean mDownDelivered;

    /**
     * Holds one queue of spare views per adapter view type, indexed by getItemViewType.
     */
    private final List<LinkedList<View>> mRecycledViews = new ArrayList<LinkedList<View>>();

    private OnScrollStateChangedListener mOnScrollStateChangedListener;

    private OnScrollStateChangedListener.ScrollState mScrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;

    /**
     * onChanged keeps the scroll position; onInvalidated also returns to the start and stops any
     * running scroll.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            mDataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            mCurrentX = 0;
            mNextX = 0;
            mScroller.forceFinished(true);
            invalidate();
            requestLayout();
        }
    };

    /**
     * Posted from onLayout while the scroller runs, which gives one layout per frame until the
     * scroll ends.
     */
    private final Runnable mScrollRunnable = new Runnable() {

        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureListener());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Clears the will-not-draw flag that a ViewGroup sets by default, so this view's own draw
        // pass runs.
        setWillNotDraw(false);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // The old adapter stops notifying this view before the new one is attached.
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mRecycledViews.clear();
        // The scrap queues are rebuilt to match the new adapter's type count; without an adapter,
        // one queue is kept.
        int typeCount = mAdapter != null ? mAdapter.getViewTypeCount() : 1;
        for (int i = 0; i < typeCount; i++) {
            mRecycledViews.add(new LinkedList<View>());
        }
        mCurrentX = 0;
        mNextX = 0;
        mScroller.forceFinished(true);
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * 滚动使指定位置的项显示在最左边(按当前各项宽度估算)
     */
    @Override
    public void setSelection(int position) {
        // Assumes all items have the same width. With a first child 120 px wide, position 3
        // scrolls to x 360; with no children it scrolls to 0.
        int width = getChildCount() > 0 ? getChildAt(0).getMeasuredWidth() : 0;
        scrollTo(position * width);
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        this.mOnScrollStateChangedListener = listener;
    }

    /**
     * 平滑滚动到内容坐标x(超出范围时停在两端)
     */
    public void scrollTo(int x) {
        mScroller.forceFinished(true);
        // Starts from mNextX, the position set by the last layout, so a new call begins where the
        // view is. Going from 200 to x 500 gives a delta of 300.
        mScroller.startScroll(mNextX, 0, x - mNextX, 0, SCROLL_DURATION);
        // Programmatic scrolls report idle rather than fling, so onLayout's end-of-fling check
        // does not fire for them.
        setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        requestLayout();
    }

    private void setScrollState(OnScrollStateChangedListener.ScrollState state) {
        // Repeated states are not reported again, so onScroll can set TOUCH_SCROLL on every move
        // without flooding the listener.
        if (mScrollState != state) {
            mScrollState = state;
            if (mOnScrollStateChangedListener != null) {
                mOnScrollStateChangedListener.onScrollStateChanged(state);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
            // 高度不固定时，按第一项的高度
            View child = obtainView(0);
            measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            // The probe view goes back to a scrap queue so the first layout can reuse it.
            recycleView(0, child);
            if (heightMode == MeasureSpec.AT_MOST) {
                // Under AT_MOST the child's height is capped by the parent's limit; under
                // UNSPECIFIED it is kept as measured.
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        if (mDataChanged || changed) {
            // 重新从头排列，保留滚动位置
            while (getChildCount() > 0) {
                // Each removed child is recycled under its own adapter position, because
                // mFirstPosition steps forward with every removal.
                recycleView(mFirstPosition, getChildAt(0));
                removeViewInLayout(getChildAt(0));
                mFirstPosition++;
            }
            if (mDataChanged) {
                // 数据变化后旧View的类型未知，不再复用
                for (LinkedList<View> scrap : mRecycledViews) {
                    scrap.clear();
                }
            }
            // Restarting at position 0 and content x 0 while mNextX is kept makes fillViews
            // rebuild the row from the first item out to the current scroll position.
            mFirstPosition = 0;
            mFirstLeft = 0;
            // The end is unknown again until fillViews reaches the last item.
            mMaxX = Integer.MAX_VALUE;
            mDataChanged = false;
        }

        // computeScrollOffset advances the scroller to the current time and reports whether it is
        // still running.
        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }
        if (mNextX < 0) {
            // At the left edge, a scroll before the first item stops at 0 and ends the fling.
            mNextX = 0;
            mScroller.forceFinished(true);
        }

        fillViews();
        // mMaxX may only become known during this fillViews, so the right clamp is checked
        // afterwards. fillViews then runs again to add the items needed left of the lowered
        // position.
        if (mNextX > mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
            fillViews();
        }
        positionViews();

        if (!mScroller.isFinished()) {
            post(mScrollRunnable);
        } else if (mScrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
            // A fling that has run out goes back to idle here. A drag stays in TOUCH_SCROLL until
            // the finger lifts.
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
    }

    /**
     * 按mNextX移除屏幕外的子View并补齐两边
     */
    private void fillViews() {
        // mCurrentX takes the new target now, and every step below compares edges with it.
        mCurrentX = mNextX;
        // This is the visible width inside the padding; all edges here are in content coordinates.
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int count = mAdapter.getCount();

        // 移除右边完全移出的
        int childLeft = mFirstLeft;
        int lastIndex = -1;
        for (int i = 0; i < getChildCount(); i++) {
            // i > 0 keeps at least the first child. Example: with mFirstLeft 0, widths of 100,
            // mCurrentX 0 and viewWidth 250, the child starting at 300 is the first at or past
            // 250. lastIndex is then 3, and children from index 3 on are removed.
            if (childLeft >= mCurrentX + viewWidth && i > 0) {
                lastIndex = i;
                break;
            }
            childLeft += getChildAt(i).getMeasuredWidth();
        }
        if (lastIndex > 0) {
            // Removing from the end keeps mFirstPosition + index correct for the children that
            // remain.
            while (getChildCount() > lastIndex) {
                int index = getChildCount() - 1;
                View last = getChildAt(index);
                recycleView(mFirstPosition + index, last);
                removeViewInLayout(last);
            }
        }

        // 右边补齐
        int right = mFirstLeft;
        for (int i = 0; i < getChildCount(); i++) {
            right += getChildAt(i).getMeasuredWidth();
        }
        int position = mFirstPosition + getChildCount();
        while (right < mCurrentX + viewWidth && position < count) {
            View child = obtainView(position);
            addAndMeasureChild(child, -1);
            right += child.getMeasuredWidth();
            position++;
        }
        if (position >= count) {
            // Reaching the last item fixes the scroll end. A content right edge of 1000 with
            // viewWidth 300 gives mMaxX 700; content narrower than the view gives 0.
            mMaxX = Math.max(0, right - viewWidth);
        }

        // 移除左边完全移出的
        while (getChildCount() > 0) {
            View first = getChildAt(0);
            int firstRight = mFirstLeft + first.getMeasuredWidth();
            // A child whose right edge equals mCurrentX is fully hidden, so it is removed as well.
            if (firstRight > mCurrentX) {
                break;
            }
            recycleView(mFirstPosition, first);
            removeViewInLayout(first);
            mFirstPosition++;
            mFirstLeft = firstRight;
        }

        // 左边补齐
        while (mFirstLeft > mCurrentX && mFirstPosition > 0) {
            View child = obtainView(mFirstPosition - 1);
            addAndMeasureChild(child, 0);
            mFirstPosition--;
            mFirstLeft -= child.getMeasuredWidth();
        }
    }

    private void positionViews() {
        // Converts content x to view x. mFirstLeft 300, mCurrentX 350 and a left padding of 10 put
        // the first child at -40, partly hidden.
        int left = mFirstLeft - mCurrentX + getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            child.layout(left, top, left + width, top + child.getMeasuredHeight());
            left += width;
        }
    }

    private View obtainView(int position) {
        // The queue is chosen by the new item's type, and getView decides whether to reuse the
        // view it is offered.
        int type = mAdapter.getItemViewType(position);
        View convertView = null;
        if (type >= 0 && type < mRecycledViews.size()) {
            convertView = mRecycledViews.get(type).poll();
        }
        return mAdapter.getView(position, convertView, this);
    }

    private void recycleView(int position, View view) {
        // Views at positions outside the current count have no type to look up, so they are not
        // recycled.
        if (position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        int type = mAdapter.getItemViewType(position);
        if (type >= 0 && type < mRecycledViews.size()) {
            mRecycledViews.get(type).offer(view);
        }
    }

    private void addAndMeasureChild(View child, int index) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            // Children without params default to their own width and the full content height.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // With the last flag true, addViewInLayout adds the child without asking for another
        // layout while one is running.
        addViewInLayout(child, index, params, true);
        measureChild(child, MeasureSpec.makeMeasureSpec(
                Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
    }

    private void measureChild(View child, int heightSpec) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        int widthSpec;
        // A positive fixed width is exact. MATCH_PARENT and WRAP_CONTENT both let the child pick
        // its width freely.
        if (params != null && params.width > 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
        } else {
            widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        if (params != null && params.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else if (params != null && params.height == ViewGroup.LayoutParams.WRAP_CONTENT
                && MeasureSpec.getMode(heightSpec) == MeasureSpec.EXACTLY) {
            // WRAP_CONTENT under an exact height becomes AT_MOST, so the child may be shorter;
            // MATCH_PARENT keeps the exact height.
            heightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightSpec), MeasureSpec.AT_MOST);
        }
        child.measure(widthSpec, heightSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // This is read before the detector sees DOWN, because GestureListener.onDown stops
                // the scroller and would make it always false.
                boolean flinging = !mScroller.isFinished();
                mGestureDetector.onTouchEvent(ev);
                mDownDelivered = true;
                // 惯性滑动中按下只停止滑动，不交给子View
                if (flinging) {
                    mScroller.forceFinished(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                // Takes over only a mainly horizontal move beyond the slop. With slop 8, dx 20 and
                // dy 5 is intercepted, but dx 20 and dy 30 is not.
                if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 子View处理了这次点击：取消手势识别(不触发长按)
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                mGestureDetector.onTouchEvent(cancel);
                cancel.recycle();
                mDownDelivered = false;
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // The DOWN already given to the detector during interception is skipped here once.
        if (action == MotionEvent.ACTION_DOWN && mDownDelivered) {
            mDownDelivered = false;
        } else {
            mGestureDetector.onTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mDownDelivered = false;
            // A fling started by this UP keeps its FLING state, and onLayout reports idle when the
            // fling ends.
            if (mScroller.isFinished()) {
                setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
            }
            if (getParent() != null) {
                // Lets the parent intercept again for the next gesture.
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        // Consuming every event keeps the rest of the gesture coming here.
        return true;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            mScroller.forceFinished(true);
            // Returning true lets the detector go on to report scrolls and flings after this DOWN.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (getParent() != null) {
                // Once dragging starts, the parent may no longer take the gesture away.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
            // distanceX is the previous x minus the current one. A finger moving left by 30 gives
            // +30, which shows later items.
            mNextX += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated because a rightward swipe should lower x. While the end is
            // unknown, the limit is half of Integer.MAX_VALUE, and onLayout clamps to mMaxX once
            // it is found.
            mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0,
                    mMaxX == Integer.MAX_VALUE ? Integer.MAX_VALUE / 2 : mMaxX, 0, 0);
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Called only after the detector has ruled out a double tap.
            int index = getChildIndexAt(e);
            if (index >= 0) {
                int position = mFirstPosition + index;
                View child = getChildAt(index);
                OnItemClickListener listener = getOnItemClickListener();
                if (listener != null) {
                    listener.onItemClick(HorizontalListView.this, child, position, mAdapter.getItemId(position));
                }
                OnItemSelectedListener selectedListener = getOnItemSelectedListener();
                if (selectedListener != null) {
                    // The same tap also reports a selection, although getSelectedView stays null.
                    selectedListener.onItemSelected(HorizontalListView.this, child, position,
                            mAdapter.getItemId(position));
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int index = getChildIndexAt(e);
            OnItemLongClickListener listener = getOnItemLongClickListener();
            if (index >= 0 && listener != null) {
                int position = mFirstPosition + index;
                listener.onItemLongClick(HorizontalListView.this, getChildAt(index), position,
                        mAdapter.getItemId(position));
            }
        }

        private int getChildIndexAt(MotionEvent e) {
            // The hit rect is in this view's coordinates, the same as the event's, so no
            // conversion is needed.
            Rect rect = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).getHitRect(rect);
                if (rect.contains((int) e.getX(), (int) e.getY())) {
                    return i;
                }
            }
            return -1;
        }
    }
}
