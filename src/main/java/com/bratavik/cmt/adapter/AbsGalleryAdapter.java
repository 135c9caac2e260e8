/*
 * Loads gallery thumbnails without blocking the UI. setBitmap tags the view with the image path
 * and serves a hit from one static LruCache shared by all subclasses. On a miss it clears the view
 * and queues loadThumbnail on a two-thread pool. The result is cached, then set on the main thread
 * only if the view still carries the same tag. Subclasses supply the activity and the cell size.
 * loadThumbnail falls back from the item's own thumbnail file to a stored or newly made one, and
 * then to the full image.
 */
package com.bratavik.cmt.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bratavik.cmt.util.ImageUtils;
import com.bratavik.cmt.util.ThumbnailUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the gallery lists. It shows an image's thumbnail in an ImageView: the media store
 * thumbnail when there is one, else a thumbnail file made once by ThumbnailUtils. Thumbnails are
 * read off the main thread and kept in a small memory cache.
 */
public abstract class AbsGalleryAdapter extends BaseAdapter {

    private static final int THREAD_COUNT = 2;
    private static final int CACHE_DIVIDER = 8;
    private static final int KB = 1024;

    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(THREAD_COUNT);

    /**
     * The capacity is in KB, one eighth of the maximum heap: a 64 MB heap gives 65536 / 8 = 8192
     * KB. sizeOf reports each bitmap in KB too, so the units match.
     */
    private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / KB / CACHE_DIVIDER)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Row bytes times height is the pixel buffer size. A 100 x 100 ARGB_8888 bitmap is 400
            // * 100 = 40000 bytes, which counts as 39 KB.
            return value.getRowBytes() * value.getHeight() / KB;
        }
    };

    /**
     * The activity the list is shown in; loaded thumbnails are set on its main thread.
     */
    protected abstract Activity getCurrentActivity();

    /**
     * Width (and height) in pixels a thumbnail is read at.
     */
    protected abstract int getGridItemWidth();

    /**
     * Shows the thumbnail of item in imageView. The view is tagged with the image path, so a
     * recycled view only gets the thumbnail of the image it shows last.
     */
    protected void setBitmap(final ImageView imageView, final ImageItem item) {
        final String key = item.imagePath;
        imageView.setTag(key);
        Bitmap cached = key == null ? null : sCache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Clearing first stops a recycled view from showing its previous image while the new one
        // loads.
        imageView.setImageBitmap(null);
        if (key == null) {
            return;
        }
        // Both values are read on the calling thread, so the worker uses the ones in force when
        // the load was requested.
        final Activity activity = getCurrentActivity();
        final int size = getGridItemWidth();
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadThumbnail(activity, item, size);
                if (bitmap == null) {
                    return;
                }
                // The bitmap is cached even if the view has since moved on, so the next request
                // for this path is a hit.
                sCache.put(key, bitmap);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The tag check drops the result when the view has been recycled to
                        // another path in the meantime.
                        if (key.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap loadThumbnail(Activity activity, ImageItem item, int size) {
        String thumbPath = item.thumbnailPath;
        // An empty path or one that is not a file is ignored. With an imageId, a stored thumbnail
        // is then looked up, and a size x size one is created only if none exists.
        if (TextUtils.isEmpty(thumbPath) || !new File(thumbPath).isFile()) {
            thumbPath = null;
            if (!TextUtils.isEmpty(item.imageId)) {
                thumbPath = ThumbnailUtils.getThumbnailFile(item.imageId);
                if (thumbPath == null) {
                    thumbPath = ThumbnailUtils.createThumbnail(activity, item.imagePath, item.imageId, size, size);
                }
            }
        }
        Bitmap bitmap = null;
        if (thumbPath != null) {
            bitmap = ImageUtils.getBitmapFromFile(thumbPath, size, size);
        }
        // Without a thumbnail the image itself is read at the cell size.
        if (bitmap == null) {
            bitmap = ImageUtils.getBitmapFromFile(item.imagePath, size, size);
        }
        return bitmap;
    }
}
