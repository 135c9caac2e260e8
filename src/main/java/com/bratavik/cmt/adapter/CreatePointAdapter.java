/*
 * Edits a list of site names, one ClearableEditText row per CreatePathEntity. addNullPoint appends
 * a blank row, typing writes the text back into the entity at that row's position, and the delete
 * icon removes the entity and tells the optional OnPointChangeListener. The caller reads the
 * result through isAllInputValid, getPointNames or getPointsJson, which all walk the same
 * mPathEntities list.
 */
package com.bratavik.cmt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.entity.CreatePathEntity;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.view.ClearableEditText;

import java.io.IOException;
import java.util.ArrayList;

public class CreatePointAdapter extends BaseAdapter {

    private static final String TAG = "CreatePointAdapter";

    private Context mContext;

    private LayoutInflater mInflater;

    private ArrayList<CreatePathEntity> mPathEntities = new ArrayList<CreatePathEntity>();

    private OnPointChangeListener mChangeListener;

    public interface OnPointChangeListener {
        void onPointChanged();
    }

    public CreatePointAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setOnChangeListener(OnPointChangeListener lis) {
        mChangeListener = lis;
    }

    public void addNullPoint() {
        mPathEntities.add(new CreatePathEntity());
        notifyDataSetChanged();
    }

    /**
     * Copies only the site name of each entity and skips empty names. Kept points are numbered
     * with a counter from 0, formatted by the site_code string. Example: names "A", "" and "B"
     * give two points, coded with 0 and 1. On IOException the error is logged and "" is returned.
     */
    public String getPointsJson() {
        ArrayList<CreatePathEntity> points = new ArrayList<CreatePathEntity>();
        int count = 0;
        CreatePathEntity point;
        for (CreatePathEntity entity : mPathEntities) {
            point = new CreatePathEntity();
            point.setSiteName(entity.getSiteName());
            if (!TextUtils.isEmpty(point.getSiteName())) {
                point.setSiteCode(String.format(mContext.getString(R.string.site_code), count++));
                points.add(point);
            }
        }
        String json = null;
        try {
            json = JsonUtils.toString(points);
        } catch (IOException e) {
            LogUtils.e(TAG, "got IOException when to string entities", e);
            json = "";
        }
        return json;
    }

    /**
     * Unlike getPointsJson, this keeps empty names, so "A", "" and "B" give "A,,B". The loop's
     * trailing comma is removed, and an empty list gives "".
     */
    public String getPointNames() {
        StringBuilder names = new StringBuilder();
        for (CreatePathEntity entity : mPathEntities) {
            names.append(entity.getSiteName()).append(",");
        }
        if (names.length() > 0) {
            names.deleteCharAt(names.length() - 1);
        }
        return names.toString();
    }

    /**
     * Returns true for an empty list, and false as soon as any name is empty or null.
     */
    public boolean isAllInputValid() {
        boolean result = true;
        for (CreatePathEntity entity : mPathEntities) {
            if (TextUtils.isEmpty(entity.getSiteName())) {
                result = false;
                break;
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        return mPathEntities.size();
    }

    @Override
    public CreatePathEntity getItem(int position) {
        return mPathEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_create_point, null);
            vh = new ViewHolder();
            vh.mDelete = (ImageView) convertView.findViewById(R.id.point_delete);
            vh.mPointName = (ClearableEditText) convertView.findViewById(R.id.point_name);
            vh.mPointName.stopSpaces();
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Both listeners are created on every bind and capture the current position, so a recycled
        // row acts on the entity it now shows. The text listener is set before the setText below,
        // so any callback that setText triggers writes to this position's entity.
        vh.mDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Removing shifts later entities down by one; notifyDataSetChanged rebinds the
                // rows so their listeners capture the new positions.
                mPathEntities.remove(position);
                notifyDataSetChanged();
                if (mChangeListener != null) {
                    mChangeListener.onPointChanged();
                }
            }
        });
        
        vh.mPointName.setOnInputTextChangedListener(new ClearableEditText.OnInputTextChangedListener() {
            
            @Override
            public void onInputTextChanged(CharSequence text) {
                mPathEntities.get(position).setSiteName(text.toString());
            }
        });
                
        CreatePathEntity entity = mPathEntities.get(position);
        if (TextUtils.isEmpty(entity.getSiteName())) {
            vh.mPointName.setText("");
            // The first row gets the plain hint; later rows get input_point_hint_num formatted
            // with their position, so row 2 gets 2.
            vh.mPointName.setHint(position == 0 ? mContext.getString(R.string.input_point_hint)
                    : String.format(mContext.getString(R.string.input_point_hint_num), position));
        }  else {
            vh.mPointName.setText(entity.getSiteName());
        }

        return convertView;
    }

    class ViewHolder {
        ImageView mDelete;

        ClearableEditText mPointName;
    }

}
