/*
 * Lets the user pick a finish type from a list passed in as a JSON string extra, type an optional
 * remark, and return both to the caller as an OK result. The type list is parsed once in onCreate.
 * Choosing a type happens in a dialog whose confirm button copies the checked entry into the label
 * and unlocks the submit button. Submitting builds the result intent, logs a statistics event, and
 * closes the screen.
 */
package com.bratavik.cmt.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.adapter.ElementSelectorAdapter;
import com.bratavik.cmt.util.AlertDialogManager;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.ThemeManager;
import com.bratavik.cmt.util.UmengUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 完成时填写反馈信息界面
 */
public class TaskRemarkActivity extends BaseActivity implements View.OnClickListener {

    /** LOG */
    private static final String TAG = "TaskRemarkActivity";

    /**
     * total remark types configuration string key
     */
    public static final String KEY_REMARK_TYPES = "KeyRemarkTypes";
    /**
     * Keys under which the chosen type string and the trimmed remark are put into the result
     * intent.
     */
    public static final String EXTRA_RESULT_TYPE = "resultType";
    public static final String EXTRA_RESULT_REMARK = "resultRemark";

    private TextView mFinishType;
    private EditText mRemarkEditor;
    private Button mSubmit;
    private String mRemark;

    /**
     * Keys of the statistics event map: the chosen type name and the remark length as text.
     */
    private static final String UMENG_REMARK_NAME = "taskRemarkName";
    private static final String UMENG_REMARK_TEXTSIZE = "taskRemarkTextSize";

    private String mFinishTypeStr;
    private List<String> mConfigTypes = new ArrayList<String>();
    /**
     * Starts at 0, so the first time the dialog opens the first entry is already checked, though
     * submit stays disabled until the dialog is confirmed.
     */
    private int mSelectedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_remark);
        initView();
        intiData();
    }

    private void intiData() {
        String types = getIntent().getStringExtra(KEY_REMARK_TYPES);
        try {
            // If parsing throws, mConfigTypes keeps its initial empty list, so the dialog shows no
            // entries and submit can never be enabled.
            mConfigTypes = (List<String>) JsonUtils.parseToArrayList(types, String.class);
        } catch (IOException e) {
            LogUtils.e(TAG, "got IOException when parse remark types", e);
        }
    }

    private void initView() {
        setRightBtnVisibility(View.GONE);
        mFinishType = (TextView) findViewById(R.id.finished_type);
        mRemarkEditor = (EditText) findViewById(R.id.remark_content);
        mSubmit = (Button) findViewById(R.id.remark_submit);
        // Submit starts disabled; only a valid confirmed choice in the type dialog turns it on.
        mSubmit.setEnabled(false);
    }

    @Override
    protected String getCurrentTitleName() {
        return getString(R.string.task_finish_remark);
    }

    @Override
    protected void titleLeftBtnOnClick() {
        onBackPressed();
    }

    @Override
    protected void titleRightBtnOnClick() {
    }

    @Override
    protected ActionBarActivity getContext() {
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finished_type:
                // 选择反馈类型
                showTypeSelectDialog(mSelectedPosition);
                break;
            case R.id.remark_submit:
                // Must run first because it assigns mRemark, which the next lines read; for the
                // input "  ok " the remark becomes "ok" and the logged size is "2".
                setRemarkResult();
                HashMap<String, String> recordMap = new HashMap<String, String>();
                recordMap.put(UMENG_REMARK_NAME, mFinishTypeStr);
                recordMap.put(UMENG_REMARK_TEXTSIZE, String.valueOf(mRemark.length()));
                UmengUtils.eventStatistics(this, "submit_taskRemark", recordMap);
                finish();
                break;
            default:
                break;
        }
    }

    private void setRemarkResult() {
        mRemark = mRemarkEditor.getText().toString().trim();
        Intent resultIntent = new Intent();
        resultIntent.putExtra(EXTRA_RESULT_TYPE, mFinishTypeStr);
        resultIntent.putExtra(EXTRA_RESULT_REMARK, mRemark);
        setResult(Activity.RESULT_OK, resultIntent);
    }

    private void showTypeSelectDialog(int selectedPosition) {
        View view = LayoutInflater.from(this).inflate(
                R.layout.event_type_element_selector, null);
        ListView typeList = (ListView) view.findViewById(R.id.event_elements);
        ElementSelectorAdapter adapter = new ElementSelectorAdapter(this, mConfigTypes);
        typeList.setAdapter(adapter);
        if (selectedPosition != -1) {
            // Pre-checks the last confirmed position so reopening the dialog shows the current
            // choice.
            typeList.setItemChecked(selectedPosition, true);
        }
        AlertDialogManager.showOwnerDialog(this, R.string.finish_type, view, null, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The checked row is read only when the confirm button is pressed, and the result
                // is stored even when out of range.
                mSelectedPosition = typeList.getCheckedItemPosition();
                // A position outside 0..size-1, such as -1 when nothing is checked, takes the else
                // branch, which clears the ability to submit without touching the label or
                // mFinishTypeStr.
                if (mSelectedPosition >= 0 && mSelectedPosition < mConfigTypes.size()) {
                    mFinishTypeStr = mConfigTypes.get(mSelectedPosition);
                    mFinishType.setText(mFinishTypeStr);
                    mSubmit.setEnabled(true);
                    // Background and text colour are picked from the day or night variant each
                    // time, so the button matches the theme active at confirm time.
                    mSubmit.setBackgroundResource(ThemeManager.getInstance(
                            TaskRemarkActivity.this).isDayModel() ? R.drawable.btn_common_day
                            : R.drawable.btn_common_night);
                    mSubmit.setTextColor(getResources().getColor(
                            ThemeManager.getInstance(TaskRemarkActivity.this).isDayModel() ? R.color.c9_d
                                    : R.color.c9_n));
                } else {
                    mSubmit.setEnabled(false);
                    mSubmit.setBackgroundResource(ThemeManager.getInstance(
                            TaskRemarkActivity.this).isDayModel() ? R.drawable.btn_common_disable
                            : R.drawable.ngt_btn_common_disable);
                    mSubmit.setTextColor(getResources().getColor(
                            ThemeManager.getInstance(TaskRemarkActivity.this).isDayModel() ? R.color.c15_d
                                    : R.color.c15_n));
                }
            }
        });
    }
}
