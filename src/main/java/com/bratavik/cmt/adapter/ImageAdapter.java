/*
 * Fills a report's photo strip with at most SHOW_MAX_PHOTOS cells from a list of photo entities.
 * setPhotoEntities copies each photo's path and thumbnail into parallel lists. getView prefers the
 * thumbnail, and showPhoto loads it with Universal Image Loader while a shade reports loading,
 * failure or a missing path. After a successful load the third cell can show the total count, and
 * a tap opens DisplayPhotoActivity with the full path and thumbnail lists rather than only the
 * shown ones.
 */
package com.bratavik.cmt.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.entity.DisplayPhotoEntity;
import com.bratavik.cmt.ui.DisplayPhotoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageAdapter extends BaseAdapter {
    private Context mContext;

    private LayoutInflater mInflater;

    private ArrayList<DisplayPhotoEntity> mDisplayPhotos = new ArrayList<DisplayPhotoEntity>();

    /**
     * One entry per photo, empty when the photo has no thumbnail, so it lines up with mPhotoPaths.
     * getView checks the index before using it.
     */
    private ArrayList<String> mPhotoThumbs = new ArrayList<String>();

    private ArrayList<String> mPhotoPaths = new ArrayList<String>();

    private HashMap<String, Boolean> mUploadStates = new HashMap<String, Boolean>();
    
    /**
     * DelayReportAdapter also uses this cap to size its GridView to the same number of cells.
     */
    public final static int SHOW_MAX_PHOTOS = 3;

    public ImageAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Paths and thumbnails replace the previous lists. The photo list itself
     * is kept by reference.
     */
    public void setPhotoEntities(ArrayList<DisplayPhotoEntity> entities) {
        // A null list is ignored and the current photos stay.
        if (entities != null) {
            mDisplayPhotos = entities;
            mPhotoPaths.clear();
            mPhotoThumbs.clear();
            for (DisplayPhotoEntity entity : entities) {
                mPhotoPaths.add(entity.getPath());
                // A missing thumbnail is stored as an empty string, so both lists keep exactly one
                // entry per photo at the same index.
                mPhotoThumbs.add(TextUtils.isEmpty(entity.getThumbnail()) ? "" : entity.getThumbnail());
                mUploadStates.put(entity.getPath(), entity.getStatus() == 5);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // The count is capped, so five photos give three cells; the rest can only be seen in the
        // viewer opened on tap.
        return mDisplayPhotos.size() <= SHOW_MAX_PHOTOS ? mDisplayPhotos.size() : SHOW_MAX_PHOTOS;
    }

    @Override
    public DisplayPhotoEntity getItem(int position) {
        return mDisplayPhotos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_gridview_image, null);
            holder = new ViewHolder();
            holder.mImvPic = (ImageView) convertView.findViewById(R.id.photo);
            holder.mErrorShade = (LinearLayout) convertView.findViewById(R.id.error_shade);
            holder.mErrorHint = (TextView) convertView.findViewById(R.id.error_hint);
            holder.mPhotoHint = (TextView) convertView.findViewById(R.id.photo_hint);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Clearing the old bitmap keeps a recycled cell from showing the previous photo while
            // the new one loads.
            holder.mImvPic.setImageDrawable(null);
        }
        String imgPath = mPhotoPaths.get(position);
        // Falls back to the full path when the thumbnail is empty.
        if (position < mPhotoThumbs.size() && !TextUtils.isEmpty(mPhotoThumbs.get(position))) {
            imgPath = mPhotoThumbs.get(position);
        }
        showPhoto(imgPath, holder, position);
        return convertView;
    }

    private void showPhoto(String imgPath, final ViewHolder vh, final int position) {
        if (TextUtils.isEmpty(imgPath)) {
            vh.mErrorHint.setText(mContext.getString(R.string.photo_not_exist));
            vh.mErrorShade.setVisibility(View.VISIBLE);
        } else {
            // A path that names an existing local file becomes a file URI; any other string is
            // passed to the loader exactly as parsed.
            Uri uri = Uri.parse(imgPath);
            File photoFile = new File(imgPath);
            if (photoFile.exists()) {
                uri = Uri.fromFile(photoFile);
            }
            // The shade stays visible through loading and failure and is hidden only on
            // completion. The click listener is attached only after a successful load.
            ImageLoader.getInstance().displayImage(uri.toString(), vh.mImvPic, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(final String imageUri, final View view) {
                    vh.mErrorHint.setText(mContext.getString(R.string.load));
                    vh.mErrorShade.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
                    vh.mErrorHint.setText(mContext.getString(R.string.load_failed));
                    vh.mErrorShade.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                    vh.mErrorShade.setVisibility(View.GONE);
                    // show photo count if necessary
                    showPhotoHint(vh, position);
                    // Click to show image
                    addImgClickListener(vh.mImvPic, position);
                }

                @Override
                public void onLoadingCancelled(final String imageUri, final View view) {
                }
            });
        }
    }

    /**
     * Position 2 is the last cell shown. With seven photos it shows the show_all text formatted
     * with 7; otherwise the hint is hidden, so recycled cells drop it.
     */
    private void showPhotoHint(ViewHolder vh, int position) {
        // show photo count if necessary
        if (position == 2 && mDisplayPhotos.size() > ImageAdapter.SHOW_MAX_PHOTOS) {
            vh.mPhotoHint.setText(String.format(mContext.getString(R.string.show_all), mDisplayPhotos.size()));
            vh.mPhotoHint.setVisibility(View.VISIBLE);
        } else {
            vh.mPhotoHint.setVisibility(View.GONE);
        }
    }

    private void addImgClickListener(ImageView pic, final int position) {
        pic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The viewer receives the tapped position and the adapter's full path and
                // thumbnail lists under these extra keys, so it can page through every photo.
                Intent displayViewIntent = new Intent(mContext, DisplayPhotoActivity.class);
                displayViewIntent.putExtra("default_position", position);
                displayViewIntent.putStringArrayListExtra("all_display_photos", mPhotoPaths);
                displayViewIntent.putStringArrayListExtra("all_display_thumbs", mPhotoThumbs);
                mContext.startActivity(displayViewIntent);
            }
        });
    }

    /**
     * Holds a cell's child views; the loader callbacks in showPhoto write into this holder.
     */
    class ViewHolder {
        ImageView mImvPic;

        LinearLayout mErrorShade;

        TextView mErrorHint;

        TextView mPhotoHint;
    }
}
