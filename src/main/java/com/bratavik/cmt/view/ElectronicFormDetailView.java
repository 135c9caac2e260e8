/*
 * Builds one row of the cargo form from a single Cargo. The constructor inflates the row layout
 * and fills it once with the cargo's name and its expected count, weight and volume. The pick
 * columns get the cargo's send count, weight and volume. Nothing updates the row afterwards.
 */
package com.bratavik.cmt.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.database.Cargo;

public class ElectronicFormDetailView extends LinearLayout {
    private Cargo mData;

    private TextView mName;
    private TextView mCount;
    private TextView mWeight;
    private TextView mVolume;

    private TextView mPickCount;
    private TextView mPickWeight;
    private TextView mPickVolume;

    private Context mContext;

    public ElectronicFormDetailView(Context context, Cargo data) {
        super(context);
        mData = data;
        mContext = context;
        inflate(context, R.layout.cargo_item, this);

        mName = (TextView) findViewById(R.id.form_cargo_name);
        mCount = (TextView) findViewById(R.id.form_expected_count);
        mWeight = (TextView) findViewById(R.id.form_expected_weight);
        mVolume = (TextView) findViewById(R.id.form_expected_volume);

        // The pick columns are fed from the cargo's send values, not from separate pick fields.
        mPickCount = (TextView) findViewById(R.id.form_pick_count);
        mPickWeight = (TextView) findViewById(R.id.form_pick_weight);
        mPickVolume = (TextView) findViewById(R.id.form_pick_volume);

        mName.setText(mData.getName());
        mCount.setText(mData.getCount());
        mWeight.setText(mData.getWeight());
        mVolume.setText(mData.getVolume());

        mPickCount.setText(mData.getSendCount());
        mPickWeight.setText(mData.getSendWeight());
        mPickVolume.setText(mData.getSendVolume());

    }
}
