/*
 * Drives the reminder settings from the mine tab and checks what they store and schedule. The
 * start reminder saves a switch and a lead time in the app prefs, and it sets one alarm ahead of
 * the task's start; that alarm's notice opens the task. The interval reminder sets a repeating
 * alarm, and switching either reminder off leaves no alarm. openReminder needs main, which
 * openMain sets. save always leaves through the back button, and the tests read prefs and alarms
 * only after that.
 */
package com.bratavik.cmt.details;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.bratavik.cmt.R;
import com.bratavik.cmt.ui.AlertTimeSelectActivity;
import com.bratavik.cmt.ui.CurrentTaskActivity;
import com.bratavik.cmt.ui.SettingActivity;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.util.Utility;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.Map;

import antistatic.spinnerwheel.AbstractWheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReminderTest extends DetailsTestBase {

    /**
     * The run's application, used for the prefs, the alarm shadow and the notification shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** From the main screen's "mine" tab: settings, then the reminder row with this id. */
    private AlertTimeSelectActivity openReminder(int rowId) throws Exception {
        ((RadioGroup) main.findViewById(R.id.radio_btn_group)).check(R.id.radio_mine);
        main.findViewById(R.id.setting).performClick();
        SettingActivity settings = launch(nextStarted("the settings screen"));
        settings.findViewById(rowId).performClick();
        return launch(nextStarted("the reminder screen"));
    }

    /** Turns the reminder on or off with this time on the wheels and leaves through the back button. */
    private void save(AlertTimeSelectActivity select, boolean on, int hours, int minuteSteps) {
        ((CheckBox) select.findViewById(R.id.alert_switch)).setChecked(on);
        ((AbstractWheel) select.findViewById(R.id.hour)).setCurrentItem(hours);
        ((AbstractWheel) select.findViewById(R.id.mins)).setCurrentItem(minuteSteps);
        // Back is the only way the tests leave the screen; the assert makes sure the tap really
        // finished it.
        select.findViewById(R.id.title_left_btn).performClick();
        assertTrue(select.isFinishing());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void aStartReminderAlarmsBeforeTheTaskAndItsNoticeOpensTheTask() throws Exception {
        // The start is cut to whole milliseconds of a second and set two hours ahead. Start minus
        // the 30-minute lead is then still 90 minutes in the future, and it is compared exactly
        // with the trigger time.
        long start = System.currentTimeMillis() / 1000 * 1000 + 2 * 3600000L;
        String taskId = (String) addTask(1000, start).get("taskid");
        openMain(taskId);
        // Zero hours and six steps on the minute wheel give the 30-minute lead asserted below, so
        // each step is five minutes.
        save(openReminder(R.id.start_alert), true, 0, 6);

        // Pref keys are prefixed with the user id, so the reminder settings are kept per user.
        String uid = Utility.getUserId();
        assertTrue(PrefUtils.getBooleanPreferences(app, "cmt_prefs", uid + "start_remind", false));
        assertEquals(30 * 60000L, PrefUtils.getLongPreferences(app, "cmt_prefs", uid + "start_time", 0L));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(start - 30 * 60000L, scheduled.get(0).getTriggerAtMs());

        // Sending the pending intent by hand stands for the alarm going off; the notice may be
        // posted later, hence the wait.
        scheduled.get(0).operation.send();
        waitFor("the notice", () -> !shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(CurrentTaskActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(taskId, open.getStringExtra("KeyTaskId"));
        // The task screen launched from the notice's intent must stay open.
        assertTrue(!((CurrentTaskActivity) launch(open)).isFinishing());
    }

    @Test
    public void switchingTheStartReminderOffCancelsTheAlarmOfAnAcceptedTask() throws Exception {
        // The start is two hours ahead, so the 30-minute alarm still falls in the future.
        String taskId = (String) addTask(1000, System.currentTimeMillis() + 2 * 3600000L).get("taskid");
        openMain(taskId);
        save(openReminder(R.id.start_alert), true, 0, 6);
        assertEquals(1, alarms().getScheduledAlarms().size());

        // A second trip through the same screen with the switch off must remove the alarm set by
        // the first.
        save(openReminder(R.id.start_alert), false, 0, 6);
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void anIntervalReminderRepeatsAtItsIntervalAndSwitchingOffCancelsIt() throws Exception {
        Map<String, Object> task = addTask(2000, System.currentTimeMillis() - 3600000L);
        openMain((String) task.get("taskid"));
        // Taken before saving: a trigger at least 90 minutes after this shows the first ring comes
        // a full interval after the save.
        long before = System.currentTimeMillis();
        // One hour plus six five-minute steps: 60 + 30 = 90 minutes, the interval asserted below.
        save(openReminder(R.id.task_alert), true, 1, 6);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(90 * 60000L, alarm.getIntervalMs());
        assertTrue(alarm.getTriggerAtMs() >= before + 90 * 60000L);

        save(openReminder(R.id.task_alert), false, 1, 6);
        assertEquals(0, alarms().getScheduledAlarms().size());
    }
}
