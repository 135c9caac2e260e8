/*
 * Checks what happens when the server stops listing a task the driver still holds: the task list
 * shows a reset notice, and confirming it deletes the task locally and sends the driver back to
 * the main screen. The test hands that intent to the running main activity, as the system would
 * for a single-task activity, and checks that the refreshed list no longer shows the task.
 */
package com.bratavik.cmt.task;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.bratavik.cmt.R;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.ui.PersonalMainActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import cmtserver.TaskState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class ResetTaskTest extends TaskTestBase {

    @Test
    public void aTaskGivenToAnotherDriverIsClearedAfterTheNotice() throws Exception {
        Map<String, Object> task = tasks().tasks(TaskState.SEED_UID).get(1);
        final String taskid = (String) task.get("taskid");
        openTaskList();
        waitForRows(3);

        // Removing the task on the server stands for it being given to another driver, so the next
        // load no longer returns it.
        tasks().remove(taskid);
        // The list's start runs two loads; one that read the server before the task went may end
        // after a pull and show the old list, so the driver pulls again while no notice shows.
        waitFor("the reset notice", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a showing dialog with the reset_taskCode view counts as the notice, because
            // other dialogs may be the latest one.
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.reset_taskCode) != null) {
                return true;
            }
            refreshList().performPullToRefresh(true);
            return false;
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.single).performClick();

        // Confirming the notice has already deleted the task from the local database.
        assertNull(OrmDBUtil.getTaskInfoById(OpenHelperManager.getHelper(main, OrmDBHelper.class), taskid));
        Intent home = nextStarted("the main screen");
        assertEquals(PersonalMainActivity.class.getName(), home.getComponent().getClassName());
        // The main screen is single-task: the system hands the intent to the running one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                main.getPackageManager().getActivityInfo(home.getComponent(), 0).launchMode);
        // Pausing, delivering the intent and resuming follow the calls the system makes when it
        // reuses a single-task activity.
        mainController.pause().newIntent(home).resume();
        // Two of the three seed tasks remain after the reset.
        waitForRows(2);
        assertFalse(shownTaskIds().contains(taskid));
    }
}
