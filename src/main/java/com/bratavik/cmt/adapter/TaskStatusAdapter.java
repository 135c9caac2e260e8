/*
 * Binds each report (event) of one task to a timeline row: date, cargo state, scan code, remark,
 * photo strip, optional web and cargo-detail links, and an upload status line. The task set
 * through setTaskEntity supplies the rows, and getCount returns zero until one is set. Status
 * listeners from setStatusMap are keyed by report database id. changStatusById uses them to update
 * one report and redraw the list, and a failed row hands its listener to a re-upload click
 * handler. For each row, getView works out an upload percentage from text and photo weights, then
 * addImgAdapter attaches a per-report photo adapter that is reused across binds.
 */
package com.bratavik.cmt.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.entity.DisplayEventEntity;
import com.bratavik.cmt.entity.DisplayPhotoEntity;
import com.bratavik.cmt.entity.DisplayTaskEntity;
import com.bratavik.cmt.interfaces.OnReUploadClickedListener;
import com.bratavik.cmt.interfaces.OnStatusChangedListener;
import com.bratavik.cmt.ui.CargoResultActivity;
import com.bratavik.cmt.ui.NoTitleWebActivity;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.ThemeManager;
import com.bratavik.cmt.util.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TaskStatusAdapter extends BaseAdapter {
    private static final String TAG = "TaskStatusAdapter";
    /**
     * Weights for the upload progress: the report's text counts 1 and each photo counts 5, so a
     * report with 2 photos has a total weight of 1 + 2 * 5 = 11.
     */
    private static final int TEXT_RATIO = 1;
    private static final int PHOTO_RATIO = 5;
    private DisplayTaskEntity mTaskEntity;
    /**
     * Keyed by report db id (getDbId) and replaced as a whole by setStatusMap; the entry for a
     * failed report is passed to its re-upload click handler.
     */
    private Map<Long, OnStatusChangedListener> mStatusMap =
            new HashMap<Long, OnStatusChangedListener>();
    private HashMap<Integer, Boolean> mScanCodeShowMap = new HashMap<Integer, Boolean>();
    /**
     * Gains one adapter per distinct report id that is bound and is never cleared, so a report's
     * ImageAdapter outlives row recycling.
     */
    private Map<Long, ImageAdapter> mImgAdapterMap = new HashMap<Long, ImageAdapter>();
    private LayoutInflater mInflater;
    private Context mContext;
    private SimpleDateFormat mSDFShowDate;
    private boolean mIsDayModel;
    private OrmDBHelper mOrmDBHelper;
    private String mUserId;
     // image width(image + spacing)
    private int mImageWidth;
    public TaskStatusAdapter(Context context, OrmDBHelper dbHelper) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        
        final int iconWidth = mContext.getResources().getDimensionPixelSize(
                R.dimen.item_image_width);
        final int spacing = mContext.getResources().getDimensionPixelSize(
                R.dimen.item_image_spacing);
        // Combined per-photo width used to size the photo grid in addImgAdapter.
        mImageWidth = iconWidth + spacing;
        mSDFShowDate = new SimpleDateFormat(context.getString(R.string.sdf_year_month));
        mOrmDBHelper = dbHelper;
        // User id and day/night theme are read only once here, so a theme change shows only in a
        // new adapter; the user id is compared with each report's reporter in getView.
        mUserId = EntityManager.getUser(context).getUserId();
        mIsDayModel = ThemeManager.getInstance(context).isDayModel();
    }

    /**
     * Does nothing if no listener is registered for the id; otherwise the listener applies the
     * status and the whole list is redrawn so getView recomputes that row's status text.
     */
    public void changStatusById(long id, int status) {
        OnStatusChangedListener changeStatus = mStatusMap.get(id);
        if (changeStatus != null) {
            changeStatus.changeStatus(status);
            notifyDataSetChanged();
        }
    }

    /**
     * A null map is ignored, keeping the previous listeners.
     */
    public void setStatusMap(Map<Long, OnStatusChangedListener> map) {
        if (null != map) {
            mStatusMap = map;
        }
    }

    /**
     * A null entity is ignored, so the list keeps showing the previous task; a non-null one
     * triggers a full redraw.
     */
    public void setTaskEntity(DisplayTaskEntity entity) {
        if (entity != null) {
            mTaskEntity = entity;
            notifyDataSetChanged();
        }
    }

    /**
     * Zero while no task is set, so getView, getItem and getItemId are reached only once
     * mTaskEntity is non-null.
     */
    @Override
    public int getCount() {
        return mTaskEntity != null && mTaskEntity.getReports().size() != 0 ? mTaskEntity
                .getReports().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mTaskEntity.getReports().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the report's database id, the same key used by the status and image-adapter maps.
        return mTaskEntity.getReports().get(position).getDbId();
    }

    /**
     * Rows are recycled, so this resets visibility, text, colour and click listeners for the row
     * it binds; otherwise a reused row would keep values from the report it showed before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReportViewHolder holder = null;
        final ArrayList<DisplayEventEntity> reports = mTaskEntity.getReports();
        // Inflated without a parent; child views are looked up once, cached in the holder stored
        // as the row's tag, and fetched back with getTag on later binds.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.item_task_status_details,
                    null);
            holder = new ReportViewHolder();
            holder.mAddress = (TextView)convertView
                    .findViewById(R.id.item_delay_address);
            holder.mQRCodeTitle = (TextView)convertView
                    .findViewById(R.id.item_qrcode_title);
            holder.mQRCodeContent = (TextView)convertView
                    .findViewById(R.id.item_qrcode_content);
            holder.mReportStatus = (TextView)convertView
                    .findViewById(R.id.item_delay_status);
            holder.mRemark = (TextView)convertView
                    .findViewById(R.id.task_remark);
            holder.mRemarkContent = (TextView)convertView
                    .findViewById(R.id.task_remark_content);
            holder.mPhotos = (GridView)convertView
                    .findViewById(R.id.item_delay_image);
            holder.mReportDate = (TextView)convertView
                    .findViewById(R.id.item_delay_date);
            holder.mVerticalLine = convertView
                    .findViewById(R.id.vertical_line);
            holder.mUploadFail = (ImageView)convertView
                    .findViewById(R.id.item_upload_fail);
            holder.mDivider = convertView.findViewById(R.id.divider);
            holder.mStatusContainer = (LinearLayout)convertView
                    .findViewById(R.id.status_container);
            holder.mRemarkContainer = (LinearLayout)convertView
                    .findViewById(R.id.task_remark_container);
            holder.mPhotoContainer = (HorizontalScrollView)convertView
                    .findViewById(R.id.photo_container);
            holder.mPlaceHolder = convertView
                    .findViewById(R.id.place_holder);
            holder.mUrl = (TextView)convertView
                    .findViewById(R.id.url_hyperlink);
            holder.mCargoDetail = (TextView)convertView.findViewById(R.id.cargo_detail);
            holder.mTimeSpotIcon = (ImageView)convertView.findViewById(R.id.time_spot_icon);
            convertView.setTag(holder);
        } else {
            holder = (ReportViewHolder)convertView.getTag();
        }
        final DisplayEventEntity mainTask = reports.get(position);
        
        // The listener captures mainTask, so each bind installs a fresh one for the report now
        // shown in this row.
        if (TextUtils.isEmpty(mainTask.getUrl())) {
            holder.mUrl.setVisibility(View.GONE);
        } else {
            holder.mUrl.setVisibility(View.VISIBLE);
            holder.mUrl.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(mContext, NoTitleWebActivity.class);
                    intent.putExtra("url", mainTask.getUrl());
                    intent.putExtra("task_id", mainTask.getTaskId());
                    intent.putExtra("task_code", mainTask.getTaskCode());
                    intent.putExtra("task_optime", mainTask.getEventDate());
                    intent.putExtra("status_code", mainTask.getTaskStatusCode());
                    // An empty task type falls back to "trunktask".
                    if (TextUtils.isEmpty(mainTask.getTaskType())) {
                        intent.putExtra("task_type", "trunktask");
                    } else {
                        intent.putExtra("task_type", mainTask.getTaskType());
                    }
                    intent.putExtra("page_status", 1);
                    mContext.startActivity(intent);
                }
            });
        }
        // Cargo flag 1 shows the pick-detail label and 2 the sign-detail label; any other value
        // hides the link.
        if (mainTask.getCargoFlag() == 1 || mainTask.getCargoFlag() == 2) {
            int labelResId = mainTask.getCargoFlag() == 1 ? R.string.click_to_pick_detail : R.string.click_to_sign_detail;
            holder.mCargoDetail.setText(labelResId);
            holder.mCargoDetail.setVisibility(View.VISIBLE);
            holder.mCargoDetail.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(mContext, CargoResultActivity.class);
                    intent.putExtra("activity_type", mainTask.getCargoFlag());
                    // If serialising the cargo status throws IOException, the error is logged and
                    // the activity still starts without the ExtraCargoStatus extra.
                    try {
                        String cargoStatus = JsonUtils.toString(mainTask.getCargoStatus());
                        intent.putExtra("ExtraCargoStatus", cargoStatus);
                    } catch (IOException e) {
                        LogUtils.e(TAG, "got IOException when to string cargo status", e);
                    }
                    
                    mContext.startActivity(intent);
                }
            });
        } else {
            holder.mCargoDetail.setVisibility(View.GONE);
        }
        // the last one,vertical line is invisible
        if (position == reports.size() - 1) {
            holder.mVerticalLine.setVisibility(View.INVISIBLE);
            holder.mDivider.setVisibility(View.INVISIBLE);
        } else {
            holder.mVerticalLine.setVisibility(View.VISIBLE);
            holder.mDivider.setVisibility(View.VISIBLE);
        }

        // The first row gets a distinct time spot icon, in the day or night variant matching the
        // theme read in the constructor.
        if (position == 0) {
            holder.mTimeSpotIcon.setBackgroundResource(mIsDayModel ? 
                    R.drawable.list_timespot_01 : R.drawable.ngt_list_timespot_01);
        } else {
            holder.mTimeSpotIcon.setBackgroundResource(mIsDayModel ? 
                    R.drawable.list_timespot_02 : R.drawable.ngt_list_timespot_02);
        }
        holder.mReportDate.setText(TimeUtils.getDate(mSDFShowDate,
                mainTask.getEventDate()));
        holder.mAddress.setText(mainTask.getCargoState());
        String qrCode = mainTask.getScanCode();
        if (TextUtils.isEmpty(qrCode)) {
            holder.mQRCodeTitle.setVisibility(View.GONE);
            holder.mQRCodeContent.setVisibility(View.GONE);
        } else {
            holder.mQRCodeContent.setText(qrCode);
            holder.mQRCodeTitle.setVisibility(View.VISIBLE);
            holder.mQRCodeContent.setVisibility(View.VISIBLE);
        }
        //text and photo's weight sum,text + photo count*5 
        int sumWeight = TEXT_RATIO + mainTask.getDisplayPhotos().size()
                * PHOTO_RATIO;
        //remain weight =  upload weight + photo weight(no task status),default we will upload task status:weight is 1
        int remainWeight = 1;
        // have uploaded task status,so minus text weight
        if (mainTask.getStatus() == 3) {
            // A report with status 3 has no text left to upload, so the remaining weight drops
            // from 1 to 0.
            remainWeight = remainWeight - TEXT_RATIO;
        }
        // Local copy of the status; the photo loop below may change it to 2 or 5 without touching
        // the entity.
        int status = mainTask.getStatus();
        
        String remarkType = mainTask.getRemarkType();
        String remark = mainTask.getRemark();
        // The remark block shows when either the type or the text is present; the type label is
        // set even when empty, while the content line appears only for non-empty remark text.
        if (!TextUtils.isEmpty(remarkType) || !TextUtils.isEmpty(remark)) {
            holder.mRemarkContainer.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(remark)) {
                holder.mRemarkContent.setVisibility(View.GONE);
            } else {
                holder.mRemarkContent.setText(remark);
                holder.mRemarkContent.setVisibility(View.VISIBLE);
            }
            holder.mRemark.setText(remarkType);
        } else {
            holder.mRemarkContainer.setVisibility(View.GONE);
            holder.mRemarkContent.setVisibility(View.GONE);
        }

        //count photos remain weight
        if ((status == 3)
                || (status == 2)) {
            // Photos with status 3 or 6 add nothing. The first photo with status 5 marks the whole
            // row as failed and stops the scan. Any other photo whose file still exists adds 5 to
            // the remaining weight and marks the row as uploading. Example: a status 3 report with
            // 2 photos, one uploaded and one pending file, gives remaining = 0 + 5 = 5 and status
            // 2, so progress = (11 - 5) * 100 / 11 = 54 by integer division.
            for (DisplayPhotoEntity display : mainTask.getDisplayPhotos()) {
                if ((display.getStatus() == 3)
                        || (display.getStatus() == 6)) {
                    // already uploaded, nothing remains
                } else if (display.getStatus() == 5) {
                    status = 5;
                    break;
                } else if (new File(display.getPath()).exists()) {
                    status = 2;
                    remainWeight = remainWeight + PHOTO_RATIO;
                }
            }
        }
        
        // Colour, fail icon and click listener are reset before the switch, so a recycled row that
        // last showed a failed report doesn't keep them.
        holder.mReportStatus.setTextColor(mContext.getResources().getColor(
                R.color.green_text_status));
        holder.mUploadFail.setVisibility(View.GONE); 

        holder.mStatusContainer.setOnClickListener(null);
        switch (status) {
        case 1:
        case 4:
            holder.mReportStatus.setText(R.string.label_wait_upload);
            break;
        case 2:
            // Shows the share already uploaded, (sum - remain) * 100 / sum, inserted into an
            // HTML-formatted string. Example: a status 2 report whose 2 photos are both pending
            // with files on disk gives remain = 1 + 10 = 11 and progress 0.
            holder.mReportStatus
                    .setText(Html.fromHtml(String.format(
                            mContext.getString(R.string.label_uploading),
                            (sumWeight - remainWeight) * 100 / sumWeight)));
            break;
        case 3:
            holder.mReportStatus.setText(R.string.label_uploaded);
            break;
        case 5:
            holder.mReportStatus.setText(R.string.upload_failure);
            holder.mUploadFail.setVisibility(View.VISIBLE);
            holder.mReportStatus.setTextColor(mContext.getResources().getColor(
                    R.color.red_text));
            // Tapping the status area of a failed report starts a re-upload with this adapter, the
            // report's listener from mStatusMap, the database helper and the report's group id.
            holder.mStatusContainer
                    .setOnClickListener(new OnReUploadClickedListener(mContext,
                            this, mStatusMap.get(mainTask.getDbId()),
                            mOrmDBHelper, mainTask.getGroupId()));
            break;
        case 6:
            holder.mReportStatus.setText(R.string.upload_by_others);
            break;
        case 7:
            holder.mReportStatus.setText(R.string.task_closed);
            break;
        case 8:
            holder.mReportStatus.setText(R.string.task_status_upload_failure);
            break;
        case 9:
            holder.mReportStatus.setText(R.string.task_status_upload_failure);
            break;
        // For any other status the row keeps the text from its previous bind.
        default:
            break;
        }
        // When another user made the report, only the status text is replaced; the colour, fail
        // icon and click listener set by the switch remain.
        if (!TextUtils.isEmpty(mainTask.getReportUser())) {
            if (!mainTask.getReportUser().equals(mUserId)) {
                holder.mReportStatus.setText(R.string.reported_by_others);
            }
        }
        //set photo adapter
        if ((mainTask.getDisplayPhotos() == null)
                || (mainTask.getDisplayPhotos().size() <= 0)) {
            // With no photos the placeholder takes the strip's place and addImgAdapter is not
            // called.
            holder.mPlaceHolder.setVisibility(View.VISIBLE);
            holder.mPhotoContainer.setVisibility(View.GONE);
        } else {
            holder.mPhotoContainer.setVisibility(View.VISIBLE);
            holder.mPlaceHolder.setVisibility(View.GONE);
            addImgAdapter(holder.mPhotos, mainTask.getDisplayPhotos(),
                    mainTask.getDbId());
        }
        return convertView;
    }

    /**
     * One ImageAdapter is kept per report db id; its photo list is set on every bind.
     */
    private void addImgAdapter(GridView gvPhotos,
            ArrayList<DisplayPhotoEntity> pathList, long id) {
        // A null or empty list hides the grid; getView calls this only with a non-empty list.
        if ((pathList == null) || (pathList.size() == 0)) {
            gvPhotos.setVisibility(View.GONE);
            return;
        }
        gvPhotos.setVisibility(View.VISIBLE);
        // The adapter for this report id is created on first use and cached, then given the
        // current photo list on every bind.
        ImageAdapter imgAdapter = mImgAdapterMap.get(id);
        if (null == imgAdapter) {
            imgAdapter = new ImageAdapter(mContext);
            mImgAdapterMap.put(id, imgAdapter);
        }
        imgAdapter.setPhotoEntities(pathList);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)gvPhotos
                .getLayoutParams();
        // Width covers at most 3 photos while the column count equals the photo count; for
        // example, 5 photos give a width of 3 * mImageWidth and 5 columns.
        int columns = pathList.size()>3?3:pathList.size();
        //width size
        params.width = mImageWidth * columns;
        gvPhotos.setLayoutParams(params);
        gvPhotos.setStretchMode(GridView.NO_STRETCH);
        gvPhotos.setNumColumns(pathList.size());
        gvPhotos.setAdapter(imgAdapter);
    }

    /**
     * Caches a row's child views; stored as the row's tag so recycled rows skip findViewById.
     */
    class ReportViewHolder {
        TextView mAddress;
        TextView mQRCodeTitle;
        TextView mQRCodeContent;
        TextView mReportStatus;
        TextView mRemark;
        TextView mRemarkContent;
        TextView mReportDate;
        ImageView mUploadFail;
        View mVerticalLine;
        GridView mPhotos;
        View mDivider;
        LinearLayout mStatusContainer;
        HorizontalScrollView mPhotoContainer;
        LinearLayout mRemarkContainer;
        View mPlaceHolder;
        ImageView mTimeSpotIcon;
        TextView mUrl;
        TextView mCargoDetail;
        
    }

}
