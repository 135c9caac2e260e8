/*
 * Zooming switches from the caller's fitting scale type to MATRIX, starting from a copy of the
 * current image matrix, and then edits that copy. Pinches scale it about the focus point within
 * fit scale to fit scale times MAX_SCALE, and drags translate it. After each change fixTranslation
 * clamps it before it is applied. mZoomed tells whether MATRIX mode is in use, and resetZoom
 * restores the remembered fitting type on a double tap or a new drawable.
 */
package com.bratavik.cmt.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView the user can zoom with two fingers (up to MAX_SCALE times the fitted size) and drag
 * while zoomed. A double tap goes back to the fitted image; a single tap is a click, passed to the
 * parent when this view has no click listener.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4.0f;

    /**
     * Working matrix, copied into the view with setImageMatrix after every change.
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * Scratch buffer for reading matrix entries.
     */
    private final float[] mValues = new float[9];
    private ScaleType mFitScaleType;
    /**
     * Horizontal scale of the fitted image when zooming began; it is the lowest scale a pinch can
     * reach.
     */
    private float mFitScale = 1.0f;
    private boolean mZoomed = false;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        super(context);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mGestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // A non-MATRIX type from a caller becomes the type to return to and ends the zoom.
        // startZoom sets MATRIX through super, so it never overwrites this.
        if (scaleType != ScaleType.MATRIX) {
            mFitScaleType = scaleType;
            mZoomed = false;
        }
        super.setScaleType(scaleType);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each new drawable starts fitted.
        resetZoom();
    }

    /**
     * Shows the whole image again with the scale type set by the caller.
     */
    private void resetZoom() {
        // Restoring the type runs only while zoomed; setScaleType also clears mZoomed.
        if (mZoomed && mFitScaleType != null) {
            setScaleType(mFitScaleType);
        }
        mZoomed = false;
    }

    /**
     * Switches to a matrix that draws the image exactly as the fitting scale type does, so zooming
     * starts from what is on screen.
     */
    private void startZoom() {
        if (!mZoomed) {
            mMatrix.set(getImageMatrix());
            mMatrix.getValues(mValues);
            // For example, a 1000 px wide image fitted into a 500 px view gives 0.5.
            mFitScale = mValues[Matrix.MSCALE_X];
            if (mFitScaleType == null) {
                mFitScaleType = getScaleType();
            }
            // super skips the override, so mFitScaleType keeps the fitting type.
            super.setScaleType(ScaleType.MATRIX);
            setImageMatrix(mMatrix);
            mZoomed = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a drawable, normal ImageView touch handling applies.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Consuming every event keeps the rest of the gesture coming to both detectors.
        return true;
    }

    /**
     * Keeps the image covering the view where it is larger than the view, and centred where it
     * is smaller.
     */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        // The drawable's intrinsic bounds, mapped through the matrix, give the image's on-screen
        // rectangle. The drawable is non-null here because onTouchEvent only feeds the detectors
        // when one is set.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        float dx = fixDelta(rect.left, rect.right, getWidth());
        float dy = fixDelta(rect.top, rect.bottom, getHeight());
        mMatrix.postTranslate(dx, dy);
    }

    /**
     * Returns the shift along one axis. A 300 px image starting at 50 in a 500 px view gets
     * (500-300)/2-50 = 50, so it is centred. An 800 px image starting at 20 gets -20. One spanning
     * -400 to 400 gets +100, bringing its far edge flush.
     */
    private static float fixDelta(float start, float end, float viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            startZoom();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mMatrix.getValues(mValues);
            float current = mValues[Matrix.MSCALE_X];
            float target = current * detector.getScaleFactor();
            // With a fit scale of 0.5 the range is 0.5 to 2.0. At a current scale of 1.8, a pinch
            // factor of 1.5 gives 2.7, which is clamped to 2.0, so the applied factor is 2.0/1.8.
            target = Math.max(mFitScale, Math.min(target, mFitScale * MAX_SCALE));
            float factor = target / current;
            // Scaling about the focus keeps the point under the fingers in place, before
            // fixTranslation adjusts it.
            mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            fixTranslation();
            setImageMatrix(mMatrix);
            return true;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down lets GestureDetector go on to report scrolls and taps.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Drags pan only while zoomed and not during a pinch, so finger movement in a pinch
            // does not also pan.
            if (mZoomed && !mScaleDetector.isInProgress()) {
                // Scroll distances are the previous position minus the current one, hence the
                // negation.
                mMatrix.postTranslate(-distanceX, -distanceY);
                fixTranslation();
                setImageMatrix(mMatrix);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            resetZoom();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // performClick returns false when this view has no click listener, and then the tap
            // goes to the parent.
            if (!performClick() && getParent() instanceof View) {
                ((View) getParent()).performClick();
            }
            return true;
        }
    }
}
