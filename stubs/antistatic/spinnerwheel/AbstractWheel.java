// Stand-in for android-spinnerwheel's AbstractWheel: a view that shows its adapter's items around the current one and changes the current item by calls or drags, telling its listeners.
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

public abstract class AbstractWheel extends View {
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AbstractWheelTextAdapter mAdapter;
    private int mCurrentItem;
    private boolean mCyclic;
    private int mShowItems = 5;
    private float mDownY;
    private int mDragSteps;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        mAdapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    /** How many items are shown at once (the current one in the middle). */
    public void setShowItems(int count) {
        mShowItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Makes index the current item and tells the listeners when it changed. A cyclic wheel wraps
     * an index out of range; any other wheel ignores it, as it ignores calls without items.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!mCyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    private int getItemsCount() {
        return mAdapter != null ? mAdapter.getItemsCount() : 0;
    }

    /** Moves by delta items, wrapping on a cyclic wheel and stopping at the ends otherwise. */
    private void moveBy(int delta) {
        int count = getItemsCount();
        if (count == 0 || delta == 0) {
            return;
        }
        int target = mCurrentItem + delta;
        if (!mCyclic) {
            target = Math.max(0, Math.min(count - 1, target));
        }
        setCurrentItem(target);
    }

    private void applyTextStyle() {
        if (mAdapter == null) {
            return;
        }
        mPaint.setColor(mAdapter.getTextColor());
        mPaint.setTypeface(mAdapter.getTextTypeface());
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mAdapter.getTextSize(),
                getResources().getDisplayMetrics()));
    }

    private int getItemHeight() {
        applyTextStyle();
        int padding = mAdapter != null ? mAdapter.getItemPadding() : 0;
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        return Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent) + 2 * padding);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        applyTextStyle();
        int width = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            CharSequence text = mAdapter.getItemText(i);
            if (text != null) {
                width = Math.max(width, (int) Math.ceil(mPaint.measureText(text.toString())));
            }
        }
        int padding = mAdapter != null ? mAdapter.getItemPadding() : 0;
        width += 2 * padding + getPaddingLeft() + getPaddingRight();
        int height = getItemHeight() * mShowItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int itemHeight = getItemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        float baselineOffset = -(metrics.ascent + metrics.descent) / 2f;
        int half = mShowItems / 2;
        int baseAlpha = mPaint.getAlpha();
        for (int k = -half; k <= half; k++) {
            int index = mCurrentItem + k;
            if (mCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            CharSequence text = mAdapter.getItemText(index);
            if (text == null) {
                continue;
            }
            mPaint.setAlpha(k == 0 ? baseAlpha : baseAlpha / 3);
            canvas.drawText(text.toString(), centerX, centerY + k * itemHeight + baselineOffset, mPaint);
        }
        mPaint.setAlpha(baseAlpha);
    }

    /** Dragging up by one item height shows the next item, dragging down the previous one. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A drag moves the current item in whole steps each time the finger passes one item
        // height, with no fling and no animated settling. The library's wheel scrolls smoothly,
        // flings, and then settles on an item.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = event.getY();
            mDragSteps = 0;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        case MotionEvent.ACTION_MOVE: {
            int steps = (int) ((mDownY - event.getY()) / getItemHeight());
            moveBy(steps - mDragSteps);
            mDragSteps = steps;
            return true;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
            return true;
        default:
            return true;
        }
    }
}
