/*
 * Feeds SelectorItem rows to the ListView of a selector dialog and applies shared display settings
 * to every row: check box visibility, text gravity and clickability. Each setter stores its value
 * and calls notifyDataSetChanged, so visible rows are rebuilt with it. getView resets every
 * setting on a recycled row, because that row may still carry the values it was last bound with.
 */
package com.bratavik.cmt.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bratavik.cmt.view.SelectorItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择对话框的列表：每项一个SelectorItem(文字 + 选择框)，配合ListView的选择模式使用
 */
public class SelectorAdapter extends BaseAdapter {

    private List<String> mData = new ArrayList<String>();

    private Context mContext;

    /**
     * 选择框的可见性(View.VISIBLE/GONE)
     */
    private int mCheckViewVisibility = View.VISIBLE;

    private int mTextGravity = Gravity.CENTER;

    private boolean mIsItemClickable = true;

    public SelectorAdapter(Context context) {
        mContext = context;
    }

    /**
     * null表示清空
     */
    public void setData(List<String> data) {
        // The given list is kept as it is, not copied, so the caller's later edits show after the
        // next notify.
        mData = data != null ? data : new ArrayList<String>();
        notifyDataSetChanged();
    }

    public void setCheckViewVisibility(int visibility) {
        mCheckViewVisibility = visibility;
        notifyDataSetChanged();
    }

    public void setTextGravity(int gravity) {
        mTextGravity = gravity;
        notifyDataSetChanged();
    }

    /**
     * 选项不可点击时只做展示
     */
    public void setIsItemClickable(boolean isClickable) {
        mIsItemClickable = isClickable;
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // With clicks off, every row reports itself disabled, so the ListView neither selects rows
        // nor reports taps on them.
        return mIsItemClickable;
    }

    @Override
    public boolean isEnabled(int position) {
        return mIsItemClickable;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectorItem item;
        // A convertView that is not a SelectorItem is not reused; a new row is created instead.
        if (convertView instanceof SelectorItem) {
            item = (SelectorItem) convertView;
        } else {
            item = new SelectorItem(mContext);
        }
        item.setCheckViewVisibility(mCheckViewVisibility);
        item.setTextGravity(mTextGravity);
        item.setIsItemClickable(mIsItemClickable);
        item.setContent(mData.get(position));
        return item;
    }
}
