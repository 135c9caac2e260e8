/*
 * Builds a paged set of task cards for a ViewPager, using one inflated tasks_info_item view per
 * page; each card shows a numbered receiver name and the receiver address. initViewList builds
 * every page ahead of time into mViewList from mData, and instantiateItem and destroyItem only
 * attach and detach those stored views, so mViewList alone decides the page count and content. A
 * copy of the last task comes before the real tasks and a copy of the first comes after them, and
 * addEndView can keep appending pages in task order. Tapping a page passes its TaskInfo to
 * enterCurrentTaskJudge on the TaskListFragment of a hosting PersonalMainActivity.
 */
package com.bratavik.cmt.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.ui.PersonalMainActivity;
import com.bratavik.cmt.ui.fragments.TaskListFragment;

import java.util.ArrayList;
import java.util.List;

public class MarkerTasksAdapter extends PagerAdapter {

    /**
     * Task list the pages are built from; updateData replaces it whole, and addEndView reads it
     * again to pick the next task.
     */
    private List<TaskInfo> mData;
    /**
     * Prebuilt page views in display order; getCount and instantiateItem read this list directly.
     */
    private List<View> mViewList;
    private Context mContext;
    
    public MarkerTasksAdapter(Context context, List<TaskInfo> data){
        mContext = context;
        mData = data;
        mViewList = new ArrayList<View>();
        initViewList();
    }
    
    /**
     * Rebuilds every page from the new list; since getItemPosition returns POSITION_NONE,
     * notifyDataSetChanged makes the pager drop and re-attach all pages. An empty list leaves zero
     * pages.
     */
    public void updateData(List<TaskInfo> data) {
        mData = data;
        initViewList();
        notifyDataSetChanged();
    }
    
    @SuppressWarnings("deprecation")
    private void initViewList(){
        // Clearing first stops pages from an earlier data set, or from earlier addEndView calls,
        // from staying in the list.
        mViewList.clear();
        //添加尾页view
        if(mData.size() > 0) {
            // Leading wrap page: with 3 tasks the pages are [task 3, task 1, task 2, task 3, task
            // 1], so n tasks give n + 2 pages. This copy is labelled with the list size, here
            // "3.".
            final TaskInfo endInfo = mData.get(mData.size()-1);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.tasks_info_item, null, false);
            TextView receiverName = (TextView) view.findViewById(R.id.tasks_receiver);
            // An empty or null receiver name leaves only the number and the dot, e.g. "3.".
            receiverName.setText(mData.size() + "." + (TextUtils.isEmpty(endInfo.getReceiverName())?"":endInfo.getReceiverName()));
            TextView address = (TextView) view.findViewById(R.id.tasks_location);
            address.setText(endInfo.getReceiverAddr());
            mViewList.add(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap does nothing unless the context is a PersonalMainActivity whose task
                    // list fragment exists and is added.
                    if(mContext instanceof PersonalMainActivity) {
                        TaskListFragment taskListFragment = ((PersonalMainActivity)mContext).getTaskListFragment();
                        if(taskListFragment != null && taskListFragment.isAdded()) {
                            taskListFragment.enterCurrentTaskJudge(endInfo);
                        }
                    }
                }
            });
            //任务数据大于0时才需要再做添加数据的操作
            for(int i = 0; i < mData.size(); i++){
                view = inflater.inflate(R.layout.tasks_info_item, null, false);
                final TaskInfo info = mData.get(i);
                receiverName = (TextView) view.findViewById(R.id.tasks_receiver);
                // Pages are numbered from 1, so index i shows "(i+1).", and the first task reads
                // "1.name".
                receiverName.setText(i+1 + "." + (TextUtils.isEmpty(info.getReceiverName())?"":info.getReceiverName()));
                address = (TextView) view.findViewById(R.id.tasks_location);
                address.setText(info.getReceiverAddr());
                mViewList.add(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mContext instanceof PersonalMainActivity) {
                            TaskListFragment taskListFragment = ((PersonalMainActivity)mContext).getTaskListFragment();
                            if(taskListFragment != null && taskListFragment.isAdded()) {
                                taskListFragment.enterCurrentTaskJudge(info);
                            }
                        }
                    }
                });
            }
            //添加首页view
            view = inflater.inflate(R.layout.tasks_info_item, null, false);
            // Trailing wrap page repeats the first task and is always labelled "1.".
            final TaskInfo firstInfo = mData.get(0);
            receiverName = (TextView) view.findViewById(R.id.tasks_receiver);
            receiverName.setText("1." + (TextUtils.isEmpty(firstInfo.getReceiverName())?"":firstInfo.getReceiverName()));
            address = (TextView) view.findViewById(R.id.tasks_location);
            address.setText(firstInfo.getReceiverAddr());
            mViewList.add(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mContext instanceof PersonalMainActivity) {
                        TaskListFragment taskListFragment = ((PersonalMainActivity)mContext).getTaskListFragment();
                        if(taskListFragment != null && taskListFragment.isAdded()) {
                            taskListFragment.enterCurrentTaskJudge(firstInfo);
                        }
                    }
                }
            });
        }
    }
    
    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so comparing identity is
        // enough.
        return view == object;
    }
    
    @Override
    public int getItemPosition(Object object) {//只有这个方法返回POSITION_NONE，下面的方法才会执行，局部更新才会生效
         // Telling the pager that no page keeps its position makes it recreate every page on each
         // notifyDataSetChanged, which both updateData and addEndView rely on.
         return POSITION_NONE;
    }
    /**
     * 删除一个图层
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
    /**
     * 新增一个图层
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The stored view is attached as it is, so it must have no parent yet; destroyItem ensures
        // this by removing it whenever the pager discards the page.
        container.addView(mViewList.get(position));
        return mViewList.get(position);
    }
    /**
     * 在末尾按任务顺序循环追加一个页面
     */
    public void addEndView(){
        // mData must not be empty, since a size of 0 makes this modulo throw ArithmeticException.
        // The leading wrap page is skipped: with 3 tasks and 5 pages, the index is (5 - 1) % 3 = 1,
        // the second task.
        int index = (mViewList.size() - 1) % mData.size();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final TaskInfo info = mData.get(index);
        View view = inflater.inflate(R.layout.tasks_info_item, null);
        view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(mContext instanceof PersonalMainActivity) {
                    TaskListFragment taskListFragment = ((PersonalMainActivity)mContext).getTaskListFragment();
                    // Here the listener only needs the fragment to be non-null, while pages built
                    // in initViewList also need isAdded().
                    if(taskListFragment != null) {
                        taskListFragment.enterCurrentTaskJudge(info);
                    }
                }
            }
        });
        TextView receiver = (TextView) view.findViewById(R.id.tasks_receiver);
        // A second call on the same 3 tasks starts from 6 pages, so the index is (6 - 1) % 3 = 2
        // and the new page reads "3.name". With a single task, only the receiver name is set, with
        // no number.
        if(mData.size() > 1){
            receiver.setText((index+1)+"."+(TextUtils.isEmpty(info.getReceiverName())?"":info.getReceiverName()));
        }else{
            receiver.setText(info.getReceiverName());
        }
        TextView address = (TextView) view.findViewById(R.id.tasks_location);
        address.setText(info.getReceiverAddr());
        mViewList.add(view);
        // Appending and then notifying raises getCount by one, and POSITION_NONE makes the
        // existing pages re-instantiate as well.
        notifyDataSetChanged();
    }
}
