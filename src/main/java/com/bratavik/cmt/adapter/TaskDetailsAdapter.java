/*
 * Supplies an expandable list of task detail groups, each with a title and child rows that carry a
 * label and a content string. Group headers choose their layout by position: the first group gets
 * a line layout, the second a layout showing its title, and the rest a layout with no title. Child
 * rows show the label and content through a format string and reuse their views through a
 * ChildViewHolder, while group views are inflated anew on each call.
 */
package com.bratavik.cmt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.entity.TaskDetailDisplayGroup;

import java.util.ArrayList;
import java.util.List;

public class TaskDetailsAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Starts empty so all counts are zero before setData; setData replaces this reference.
     */
    private List<TaskDetailDisplayGroup> mTaskDetailDisplayGroups = new ArrayList<TaskDetailDisplayGroup>();

    public TaskDetailsAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Only stores the list; it does not call notifyDataSetChanged itself.
     */
    public void setData(List<TaskDetailDisplayGroup> fatherList) {
        this.mTaskDetailDisplayGroups = fatherList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return mTaskDetailDisplayGroups.get(groupPosition).getList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        // Child ids are child positions, so the same id repeats in every group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_task_details, parent, false);
            childViewHolder = new ChildViewHolder();
            convertView.setTag(childViewHolder);
            childViewHolder.mContent = (TextView) convertView.findViewById(R.id.task_info_content);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // Label and content are read from the same child entry that getChild returns for these
        // positions.
        String label = mTaskDetailDisplayGroups.get(groupPosition).getList().get(childPosition).getLabel();
        String content = mTaskDetailDisplayGroups.get(groupPosition).getList().get(childPosition).getContent();
        // The R.string.task_details_content format receives the label and then the content as its
        // two arguments.
        String displayContent = String.format(mContext.getString(R.string.task_details_content), label, content);
        // Carriage returns in the text become newlines so they show as line breaks.
        displayContent = displayContent.replace("\r", "\n");
        childViewHolder.mContent.setText(displayContent);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // A group's child count is the size of its own item list.
        return mTaskDetailDisplayGroups.get(groupPosition).getList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {

        return mTaskDetailDisplayGroups.get(groupPosition).getTitle();
    }

    @Override
    public int getGroupCount() {

        return mTaskDetailDisplayGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView textView;
        View view;
        // Only group 1 fills in a title; group 0 and groups from 2 onward show their layout with
        // no text from the data.
        if (groupPosition == 0) {
            view = mInflater.inflate(R.layout.task_details_father_item_line, parent, false);
        } else if (groupPosition == 1) {
            view = mInflater.inflate(R.layout.task_details_father_item, parent, false);
            textView = (TextView) view.findViewById(R.id.task_details_father);
            textView.setText(mTaskDetailDisplayGroups.get(groupPosition).getTitle());
        } else {
            view = mInflater.inflate(R.layout.task_details_father_not_title, parent, false);
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {

        // Ids are positions, so they stay the same only while the order of groups and children
        // stays unchanged.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows cannot be selected.
        return false;
    }

    class ChildViewHolder {
        TextView mContent;
    }

}
