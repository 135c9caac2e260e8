/*
 * Exercises one task's reports screen, reached through the history list. The status tab shows one
 * row per status report with its upload state and a link to pick-up results. A refused upload
 * posts a failure notice, and its row can resend it. The event tab lists events fetched from the
 * fake server. Status changes go through the task screen's step button and its confirm dialog.
 * RequestQueueService is started by hand after each change so the queued upload is sent. rows and
 * collect turn adapter rows into lists of visible texts for the assertions.
 */
package com.bratavik.cmt.details;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.services.RequestQueueService;
import com.bratavik.cmt.ui.CargoResultActivity;
import com.bratavik.cmt.ui.CurrentTaskActivity;
import com.bratavik.cmt.ui.MyUploadQueueActivity;
import com.bratavik.cmt.ui.TaskAndReportActivity;
import com.bratavik.cmt.ui.fragments.MyDelayReportFragment;
import com.bratavik.cmt.ui.fragments.MyTaskReportFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cmtserver.EventState;
import cmtserver.TaskState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@SuppressWarnings("unchecked")
public class ReportTabsTest extends DetailsTestBase {

    /** Opens the task's reports from the history of the main screen's task list. */
    private MyUploadQueueActivity openReports(String taskId) throws Exception {
        if (main == null) {
            openMain(taskId);
        }
        main.getTaskListFragment().getView().findViewById(R.id.main_title_left_btn).performClick();
        TaskAndReportActivity history = launch(nextStarted("the history"));
        tapRow(history.getWindow().getDecorView(), taskId);
        return launch(nextStarted("the reports"));
    }

    /**
     * Finds the tab's fragment by class among those the reports screen holds and returns the list
     * inside its pull-to-refresh view. The test fails if that tab has no fragment yet.
     */
    private static <T extends Fragment> ListView list(MyUploadQueueActivity reports, Class<T> tab) {
        for (Fragment fragment : reports.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return ((PullToRefreshListView) fragment.getView().findViewById(R.id.task_list)).getRefreshableView();
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    /** The report rows of a list, each as the visible texts of its row view. */
    private static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<List<String>>();
        // The first and last adapter positions are left out, so an adapter count of 3 yields one
        // row, and position 1 is the first report row.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            List<String> texts = new ArrayList<String>();
            // A new view is built from the adapter on every call, so the texts follow the current
            // data even when the list was never laid out.
            collect(list.getAdapter().getView(i, null, list), texts);
            rows.add(texts);
        }
        return rows;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view is skipped together with all its children, so only what the user sees is
        // matched.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void aPickUpShowsOnTheStatusTabAndItsLinkOpensThePickedAmounts() throws Exception {
        ((List<Map<String, Object>>) server.state().taskConfigs("ORG001").get(0).get("statusconfig")).get(1)
                .put("bindpick", 1);
        Map<String, Object> task = addTask(2000, System.currentTimeMillis());
        // Gives the task one order with one cargo line, which the pick-up screen lists.
        task.put("cargoinfo", TaskState.cargoInfo("YD1", new ArrayList<Map<String, Object>>(
                Arrays.asList(TaskState.cargo("C1", "日用百货", 10, 120)))));
        String taskId = (String) task.get("taskid");
        openMain(taskId);
        CurrentTaskActivity screen = openTask(taskId);
        waitFor("the step button", () -> screen.findViewById(R.id.changeStatus).isEnabled());
        screen.findViewById(R.id.changeStatus).performClick();
        // Idling the main looper lets the confirm dialog show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        Activity pick = launch(nextStarted("the pick-up screen"));
        ExpandableListView orders = (ExpandableListView) pick.findViewById(R.id.cargo_list);
        waitFor("the order", () -> orders.getExpandableListAdapter() != null);
        // The group view is built straight from the adapter, so the first order's sign button can
        // be tapped without laying out the list.
        orders.getExpandableListAdapter().getGroupView(0, false, null, orders).findViewById(R.id.sign_button).performClick();
        // Each field opens a list dialog; option 1 is picked for the finished type and option 0
        // for the exception type.
        for (int field : new int[] {R.id.finished_type, R.id.exception_type}) {
            int option = field == R.id.finished_type ? 1 : 0;
            pick.findViewById(field).performClick();
            ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.event_elements))
                    .performItemClick(null, option, option);
        }
        // The right title button is tapped twice, and each tap's dialog is confirmed; the result
        // below is read only after both rounds.
        for (int i = 0; i < 2; i++) {
            pick.findViewById(R.id.title_right_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        }
        // The pick screen's result is not delivered on its own here, so it is passed to the task
        // screen by hand, and the looper is idled to process it.
        shadowOf(screen).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Starting the service sends the queued report; the wait ends when the task in server
        // state reaches 3000.
        Robolectric.buildService(RequestQueueService.class).create().startCommand(0, 1);
        waitFor("the picked status on the server", () -> TaskState.status(task) == 3000);

        MyUploadQueueActivity reports = openReports(taskId);
        ListView list = list(reports, MyTaskReportFragment.class);
        // Polls until there is exactly one status row and it shows the uploaded label.
        waitFor("the status row from the server", () -> rows(list).size() == 1
                && rows(list).get(0).contains(reports.getString(R.string.label_uploaded)));
        list.getAdapter().getView(1, null, list).findViewById(R.id.cargo_detail).performClick();
        Intent intent = nextStarted("the pick result");
        // The link must pass activity_type 1; a missing extra reads as 0 and fails.
        assertEquals(1, intent.getIntExtra("activity_type", 0));
        CargoResultActivity result = launch(intent);
        List<String> texts = new ArrayList<String>();
        collect(result.findViewById(R.id.cargoInfo), texts);
        // The result page must show the option chosen above, the order number, the goods name and
        // a zero count; the message prints all texts on failure.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("拒提", "YD1", "日用百货", "0件")));
    }

    @Test
    public void aPickUpResultWithoutCargoLinesOpensFromItsStatusRow() throws Exception {
        Map<String, Object> task = addTask(2000, System.currentTimeMillis());
        // The status log is written straight into server state with cargoflag 1 and a cargostatus
        // but no cargo lines; the row's link must still open the result and show that status type.
        Map<String, Object> log = new HashMap<String, Object>();
        log.put("cargoflag", 1);
        log.put("cargostatus", Collections.singletonMap("statustype", "拒提"));
        tasks().setStatus(task, 3000, TaskState.time(System.currentTimeMillis()), log);
        MyUploadQueueActivity reports = openReports((String) task.get("taskid"));
        ListView list = list(reports, MyTaskReportFragment.class);
        waitFor("the status row from the server", () -> rows(list).size() == 1);
        list.getAdapter().getView(1, null, list).findViewById(R.id.cargo_detail).performClick();
        CargoResultActivity result = launch(nextStarted("the pick result"));
        assertEquals("拒提", ((TextView) result.findViewById(R.id.resultType)).getText().toString());
    }

    @Test
    public void aRefusedStatusReportNotifiesAndItsRowUploadsItAgain() throws Exception {
        server.state().taskConfigs("ORG001").get(0).put("projecttype", 0);
        Map<String, Object> task = addTask(1000, System.currentTimeMillis());
        String taskId = (String) task.get("taskid");
        openMain(taskId);
        CurrentTaskActivity screen = openTask(taskId);
        List<Object> statuses = (List<Object>) server.state().taskConfigs("ORG001").get(0).get("statusconfig");
        // After removing the second status config, the step upload is expected to fail; the entry
        // is kept so it can go back at the same index for the retry.
        Object departed = statuses.remove(1);
        screen.findViewById(R.id.changeStatus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        Robolectric.buildService(RequestQueueService.class).create().startCommand(0, 1);

        NotificationManager notices = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the failure notice", () -> !shadowOf(notices).getAllNotifications().isEmpty());
        // The notice's content intent carries the task id and is launched directly as the reports
        // screen.
        Intent open = shadowOf(shadowOf(notices).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(taskId, open.getStringExtra("KeyTaskId"));
        MyUploadQueueActivity reports = launch(open);
        ListView list = list(reports, MyTaskReportFragment.class);
        waitFor("the failed row", () -> rows(list).size() == 1
                && rows(list).get(0).contains(reports.getString(R.string.upload_failure)));

        // With the config restored, tapping the row's status container queues the report again.
        // The service run then sends it, and the server status becomes 2000.
        statuses.add(1, departed);
        list.getAdapter().getView(1, null, list).findViewById(R.id.status_container).performClick();
        Robolectric.buildService(RequestQueueService.class).create().startCommand(0, 1);
        waitFor("the status on the server", () -> TaskState.status(task) == 2000);
        waitFor("the uploaded row", () -> rows(list).get(0).contains(reports.getString(R.string.label_uploaded)));

        // Only calls after this mark count. A pull-to-refresh reloads the task detail, and the
        // list must still show a single uploaded row.
        int calls = server.calls().size();
        ((PullToRefreshListView) list.getParent()).performPullToRefresh(true);
        // Both conditions are needed: the gettaskdetail call after the mark, and the refresh
        // having ended, so the rows are read after the reload.
        waitFor("the server's status log", () -> server.calls().subList(calls, server.calls().size())
                .contains("zpt.mobileapi.gettaskdetail") && !((PullToRefreshListView) list.getParent()).isRefreshing());
        assertEquals(1, rows(list).size());
        assertTrue(rows(list).get(0).contains(reports.getString(R.string.label_uploaded)));
    }

    @Test
    public void theEventTabFetchesTheTasksReportedEventsWhenTheAppHasNone() throws Exception {
        Map<String, Object> task = addTask(2000, System.currentTimeMillis());
        EventState.Event event = new EventState.Event();
        // The event belongs to the seed user and points at the task through keyvalue, which is how
        // it reaches this task's event tab.
        event.uid = server.state().user(SEED_PHONE).uid;
        event.name = "堵车";
        event.body = new HashMap<String, Object>();
        event.body.put("eventid", "E1");
        event.body.put("eventcode", "2");
        event.body.put("eventtime", "2026-12-15 10:30:00");
        event.body.put("eventaddress", "河北省廊坊市广阳区京台高速");
        event.body.put("keyvalue", task.get("taskid"));
        server.state().area(EventState.class).add(event);
        MyUploadQueueActivity reports = openReports((String) task.get("taskid"));

        // The right tablet switches to the event tab; with no local events for the task, its rows
        // must come from the server's event store.
        reports.findViewById(R.id.right_tablet).performClick();
        ListView list = list(reports, MyDelayReportFragment.class);
        waitFor("the event row", () -> rows(list).size() == 1);
        // The row shows the event time cut to minutes, the address, the event name and the
        // uploaded label.
        assertTrue(rows(list).get(0).containsAll(Arrays.asList("2026-12-15 10:30", "河北省廊坊市广阳区京台高速",
                "堵车", reports.getString(R.string.label_uploaded))));
    }
}
