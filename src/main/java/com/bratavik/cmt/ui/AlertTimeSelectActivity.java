/*
 * Lets the user turn one of three reminder kinds (1 start, 2 delay, 3 task, taken from the "type"
 * extra and defaulting to 1) on or off and pick its lead time on an hour wheel and a five-minute
 * wheel. onCreate builds the wheels, and initView loads the saved switch state and time from the
 * "cmt_prefs" preferences under keys that TaskAlarmManager derives from the type. Nothing is saved
 * until the left title button is pressed. That press writes the switch and time, asks
 * TaskAlarmManager to reschedule or cancel that type's alerts, records statistics events and
 * finishes.
 */
package com.bratavik.cmt.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.bratavik.cmt.R;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.util.TaskAlarmManager;
import com.bratavik.cmt.util.ThemeManager;
import com.bratavik.cmt.util.UmengUtils;
import com.bratavik.cmt.util.Utility;

import java.util.HashMap;

/**
 * Description : 提醒时间设置界面
 */
public class AlertTimeSelectActivity extends BaseActivity {

    private static final String TAG = "AlertTimeSelectActivity";

    public static final String EXTRA_STR_TYPE = "type";
    public static final String EXTRA_STR_TASK_ID = "task_id";

    /**
     * The hour wheel holds items 0 to 3, so a reminder can be set at most 3 h 55 min ahead.
     */
    public static final int HOUR_MIN_VALUE = 0;
    public static final int HOUR_MAX_VALUE = 3;

    public static final int MINUTE_MIN_VALUE = 0;
    /**
     * Minute wheel items run 0 to 11 and each is multiplied by MINUTE_UNIT, giving 0, 5, …, 55
     * minutes.
     */
    public static final int MINUTE_MAX_VALUE = 11;
    public static final int MINUTE_UNIT = 5;

    /**
     * This is 1, 2 or 3, and it selects the preference keys, the titles and the statistics events
     * used throughout.
     */
    private int mAlertType;
    private CheckBox mAlertSwitch;
    private LinearLayout mTimeSelectContainer;
    private TextView mSwitchText;
    private TextView mAlertTypeText;
    private AbstractWheel mHours;
    private AbstractWheel mMinutes;

    @Override
    protected ActionBarActivity getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_time_select);

        mAlertType = getIntent().getIntExtra(EXTRA_STR_TYPE, 1);

        // The right title button has no action here, so it is disabled.
        setTitleRightBtnEnable(false);

        mAlertTypeText = (TextView)findViewById(R.id.alert_type_title);
        mAlertSwitch = (CheckBox) findViewById(R.id.alert_switch);
        mSwitchText = (TextView)findViewById(R.id.switch_remind_text);
        mTimeSelectContainer = (LinearLayout) findViewById(R.id.time_select_container);

        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, HOUR_MIN_VALUE, HOUR_MAX_VALUE, getResources().getString(R.string.hour_label));
        NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(this, MINUTE_MIN_VALUE, MINUTE_MAX_VALUE, getResources().getString(R.string.minute_label), MINUTE_UNIT);

        boolean isDay = ThemeManager.getInstance(this).isDayModel();
        hourAdapter.setTextColor(getResources().getColor(isDay ? R.color.c2_d : R.color.c2_n));
        hourAdapter.setTextTypeface(Typeface.DEFAULT);
        hourAdapter.setTextSize(20);
        hourAdapter.setItemPadding(Utility.dip2px(this, 10));

        minuteAdapter.setTextColor(getResources().getColor(isDay ? R.color.c2_d : R.color.c2_n));
        minuteAdapter.setTextTypeface(Typeface.DEFAULT);
        minuteAdapter.setTextSize(20);
        minuteAdapter.setItemPadding(Utility.dip2px(this, 10));

        mHours = (AbstractWheel)findViewById(R.id.hour);
        mHours.setViewAdapter(hourAdapter);
        mHours.setCyclic(true);

        mMinutes = (AbstractWheel)findViewById(R.id.mins);
        mMinutes.setViewAdapter(minuteAdapter);
        mMinutes.setCyclic(true);
        // 提醒已持续 与 提醒已超时 共用一份数据
        String titleText = getResources().getString(mAlertType == 3 ? R.string.interval : R.string.beyond);
        // A range of 0 to 0 gives this wheel a single item, so it only shows the label, styled to
        // match the hour and minute wheels beside it.
        NumericWheelAdapter titleAdapter = new NumericWheelAdapter(this, 0, 0, titleText);
        titleAdapter.setTextColor(getResources().getColor(isDay ? R.color.c2_d : R.color.c2_n));
        titleAdapter.setTextTypeface(Typeface.DEFAULT);
        titleAdapter.setTextSize(20);
        titleAdapter.setItemPadding(Utility.dip2px(this, 10));
        AbstractWheel title = (AbstractWheel)findViewById(R.id.alert_type_title_label);
        title.setViewAdapter(titleAdapter);
        // The wheel is not cyclic, so the single label item cannot scroll around.
        title.setCyclic(false);
        initView();
        setTitleName();
    }

    private void initView() {
        mAlertTypeText.setText(getRemindText(mAlertType));
        // The switch defaults to off when no preference exists, so the time picker starts hidden
        // for a reminder that was never configured.
        mAlertSwitch.setChecked(PrefUtils.getBooleanPreferences(this, "cmt_prefs", TaskAlarmManager.getRemindSwitchKey(mAlertType), false));
        if (mAlertType == 3) {
            // Type 3 repeats, so it gets its own "on" wording. The other types share the plain
            // one.
            mSwitchText.setText(getResources().getString(mAlertSwitch.isChecked() ? R.string.alert_switch_off : R.string.alert_switch_on_repeat));
        } else {
            mSwitchText.setText(getResources().getString(mAlertSwitch.isChecked() ? R.string.alert_switch_off : R.string.alert_switch_on));
        }
        mTimeSelectContainer.setVisibility(mAlertSwitch.isChecked() ? View.VISIBLE : View.GONE);
        // The listener rebuilds the same text as above and shows the picker only while the switch
        // is checked. It changes only the view, and preferences are written later in
        // titleLeftBtnOnClick.
        mAlertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mAlertType == 3) {
                    mSwitchText.setText(getResources().getString(mAlertSwitch.isChecked() ? R.string.alert_switch_off : R.string.alert_switch_on_repeat));
                } else {
                    mSwitchText.setText(getResources().getString(mAlertSwitch.isChecked() ? R.string.alert_switch_off : R.string.alert_switch_on));
                }
                mTimeSelectContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // The stored value is in milliseconds and defaults to 0, which puts both wheels at 0.
        // Example: 5,100,000 ms is 85 minutes, giving hour 1 and minute 25.
        long time = PrefUtils.getLongPreferences(this, "cmt_prefs", TaskAlarmManager.getRemindTimeKey(mAlertType), 0L);
        int hour = (int) time / 1000 / 60 / 60;
        int minute = (int) time / 1000 / 60 % 60;
        mHours.setCurrentItem(hour);
        // Minutes become a wheel index by dividing by 5. Example: 25 gives item 5, and a stored
        // value that is not a multiple of 5 rounds down.
        mMinutes.setCurrentItem(minute / MINUTE_UNIT);
    }
    @Override
    protected String getCurrentTitleName() {
        return getRemindText(mAlertType);
    }

    /**
     * Returns null for any type other than 1, 2 or 3.
     */
    private String getRemindText(int type) {
        String result = null;
        switch (type) {
            case 1:
                result = getResources().getString(R.string.start_alert);
                break;
            case 2:
                result = getResources().getString(R.string.delay_alert);
                break;
            case 3:
                result = getResources().getString(R.string.task_alert);
                break;
        }
        return result;
    }

    @Override
    protected void titleRightBtnOnClick() {
    }

    /**
     * Pressing back in the title bar is what saves the screen's state. The switch preference is
     * written first so TaskAlarmManager sees the new state when it reschedules or cancels.
     */
    @Override
    protected void titleLeftBtnOnClick() {
        boolean isOn = mAlertSwitch.isChecked();
        PrefUtils.setBooleanPreferences(this, "cmt_prefs", TaskAlarmManager.getRemindSwitchKey(mAlertType), isOn);
        if (isOn) {
            int hour = mHours.getCurrentItem();
            int minute = mMinutes.getCurrentItem() * MINUTE_UNIT;
            // Example: hour item 1 and minute item 5 give (60 + 25) * 60 * 1000 = 5,100,000 ms,
            // the same value initView decodes.
            long alertTimeInMillis = (hour * 60 + minute) * 60 * 1000;
            // For the repeating task reminder, a zero interval turns the switch back off and
            // cancels its alerts instead of storing 0. Types 1 and 2 accept a zero lead time.
            if (mAlertType == 3 && alertTimeInMillis == 0) {
                PrefUtils.setBooleanPreferences(this, "cmt_prefs", TaskAlarmManager.getRemindSwitchKey(mAlertType), false);
                TaskAlarmManager.cancelAllAlert(this, mAlertType, mOrmDBHelper);
                sendUmengMsg(false, 0);
            } else {
                PrefUtils.setLongPreferences(this, "cmt_prefs", TaskAlarmManager.getRemindTimeKey(mAlertType), alertTimeInMillis);
                TaskAlarmManager.updateTaskAlert(this, mAlertType, mOrmDBHelper);
                sendUmengMsg(true, alertTimeInMillis);
            }
        } else {
            TaskAlarmManager.cancelAllAlert(this, mAlertType, mOrmDBHelper);
            sendUmengMsg(false, 0);
        }
        finish();
    }

    /**
     * Turning a reminder on sends two events, the switch state and the formatted time. Turning it
     * off sends only the switch event, with "false" under the same event name. Any type outside 1
     * to 3 sends nothing.
     */
    private void sendUmengMsg(boolean open, long time) {
        if (open) {
            HashMap<String, String> switchMap = new HashMap<String, String>();
            HashMap<String, String> timeMap = new HashMap<String, String>();
            switch (mAlertType) {
                case 1:
                    switchMap.put("start_remind", "true");
                    timeMap.put("start_time", getTimeString(time));
                    UmengUtils.eventStatistics(this, "turn_on_depart_remind", switchMap);
                    UmengUtils.eventStatistics(this, "depart_remind_time", timeMap);
                    break;
                case 2:
                    switchMap.put("delay_remind", "true");
                    timeMap.put("delay_time", getTimeString(time));
                    UmengUtils.eventStatistics(this, "turn_on_delay_remind", switchMap);
                    UmengUtils.eventStatistics(this, "delay_remind_time", timeMap);
                    break;
                case 3:
                    switchMap.put("task_remind", "true");
                    timeMap.put("task_time", getTimeString(time));
                    UmengUtils.eventStatistics(this, "turn_on_task_remind", switchMap);
                    UmengUtils.eventStatistics(this, "task_remind_time", timeMap);
                    break;
            }
        } else {
            HashMap<String, String> switchMap = new HashMap<String, String>();
            switch (mAlertType) {
                case 1:
                    switchMap.put("start_remind", "false");
                    UmengUtils.eventStatistics(this, "turn_on_depart_remind", switchMap);
                    break;
                case 2:
                    switchMap.put("delay_remind", "false");
                    UmengUtils.eventStatistics(this, "turn_on_delay_remind", switchMap);
                    break;
                case 3:
                    switchMap.put("task_remind", "false");
                    UmengUtils.eventStatistics(this, "turn_on_task_remind", switchMap);
                    break;
            }
        }
    }

    /**
     * Formats milliseconds for statistics. Example: 5,100,000 ms gives the hour_label string
     * formatted with 1 followed by "25" and the minute string. 1,800,000 ms gives "30" plus the
     * minute string. 0 gives "0" plus the minute string.
     */
    private String getTimeString(long time) {
        String timeString = "";

        int totalMinute =  (int) (time / 1000 / 60);
        int minute = totalMinute % 60;
        int hour = totalMinute / 60;

        if (hour > 0) {
            timeString = getResources().getString(R.string.hour_label, hour);
        } else if (minute == 0) {
            timeString = minute + getResources().getString(R.string.minute);
        }
        if (minute > 0) {
            timeString = timeString + minute + getResources().getString(R.string.minute);
        }

        return timeString;
    }
}
