/*
 * Feeds an expandable list with one group per CargoInfo and, under each group, that entry's cargos
 * with any empty or null name left out. Filtered child lists are cached in mCargoMap by the
 * group's getId(). getCargoList builds an entry the first time a group is asked for, and
 * updateData rebuilds entries that already exist so a new data set is not shown through stale
 * lists. Child counts, lookups, ids and views all go through getCargoList, so they see the same
 * filtered list.
 */
package com.bratavik.cmt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.database.Cargo;
import com.bratavik.cmt.database.CargoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CargoDisplayAdapter extends BaseExpandableListAdapter {

    private Context mContext;

    private ArrayList<CargoInfo> mCargoInfos = new ArrayList<CargoInfo>();

    private LayoutInflater mInflater;

    /**
     * Entries are only ever added or replaced, never removed, so an id missing from a later data
     * set keeps its old entry.
     */
    private Map<Long, ArrayList<Cargo>> mCargoMap = new HashMap<Long, ArrayList<Cargo>>();

    public CargoDisplayAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * A null argument is ignored and the previous data stays shown. mCargoInfos must be replaced
     * before updateSavedMap, which walks it, and the notify comes last so redrawn rows read the
     * refreshed cache.
     */
    public void updateData(ArrayList<CargoInfo> cargoInfos) {
        if (cargoInfos != null) {
            this.mCargoInfos = cargoInfos;
            updateSavedMap();
            this.notifyDataSetChanged();
        }
    }

    // remove Cargo with name is empty String
    private void updateSavedMap() {
        // Only ids already in the cache are rebuilt; groups not yet shown are left for
        // getCargoList to fill lazily. Filtering works on a copy, so cargoInfo.mCargoList itself
        // is left unchanged.
        for (CargoInfo cargoInfo : mCargoInfos) {
            if (mCargoMap.get(cargoInfo.getId()) != null) {
                ArrayList<Cargo> cargos = new ArrayList<Cargo>(cargoInfo.mCargoList);
                ArrayList<Cargo> removeCargos = new ArrayList<Cargo>();
                for (Cargo cargo : cargos) {
                    if (TextUtils.isEmpty(cargo.getName())) {
                        removeCargos.add(cargo);
                    }
                }
                // Empty-named cargos are collected first and removed after the loop, because
                // removing inside the for-each would throw ConcurrentModificationException.
                cargos.removeAll(removeCargos);
                mCargoMap.put(cargoInfo.getId(), cargos);
            }
        }
    }

    // remove Cargo with name is empty String
    private ArrayList<Cargo> getCargoList(CargoInfo cargoInfo) {
        // For a null CargoInfo the empty list is returned; otherwise it is replaced by the cached
        // list or a newly built one. Example: cargos named "A", "" and "B" give a cached list of
        // "A" and "B", so the child count is 2 and child 1 is "B".
        ArrayList<Cargo> cargos = new ArrayList<Cargo>();
        if (cargoInfo != null) {
            cargos = mCargoMap.get(cargoInfo.getId());
            if (cargos == null) {
                cargos = new ArrayList<Cargo>(cargoInfo.mCargoList);
                ArrayList<Cargo> removeCargos = new ArrayList<Cargo>();
                for (Cargo cargo : cargos) {
                    if (TextUtils.isEmpty(cargo.getName())) {
                        removeCargos.add(cargo);
                    }
                }
                cargos.removeAll(removeCargos);
                mCargoMap.put(cargoInfo.getId(), cargos);
            }
        }
        return cargos;
    }

    @Override
    public int getGroupCount() {
        return mCargoInfos.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getCargoList(mCargoInfos.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mCargoInfos.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getCargoList(mCargoInfos.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getCargoList(mCargoInfos.get(groupPosition)).get(childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        GroupViewHolder gvh;
        // A view is inflated and its holder stored as the tag only when convertView is null; a
        // recycled view gives back its holder from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_cargo_display_group, null);
            gvh = new GroupViewHolder();
            gvh.mOrderNum = (TextView) convertView.findViewById(R.id.cargo_order_num);
            convertView.setTag(gvh);
        } else {
            gvh = (GroupViewHolder) convertView.getTag();
        }

        String orderNum = mCargoInfos.get(groupPosition).getOrderNum();
        // An empty or null order number shows the no_order_number text; otherwise the number is
        // put into the order_number_label format.
        gvh.mOrderNum
                .setText(TextUtils.isEmpty(orderNum) ? mContext.getString(R.string.no_order_number)
                        : mContext.getString(R.string.order_number_label, orderNum));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_cargo_display_children, null);
            vh = new ViewHolder();
            vh.mCargoName = (TextView) convertView.findViewById(R.id.cargo_name);
            vh.mCargoDesc = (TextView) convertView.findViewById(R.id.cargo_desc);
            vh.mExpectCount = (TextView) convertView.findViewById(R.id.cargo_expect_count);
            vh.mExpectWeight = (TextView) convertView.findViewById(R.id.cargo_expect_weight);
            vh.mExpectVolume = (TextView) convertView.findViewById(R.id.cargo_expect_volume);
            vh.mFooter = convertView.findViewById(R.id.item_cargo_footer);
            vh.mBottomLine = convertView.findViewById(R.id.item_cargo_bottom);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        Cargo cargo = getCargoList(mCargoInfos.get(groupPosition)).get(childPosition);
        vh.mCargoName.setText(cargo.getName());
        vh.mCargoDesc.setText(cargo.getDesc());
        // Count and unit are joined with no space, so 3 with unit "box" shows "3box"; weight and
        // volume get fixed "kg" and "m³" suffixes.
        vh.mExpectCount.setText(cargo.getCount() + cargo.getUnit());
        vh.mExpectWeight.setText(cargo.getWeight() + "kg");
        vh.mExpectVolume.setText(cargo.getVolume() + "m³");
        // Both visibilities are set on every bind because a recycled view may still carry another
        // row's last-child state; the last child shows the footer in place of the bottom line.
        vh.mFooter.setVisibility(isLastChild ? View.VISIBLE : View.GONE);
        vh.mBottomLine.setVisibility(isLastChild ? View.GONE : View.VISIBLE);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    class ViewHolder {
        TextView mCargoName;

        TextView mCargoDesc;

        TextView mExpectCount;

        TextView mExpectWeight;

        TextView mExpectVolume;

        View mFooter;

        View mBottomLine;
    }

    class GroupViewHolder {
        TextView mOrderNum;
    }

}
