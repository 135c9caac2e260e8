/*
 * Feeds a photo grid that shows the chosen local photos followed by one camera slot, up to a fixed
 * number of cells. Cell size comes from the screen width, the item spacing and mPhotoRows cells
 * per line, and getHeightForPhotoView uses that same width to size the grid for one or two lines.
 * setIsCameraMust only decides which camera icon the empty slot shows.
 */
package com.bratavik.cmt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.util.ImageUtils;
import com.bratavik.cmt.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PhotoAdapter extends BaseAdapter {

    private static final int DEFAULT_MAX_PHOTOS = 6;
    private static final int DEFAULT_PHOTO_ROWS = 3;
    private static final int DEFAULT_ITEM_SPACING = 20; // dp
    private ArrayList<String> mPhotoList = new ArrayList<>();
    private boolean mIsCameraMust = false;
    private int mMaxPhotos;
    private int mPhotoRows;
    private int mItemSpacing;

    private Activity mAct;
    private LayoutInflater mInflater;

    public PhotoAdapter(Activity act) {
        this(act, DEFAULT_MAX_PHOTOS, DEFAULT_ITEM_SPACING, DEFAULT_PHOTO_ROWS);
    }

    public PhotoAdapter(Activity act, int maxPhotos, int itemSpacing, int photoRows) {
        mInflater = LayoutInflater.from(act);
        mAct = act;
        mMaxPhotos = maxPhotos;
        mItemSpacing = itemSpacing;
        mPhotoRows = photoRows;
    }

    public void setIsCameraMust(boolean isCameraMust) {
        mIsCameraMust = isCameraMust;
    }

    /**
     * Copies the given paths into the adapter's own list; a null argument keeps the current photos
     * but still notifies.
     */
    public void setPhotoList(ArrayList<String> photoList) {
        if (photoList != null) {
            mPhotoList.clear();
            mPhotoList.addAll(photoList);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so changes made to it show in the grid after the next
     * notify.
     */
    public ArrayList<String> getPhotos() {
        return mPhotoList;
    }

    public void clearPhotoList() {
        mPhotoList.clear();
        notifyDataSetChanged();
    }

    public int getHeightForPhotoView() {
        // At most two lines are counted: with 3 cells per line, 4 cells give 2 lines and a height
        // of two cell widths plus one spacing.
        int rows = (getCount() > mPhotoRows) ? 2 : 1;

        return getWidthForPhotoView() * rows
                + Utility.dip2px(mAct, mItemSpacing) * (rows - 1);
    }

    /**
     * With a maximum of 6, two photos give 3 cells with the camera slot last, while 6 or more
     * photos give 6 cells and no camera slot.
     */
    @Override
    public int getCount() {
        // 我们多要一个显示 摄像机图标 的view, 所以占位的view比数据数量多一个
        return Math.min(mPhotoList.size() + 1, mMaxPhotos);
    }

    @Override
    public String getItem(int position) {
        // The camera slot, and any position past the photos, gives null.
        return position < mPhotoList.size() ? mPhotoList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.upload_photo_view, null);

            // The size is set only when a cell is inflated; recycled cells keep the size they got
            // at that time.
            int width = getWidthForPhotoView();
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, width);

            convertView.setLayoutParams(lp);
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageViewPhoto);
        ImageView imageState = (ImageView) convertView.findViewById(R.id.imageViewState);

        imageState.setImageDrawable(mAct.getResources().getDrawable(
                mIsCameraMust ? R.drawable.camera_must : R.drawable.camera_choose));
        imageState.setVisibility(mPhotoList.size() > position ? View.GONE : View.VISIBLE);

        if (mPhotoList.size() > position) {
            ImageUtils.showLocalImage(getItem(position), imageView);
        } else {
            // Cancels any pending load into this recycled ImageView, so an earlier photo cannot
            // show up in the camera slot after it is cleared.
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            imageView.setImageDrawable(null);
        }

        return convertView;
    }

    private int getWidthForPhotoView() {
        int width = Utility.getScreenWidth(mAct);
        // The spacing is counted mPhotoRows + 1 times, one gap on each side plus one between each
        // pair of cells; 1080 px with 240 px of gaps and 3 per line gives 840 / 3 = 280 px, and
        // integer division drops any remainder.
        width -= Utility.dip2px(mAct, mItemSpacing * (mPhotoRows + 1));

        return width / mPhotoRows;
    }

}
