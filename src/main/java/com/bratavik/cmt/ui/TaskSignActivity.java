/*
 * Collects a sign or finish type, a short text and up to six photo paths, and hands them back to
 * the caller as an OK result. Types arrive as a JSON string extra and the first one is
 * preselected; photos come from the starting intent or from saved state, and new ones arrive
 * through onPhotoReady from CreatePhotoHelper. Tapping a photo cell opens DisplayPhotoActivity,
 * whose delete callback removes that path here, while tapping the empty cell asks the helper for
 * as many photos as are still allowed. Submitting checks type, blank text and required photos in
 * that order before filling the shared result bundle.
 */
package com.bratavik.cmt.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.adapter.ElementSelectorAdapter;
import com.bratavik.cmt.adapter.PhotoAdapter;
import com.bratavik.cmt.util.AlertDialogManager;
import com.bratavik.cmt.util.CreatePhotoHelper;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.Utility;
import com.bratavik.cmt.view.ClearableEditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** 完成任务界面（原签收界面 ）
 */
public class TaskSignActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        CreatePhotoHelper.OnPhotoReadyListener, View.OnClickListener {

    /** LOG */
    private static final String TAG = "TaskSignActivity";

    /**
     * Intent extra choosing TASK_SIGN or TASK_REMARK; read in getCurrentTitleName with TASK_REMARK
     * as the default.
     */
    public static final String EXTRA_INT_REMARK_TYPE = "ExtraRemarkType";
    public static final String EXTRA_RESULT_SIGN_TYPE = "resultSignType";
    public static final String EXTRA_RESULT_SIGN = "resultSign";

    /**
     * Bundle key used in onSaveInstanceState to write the photo paths and in restorePhotos to read
     * them back.
     */
    private static final String KEY_PHOTO_LIST = "photo_list";
    private GridView mPhotoGridView;
    private PhotoAdapter mPhotoAdapter;
    private ClearableEditText mSignEditor;
    private TextView mRemainSize;
    private CreatePhotoHelper mCreatePhotoHelper;
    private boolean mIsMustPhoto;

    /**
     * Remaining-count display only: 120 minus the current text length, so 45 typed characters show
     * 75.
     */
    private static final int MAX_INPUT_DESC_SIZE = 120;
    /**
     * Total photo cap; with 2 photos already added, 4 is passed to the helper as the number still
     * allowed.
     */
    private static final int MAX_PHOTOS = 6;

    private TextView mFinishType;
    private String mSignTypeStr;
    private String mSignContent;
    private ArrayList<String> mPhotoList = new ArrayList<String>();
    private int mSelectedPosition = 0;
    private List<String> mConfigTypes = new ArrayList<String>();
    /**
     * Defaults to 1 (TASK_REMARK) until getCurrentTitleName overwrites it from the intent;
     * initView's label and the submit hint read whatever value it holds at that moment.
     */
    private int mCurrentRemark = 1;

    /**
     * 签收
     */
    public static final int TASK_SIGN = 0;
    /**
     * 反馈
     */
    public static final int TASK_REMARK = 1;

    /**
     * Shared by setRemarkResult and setResultPhotos: each adds to mBundle and copies the whole
     * bundle into mResultIntent, so both must run before setResult.
     */
    private Intent mResultIntent = new Intent();
    private Bundle mBundle = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_sign);
        // initData must come before initView, which reads mIsMustPhoto and mConfigTypes; initView
        // must come before the photo loading below, which needs mPhotoAdapter.
        initData();
        initView();

        if (savedInstanceState != null) {
            restorePhotos(savedInstanceState);
        } else {
            ArrayList<String> photoList = getIntent().getStringArrayListExtra("photo_data");
            // A missing "photo_data" extra gives null, which onPhotoReady ignores, leaving the
            // grid empty.
            onPhotoReady(photoList, null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The helper's own pending-capture arguments are saved alongside the path list so a
        // capture in progress survives recreation.
        mCreatePhotoHelper.savePhotoArgs(outState);
        outState.putStringArrayList(KEY_PHOTO_LIST, mPhotoList);
    }

    private void initData() {
        mCreatePhotoHelper = new CreatePhotoHelper(this, this);
        String types = getIntent().getStringExtra("ExtraSignTypes");
        try {
            mConfigTypes = (List<String>) JsonUtils.parseToArrayList(types, String.class);
        } catch (IOException e) {
            LogUtils.e(TAG, "got IOException when parse remark types", e);
        }
        mIsMustPhoto = getIntent().getBooleanExtra("ExtraIsTakePhoto", false);
    }

    private void restorePhotos(Bundle saved) {
        mCreatePhotoHelper.restorePhotoArgs(this, saved);
        ArrayList<String> expList = saved.getStringArrayList(KEY_PHOTO_LIST);
        // A null or empty saved list returns early and keeps the fresh empty mPhotoList.
        if (expList == null || expList.isEmpty()) {
            return;
        }
        mPhotoList = expList;
        mPhotoAdapter.setPhotoList(mPhotoList);
    }

    private void initView() {
        setTitleRightBtnText(getString(R.string.submit));
        mPhotoGridView = (GridView) findViewById(R.id.gridViewPhotos);
        // A fully transparent selector, so tapped grid cells show no highlight.
        mPhotoGridView.setSelector(new ColorDrawable(0));
        mPhotoAdapter = new PhotoAdapter(this);
        mPhotoAdapter.setIsCameraMust(mIsMustPhoto);
        mPhotoGridView.setAdapter(mPhotoAdapter);
        mPhotoGridView.setOnItemClickListener(this);
        mFinishType = (TextView) findViewById(R.id.finished_type);

        mSignEditor = (ClearableEditText) findViewById(R.id.remark_content);
        mRemainSize = (TextView) findViewById(R.id.remain_text_size);
        mRemainSize.setText(String.valueOf(MAX_INPUT_DESC_SIZE));
        TextView finishTypeLabel = (TextView) findViewById(R.id.finish_type_label);
        finishTypeLabel.setText((mCurrentRemark == TASK_REMARK) ? R.string.finish_type
                : R.string.sign_type);
        // Preselects the first type; with an empty list mSignTypeStr stays null and submit shows
        // the "no type" hint.
        if (mConfigTypes.size() > 0) {
            mSignTypeStr = mConfigTypes.get(0);
        }
        mFinishType.setText(mSignTypeStr);

        mSignEditor.setIsShowDeleteBtn(false);
        mSignEditor.setOnInputTextChangedListener(new ClearableEditText.OnInputTextChangedListener() {
            @Override
            public void onInputTextChanged(CharSequence charSequence) {
                // Recomputed on every change, e.g. 30 characters shows 90.
                mRemainSize.setText(String.valueOf(MAX_INPUT_DESC_SIZE - charSequence.length()));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed captures are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // photo request codes from CreatePhotoHelper
        switch (requestCode) {
            case 1002:
                // Both request codes go to the same helper call, which receives the code to tell
                // the two sources apart.
                mCreatePhotoHelper.checkOutPhotoOnActivityResult(requestCode, data);
                break;
            case 1003:
                mCreatePhotoHelper.checkOutPhotoOnActivityResult(requestCode, data);
                break;

            default:
                break;
        }
    }

    private void clearPhoto(int index) {
        // An index at or past the end is ignored, so a stale delete callback cannot remove the
        // wrong entry.
        if (index < mPhotoList.size()) {
            mPhotoList.remove(index);
            mPhotoAdapter.setPhotoList(mPhotoList);
        }
    }

    @Override
    protected String getCurrentTitleName() {
        mCurrentRemark = getIntent().getIntExtra(EXTRA_INT_REMARK_TYPE, TASK_REMARK);
        return (mCurrentRemark == TASK_REMARK) ? getString(R.string.trunk_status_code_finish) :
                getString(R.string.sign);

    }

    @Override
    protected void titleLeftBtnOnClick() {
        onBackPressed();
    }

    @Override
    protected void titleRightBtnOnClick() {
        submit();
    }

    private void submit() {
        // The type check comes first; its hint wording follows the sign or remark mode.
        if (TextUtils.isEmpty(mSignTypeStr)) {
            Utility.showToast(
                    this,
                    mCurrentRemark == TASK_REMARK ? getString(R.string.null_remark_hint)
                            : getString(R.string.null_sign_hint));
        } else if (mSignEditor.getText().length() != 0 && mSignEditor.getText().trim().length() == 0) {
            Utility.showToast(TaskSignActivity.this, getString(R.string.input_invalid_space));
            mSignEditor.setText("");
        } else if ((mIsMustPhoto && mPhotoList.size() > 0) || !mIsMustPhoto) {
            setRemarkResult();
            setResultPhotos();
            setResult(Activity.RESULT_OK, mResultIntent);
            finish();
        } else {
            Utility.showToast(TaskSignActivity.this, getString(R.string.please_upload_photo));
        }
    }

    private void setResultPhotos() {
        // The caller reads the photo paths under "photo_path_list".
        mBundle.putStringArrayList("photo_path_list", mPhotoList);
        mResultIntent.putExtras(mBundle);
    }

    private void setRemarkResult() {
        mSignContent = mSignEditor.getText().trim();
        mBundle.putString(EXTRA_RESULT_SIGN_TYPE, mSignTypeStr);
        mBundle.putString(EXTRA_RESULT_SIGN, mSignContent);
        mResultIntent.putExtras(mBundle);
    }

    @Override
    protected ActionBarActivity getContext() {
        return this;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A non-null item is an existing photo; null is treated as the add cell.
        if (mPhotoAdapter.getItem(position) != null) {
            // show the existing photo, allowing it to be deleted
            Intent displayIntent = new Intent(this, DisplayPhotoActivity.class);
            displayIntent.putExtra("default_position", position);
            displayIntent.putStringArrayListExtra("all_display_photos", mPhotoList);
            displayIntent.putExtra("show_delete_btn", true);
            startActivity(displayIntent);
            // The listener is registered statically right after starting the viewer; the callback
            // passes the deleted index, which clearPhoto checks against the list size.
            DisplayPhotoActivity
                    .setOnImageDeletedListener(new DisplayPhotoActivity.OnImageDeletedListener() {
                        @Override
                        public void onImageDeleted(int position) {
                            clearPhoto(position);
                        }
                    });
        } else {
            int leftCount = MAX_PHOTOS - mPhotoList.size();

            // The helper reports new files back through onPhotoReady.
            mCreatePhotoHelper.takePhotoForResult(this, null, leftCount);
        }
    }

    @Override
    public void onPhotoReady(ArrayList<String> photoList, ImageView receiver) {
        // A null list is skipped; null entries are dropped one by one in appendNewImage.
        if (photoList != null) {
            for (String file : photoList) {
                appendNewImage(file);
            }
        }
    }

    private void appendNewImage(String file) {
        if (null != file) {
            mPhotoList.add(file);
            // The adapter is handed the list after every single addition, so the grid stays in
            // step even partway through a batch.
            mPhotoAdapter.setPhotoList(mPhotoList);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish_view:
                // 选择反馈类型dialog
                showTypeSelectDialog(mSelectedPosition);
                break;
            default:
                break;
        }
    }

    private void showTypeSelectDialog(int selectedPosition) {
        View view = LayoutInflater.from(this).inflate(
                R.layout.event_type_element_selector, null);
        ListView typeList = (ListView) view.findViewById(R.id.event_elements);
        ElementSelectorAdapter adapter = new ElementSelectorAdapter(this, mConfigTypes);
        typeList.setAdapter(adapter);
        if (selectedPosition != -1) {
            typeList.setItemChecked(selectedPosition, true);
        }
        // The dialog has no buttons; choosing a row is the only way to confirm, and it closes the
        // dialog.
        final Dialog typeDialog = AlertDialogManager.showNoBtnDialog(this,
                R.string.please_select, view);
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before the range check; only an in-range row changes the type, updates
                // the label and closes the dialog.
                mSelectedPosition = position;
                if (mSelectedPosition >= 0 && mSelectedPosition < mConfigTypes.size()) {
                    mSignTypeStr = mConfigTypes.get(mSelectedPosition);
                    mFinishType.setText(mSignTypeStr);
                    typeDialog.dismiss();
                }
            }

        });

    }
}
