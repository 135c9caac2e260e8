/*
 * Stores images on disk in two places: a photo folder on external storage, found through
 * getPhotoDir, and a folder under the app's cache directory used by the name-based bitmap methods.
 * The name-based methods all build their path through getSavedBitmapDir, so existSavedBitmapPath,
 * getSavedBitmapPath and saveBitmap(Context, Bitmap, String) agree on where a name lives. Both
 * saveBitmap overloads end in the path-based one, which encodes a JPEG and reports any failure as
 * null instead of throwing.
 */
package com.bratavik.cmt.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件存储工具类
 */
public final class FileUtils {

    private static final String TAG = "FileUtils";

    /** 照片目录，在SD卡根目录下 */
    public static final String PHOTO_PATH = "/cmt" + File.separator + "photo";

    /** 已下载图片的缓存目录名，在应用缓存目录下 */
    private static final String SAVED_BITMAP_DIR = "photo";

    private FileUtils() {
    }

    /**
     * The photo folder on external storage, created when missing. Null when external storage is
     * not mounted or the folder can not be created.
     */
    public static File getPhotoDir() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = new File(Environment.getExternalStorageDirectory() + PHOTO_PATH);
        // mkdirs also creates missing parents. It is only tried when the folder is absent, so an
        // existing folder is returned without checking that it can be written.
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtils.e(TAG, "can not create photo dir " + dir);
            return null;
        }
        return dir;
    }

    private static File getSavedBitmapDir(Context context) {
        File dir = new File(context.getCacheDir(), SAVED_BITMAP_DIR);
        // The result of mkdirs is not checked here; a later write into a missing folder fails and
        // saveBitmap reports it as null.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * True when a bitmap was saved earlier under this name by saveBitmap(Context, Bitmap, String).
     */
    public static boolean existSavedBitmapPath(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        return new File(getSavedBitmapDir(context), name).isFile();
    }

    /**
     * The path a bitmap saved under this name has (whether or not it exists).
     */
    public static String getSavedBitmapPath(Context context, String name) {
        return new File(getSavedBitmapDir(context), name).getAbsolutePath();
    }

    /**
     * Saves the bitmap as JPEG under this name in the app's cache and returns its path, or null
     * when it can not be written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return saveBitmap(bitmap, getSavedBitmapPath(context, name));
    }

    /**
     * Writes the bitmap as JPEG (quality 100) to the path and returns the path, or null when it
     * can not be written.
     */
    public static String saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress returns false when the bitmap can't be encoded. The stream is closed before
            // the delete so the empty or partial file is removed, and out is set to null so the
            // finally block does not close it a second time.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                out.close();
                out = null;
                file.delete();
                return null;
            }
            // A FileNotFoundException from opening the stream is an IOException too, so an
            // unwritable path also ends in the catch below.
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtils.e(TAG, "got IOException when save bitmap to " + path, e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, "got IOException when close " + path, e);
                }
            }
        }
    }
}
