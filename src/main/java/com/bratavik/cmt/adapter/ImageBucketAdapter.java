/*
 * Lists image buckets from GalleryDataHelper. Each row shows the bucket name, its stored count and
 * the first image as a cover, loaded through the base class's setBitmap.
 */
package com.bratavik.cmt.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.util.GalleryDataHelper;

import java.util.ArrayList;
import java.util.List;

public class ImageBucketAdapter extends AbsGalleryAdapter {

    private final Activity mActivity;
    private List<GalleryDataHelper.ImageBucket> mDataList = new ArrayList<GalleryDataHelper.ImageBucket>();

    public ImageBucketAdapter(Activity act) {
        mActivity = act;
    }

    public void setImageBucketList(List<GalleryDataHelper.ImageBucket> list) {
        // A null list is ignored; a given list is kept by reference.
        if (list != null) {
            mDataList = list;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int index) {
        return mDataList.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    protected Activity getCurrentActivity() {
        return mActivity;
    }

    @Override
    protected int getGridItemWidth() {
        // A fixed value, unlike GalleryGridAdapter, which returns the width it was constructed
        // with.
        return 75;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;
        if (view == null) {
            holder = new Holder();
            view = View.inflate(mActivity, R.layout.gallery_image_bucket, null);
            holder.mImageView = (ImageView) view.findViewById(R.id.image);
            holder.mImageViewSelected = (ImageView) view.findViewById(R.id.isselected);
            holder.mTextViewName = (TextView) view.findViewById(R.id.name);
            holder.mTextViewCount = (TextView) view.findViewById(R.id.count);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        GalleryDataHelper.ImageBucket item = mDataList.get(position);
        // The count shown is the bucket's mCount field, not the size of its image list.
        holder.mTextViewCount.setText(String.valueOf(item.mCount));
        holder.mTextViewName.setText(item.mBucketName);
        // The selection marker is hidden on every row.
        holder.mImageViewSelected.setVisibility(View.GONE);
        // The cover comes from the first image, and the view is tagged with its source path before
        // loading. A bucket with no images clears the bitmap, so a recycled row does not keep an
        // old cover.
        if (item.mImageList != null && item.mImageList.size() > 0) {
            String thumbnailPath = item.mImageList.get(0).thumbnailPath;
            String sourcePath = item.mImageList.get(0).imagePath;
            holder.mImageView.setTag(sourcePath);
            setBitmap(holder.mImageView, item.mImageList.get(0));
        } else {
            holder.mImageView.setImageBitmap(null);
        }
        return view;
    }

    /**
     * Caches a row's child views in the view tag when the row is inflated.
     */
    private class Holder {
        private ImageView mImageView;

        private ImageView mImageViewSelected;

        private TextView mTextViewCount;

        private TextView mTextViewName;
    }
}
