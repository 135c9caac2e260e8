/*
 * Sets a view's matrix on each frame. The angle is interpolated between the two degrees, and a
 * Camera turns the view about the Y axis at the given depth. The resulting matrix is then shifted
 * so that the turn happens about the chosen centre.
 */
package com.bratavik.cmt.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about the vertical axis through (centerX, centerY), from one angle to another, with
 * the view pushed depthZ away from the viewer, so that it looks like a page turning in 3D.
 */
public class Rotate3D extends Animation {

    private final float mFromDegree;
    private final float mToDegree;
    private final float mDepthZ;
    private final float mCenterX;
    private final float mCenterY;
    private Camera mCamera;

    public Rotate3D(float fromDegree, float toDegree, float depthZ, float centerX, float centerY) {
        mFromDegree = fromDegree;
        mToDegree = toDegree;
        mDepthZ = depthZ;
        mCenterX = centerX;
        mCenterY = centerY;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The Camera is made here rather than in the constructor, because the animation framework
        // calls initialize before applyTransformation.
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The interpolation is linear: from 0 to 90 degrees at time 0.5 gives 45.
        float degree = mFromDegree + (mToDegree - mFromDegree) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        // save and restore keep each frame's translation and rotation from piling up on the
        // Camera.
        mCamera.save();
        mCamera.translate(0.0f, 0.0f, mDepthZ);
        mCamera.rotateY(degree);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        // Rotate about the given centre instead of the view's top left corner.
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
