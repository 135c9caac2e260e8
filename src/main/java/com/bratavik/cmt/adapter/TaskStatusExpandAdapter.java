/*
 * Binds a two-level list of tasks and their report events to an expandable list. Each group row
 * summarizes one task: its route endpoints, its planned start date, how many reports are still
 * waiting to upload, and an expand arrow. Each child row shows one event's date, cargo state,
 * optional scan code, remark, upload status and a single-row photo grid. Callers feed data through
 * setTaskEntities or addTaskEntity and may register per-task callbacks, which changStatusById
 * invokes before redrawing. The collapse and expand hooks record each group's state in
 * mIsExpandMap by index, and getGroupView reads it back to draw the arrow. mScanCodeShowMap
 * remembers which child positions have revealed their scan code, and every expansion resets it.
 */
package com.bratavik.cmt.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.entity.DisplayEventEntity;
import com.bratavik.cmt.entity.DisplayPhotoEntity;
import com.bratavik.cmt.entity.DisplayTaskEntity;
import com.bratavik.cmt.interfaces.OnStatusChangedListener;
import com.bratavik.cmt.util.TimeUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskStatusExpandAdapter extends BaseExpandableListAdapter{
    @SuppressWarnings("unused")
    private static final String TAG = TaskStatusExpandAdapter.class.getSimpleName();
    /**
     * Weights for the upload-progress percentage: an event's text part counts as 1 unit and each
     * photo as 5, so an event with 2 photos totals 1 + 5 * 2 = 11 units.
     */
    private static final int TEXT_RATIO = 1;
    private static final int PHOTO_RATIO = 5; 
    /**
     * Pixel width of one photo cell including its spacing; multiplied by the photo count to size
     * each child's grid.
     */
    private int mImageWidth;
    private List<DisplayTaskEntity> mTaskEntities = new ArrayList<DisplayTaskEntity>();
    /**
     * Keyed by task id; it holds the map passed to setStatusMap by reference, so clearAll also
     * empties the caller's map.
     */
    private Map<Long, OnStatusChangedListener> mStatusMap = new HashMap<Long, OnStatusChangedListener>();
    /**
     * Expanded flag per group index; a missing entry is drawn as collapsed.
     */
    private Map<Integer, Boolean> mIsExpandMap = new HashMap<Integer, Boolean>();
    private Context mContext;
    private LayoutInflater mInflater;
    private SimpleDateFormat mSDFShowDate;
    /**
     * This value is used to mark whether or not scan code is expanded
     */
    private HashMap<Integer, Boolean> mScanCodeShowMap = new HashMap<Integer, Boolean>(); 

    public TaskStatusExpandAdapter(Context context){
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        // Dimensions and the date pattern are resolved once here so every row bind reuses them.
        int imageWidth = mContext.getResources().getDimensionPixelSize(R.dimen.item_image_width);
        int imageSpacing = mContext.getResources().getDimensionPixelSize(R.dimen.item_image_spacing);
        mImageWidth = imageWidth + imageSpacing;
        mSDFShowDate = new SimpleDateFormat(context.getString(R.string.sdf_year_month));
    }

    /**
     * Looks up the callback registered for the task id and, if one exists, hands it the new status
     * and redraws; an unknown id does nothing and triggers no refresh.
     */
    public void changStatusById(long taskEntityId, int changedStatus) {
        OnStatusChangedListener statusChanger = mStatusMap.get(taskEntityId);
        if(statusChanger != null){
            statusChanger.changeStatus(changedStatus);
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the caller's list itself, so a later clear() empties that list too. Existing expand
     * flags are kept by index and only missing indices are seeded as collapsed; a null argument is
     * ignored.
     */
    public void setTaskEntities(List<DisplayTaskEntity> taskEntities) {
        if (taskEntities != null) {
            this.mTaskEntities = taskEntities;
            for(int i = 0; i < taskEntities.size(); i++){
                if(mIsExpandMap.get(i) == null){
                    mIsExpandMap.put(i, false);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * A null map is ignored and the previous map stays in use.
     */
    public void setStatusMap(Map<Long, OnStatusChangedListener> statusMap) {
        if(statusMap != null){
            this.mStatusMap = statusMap; 
        }
    }

    /**
     * Empties the task list, expand flags and status callbacks but does not notify the list view
     * itself; a later notifyDataSetChanged or data setter redraws it.
     */
    public void clearAll() {
        clear();
        mIsExpandMap.clear();
        mStatusMap.clear();  
    }

    public void clear() {
        mTaskEntities.clear();
    }

    /**
     * Appends one task and redraws; only index 0 is seeded in mIsExpandMap, and other new groups
     * still draw collapsed because a missing flag reads as collapsed.
     */
    public void addTaskEntity(DisplayTaskEntity taskEntity) {
        if (taskEntity != null) {
            this.mTaskEntities.add(taskEntity);
            if(mIsExpandMap.get(0) == null){
                mIsExpandMap.put(0, false);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {
        return mTaskEntities.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Requires getReports() to return a non-null list; an empty list gives a group with no
        // children.
        return mTaskEntities.get(groupPosition).getReports().size();
    }

    @Override
    public DisplayTaskEntity getGroup(int groupPosition) {
        return mTaskEntities.get(groupPosition);
    }

    @Override
    public DisplayEventEntity getChild(int groupPosition, int childPosition) {
        return mTaskEntities.get(groupPosition).getReports().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions and shift when tasks are inserted or removed.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids come from the event's database id rather than its position.
        return mTaskEntities.get(groupPosition).getReports().get(childPosition).getDbId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TaskViewHolder holder;
        // Views are looked up and cached in a holder only for newly inflated rows; recycled rows
        // reuse the holder stored in their tag.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_delay_report, null);
            holder = new TaskViewHolder();
            holder.mReportNum = (TextView)convertView.findViewById(R.id.item_delay_reportNum);
            holder.mShowStatus = (ImageView)convertView.findViewById(R.id.item_delay_status);
            holder.mStartTime = (TextView)convertView.findViewById(R.id.item_delay_starttime);
            holder.mStartPoint = (TextView)convertView.findViewById(R.id.item_delay_startpoint);
            holder.mEndPoint = (TextView)convertView.findViewById(R.id.item_delay_endtpoint);
            convertView.setTag(holder);
        } else{
            holder = (TaskViewHolder)convertView.getTag();

        }
        DisplayTaskEntity mainTask = mTaskEntities.get(groupPosition);
        ArrayList<DisplayEventEntity> eventEntities = mainTask.getReports();
        
        // Counts events still waiting to upload. An event that is not failed (5) or uploaded by
        // others (6) takes the status of its first photo that is not at 3, 5 or 6 and whose file
        // still exists on disk. The event is counted if its final status is none of 3, 5, 6.
        // Example: an event at 3 with one photo at 1 whose file exists becomes 1 and is counted;
        // with that file deleted it stays 3 and is not counted.
        int notUploadNums = 0;
        for (DisplayEventEntity eventEntity : eventEntities) {
            int status = eventEntity.getStatus();
            // status 3: uploaded, 5: failed, 6: uploaded by others
            if (status != 5 && status != 6) {
                for (DisplayPhotoEntity photoEntity : eventEntity.getDisplayPhotos()) {
                    if (photoEntity.getStatus() == 3
                            || photoEntity.getStatus() == 5
                            || photoEntity.getStatus() == 6) {
                        continue;
                    }
                    if (new File(photoEntity.getPath()).exists()) {
                        status = photoEntity.getStatus();
                        break;
                    }
                }
            }
            if(status != 3 && status != 5 && status != 6){
                notUploadNums++;
            }
        }
    
        // With zero pending events the label is cleared instead of showing a zero count; the
        // format string is parsed as HTML.
        if (notUploadNums != 0) {
            holder.mReportNum.setText(Html.fromHtml(String.format(mContext.getString(R.string.wait_report_nums), notUploadNums)));
        } else {
            holder.mReportNum.setText(null); 
        }
        holder.mStartPoint.setText(mainTask.getStartPoint());
        holder.mEndPoint.setText(mainTask.getEndPoint());

        // Planned start times whose parsed year is 1900 or earlier show the abnormal label instead
        // of a formatted date.
        if(TimeUtils.getYear(TimeUtils.str2Long(mainTask.getPlanStartTime())) > 1900){
            holder.mStartTime.setText(mContext.getString(R.string.plan_time) + TimeUtils.getDate(mSDFShowDate, mainTask.getPlanStartTime()));
        }else{
            holder.mStartTime.setText(R.string.abnormal);
        }

        // The arrow follows mIsExpandMap rather than the isExpanded argument; a null entry counts
        // as collapsed.
        if(mIsExpandMap.get(groupPosition) != null && mIsExpandMap.get(groupPosition)){
            holder.mShowStatus.setBackgroundResource(R.drawable.list_ico_spread_down);
        }else{
            holder.mShowStatus.setBackgroundResource(R.drawable.list_ico_spread);
        }
        return convertView;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        // Records the flag and redraws so this group's arrow flips.
        mIsExpandMap.put(groupPosition, false);
        notifyDataSetChanged();
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Expanding any group also forgets every revealed scan code, so every child falls back to
        // the hidden prompt on its next bind.
        mIsExpandMap.put(groupPosition, true);
        notifyDataSetChanged();
        mScanCodeShowMap.clear();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ReportViewHolder holder;

        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_task_status_details, null);
            holder = new ReportViewHolder();
            holder.mAddress = (TextView)convertView.findViewById(R.id.item_delay_address);
            holder.mInstruction = (TextView) convertView.findViewById(R.id.item_qrcode_title);
            holder.mReportStatus = (TextView)convertView.findViewById(R.id.item_delay_status);
            holder.mRemark = (TextView)convertView.findViewById(R.id.task_remark);
            holder.mPhotos = (GridView)convertView.findViewById(R.id.item_delay_image);
            holder.mReportDate = (TextView)convertView.findViewById(R.id.item_delay_date);
            holder.mVerticalLine = convertView.findViewById(R.id.vertical_line);
            holder.mEventType = (TextView)convertView.findViewById(R.id.event_type);
            convertView.setTag(holder);
        }else{
            holder = (ReportViewHolder) convertView.getTag();
        }

        DisplayEventEntity mainTask = mTaskEntities.get(groupPosition).getReports().get(childPosition);
        // The connector line is hidden for the last event so the timeline ends there.
        if(childPosition == mTaskEntities.get(groupPosition).getReports().size() - 1){
            holder.mVerticalLine.setVisibility(View.INVISIBLE);
        }else{
            holder.mVerticalLine.setVisibility(View.VISIBLE);
        }
        holder.mReportDate.setText(TimeUtils.getDate(mSDFShowDate, mainTask.getEventDate()));
        holder.mAddress.setText(mainTask.getCargoState());
        
        // Rows without a scan code hide the field. Otherwise it shows the code if this child
        // position was revealed, or else a prompt with an expand icon, and a click listener
        // reveals the code.
        if(TextUtils.isEmpty(mainTask.getScanCode())){
            holder.mInstruction.setVisibility(View.GONE);
        }else{
            holder.mInstruction.setVisibility(View.VISIBLE);
            if(mScanCodeShowMap.get(childPosition) != null && mScanCodeShowMap.get(childPosition)){
                holder.mInstruction.setText(mainTask.getScanCode());
            }else{
                holder.mInstruction.setText(R.string.check_QR);
                holder.mInstruction.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.list_ico_codespread), null);
            }    
            holder.mInstruction.setOnClickListener(new OnScanCodeClickedListener(holder.mInstruction, mainTask.getScanCode(), childPosition));
        }
        holder.mEventType.setText(mainTask.getDesc());
        // The progress total is 1 plus 5 per photo, so it is at least 1 and the percentage below
        // never divides by zero. The text unit counts as pending unless the event status is 3.
        int sumUploadCount = (TEXT_RATIO + PHOTO_RATIO * mainTask.getDisplayPhotos().size());
        int notUploadCount = mainTask.getStatus() == 3 ? 0 
                : TEXT_RATIO;
        int status = mainTask.getStatus();
        
        String remarkType = mainTask.getRemarkType();
        String remark = mainTask.getRemark();
        // The remark line appears when either the type or the text is non-empty; both are inserted
        // into an HTML label.
        if(TextUtils.isEmpty(remarkType) && TextUtils.isEmpty(remark)){
            holder.mRemark.setVisibility(View.GONE);
        }else{
            CharSequence remarkStr = Html.fromHtml(mContext.getString(R.string.
                    task_remark_label, remarkType, remark));
            holder.mRemark.setVisibility(View.VISIBLE);
            holder.mRemark.setText(remarkStr);
        }
        // For events at 3 or 2, each photo not at 3, 5 or 6 whose file still exists adds 5 pending
        // units and forces the shown status to 2. An event marked 3 therefore still shows progress
        // while such photos remain. Example with 2 photos, one pending: status 3 gives (11 - 5) *
        // 100 / 11 = 54 percent, and status 2 gives (11 - 6) * 100 / 11 = 45 percent.
        int uploadCount = 0;
        if (status == 3 || status == 2) {
            for (DisplayPhotoEntity photoTask : mainTask.getDisplayPhotos()) {
                if (photoTask.getStatus() == 3
                        || photoTask.getStatus() == 5
                        || photoTask.getStatus() == 6) {
                    continue;
                }
                if (new File(photoTask.getPath()).exists()) {
                    uploadCount++;   
                    status = 2;
                }
            }
        }
        notUploadCount += uploadCount * PHOTO_RATIO;
        // Statuses 1 and 4 share the waiting label; any value not listed leaves whatever text a
        // recycled row already had.
        switch (status) {
            case 3:
                holder.mReportStatus.setText(R.string.label_uploaded);
                break;
            case 2:
                holder.mReportStatus.setText(Html.fromHtml(String.format
                        (mContext.getString(R.string.label_uploading), 
                                (sumUploadCount - notUploadCount) * 100 / sumUploadCount)));
                break;
            case 5:
                holder.mReportStatus.setText(R.string.upload_failure);
                break;
            case 6:
                holder.mReportStatus.setText(R.string.upload_by_others);
                break;
            case 1:
            case 4:
                holder.mReportStatus.setText(R.string.label_wait_upload);
                break;
            default:
                break;
        }
        // The photo grid gets a new adapter on every bind, including recycled rows.
        addImgAdapter(holder.mPhotos, mainTask.getDisplayPhotos());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * This method is used to set an adapter to show images in the list, 
     * and set the number of images for each row
     */
    private void addImgAdapter(GridView gvPhotos, ArrayList<DisplayPhotoEntity> photos) {
        // Null or empty photo lists hide the grid. Otherwise the grid gets one column per photo,
        // an exact width of cell width times count, and no stretching, so all photos sit on one
        // row. The layout-params cast requires the grid's parent to be a LinearLayout.
        if(photos ==  null || photos.size() == 0){
            gvPhotos.setVisibility(View.GONE);
        }else{
            gvPhotos.setVisibility(View.VISIBLE);
            ImageAdapter imageAdapter = new ImageAdapter(mContext);
            imageAdapter.setPhotoEntities(photos);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gvPhotos.getLayoutParams();
            lp.width = mImageWidth * photos.size();
            gvPhotos.setLayoutParams(lp);
            gvPhotos.setStretchMode(GridView.NO_STRETCH);
            gvPhotos.setNumColumns(photos.size());
            gvPhotos.setAdapter(imageAdapter);
        }
    }

    /**
     * Caches a child row's views in its tag so rebinding skips the findViewById lookups.
     */
    class ReportViewHolder {
        TextView mAddress;
        TextView mInstruction;
        TextView mReportStatus;
        TextView mRemark;
        GridView mPhotos;
        TextView mReportDate;
        View mVerticalLine;
        TextView mEventType;
    }

    /**
     * Caches a group row's views in its tag in the same way.
     */
    class TaskViewHolder {
        TextView mReportNum;
        ImageView mShowStatus;
        TextView mStartTime;
        TextView mStartPoint;
        TextView mEndPoint;
    }

    /**
     * On click, replaces the prompt with the scan code and removes the icon. It also records the
     * child position so later binds keep showing the code until the next group expansion.
     */
    class OnScanCodeClickedListener implements View.OnClickListener{
        TextView mScanCode;
        String mText;
        int mPosition;

        public OnScanCodeClickedListener(TextView scanCode, String text, int position){
            this.mScanCode = scanCode;
            this.mText = text;
            this.mPosition = position;
        }
        @Override
        public void onClick(View view) {
            this.mScanCode.setText(mText);
            this.mScanCode.setCompoundDrawables(null, null, null, null);
            mScanCodeShowMap.put(mPosition, true);
        }  
    }
}
