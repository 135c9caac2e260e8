/*
 * Checks what the task list shows after login and how its two pull gestures page it. Rows are
 * compared as sorted id sets, so their order on screen does not matter.
 */
package com.bratavik.cmt.task;

import org.junit.Test;

import java.util.Arrays;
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
            // The expected rows are the seed tasks whose server status is below 5000.
            if (TaskState.status(task) < 5000) {
                expected.add((String) task.get("taskid"));
            }
        }
        // Both sides are TreeSets, so equality ignores row order and any duplicates.
        assertEquals(expected, shownTaskIds());
    }

    @Test
    public void pullingDownFetchesNewTasksAndPullingUpTheOlderPage() throws Exception {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 20; i++) {
            // T-NEW0 to T-NEW19 get task times 1 to 20 minutes from now.
            addTask("T-NEW" + i, now + (i + 1) * 60000L);
        }
        // Its task time equals the first page's last row's: the older page still brings it.
        addTask("T-TIE", now + 60000L);
        openTaskList();
        waitForRows(20);

        refreshList().performPullToRefresh(false);
        // 24 rows are the 21 added tasks plus the 3 seed tasks.
        waitForRows(24);
        assertTrue(shownTaskIds().containsAll(Arrays.asList("T-NEW0", "T-TIE")));

        // At two hours ahead, T-LATEST is newer than every listed task, and the pull-down fetch
        // must bring it in as the 25th row.
        addTask("T-LATEST", now + 3600000L * 2);
        refreshList().performPullToRefresh(true);
        waitForRows(25);
        assertTrue(shownTaskIds().contains("T-LATEST"));
    }
}
