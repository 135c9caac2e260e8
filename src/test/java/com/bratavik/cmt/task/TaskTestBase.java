package com.bratavik.cmt.task;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bratavik.cmt.AppTestBase;
import com.bratavik.cmt.R;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.services.RequestQueueService;
import com.bratavik.cmt.ui.CurrentTaskActivity;
import com.bratavik.cmt.ui.PersonalMainActivity;
import com.bratavik.cmt.ui.fragments.TaskListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import cmtserver.TaskState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Opens the task tab of the main screen after the seed user logs in. */
public abstract class TaskTestBase extends AppTestBase {

    protected PersonalMainActivity main;

    protected TaskState tasks() {
        return server.state().area(TaskState.class);
    }

    /** Gives the seed user a new task with this id and task time. */
    protected Map<String, Object> addTask(String taskid, long tasktime) {
        Map<String, Object> task = new HashMap<String, Object>();
        task.put("taskid", taskid);
        task.put("tasktime", TaskState.time(tasktime));
        task.put("startpoint", "北京分拨中心");
        task.put("endpoint", "郑州分拨中心");
        return tasks().addTask(server.state().user(SEED_PHONE), task);
    }

    protected PersonalMainActivity openTaskList() throws Exception {
        main = launch(logIn());
        return main;
    }

    protected TaskListFragment fragment() {
        return main.getTaskListFragment();
    }

    protected PullToRefreshListView refreshList() {
        return (PullToRefreshListView) fragment().getView().findViewById(R.id.task_list);
    }

    protected ListView listView() {
        return refreshList().getRefreshableView();
    }

    /** The task on list row n (row 0 is the refresh header). */
    protected TaskInfo task(int row) {
        return (TaskInfo) listView().getAdapter().getItem(row);
    }

    /** Taps the list row that shows this task and opens the task screen the list starts. */
    protected CurrentTaskActivity openTask(String taskid) throws Exception {
        for (int row = 1; row < listView().getAdapter().getCount() - 1; row++) {
            if (task(row).getTaskId().equals(taskid)) {
                listView().performItemClick(null, row, row);
            }
        }
        Intent open = nextStarted("the task screen");
        assertEquals(taskid, open.getStringExtra("KeyTaskId"));
        return launch(open);
    }

    /** Waits until the view shows this text. */
    protected void waitForText(final Activity screen, final int id, final String text) throws Exception {
        waitFor("the text " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) screen.findViewById(id)).getText().toString());
            }
        });
    }

    /** Starts the services the app asked for (the upload queue), as the system would. */
    protected void runStartedServices() {
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(RequestQueueService.class.getName())) {
                Robolectric.buildService(RequestQueueService.class, service).create().startCommand(0, 1);
            }
        }
    }

    /** The ids of the tasks the list shows. */
    protected Set<String> shownTaskIds() {
        Set<String> ids = new TreeSet<String>();
        for (int row = 1; row < listView().getAdapter().getCount() - 1; row++) {
            ids.add(task(row).getTaskId());
        }
        return ids;
    }

    /** Waits until the list shows this many task rows (not counting the header and footer). */
    protected void waitForRows(final int rows) throws Exception {
        waitFor(rows + " task rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = listView();
                return list.getAdapter() != null && list.getAdapter().getCount() - 2 == rows
                        && !refreshList().isRefreshing();
            }
        });
    }
}
