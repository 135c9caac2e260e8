/*
 * Collects a handwritten signature on a white drawing view. When the title bar's right button is
 * pressed, it saves the drawing as a JPEG and returns the file's path. Strokes are built up in one
 * Path by SignPadView's touch handling. getSignBitmap draws that same Path again onto a new
 * bitmap, so the saved image matches the screen but without the view's background. The left button
 * cancels with no result.
 */
package com.bratavik.cmt.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bratavik.cmt.R;
import com.bratavik.cmt.util.FileUtils;
import com.bratavik.cmt.util.Utility;

/**
 * 手写签名：在白色画板上签字，确认后保存为图片，返回图片路径("result_file_path")
 */
public class SignActivity extends BaseActivity {

    /**
     * 返回的签名图片路径
     */
    public static final String RESULT_FILE_PATH = "result_file_path";

    private SignPadView mSignPad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSignPad = new SignPadView(this);
        setContentView(mSignPad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The right button, which saves, is shown and labelled here because the base bar does not
        // set it up for this page.
        setTitleRightBtnText(getString(R.string.confirm));
        setRightBtnVisibility(View.VISIBLE);
    }

    @Override
    protected String getCurrentTitleName() {
        return getString(R.string.sign);
    }

    @Override
    protected void titleLeftBtnOnClick() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void titleRightBtnOnClick() {
        // A single tap already counts as a signature, because ACTION_UP marks the pad as not
        // empty.
        if (mSignPad.isEmpty()) {
            // The toast reuses the page title text as its prompt.
            Utility.showToast(this, R.string.sign);
            return;
        }
        // The millisecond timestamp in the name gives each save its own file instead of
        // overwriting the last one.
        String path = FileUtils.saveBitmap(this, mSignPad.getSignBitmap(),
                "sign_" + System.currentTimeMillis() + ".jpg");
        // If saving fails, the page stays open so the user can try again.
        if (path == null) {
            Utility.showToast(this, R.string.submit_fail);
            return;
        }
        Intent data = new Intent();
        data.putExtra(RESULT_FILE_PATH, path);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected ActionBarActivity getContext() {
        return this;
    }

    /**
     * 签名画板：跟随手指画线
     */
    private static class SignPadView extends View {

        /**
         * Holds every stroke drawn so far. Nothing in this class ever clears it.
         */
        private final Path mPath = new Path();

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private float mLastX;

        private float mLastY;

        private boolean mIsEmpty = true;

        public SignPadView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            // Six density-independent pixels. At density 2.0 the line is 12 px wide.
            mPaint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(mPath, mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // moveTo begins a new sub-path, so separate strokes are not joined by a line.
                    mPath.moveTo(x, y);
                    mLastX = x;
                    mLastY = y;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // The previous touch point is the control point and the midpoint is the end.
                    // For example, with the last point at (0,0) and the finger at (10,4), the
                    // curve ends at (5,2), which smooths out jagged moves.
                    mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                    mLastX = x;
                    mLastY = y;
                    mIsEmpty = false;
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                    // Extends the stroke to the exact lift point, because the last quadTo stopped
                    // at a midpoint.
                    mPath.lineTo(x, y);
                    mIsEmpty = false;
                    invalidate();
                    return true;
                default:
                    // Other actions, such as cancel or extra pointers, go to the default handling
                    // and add nothing to the path.
                    return super.onTouchEvent(event);
            }
        }

        boolean isEmpty() {
            return mIsEmpty;
        }

        /**
         * @return 白底黑字的签名图片
         */
        Bitmap getSignBitmap() {
            // A view not yet laid out reports 0 size, and createBitmap refuses 0, so each side is
            // kept at least 1.
            int width = Math.max(1, getWidth());
            int height = Math.max(1, getHeight());
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The view's background is not part of this canvas, so the white is painted explicitly
            // before the strokes.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(mPath, mPaint);
            return bitmap;
        }
    }
}
