package com.bratavik.cmt.details;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.bratavik.cmt.AppTestBase;
import com.bratavik.cmt.R;
import com.bratavik.cmt.ui.AlertTimeSelectActivity;
import com.bratavik.cmt.ui.PersonalMainActivity;
import com.bratavik.cmt.ui.SettingActivity;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.util.Utility;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import antistatic.spinnerwheel.AbstractWheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReminderTest extends AppTestBase {

    /** From the main screen's "mine" tab: settings, then the reminder row with this id. */
    private AlertTimeSelectActivity openReminder(int rowId) throws Exception {
        PersonalMainActivity main = launch(logIn());
        ((RadioGroup) main.findViewById(R.id.radio_btn_group)).check(R.id.radio_mine);
        main.findViewById(R.id.setting).performClick();
        SettingActivity settings = launch(nextStarted("the settings screen"));
        settings.findViewById(rowId).performClick();
        return launch(nextStarted("the reminder screen"));
    }

    @Test
    public void anIntervalReminderSetOnItsScreenRepeatsAtThatInterval() throws Exception {
        AlertTimeSelectActivity select = openReminder(R.id.task_alert);
        ((CheckBox) select.findViewById(R.id.alert_switch)).setChecked(true);
        ((AbstractWheel) select.findViewById(R.id.hour)).setCurrentItem(1);
        ((AbstractWheel) select.findViewById(R.id.mins)).setCurrentItem(6);
        long before = System.currentTimeMillis();
        select.findViewById(R.id.title_left_btn).performClick();

        Application app = RuntimeEnvironment.getApplication();
        String uid = Utility.getUserId();
        assertTrue(PrefUtils.getBooleanPreferences(app, "cmt_prefs", uid + "task_remind", false));
        assertEquals(90 * 60000L, PrefUtils.getLongPreferences(app, "cmt_prefs", uid + "task_time", 0L));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(90 * 60000L, alarm.getIntervalMs());
        assertTrue(alarm.getTriggerAtMs() >= before + 90 * 60000L);
        assertTrue(select.isFinishing());
    }
}
