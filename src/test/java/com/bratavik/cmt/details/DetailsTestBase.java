/*
 * Adds helpers that put a task for the seed user into the server's TaskState, log in and open the
 * main screen, and read the task back from the app's ORM database. The main field and helper() are
 * inherited.
 */
package com.bratavik.cmt.details;

import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.task.TaskTestBase;

import java.util.LinkedHashMap;
import java.util.Map;

import cmtserver.TaskState;

/** Tasks on the server, the main screen that fetches them, and the app's own copy of them. */
public abstract class DetailsTestBase extends TaskTestBase {

    /** A task of the seed user on the server, with this status and start time. */
    protected Map<String, Object> addTask(int status, long startMillis) {
        Map<String, Object> task = new LinkedHashMap<String, Object>();
        task.put("currstatus", status);
        task.put("starttime", TaskState.time(startMillis));
        // The task window lasts six hours from the start time.
        task.put("endtime", TaskState.time(startMillis + 6 * 3600000L));
        // Returns the map that TaskState's addTask gives back for the stored task.
        return server.state().area(TaskState.class).addTask(server.state().user(SEED_PHONE), task);
    }

    /** Logs in and opens the main screen, whose task list stores this task in the app. */
    protected void openMain(final String taskId) throws Exception {
        main = launch(logIn());
        // Polls until the row exists; a null result from storedTask counts as not yet stored.
        waitFor("the task stored in the app", () -> storedTask(taskId) != null);
    }

    protected TaskInfo storedTask(String taskId) throws Exception {
        // Reads the app's local copy, not the server's.
        return OrmDBUtil.getTaskInfoById(helper(), taskId);
    }
}
