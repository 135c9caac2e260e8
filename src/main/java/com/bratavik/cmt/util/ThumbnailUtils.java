/*
 * Keeps JPEG thumbnails as files named after an image id plus ".thumb" in a thumbnail folder under
 * external storage. getThumbnailFile looks one up, deleteThumbnailFile removes one, and
 * createThumbnail scales a source image, encodes it through compressFile and writes it there. When
 * external storage is not mounted, createThumbnail writes to a temporary file instead, which the
 * other two methods never look at. All three rebuild the same directory and file name, so a change
 * to that naming must be made in each of them.
 */
package com.bratavik.cmt.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class ThumbnailUtils {

    /**
     * Passed to ImageUtils.compressInMemorySize as the limit for the second shrinking step, after
     * the width and height scaling.
     */
    private static final int MAX_THUMB_SIZE = 512;
    /**
     * Appended to the external storage root after a separator, so the folder sits directly under
     * that root.
     */
    public static final String THUMBNAIL_PATH = "/TruckDriver" + File.separator + "thumbnail";
    private static final String TAG = "ThumbnailUtils";

    /**
     * <p>
     * 根据图片的id获取该图片的缩略图
     * </p>
     */
    public static String getThumbnailFile(String imageID) {
        String filePath = null;
        String dir = null;
        String filename = null;
        File file;
        /* 首先判断SD卡是否可用 */
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            /* 获得存放图片的目录(如果没有将创建) */
            dir = Environment.getExternalStorageDirectory() + File.separator + THUMBNAIL_PATH;
            File savDir = new File(dir);
            // The directory is created even when only looking a file up; the result of mkdirs is
            // ignored and a failure shows up later as a missing file.
            savDir.mkdirs();

            filename = imageID + ".thumb";
            file = new File(savDir, filename);
            if (file.exists()) {
                // The path is returned only when the thumbnail already exists; otherwise, or when
                // storage is not mounted, the result is null.
                filePath = file.getAbsolutePath();
            }
        }
        return filePath;
    }

    /**
     * <p>
     * 根据图片的id删除一个已存在的缩略图
     * </p>
     */
    public static void deleteThumbnailFile(String imageID) {
        String dir = null;
        String filename = null;
        File file;
        /* 首先判断SD卡是否可用 */
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            /* 获得存放图片的目录(如果没有将创建) */
            dir = Environment.getExternalStorageDirectory() + File.separator + THUMBNAIL_PATH;
            File savDir = new File(dir);
            savDir.mkdirs();

            filename = imageID + ".thumb";
            file = new File(savDir, filename);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * <p>
     * 创建一个缩略图，并根据传入的imageID保存到本地
     * </p>
     */
    public static String createThumbnail(Context context, String srcImage, String imageID, int requestWidth, int requestHeight) {
        String dir = null;
        String filename = null;
        String fileFullPath = null;
        /* 首先判断SD卡是否可用 */
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            /* 获得存放图片的目录(如果没有将创建) */
            dir = Environment.getExternalStorageDirectory() + File.separator + THUMBNAIL_PATH;
            File savDir = new File(dir);
            savDir.mkdirs();

            filename = imageID + ".thumb";
            File destFile = new File(savDir, filename);
            try {
                // createNewFile returns false when a thumbnail for this id already exists, so an
                // existing file is never overwritten and null is returned.
                if (destFile.createNewFile()) {
                    fileFullPath = compressFile(context, srcImage, destFile, requestWidth, requestHeight);
                    // The empty file made by createNewFile is removed on failure, so
                    // getThumbnailFile will not later report it as a finished thumbnail.
                    if (fileFullPath == null) {
                        destFile.delete();
                    }
                }
            } catch (IOException e) {
                LogUtils.e(TAG, "got IOException when compress thumb", e);
            }
        } else {
            File tmpImage;
            try {
                // The temporary file goes to the default temp directory with imageID as its
                // prefix; createTempFile throws IllegalArgumentException for a prefix shorter than
                // three characters.
                tmpImage = File.createTempFile(imageID, ".thumb");
                fileFullPath = compressFile(context, srcImage, tmpImage, requestWidth, requestHeight);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return fileFullPath;
    }

    /**
     * <p>
     * 缩放图片的比例实现
     * </p>
     */
    private static String compressFile(Context context, String filePath, File destFile, int requestWidth, int requestHeight) {
        // 获取按宽高缩放后的Bitmap
        Bitmap b = ImageUtils.getBitmapFromFile(filePath, requestWidth, requestHeight);
        String outPath = null;
        if (b != null) {
            // 根据设置的最大大小进一步对Bitmap作压缩
            Bitmap resizedBitmap = ImageUtils.compressInMemorySize(b, MAX_THUMB_SIZE);
            // The source bitmap is recycled only when compressInMemorySize returned a new one;
            // recycling a bitmap that is also resizedBitmap would break the compress call below.
            if (b != resizedBitmap) {
                b.recycle();
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The bitmap is encoded at quality 100 into memory first, so the file is written in a
            // single call.
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // 以100%的质量先把Bitmap压缩成byte[]
            byte[] data = baos.toByteArray();
            if (data != null && data.length > 0) {
                try {
                    /* 保存图片 */
                    FileOutputStream outStream = new FileOutputStream(destFile);
                    outStream.write(data);
                    outStream.flush();
                    outStream.close();
                    // The path is set only after write, flush and close have all succeeded, so any
                    // exception leaves the result null.
                    outPath = destFile.getAbsolutePath();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return outPath;
    }
}
