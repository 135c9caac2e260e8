/*
 * Backs an expandable list where each group is a CargoInfo order and each child is one of that
 * order's cargo items, after items with empty names are filtered out. The filtered child lists are
 * cached per order id in mCargoMap. Check state and sign labels are kept in two maps keyed by
 * group position. Group rows show a checkbox and an action button: checkbox changes report the
 * total of checked groups to OnChangeListener, and a button click hands it the order's cached
 * cargo list. onSavedInstance writes both position-keyed maps as JSON into a Bundle, and
 * restoreSavedInstance reads them back.
 */
package com.bratavik.cmt.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.database.BaseCargoConfig;
import com.bratavik.cmt.database.Cargo;
import com.bratavik.cmt.database.CargoInfo;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.ThemeManager;
import com.bratavik.cmt.util.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * Cargo adapter.
 * 
 */
public class CargoAdapter extends BaseExpandableListAdapter {

    private static final String TAG = "CargoAdapter";
    private Activity mAct;
    private LayoutInflater mInflater;
    private ArrayList<CargoInfo> mCargoInfos = new ArrayList<CargoInfo>();
    private OnChangeListener mListener;
    /**
     * Cache of displayed cargo per order id, filled lazily by getCargoList and rebuilt by
     * updateSavedMap for ids already present. updateCargo edits these lists in place, so after an
     * edit they can differ from info.mCargoList.
     */
    private Map<Long, ArrayList<Cargo>> mCargoMap = new HashMap<Long, ArrayList<Cargo>>();
    /**
     * 0 selects the send fields and the go_sign label; any other value selects the pick fields and
     * the go_pick label.
     */
    private int mCargoType;
    /**
     * Keyed by group position, not by order id, so entries only match the right order while
     * mCargoInfos keeps its order. Every true value counts toward the checked total reported to
     * the listener.
     */
    private Map<Integer, Boolean> mCheckedMap = new HashMap<Integer, Boolean>();
    /**
     * A count, weight or volume flag equal to 1 lets the matching fact value be shown and lets a
     * child be selected.
     */
    private BaseCargoConfig mCargoConfig;
    /**
     * Maps group position to a sign label. A non-empty label marks the group as signed: its
     * checkbox is hidden and the label replaces the button text.
     */
    private Map<Integer, String> mSignMap = new HashMap<Integer, String>();
    private static final String KEY_CHECKED_MAP = "checked_map";
    private static final String KEY_SIGN_MAP = "sign_map";

    /**
     * Constructor.
     * 
     * @param act activity
     * @param type cargo type.
     * @param cargoConf base cargo configuration
     */
    public CargoAdapter(Activity act, int type, BaseCargoConfig cargoConf) {
        mAct = act;
        mInflater = LayoutInflater.from(mAct);
        this.mCargoType = type;
        this.mCargoConfig = cargoConf;
    }

    /**
     * Set cargo info.
     * 
     * @param list cargo info list.
     */
    public void setCargoInfos(ArrayList<CargoInfo> list) {
        // A null list is ignored, so the previous orders and state stay as they were.
        if (list != null) {
            this.mCargoInfos = list;
            // Each group starts checked unless it already has a sign label. For example, with
            // mSignMap {1:"Signed"} and three orders, the checked map becomes {0:true, 1:false,
            // 2:true}.
            for (int i = 0; i < mCargoInfos.size(); i++) {
                mCheckedMap.put(i, TextUtils.isEmpty(mSignMap.get(i)));
            }
            // Rebuilds cached lists only for ids that are already cached, so a reused id shows the
            // new info's cargo rather than a stale list. Ids not cached yet are built on first
            // access.
            updateSavedMap();
            notifyDataSetChanged();
        }
    }

    private void updateSavedMap() {
        for (CargoInfo info : mCargoInfos) {
            if (mCargoMap.get(info.getId()) != null) {
                // Filters a copy of the list, so removing nameless entries never changes the
                // CargoInfo itself.
                ArrayList<Cargo> list = new ArrayList<Cargo>(info.mCargoList);
                ArrayList<Cargo> removeList = new ArrayList<Cargo>();
                for (Cargo cargo : list) {
                    if (TextUtils.isEmpty(cargo.getName())) {
                        removeList.add(cargo);
                    }
                }
                list.removeAll(removeList);
                mCargoMap.put(info.getId(), list);
            }
        }
        
    }

    /**
     * Update single cargo info.
     * 
     * @param groupPos group position.
     * @param childPos child position
     * @param cargo specified cargo.
     */
    public void updateCargo(int groupPos, int childPos, Cargo cargo) {
        // Positions at or past the group or child count and a null cargo are ignored.
        if (cargo != null && groupPos < this.getGroupCount()
                && childPos < this.getChildrenCount(groupPos)) {
            // Replaces the entry in the cached list, so the edit appears in child views and button
            // callbacks but not in info.mCargoList or getCargoInfoList.
            this.getCargoList(mCargoInfos.get(groupPos)).set(childPos, cargo);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {
        return this.mCargoInfos.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.getCargoList(this.mCargoInfos.get(groupPosition)).size();
    }

    /**
     * Get cargo list.
     * 
     * @param info specified cargoinfo.
     * @return ArrayList of Cargo
     */
    private ArrayList<Cargo> getCargoList(CargoInfo info) {
        // Returns an empty list for null info. Otherwise it returns the cached list, built once
        // from info.mCargoList without nameless cargo. For example, names ["A", "", "B"] give the
        // children A and B and a child count of 2. Callers get the cached instance itself, so
        // changes made through it persist.
        ArrayList<Cargo> list = new ArrayList<Cargo>();
        if (info != null) {
            list = mCargoMap.get(info.getId());
            if (list == null) {
                list = new ArrayList<Cargo>(info.mCargoList);
                ArrayList<Cargo> removeList = new ArrayList<Cargo>();
                for (Cargo cargo : list) {
                    if (TextUtils.isEmpty(cargo.getName())) {
                        removeList.add(cargo);
                    }
                }
                list.removeAll(removeList);
                mCargoMap.put(info.getId(), list);
            }

        }

        return list;
    }

    @Override
    public CargoInfo getGroup(int groupPosition) {
        return this.mCargoInfos.get(groupPosition);
    }

    @Override
    public Cargo getChild(int groupPosition, int childPosition) {
        return this.getCargoList(this.mCargoInfos.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The position doubles as the id, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Uses the cargo's own id rather than its position.
        return this.getCargoList(this.mCargoInfos.get(groupPosition)).get(childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        GroupViewHolder holder = null;
        // Inflates a view only when none is recycled and keeps the looked-up views in a holder
        // tag, so a reused row skips findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_cargo_group, null);
            holder = new GroupViewHolder();
            holder.mOrderNum = (TextView) convertView.findViewById(R.id.cargo_order_num);
            holder.mCheckbox = (CheckBox) convertView.findViewById(R.id.operate_checkbox);
            holder.mOperateBtn = (TextView) convertView.findViewById(R.id.sign_button);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        String orderNum = mCargoInfos.get(groupPosition).getOrderNum();
        holder.mOrderNum.setText(TextUtils.isEmpty(orderNum) ? mAct
                .getString(R.string.no_order_number) : orderNum);
        if (mSignMap.get(groupPosition) != null && !TextUtils.isEmpty(mSignMap.get(groupPosition))) {
            // signed.
            holder.mCheckbox.setVisibility(View.GONE);
            // Clears the listener on the reused checkbox, so the setChecked call below cannot fire
            // a listener left from another position.
            holder.mCheckbox.setOnCheckedChangeListener(null);
            holder.mOperateBtn.setText(mSignMap.get(groupPosition));
            holder.mOperateBtn
                    .setBackgroundResource(ThemeManager.getInstance(mAct).isDayModel() ? R.drawable.cargo_signed_btn_day
                            : R.drawable.cargo_signed_btn_ngt);
            holder.mOperateBtn.setTextColor(mAct.getResources().getColor(
                    ThemeManager.getInstance(mAct).isDayModel() ? R.color.c1_d1 : R.color.c1_n1));
        } else {
            holder.mCheckbox.setVisibility(View.VISIBLE);
            // A fresh listener per bind captures this row's current position.
            holder.mCheckbox.setOnCheckedChangeListener(new OnCargoCheckedListener(groupPosition));
            holder.mOperateBtn.setText(mCargoType == 0 ? R.string.go_sign : R.string.go_pick);
            holder.mOperateBtn
                    .setBackgroundResource(ThemeManager.getInstance(mAct).isDayModel() ? R.drawable.btn_common_day
                            : R.drawable.btn_common_night);
            holder.mOperateBtn.setTextColor(mAct.getResources().getColor(
                    ThemeManager.getInstance(mAct).isDayModel() ? R.color.c9_d : R.color.c9_n));
        }

        // Runs after the listener is attached, so on an unsigned row a change in state fires it.
        // It writes the same value back (false when absent) and reports the count again.
        if (mCheckedMap.get(groupPosition) == null) {
            holder.mCheckbox.setChecked(false);
        } else {
            holder.mCheckbox.setChecked(mCheckedMap.get(groupPosition));
        }

        // Consuming touches on the row itself keeps taps from toggling expansion. The checkbox and
        // button receive touches first as children of the row.
        convertView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stop list expand or collapse.
                return true;
            }
        });

        holder.mOperateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the cached, filtered list and the raw order number, which may be empty.
                List<Cargo> list = getCargoList(mCargoInfos.get(groupPosition));
                if (mListener != null) {
                    mListener.onBtnClicked(groupPosition, list, mCargoInfos.get(groupPosition).getOrderNum());
                }
            }
        });
        return convertView;
    }

    /**
     * Called after receiver signed order.
     * 
     * @param position position of orders.
     * @param operateType order operation type.
     */
    public void setOrderSigned(int position, String operateType) {
        // Marks the group signed and unchecks it, then reports the new total. For example, checked
        // {0:true, 1:true, 2:false} with group 1 signed gives 1.
        mSignMap.put(position, operateType);
        mCheckedMap.put(position, false);
        if (mListener != null) {
            int checkedSum = 0;
            for (int i : mCheckedMap.keySet()) {
                if (mCheckedMap.get(i)) {
                    checkedSum++;
                }
            }
            mListener.onCheckedChanged(checkedSum); // Inform activity of checked count
        }
        notifyDataSetChanged();
    }

    /**
     * Get selected order.
     * 
     * @return list of checked orders
     */
    public List<Integer> getSelectedOrder() {
        List<Integer> result = new ArrayList<Integer>();
        // Positions come out in the HashMap's key iteration order.
        for (int i : mCheckedMap.keySet()) {
            if (mCheckedMap.get(i)) {
                result.add(i);
            }
        }
        return result;
    }

    /**
     * Check all cargo.
     * 
     * @param checked Whether checked or not.
     */
    public void checkAll(boolean checked) {
        // Signed groups are always forced to false. The listener is not called here directly; only
        // the rebinding triggered by notifyDataSetChanged can fire the row listeners.
        for (int i = 0; i < mCargoInfos.size(); i++) {
            if (TextUtils.isEmpty(mSignMap.get(i))) {
                mCheckedMap.put(i, checked);
            } else {
                mCheckedMap.put(i, false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Get cargo list.
     * 
     * @param position cargo position.
     * @return cargo list
     */
    public List<Cargo> getCargoInfoList(int position) {
        // Returns a copy of the raw list, including nameless cargo and without updateCargo edits.
        // It gives an empty list when there are no orders, but an out-of-range position still
        // throws.
        return mCargoInfos.size() == 0 ? new ArrayList<Cargo>() : new ArrayList<Cargo>(
                mCargoInfos.get(position).mCargoList);
    }

    /**
     * Get amount of signed cargo.
     * 
     * @return Integer of amount.
     */
    public int getSignedCount() {
        // Counts every entry in mSignMap, including any whose label is empty.
        return mSignMap.size();
    }

    /**
     * Set OnChangeListener.
     * 
     * @param l OnChangeListener.
     */
    public void setOnCheckedChangedListener(OnChangeListener l) {
        this.mListener = l;
    }

    /**
     * OnCargoCheckedListener.
     * 
     */
    class OnCargoCheckedListener implements CompoundButton.OnCheckedChangeListener {

        /**
         * Group position captured when the row was bound, used as the key into mCheckedMap.
         */
        private int mPosition;

        public OnCargoCheckedListener(int pos) {
            mPosition = pos;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Stores the new state before counting, so the reported total includes this change.
            mCheckedMap.put(mPosition, isChecked);
            if (mListener != null) {
                int checkedSum = 0;
                for (int i : mCheckedMap.keySet()) {
                    if (mCheckedMap.get(i)) {
                        checkedSum++;
                    }
                }
                mListener.onCheckedChanged(checkedSum);
            }
        }
    }

    /**
     * On checked changed listener.
     */
    public interface OnChangeListener {
        /**
         * On checked changed.
         * 
         * @param checkedNum Count of checked orders
         */
        void onCheckedChanged(int checkedNum);

        /**
         * On button clicked.
         * 
         * @param groupPosition position of list-group
         * @param cargoList list of cargo
         * @param orderNum order number
         */
        void onBtnClicked(int groupPosition, List<Cargo> cargoList, String orderNum);
    }

    /**
     * View holder.
     * 
     */
    class ViewHolder {
        /**
         * Caches the child layout's views for reuse.
         */
        TextView mCargoName;
        TextView mExpectCount;
        TextView mExpectWeight;
        TextView mExpectVolume;
        TextView mFactNum;
        TextView mFactWeight;
        TextView mFactVolume;
        View mRightArrow;
        View mFooter;
        View mBottomLine;
    }

    /**
     * Group view holder.
     * 
     */
    class GroupViewHolder {
        TextView mOrderNum;
        TextView mOperateBtn;
        CheckBox mCheckbox;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_cargo_children, null);
            holder = new ViewHolder();
            holder.mCargoName = (TextView) convertView.findViewById(R.id.cargo_name);
            holder.mExpectCount = (TextView) convertView.findViewById(R.id.cargo_expect_count);
            holder.mExpectWeight = (TextView) convertView.findViewById(R.id.cargo_expect_weight);
            holder.mExpectVolume = (TextView) convertView.findViewById(R.id.cargo_expect_volume);
            holder.mFactNum = (TextView) convertView.findViewById(R.id.cargo_fact_num);
            holder.mFactWeight = (TextView) convertView.findViewById(R.id.cargo_fact_weight);
            holder.mFactVolume = (TextView) convertView.findViewById(R.id.cargo_fact_volume);
            holder.mFooter = convertView.findViewById(R.id.item_cargo_footer);
            holder.mBottomLine = convertView.findViewById(R.id.item_cargo_bottom);
            holder.mRightArrow = convertView.findViewById(R.id.arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reads from the cached, filtered list, so childPosition matches getChildrenCount.
        final Cargo cargo = this.getCargoList(this.mCargoInfos.get(groupPosition)).get(
                childPosition);
        holder.mCargoName.setText(cargo.getName());

        // Each expected value is formatted only when present; otherwise the empty string produced
        // here hides its view below.
        String expectNum = TextUtils.isEmpty(cargo.getCount()) ? "" : String.format(
                mAct.getString(R.string.cargo_num), cargo.getCount(),
                TextUtils.isEmpty(cargo.getUnit()) ? "" : cargo.getUnit());
        String expectWeight = TextUtils.isEmpty(cargo.getWeight()) ? "" : String.format(
                mAct.getString(R.string.cargo_weight), cargo.getWeight());
        String expectVolume = TextUtils.isEmpty(cargo.getVolume()) ? "" : String.format(
                mAct.getString(R.string.cargo_volume), cargo.getVolume());

        holder.mExpectCount.setText(expectNum);
        holder.mExpectWeight.setText(expectWeight);
        holder.mExpectVolume.setText(expectVolume);

        holder.mExpectCount.setVisibility(TextUtils.isEmpty(expectNum) ? View.GONE : View.VISIBLE);
        holder.mExpectWeight.setVisibility(TextUtils.isEmpty(expectWeight) ? View.GONE : View.VISIBLE);
        holder.mExpectVolume.setVisibility(TextUtils.isEmpty(expectVolume) ? View.GONE : View.VISIBLE);

        // Send or pick values are chosen by mCargoType and are shown against the expected values.
        String factCount = mCargoType == 0 ? cargo.getSendCount() : cargo.getPickCount();
        holder.mFactNum.setText(String.format(mAct.getString(R.string.cargo_fact_num), factCount,
                TextUtils.isEmpty(cargo.getUnit()) ? "" : cargo.getUnit()));
        setFactTextColor(cargo.getCount(), factCount, holder.mFactNum);
        // A fact line appears only when the config flag is 1 and the matching expected value
        // exists.
        holder.mFactNum.setVisibility(mCargoConfig.getCount() == 1
                && !TextUtils.isEmpty(expectNum) ? View.VISIBLE : View.GONE);

        String factWeight = mCargoType == 0 ? cargo.getSendWeight() : cargo.getPickWeight();
        holder.mFactWeight.setText(String.format(mAct.getString(R.string.cargo_fact_weight),
                factWeight));
        setFactTextColor(cargo.getWeight(), factWeight, holder.mFactWeight);
        holder.mFactWeight.setVisibility(mCargoConfig.getWeight() == 1
                && !TextUtils.isEmpty(expectWeight) ? View.VISIBLE : View.GONE);

        String factVolume = mCargoType == 0 ? cargo.getSendVolume() : cargo.getPickVolume();
        holder.mFactVolume.setText(String.format(mAct.getString(R.string.cargo_volume), factVolume));
        setFactTextColor(cargo.getVolume(), factVolume, holder.mFactVolume);
        holder.mFactVolume.setVisibility(mCargoConfig.getVolume() == 1
                && !TextUtils.isEmpty(expectVolume) ? View.VISIBLE : View.GONE);

        // Only the last child gets the footer; the others get the divider line instead.
        holder.mFooter.setVisibility(isLastChild ? View.VISIBLE : View.GONE);
        holder.mBottomLine.setVisibility(isLastChild ? View.GONE : View.VISIBLE);
        // A fact view is visible exactly when isEditAble holds for this cargo, so the arrow
        // appears exactly when isChildSelectable returns true.
        boolean showArrow = false;
        if (holder.mFactNum.getVisibility() == View.VISIBLE
                || holder.mFactWeight.getVisibility() == View.VISIBLE
                || holder.mFactVolume.getVisibility() == View.VISIBLE) {
            
            showArrow = true;
        }

        holder.mRightArrow.setVisibility(showArrow ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private void setFactTextColor(String expect, String fact, TextView text) {
        // Picks the c10 color when the expected value is empty or when Utility.parseDouble gives
        // different doubles, and c1 when they match. For example, "5" against "5.0" matches if
        // both parse to 5.0.
        if (TextUtils.isEmpty(expect) || Utility.parseDouble(expect) != Utility.parseDouble(fact)) {
            text.setTextColor(ThemeManager.getInstance(mAct).isDayModel() ? mAct.getResources()
                    .getColor(R.color.c10_d1) : mAct.getResources().getColor(R.color.c10_n1));
        } else {
            text.setTextColor(ThemeManager.getInstance(mAct).isDayModel() ? mAct.getResources()
                    .getColor(R.color.c1_d1) : mAct.getResources().getColor(R.color.c1_n1));
        }
    }

    private boolean isEditAble(Cargo cargo) {
        // A cargo is editable when at least one enabled quantity has an expected value.
        return cargo != null
                && ((!TextUtils.isEmpty(cargo.getCount()) && mCargoConfig.getCount() == 1)
                        || (!TextUtils.isEmpty(cargo.getWeight()) && mCargoConfig.getWeight() == 1) 
                        || (!TextUtils.isEmpty(cargo.getVolume()) && mCargoConfig.getVolume() == 1));
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        Cargo cargo = this.getCargoList(this.mCargoInfos.get(groupPosition)).get(childPosition);
        return this.isEditAble(cargo);
    }
    
    public void onSavedInstance(Bundle savedInstance) {
        // Empty JSON results are skipped. On an IOException the error is only logged, and the
        // Bundle may hold the checked map without the sign map.
        try {
            String checkedMapJson = JsonUtils.toString(mCheckedMap);
            String signedMapJson = JsonUtils.toString(mSignMap);
            if (!TextUtils.isEmpty(checkedMapJson)) {
                savedInstance.putString(KEY_CHECKED_MAP, checkedMapJson);
            }
            if (!TextUtils.isEmpty(signedMapJson)) {
                savedInstance.putString(KEY_SIGN_MAP, signedMapJson);
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "catch IOException in onSavedInstance", e);
        }
    }
    
    public void restoreSavedInstance(Bundle savedInstance) {
        // Replaces both maps whole. The TypeReference turns the JSON string keys back into Integer
        // positions. This does not call notifyDataSetChanged, and a later setCargoInfos resets
        // each in-range checked entry from the sign map, so only the sign labels survive that
        // call.
        if (savedInstance != null) {
            String checkedMapJson = savedInstance.getString(KEY_CHECKED_MAP);
            String signedMapJson = savedInstance.getString(KEY_SIGN_MAP);
            try {
                if (!TextUtils.isEmpty(checkedMapJson)) {
                    mCheckedMap = JsonUtils.parseToMap(checkedMapJson, 
                            new TypeReference<Map<Integer, Boolean>>() { });
                }
                if (!TextUtils.isEmpty(signedMapJson)) {
                    mSignMap = JsonUtils.parseToMap(signedMapJson, 
                            new TypeReference<Map<Integer, String>>() { });
                }
            } catch (IOException e) {
                LogUtils.e(TAG, "catch IOException in onSavedInstance", e);
            }
        }
    }
}
