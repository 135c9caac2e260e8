/*
 * Shows a task's cargo lines as a form, gets a signature from SignActivity, renders the whole form
 * to a JPEG and uploads it for the task. onCreate loads the task from the database, builds one row
 * view per sorted cargo item, then starts SignActivity for a result. onActivityResult loads the
 * signature, header and tail images through ImageLoader. Each of the three listeners sets a flag,
 * and once all three are set showForm draws the form into a bitmap, shows it and saves it on a
 * background thread, which sets mCurrentFilePath. The submit button calls uploadForm, which sends
 * that file as a multipart post and finishes with RESULT_OK on success.
 */
package com.bratavik.cmt.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.database.CargoInfo;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.RequestEntity;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.entity.RequestPhotoEntity;
import com.bratavik.cmt.net.BaseAsyncHttpHandler;
import com.bratavik.cmt.net.Urls;
import com.bratavik.cmt.util.FileUtils;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.NetWorkDetectionUtils;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.TimeUtils;
import com.bratavik.cmt.util.Utility;
import com.bratavik.cmt.view.ElectronicFormItemView;
import com.bratavik.cmt.view.TouchImageView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class ElectronicSignActivity extends BaseActivity implements
        View.OnClickListener {

    private static final String TAG = "ElectronicSignActivity";

    /**
     * Intent extra with the tail image URI, used only when no project-specific tail file path is
     * found.
     */
    public static final String EXT_STR_BOTTOM_PIC = "bottom_pic";

    /**
     * Intent extra with the header image URI, used only when no project-specific header file path
     * is found.
     */
    public static final String EXT_STR_TOP_PIC = "top_pic";

    /**
     * Intent extra with the id used to look up the TaskInfo in the database.
     */
    public static final String EXT_STR_TASK_ID = "task_id";

    /**
     * Intent extra with the status code sent as taskStatus on upload; when it is absent, 5000 is
     * sent.
     */
    public static final String EXT_STR_NEXT_STATUS_CODE = "next_status_code";

    /**
     * Bundle key for mIsLaunchSignature, kept so that a recreated activity does not start
     * SignActivity a second time.
     */
    private static final String SAVE_STATE_HAS_SIGNATURE = "hasSignature";

    /**
     * Bundle key for mCurrentFilePath, so that a form image already saved is still uploadable
     * after recreation.
     */
    private static final String SAVE_STATE_CURRENT_FILE_PATH = "current_file_path";

    public static final int REQUEST_SIGNATURE = 0x01;

    private ImageView mSign;

    private ImageView mTopImg;

    private ImageView mBottomImg;

    private List<CargoInfo> mData;

    private TouchImageView mFormDisplayImg;

    private LinearLayout mFormInflateContainer;

    private LinearLayout mImageContainer;

    /**
     * Set to true as soon as SignActivity is started; it is saved and restored so that only the
     * first onCreate launches SignActivity on its own.
     */
    private boolean mIsLaunchSignature = false;

    private Dialog mLoadingDialog;

    private TaskInfo mTaskInfo;

    /**
     * Path of the saved form JPEG, written by the thread in saveMyBitmap and read on the UI thread
     * by uploadForm, hence volatile. It stays null until a save ends, and uploadForm sends nothing
     * while it is null.
     */
    private volatile String mCurrentFilePath;

    /**
     * Display options with memory and disc caching off, shared by the signature, header and tail
     * loads.
     */
    private DisplayImageOptions mImageOptions;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electronic_sgin);
        mImageOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
                .cacheOnDisc(false).bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        initView();
        inflateDataToView();
        // State is restored after initView and inflateDataToView, so a recreated activity rebuilds
        // its rows from the database but keeps the launch flag and the file path.
        if (savedInstanceState != null) {
            mIsLaunchSignature = savedInstanceState
                    .getBoolean(SAVE_STATE_HAS_SIGNATURE);
            mCurrentFilePath = savedInstanceState
                    .getString(SAVE_STATE_CURRENT_FILE_PATH);
        }
        if (!mIsLaunchSignature) {
            startActivityForResult(
                    new Intent(ElectronicSignActivity.this, SignActivity.class),
                    REQUEST_SIGNATURE);
            mIsLaunchSignature = true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVE_STATE_HAS_SIGNATURE, mIsLaunchSignature);
        outState.putString(SAVE_STATE_CURRENT_FILE_PATH, mCurrentFilePath);
    };

    private ViewGroup mFormView;

    private RelativeLayout mMainContainer;

    private TextView mDate;

    private void initView() {
        setTitleRightBtnEnable(true);
        setTitleRightBtnText(getString(R.string.submit));
        mSign = (ImageView) findViewById(R.id.sign_label);
        mTopImg = (ImageView) findViewById(R.id.form_title);
        mBottomImg = (ImageView) findViewById(R.id.form_tail);
        mFormView = (ViewGroup) findViewById(R.id.form_view);
        mImageContainer = (LinearLayout) findViewById(R.id.img_display_container);
        mDate = (TextView) findViewById(R.id.sign_date);

        String date = TimeUtils.getDate(new SimpleDateFormat("yyyy.MM.dd"),
                System.currentTimeMillis());
        mDate.setText(getString(R.string.sign_date, date));

        mMainContainer = (RelativeLayout) findViewById(R.id.form_main_container);
        // On screens wider than 1240 pixels the form is centred; the cast assumes that the
        // container's parent is a FrameLayout.
        if (Utility.getScreenWidth(this) > 1240) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mMainContainer
                    .getLayoutParams();
            params.gravity = Gravity.CENTER;
            mMainContainer.setLayoutParams(params);
        }
        // The image container takes the full screen width and the screen height less 200 pixels;
        // for example, a 1920-pixel-high screen gives 1720.
        ViewGroup.LayoutParams lp = mImageContainer.getLayoutParams();
        lp.height = Utility.getScreenHeight(this) - 200;
        lp.width = Utility.getScreenWidth(this);
        mImageContainer.setLayoutParams(lp);
        mFormInflateContainer = (LinearLayout) findViewById(R.id.form_inflate_container);
    }

    @SuppressWarnings("unchecked")
    private void inflateDataToView() {
        String taskId = getIntent().getStringExtra(EXT_STR_TASK_ID);
        try {
            mTaskInfo = OrmDBUtil.getTaskInfoById(mOrmDBHelper, taskId);
            // Copies the task's cargo collection into a list and sorts it by CargoInfo's natural
            // order, which sets the order of the rows on the form.
            mData = new ArrayList<CargoInfo>(mTaskInfo.mCargoInfo);
            Collections.sort(mData);
        } catch (SQLException e) {
            LogUtils.e(TAG, "catch SQLException in onCreate", e);
        }
        inflateFormItem();
        // Will hold the rendered form bitmap; it is created here but added to mImageContainer only
        // by showForm.
        mFormDisplayImg = new TouchImageView(this);
        mFormDisplayImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mFormDisplayImg.setLayoutParams(imgLp);
        // Tapping the image area starts SignActivity again. Its result goes through the same
        // onActivityResult path, and cancelling it finishes this activity.
        mImageContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(
                        new Intent(ElectronicSignActivity.this,
                                SignActivity.class), REQUEST_SIGNATURE);
                mIsLaunchSignature = true;
            }
        });
    }

    /**
     * Adds one ElectronicFormItemView per cargo item to the inflate container, in the sorted
     * order.
     */
    private void inflateFormItem() {
        for (CargoInfo info : mData) {
            ElectronicFormItemView view = new ElectronicFormItemView(this, info);
            mFormInflateContainer.addView(view);
        }
    }

    @Override
    protected String getCurrentTitleName() {
        return getString(R.string.electronic_sign);
    }

    @Override
    protected void titleLeftBtnOnClick() {
        onBackPressed();
    }

    @Override
    protected void titleRightBtnOnClick() {
        // The title bar's right button, labelled submit in initView, starts the upload.
        uploadForm();
    }

    @Override
    protected ActionBarActivity getContext() {
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.sign_label:

            break;

        default:
            break;
        }
    }

    /**
     * Draws the view at its current laid-out size into a new ARGB_8888 bitmap. Bitmap.createBitmap
     * rejects a zero width or height, which is why showForm waits for layout before calling this.
     */
    public Bitmap convertViewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Writes a JPEG at quality 100 on a new thread, named from the current time in milliseconds.
     * If there is no photo directory or the write fails, mCurrentFilePath keeps its old value.
     */
    public void saveMyBitmap(final Bitmap mBitmap) {
        new Thread() {
            public void run() {
                super.run();
                File directory = FileUtils.getPhotoDir();
                if (directory != null) {
                    File file = new File(directory, "Signature_"
                            + System.currentTimeMillis() + ".jpg");
                    try {
                        FileOutputStream fOut = new FileOutputStream(file);
                        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                        fOut.flush();
                        fOut.close();
                        // Set once the write has ended; uploadForm sends whatever file this path
                        // names.
                        mCurrentFilePath = file.getAbsolutePath();
                    } catch (FileNotFoundException e) {
                        LogUtils.e(TAG,
                                "catch exception in saveMyBitmap", e);
                    } catch (IOException e) {
                        LogUtils.e(TAG,
                                "catch exception in saveMyBitmap", e);
                    }
                }
            };
        }.start();

    }

    /**
     * Handles the upload response, and both outcomes dismiss the loading dialog. Success returns
     * RESULT_OK to the caller and closes this screen; failure shows a network toast and leaves the
     * screen open, so submit can be pressed again.
     */
    private AsyncHttpResponseHandler mHandler = new BaseAsyncHttpHandler() {

        @Override
        public void onExtSuccess(int statusCode, Header[] headers,
                byte[] responseBody) {
            mLoadingDialog.dismiss();
            String result = new String(responseBody);
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onExtFailure(int statusCode, Header[] headers,
                byte[] responseBody, Throwable error) {
            mLoadingDialog.dismiss();
            Utility.showToast(ElectronicSignActivity.this,
                    getString(R.string.network_invalid));

        }
    };

    private void uploadForm() {
        if (!NetWorkDetectionUtils.checkNetworkAvailable(this)) {
            Utility.showToast(this, R.string.network_invalid);
            return;
        } else {
            // An upload still showing its dialog blocks a second submit, as does a form image not
            // saved yet.
            if (mLoadingDialog != null && mLoadingDialog.isShowing() || mCurrentFilePath == null) {
                // Do nothing while it is performing task
                return;
            }

            // A new dialog is made for each upload; its showing state is what blocks repeat
            // submits until the handler dismisses it.
            mLoadingDialog = Utility.createLoadingDialog(this,
                    this.getString(R.string.uploading_please_wait), false);
            mLoadingDialog.show();

            // The photo entity carries the task's type, code and id plus the next status, and is
            // serialised to JSON as the request's parameters.
            RequestPhotoEntity photoEntity = new RequestPhotoEntity();
            photoEntity.setTaskType(mTaskInfo.getTaskType());
            photoEntity.setTaskCode(mTaskInfo.getTaskCode());
            photoEntity.setTaskId(mTaskInfo.getTaskId());
            int nextStatus = getIntent()
                    .getIntExtra(
                            EXT_STR_NEXT_STATUS_CODE,
                            5000);
            photoEntity.setTaskStatus(String.valueOf(nextStatus));
            photoEntity.setPhotoTime(TimeUtils.getTime());
            photoEntity.setFormat(".jpg");
            photoEntity.setIsPassSite(2);
            RequestEntity requestEntity;
            // createRequestEntity wraps the JSON with the service method name and the host URL.
            // Its params string is then parsed back into a map, so each entry becomes a plain form
            // field, and the saved JPEG is added under the key set by setFileKey.
            try {
                requestEntity = RequestUtils.createRequestEntity(this,
                        "zpt.mobileservice.uploadphoto", JsonUtils.toString(photoEntity),
                        2, Urls.getHostUrl(this));
                requestEntity.setFileKey("file");
                requestEntity.setFilePath(mCurrentFilePath);
                String filePath = requestEntity.getFilePath();
                String params = requestEntity.getParams();
                HashMap<String, String> stringPart = JsonUtils.parse(params,
                        HashMap.class);
                RequestParams retryRequestParam = new RequestParams(stringPart);
                String fileParam = requestEntity.getFileKey();
                File file = new File(filePath);
                retryRequestParam.put(fileParam, file);
                RequestUtils.multiPartPost(this, requestEntity.getUrl(),
                        retryRequestParam, mHandler);
            } catch (IOException e) {
                e.printStackTrace();
                mLoadingDialog.dismiss();
            }
        }
    }

    /**
     * Renders the form view into a bitmap and shows it in place of the form,
     * waiting for layout first if the form has no size yet.
     */
    private void showForm() {
        // While the form has no size, a pre-draw listener calls showForm again on each draw pass;
        // once the form is rendered and set GONE, the visibility check stops those calls.
        if (mFormView.getHeight() == 0 || mFormView.getWidth() == 0) {
            mFormView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            if (mFormView.getVisibility() != View.GONE) {
                                showForm();
                            }
                            return true;
                        }
                    });
            return;
        }

        Bitmap bmp = convertViewToBitmap(mFormView);
        if (bmp != null) {
            mFormDisplayImg.setImageBitmap(bmp);
            saveMyBitmap(bmp);
            // Removing before adding keeps the display image attached just once if showForm runs
            // again, since addView rejects a view that already has a parent.
            mImageContainer.removeView(mFormDisplayImg);
            mImageContainer.addView(mFormDisplayImg);
            // Hiding the form leaves only its bitmap on screen and makes the pre-draw listener
            // skip further renders.
            mFormView.setVisibility(View.GONE);
        }
    }

    /**
     * The three flags are set by the image listeners, and showForm runs from whichever listener
     * sets the last one. For example, if the signature loads, the header fails and then the tail
     * loads, the tail listener sees all three true and renders.
     */
    private boolean mIsTitleCompleted = false;

    private boolean mIsBottomCompleted = false;

    private boolean mIsSignCompleted = false;

    /**
     * Only a successful signature load counts: a failed or cancelled one leaves mIsSignCompleted
     * false, so the form is not rendered.
     */
    private ImageLoadingListener mSignCompletedListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            mIsSignCompleted = true;

            if (mIsSignCompleted && mIsTitleCompleted && mIsBottomCompleted) {
                showForm();
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * A failed header load counts as done as well, so a missing header image still lets the form
     * render.
     */
    private ImageLoadingListener mTitleCompletedListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            mIsTitleCompleted = true;

            if (mIsSignCompleted && mIsTitleCompleted && mIsBottomCompleted) {
                showForm();
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            mIsTitleCompleted = true;

            if (mIsSignCompleted && mIsTitleCompleted && mIsBottomCompleted) {
                showForm();
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * Follows the same rule as the header listener, applied to the tail image.
     */
    private ImageLoadingListener mBottomCompletedListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            mIsBottomCompleted = true;

            if (mIsSignCompleted && mIsTitleCompleted && mIsBottomCompleted) {
                showForm();
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            mIsBottomCompleted = true;

            if (mIsSignCompleted && mIsTitleCompleted && mIsBottomCompleted) {
                showForm();
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_SIGNATURE:
            if (resultCode == RESULT_OK) {
                // The signature path comes from SignActivity's result_file_path extra and is shown
                // through a file URI.
                String path = data.getStringExtra("result_file_path");
                Uri uri = Uri.fromFile(new File(path));

                ImageLoader.getInstance().displayImage(uri.toString(), mSign,
                        mImageOptions, mSignCompletedListener);
                // The header and tail use a project-specific file path (true for the header, false
                // for the tail) when Utility returns one; an empty path falls back to the URI
                // passed in the intent.
                String titleFilePath = Utility.getFormImgPathForProject(mTaskInfo.getOrgRoot(), String.valueOf(mTaskInfo
                        .getProjectCode()), true);
                String bottomFilePath = Utility.getFormImgPathForProject(mTaskInfo.getOrgRoot(), String.valueOf(mTaskInfo
                        .getProjectCode()), false);

                if (TextUtils.isEmpty(titleFilePath)) {
                    ImageLoader.getInstance().displayImage(
                            getIntent().getStringExtra(EXT_STR_TOP_PIC),
                            mTopImg, mImageOptions, mTitleCompletedListener);
                } else {
                    ImageLoader.getInstance().displayImage(titleFilePath,
                            mTopImg, mImageOptions, mTitleCompletedListener);
                }

                if (TextUtils.isEmpty(bottomFilePath)) {
                    ImageLoader.getInstance().displayImage(
                            getIntent().getStringExtra(
                                    EXT_STR_BOTTOM_PIC), mBottomImg, mImageOptions,
                            mBottomCompletedListener);
                } else {
                    ImageLoader.getInstance().displayImage(bottomFilePath,
                            mBottomImg, mImageOptions, mBottomCompletedListener);
                }
            } else {
                // Cancelling the signature ends this screen too and returns RESULT_CANCELED to the
                // caller.
                setResult(RESULT_CANCELED);
                finish();
            }
            break;

        default:
            break;
        }
    }
}
