package com.bratavik.cmt.details;

import android.view.View;
import android.widget.ListView;

import com.bratavik.cmt.AppTestBase;
import com.bratavik.cmt.R;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.ui.CurrentTaskActivity;
import com.bratavik.cmt.ui.PersonalMainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import cmtserver.TaskState;

/** Tasks on the server, the main screen that fetches them, and the app's own copy of them. */
public abstract class DetailsTestBase extends AppTestBase {

    protected PersonalMainActivity main;

    /** A task of the seed user on the server, with this status and start time. */
    protected Map<String, Object> addTask(int status, long startMillis) {
        Map<String, Object> task = new LinkedHashMap<String, Object>();
        task.put("currstatus", status);
        task.put("starttime", TaskState.time(startMillis));
        task.put("endtime", TaskState.time(startMillis + 6 * 3600000L));
        return server.state().area(TaskState.class).addTask(server.state().user(SEED_PHONE), task);
    }

    /** Logs in and opens the main screen, whose task list stores this task in the app. */
    protected void openMain(final String taskId) throws Exception {
        main = launch(logIn());
        waitFor("the task stored in the app", () -> storedTask(taskId) != null);
    }

    /** Taps the task's row in the main screen's task list and opens the task screen it starts. */
    protected CurrentTaskActivity openTask(String taskId) throws Exception {
        tapRow(main.getTaskListFragment().getView(), taskId);
        return launch(nextStarted("the task screen"));
    }

    /** Taps the row of this task in the pull-to-refresh task list inside the view. */
    protected void tapRow(View parent, String taskId) throws Exception {
        ListView list = ((PullToRefreshListView) parent.findViewById(R.id.task_list)).getRefreshableView();
        waitFor("the task's row", () -> row(list, taskId) > 0);
        int row = row(list, taskId);
        list.performItemClick(null, row, row);
    }

    /** The row of this task in the list (row 0 is the refresh header), or -1. */
    protected static int row(ListView list, String taskId) {
        for (int row = 1; list.getAdapter() != null && row < list.getAdapter().getCount() - 1; row++) {
            if (taskId.equals(((TaskInfo) list.getAdapter().getItem(row)).getTaskId())) {
                return row;
            }
        }
        return -1;
    }

    protected TaskInfo storedTask(String taskId) throws Exception {
        return OrmDBUtil.getTaskInfoById(helper(), taskId);
    }

    protected OrmDBHelper helper() {
        return OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), OrmDBHelper.class);
    }
}
