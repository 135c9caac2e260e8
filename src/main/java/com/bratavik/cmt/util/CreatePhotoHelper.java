/*
 * Lets an activity get photos from the camera or from GalleryActivity, compresses them off the
 * main thread and hands the resulting paths to an OnPhotoReadyListener together with the ImageView
 * they are meant for. takePhotoForResult shows the choice dialog, the private starters record the
 * target path and receiver, and the activity must forward its result to
 * checkOutPhotoOnActivityResult. Those two fields survive recreation only if the activity calls
 * savePhotoArgs and restorePhotoArgs. The activity is held through a SoftReference, and each path
 * that needs it returns quietly when it is gone or finishing.
 */
package com.bratavik.cmt.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.ui.BaseActivity;
import com.bratavik.cmt.ui.GalleryActivity;
import com.bratavik.cmt.view.CustomAlertDialog;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 拍照相关的处理
 *
 */
public class CreatePhotoHelper {

    private static final String TAG = "CreatePhotoHelper";
    private static final String KEY_PHOTO_PATH = "photo_path";
    private static final String KEY_PHOTO_RECEIVER_ID = "photo_receiver_id";
    public static final int TAKE_PHOTO_REQUEST = 1002;
    public static final int PICK_IMAGE_REQUEST = 1003;

    /**
     * Set by takePhoto only once a camera app is found; read back when the camera result arrives.
     */
    private String mPhotoExportPath = null;
    private ImageView mPhotoReceiver;
    private ArrayList<String> mCompressList;
    private OnPhotoReadyListener mOnPhotoReadyListener;
    SoftReference<BaseActivity> mActivitySoftRef;

    public CreatePhotoHelper(BaseActivity activity) {
        this(activity, null);
    }

    public CreatePhotoHelper(BaseActivity activity, OnPhotoReadyListener listener) {
        mActivitySoftRef = new SoftReference<BaseActivity>(activity);
        mOnPhotoReadyListener = listener;
    }

    /**
     * The receiver is found again by view id, so it comes back only if the view had an id; id 0
     * means no receiver.
     */
    public void restorePhotoArgs(Activity activity, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mPhotoExportPath = savedInstanceState.getString(KEY_PHOTO_PATH, null);
            int receiverId = savedInstanceState.getInt(KEY_PHOTO_RECEIVER_ID, 0);
            if (receiverId != 0) {
                mPhotoReceiver = (ImageView) activity.findViewById(receiverId);
            }
        }
    }

    /**
     * Only the receiver's view id is stored, not the view itself.
     */
    public void savePhotoArgs(Bundle outState) {
        if (outState != null) {
            outState.putString(KEY_PHOTO_PATH, mPhotoExportPath);
            LogUtils.d(TAG, "savePhotoArgs:" + mPhotoExportPath);
            if (mPhotoReceiver != null) {
                outState.putInt(KEY_PHOTO_RECEIVER_ID, mPhotoReceiver.getId());
                LogUtils.d(TAG, "savePhotoArgs,receiver=" + mPhotoReceiver.getId());
            }
        }
    }

    public String getPhotoExportPath() {
        return mPhotoExportPath;
    }

    public ImageView getPhotoReceiver() {
        return mPhotoReceiver;
    }

    /**
     * Camera results compress the path recorded by takePhoto; gallery results read the
     * "photo_data" list from data, so data must be non-null for PICK_IMAGE_REQUEST. Other request
     * codes are ignored.
     */
    public void checkOutPhotoOnActivityResult(int requestCode, Intent data) {
        if (requestCode == TAKE_PHOTO_REQUEST) {
            compressImage(mPhotoExportPath);
        } else if (requestCode == PICK_IMAGE_REQUEST) {
            BaseActivity activity = mActivitySoftRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            ArrayList<String> images = data.getStringArrayListExtra("photo_data");
            if (images != null && !images.isEmpty()) {
                compressImage(images);
            }
        }
    }

    /**
     * Compression runs on a background thread while the progress dialog is shown, and the result
     * comes back on the main thread. Files for which compressFile returns null are dropped. If
     * none survive, onPhotoReady shows the failure toast instead of calling the listener.
     */
    protected void compressImage(final ArrayList<String> photoList) {
        // Returning here, before the dialog is shown, means neither a result nor a failure toast
        // is delivered.
        final BaseActivity activity = mActivitySoftRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.showInteractiveDialog(R.string.handle_image, false);
        new DBAsyncTask<ArrayList<String>>(new DBAsyncTask.IDBAsync<ArrayList<String>>() {
            @Override
            public ArrayList<String> execute() {
                ArrayList<String> list = photoList;
                ArrayList<String> results = new ArrayList<String>();
                // Inputs are compressed in order, so results keep the input order minus the failed
                // files.
                for (String s : list) {
                    String fileName = ImageUtils.compressFile(activity, s, 3072.0);
                    if (fileName != null) {
                        results.add(fileName);
                    }
                }
                return results;
            }

            @Override
            public void executeFinish(ArrayList<String> results) {
                // Uses the receiver current when compression ends, not the one current when it
                // started.
                onPhotoReady(results, mPhotoReceiver);
                activity.canceInteractiveDialog();
            }
        }).execute();
    }

    protected void compressImage(String photo) {
        ArrayList<String> list = new ArrayList<String>();
        list.add(photo);
        compressImage(list);
    }

    /**
     * A null result becomes a null list, which the list overload treats as failure and answers
     * with the compression-failed toast.
     */
    public void onPhotoReady(final String result, ImageView receiver) {
        ArrayList<String> list = null;
        if (result != null) {
            list = new ArrayList<String>();
            list.add(result);
        }
        onPhotoReady(list, receiver);
    }

    /**
     * Without a listener, a successful result is dropped silently.
     */
    public void onPhotoReady(ArrayList<String> result, ImageView receiverView) {
        if (result == null || result.isEmpty()) {
            BaseActivity activity = mActivitySoftRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            Utility.showCustomerToast(activity, activity.getString(R.string.compress_photo_fail));
            return;
        }
        if (mOnPhotoReadyListener != null) {
            mOnPhotoReadyListener.onPhotoReady(result, receiverView);
        }

    }

    /**
     * Row 0 of the photo_fashion array starts the camera and row 1 the gallery; any other row
     * leaves the dialog open. maxCount is only passed to GalleryActivity as "photo_count".
     */
    public void takePhotoForResult(final Activity act, final ImageView receiver, final int maxCount) {
        String[] takeImageOptions = act.getResources().getStringArray(R.array.photo_fashion);
        ArrayList<String> selectors = new ArrayList<String>();
        Collections.addAll(selectors, takeImageOptions);
        ListView choiceView = (ListView) View.inflate(act, R.layout.layout_choice_view, null);
        choiceView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        final CustomAlertDialog dialog = AlertDialogManager.showSelectorDialog(act, selectors, R.string.take_picture, choiceView);
        choiceView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    UmengUtils.eventStatistics(act, "select_camera");
                    takePhoto(act, TAKE_PHOTO_REQUEST, receiver);
                    dialog.dismiss();
                } else if (position == 1) {
                    UmengUtils.eventStatistics(act, "select_album");
                    getFromGallery(act, PICK_IMAGE_REQUEST, receiver, maxCount);
                    dialog.dismiss();
                }
            }
        });
    }

    private void getFromGallery(Activity act, int requestCode, ImageView receiver, int maxCount) {
        // The receiver is recorded before launching so it is known when the result returns.
        mPhotoReceiver = receiver;
        Intent intent = new Intent();
        intent.putExtra("photo_count", maxCount);
        intent.setClass(act, GalleryActivity.class);
        act.startActivityForResult(intent, requestCode);
    }

    private void takePhoto(Activity act, int requestCode, ImageView receiver) {
        // Path and receiver are stored only when a camera app can handle the intent, so a failed
        // launch keeps the previous values.
        if (Utility.isCameraAble()) {
            String path = ImageUtils.getNewImageFile(act);
            if (path != null) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera writes the full image to this file rather than
                // returning it in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));

                if (Utility.isAppSupport(act, intent)) {
                    mPhotoExportPath = path;
                    mPhotoReceiver = receiver;
                    act.startActivityForResult(intent, requestCode);
                } else {
                    LogUtils.d(TAG, "no app to exec intent:" + intent);
                }
            } else {
                LogUtils.d(TAG, "failed to get new file");
            }
        } else {
            Utility.showToast(act, act.getString(R.string.cannot_open_camera));
        }
    }

    public interface OnPhotoReadyListener {
        void onPhotoReady(ArrayList<String> photos, ImageView receiverView);
    }
}
