/*
 * Shows gallery images as square grid cells with a check mark and toggles selection on tap.
 * Selection lives in the map passed to the constructor, keyed by image path, so the caller sees
 * every change directly. getView stores each cell's ImageItem as the view tag and onItemSelect
 * reads that tag back, so onItemSelect needs a view this adapter produced.
 */
package com.bratavik.cmt.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GalleryGridAdapter extends AbsGalleryAdapter {
    private final Activity mActivity;
    private final int mGridItemWidth;
    private final Map<String, ImageItem> mSelectMap;
    private List<ImageItem> mImageList = new ArrayList<ImageItem>();

    public GalleryGridAdapter(Activity context, Map<String, ImageItem> selectMap, int imageWidth) {
        mActivity = context;
        mGridItemWidth = imageWidth;
        mSelectMap = selectMap;
    }

    public void setDataList(List<ImageItem> list) {
        // A null list is ignored; a given list is kept by reference.
        if (list != null) {
            mImageList = list;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mImageList.size();
    }

    @Override
    public Object getItem(int position) {
        return mImageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.gallery_grid_item, null);
            // Cells are sized once, at inflation, to a square of the given width; recycled cells
            // keep that size.
            convertView.setLayoutParams(new AbsListView.LayoutParams(mGridItemWidth, mGridItemWidth));
        }
        ImageItem imageItem = mImageList.get(position);
        ImageView iv = (ImageView) convertView.findViewById(R.id.photo);
        ImageView checkable = (ImageView) convertView.findViewById(R.id.check_view);
        setChecked(checkable, mSelectMap.containsKey(imageItem.imagePath));
        setBitmap(iv, imageItem);
        convertView.setTag(imageItem);
        return convertView;
    }

    /**
     * Selecting past the limit shows a toast and changes nothing, while deselecting is always
     * allowed. With maxPicCount 3 and three images selected, tapping a fourth only shows the
     * toast. A maxPicCount of zero or less means no limit.
     */
    public void onItemSelect(View view, int maxPicCount) {
        ImageView check = (ImageView) view.findViewById(R.id.check_view);
        ImageItem item = (ImageItem) view.getTag();
        boolean isSelected = !mSelectMap.containsKey(item.imagePath);
        if (isSelected && maxPicCount > 0 && mSelectMap.size() >= maxPicCount) {
            Utility.showCustomerToast(mActivity, mActivity.getString(R.string.max_photo_count, maxPicCount));
        } else {
            setChecked(check, isSelected);

            if (isSelected) {
                mSelectMap.put(item.imagePath, item);
            } else {
                mSelectMap.remove(item.imagePath);
            }

        }
    }

    private void setChecked(ImageView check, Boolean isSelect) {
        check.setImageResource(isSelect ? R.drawable.icon_pic_select : R.drawable.icon_pic_unselect);
    }

    @Override
    protected Activity getCurrentActivity() {
        return mActivity;
    }

    @Override
    protected int getGridItemWidth() {
        return mGridItemWidth;
    }
}
