/*
 * A ViewPager whose paging can be turned off either by a flag or by registered listeners. When
 * listeners exist, onInterceptTouchEvent asks only the first one; when none exist, the flag
 * decides. onTouchEvent consumes every event while scrolling is off. Multi-pointer events briefly
 * lift a child's request not to be intercepted, so the pager can still act on them. An
 * IllegalArgumentException from the base interception is logged and treated as no interception.
 */
package com.bratavik.cmt.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bratavik.cmt.util.LogUtils;

import java.util.ArrayList;

/**
 * 自定义的 ViewPager 可以触发事件重新设置滚动是否可以.
 */
public class CustomViewPager extends ViewPager {

    private static final String TAG = "CustomViewPager";
    /**
     * The capacity of 10 is only the initial size, not a limit; the same listener can be added
     * more than once.
     */
    private final ArrayList<PagerScrollListener> mOnTouchListeners = new ArrayList<PagerScrollListener>(
            10);
    private boolean mScrollable = true;
    /**
     * Records the last value passed to requestDisallowInterceptTouchEvent, which
     * dispatchTouchEvent needs.
     */
    private boolean mIsDisallowIntercept = false;

    /**
     * @param context
     */
    public CustomViewPager(Context context) {
        super(context);

    }

    /**
     * @param context
     * @param attrs
     */
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean interceptEvent = false;
        try {
            // only the first registered listener decides
            for (PagerScrollListener onTouchListener : mOnTouchListeners) {
                // If the first listener returns false, ViewPager's own logic decides; if it
                // returns true, the event is not intercepted.
                if (!onTouchListener.scrollTo()) {
                    interceptEvent = super.onInterceptTouchEvent(event);
                }
                break;
            }
            // With no listeners, for example when mScrollable is true, ViewPager decides; when
            // mScrollable is false, nothing is intercepted. With listeners present, this flag
            // plays no part here.
            if (mScrollable && (mOnTouchListeners.isEmpty())) {
                interceptEvent = super.onInterceptTouchEvent(event);
            }
        } catch (IllegalArgumentException ex) {
            // Any IllegalArgumentException leaves interceptEvent as it was, and the event passes
            // on to the children.
            LogUtils.e(TAG, "got IllegalArgumentException in CustomViewPager onInterceptTouchEvent",
                    ex);
        }
        return interceptEvent;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        mIsDisallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        // A multi-pointer event arriving while interception is disallowed is dispatched with the
        // flag cleared, and the flag is set again afterwards.
        if (ev.getPointerCount() > 1 && mIsDisallowIntercept) {
            // This calls the override above, so mIsDisallowIntercept goes false for the dispatch
            // and back to true after it.
            requestDisallowInterceptTouchEvent(false);
            ret = super.dispatchTouchEvent(ev);
            requestDisallowInterceptTouchEvent(true);
        } else {
            ret = super.dispatchTouchEvent(ev);
        }
        return ret;
    }

    public void registerPagerScrollListener(PagerScrollListener myOnTouchListener) {
        mOnTouchListeners.add(myOnTouchListener);
    }

    public void unregisterPagerScrollListener(PagerScrollListener myOnTouchListener) {
        mOnTouchListeners.remove(myOnTouchListener);
    }

    public void setScrollable(boolean scrollable) {
        this.mScrollable = scrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mScrollable) {
            // Returning true consumes the touch, so no page drag starts while scrolling is off.
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface PagerScrollListener {
        public boolean scrollTo();
    }
}
