/*
 * Reads the device's external image store through a ContentResolver and groups the images into
 * buckets keyed by bucket ID. The single shared helper needs init(Context) before any query,
 * because the resolver is only set there. Each build first indexes thumbnails by image ID. It then
 * walks the images newest first, gives each one its thumbnail path and appends it to its bucket.
 * The bucket map is shared state that every build clears and refills, so a build for one bucket ID
 * leaves only that bucket in it.
 */
package com.bratavik.cmt.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;

import com.bratavik.cmt.adapter.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取和图库目录和内容相关的工具类,单例
 * 
 */
public final class GalleryDataHelper {

    /**
     * Inner class, so each bucket keeps a reference to the helper that built it. mCount rises once
     * for every item added to mImageList, so the two stay equal.
     */
    public class ImageBucket {

        public String mBucketId;

        public int mCount = 0;

        public String mBucketName;

        public List<ImageItem> mImageList;
    }

    private static final String TAG = "GalleryDataHelper";

    private static GalleryDataHelper sInstance;

    private ContentResolver mContentResolver;

    /**
     * Maps an image ID, as a decimal string, to its thumbnail file path. If several thumbnail rows
     * share one image ID, the last row read wins.
     */
    private final LinkedHashMap<String, String> mThumbnailList = new LinkedHashMap<String, String>();

    /**
     * Buckets by bucket ID in insertion order. Images are read newest first, so buckets come out
     * in the order of their newest image.
     */
    private final LinkedHashMap<String, ImageBucket> mBucketList = new LinkedHashMap<String, ImageBucket>();

    private Context mContext;

    private GalleryDataHelper() {
    }

    public static GalleryDataHelper getHelper() {
        if (null == sInstance) {
            sInstance = new GalleryDataHelper();
        }
        return sInstance;
    }

    /**
     * Only the first context is kept; later calls leave the context and resolver unchanged.
     */
    public void init(Context context) {
        if (null == mContext) {
            mContext = context;
            mContentResolver = mContext.getContentResolver();
        }
    }

    boolean mHasBuildImagesBucketList = false;

    /**
     * 得到缩略图
     */
    private void getThumbnail() {
        String[] projection = {
                Thumbnails._ID, Thumbnails.IMAGE_ID, Thumbnails.DATA
        };
        // No selection is given, so every thumbnail row on external storage is read and the index
        // is rebuilt from scratch.
        Cursor cursor = mContentResolver.query(Thumbnails.EXTERNAL_CONTENT_URI, projection, null,
                null, null);
        mThumbnailList.clear();
        getThumbnailColumnData(cursor);
        cursor.close();
    }

    /**
     * 将Cursor 列数据加到 mThumbnailList
     */
    private void getThumbnailColumnData(Cursor cur) {
        if (cur.moveToFirst()) {
            int _id;
            int image_id;
            String image_path;
            int _idColumn = cur.getColumnIndex(Thumbnails._ID);
            int image_idColumn = cur.getColumnIndex(Thumbnails.IMAGE_ID);
            int dataColumn = cur.getColumnIndex(Thumbnails.DATA);

            do {
                // Get the field values
                _id = cur.getInt(_idColumn);
                image_id = cur.getInt(image_idColumn);
                image_path = cur.getString(dataColumn);
                // The int image ID is turned into a string so it matches the string Media._ID read
                // in the bucket build. An image with no thumbnail row later gets a null
                // thumbnailPath.
                mThumbnailList.put("" + image_id, image_path);
            } while (cur.moveToNext());

        }
    }

    /**
     * 构造所有相册的列表
     */
    void buildImagesBucketList() {
        buildImagesBucketList(null,false);
    }
    

    /**
     * 构造相册的列表
     */
    void buildImagesBucketList(String bucketId, boolean removeInValidImage) {
        long startTime = System.currentTimeMillis();
        // 构造缩略图索引
        mBucketList.clear();
        // The thumbnail index is refreshed before the image loop because each item looks up its
        // thumbnail path in it. The bucket map was cleared just above, so buckets from an earlier
        // build are gone.
        getThumbnail();

        // 构造相册索引
        String columns[] = new String[] {
                Media._ID, Media.BUCKET_ID, Media.PICASA_ID, Media.DATA, Media.DISPLAY_NAME,
                Media.TITLE, Media.SIZE, Media.BUCKET_DISPLAY_NAME
        };
        String where = null;
        String[] whereArgs = null;
        if(null != bucketId) {
            where = Media.BUCKET_ID+"=?";
            whereArgs = new String[] {
                    bucketId
            };
        }
        // 得到一个游标
        Cursor cur = mContentResolver.query(Media.EXTERNAL_CONTENT_URI, columns, where, whereArgs,
                Media.DATE_ADDED + " desc");
        // 进行循环
        if (cur.moveToFirst()) {
            // 获取指定列的索引
            int photoIDIndex = cur.getColumnIndexOrThrow(Media._ID);
            int photoPathIndex = cur.getColumnIndexOrThrow(Media.DATA);
            int photoNameIndex = cur.getColumnIndexOrThrow(Media.DISPLAY_NAME);
            int photoTitleIndex = cur.getColumnIndexOrThrow(Media.TITLE);
            int photoSizeIndex = cur.getColumnIndexOrThrow(Media.SIZE);
            int bucketDisplayNameIndex = cur.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME);
            int bucketIdIndex = cur.getColumnIndexOrThrow(Media.BUCKET_ID);
            int picasaIdIndex = cur.getColumnIndexOrThrow(Media.PICASA_ID);
            int count = cur.getCount();
            do {
                String id = cur.getString(photoIDIndex);
                String name = cur.getString(photoNameIndex);
                String path = cur.getString(photoPathIndex);
                String title = cur.getString(photoTitleIndex);
                String size = cur.getString(photoSizeIndex);
                String bucketName = cur.getString(bucketDisplayNameIndex);
                String imageBucketId = cur.getString(bucketIdIndex);
                String picasaId = cur.getString(picasaIdIndex);
                boolean isValidImage = true;
                // When asked, a row whose file no longer exists on disk is skipped, and its image
                // ID is handed to ThumbnailUtils.deleteThumbnailFile.
                if (removeInValidImage) {
                    File file = new File(path);
                    isValidImage = file.exists();
                    if (!isValidImage) {
                        ThumbnailUtils.deleteThumbnailFile(id);
                    }
                }
                if (isValidImage) {
                    // Example: rows for image 9 in bucket A, image 8 in bucket B and image 7 in
                    // bucket A give buckets A then B. A holds images 9 and 7 and a count of 2, and
                    // A's name comes from image 9's row.
                    ImageBucket bucket = mBucketList.get(imageBucketId);
                    if (null == bucket) {
                        bucket = new ImageBucket();
                        mBucketList.put(imageBucketId, bucket);
                        bucket.mBucketId = imageBucketId;
                        bucket.mImageList = new ArrayList<ImageItem>();
                        bucket.mBucketName = bucketName;
                    }
                    bucket.mCount++;
                    ImageItem imageItem = new ImageItem();
                    imageItem.imageId = id;
                    imageItem.imagePath = path;
                    imageItem.thumbnailPath = mThumbnailList.get(id);
                    bucket.mImageList.add(imageItem);
                }
            } while (cur.moveToNext());
        }
        cur.close();
        mHasBuildImagesBucketList = true;
        long endTime = System.currentTimeMillis();
    }

    /**
     * 获取最近更新的image bucket ID
     */
    public String getDefaultBucketID() {
        // Reads only the first row of all images ordered newest first, so the result is the bucket
        // of the most recently added image. It is null when the store is empty or the query
        // returns no cursor.
        String[] columns = {
                Media._ID, Media.BUCKET_ID, Media.TITLE, Media.BUCKET_DISPLAY_NAME
        };
        // 得到一个游标
        final Cursor cur = mContentResolver.query(Media.EXTERNAL_CONTENT_URI, columns, null, null,
                Media.DATE_ADDED + " desc");
        String bucketID = null;
        if (null != cur) {
            if (cur.moveToFirst()) {
                // 获取指定列的索引
                int bucketIdIndex = cur.getColumnIndexOrThrow(Media.BUCKET_ID);
                bucketID = cur.getString(bucketIdIndex);
            }
            cur.close();
        }
        return bucketID;
    }

    /**
     * 得到原图路径
     * 
     * @param image_id
     * @return
     */
    String getOriginalImagePath(String image_id) {
        // Looks up one image by its ID and returns its DATA column, or null if no row matches or
        // there is no cursor. The cursor is closed even if reading fails.
        String path = null;
        final String[] projection = new String[] {
                Media._ID, Media.DATA
        };
        // 得到一个游标
        final Cursor cursor = mContentResolver.query(Media.EXTERNAL_CONTENT_URI, projection,
                Media._ID + "=?", new String[] {
                        image_id
                }, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex(Media.DATA));
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Rebuilds every bucket on each call, whatever refresh says, then copies the map's buckets
     * into a new list in map order. The bucket objects themselves are shared with the map.
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        updateBucketList();
        List<ImageBucket> tmpList = new ArrayList<ImageBucket>();
        final Iterator<Map.Entry<String, ImageBucket>> itr = mBucketList.entrySet().iterator();
        while (itr.hasNext()) {
            final Map.Entry<String, ImageBucket> entry = itr.next();
            tmpList.add(entry.getValue());
        }
        return tmpList;
    }

    public void updateBucketList() {
        buildImagesBucketList();
    }

    /**
     * Reads only from the last build and does not query. Returns null when that build has no
     * bucket with this ID.
     */
    public ImageBucket getImageBucketsListById(String bucketId) {
        return mBucketList.get(bucketId);
    }

    /**
     * Rebuilds just this bucket, optionally dropping missing files, and returns it, or null if it
     * has no valid images. Afterwards the bucket map holds only this bucket.
     */
    public ImageBucket loadImageBucketsListById(String bucketId, boolean removeInValidImage) {
        buildImagesBucketList(bucketId, removeInValidImage);
        return getImageBucketsListById(bucketId);
    }
}
