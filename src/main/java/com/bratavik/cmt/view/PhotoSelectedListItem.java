/*
 * One selected-photo tile with an image and a delete control, inflated from a layout. Deleting
 * hides the tile and reports its position to the OnImageDeletedListener. Tapping the image opens
 * DisplayPhotoActivity on the full path list at this tile's position and, through a static
 * listener on that activity, relays deletions made there. The owner sets the position and path
 * list; until then -1 and an empty list are sent.
 */
package com.bratavik.cmt.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bratavik.cmt.R;
import com.bratavik.cmt.entity.EventImage;
import com.bratavik.cmt.ui.DisplayPhotoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片项，点击图片可预览，点击删除按钮可删除。<br>
 * 
 */
public class PhotoSelectedListItem extends LinearLayout {

    /**
     * 删除图片的回调接口
     * 
     */
    public interface OnImageDeletedListener {

        /**
         * onImageDeleted callback data
         * 
         * @param mPosition int
         */
        public void onImageDeleted(int mPosition);
    }

    private ImageView mEventImage; // image

    private View mImageSelectedState; // delete button
    private Context mContext;

    private OnImageDeletedListener mListener = null;
    private boolean mIsChecked = false;
    /**
     * -1 until setPosition; sent with delete events and as the preview's starting index.
     */
    private int mPosition = -1;
    private String mImageUrl = null;

    /**
     * Paths handed to the preview; replaced as a whole by setImageListUrls.
     */
    private ArrayList<String> mImageListUrls = new ArrayList<String>();

    /**
     * 构造函数
     * 
     * @param context
     *            上下文参数
     */
    public PhotoSelectedListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initialView();
    }

    public PhotoSelectedListItem(Context context) {
        this(context, null);
    }

    /**
     * 初始化视图
     */
    private void initialView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.event_image_item, this);

        mEventImage = (ImageView) view.findViewById(R.id.img_event_image);
        mImageSelectedState = view.findViewById(R.id.img_event_image_selected);

        mImageSelectedState.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides itself before notifying, so the tile goes away even with no listener set.
                PhotoSelectedListItem.this.setVisibility(View.GONE);

                if (mListener != null) {
                    mListener.onImageDeleted(mPosition);
                }
            }
        });

        mEventImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preview receives the start index, all paths and a flag to show its delete
                // button.
                Intent intent = new Intent(mContext, DisplayPhotoActivity.class);
                intent.putExtra("default_position", mPosition);
                intent.putStringArrayListExtra("all_display_photos", mImageListUrls);
                intent.putExtra("show_delete_btn", true);
                mContext.startActivity(intent);

                // Registered after each launch. It forwards the position reported by the preview
                // screen, not mPosition, and hides this item only when it is the deleted one.
                DisplayPhotoActivity.setOnImageDeletedListener(new DisplayPhotoActivity.OnImageDeletedListener() {

                    @Override
                    public void onImageDeleted(int position) {
                        if (position == mPosition) {
                            PhotoSelectedListItem.this.setVisibility(View.GONE);
                        }
                        if (mListener != null) {
                            mListener.onImageDeleted(position);
                        }
                    }
                });
            }
        });
    }

    /**
     * @return image object
     */
    public ImageView getEventImageView() {
        return mEventImage;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setOnImageChangedListener(OnImageDeletedListener listener) {
        mListener = listener;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    /**
     * Makes a new list rather than changing the old one, keeping the order of listUrls; an empty
     * input gives an empty list.
     */
    public void setImageListUrls(List<EventImage> listUrls) {
        mImageListUrls = new ArrayList<String>();
        for (EventImage item : listUrls) {
            mImageListUrls.add(item.getImagePath());
        }
    }
}
