/*
 * Wraps a single DatePicker, centred horizontally, for use as dialog content. initDatePicker sets
 * the picker's date and hands it back, so the caller can read the chosen year, month and day.
 */
package com.bratavik.cmt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * 日期选择对话框的内容：居中的一个DatePicker(只选年月日)
 */
public class DatePickerView extends LinearLayout {

    private DatePicker mDatePicker;

    public DatePickerView(Context context) {
        this(context, null);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mDatePicker = new DatePicker(context);
        mDatePicker.setCalendarViewShown(false);
        addView(mDatePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 用指定的日期初始化选择器(null表示今天)
     * 
     * @return 选择器，用于读取选中的日期
     */
    public DatePicker initDatePicker(Calendar calendar) {
        Calendar c = calendar != null ? calendar : Calendar.getInstance();
        // Calendar.MONTH is zero-based, as DatePicker.init expects, so no shift is needed. Because
        // the listener is null, changes are not reported and are read from the returned picker
        // instead.
        mDatePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
        return mDatePicker;
    }
}
