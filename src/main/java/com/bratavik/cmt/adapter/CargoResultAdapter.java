/*
 * Shows recorded cargo results as an expandable list: one header per CargoInfoEntity with its
 * order number, and one row per CargoEntity with its name, a pick or sign label, count, weight and
 * volume. The list given to the constructor is stored, not copied, so the caller and the adapter
 * share it. Group counts, child counts and views all read mCargoInfoList directly by position.
 */
package com.bratavik.cmt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.entity.CargoEntity;
import com.bratavik.cmt.entity.CargoInfoEntity;

import java.util.List;

/**
 * adapter for fact cargo results
 */
public class CargoResultAdapter extends BaseExpandableListAdapter {

    private Context mContext;

    private List<CargoInfoEntity> mCargoInfoList;

    /**
     * Chooses the row label in getChildView: 1 shows real_pick, and any other value shows
     * real_sign.
     */
    private int mType;

    public CargoResultAdapter(Context context, List<CargoInfoEntity> cargoInfoList, int type) {
        mContext = context;
        mCargoInfoList = cargoInfoList;
        mType = type;
    }

    @Override
    public int getGroupCount() {
        return mCargoInfoList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mCargoInfoList.get(groupPosition).getCargoList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            // Inflating against parent with attachToRoot false gives the row the parent's layout
            // params without adding it to the parent; the list attaches it itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cargo_result_group,
                    parent, false);
            holder = new GroupHolder();
            holder.mOrderNum = (TextView) convertView.findViewById(R.id.cargo_order_num);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        CargoInfoEntity cargo = mCargoInfoList.get(groupPosition);
        // An empty order number hides the header text rather than showing a placeholder. VISIBLE
        // is set again in the other branch because the view may be recycled from a hidden header.
        if (TextUtils.isEmpty(cargo.getOrderNum())) {
            holder.mOrderNum.setVisibility(View.GONE);
        } else {
            holder.mOrderNum.setText(cargo.getOrderNum());
            holder.mOrderNum.setVisibility(View.VISIBLE);
        }

        // Returning true consumes every touch on the header, so it never reaches the list's own
        // click handling and tapping a group does not toggle it. A new listener is created on each
        // bind.
        convertView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }

        });

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cargo_result_item, parent,
                    false);
            holder = new ChildHolder();
            holder.mCargoName = (TextView) convertView.findViewById(R.id.cargo_name);
            holder.mType = (TextView) convertView.findViewById(R.id.type);
            holder.mCount = (TextView) convertView.findViewById(R.id.count);
            holder.mWeight = (TextView) convertView.findViewById(R.id.weight);
            holder.mVolume = (TextView) convertView.findViewById(R.id.volume);
            holder.mDivider = convertView.findViewById(R.id.divider);
            holder.mFooter = convertView.findViewById(R.id.footer);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        CargoEntity cargoEntity = mCargoInfoList.get(groupPosition).getCargoList()
                .get(childPosition);
        holder.mCargoName.setText(cargoEntity.getName());
        holder.mType.setText(mType == 1 ? R.string.real_pick : R.string.real_sign);

        // A missing count, weight or volume uses INVISIBLE rather than GONE, so the row keeps its
        // space and the other fields stay in place. Each branch sets visibility again for recycled
        // rows.
        if (TextUtils.isEmpty(cargoEntity.getCount())) {
            holder.mCount.setVisibility(View.INVISIBLE);
        } else {
            holder.mCount.setVisibility(View.VISIBLE);
            // An empty or null unit is replaced by "", so count "5" with no unit shows "5", and
            // with unit "kg" it shows "5kg".
            holder.mCount.setText(new StringBuilder().append(cargoEntity.getCount()).append(
                    TextUtils.isEmpty(cargoEntity.getUnit()) ? "" : cargoEntity.getUnit())
                    .toString());
        }

        if (TextUtils.isEmpty(cargoEntity.getWeight())) {
            holder.mWeight.setVisibility(View.INVISIBLE);
        } else {
            holder.mWeight.setVisibility(View.VISIBLE);
            holder.mWeight.setText(mContext.getString(R.string.cargo_fact_weight,
                    cargoEntity.getWeight()));
        }

        if (TextUtils.isEmpty(cargoEntity.getVolume())) {
            holder.mVolume.setVisibility(View.INVISIBLE);
        } else {
            holder.mVolume.setVisibility(View.VISIBLE);
            holder.mVolume.setText(mContext.getString(R.string.cargo_volume,
                    cargoEntity.getVolume()));
        }

        // The last row is found by comparing with the group size instead of using isLastChild.
        // Example: with 3 cargos, child 2 hides the divider and shows the footer, while children 0
        // and 1 do the reverse.
        if (childPosition == (mCargoInfoList.get(groupPosition).getCargoList().size() - 1)) {
            holder.mDivider.setVisibility(View.GONE);
            holder.mFooter.setVisibility(View.VISIBLE);
        } else {
            holder.mDivider.setVisibility(View.VISIBLE);
            holder.mFooter.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    class ChildHolder {

        TextView mCargoName;

        TextView mType;

        TextView mCount;

        TextView mWeight;

        TextView mVolume;

        View mDivider;

        View mFooter;
    }

    class GroupHolder {

        TextView mOrderNum;
    }

}
