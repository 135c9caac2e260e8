/*
 * Shows the outcome after cargo is picked up (type 1) or signed for (any other type). It parses a
 * CargoStatusEntity from JSON passed in the intent and fills a header view with the finish type,
 * any exception reason and a cargo list title. The entity's cargo list is then sorted and shown in
 * an ExpandableListView with every group expanded. If the JSON is missing or cannot be parsed,
 * only the title is set and the list stays empty.
 */
package com.bratavik.cmt.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.adapter.CargoResultAdapter;
import com.bratavik.cmt.entity.CargoInfoEntity;
import com.bratavik.cmt.entity.CargoStatusEntity;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Description : 运单操作完成（取货或签收）后显示的界面
 */
public class CargoResultActivity extends BaseActivity {
    private static final String TAG = "CargoResultActivity";
    public static final String EXTRA_INT_TYPE = "activity_type";
    public static final String EXTRA_STR_CARGO_STATUS = "ExtraCargoStatus";
    private CargoStatusEntity mDisplayEntity;
    private TextView mResultTypeText;
    private LinearLayout mErrorLayout;
    private TextView mErrorReasonTitle;
    private View mHeader;
    private View mCargoListTitle;
    private ExpandableListView mCargoInfoLis;

    @Override
    protected ActionBarActivity getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cargo_reslut);
        initView();
        initData();
    }

    @Override
    protected String getCurrentTitleName() {
        // Returns null because the real title depends on the intent type and is set later in
        // initData.
        return null;
    }

    @Override
    protected void titleLeftBtnOnClick() {
        finish();
    }

    @Override
    protected void titleRightBtnOnClick() {

    }

    private void initView() {
        // The header is inflated without a parent because it is attached later as the list header,
        // and only when a status entity is present.
        mHeader = LayoutInflater.from(this).inflate(R.layout.cargo_result_header, null);
        mResultTypeText = (TextView) mHeader.findViewById(R.id.resultType);
        mErrorLayout = (LinearLayout) mHeader.findViewById(R.id.errorLayout);
        mErrorReasonTitle = (TextView) mHeader.findViewById(R.id.errorReasonTitle);
        mCargoListTitle = mHeader.findViewById(R.id.cargo_list_title);
        mCargoInfoLis = (ExpandableListView) findViewById(R.id.cargoInfo);
        setRightBtnVisibility(View.GONE);
    }

    private void initData() {
        // A missing extra gives 0, which selects the sign-for title.
        int type = getIntent().getIntExtra(EXTRA_INT_TYPE, 0);
        String title;
        if (type == 1) {
            title = getString(R.string.pick_cargo_result);
        } else {
            title = getString(R.string.sign_cargo_result);
        }
        setTitleName(title);
        String result = getIntent().getStringExtra(EXTRA_STR_CARGO_STATUS);
        // An empty or missing extra skips parsing, and a parse error is only logged. Either way
        // mDisplayEntity stays null and nothing below is bound.
        if (!TextUtils.isEmpty(result)) {
            try {
                mDisplayEntity = JsonUtils.parse(result, CargoStatusEntity.class);
            } catch (IOException e) {
                LogUtils.e(TAG, "got IOException when parse display entity");
            }
        }
        if (mDisplayEntity != null) {
            mResultTypeText.setText(mDisplayEntity.getFinishType());
            if (TextUtils.isEmpty(mDisplayEntity.getExceptionReason())) {
                mErrorLayout.setVisibility(View.GONE);
            } else {
                // The error layout stays visible only in this branch, with the label and the
                // reason joined by " : ".
                mErrorReasonTitle.setText(getString(R.string.exception_reason) + " : "
                        + mDisplayEntity.getExceptionReason());
            }
            // The list title is hidden only for a list that is present but empty. A null list
            // keeps the title visible.
            if (mDisplayEntity.getCargoList() != null && mDisplayEntity.getCargoList().size() == 0) {
                mCargoListTitle.setVisibility(View.GONE);
            }
            List<CargoInfoEntity> cargoList = mDisplayEntity.getCargoList();
            // The list is sorted in place by CargoInfoEntity's natural ordering before the adapter
            // is created. A status with no cargo list shows an empty one.
            if (cargoList == null) {
                cargoList = Collections.emptyList();
            }
            Collections.sort(cargoList);
            CargoResultAdapter resultAdapter = new CargoResultAdapter(this,
                    cargoList, type);
            // The header is added before setAdapter, which older ListView versions require for
            // header views.
            mCargoInfoLis.addHeaderView(mHeader);
            mCargoInfoLis.setAdapter(resultAdapter);
            // Every group is expanded so all cargo details are visible without tapping each entry.
            int count = resultAdapter.getGroupCount();
            for (int i = 0; i < count; i++) {
                mCargoInfoLis.expandGroup(i);
            }
        }

    }
}
