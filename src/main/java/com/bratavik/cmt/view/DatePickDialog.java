/*
 * A CustomAlertDialog whose content is a DatePickerView set from a Calendar. When the right button
 * is clicked, the chosen day is passed to the listener as seconds at local midnight.
 */
package com.bratavik.cmt.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * Date selector dialog
 */
public class DatePickDialog extends CustomAlertDialog {
    private DatePicker mDatePicker;

    public interface OnTimeSelectedListener {
        public void onTimeSelected(long time);
    }

    public DatePickDialog(Context context) {
        super(context);
    }

    /**
     * construct a datepicker dialog
     * 
     * @param context 上下文
     * @param calendar Date描画需要的选择的时间
     * @param listener 时间选中监听者
     */
    public DatePickDialog(Context context, Calendar calendar,
            final OnTimeSelectedListener listener) {
        // Builds the base dialog first, so the content area and buttons exist before the picker is
        // added.
        this(context);

        DatePickerView contentView = new DatePickerView(context);
        // Only this constructor sets mDatePicker, and getTimeInMilsec needs it.
        mDatePicker = contentView.initDatePicker(calendar);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(layoutParams);
        this.setMessageContentView(contentView);
        setTitleVisibility(View.VISIBLE);
        setTitle("");
        this.setOnRightListener(new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener must not be null. It runs before the dialog cancels, because the
                // base onClick calls it first.
                listener.onTimeSelected(getTimeInMilsec());
            }
        });
    }

    public long getTimeInMilsec() {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so the result is midnight of the picked day in the
        // default time zone. DatePicker months are 0-based, as Calendar expects.
        calendar.clear();
        calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(),
                mDatePicker.getDayOfMonth());
        // Despite the name, this returns seconds; for example, 86,400,000 ms becomes 86,400.
        return calendar.getTimeInMillis() / 1000;
    }

}
