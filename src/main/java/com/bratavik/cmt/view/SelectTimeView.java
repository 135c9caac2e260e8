/*
 * Shows a date, hour and minute picker built from four vertical wheels: a non-cyclic date wheel
 * over TimeUtils.getDateStrs(365), cyclic hour (0-23) and minute (0-59) wheels, and a
 * touch-blocked wheel of colons that only separates them. The constructor inflates and binds the
 * wheels, then fills the adapters and selects the first date with the current hour and minute, and
 * only then registers change listeners. Every wheel change, and every call to setOnSelectTime,
 * reports the full selection as a date string, an hour and a minute. Hour and minute equal the
 * wheel indices because both numeric ranges start at 0.
 */
package com.bratavik.cmt.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.bratavik.cmt.R;
import com.bratavik.cmt.util.ThemeManager;
import com.bratavik.cmt.util.TimeUtils;
import com.bratavik.cmt.util.Utility;

/**
 * 选择时间的View
 * 
 * 
 */
public class SelectTimeView extends LinearLayout {

    /**
     * Number of date entries requested from TimeUtils.getDateStrs; the date wheel's index range
     * comes from the array it returns.
     */
    public static final int MAX_DATE_VALUE = 365;
    public static final int HOUR_MIN_VALUE = 0;
    public static final int HOUR_MAX_VALUE = 23;
    public static final int MINUTE_MIN_VALUE = 0;
    public static final int MINUTE_MAX_VALUE = 59;

    private WheelVerticalView mDates;
    private WheelVerticalView mHours;
    private WheelVerticalView mMinutes;
    private WheelVerticalView mPoints;
    /**
     * Receives the selection; while null, wheel changes report nothing.
     */
    private onSelectTimeListener mOnSelectTimeListener;
    private Context mContext;
    /**
     * Labels of the date wheel: index i of mDates maps to mDateStrs[i], so this array must be the
     * one given to the date adapter.
     */
    private String mDateStrs[];
    private String mPointStrs[];

    public interface onSelectTimeListener {
        void selectDate(String date, int hour, int minuts);
    }

    /**
     * Besides storing the listener, reports the current selection at once, so the caller has a
     * value before any scroll.
     */
    public void setOnSelectTime(onSelectTimeListener selectTime) {
        mOnSelectTimeListener = selectTime;
        if (mOnSelectTimeListener != null) {
            mOnSelectTimeListener.selectDate(mDateStrs[mDates.getCurrentItem()],
                    mHours.getCurrentItem(), mMinutes.getCurrentItem());
        }
    }

    /**
     * A startTime of 0 leaves the wheels untouched. Otherwise the day is formatted with
     * TimeUtils.SDF_YMD and looked up among the date labels, and hour and minute are used directly
     * as indices, which works because both numeric adapters start at 0.
     */
    public void setSelectTime(long startTime) {
        if (startTime != 0) {
            mDates.setCurrentItem(getIndex(TimeUtils.getDate(TimeUtils.SDF_YMD, startTime)));
            mHours.setCurrentItem(TimeUtils.getHour(startTime));
            mMinutes.setCurrentItem(TimeUtils.getMinutes(startTime));
        }
    }

    /**
     * Linear search for an exact label match; a date that is not among the labels yields 0, the
     * first date.
     */
    private int getIndex(String date) {
        int index = 0;
        for (int i = 0; i < mDateStrs.length; i++) {
            if (mDateStrs[i].equals(date)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public SelectTimeView(Context context) {
        this(context, null);
    }

    /**
     * Order matters: initView creates the wheels and mPointStrs that initData reads, and
     * addListener runs last, so the initial setCurrentItem calls in initData happen before any
     * listener is attached.
     */
    public SelectTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
        initData(context);
        addListener();
    }

    private void addListener() {
        // Each listener takes newValue for the wheel that changed and getCurrentItem for the other
        // two.
        mDates.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                if (mOnSelectTimeListener != null) {
                    mOnSelectTimeListener.selectDate(mDateStrs[newValue], mHours.getCurrentItem(),
                            mMinutes.getCurrentItem());
                }
            }
        });

        mHours.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                if (mOnSelectTimeListener != null) {
                    mOnSelectTimeListener.selectDate(mDateStrs[mDates.getCurrentItem()], newValue,
                            mMinutes.getCurrentItem());
                }
            }
        });

        mMinutes.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                if (mOnSelectTimeListener != null) {
                    mOnSelectTimeListener.selectDate(mDateStrs[mDates.getCurrentItem()],
                            mHours.getCurrentItem(), newValue);
                }
            }
        });

    }

    private void initView(Context context) {
        inflate(context, R.layout.view_select_time, this);
        mDates = (WheelVerticalView) findViewById(R.id.date);
        mHours = (WheelVerticalView) findViewById(R.id.hour);
        mMinutes = (WheelVerticalView) findViewById(R.id.min);
        mPoints = (WheelVerticalView) findViewById(R.id.point);

        // Only the date wheel stops at its ends; hours and minutes wrap, so scrolling past 23
        // returns to 0.
        mDates.setCyclic(false);
        mHours.setCyclic(true);
        mMinutes.setCyclic(true);
        mPoints.setCyclic(true);

        mDates.setShowItems(5);
        mHours.setShowItems(5);
        mMinutes.setShowItems(5);
        mPoints.setShowItems(5);

        // Consuming every touch keeps the separator wheel from being scrolled.
        mPoints.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mPointStrs = new String[23];
        for (int i = 0; i < 23; i++) {
            mPointStrs[i] = ":";
        }

    }

    /**
     * 各个轮子数据设置
     * 
     * @param context
     */
    private void initData(Context context) {
        mDateStrs = TimeUtils.getDateStrs(MAX_DATE_VALUE);
        ArrayWheelAdapter dateAdapter = new ArrayWheelAdapter(context, mDateStrs);
        ArrayWheelAdapter pointAdapter = new ArrayWheelAdapter(context, mPointStrs);
        // Both numeric adapters format their values with the R.string.double_data pattern.
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(context, HOUR_MIN_VALUE,
                HOUR_MAX_VALUE, getResources().getString(R.string.double_data));
        NumericWheelAdapter monuteAdapter = new NumericWheelAdapter(context, MINUTE_MIN_VALUE,
                MINUTE_MAX_VALUE, getResources().getString(R.string.double_data));
        // The day or night theme picks the text color; all four adapters share the same font, size
        // and 10 dp item padding.
        boolean isDay = ThemeManager.getInstance(context).isDayModel();

        dateAdapter.setTextColor(getResources().getColor(isDay ? R.color.c2_d : R.color.c2_n));
        dateAdapter.setTextTypeface(Typeface.DEFAULT);
        dateAdapter.setTextSize(20);
        dateAdapter.setItemPadding(Utility.dip2px(context, 10));

        hourAdapter.setTextColor(getResources().getColor(isDay ? R.color.c2_d : R.color.c2_n));
        hourAdapter.setTextTypeface(Typeface.DEFAULT);
        hourAdapter.setTextSize(20);
        hourAdapter.setItemPadding(Utility.dip2px(context, 10));

        monuteAdapter.setTextColor(getResources().getColor(isDay ? R.color.c2_d : R.color.c2_n));
        monuteAdapter.setTextTypeface(Typeface.DEFAULT);
        monuteAdapter.setTextSize(20);
        monuteAdapter.setItemPadding(Utility.dip2px(context, 10));

        pointAdapter.setTextColor(getResources().getColor(isDay ? R.color.c2_d : R.color.c2_n));
        pointAdapter.setTextTypeface(Typeface.DEFAULT);
        pointAdapter.setTextSize(20);
        pointAdapter.setItemPadding(Utility.dip2px(context, 10));

        mPoints.setViewAdapter(pointAdapter);

        mDates.setViewAdapter(dateAdapter);
        mHours.setViewAdapter(hourAdapter);
        mMinutes.setViewAdapter(monuteAdapter);

        mDates.setCurrentItem(0);
        mHours.setCurrentItem(TimeUtils.getHour(System.currentTimeMillis()));
        mMinutes.setCurrentItem(TimeUtils.getMinutes(System.currentTimeMillis()));

    }
}
