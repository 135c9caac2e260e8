/*
 * Shows each entry of a string map as one text row, formatted by the double_str resource from the
 * key and the value. setFields replaces the whole list in the map's iteration order and refreshes
 * the view. A null map is ignored and leaves the previous rows in place.
 */
package com.bratavik.cmt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratavik.cmt.R;

import java.util.ArrayList;
import java.util.Map;

public class CreatedFieldAdapter extends BaseAdapter {
    
    private ArrayList<String> mValues = new ArrayList<String>();
    
    private LayoutInflater mInflater;
    
    private Context mContext;
    
    public CreatedFieldAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }
    
    public void setFields(Map<String, String> fieldsMap) {
        if (fieldsMap != null) {
            mValues.clear();
            for (Map.Entry<String, String> entry : fieldsMap.entrySet()) {
                mValues.add(String.format(mContext.getString(R.string.double_str), entry.getKey(), entry.getValue()));
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mValues.size();
    }

    @Override
    public String getItem(int position) {
        return mValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView valueView;
        
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_preview_create, null);
            valueView = (TextView) convertView.findViewById(R.id.value);
            
            // The TextView itself serves as the tag, since it is the only view a recycled row
            // needs to rebind.
            convertView.setTag(valueView);
        } else {
            valueView = (TextView) convertView.getTag();
        }
        
        valueView.setText(mValues.get(position));
        return convertView;
    }
}
