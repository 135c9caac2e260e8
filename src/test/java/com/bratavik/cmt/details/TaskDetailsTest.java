/*
 * Checks the task details screen opened by the task screen's right title button. Its list shows
 * the org's configured fields, each formatted with the task_details_content pattern. The event and
 * cargo buttons open the task's reports and its cargo list. Both buttons are disabled for a task
 * with status 1000 and no cargo. texts lays the expandable list out at a fixed size before reading
 * it, because only laid-out rows exist as children to walk.
 */
package com.bratavik.cmt.details;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.ui.MyUploadQueueActivity;
import com.bratavik.cmt.ui.TaskDetailsActivity;
import com.bratavik.cmt.view.CargoDisplayActivity;

import org.junit.Test;

import com.bratavik.cmt.util.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cmtserver.TaskState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@SuppressWarnings("unchecked")
public class TaskDetailsTest extends DetailsTestBase {

    /** The texts of the list's visible rows, headers and footers included. */
    private static List<String> texts(ExpandableListView list) {
        // A list creates child views only when laid out, so it is measured and placed at 480 by
        // 4000 pixels, and rows within that height become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Visibility is checked only on text views here; the children of a hidden group are still
        // walked.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void theTaskScreensTitleButtonShowsTheConfiguredFieldsAndTheCargoButtonTheCargo() throws Exception {
        // An extra field config gives starttime its own alias; the start time set below must
        // appear under it, cut to minutes.
        Map<String, Object> field = new HashMap<String, Object>();
        field.put("field", "starttime");
        field.put("alias", "发运时间");
        ((List<Object>) server.state().taskConfigs("ORG001").get(0).get("fieldsconfig")).add(field);
        Map<String, Object> task = addTask(2000, TimeUtils.str2Long("2026-12-20 08:30:00"));
        task.put("startpoint", "北京分拨中心");
        task.put("cargoinfo", TaskState.cargoInfo("YD20001", Arrays.asList(TaskState.cargo("C1", "日用百货", 10, 120))));
        String taskId = (String) task.get("taskid");
        openMain(taskId);
        openTask(taskId).findViewById(R.id.title_right_btn).performClick();
        Intent intent = nextStarted("the task details");
        assertEquals(TaskDetailsActivity.class.getName(), intent.getComponent().getClassName());
        TaskDetailsActivity details = launch(intent);

        List<String> texts = texts((ExpandableListView) details.findViewById(R.id.task_details_list));
        String row = details.getString(R.string.task_details_content);
        // The first visible text must be this title line.
        assertEquals("干线运输", texts.get(0));
        // Each row is the format pattern filled with a label and a value; an end point the task
        // does not set shows the nothing string.
        assertTrue(texts.containsAll(Arrays.asList(String.format(row, "任务编号", task.get("taskcode")),
                String.format(row, "当前状态", "已出发"), String.format(row, "起点", "北京分拨中心"),
                String.format(row, "终点", details.getString(R.string.nothing)),
                String.format(row, "发运时间", "2026-12-20 08:30"))));

        details.findViewById(R.id.show_event).performClick();
        Intent reports = nextStarted("the task's reports");
        assertEquals(MyUploadQueueActivity.class.getName(), reports.getComponent().getClassName());
        assertEquals(taskId, reports.getStringExtra("KeyTaskId"));

        // The cargo button passes the task id under ExtraTaskId, unlike the reports intent, which
        // uses KeyTaskId.
        details.findViewById(R.id.show_sign).performClick();
        Intent cargo = nextStarted("the cargo list");
        assertEquals(taskId, cargo.getStringExtra("ExtraTaskId"));
        CargoDisplayActivity display = launch(cargo);
        // Cargo rows load after launch, so the wait lasts until more than one text is found.
        waitFor("the cargo rows", () -> texts((ExpandableListView) display.findViewById(R.id.cargo_list)).size() > 1);
        // The cargo's 10 and 120 must show with their unit suffixes.
        assertTrue(texts((ExpandableListView) display.findViewById(R.id.cargo_list))
                .containsAll(Arrays.asList("日用百货", "10件", "120kg")));
    }

    @Test
    public void anAcceptedTaskWithoutCargoHasNoEventOrCargoButton() throws Exception {
        String taskId = (String) addTask(1000, System.currentTimeMillis()).get("taskid");
        openMain(taskId);
        openTask(taskId).findViewById(R.id.title_right_btn).performClick();
        TaskDetailsActivity details = launch(nextStarted("the task details"));

        // getString with format arguments builds the same text as String.format did in the test
        // above.
        assertTrue(texts((ExpandableListView) details.findViewById(R.id.task_details_list)).contains(
                details.getString(R.string.task_details_content, "当前状态", "已接单")));
        // With status 1000 and no cargo, both buttons stay disabled.
        assertFalse(details.findViewById(R.id.show_event).isEnabled());
        assertFalse(details.findViewById(R.id.show_sign).isEnabled());
    }
}
