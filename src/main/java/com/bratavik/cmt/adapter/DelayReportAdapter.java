/*
 * Binds a list of report events to timeline rows. Each row shows the date, address, an optional
 * instruction, the event description, an upload status and a strip of up to three photos. getView
 * derives the status text from the event's status and from its photos' statuses and files,
 * weighting the text and each photo to get an upload percentage. Status listeners are kept per
 * event database id in mStatusMap: changStatusById drives one and rebinds, and a failed row's
 * retry click gets the same map entry. Photo strips reuse one ImageAdapter per event id through
 * addImgAdapter.
 */
package com.bratavik.cmt.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import com.bratavik.cmt.util.ThemeManager;
import com.bratavik.cmt.util.TimeUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DelayReportAdapter extends BaseAdapter {
    private final static String TAG = "DelayReportAdapter";

    /**
     * Upload weight of an event's text part. Each photo weighs PHOTO_RATIO, so in the percentage
     * one photo counts five times as much as the text.
     */
    private static final int TEXT_RATIO = 1;

    private static final int PHOTO_RATIO = 5;

    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * Held by reference after updateDisplayTask, so the rows read the caller's list itself.
     */
    private List<DisplayEventEntity> mEventEntities = new ArrayList<DisplayEventEntity>();

    private SimpleDateFormat mSDFShowDate;

    /**
     * Keyed by event database id. setStatusMap replaces it by reference, so clear() also empties
     * the map the caller passed in.
     */
    private Map<Long, OnStatusChangedListener> mStatusMap = new HashMap<Long, OnStatusChangedListener>();

    /**
     * An entry is created on the first bind of an event id and its photo list is set on every bind.
     * clear() leaves this map untouched.
     */
    private Map<Long, ImageAdapter> mImgAdapterMap = new HashMap<Long, ImageAdapter>();

    private OrmDBHelper mOrmDBHelper;

    /** image cell width */
    private int mImageWidth;

    /**
     * Read once at construction, so a later theme switch only changes the timespot icons in a
     * newly built adapter.
     */
    private boolean mIsDayModel;

    public DelayReportAdapter(Context context, OrmDBHelper ormDBHelper) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        int width = mContext.getResources().getDimensionPixelSize(R.dimen.item_image_width);
        int space = mContext.getResources().getDimensionPixelSize(R.dimen.item_image_spacing);
        // Each photo cell takes the image width plus the spacing; addImgAdapter uses this to size
        // the photo strip.
        mImageWidth = width + space;
        mSDFShowDate = new SimpleDateFormat(context.getString(R.string.sdf_year_month));
        mOrmDBHelper = ormDBHelper;
        mIsDayModel = ThemeManager.getInstance(context).isDayModel();
    }

    /**
     * An id with no registered listener does nothing. Otherwise the listener gets the new status
     * and the list is rebound, so getView recomputes the status text.
     */
    public void changStatusById(long listenerId, int newStatus) {
        OnStatusChangedListener changeStatus = mStatusMap.get(Long.valueOf(listenerId));
        if (changeStatus != null) {
            changeStatus.changeStatus(newStatus);
            notifyDataSetChanged();
        }
    }

    public void setStatusMap(Map<Long, OnStatusChangedListener> statusMap) {
        // A null map is ignored and the current one is kept.
        if (statusMap != null) {
            mStatusMap = statusMap;
        }
    }

    /**
     * This is the way to empty the list, since both updateDisplayTask overloads ignore empty
     * input.
     */
    public void clear() {
        mEventEntities.clear();
        mStatusMap.clear();
        notifyDataSetChanged();
    }

    public void updateDisplayTask(DisplayTaskEntity taskEntity) {
        // A null task, or one without reports, leaves the current rows unchanged.
        if (taskEntity != null && taskEntity.getReports().size() != 0) {
            mEventEntities = taskEntity.getReports();
            notifyDataSetChanged();
        }
    }

    public void updateDisplayTask(List<DisplayEventEntity> events) {
        // Same rule as the task overload: a null or empty list is ignored.
        if (events != null && events.size() != 0) {
            mEventEntities = events;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mEventEntities.size();
    }

    @Override
    public DisplayEventEntity getItem(int position) {
        return mEventEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReportViewHolder holder;
        // Child views are looked up once per inflated row and cached in the tag; recycled rows
        // reuse that holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_delay_details, null);
            holder = new ReportViewHolder();
            holder.mAddress = (TextView) convertView.findViewById(R.id.item_delay_address);
            holder.mInstruction = (TextView) convertView.findViewById(R.id.item_qrcode_title);
            holder.mReportStatus = (TextView) convertView.findViewById(R.id.item_delay_status);
            holder.mPhotos = (GridView) convertView.findViewById(R.id.item_delay_image);
            holder.mReportDate = (TextView) convertView.findViewById(R.id.item_delay_date);
            holder.mVerticalLine = convertView.findViewById(R.id.vertical_line);
            holder.mEventType = (TextView) convertView.findViewById(R.id.event_type);
            holder.mUpLoadFail = (ImageView) convertView.findViewById(R.id.item_upload_fail);
            holder.mDivider = convertView.findViewById(R.id.divider);
            holder.mStatusContainer = (LinearLayout) convertView.findViewById(R.id.status_container);
            holder.mTimeSpotIcon = (ImageView) convertView.findViewById(R.id.time_spot_icon);
            convertView.setTag(holder);
        } else {
            holder = (ReportViewHolder) convertView.getTag();
        }
        DisplayEventEntity mainTask = mEventEntities.get(position);
        // The last row hides its connector line and divider so that the timeline ends at the final
        // event.
        if (position == mEventEntities.size() - 1) {
            holder.mVerticalLine.setVisibility(View.INVISIBLE);
            holder.mDivider.setVisibility(View.INVISIBLE);
        } else {
            holder.mVerticalLine.setVisibility(View.VISIBLE);
            holder.mDivider.setVisibility(View.VISIBLE);
        }
        holder.mReportDate.setText(TimeUtils.getDate(mSDFShowDate, mainTask.getEventDate()));
        holder.mAddress.setText(mainTask.getAddress());
        if (TextUtils.isEmpty(mainTask.getInstruction())) {
            holder.mInstruction.setVisibility(View.GONE);
        } else {
            holder.mInstruction.setVisibility(View.VISIBLE);
            holder.mInstruction.setText(mainTask.getInstruction());
        }

        // Only the first row gets the first timespot icon; mIsDayModel picks the day or night
        // variant.
        if (position == 0) {
            holder.mTimeSpotIcon
                    .setBackgroundResource(mIsDayModel ? R.drawable.list_timespot_01 : R.drawable.ngt_list_timespot_01);
        } else {
            holder.mTimeSpotIcon.setBackgroundResource(mIsDayModel ? R.drawable.list_timespot_02
                    : R.drawable.ngt_list_timespot_02);
        }
        holder.mEventType.setText(mainTask.getDesc());

        // Task Status, Upload Count in average
        int sumUploadCount = TEXT_RATIO + PHOTO_RATIO * mainTask.getDisplayPhotos().size();
        // uploadCount is the weight still pending: it starts at 0 for status 3 and at the text
        // weight otherwise. For example, with status 2, two photos and one photo pending with its
        // file on disk: total = 1 + 5*2 = 11, pending = 1 + 5 = 6, and progress = (11 - 6) * 100 /
        // 11 = 45 by integer division. The total is at least 1, so the divisor is never zero.
        int uploadCount = mainTask.getStatus() == 3 ? 0 : TEXT_RATIO;
        int taskStatus = mainTask.getStatus();
        // Only statuses 2 and 3 look at photos. A photo counts as pending when its status is not
        // 3, 5 or 6 and its non-empty path exists on disk; any pending photo forces status 2, even
        // for an event at 3. A photo with status 5 sets status 5 and ends the scan, so it wins
        // over any pending photo seen before it.
        if (taskStatus == 3 || taskStatus == 2) {
            int notUpLoadPhoto = 0;
            for (DisplayPhotoEntity photoTask : mainTask.getDisplayPhotos()) {
                if (photoTask.getStatus() != 3
                        && photoTask.getStatus() != 5
                        && photoTask.getStatus() != 6
                        && !TextUtils.isEmpty(photoTask.getPath()) && new File(photoTask.getPath()).exists()) {
                    notUpLoadPhoto += 1;
                    taskStatus = 2;
                } else {
                    if (photoTask.getStatus() == 5) {
                        taskStatus = 5;
                        break;
                    }
                }
            }
            uploadCount += notUpLoadPhoto * PHOTO_RATIO;
        }
        // Color, failure icon and click listener are reset on every bind because rows are
        // recycled. Without this, a row that once showed a failure would keep its red text, its
        // icon and its retry click.
        holder.mReportStatus.setTextColor(mContext.getResources().getColor(R.color.green_text_status));
        holder.mUpLoadFail.setVisibility(View.GONE);
        holder.mStatusContainer.setOnClickListener(null);
        switch (taskStatus) {
        case 1:
        case 4:
            holder.mReportStatus.setText(R.string.label_wait_upload);
            break;
        case 2:
            // Integer percentage of the weight already uploaded, inserted into an HTML-formatted
            // string resource.
            int progress = ((sumUploadCount - uploadCount) * 100) / sumUploadCount;
            holder.mReportStatus.setText(Html.fromHtml(String.format(mContext.getString(R.string.label_uploading),
                    progress)));
            break;
        case 3:
            holder.mReportStatus.setText(R.string.label_uploaded);
            break;
        case 5:
            holder.mReportStatus.setText(R.string.upload_failure);
            holder.mUpLoadFail.setVisibility(View.VISIBLE);
            holder.mReportStatus.setTextColor(mContext.getResources().getColor(R.color.red_text));
            // Only failed rows are clickable. The retry listener gets this adapter, the event's
            // status listener from mStatusMap (null when none is registered) and the event's group
            // id.
            holder.mStatusContainer.setOnClickListener(new OnReUploadClickedListener(mContext, this, mStatusMap
                    .get(Long.valueOf(mainTask.getDbId())), mOrmDBHelper, mainTask.getGroupId()));
            break;
        case 6:
            holder.mReportStatus.setText(R.string.upload_by_others);
            break;
        default:
            break;
        }
        // Runs for every row, so an event without photos hides the strip left on a recycled row.
        addImgAdapter(holder.mPhotos, mainTask.getDisplayPhotos(), mainTask.getDbId());
        return convertView;
    }

    /**
     * Photos are bound through the adapter cached for this event id, which is created on first
     * use. The strip width is the cell width times the shown count, capped at
     * ImageAdapter.SHOW_MAX_PHOTOS, so five photos give 3 * mImageWidth. The GridView must sit in
     * a LinearLayout, because its layout params are cast to that type.
     */
    private void addImgAdapter(GridView gvPhotos, ArrayList<DisplayPhotoEntity> photos, long id) {
        if (photos == null || photos.size() == 0) {
            gvPhotos.setVisibility(View.GONE);
        } else {
            gvPhotos.setVisibility(View.VISIBLE);
            ImageAdapter imageAdapter = mImgAdapterMap.get(id);
            if (imageAdapter == null) {
                imageAdapter = new ImageAdapter(mContext);
                mImgAdapterMap.put(id, imageAdapter);
            }
            imageAdapter.setPhotoEntities(photos);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gvPhotos.getLayoutParams();
            int showCount = photos.size() <= ImageAdapter.SHOW_MAX_PHOTOS ? photos.size()
                    : ImageAdapter.SHOW_MAX_PHOTOS;
            params.width = mImageWidth * showCount;
            gvPhotos.setLayoutParams(params);
            gvPhotos.setStretchMode(GridView.NO_STRETCH);
            gvPhotos.setNumColumns(photos.size());
            gvPhotos.setAdapter(imageAdapter);
        }
    }

    /**
     * Caches a row's child views so that binding a recycled row needs no further findViewById
     * calls.
     */
    class ReportViewHolder {
        TextView mReportDate;

        TextView mAddress;

        TextView mInstruction;

        TextView mEventType;

        TextView mReportStatus;

        GridView mPhotos;

        View mVerticalLine;

        ImageView mUpLoadFail;

        View mDivider;

        LinearLayout mStatusContainer;

        ImageView mTimeSpotIcon;
    }
}
