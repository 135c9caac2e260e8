/*
 * Shows up to MAX_PHOTO_COUNT chosen photos as PhotoSelectedListItem children inflated from a
 * layout, next to an add button. The constructor collects the items and registers itself as their
 * delete listener. notifyDataChange then fills the items in list order from image file paths and
 * hides the surplus ones. Delete events from items and add-button clicks both go to the single
 * OnStateChangeListener. The add button is hidden once the list reaches the maximum and shown
 * again on any delete.
 */
package com.bratavik.cmt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bratavik.cmt.R;
import com.bratavik.cmt.entity.EventImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 多图片选择布局，由若干PhotoSelectedListItem和一个添加按钮组成。
 * 
 */
public class MultiPhotoSelectLayout extends LinearLayout implements PhotoSelectedListItem.OnImageDeletedListener,
        View.OnClickListener {

    /**
     * Receives both kinds of event from this layout; only one instance can be held, set through
     * setOnAddButtonClickedListener.
     */
    public interface OnStateChangeListener {

        /**
         * PhotoSelectedListItem item an image's delete button clicked
         * 
         * @param position item index
         */
        void onPhotoDeleted(int position);

        /**
         * user click the "add" button
         */
        void onAddButtonClick();
    }

    public static final int MAX_PHOTO_COUNT = 3;

    private List<PhotoSelectedListItem> mImageViewList;

    private View mAddBtn;

    private OnStateChangeListener mListener = null;

    public MultiPhotoSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.multi_photo_select_layout, this);
        mImageViewList = new ArrayList<PhotoSelectedListItem>();

        ViewGroup container = (ViewGroup) findViewById(R.id.ll_container);

        // The container's last child is never examined; each matched item gets its child index as
        // its position, which is what it reports on delete.
        for (int i = 0; i < container.getChildCount() - 1; i++) {
            if (container.getChildAt(i) instanceof PhotoSelectedListItem) {
                PhotoSelectedListItem item = (PhotoSelectedListItem) container.getChildAt(i);
                item.setPosition(i);
                item.setOnImageChangedListener(this);
                mImageViewList.add(item);
            }
        }

        mAddBtn = findViewById(R.id.click_to_take_photo_btn);
        mAddBtn.setOnClickListener(this);
    }

    @Override
    public void onImageDeleted(int position) {
        // A delete always leaves room for another photo, so the add button comes back here without
        // waiting for the caller to refresh.
        if (mAddBtn.getVisibility() != View.VISIBLE) {
            mAddBtn.setVisibility(View.VISIBLE);
        }

        if (mListener != null) {
            mListener.onPhotoDeleted(position);
        }
    }

    @Override
    public void onClick(View view) {
        if (mListener != null) {
            mListener.onAddButtonClick();
        }
    }

    public void setOnAddButtonClickedListener(OnStateChangeListener listener) {
        mListener = listener;
    }

    /**
     * update the UI use the image list.
     * 
     * @param listPhotoThumbs the image list data
     */
    public void notifyDataChange(List<EventImage> listPhotoThumbs) {
        // Items are matched to list entries by index: with two images and three items, items 0 and
        // 1 show images 0 and 1, and item 2 becomes GONE.
        for (int i = 0; i < mImageViewList.size(); i++) {
            PhotoSelectedListItem item = mImageViewList.get(i);

            // 没有必要的数据隐藏改项
            if (listPhotoThumbs.size() <= i) {
                item.setVisibility(View.GONE);
            } else {
                EventImage imageItem = listPhotoThumbs.get(i);
                // Every shown item gets the full path list so its preview can page through all
                // photos.
                item.setImageListUrls(listPhotoThumbs);

                File file = new File(imageItem.getImagePath());
                // If the file is missing or cannot be decoded, the item keeps whatever image and
                // visibility it had before.
                if (file.exists()) {
                    Bitmap bm = BitmapFactory.decodeFile(imageItem.getImagePath());

                    if (bm != null) {
                        item.getEventImageView().setImageBitmap(bm);
                        item.setImageUrl(imageItem.getImagePath());
                        item.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // 如果3张图片那么不显示添加按钮
        if (listPhotoThumbs.size() >= MAX_PHOTO_COUNT) {
            mAddBtn.setVisibility(View.GONE);
        } else {
            // Fewer than MAX_PHOTO_COUNT entries, an empty list included, leaves the add button
            // visible.
            mAddBtn.setVisibility(View.VISIBLE);
        }
    }

}
