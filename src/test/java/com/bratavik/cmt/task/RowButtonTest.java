/*
 * Drives a task's status step from its row in the task list instead of from the task screen. Each
 * test logs in, waits for the three seed rows, and taps the operate button of the seed user's
 * third task once that button shows 出发. rowButton finds the button by polling the list adapter.
 * The first test confirms the dialog and runs the queued upload service, then expects the server
 * to record status 2000. The second test moves the user to another org first, then expects the
 * org-switch hint, a config fetch and an unchanged status.
 */
package com.bratavik.cmt.task;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.util.EntityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import cmtserver.TaskState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RowButtonTest extends TaskTestBase {

    @Test
    public void theRowButtonStartsMyTaskFromTheList() throws Exception {
        final Map<String, Object> task = tasks().tasks(TaskState.SEED_UID).get(2);
        openTaskList();
        waitForRows(3);

        rowButton((String) task.get("taskid"), "出发").performClick();
        // Draining the main looper lets the confirmation dialog show before getLatestDialog reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        // Robolectric only records started services, so the upload queue runs only when this
        // helper builds it.
        runStartedServices();

        waitFor("the server status", () -> TaskState.status(task) == 2000);
    }

    @Test
    public void aTaskOfAnotherOrgAsksToSwitchOrgFirst() throws Exception {
        Map<String, Object> task = tasks().tasks(TaskState.SEED_UID).get(2);
        openTaskList();
        waitForRows(3);
        // The driver has since moved to another org; the listed tasks stay with ORG001.
        EntityManager.getUser(main).setOrgRoot("ORG002");

        rowButton((String) task.get("taskid"), "出发").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView hint = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertEquals(main.getString(R.string.change_task_hint), hint.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();

        waitFor("the org switch", () -> server.calls().contains("zpt.mobileservice.getAllTaskConfig"));
        // The step is never sent, so the server still has status 1000.
        assertEquals(1000, TaskState.status(task));
    }

    /** The operate button of the task's row, once it shows this text. */
    private Button rowButton(String taskid, String text) throws Exception {
        // A one-slot array is used because the lambda cannot assign a local variable.
        final Button[] button = new Button[1];
        waitFor("the row button " + text, () -> {
            int row = row(listView(), taskid);
            // A row below 1 is either the refresh header or not found (-1), so polling goes on
            // until the task's row exists.
            if (row > 0) {
                // Asks the adapter for a fresh row view on each poll, so the button reflects the
                // adapter's current data whether or not that row is laid out.
                View view = listView().getAdapter().getView(row, null, listView());
                button[0] = (Button) view.findViewById(R.id.operate_button);
            }
            // A button with any other text keeps the wait going, so this returns only after the
            // row switches to the wanted action.
            return button[0] != null && text.equals(button[0].getText().toString());
        });
        // The button must also be enabled, or the test fails here rather than on a tap that does
        // nothing.
        assertTrue(button[0].isEnabled());
        return button[0];
    }
}
