// Stand-in for the SlidingMenu library's SlidingMenu: a FrameLayout with a menu behind the content; showMenu() shows the menu and slides the content aside, showContent() hides it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    /** The menu sits on the left and the content slides right. */
    public static final int LEFT = 0;
    /** The menu sits on the right and the content slides left. */
    public static final int RIGHT = 1;

    /** A swipe from the content's edge may open the menu (kept only; the stand-in opens by calls). */
    public static final int TOUCHMODE_MARGIN = 0;
    /** No swipe opens the menu; toggle()/showMenu() still do. */
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private int mBehindOffset;
    private int mShadowWidthRes;
    private int mShadowDrawableRes;
    private float mFadeDegree;
    private boolean mMenuShowing;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBehind = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mBehind.setVisibility(View.GONE);
    }

    public void setMenu(View view) {
        mBehind.removeAllViews();
        if (view != null) {
            mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setMenu(int layoutResId) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, false));
    }

    public View getMenu() {
        return mBehind.getChildCount() > 0 ? mBehind.getChildAt(0) : null;
    }

    public void setContent(View view) {
        setContent(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view, ViewGroup.LayoutParams params) {
        mAbove.removeAllViews();
        if (view != null) {
            mAbove.addView(view, params);
        }
    }

    public View getContent() {
        return mAbove.getChildCount() > 0 ? mAbove.getChildAt(0) : null;
    }

    public void setMode(int mode) {
        mMode = mode;
        updatePosition();
    }

    public int getMode() {
        return mMode;
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public int getTouchModeAbove() {
        return mTouchModeAbove;
    }

    /** Kept only: the stand-in draws no shadow. */
    public void setShadowDrawable(int resId) {
        mShadowDrawableRes = resId;
    }

    /** Kept only: the stand-in draws no shadow. */
    public void setShadowWidthRes(int resId) {
        mShadowWidthRes = resId;
    }

    /** Width of the content left visible beside an open menu. */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getContext().getResources().getDimensionPixelSize(resId);
        updatePosition();
    }

    /** Kept only: the stand-in does not fade the menu. */
    public void setFadeDegree(float fadeDegree) {
        mFadeDegree = fadeDegree;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showMenu() {
        mMenuShowing = true;
        updatePosition();
    }

    public void showContent() {
        mMenuShowing = false;
        updatePosition();
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    /** While the menu shows, a tap on the uncovered strip of content closes it. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mMenuShowing && isOnContent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMenuShowing && isOnContent(ev)) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                showContent();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePosition();
    }

    private boolean isOnContent(MotionEvent ev) {
        float x = ev.getX();
        return x >= mAbove.getLeft() + mAbove.getTranslationX() && x < mAbove.getRight() + mAbove.getTranslationX();
    }

    private void updatePosition() {
        int menuWidth = Math.max(0, getWidth() - mBehindOffset);
        mBehind.setVisibility(mMenuShowing ? View.VISIBLE : View.GONE);
        if (mMode == RIGHT) {
            mBehind.setPadding(mBehindOffset, 0, 0, 0);
            // Unlike the library, which animates showMenu() and showContent(), the content jumps
            // to its new offset at once.
            mAbove.setTranslationX(mMenuShowing ? -menuWidth : 0);
        } else {
            mBehind.setPadding(0, 0, mBehindOffset, 0);
            mAbove.setTranslationX(mMenuShowing ? menuWidth : 0);
        }
    }
}
