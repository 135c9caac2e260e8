/*
 * Shows one order of a cargo form: the order number as a header, then one ElectronicFormDetailView
 * row per cargo of that order. The constructor copies the order's cargo list and drops cargos with
 * an empty name. It then adds a row for each remaining cargo, or hides the whole view when none
 * remain.
 */
package com.bratavik.cmt.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.database.Cargo;
import com.bratavik.cmt.database.CargoInfo;

import java.util.ArrayList;
import java.util.List;

public class ElectronicFormItemView extends LinearLayout {
    private Context mContext;

    private List<Cargo> mData = new ArrayList<Cargo>();
    private CargoInfo mCargoInfo;

    private LinearLayout mDataContainer;

    private TextView mOrderNum;

    public ElectronicFormItemView(Context context, CargoInfo info) {
        super(context);
        mContext = context;
        mCargoInfo = info;

        // This is a copy, so removing unnamed cargos below leaves info.mCargoList unchanged.
        mData = new ArrayList<Cargo>(info.mCargoList);

        inflate(context, R.layout.cargo_info_item, this);
        mDataContainer = (LinearLayout) findViewById(R.id.cargo_info_container);
        mOrderNum = (TextView) findViewById(R.id.order_num);
        mOrderNum.setText(mContext.getString(R.string.order_number_label,
                mCargoInfo.getOrderNum()));

        initSubView();
    }

    /**
     * Only replaces the stored CargoInfo; the header and rows built in the constructor stay as
     * they are.
     */
    public void updateData(CargoInfo cargoInfo) {
        mCargoInfo = cargoInfo;
    }

    private void initSubView() {

        // remove the cargo whose name is empty

        List<Cargo> removeList = new ArrayList<Cargo>();

        // Matches are collected first and removed after the loop, because removing from mData
        // while iterating it would throw ConcurrentModificationException. Example: three cargos,
        // one with an empty name, give two detail rows; if every name is empty the view is set to
        // GONE.
        for (Cargo cargo : mData) {
            if (TextUtils.isEmpty(cargo.getName()))
                removeList.add(cargo);
        }

        mData.removeAll(removeList);

        if (mData.size() == 0)
            setVisibility(View.GONE);
        else
            // add a detail view for each cargo
            for (Cargo cargo : mData) {
                ElectronicFormDetailView view = new ElectronicFormDetailView(
                        mContext, cargo);
                mDataContainer.addView(view);
            }
    }
}
