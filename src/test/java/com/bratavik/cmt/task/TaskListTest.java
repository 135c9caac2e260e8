package com.bratavik.cmt.task;

import org.junit.Test;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import cmtserver.TaskState;

import static org.junit.Assert.assertEquals;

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
}
