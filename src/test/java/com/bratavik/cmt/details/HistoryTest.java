/*
 * Checks the history screen opened by the task list's title button. Tasks whose server status is
 * 2000 or more must appear as rows there, and lower ones never do. The test then wipes the org's
 * status and event configs from the local store and the config cache. Tapping a row must then
 * fetch both configs from the fake server before the reports screen opens for that task.
 */
package com.bratavik.cmt.details;

import android.content.Intent;
import android.widget.ListView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.ui.MyUploadQueueActivity;
import com.bratavik.cmt.ui.TaskAndReportActivity;
import com.bratavik.cmt.util.EventConfigManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cmtserver.TaskState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HistoryTest extends DetailsTestBase {

    @Test
    public void theListsTitleButtonShowsRunningAndFinishedTasksAndATapFetchesMissingConfigsAndOpensTheReports()
            throws Exception {
        // One task starts now with status 3000, the other an hour earlier with 5000; only the
        // second is tapped at the end.
        String running = (String) addTask(3000, System.currentTimeMillis()).get("taskid");
        String finished = (String) addTask(5000, System.currentTimeMillis() - 3600000L).get("taskid");
        openMain(running);
        main.getTaskListFragment().getView().findViewById(R.id.main_title_left_btn).performClick();
        Intent intent = nextStarted("the history");
        assertEquals(TaskAndReportActivity.class.getName(), intent.getComponent().getClassName());
        TaskAndReportActivity history = launch(intent);

        ListView list = ((PullToRefreshListView) history.findViewById(R.id.task_list)).getRefreshableView();
        TaskState state = server.state().area(TaskState.class);
        List<Map<String, Object>> tasks;
        // The list is copied under the state's lock so the loop never reads it while another
        // holder of that lock changes it.
        synchronized (state) {
            tasks = new ArrayList<Map<String, Object>>(state.tasks(server.state().user(SEED_PHONE).uid));
        }
        for (Map<String, Object> task : tasks) {
            int status = TaskState.status(task);
            String id = (String) task.get("taskid");
            if (status >= 2000) {
                // Rows can be added after the screen opens, so listed tasks are polled; an
                // unlisted task is checked at once, and -1 from row means no match.
                waitFor("the row of " + id, () -> row(list, id) > 0);
            } else {
                assertEquals(-1, row(list, id));
            }
        }

        // Both local copies of the configs are dropped, so the tap can only get them from the
        // server.
        OrmDBUtil.deleteTaskConfigGroupsByOrgRoot(helper(), "ORG001");
        EventConfigManager.clearEventConfig(history, "ORG001");
        // Calls made before this mark are not counted in the fetch check below.
        int calls = server.calls().size();
        tapRow(history.getWindow().getDecorView(), finished);
        Intent reports = nextStarted("the reports");
        assertEquals(MyUploadQueueActivity.class.getName(), reports.getComponent().getClassName());
        assertEquals(finished, reports.getStringExtra("KeyTaskId"));
        List<String> fetched = server.calls().subList(calls, server.calls().size());
        assertTrue(fetched.contains("zpt.mobileservice.gettrunkstatusconfig"));
        assertTrue(fetched.contains("event.mobileapi.geteventconfigofproject"));
    }
}
