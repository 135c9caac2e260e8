/*
 * Lists saved event templates and opens EventTempletEditActivity to add or edit one. onResume
 * re-reads all templates from the database through refreshData, so the list reflects edits made in
 * the editor after the user returns. The inner EventTempletAdapter holds the list, shows an icon
 * for default event types together with the description, and reuses row views through a
 * ViewHolder. Tapping a row passes its type code as the eventType extra, while the add button
 * passes no extra.
 */
package com.bratavik.cmt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.database.EventTemplet;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.util.EventConfigManager;
import com.bratavik.cmt.util.EventReportConstants;
import com.bratavik.cmt.util.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EventTempletActivity extends BaseActivity {

    private static final String TAG = "EventTempletActivity";

    private ListView mTempletListView;

    private View mCachedEventContainer;

    private EventTempletAdapter mAdapter;

    private List<EventTemplet> mEventList;

    private View mAddBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_templet);
        initView();
        // Hides the title bar's right button, whose handler here does nothing.
        setRightBtnVisibility(View.GONE);
    }

    private void initView() {
        mTempletListView = (ListView) findViewById(R.id.event_templet_list);
        mCachedEventContainer = findViewById(R.id.cached_event_container);
        mAddBtn = findViewById(R.id.add_new_event_templet);
        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EventTempletActivity.this, EventTempletEditActivity.class));
            }
        });
        mAdapter = new EventTempletAdapter(this);
        mTempletListView.setAdapter(mAdapter);
        mTempletListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventTemplet eventTemplet = (EventTemplet) mTempletListView.getItemAtPosition(position);
                Intent intent = new Intent(EventTempletActivity.this, EventTempletEditActivity.class);
                intent.putExtra("eventType", eventTemplet.getTypeCode());
                startActivity(intent);
            }
        });
    }

    /**
     * If the query throws, mEventList keeps its earlier value, so the adapter shows the last
     * loaded list, or an empty one on the first load.
     */
    private void refreshData() {
        try {
            mEventList = OrmDBUtil.getAllEventTemplet(mOrmDBHelper);
        } catch (SQLException e) {
            LogUtils.e(TAG, "catch SQLException when onCreate!", e);
        }
        mAdapter.setData(mEventList);
        // The cached-event container is shown only when at least one template exists.
        if (mEventList == null || mEventList.size() == 0) {
            mCachedEventContainer.setVisibility(View.GONE);
        } else {
            mCachedEventContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
    }

    @Override
    protected String getCurrentTitleName() {
        return getResources().getString(R.string.event_templet_activity_title);
    }

    @Override
    protected void titleLeftBtnOnClick() {
        finish();
    }

    @Override
    protected void titleRightBtnOnClick() {

    }

    @Override
    protected ActionBarActivity getContext() {
        return this;
    }

    class EventTempletAdapter extends BaseAdapter {

        /**
         * Starts empty so that getCount works before the first setData; it shadows the activity's
         * field of the same name.
         */
        private List<EventTemplet> mEventList = new ArrayList<EventTemplet>();

        private Context mContext;

        public EventTempletAdapter(Context context) {
            mContext = context;
            EventConfigManager.getAllProjectTypeOptions(mOrmDBHelper, mContext);
        }

        /**
         * A null list becomes an empty one; a non-null list is kept by reference, not copied, so
         * the adapter and the activity share it.
         */
        public void setData(List<EventTemplet> eventList) {
            if (eventList != null) {
                mEventList = eventList;
            } else {
                mEventList = new ArrayList<EventTemplet>();
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mEventList.size();
        }

        @Override
        public Object getItem(int position) {
            return mEventList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, not template ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EventTemplet eventTemplet = mEventList.get(position);
            ViewHolder holder;
            if (convertView == null) {
                // Rows are inflated without a parent, and the holder is stored as the view's tag
                // so that recycled rows skip findViewById.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.event_templet_list_item, null);
                holder = new ViewHolder();
                holder.mIcon = (ImageView) convertView.findViewById(R.id.event_icon);
                holder.mText = (TextView) convertView.findViewById(R.id.cache_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Default event types get their icon from EventConfigManager; other types set resource
            // 0, which clears any icon left on a recycled row.
            if (EventReportConstants.isDefaultEventType(eventTemplet.getTypeCode())) {
                holder.mIcon.setImageResource(EventConfigManager.getEventIcon(eventTemplet.getTypeCode()));
            } else {
                holder.mIcon.setImageResource(0);
            }
            holder.mText.setText(eventTemplet.getDesc());
            return convertView;
        }

        class ViewHolder {
            public ImageView mIcon;

            public TextView mText;
        }
    }
}
