/*
 * Robolectric tests of the settings screen opened from the Mine tab. One test checks that turning
 * the task map off and toggling nearby events changes which buttons the task list tab shows once
 * the main screen resumes. Another checks that clearing history deletes only tasks older than
 * thirty days from the ORMLite task table. The third checks that the screen shows the package's
 * versionName and that the templates row opens EventTempletActivity.
 */
package com.bratavik.cmt.ui.account;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.ui.EventTempletActivity;
import com.bratavik.cmt.ui.SettingActivity;
import com.bratavik.cmt.ui.fragments.TaskListFragment;
import com.bratavik.cmt.util.EntityManager;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingTest extends AccountTestBase {

    @Test
    public void mapModeAndNearbyEventsAreStoredWhereTheTaskListReadsThem() throws Exception {
        SettingActivity setting = openRow(openMineTab(false), R.id.setting);
        setting.findViewById(R.id.task_map).performClick();
        // Picks the first entry of the map-mode dialog, which the next line expects the row to
        // show as the "closed" string.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.event_elements)).performItemClick(0);
        assertEquals(setting.getString(R.string.closed), ((TextView) setting.findViewById(R.id.task_map_type)).getText().toString());
        setting.findViewById(R.id.setting_nearby_event).performClick();

        // Pausing and resuming the main screen lets the task list read the stored settings again
        // before its views are checked.
        main.pause().resume();
        View tasks = tab(TaskListFragment.class);
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.main_title_name).getVisibility());
        assertEquals(View.GONE, tasks.findViewById(R.id.task_map_btn).getVisibility());
        assertEquals(View.GONE, tasks.findViewById(R.id.task_around_img_btn).getVisibility());
    }

    @Test
    public void clearingHistoryDropsOnlyTasksOlderThanThirtyDays() throws Exception {
        SettingActivity setting = openRow(openMineTab(false), R.id.setting);
        RuntimeExceptionDao<TaskInfo, Long> tasks = OpenHelperManager.getHelper(setting, OrmDBHelper.class)
                .getRuntimeExceptionDao(TaskInfo.class);
        // One day in milliseconds: 24 * 3600 * 1000 = 86,400,000. The L suffix makes the
        // multiplication long, so the ages below cannot overflow int.
        long day = 24 * 3600 * 1000L;
        // One task on each side of the thirty-day cut. The ids come from age / day, giving "T31"
        // and "T29".
        for (long age : new long[] {31 * day, 29 * day}) {
            TaskInfo task = new TaskInfo();
            task.setTaskId("T" + age / day);
            // The tasks are stored under the signed-in user, the same user the settings screen
            // acts for.
            task.setUserId(EntityManager.getUserID(setting));
            task.setLongTaskTime(System.currentTimeMillis() - age);
            tasks.create(task);
        }
        setting.findViewById(R.id.clear_data).performClick();
        // The clear button only opens a confirm dialog; clicking its right button starts the
        // clearing.
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();

        // The clearing finishes off the main thread, so the test waits for the finish hint dialog
        // before reading the table.
        waitFor("the finish hint", () -> {
            Dialog hint = ShadowDialog.getLatestDialog();
            return hint.isShowing() && hint.findViewById(R.id.dialog_content) != null;
        });
        List<String> kept = new ArrayList<>();
        for (TaskInfo task : tasks.queryForAll()) {
            kept.add(task.getTaskId());
        }
        assertFalse(kept.contains("T31"));
        assertTrue(kept.contains("T29"));
        // Balances the getHelper call above so the helper's use count returns to zero for the next
        // test.
        OpenHelperManager.releaseHelper();
    }

    @Test
    public void theVersionIsShownAndTheTemplatesRowOpensItsScreen() throws Exception {
        SettingActivity setting = openRow(openMineTab(false), R.id.setting);
        String version = setting.getPackageManager().getPackageInfo(setting.getPackageName(), 0).versionName;
        assertEquals(version, ((TextView) setting.findViewById(R.id.currentVersion)).getText().toString());
        setting.findViewById(R.id.event_templet).performClick();
        assertEquals(EventTempletActivity.class, launch(nextStarted("the templates")).getClass());
    }
}
