/*
 * Dialog that shows a grid of event types for the user to pick one, with a chosen type returned as
 * its code. The constructor builds the list from the event type options of project "0" under the
 * organization root, keeping only the default types. getContentView inflates the grid, attaches
 * the adapter and pre-checks the type passed in. getValue then reads the checked position back
 * into a code.
 */
package com.bratavik.cmt.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.entity.EventType;
import com.bratavik.cmt.entity.TypeOptionInfo;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.EventConfigManager;
import com.bratavik.cmt.util.EventReportConstants;

import java.util.ArrayList;
import java.util.List;

public class EventTypeSelectDialog extends BaseValueSetDialog<String> {

	private List<EventType> mEventList = new ArrayList<EventType>();
	private GridView mGridView;
	private Context mContext;
	/**
	 * Event code to pre-check; when it is empty or null, nothing is checked.
	 */
	private String mSelectedType;
	
	public EventTypeSelectDialog(Context context, String eventType) {
		super(context);
		mContext = context;
		mSelectedType = eventType;
		
		List<TypeOptionInfo> optionList = EventConfigManager.getEventTypeOptionsByProject(context, "0", EntityManager.getOrgRoot(context));
		for(int i=0;i<optionList.size();i++) {
			TypeOptionInfo info = optionList.get(i);
			
			// Options whose code is not a default event type are left out, so grid positions count
			// only the kept types.
			if(EventReportConstants.isDefaultEventType(info.getEventCode())) {
				EventType type = new EventType();
				type.setName(info.getEventName());
				type.setType(info.getEventCode());
				mEventList.add(type);
			}
		}
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		mGridView = (GridView)LayoutInflater.from(mContext).inflate(R.layout.event_type_select_dialog, null);
		mGridView.setAdapter(new EventTypeSelectorAdapter(mContext, mEventList));
		
		if(!TextUtils.isEmpty(mSelectedType)) {
			// The first entry with an equal code is checked; a code that is not in the list leaves
			// the grid unchecked.
			for(int i=0;i<mEventList.size();i++) {
				if(mSelectedType.equals(mEventList.get(i).getType())) {
					mGridView.setItemChecked(i, true);
					break;
				}
			}
		}
		
		return mGridView;
	}
	
	@Override
	protected String getValue() {
		int position = mGridView.getCheckedItemPosition();
		// A negative position, as when nothing is checked, or one past the list end gives null
		// instead of throwing.
		return position < 0 || position >= mEventList.size() ? null : 
			mEventList.get(mGridView.getCheckedItemPosition()).getType();
	}
	
	/**
	 * mGridView is assigned only in getContentView, so this method needs that call to have run
	 * first.
	 */
	public void show(int position) {
		mGridView.setItemChecked(position, true);
		show();
	}
	
	@Override
	protected String getTitle() {
		return mContext.getResources().getString(R.string.select_event_type_title);
	}
	
	private class EventTypeSelectorAdapter extends BaseAdapter {
		
		private Context mContext;
		private List<EventType> mData;
		
		public EventTypeSelectorAdapter(Context context, List<EventType> data) {
			mContext = context;
			mData = data;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, matching the indices getValue reads back.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EventType type = mData.get(position);
			
			// A recycled item is rebuilt when it was made for another type, so its icon matches
			// the label.
			if(convertView == null || convertView.getTag() != type) {
				convertView = new EventSelectorItem(mContext, type, position);
				convertView.setTag(type);
			}
			
			EventSelectorItem item = (EventSelectorItem)convertView;
			item.setText(type.getName());
			return convertView;
		}
	}
}
