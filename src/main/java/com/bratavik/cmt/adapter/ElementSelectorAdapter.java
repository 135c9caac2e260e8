/*
 * Shows a list of strings, each in an ElementSelectorItem view. A null list at construction leaves
 * the adapter empty; a given list is kept by reference.
 */
package com.bratavik.cmt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bratavik.cmt.view.ElementSelectorItem;

import java.util.ArrayList;
import java.util.List;

public class ElementSelectorAdapter extends BaseAdapter {

    private List<String> mEventTypeOptions = new ArrayList<String>();
    private Context mContext = null;

    public ElementSelectorAdapter(Context context, List<String> data) {
        if (data != null) {
            mEventTypeOptions = data;
        }
        mContext = context;
    }

    @Override
    public int getCount() {
        return mEventTypeOptions.size();
    }

    @Override
    public Object getItem(int position) {
        return mEventTypeOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are cast to ElementSelectorItem, since this adapter creates no other view
        // type; only the text is reset for each row.
        String itemText = mEventTypeOptions.get(position);
        if (convertView == null) {
            convertView = new ElementSelectorItem(mContext);
        }

        ElementSelectorItem item = (ElementSelectorItem)convertView;
        item.setContent(itemText);

        return convertView;
    }

}
