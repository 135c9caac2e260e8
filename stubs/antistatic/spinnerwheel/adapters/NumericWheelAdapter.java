// Stand-in for android-spinnerwheel's NumericWheelAdapter: items minValue..maxValue, each shown as (value * unit) through the format.
package antistatic.spinnerwheel.adapters;

import android.content.Context;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {
    private final int mMinValue;
    private final int mMaxValue;
    private final String mFormat;
    private final int mUnit;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this(context, minValue, maxValue, format, 1);
    }

    /** Item i shows (minValue + i) * unit, e.g. 0..11 with unit 5 shows 0, 5, ..., 55. */
    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format, int unit) {
        super(context);
        mMinValue = minValue;
        mMaxValue = maxValue;
        mFormat = format;
        mUnit = unit;
    }

    @Override
    public int getItemsCount() {
        return Math.max(0, mMaxValue - mMinValue + 1);
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = (mMinValue + index) * mUnit;
        return mFormat != null ? String.format(mFormat, value) : Integer.toString(value);
    }
}
