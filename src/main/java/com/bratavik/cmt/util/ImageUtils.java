/*
 * Reads, shrinks and saves images. compressFile chains the steps: getBitmapFromFile decodes the
 * file at about screen size with a power-of-two sample size, compress scales the bitmap repeatedly
 * until its JPEG encoding fits the limit, and FileUtils.saveBitmap writes it to a fresh path from
 * getNewImageFile. compress and compressInMemorySize differ in what they measure (encoded JPEG
 * bytes versus pixel memory) and in whether they recycle the caller's bitmap, so callers must
 * track which bitmap they still own.
 */
package com.bratavik.cmt.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 图片读取、压缩工具类
 */
public final class ImageUtils {

    private static final String TAG = "ImageUtils";
    private static final String SUFFIX_JPG = ".jpg";
    private static final int KB = 1024;
    /** 每次缩小后最多重试的次数 */
    private static final int MAX_COMPRESS_TIMES = 10;

    private ImageUtils() {
    }

    /**
     * Reads an image file scaled down (by a power of two) to about the requested size. Null when
     * the file can not be decoded.
     */
    public static Bitmap getBitmapFromFile(String path, int reqWidth, int reqHeight) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the width and height are read into options and no pixels
        // are allocated; an undecodable file leaves them at zero or below, which the next check
        // catches.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            LogUtils.e(TAG, "out of memory when decode " + path, e);
            return null;
        }
    }

    private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        // The sample size doubles while the halved image still covers the requested size in both
        // directions, so the decoded bitmap is never smaller than requested. Example: 4000x3000
        // with 1000x750 requested gives 2 (2000x1500), then 4 (1000x750), and stops because 500 is
        // below 1000, so the result is 4.
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private static int jpegSize(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.size();
    }

    private static Bitmap scale(Bitmap bitmap, double ratio) {
        // Math.max(1, ...) keeps each side at least one pixel, since createScaledBitmap rejects a
        // zero width or height.
        int width = Math.max(1, (int) (bitmap.getWidth() * ratio));
        int height = Math.max(1, (int) (bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Scales the bitmap down until it takes at most maxSize KB as a JPEG of quality 100 (the
     * quality FileUtils.saveBitmap writes). The same bitmap comes back when it is small enough;
     * otherwise the source is recycled and the smaller copy is returned.
     */
    public static Bitmap compress(Bitmap bitmap, double maxSize) {
        if (bitmap == null || maxSize <= 0) {
            return bitmap;
        }
        Bitmap result = bitmap;
        for (int i = 0; i < MAX_COMPRESS_TIMES; i++) {
            int size = jpegSize(result);
            if (size <= maxSize * KB) {
                break;
            }
            // 按面积比例缩小，稍多缩一点以减少重试
            double ratio = Math.sqrt(maxSize * KB / size) * 0.95;
            Bitmap scaled = scale(result, ratio);
            // Only copies made inside the loop are recycled here; the caller's bitmap is kept
            // until the end so it can come back unchanged. After MAX_COMPRESS_TIMES rounds the
            // last copy is returned even if it is still over the limit.
            if (result != bitmap) {
                result.recycle();
            }
            result = scaled;
        }
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * Scales the bitmap down so its pixels take at most maxSize KB of memory. The same bitmap
     * comes back when it is small enough; the source is then left to the caller.
     */
    public static Bitmap compressInMemorySize(Bitmap bitmap, int maxSize) {
        if (bitmap == null || maxSize <= 0) {
            return bitmap;
        }
        int byteCount = bitmap.getRowBytes() * bitmap.getHeight();
        if (byteCount <= maxSize * KB) {
            return bitmap;
        }
        // Example: a 1000x1000 bitmap at 4 bytes a pixel takes 4,000,000 bytes. A 1000 KB limit
        // gives sqrt(1024000 / 4000000) ≈ 0.506, so the copy is 505x505 after truncation, about
        // 1,020,100 bytes.
        double ratio = Math.sqrt((double) maxSize * KB / byteCount);
        return scale(bitmap, ratio);
    }

    /**
     * Reads the image at screen size, compresses it to at most maxSize KB and saves it as a new
     * JPEG in the photo folder, leaving the source untouched. Returns the new path, or null when
     * the image can not be read or saved.
     */
    public static String compressFile(Context context, String path, double maxSize) {
        Bitmap bitmap = getBitmapFromFile(path, Utility.getScreenWidth(context), Utility.getScreenHeight(context));
        if (bitmap == null) {
            return null;
        }
        String newPath = getNewImageFile(context);
        if (newPath == null) {
            bitmap.recycle();
            return null;
        }
        // compress recycles bitmap whenever it returns a different one, so after this call only
        // compressed needs recycling.
        Bitmap compressed = compress(bitmap, maxSize);
        String result = FileUtils.saveBitmap(compressed, newPath);
        compressed.recycle();
        return result;
    }

    /**
     * A path for a new JPEG in the photo folder, named after the current time, or null when the
     * folder is not available.
     */
    public static String getNewImageFile(Context context) {
        File dir = FileUtils.getPhotoDir();
        if (dir == null) {
            return null;
        }
        File file = new File(dir, System.currentTimeMillis() + SUFFIX_JPG);
        int index = 1;
        while (file.exists()) {
            file = new File(dir, System.currentTimeMillis() + "_" + index + SUFFIX_JPG);
            index++;
        }
        return file.getAbsolutePath();
    }

    /**
     * Shows a local image file (or a URI such as file:// or http://) through the image loader.
     */
    public static void showLocalImage(String path, ImageView imageView) {
        if (TextUtils.isEmpty(path)) {
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            imageView.setImageDrawable(null);
            return;
        }
        // A string with a scheme is passed through as is; a plain path becomes a file URI, which
        // the image loader needs.
        String uri = path.contains("://") ? path : Uri.fromFile(new File(path)).toString();
        ImageLoader.getInstance().displayImage(uri, imageView);
    }
}
