/*
 * Shows a snapshot of CreateTaskEntity objects in the platform's two-line list rows: the order
 * number on top, start and end points below. The list is copied in the constructor, so later
 * changes to the caller's list are not shown, and the adapter has no way to change its items
 * afterwards.
 */
package com.bratavik.cmt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratavik.cmt.entity.CreateTaskEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我创建的任务列表：每行显示运单号和起止地点
 */
public class CreateTaskAdapter extends BaseAdapter {

    private final List<CreateTaskEntity> mTasks = new ArrayList<CreateTaskEntity>();

    private final LayoutInflater mInflater;

    /**
     * @param tasks 任务列表(可为null)，复制保存
     */
    public CreateTaskAdapter(Context context, List<CreateTaskEntity> tasks) {
        mInflater = LayoutInflater.from(context);
        if (tasks != null) {
            // A null argument leaves the list empty, so getCount returns 0.
            mTasks.addAll(tasks);
        }
    }

    @Override
    public int getCount() {
        return mTasks.size();
    }

    @Override
    public CreateTaskEntity getItem(int position) {
        return mTasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when none is recycled; a reused row just gets new text.
            convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        CreateTaskEntity task = mTasks.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(task.getOrderNumber());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(task.getStartpoint() + " - "
                + task.getEndPoint());
        return convertView;
    }
}
