/*
 * Shows EventType entries as EventSelectorItem cells inside NonScrollableGridView pages, with the
 * column and row counts passed to PagerGridAdapter.
 */
package com.bratavik.cmt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavik.cmt.R;
import com.bratavik.cmt.entity.EventType;
import com.bratavik.cmt.view.EventSelectorItem;
import com.bratavik.cmt.view.NonScrollableGridView;

import java.util.List;

public class TypeSelectorAdapter extends PagerGridAdapter<EventType> {

	private List<EventType> mData;

	/**
	 * Passed to each EventSelectorItem when it is built. The five-argument constructor sets it
	 * after the base constructor runs.
	 */
	private boolean mIsCircleIcon = false;

	public TypeSelectorAdapter(List<EventType> data, Context context, int column, int raw) {
		super(data, context, column, raw);
		mData = data;
	}

	public TypeSelectorAdapter(List<EventType> data, Context context, int column, int raw,
			boolean isCircleIcon) {
		this(data, context, column, raw);
		mIsCircleIcon = isCircleIcon;
	}

	@Override
	public View getItemView(int i, View convertView, ViewGroup parent) {
		// The index i is read straight from the full data list.
		EventType type = mData.get(i);
		// Type, index and circle flag are fixed when the view is created. A reused view made for
		// another type is rebuilt, so its icon matches the label.
		if (convertView == null || convertView.getTag() != type) {
			convertView = new EventSelectorItem(mContext, type, i, mIsCircleIcon);
			convertView.setTag(type);
		}
		EventSelectorItem item = (EventSelectorItem) convertView;
		// The name is set on every bind, including reused views.
		item.setText(type.getName());
		return convertView;
	}

	@Override
	public View getGridView() {
		NonScrollableGridView gridView = (NonScrollableGridView) LayoutInflater.from(mContext)
				.inflate(R.layout.event_type_grid_view, null);
		return gridView;
	}

}
