/*
 * Backs a three-column picture grid that holds up to three file paths, with an empty add cell
 * after them while there is room. addFileUri and deleteFileUri change the list and refresh the
 * grid. Each picture's delete button removes its own entry through onClick, using the position
 * stored in its tag.
 */
package com.bratavik.cmt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class PictureAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private List<String> mFileUris = new ArrayList<String>();
    public static final int NUM_COLUMNS = 3;
    public static final int LIMIT_PIC_COUNT = 3;
    private AbsListView.LayoutParams mLayoutParams;
    public int mColumnWidth;

    public PictureAdapter(Context context) {
        mContext = context;
        // One third of the screen width minus 10 px; every cell shares this size through
        // mLayoutParams.
        mColumnWidth = Utility.getScreenWidth(context) / NUM_COLUMNS - 10;
        mLayoutParams = new AbsListView.LayoutParams(mColumnWidth, mColumnWidth);
    }

    public int getColumnWidth() {
        return mColumnWidth;
    }

    public List<String> getFileUris() {
        return mFileUris;
    }

    public boolean addFileUri(String fileUri) {
        // Returns false without adding anything when three paths are already held.
        if (mFileUris.size() == LIMIT_PIC_COUNT) {
            return false;
        }
        mFileUris.add(fileUri);
        notifyDataSetChanged();
        return true;
    }

    public boolean deleteFileUri(int position) {
        // Returns false only when the list is empty.
        if (mFileUris.size() > 0) {
            mFileUris.remove(position);
            notifyDataSetChanged();
            return true;
        } else {
            return false;
        }
    }

    public void setFileUris(List<String> list) {
        // Keeps the given list itself rather than a copy, so later adds and deletes change the
        // caller's list.
        this.mFileUris = list;
        notifyDataSetChanged();
    }

    public int getRealSize() {
        return mFileUris.size();
    }

    @Override
    public int getCount() {
        // Two paths give 3 cells with the add cell last, and three paths give 3 cells with no add
        // cell.
        if (mFileUris.size() == LIMIT_PIC_COUNT) {
            return mFileUris.size();
        } else {
            return mFileUris.size() + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is never reused, so each cell gets
        // its own tag and listener.
        View view = View.inflate(mContext, R.layout.item_picture_view, null);
        ImageView itemImg = (ImageView) view.findViewById(R.id.item_image);
        View deleteImg = view.findViewById(R.id.delete);
        view.setLayoutParams(mLayoutParams);
        deleteImg.setOnClickListener(this);
        // The add cell has no image and a hidden delete button, and it never gets a tag.
        if (position == mFileUris.size() && mFileUris.size() != LIMIT_PIC_COUNT) {
            itemImg.setImageDrawable(null);
            deleteImg.setVisibility(View.GONE);
        } else {
            deleteImg.setTag(position);
            String uri = ImageDownloader.Scheme.FILE.wrap(mFileUris.get(position));
            ImageLoader.getInstance().displayImage(uri, itemImg);
        }
        return view;
    }

    @Override
    public void onClick(final View v) {
        // The tag is the position set in getView, so this removes the picture the button belongs
        // to.
        int i = (Integer) v.getTag();
        mFileUris.remove(i);
        notifyDataSetChanged();
    }
}
