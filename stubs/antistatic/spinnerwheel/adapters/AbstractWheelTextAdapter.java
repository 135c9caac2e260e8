// Stand-in for android-spinnerwheel's AbstractWheelTextAdapter: the items of a wheel as text, with the text style the wheel draws them in.
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

public abstract class AbstractWheelTextAdapter {
    private final Context mContext;
    private int mTextColor = Color.BLACK;
    private Typeface mTextTypeface = Typeface.DEFAULT;
    private int mTextSize = 18;
    private int mItemPadding;

    protected AbstractWheelTextAdapter(Context context) {
        mContext = context;
    }

    public abstract int getItemsCount();

    /** The text of the item, or null for an index out of range. */
    public abstract CharSequence getItemText(int index);

    protected Context getContext() {
        return mContext;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    public Typeface getTextTypeface() {
        return mTextTypeface;
    }

    public void setTextTypeface(Typeface typeface) {
        mTextTypeface = typeface;
    }

    /** Text size in sp. */
    public int getTextSize() {
        return mTextSize;
    }

    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    /** Padding above and below each item, in pixels. */
    public int getItemPadding() {
        return mItemPadding;
    }

    public void setItemPadding(int itemPadding) {
        mItemPadding = itemPadding;
    }
}
