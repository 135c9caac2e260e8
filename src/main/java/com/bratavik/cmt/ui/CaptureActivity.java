/*
 * Lets the user take a photo or pick an image, then finds a QR code or barcode in it on a
 * background task. An optional confirmation dialog can come first. The flow runs from onCreate to
 * startScan, then to the picker or camera, then to onActivityResult, DecodeTask and onDecoded.
 * onDecoded either returns the text as "result" or shows a toast and calls startScan again.
 * mIsScanning and mPhotoPath survive recreation, so an activity rebuilt while the picker is open
 * just waits for its result. The temporary photo file is deleted once a decode finishes or the
 * picker is cancelled.
 */
package com.bratavik.cmt.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.CompoundButton;

import com.bratavik.cmt.R;
import com.bratavik.cmt.control.TaskController;
import com.bratavik.cmt.util.AlertDialogManager;
import com.bratavik.cmt.util.ImageUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.util.Utility;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 扫码：拍一张照片(或选一张图片)，从图片中识别二维码/条码，识别结果以"result"返回。
 * <p>
 * 可选的extra：ExtraQRType(扫码类型)、scanTip(扫码提示)、regex(结果需要匹配的规则)、
 * showConfirmDialog(扫码前是否先弹出扫码提示框，可选择不再提示)。
 */
public class CaptureActivity extends Activity {

    private static final String TAG = "CaptureActivity";

    /**
     * 返回的扫码结果
     */
    public static final String RESULT = "result";

    /**
     * Marks results from the picker or camera; onActivityResult ignores any other request code.
     */
    private static final int REQUEST_IMAGE = 1;

    /**
     * 识别前图片的最大边长(像素)
     */
    private static final int MAX_DECODE_SIZE = 2048;

    /**
     * Bundle keys that carry mPhotoPath and mIsScanning across recreation, so the camera's output
     * file is still known after the picker returns.
     */
    private static final String SAVE_STATE_PHOTO_PATH = "SavePhotoPath";
    private static final String SAVE_STATE_IS_SCANNING = "SaveIsScanning";

    private String mScanTip;
    private String mRegex;

    /**
     * 拍照保存的文件
     */
    private String mPhotoPath;

    /**
     * 已经启动了拍照/选图，等待结果
     */
    private boolean mIsScanning;

    /**
     * Kept so that onDestroy can cancel a decode still in progress.
     */
    private DecodeTask mDecodeTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Both extras may be absent. A null tip shows no toast, and a null regex accepts every
        // result.
        mScanTip = intent.getStringExtra(TaskController.EXTRA_STRING_SCAN_TIP);
        mRegex = intent.getStringExtra(TaskController.EXTRA_STR_REGEX);
        boolean showConfirmDialog = intent.getBooleanExtra(TaskController.EXTRA_BOOLEAN_SHOW_CONFIRM_DIALOG, false);

        // When the activity is rebuilt while the picker is open, its result will still arrive in
        // onActivityResult. Returning here keeps the dialog and the picker from being launched a
        // second time.
        if (savedInstanceState != null) {
            mPhotoPath = savedInstanceState.getString(SAVE_STATE_PHOTO_PATH);
            mIsScanning = savedInstanceState.getBoolean(SAVE_STATE_IS_SCANNING);
            if (mIsScanning) {
                return;
            }
        }

        // The dialog appears only when the caller asked for it and the user has not ticked its
        // "don't show again" box. In every other case scanning starts at once.
        if (showConfirmDialog && !PrefUtils.getBooleanPreferences(this, TaskController.KEY_SAVED_MSG_NAME,
                TaskController.HIDE_SCANQR_CONFORM_DIALOG, false)) {
            // The listeners are, in order: negative (cancel and close), positive (start the scan),
            // and the checkbox, which saves the "hide next time" choice right away.
            AlertDialogManager.showScanQRDialog(this, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startScan();
                }
            }, new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PrefUtils.setBooleanPreferences(CaptureActivity.this, TaskController.KEY_SAVED_MSG_NAME,
                            TaskController.HIDE_SCANQR_CONFORM_DIALOG, isChecked);
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                // Cancelling the dialog closes the activity only if no picker has been launched
                // yet.
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (!mIsScanning) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }
            });
        } else {
            startScan();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVE_STATE_PHOTO_PATH, mPhotoPath);
        outState.putBoolean(SAVE_STATE_IS_SCANNING, mIsScanning);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDecodeTask != null) {
            // A cancelled AsyncTask does not reach onPostExecute, so onDecoded never runs on a
            // destroyed activity.
            mDecodeTask.cancel(true);
        }
    }

    /**
     * 拍照(或从相册选一张图片)
     */
    private void startScan() {
        // The optional tip is shown on every attempt, including each retry after a failed decode.
        if (!TextUtils.isEmpty(mScanTip)) {
            Utility.showToast(this, mScanTip);
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);

        Intent intent = pick;
        // A fresh output file is made for each attempt. If none can be made, only the image picker
        // is offered.
        mPhotoPath = ImageUtils.getNewImageFile(this);
        if (mPhotoPath != null) {
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPhotoPath)));
            // The camera is added as an extra choice in the chooser only when some app can handle
            // the capture intent; otherwise the plain picker is used.
            if (camera.resolveActivity(getPackageManager()) != null) {
                intent = Intent.createChooser(pick, getString(R.string.start_scan_qr));
                intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { camera });
            }
        }
        try {
            startActivityForResult(intent, REQUEST_IMAGE);
            // The flag is set only after the launch succeeds, so a failed launch never leaves the
            // activity waiting for a result.
            mIsScanning = true;
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "no activity to take or pick a picture", e);
            setResult(RESULT_CANCELED);
            finish();
        } catch (RuntimeException e) {
            // 系统不允许以file://传给相机时，只选图片
            LogUtils.e(TAG, "can not start camera, pick a picture instead", e);
            try {
                // The fallback launches the picker without the camera choice. If even that has no
                // handler, the activity closes as cancelled.
                startActivityForResult(pick, REQUEST_IMAGE);
                mIsScanning = true;
            } catch (ActivityNotFoundException e1) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_IMAGE) {
            return;
        }
        // The flag is cleared before the result is handled, so a later cancel or recreation does
        // not think a picker is still open.
        mIsScanning = false;
        if (resultCode != RESULT_OK) {
            // The photo file is removed when the user backs out, since nothing will read it.
            deletePhoto();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // A picked image comes back as a content uri. A camera that wrote to EXTRA_OUTPUT usually
        // returns no uri, and DecodeTask then reads mPhotoPath.
        Uri uri = data != null ? data.getData() : null;
        Bitmap thumbnail = null;
        if (uri == null && data != null && data.getExtras() != null
                && data.getExtras().get("data") instanceof Bitmap) {
            // 相机没有写入文件时只返回缩略图
            thumbnail = (Bitmap) data.getExtras().get("data");
        }
        mDecodeTask = new DecodeTask(uri, thumbnail);
        mDecodeTask.execute();
    }

    /**
     * Deletes the file if there is one, ignoring whether the delete succeeded, and clears the
     * path. It is safe to call more than once.
     */
    private void deletePhoto() {
        if (mPhotoPath != null) {
            new File(mPhotoPath).delete();
            mPhotoPath = null;
        }
    }

    /**
     * 识别结果：符合规则时返回，否则提示后重新扫码
     */
    private void onDecoded(String code) {
        // Nothing was decoded. The user is told and the picker opens again, and this repeats until
        // a code is found or the picker is cancelled.
        if (TextUtils.isEmpty(code)) {
            Utility.showToast(this, R.string.scan_dialog_msg);
            startScan();
            return;
        }
        // A code was found but does not fit the rule. The caller's tip is preferred over the
        // generic message before retrying.
        if (!isMatchRegex(code)) {
            Utility.showToast(this, TextUtils.isEmpty(mScanTip) ? getString(R.string.scan_dialog_msg) : mScanTip);
            startScan();
            return;
        }
        Intent result = new Intent();
        result.putExtra(RESULT, code);
        setResult(RESULT_OK, result);
        finish();
    }

    private boolean isMatchRegex(String code) {
        // matches() must cover the whole string. For example, with the regex \d+ the result "123"
        // passes and "123a" fails. An empty or null regex accepts anything.
        if (TextUtils.isEmpty(mRegex)) {
            return true;
        }
        try {
            return Pattern.compile(mRegex).matcher(code).matches();
        } catch (PatternSyntaxException e) {
            LogUtils.e(TAG, "invalid scan regex " + mRegex, e);
            return true;
        }
    }

    /**
     * 读取图片并识别
     */
    private class DecodeTask extends AsyncTask<Void, Void, String> {

        private final Uri mUri;
        private final Bitmap mThumbnail;

        DecodeTask(Uri uri, Bitmap thumbnail) {
            mUri = uri;
            mThumbnail = thumbnail;
        }

        /**
         * Sources are tried in order: the returned uri first, then the camera file (only if it is
         * non-empty, since a camera may create it without writing to it), and last the thumbnail
         * from the result extras.
         */
        @Override
        protected String doInBackground(Void... params) {
            Bitmap bitmap = null;
            try {
                if (mUri != null) {
                    bitmap = loadBitmap(mUri);
                } else if (mPhotoPath != null && new File(mPhotoPath).length() > 0) {
                    bitmap = loadBitmap(Uri.fromFile(new File(mPhotoPath)));
                }
            } catch (IOException e) {
                LogUtils.e(TAG, "got IOException when read picture", e);
            }
            if (bitmap == null) {
                bitmap = mThumbnail;
            }
            // Null means no image could be read, and onDecoded treats that the same as a failed
            // decode.
            return bitmap != null ? decode(bitmap) : null;
        }

        @Override
        protected void onPostExecute(String code) {
            // The file is deleted before onDecoded, because a retry in startScan makes a new file
            // and replaces mPhotoPath.
            deletePhoto();
            // An activity that is already finishing does not start a retry or set a result.
            if (!isFinishing()) {
                onDecoded(code);
            }
        }
    }

    /**
     * 按比例缩小后读取图片
     */
    private Bitmap loadBitmap(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, without allocating pixels.
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int sampleSize = 1;
        // The sample size doubles until both sides fit. A 5000x3000 image goes 1, 2, 4: at 4 it
        // becomes 1250x750, so it is decoded at that size. An unreadable image reports negative
        // sizes, so the loop does not run.
        while (options.outWidth / sampleSize > MAX_DECODE_SIZE || options.outHeight / sampleSize > MAX_DECODE_SIZE) {
            sampleSize *= 2;
        }
        // A fresh Options object turns inJustDecodeBounds back off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        in = getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * 从图片中识别二维码或条码
     * 
     * @return 识别出的内容，识别不到时为null
     */
    public static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel. A 1250x750 bitmap needs 937,500 ints, about 3.75 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // TRY_HARDER trades speed for accuracy, and UTF-8 is used to read text whose encoding the
        // symbol does not state.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (NotFoundException e) {
            // 光照均匀的图片换一种二值化再试
        } catch (ReaderException e) {
            LogUtils.e(TAG, "got ReaderException when decode", e);
        } finally {
            // The reader keeps state from decodeWithState, so it is reset before the second
            // attempt and again at the end.
            reader.reset();
        }
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            // Any failure in the second pass gives null, which onDecoded treats as nothing found.
            return null;
        } finally {
            reader.reset();
        }
    }
}
