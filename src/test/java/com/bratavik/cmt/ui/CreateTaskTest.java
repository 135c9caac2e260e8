/*
 * Fills in the create-task form from the main screen, submits it through the preview, and checks
 * that the server stores the task and the reloaded list shows it. fill finds a form field by its
 * field name, then either types into it or confirms the offered time of a date field. The main
 * screen's controller is kept so the reload intent can reach the running activity.
 */
package com.bratavik.cmt.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;

import com.bratavik.cmt.R;
import com.bratavik.cmt.task.TaskTestBase;
import com.bratavik.cmt.view.ClearableEditText;
import com.bratavik.cmt.view.createtask.BaseCreateView;
import com.bratavik.cmt.view.createtask.DateView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import cmtserver.TaskState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CreateTaskTest extends TaskTestBase {

    @Test
    public void aTaskFilledInAndConfirmedIsCreatedAndShownInMyTaskList() throws Exception {
        // The controller stays in home so that newIntent can later deliver the reload intent.
        ActivityController<PersonalMainActivity> home = Robolectric.buildActivity(PersonalMainActivity.class, logIn()).setup();
        main = home.get();
        // The 3 seed tasks are listed before the form opens.
        waitForRows(3);
        fragment().getView().findViewById(R.id.create_task_item).performClick();
        Intent create = nextStarted("the create form");
        assertEquals(CreateTaskActivity.class.getName(), create.getComponent().getClassName());

        Activity form = launch(create);
        fill(form, "ordernumber", "YD20260001");
        fill(form, "startpoint", "北京分拨中心");
        fill(form, "endpoint", "天津分拨中心");
        fill(form, "cargocount", "12");
        // Date fields take no value; fill confirms the picker's offered time instead.
        fill(form, "starttime", null);
        fill(form, "endtime", null);
        form.findViewById(R.id.task_next).performClick();

        Activity preview = launch(nextStarted("the preview"));
        preview.findViewById(R.id.info_submit).performClick();
        // The submit is done once a dialog with a sure button shows.
        waitFor("the success dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.sure) != null;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        Intent back = nextStarted("the main screen");
        // The sure button starts the main screen with isReloadTask set.
        assertTrue(back.getBooleanExtra("isReloadTask", false));

        // A single task: the system hands the intent to the running main screen.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        // Delivers the intent to the running main screen, as the system does for a single-task
        // activity.
        home.newIntent(back);
        // 4 rows are the 3 seed tasks and the new one.
        waitForRows(4);
        // The new task comes first in the server's list of the seed user's tasks.
        Map<String, Object> created = tasks().tasks(TaskState.SEED_UID).get(0);
        assertEquals(Arrays.asList("YD20260001", "北京分拨中心", "天津分拨中心", "12"), Arrays.asList(created.get("ordernum"),
                created.get("startpoint"), created.get("endpoint"), created.get("cargocount")));
        assertTrue(shownTaskIds().contains(created.get("taskid")));
    }

    /** Types a value into the form's field of that name, or picks the offered time for a date field. */
    private void fill(Activity form, String name, String value) {
        ViewGroup list = (ViewGroup) form.findViewById(R.id.create_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Only BaseCreateView children carry field names, and the first one with this name is
            // filled.
            if (child instanceof BaseCreateView && name.equals(((BaseCreateView) child).getFieldName())) {
                if (child instanceof DateView) {
                    child.findViewById(R.id.select_time).performClick();
                    // Confirming the time dialog without changes keeps the offered time.
                    ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
                } else {
                    ((ClearableEditText) child.findViewById(R.id.input_value)).setText(value);
                }
                return;
            }
        }
        // A missing field fails the test rather than passing silently.
        throw new AssertionError("no field " + name);
    }
}
