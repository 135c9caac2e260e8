/*
 * Pages a flat list for a ViewPager. getCount divides the item count by column * row, rounding up.
 * Each page built in instantiateItem is a single-choice grid whose PageAdapter maps a local
 * position to a list index by adding page * page size. Grids are kept in mPages from
 * instantiateItem to destroyItem, so setCheckedPosition can restate the one checked index on every
 * live page. A newly built page applies that index as well. Clicks are turned back into list
 * indexes before they reach the listener.
 */
package com.bratavik.cmt.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.List;

/**
 * Splits a list into pages of column x row items. Each page is a grid made by getGridView and
 * filled through getItemView, which gets the item's index in the whole list. Used by
 * view.PagingGridView, which reports clicks and keeps one item checked across all pages.
 */
public abstract class PagerGridAdapter<T> extends PagerAdapter {

    /**
     * Told of a tap on an item, with the item's index in the whole list.
     */
    public interface OnGridItemClickListener {
        void onGridItemClick(int position);
    }

    protected Context mContext;

    private final List<T> mData;
    private final int mColumn;
    private final int mRow;
    /**
     * Holds only the pages that are currently attached, keyed by page number; a page that is
     * rebuilt gets the check applied again in instantiateItem.
     */
    private final SparseArray<AbsListView> mPages = new SparseArray<AbsListView>();
    private OnGridItemClickListener mGridItemClickListener;
    /**
     * An index in the whole list, not within a page; INVALID_POSITION means nothing is checked.
     */
    private int mCheckedPosition = AbsListView.INVALID_POSITION;

    public PagerGridAdapter(List<T> data, Context context, int column, int row) {
        mData = data;
        mContext = context;
        // Non-positive sizes become 1, so the page size is never zero and getCount never divides
        // by zero.
        mColumn = column > 0 ? column : 1;
        mRow = row > 0 ? row : 1;
    }

    /**
     * Returns the view of the item at position (index in the whole list).
     */
    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    /**
     * Returns a new, empty grid for one page.
     */
    public abstract View getGridView();

    public int getPageSize() {
        return mColumn * mRow;
    }

    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getCount() {
        // Ceiling division: 10 items on 3 x 2 pages (size 6) give (10 + 5) / 6 = 2 pages, and 0
        // items give 0 pages.
        return (getItemCount() + getPageSize() - 1) / getPageSize();
    }

    public void setOnGridItemClickListener(OnGridItemClickListener listener) {
        mGridItemClickListener = listener;
    }

    /**
     * Checks the item at position (index in the whole list) on its page and unchecks all others; -1
     * unchecks all.
     */
    public void setCheckedPosition(int position) {
        mCheckedPosition = position;
        for (int i = 0; i < mPages.size(); i++) {
            applyChecked(mPages.keyAt(i), mPages.valueAt(i));
        }
    }

    private void applyChecked(int page, AbsListView grid) {
        int first = page * getPageSize();
        int current = grid.getCheckedItemPosition();
        // With page size 6, page 1 starts at 6, so a checked index of 8 is local position 2. A
        // different local check on this grid is cleared, and the matching one is left alone.
        if (current != AbsListView.INVALID_POSITION && current != mCheckedPosition - first) {
            grid.setItemChecked(current, false);
        }
        // Only the page that holds the index checks it. With -1 no page matches, so every page
        // ends up unchecked.
        if (mCheckedPosition >= first && mCheckedPosition < first + getPageSize()) {
            grid.setItemChecked(mCheckedPosition - first, true);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int page) {
        final AbsListView grid = (AbsListView) getGridView();
        // Only a GridView gets the column count; any other AbsListView from getGridView keeps its
        // own layout.
        if (grid instanceof GridView) {
            ((GridView) grid).setNumColumns(mColumn);
        }
        grid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        grid.setAdapter(new PageAdapter(page));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mGridItemClickListener != null) {
                    mGridItemClickListener.onGridItemClick(page * getPageSize() + position);
                }
            }
        });
        // Applied before the grid is attached, so a page rebuilt while swiping already shows the
        // current check.
        applyChecked(page, grid);
        container.addView(grid);
        mPages.put(page, grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int page, Object object) {
        container.removeView((View) object);
        mPages.remove(page);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * The items of one page.
     */
    private class PageAdapter extends BaseAdapter {
        private final int mFirst;

        PageAdapter(int page) {
            mFirst = page * getPageSize();
        }

        @Override
        public int getCount() {
            // The last page holds the remainder: 10 items with size 6 give min(6, 10 - 6) = 4 on
            // page 1. The max with 0 guards a page past the end.
            return Math.max(0, Math.min(getPageSize(), getItemCount() - mFirst));
        }

        @Override
        public Object getItem(int position) {
            return mData.get(mFirst + position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are indexes in the whole list, so they differ across pages.
            return mFirst + position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(mFirst + position, convertView, parent);
        }
    }
}
