package com.bratavik.cmt.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bratavik.cmt.AppTestBase;
import com.bratavik.cmt.R;
import com.bratavik.cmt.view.ClearableEditText;
import com.bratavik.cmt.view.createtask.BaseCreateView;
import com.bratavik.cmt.view.createtask.DateView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import cmtserver.CreateTaskState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CreateTaskTest extends AppTestBase {

    @Test
    public void aTaskFilledInAndConfirmedIsCreatedOnTheServer() throws Exception {
        Activity main = launch(logIn());
        main.findViewById(R.id.create_task_item).performClick();
        Intent create = nextStarted("the create form");
        assertEquals(CreateTaskActivity.class.getName(), create.getComponent().getClassName());

        Activity form = launch(create);
        fill(form, "ordernumber", "YD20260001");
        fill(form, "startpoint", "北京");
        fill(form, "endpoint", "天津");
        fill(form, "starttime", null);
        fill(form, "endtime", null);
        form.findViewById(R.id.task_next).performClick();

        Activity preview = launch(nextStarted("the preview"));
        preview.findViewById(R.id.info_submit).performClick();
        waitFor("the success dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.sure) != null;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        Intent back = nextStarted("the main screen");
        assertEquals(PersonalMainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("isReloadTask", false));

        List<Map<String, Object>> created = server.state().area(CreateTaskState.class).created();
        assertEquals(1, created.size());
        Map<String, Object> task = created.get(0);
        assertEquals(Arrays.asList("YD20260001", "北京", "天津", Collections.emptyList()),
                Arrays.asList(task.get("ordernumber"), task.get("startpoint"), task.get("endpoint"), task.get("passsitenames")));
        assertEquals(task.get("starttime"), task.get("endtime"));
    }

    /** Types a value into the form's field of that name, or picks the offered time for a date field. */
    private void fill(Activity form, String name, String value) {
        ViewGroup list = (ViewGroup) form.findViewById(R.id.create_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof BaseCreateView && name.equals(((BaseCreateView) child).getFieldName())) {
                if (child instanceof DateView) {
                    child.findViewById(R.id.select_time).performClick();
                    ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
                } else {
                    ((ClearableEditText) child.findViewById(R.id.input_value)).setText(value);
                }
                return;
            }
        }
        throw new AssertionError("no field " + name);
    }
}
