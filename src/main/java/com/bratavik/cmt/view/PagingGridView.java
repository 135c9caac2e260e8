/*
 * A vertical LinearLayout holds a self-sizing ViewPager over a PagerGridAdapter, with a row of dot
 * views below it, one per adapter page. setAdapter gives the adapter the remembered checked
 * position and a click callback, so a tap goes through setItemChecked before the outside listener
 * hears of it. The checked index is kept here and pushed to the adapter whenever either one
 * changes. The dots are rebuilt only in setAdapter and recoloured on every page change and every
 * visibility change.
 */
package com.bratavik.cmt.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.bratavik.cmt.adapter.PagerGridAdapter;
import com.bratavik.cmt.util.Utility;

/**
 * A grid that is split into pages the user swipes through, with a row of page dots below it. One
 * item of the whole list can be checked; taps are reported with the item's index in the list.
 */
public class PagingGridView extends LinearLayout {

    /**
     * Told of a tap on an item, with the item's index in the whole list.
     */
    public interface OnItemClickedListener {
        void onItemClicked(int position);
    }

    /**
     * Diameter of each dot.
     */
    private static final int DOT_SIZE_DP = 6;
    /**
     * Used whole as the indicator's top and bottom padding, and halved for each dot's left and
     * right margins, so neighbouring dots sit a full DOT_MARGIN_DP apart (4dp gives 2dp per side).
     */
    private static final int DOT_MARGIN_DP = 4;
    private static final int COLOR_DOT_SELECTED = Color.parseColor("#FF8A8A8A");
    private static final int COLOR_DOT_NORMAL = Color.parseColor("#FFD8D8D8");

    private WrapContentViewPager mViewPager;
    private LinearLayout mIndicator;
    private PagerGridAdapter<?> mAdapter;
    private OnItemClickedListener mOnItemClickedListener;
    /**
     * Kept here and not only in the adapter, so a position checked before setAdapter survives and
     * is handed to the adapter when it is attached.
     */
    private int mCheckedPosition = AbsListView.INVALID_POSITION;
    /**
     * The visibility the caller asked for; the indicator's real visibility can differ, because
     * updateIndicator turns VISIBLE into GONE for one page or none.
     */
    private int mIndicatorVisibility = View.VISIBLE;

    public PagingGridView(Context context) {
        super(context);
        init(context);
    }

    public PagingGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        mViewPager = new WrapContentViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mIndicator = new LinearLayout(context);
        mIndicator.setOrientation(HORIZONTAL);
        mIndicator.setGravity(Gravity.CENTER);
        int padding = Utility.dip2px(context, DOT_MARGIN_DP);
        mIndicator.setPadding(0, padding, 0, padding);
        addView(mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Registered once for the pager's lifetime, so it keeps working across later setAdapter
        // calls.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    public void setAdapter(PagerGridAdapter<?> adapter) {
        mAdapter = adapter;
        if (mAdapter != null) {
            // Set before the pager receives the adapter.
            mAdapter.setCheckedPosition(mCheckedPosition);
            mAdapter.setOnGridItemClickListener(new PagerGridAdapter.OnGridItemClickListener() {
                @Override
                public void onGridItemClick(int position) {
                    // Checking first means the outside listener already sees
                    // getCheckedItemPosition equal to the tapped index.
                    setItemChecked(position);
                    if (mOnItemClickedListener != null) {
                        mOnItemClickedListener.onItemClicked(position);
                    }
                }
            });
        }
        // A null adapter is passed on too, clearing the pager and leaving no dots.
        mViewPager.setAdapter(mAdapter);
        buildIndicator();
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        mOnItemClickedListener = listener;
    }

    /**
     * Checks the item at position (index in the whole list) and unchecks the others; -1 unchecks
     * all.
     */
    public void setItemChecked(int position) {
        // Every negative value collapses to INVALID_POSITION (-1); for example -5 is stored as -1.
        mCheckedPosition = position < 0 ? AbsListView.INVALID_POSITION : position;
        if (mAdapter != null) {
            mAdapter.setCheckedPosition(mCheckedPosition);
        }
    }

    /**
     * Returns the index of the checked item in the whole list, or -1 when none is checked.
     */
    public int getCheckedItemPosition() {
        return mCheckedPosition;
    }

    /**
     * Shows or hides the page dots. Visible dots appear only when there is more than one page.
     */
    public void setIndicatorVisibility(int visibility) {
        // Takes View.VISIBLE, INVISIBLE or GONE.
        mIndicatorVisibility = visibility;
        updateIndicator();
    }

    private void buildIndicator() {
        mIndicator.removeAllViews();
        // Dots are added with no background here; updateIndicator paints them.
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        int size = Utility.dip2px(getContext(), DOT_SIZE_DP);
        int margin = Utility.dip2px(getContext(), DOT_MARGIN_DP) / 2;
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, 0, margin, 0);
            mIndicator.addView(dot, lp);
        }
        updateIndicator();
    }

    private void updateIndicator() {
        int count = mIndicator.getChildCount();
        // Only VISIBLE is overridden. With 3 pages it stays VISIBLE, and with 1 or 0 pages it
        // becomes GONE. INVISIBLE and GONE pass through unchanged.
        mIndicator.setVisibility(mIndicatorVisibility == View.VISIBLE && count <= 1 ? View.GONE
                : mIndicatorVisibility);
        int current = mViewPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            // A new oval drawable is made for every dot on each call; the dot whose index equals
            // the pager's current item gets the darker colour.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == current ? COLOR_DOT_SELECTED : COLOR_DOT_NORMAL);
            mIndicator.getChildAt(i).setBackgroundDrawable(dot);
        }
    }

    /**
     * A ViewPager that, when its height is not fixed, is as tall as its tallest page.
     */
    private static class WrapContentViewPager extends ViewPager {

        WrapContentViewPager(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // An exact height is used as given; AT_MOST and UNSPECIFIED heights are replaced by
            // the tallest page's height.
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                // The first pass lets the pager create its pages, which are then measured.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // Pages are measured at the pager's inner width, clamped to 0 when padding exceeds
                // the width.
                int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
                int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY);
                int height = 0;
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // An UNSPECIFIED height lets each page report its natural height. Only the
                    // children present after the first pass are counted.
                    child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    height = Math.max(height, child.getMeasuredHeight());
                }
                // Pages 120 and 180 px tall with 8 px top and bottom padding give an exact height
                // of 196 for the final pass.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + getPaddingTop() + getPaddingBottom(),
                        MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
