package com.bratavik.cmt.task;

import org.junit.Test;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import cmtserver.TaskState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TaskListTest extends TaskTestBase {

    @Test
    public void afterLoginTheListShowsMyUnfinishedTasks() throws Exception {
        openTaskList();

        waitForRows(3);
        Set<String> expected = new TreeSet<String>();
        for (Map<String, Object> task : tasks().tasks(TaskState.SEED_UID)) {
            if (TaskState.status(task) < 5000) {
                expected.add((String) task.get("taskid"));
            }
        }
        assertEquals(expected, shownTaskIds());
    }

    @Test
    public void pullingDownFetchesNewTasksAndPullingUpTheOlderPage() throws Exception {
        for (int i = 0; i < 20; i++) {
            addTask("T-NEW" + i, System.currentTimeMillis() + (i + 1) * 60000L);
        }
        openTaskList();
        waitForRows(20);

        refreshList().performPullToRefresh(false);
        waitForRows(23);

        addTask("T-LATEST", System.currentTimeMillis() + 3600000L * 2);
        refreshList().performPullToRefresh(true);
        waitForRows(24);
        assertTrue(shownTaskIds().contains("T-LATEST"));
    }
}
