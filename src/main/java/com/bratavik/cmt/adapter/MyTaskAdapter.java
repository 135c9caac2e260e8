/*
 * Shows a list of tasks grouped under year-month headers; each row shows a task code plus a status
 * text and a result text chosen by the task's status. mCountMap holds, for each year-month of
 * departure time, how many tasks in the whole list fall in that month. The constructor builds it,
 * and upLoadAdapter rebuilds it whenever the list changes. getView shows a row's header only on
 * the first row, or when the row's month differs from the row above, so each month's rows need to
 * sit next to each other in the list. Row views are recycled through a ViewHolder stored as the
 * view's tag.
 */
package com.bratavik.cmt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.entity.DisplayTaskEntity;
import com.bratavik.cmt.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTaskAdapter extends BaseAdapter {
    private Context mContext;
    private List<DisplayTaskEntity> mTaskEntities;
    private LayoutInflater mInflater;
    /**
     * Maps each month key, formatted with TimeUtils.SDF_YM, to its task count over the whole list;
     * two months with two and one departures give entries of 2 and 1.
     */
    private Map<String, Integer> mCountMap;

    public MyTaskAdapter(Context context, List<DisplayTaskEntity> taskEntities) {
        mContext = context;
        // 保证mTaskEntities不为null
        setTaskEntities(taskEntities);
        mInflater = LayoutInflater.from(context);
        setCountMap(mTaskEntities);
    }

    /**
     * Adds to any existing counts and never resets them. upLoadAdapter clears the counts before
     * calling this with its new list.
     */
    private void setCountMap(List<DisplayTaskEntity> taskEntities) {
        if (mCountMap == null) {
            mCountMap = new HashMap<String, Integer>();
        }
        // Tasks whose formatted SDF_YM strings match share one key, so counting depends only on
        // that string and not on the full date.
        for (DisplayTaskEntity entity : taskEntities) {
            String yearMonth = TimeUtils.getDate(TimeUtils.SDF_YM,
                    entity.getDepartureTime());
            if (mCountMap.containsKey(yearMonth)) {
                int count = mCountMap.get(yearMonth);
                count++;
                mCountMap.put(yearMonth, count);
            } else {
                mCountMap.put(yearMonth, 1);
            }
        }
    }

    private void setTaskEntities(List<DisplayTaskEntity> taskEntities) {
        if (taskEntities == null) {
            mTaskEntities = new ArrayList<DisplayTaskEntity>();
        } else {
            mTaskEntities = taskEntities;
        }
    }

    /**
     * A null list keeps the current rows; the counts are still cleared and rebuilt, which gives
     * the same values again.
     */
    public void upLoadAdapter(List<DisplayTaskEntity> entities) {
        if (entities != null) {
            mTaskEntities = entities;
        }
        // Clearing is needed because setCountMap only adds; without it, every reload would double
        // the counts.
        mCountMap.clear();
        setCountMap(mTaskEntities);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTaskEntities.size();
    }

    @Override
    public DisplayTaskEntity getItem(int position) {
        return mTaskEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A new row looks up its child views once and caches them in a ViewHolder tag; recycled
        // rows reuse that holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_my_alltasks, null);
            vh = new ViewHolder();
            vh.mRelaStatus = (RelativeLayout) convertView
                    .findViewById(R.id.rela_myalltask_status);
            vh.mTvDate = (TextView) convertView
                    .findViewById(R.id.tv_item_myalltasks_date);
            vh.mTvCounts = (TextView) convertView
                    .findViewById(R.id.tv_item_myalltasks_count);
            vh.mTvTaskStatus = (TextView) convertView
                    .findViewById(R.id.tv_item_myalltasks_status);
            vh.mTvTaskId = (TextView) convertView
                    .findViewById(R.id.tv_item_myalltasks_id);
            vh.mTvTaskResult = (TextView) convertView
                    .findViewById(R.id.tv_item_myalltasks_result);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        DisplayTaskEntity entity = mTaskEntities.get(position);
        vh.mTvTaskId.setText(entity.getTaskCode());
        String yearMonth = TimeUtils.getDate(TimeUtils.SDF_YM,
                entity.getDepartureTime());
        // 第一项总是显示月份标题
        if (position == 0) {
            vh.mRelaStatus.setVisibility(View.VISIBLE);
            vh.mTvDate.setText(TimeUtils.getDate(TimeUtils.SDF_YM, entity.getDepartureTime()));
            // The count text is the month's total followed by the R.string._jian text, e.g. "2"
            // plus that string for a month with two tasks.
            vh.mTvCounts.setText(mCountMap.get(yearMonth) + mContext.getString(R.string._jian));
        } else {
            String lastMonth = TimeUtils.getDate(TimeUtils.SDF_YM,
                    mTaskEntities.get(position - 1).getDepartureTime());
            // A row in the same month as the row above continues the group and hides its header.
            // If one month appears in two separate runs, each run gets a header showing the full
            // total from mCountMap.
            if (yearMonth.equals(lastMonth)) {
                vh.mRelaStatus.setVisibility(View.GONE);
            } else {
                vh.mRelaStatus.setVisibility(View.VISIBLE);
                vh.mTvDate.setText(yearMonth);
                vh.mTvCounts.setText(mCountMap.get(yearMonth) + mContext.getString(R.string._jian));
            }
        }
        // 改变item的标题
        switch (entity.getTaskStatus()) {
        case DisplayTaskEntity.STATUS_NOT_ACCPET:
            vh.mTvTaskStatus.setText(R.string.not_accept);
            vh.mTvTaskResult.setText(R.string.in_progress);
            break;
        case DisplayTaskEntity.STATUS_NOT_DEPARTURE:
            vh.mTvTaskStatus.setText(R.string.not_departure);
            vh.mTvTaskResult.setText(R.string.in_progress);
            break;
        case DisplayTaskEntity.STATUS_ALREADY_DEPARTURE:
            vh.mTvTaskStatus.setText(mContext.getString(R.string.departure_time_label)
                    + TimeUtils.getDate(TimeUtils.SDF_ALL,
                            entity.getDepartureTime()));
            vh.mTvTaskResult.setText(R.string.in_progress);
            break;
        case DisplayTaskEntity.STATUS_ALREADY_FINISH:
            vh.mTvTaskStatus.setText(mContext.getString(R.string.finish_time_label)
                    + TimeUtils.getDate(TimeUtils.SDF_ALL,
                            entity.getPlanStartTime()));
            vh.mTvTaskResult.setText(R.string.already_finish);
            break;
        case DisplayTaskEntity.STATUS_ALREADY_CHANGDATE:
            vh.mTvTaskStatus.setText(mContext.getString(R.string.changedate_time_label)
                    + TimeUtils.getDate(TimeUtils.SDF_ALL,
                            entity.getChangeDateTime()));
            vh.mTvTaskResult.setText(R.string.already_changedate);
            break;
        case DisplayTaskEntity.STATUS_ALREADY_CANCLE:
            vh.mTvTaskStatus.setText(mContext.getString(R.string.cancle_time_label)
                    + TimeUtils.getDate(TimeUtils.SDF_ALL,
                            entity.getCancelTime()));
            vh.mTvTaskResult.setText(R.string.already_cancle);
            break;
        // An unknown status leaves both texts as they were: as the recycled row last showed them,
        // or as inflated for a new row.
        default:
            break;
        }

        return convertView;
    }

    /**
     * Caches a row's child views so getView can skip findViewById on recycled rows.
     */
    class ViewHolder {
        RelativeLayout mRelaStatus;
        TextView mTvDate;
        TextView mTvCounts;
        TextView mTvTaskStatus;
        TextView mTvTaskId;
        TextView mTvTaskResult;
    }
}
