/*
 * Captures photos with the system camera, shrinks and re-saves each one, shows them in a grid, and
 * hands their paths back to the caller once the submit button is pressed. A fresh start opens the
 * camera at once. onActivityResult adds each good shot to mFilePaths, and that list drives the
 * adapter, the reminder text and the submit button state. Tapping the cell after the last photo
 * takes another picture, while tapping a photo opens a preview that can delete it through a static
 * listener. The camera target path and the list are kept in the saved-instance bundle so they
 * survive recreation.
 */
package com.bratavik.cmt.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavik.cmt.R;
import com.bratavik.cmt.adapter.PictureAdapter;
import com.bratavik.cmt.database.RequestEntity;
import com.bratavik.cmt.entity.RequestPhotoEntity;
import com.bratavik.cmt.net.Urls;
import com.bratavik.cmt.util.FileUtils;
import com.bratavik.cmt.util.ImageUtils;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.ThemeManager;
import com.bratavik.cmt.util.TimeUtils;
import com.bratavik.cmt.util.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 拍照，并将所拍照片的路径返回给调用方
 */
public class TakePictureActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "TakePictureActivity";
    /**
     * 最多可以拍摄的照片数量
     */
    private static final int MAX_PHOTO_COUNT = 3;
    /**
     * Used as the file name suffix of every capture and also as the format field of the photo
     * entity.
     */
    private static final String SUFFIX_JPG = ".jpg";
    /**
     * 用来传递当前存放拍照的文件路径
     */
    private static final String ARG_CURRENT_FILE_PATH = "current_file_path";
    /**
     * 用来传递当前照片Uri
     */
    private static final String ARG_PICTURE_URI = "picture_uri";
    /**
     * 用来传递已经保存的文件路径
     */
    private static final String ARG_FILE_PATH_LIST = "file_paths";

    /**
     * Ties onActivityResult back to the camera launch made in takePhoto.
     */
    private static final int CAPTURE_REQUEST_CODE = 1;
    private TextView mReminder;

    private GridView mGridView;

    private PictureAdapter mAdapter;

    /**
     * Together with mCurrentFilePath this names the file the camera writes into, so both are saved
     * in onSaveInstanceState; the activity can be recreated while the camera is in front, and
     * onActivityResult reads mCurrentFilePath to load the picture.
     */
    private Uri mPictureUri;

    private String mCurrentFilePath;

    /**
     * 存放拍照所拍摄的所有照片本地路径
     */
    private ArrayList<String> mFilePaths = new ArrayList<String>();

    private RequestPhotoEntity mPhotoEntity;

    private Button mSubmit;

    /**
     * Set only by the submit button; finish() returns the photo list only when it is true, so
     * leaving through the title back button gives the caller no paths.
     */
    private boolean mSureUpLoadPhoto = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_pictrue);

        initView();
        initData();

        // Only a fresh start launches the camera; on recreation the capture was already started,
        // so launching again would open a second camera session.
        if (savedInstanceState == null) {
            takePhoto();
        } else {
            mCurrentFilePath = savedInstanceState.getString(ARG_CURRENT_FILE_PATH);
            mPictureUri = savedInstanceState.getParcelable(ARG_PICTURE_URI);
            // The restored list replaces the empty one and is rebound, so the grid and reminder
            // match what was shot before recreation.
            mFilePaths = savedInstanceState.getStringArrayList(ARG_FILE_PATH_LIST);
            mAdapter.setFileUris(mFilePaths);
            updateReminderContent(mAdapter.getRealSize());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_CURRENT_FILE_PATH, mCurrentFilePath);
        outState.putParcelable(ARG_PICTURE_URI, mPictureUri);
        outState.putStringArrayList(ARG_FILE_PATH_LIST, mFilePaths);
    }

    /**
     * The target is named from System.currentTimeMillis() plus ".jpg" inside the photo directory.
     * If the camera is unusable a toast is shown; if the directory is null or no app handles the
     * intent, nothing is launched and no message appears.
     */
    private void takePhoto() {
        if (!Utility.isCameraAble()) {
            Utility.showToast(this, getString(R.string.cannot_open_camera));
        } else {
            // 启动相机
            File dir = FileUtils.getPhotoDir();
            if (dir != null) {
                final File file = new File(dir, System.currentTimeMillis() + SUFFIX_JPG);
                mPictureUri = Uri.fromFile(file);
                mCurrentFilePath = file.getAbsolutePath();

                final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera write the full image to that file instead of
                // returning it in the result Intent, which is why onActivityResult never reads its
                // data argument.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mPictureUri);
                if (Utility.isAppSupport(TakePictureActivity.this, intent)) {
                    startActivityForResult(intent, CAPTURE_REQUEST_CODE);
                }
            }
        }
    }

    /**
     * Filled once from the launching intent, so the photo time is fixed when the screen opens
     * rather than per shot.
     */
    private void initData() {
        Intent intent = getIntent();
        String taskStatus = intent.getStringExtra("taskStatus");
        String taskId = intent.getStringExtra("taskId");
        mPhotoEntity = new RequestPhotoEntity();
        mPhotoEntity.setTaskStatus(taskStatus);
        mPhotoEntity.setPhotoTime(TimeUtils.getTime());
        mPhotoEntity.setTaskId(taskId);
        mPhotoEntity.setFormat(SUFFIX_JPG);
    }

    private void initView() {
        setTitleRightBtnEnable(false);
        mReminder = (TextView) findViewById(R.id.take_picture_reminder);
        mGridView = (GridView) findViewById(R.id.picGrid);
        mAdapter = new PictureAdapter(TakePictureActivity.this);
        // One column per allowed photo, so a full set fits in a single row.
        mGridView.setNumColumns(MAX_PHOTO_COUNT);
        mGridView.setColumnWidth(mAdapter.getColumnWidth());
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mSubmit = (Button) findViewById(R.id.trunk_photo_submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSureUpLoadPhoto = true;
                finish();
            }
        });
        // Starts at zero photos, which also disables the submit button.
        updateReminderContent(0);
    }

    @Override
    protected String getCurrentTitleName() {
        return getString(R.string.take_picture);
    }

    @Override
    protected ActionBarActivity getContext() {
        return TakePictureActivity.this;
    }

    @Override
    protected void titleLeftBtnOnClick() {
        finish();
    }

    @Override
    protected void titleRightBtnOnClick() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter shows one extra cell after the photos, and its index equals the number of
        // paths; with two photos, positions 0 and 1 open the preview and position 2 takes another
        // picture.
        if (position == mAdapter.getFileUris().size()) {
            //点击了拍照项，继续拍照
            takePhoto();
        } else {
            //进入图片预览界面
            Intent intent = new Intent(TakePictureActivity.this, DisplayPhotoActivity.class);
            intent.putExtra("default_position", position);
            intent.putStringArrayListExtra("all_display_photos", mFilePaths);
            intent.putExtra("show_delete_btn", true);
            startActivity(intent);
            // The preview receives mFilePaths in the same order, so the index it reports deleted
            // can be removed directly from this list before rebinding and recounting.
            DisplayPhotoActivity.setOnImageDeletedListener(new DisplayPhotoActivity.OnImageDeletedListener() {

                @Override
                public void onImageDeleted(int position) {
                    mFilePaths.remove(position);
                    mAdapter.setFileUris(mFilePaths);
                    updateReminderContent(mAdapter.getRealSize());

                }
            });
        }
    }

    /**
     * Queues one upload request per stored path, each carrying the same serialized mPhotoEntity;
     * if serialization throws, only that path is skipped and logged.
     */
    private void uploadPhoto() {
        for (String filePath : mFilePaths) {
            try {
                RequestEntity uploadEntity = RequestUtils.createRequestEntity(this, "zpt.mobileservice.uploadphoto",
                        JsonUtils.toString(mPhotoEntity), 2, Urls.getHostUrl(this));
                uploadEntity.setFileKey("file");
                uploadEntity.setFilePath(filePath);
                RequestUtils.addRequestGroup(this, filePath, uploadEntity, mOrmDBHelper);
            } catch (IOException e) {
                LogUtils.e(TAG, "got IOException when parse baseConfig data", e);
            }
        }
    }

    /**
     * The text comes from the num_list array indexed by the count, so a count at or past the array
     * length leaves both the reminder and the button unchanged. At MAX_PHOTO_COUNT the cannot-take
     * text is shown; otherwise, with one photo, the reminder format gets numArr[1] and 1.
     */
    private void updateReminderContent(int photoNum) {
        final boolean isEnable;

        final String[] numArr = getResources().getStringArray(R.array.num_list);
        if (numArr != null && numArr.length > photoNum) {
            String reminder = getString(R.string.take_picture_reminder);
            if (photoNum == MAX_PHOTO_COUNT) {
                //不可以继续拍摄照片
                mReminder.setText(getString(R.string.can_not_take_photo, photoNum));
            } else {
                //显示剩余拍摄数量
                mReminder.setText(String.format(reminder, numArr[photoNum], photoNum));
            }

            // Submit becomes usable once at least one photo exists.
            isEnable = photoNum > 0;
            updateSubmitBtn(isEnable);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isEnable = false;
        switch (requestCode) {
            case CAPTURE_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // 返回新拍摄照片
                    //按屏幕宽高读取照片
                    Bitmap bitmap = ImageUtils.getBitmapFromFile(mCurrentFilePath, Utility.getScreenWidth(this), Utility.getScreenHeight(this));
                    if (null == bitmap) {
                        Toast.makeText(TakePictureActivity.this, R.string.event_take_picture_failure, Toast.LENGTH_SHORT).show();
                    } else {
                        //压缩照片
                        bitmap = ImageUtils.compress(bitmap, 3 * 1024d);
                        //将照片重新保存
                        mCurrentFilePath = FileUtils.saveBitmap(bitmap, mCurrentFilePath);
                        if (mCurrentFilePath != null) {
                            mFilePaths.add(mCurrentFilePath);
                            mAdapter.setFileUris(mFilePaths);
                            updateReminderContent(mAdapter.getRealSize());
                        } else {
                            Toast.makeText(TakePictureActivity.this, R.string.event_take_picture_failure, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Cancelling with no photos yet closes the screen, since there is nothing to
                    // show; with existing photos the grid stays.
                    if (mAdapter.getRealSize() == 0) {
                        finish();
                    }
                }
                break;

            default:
                break;
        }
        // Recomputed after every result, including failed and cancelled ones, so the button always
        // tracks the adapter's real count.
        isEnable = (mAdapter.getRealSize() != 0);
        updateSubmitBtn(isEnable);
    }


    /**
     * 刷新提交按钮的状态
     */
    private void updateSubmitBtn(boolean isEnable) {
        // Each of the enabled and disabled states picks its background and text colour by day or
        // night mode.
        mSubmit.setEnabled(isEnable);
        if (isEnable) {
            mSubmit.setBackgroundResource(ThemeManager.getInstance(this).isDayModel() ? R.drawable.btn_common_day
                    : R.drawable.btn_common_night);
            mSubmit.setTextColor(getResources().getColor(
                    ThemeManager.getInstance(this).isDayModel() ? R.color.c9_d : R.color.c9_n));
        } else {
            mSubmit.setBackgroundResource(ThemeManager.getInstance(TakePictureActivity.this).isDayModel() ? R.drawable.btn_common_disable : R.drawable.ngt_btn_common_disable);
            mSubmit.setTextColor(getResources().getColor(
                    ThemeManager.getInstance(TakePictureActivity.this).isDayModel() ? R.color.c15_d : R.color.c15_n));
        }
    }

    /**
     * 退出时，按是否上传了内容给不同响应码
     */
    @Override
    public void finish() {
        // The null check covers finish() running before initView; the list is returned only when
        // photos exist and submit was pressed, otherwise the activity's default result stands.
        if (mAdapter != null && mAdapter.getRealSize() != 0 && mSureUpLoadPhoto) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("photo_path_list", mFilePaths);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }


}
