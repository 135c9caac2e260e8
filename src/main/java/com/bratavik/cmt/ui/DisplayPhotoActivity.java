/*
 * Shows a list of photos one at a time in an ImageSwitcher, changing photo on a horizontal swipe
 * with 3D rotation animations, and can report a delete back to a static listener. The photo paths,
 * optional thumbnail paths and start index come from intent extras, which getCurrentTitleName
 * reads; initData then picks the first photo. Network photos get a spinner and a thumbnail
 * placeholder while the full image loads. Once loaded they are saved to disk and their list entry
 * is replaced with the local path, so going back to that photo loads the file instead. This
 * activity is the main ImageLoader listener, and the same callbacks serve local and network loads.
 */
package com.bratavik.cmt.ui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.bratavik.cmt.R;
import com.bratavik.cmt.util.FileUtils;
import com.bratavik.cmt.util.Rotate3D;
import com.bratavik.cmt.util.Utility;
import com.bratavik.cmt.view.DeleteMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.util.List;

/**
 * 展示图片
 */
public class DisplayPhotoActivity extends BaseActivity implements ViewSwitcher.ViewFactory, View.OnTouchListener, ImageLoadingListener {

    /**
     * Static, so it outlives any single screen. Callers set it before starting the activity and
     * receive the index of the photo to delete.
     */
    private static OnImageDeletedListener sListener;
    public static final String EXTRA_STR_LIST_ALL_PHOTOS = "all_display_photos";
    public static final String EXTRA_STR_LIST_ALL_THUMBS = "all_display_thumbs";
    public static final String EXTRA_INT_DEFAULT_POSITION = "default_position";
    public static final String EXTRA_BOOL_SHOW_DELETE_BTN = "show_delete_btn";
    private DeleteMenu mDeleteMenu;
    private Animation mRotateAnimation;
    private View mLoadingView;
    private ImageView mLoadingImage;
    private ImageSwitcher mImageSwitcher;
    private ImageView mImageView;
    /**
     * Angle pairs passed to the Rotate3D constructors in initRotate3D, one pair for each swipe
     * direction's incoming and outgoing view.
     */
    private static final float UP_IN_FORM_DEGREE = 75.0f;
    private static final float UP_OUT_TO_DEGREE = -90.0f;
    private static final float UP_OUT_FORM_DEGREE = -15.0f;
    private static final float NEXT_IN_FORM_DEGREE = -75.0f;
    private static final float NEXT_OUT_TO_DEGREE = 90.0f;
    private static final float NEXT_OUT_FORM_DEGREE = 15.0f;
    private static final int ANIMATION_DURATION = 500;
    /**
     * Minimum horizontal movement in pixels between down and up before a touch counts as a swipe.
     */
    private static final int VALID_TOUCH_DISTANCE = 10;
    private Rotate3D mRotate3DUpIn;
    private Rotate3D mRotate3DUpOut;
    private Rotate3D mRotate3DNextIn;
    private Rotate3D mRotate3DNextOut;
    /**
     * X of the last ACTION_DOWN, compared against the ACTION_UP position in onTouch.
     */
    private float mStartX = 0;
    /**
     * Entries may start as network paths and are overwritten with local file paths once the image
     * is saved.
     */
    private List<String> mAllPhotos;
    private List<String> mAllThumbs;
    /**
     * Zero-based index into mAllPhotos. The title shows it plus one.
     */
    private int mCurrentPosition;
    private String mCurrentPhoto;
    private String mCurrentThumb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_image);
        setTitleRightBtnText(getString(R.string.delete));
        // initView must run before initData, because setCurrentPhoto uses the switcher, loading
        // views and delete menu created there.
        initView();
        initData();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Deleting only notifies sListener and finishes; the lists here are not changed. Both
        // buttons hide the menu and re-enable the title button that titleRightBtnOnClick disabled.
        mDeleteMenu = new DeleteMenu(DisplayPhotoActivity.this).setOnButtonClickedListener(new DeleteMenu.OnButtonClickedListener() {

            @Override
            public void onDeleteButtonClicked() {
                if (sListener != null) {
                    sListener.onImageDeleted(mCurrentPosition);
                }
                mDeleteMenu.hide();
                setTitleRightBtnEnable(true);
                finish();
            }

            @Override
            public void onCancelButtonClicked() {
                mDeleteMenu.hide();
                setTitleRightBtnEnable(true);
            }
        }).init();
        mImageSwitcher = (ImageSwitcher) findViewById(R.id.imageSwitcher_show_photos);
        // The factory is used by the switcher to create its child image views.
        mImageSwitcher.setFactory(this);
        mImageSwitcher.setOnTouchListener(this);
        mLoadingView = findViewById(R.id.load_photo_view);
        mLoadingImage = (ImageView) findViewById(R.id.loading_anim);
        mRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        // removeOnGlobalLayoutListener needs API 16. Older devices fall back to half the screen
        // size instead of the switcher's measured size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ViewTreeObserver viewTreeObserver = mImageSwitcher.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onGlobalLayout() {
                            // Removed on the first call so the animations are built only once,
                            // after layout, when getWidth and getHeight are no longer zero.
                            mImageSwitcher.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            float halfWidth = (float) mImageSwitcher.getWidth() / 2;
                            float halfHeight = (float) mImageSwitcher.getHeight() / 2;
                            initRotate3D(halfWidth, halfHeight);
                        }
                    });
        } else {
            initRotate3D((float) Utility.getScreenWidth(this) / 2, (float) Utility.getScreenHeight(this) / 2);
        }
    }

    /**
     * 初始化旋转3D动画
     *
     * @param halfWidth  ImageSwitcher一半的宽度
     * @param halfHeight ImageSwitcher一半的高度
     */
    private void initRotate3D(float halfWidth, float halfHeight) {
        // All four animations share the same center, the switcher's middle, and duration, and keep
        // their end state.
        mRotate3DUpIn = new Rotate3D(UP_IN_FORM_DEGREE, 0.0f, 0.0f, halfWidth, halfHeight);
        mRotate3DUpIn.setDuration(ANIMATION_DURATION);
        mRotate3DUpIn.setFillAfter(true);
        mRotate3DUpOut = new Rotate3D(UP_OUT_FORM_DEGREE, UP_OUT_TO_DEGREE, 0.0f, halfWidth, halfHeight);
        mRotate3DUpOut.setDuration(ANIMATION_DURATION);
        mRotate3DUpOut.setFillAfter(true);
        mRotate3DNextIn = new Rotate3D(NEXT_IN_FORM_DEGREE, 0.0f, 0.0f, halfWidth, halfHeight);
        mRotate3DNextIn.setDuration(ANIMATION_DURATION);
        mRotate3DNextIn.setFillAfter(true);
        mRotate3DNextOut = new Rotate3D(NEXT_OUT_FORM_DEGREE, NEXT_OUT_TO_DEGREE, 0.0f, halfWidth, halfHeight);
        mRotate3DNextOut.setDuration(ANIMATION_DURATION);
        mRotate3DNextOut.setFillAfter(true);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Uses mAllPhotos and mCurrentPosition, which are filled only in getCurrentTitleName, so
        // that must already have run. The size checks leave the current photo or thumb null when
        // the start index is past a list's end.
        if (null != mAllPhotos && mCurrentPosition < mAllPhotos.size()) {
            mCurrentPhoto = mAllPhotos.get(mCurrentPosition);
        }
        if (null != mAllThumbs && mCurrentPosition < mAllThumbs.size()) {
            mCurrentThumb = mAllThumbs.get(mCurrentPosition);
        }
        boolean showDeleteBtn = getIntent().getBooleanExtra(DisplayPhotoActivity.EXTRA_BOOL_SHOW_DELETE_BTN, false);
        // INVISIBLE rather than GONE keeps the title bar layout the same whether or not deleting
        // is allowed.
        setRightBtnVisibility(showDeleteBtn ? View.VISIBLE : View.INVISIBLE);
        setCurrentPhoto();
    }

    @Override
    protected String getCurrentTitleName() {
        // Reads all the intent extras and caches them in fields as a side effect of building the
        // title. Example: start index 2 with 5 photos formats the title with 3 and 5. A missing
        // photo list gives a total of 0.
        mCurrentPosition = getIntent().getIntExtra(EXTRA_INT_DEFAULT_POSITION, 0);
        mAllPhotos = getIntent().getStringArrayListExtra(EXTRA_STR_LIST_ALL_PHOTOS);
        mAllThumbs = getIntent().getStringArrayListExtra(EXTRA_STR_LIST_ALL_THUMBS);
        return String.format(getString(R.string.photo_display), mCurrentPosition + 1, null != mAllPhotos ? mAllPhotos.size() : 0);
    }

    @Override
    protected void titleLeftBtnOnClick() {
        finish();
    }

    @Override
    protected void titleRightBtnOnClick() {
        // The button is disabled while the menu is open. Each path that closes the menu re-enables
        // it.
        if (!mDeleteMenu.isShowing()) {
            mDeleteMenu.show();
            setTitleRightBtnEnable(false);
        }
    }

    @Override
    protected ActionBarActivity getContext() {
        return DisplayPhotoActivity.this;
    }

    /**
     * 设置当前图片.将名字不一样的地址修改为和之前一样保存地址，以免保存在缓存中导致图片重复存储
     */
    private void setCurrentPhoto() {
        // Keeps each network photo stored once under the file name after its last '/'. If that
        // name is already saved, the list entry is pointed at the local file.
        if (Utility.isNetPath(mCurrentPhoto)) {
            String photoName = mCurrentPhoto.substring(mCurrentPhoto.lastIndexOf("/") + 1);
            if (FileUtils.existSavedBitmapPath(this, photoName)) {
                String filePath = FileUtils.getSavedBitmapPath(this, photoName);
                int index = mAllPhotos.indexOf(mCurrentPhoto);
                if (-1 != index) {
                    mAllPhotos.set(index, filePath);
                }
                showPhoto(filePath);
            } else {
                // Not cached yet: show the spinner, and drop the rotation animations so the
                // placeholder and later the full image switch in without rotating.
                showLoadingView(true);
                setTitleName(String.format(getString(R.string.photo_display), mCurrentPosition + 1, mAllPhotos.size()));
                clearAnimation();
                if (null != mImageView) {
                    // Cancels the display task tied to the last view reported by onLoadingStarted.
                    ImageLoader.getInstance().cancelDisplayTask(mImageView);
                }
                if (!TextUtils.isEmpty(mCurrentThumb)) {
                    // Loads the thumbnail as a placeholder, clearing to transparent first. A
                    // failed thumbnail leaves the transparent view in place.
                    ImageLoader.getInstance().loadImage(Uri.parse(mCurrentThumb).toString(), new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            mImageView = (ImageView) view;
                            mImageSwitcher.setImageDrawable(getResources().getDrawable(R.color.transparent));
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                            mImageSwitcher.setImageDrawable(new BitmapDrawable(getResources(), loadedImage));
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                } else {
                    mImageSwitcher.setImageDrawable(getResources().getDrawable(R.color.transparent));
                }
                // The full image then reports to this activity's callbacks, which check whether it
                // still matches the current position.
                ImageLoader.getInstance().loadImage(mCurrentPhoto, this);
            }
        } else {
            showPhoto(mCurrentPhoto);
        }
    }

    /**
     * Only existing local files are loaded. A missing or empty path leaves the current image and
     * spinner as they are.
     */
    private void showPhoto(String currentPhoto) {
        if (!TextUtils.isEmpty(currentPhoto)) {
            File photoFile = new File(currentPhoto);
            if (photoFile.exists()) {
                final ImageLoader loader = ImageLoader.getInstance();
                loader.loadImage(Uri.fromFile(photoFile).toString(), this);
            }
        }
    }

    @Override
    public View makeView() {
        // Each switcher child fills the frame and scales the bitmap to fit inside it.
        ImageView v = new ImageView(this);
        v.setScaleType(ImageView.ScaleType.FIT_CENTER);
        v.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return v;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the delete menu is open, swipes are ignored so the photo cannot change under it.
        if (mDeleteMenu.isShowing()) {
            return false;
        }
        switch (v.getId()) {
            case R.id.imageSwitcher_show_photos:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mStartX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        float endX = event.getX();
                        float deltaX = Math.abs(endX - mStartX);
                        // Example: down at x=100, up at x=130 gives a delta of 30, above 10.
                        // Because endX is the larger value, moveToNext runs and the index goes
                        // down by one.
                        if (deltaX > VALID_TOUCH_DISTANCE) {
                            if (endX > mStartX) {
                                moveToNext();
                            } else {
                                moveToPre();
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
        // Returning true consumes ACTION_DOWN, which is needed for this listener to get the
        // matching ACTION_UP.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open delete menu first, and only leaves the screen when no menu is shown.
        if (mDeleteMenu.isShowing()) {
            mDeleteMenu.hide();
            setTitleRightBtnEnable(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 移动到前一张
     */
    private void moveToPre() {
        // Raises the index and wraps to the start. Example: with 5 photos, index 4 becomes 5, then
        // 5 % 5 = 0.
        mCurrentPosition++;
        if (mCurrentPosition >= mAllPhotos.size()) {
            mCurrentPosition %= mAllPhotos.size();
        }
        mImageSwitcher.setInAnimation(mRotate3DUpIn);
        mImageSwitcher.setOutAnimation(mRotate3DUpOut);
        mCurrentPhoto = mAllPhotos.get(mCurrentPosition);
        mCurrentThumb = getThumb(mCurrentPosition);
        setCurrentPhoto();
    }

    private String getThumb(int currentPosition) {
        // Returns null when there is no thumbnail list or it is shorter than the photo list, so
        // setCurrentPhoto skips the placeholder.
        return null != mAllThumbs && currentPosition < mAllThumbs.size() ? mAllThumbs.get(currentPosition) : null;
    }

    /**
     * 移动到下一张
     */
    private void moveToNext() {
        // Lowers the index and wraps to the end. Example: with 5 photos, index 0 becomes -1, then
        // -1 + 5 = 4.
        mCurrentPosition--;
        if (mCurrentPosition < 0) {
            mCurrentPosition += mAllPhotos.size();
        }
        mImageSwitcher.setInAnimation(mRotate3DNextIn);
        mImageSwitcher.setOutAnimation(mRotate3DNextOut);
        mCurrentPhoto = mAllPhotos.get(mCurrentPosition);
        mCurrentThumb = getThumb(mCurrentPosition);
        setCurrentPhoto();
    }

    // region 图片加载相关回调

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // Remembered so setCurrentPhoto can cancel this view's display task when the photo
        // changes.
        mImageView = (ImageView) view;
    }

    /**
     * Shows the overlay and spins its icon, or hides it and stops the spin.
     */
    private void showLoadingView(boolean isShow) {
        if (isShow) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingImage.startAnimation(mRotateAnimation);
        } else {
            mLoadingView.setVisibility(View.GONE);
            mLoadingImage.clearAnimation();
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Falls back to the thumbnail. The error icon shows when there is no thumbnail or it also
        // fails to load.
        showLoadingView(false);
        setTitleName(String.format(getString(R.string.photo_display), mCurrentPosition + 1, mAllPhotos.size()));
        if (!TextUtils.isEmpty(mCurrentThumb)) {
            ImageLoader.getInstance().loadImage(Uri.parse(mCurrentThumb).toString(), new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    mImageSwitcher.setImageDrawable(getResources().getDrawable(R.drawable.icon_error));
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                    mImageSwitcher.setImageDrawable(new BitmapDrawable(getResources(), loadedImage));
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        } else {
            mImageSwitcher.setImageDrawable(getResources().getDrawable(R.drawable.icon_error));
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
        setTitleName(String.format(getString(R.string.photo_display), mCurrentPosition + 1, mAllPhotos.size()));
        // For network images, the lookup uses the original URI, which is only in the list until it
        // is replaced. Only the image at the current position is shown, so a load that finishes
        // after a swipe does not replace the newer photo. It is still saved either way.
        if (!TextUtils.isEmpty(imageUri) && Utility.isNetPath(imageUri)) {
            int index = mAllPhotos.indexOf(imageUri);
            if (index == mCurrentPosition) {
                showLoadingView(false);
                mImageSwitcher.setImageDrawable(null);
                mImageSwitcher.setImageDrawable(new BitmapDrawable(getResources(), loadedImage));
            }
            String photoName = imageUri.substring(imageUri.lastIndexOf("/") + 1);
            // Saves the image and points its list entry at the saved path, so the next visit finds
            // it on disk.
            String savePath = FileUtils.saveBitmap(this, loadedImage, photoName);
            if (-1 != index) {
                mAllPhotos.set(index, savePath);
            }
        } else {
            // All other URIs are shown right away with no position check.
            showLoadingView(false);
            mImageSwitcher.setImageDrawable(new BitmapDrawable(getResources(), loadedImage));
        }
    }

    private void clearAnimation() {
        // Without the null animations, the next setImageDrawable would replay the last swipe's
        // rotation.
        mImageSwitcher.setInAnimation(null);
        mImageSwitcher.setOutAnimation(null);
        mImageSwitcher.clearAnimation();
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
    // endregion

    @Override
    public void finish() {
        super.finish();
        // Both calls act on the process-wide ImageLoader singleton, not only on this screen's
        // requests.
        ImageLoader.getInstance().stop();
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Replaces any earlier listener. Only one can be registered at a time.
     */
    public static void setOnImageDeletedListener(OnImageDeletedListener listener) {
        sListener = listener;
    }

    public interface OnImageDeletedListener {
        void onImageDeleted(int position);
    }

}
