/*
 * Works a task opened by openTrunkTask through its status steps on the task screen, and checks how
 * the upload queue sends, retries, stops or drops them. Each test presses status or deny buttons,
 * then compares the server's task map with the queued groups in the local database. Server state,
 * such as the status configs, is changed before the press it must affect.
 */
package com.bratavik.cmt.task;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.bratavik.cmt.R;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.RequestGroup;
import com.bratavik.cmt.services.RequestQueueService;
import com.bratavik.cmt.ui.CurrentTaskActivity;
import com.bratavik.cmt.util.GroupRequestQueue;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import cmtserver.TaskState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@SuppressWarnings("unchecked")
public class WorkTaskTest extends TaskTestBase {

    @Test
    public void eachStepIsQueuedAndTheServerAppliesIt() throws Exception {
        openTrunkTask();

        // 出发 moves the server to 2000, and the next three steps keep 3000 while they fill in the
        // points' times.
        step("出发", 2000);
        step("到达", 3000);
        step("离开", 3000);
        step("到达", 3000);

        List<Map<String, Object>> points = points();
        // -1 marks a time not yet set: the first point has an end time, and the second has a start
        // time but no end time yet.
        assertNotEquals(-1L, ((Number) points.get(0).get("gendtime")).longValue());
        assertNotEquals(-1L, ((Number) points.get(1).get("gstarttime")).longValue());
        assertEquals(-1L, ((Number) points.get(1).get("gendtime")).longValue());
        for (RequestGroup group : groups()) {
            assertEquals(3, group.getStatus());
        }
        // There is one group per step, four in all.
        assertEquals(4, groups().size());
        // Successful uploads post no failure notice.
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notices).size());
    }

    @Test
    public void anHttpFailureIsRetriedAtOnce() throws Exception {
        openTrunkTask();
        final AtomicInteger failures = new AtomicInteger();
        // A loopback server on a free port that answers 503 to every request.
        HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        down.createContext("/", exchange -> {
            failures.incrementAndGet();
            // Before answering, the handler points cmt.server back at the real server, so the
            // queue's retry reaches it.
            System.setProperty("cmt.server", server.url());
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        down.start();
        // The press below sends its first attempt to the failing server.
        System.setProperty("cmt.server", "http://127.0.0.1:" + down.getAddress().getPort());
        try {
            press();
            waitFor("the step sent again", () -> TaskState.status(task) == 2000);
        } finally {
            down.stop(0);
        }
        // Exactly one attempt hit the failing server.
        assertEquals(1, failures.get());

        // The next pass of the queue (its 30 s alarm) settles the group without sending it again.
        // A pass that starts while this one still runs is skipped, so this one ends first.
        waitFor("the first pass ended", () -> !GroupRequestQueue.getInstance(RuntimeEnvironment.getApplication(), helper()).isUploading());
        // Start id 2 stands for a second queue pass after the first.
        Robolectric.buildService(RequestQueueService.class).create().startCommand(0, 2);
        waitFor("the group settled", () -> groups().get(0).getStatus() == 3);
        // The server saw one update call in total, so the settled group was not sent again.
        assertEquals(1, count("zpt.mobileapi.updatestatus"));
    }

    @Test
    public void aRefusedStepStopsTheTasksQueue() throws Exception {
        openTrunkTask();
        // The server no longer knows status 2000 for this project, so it refuses that step.
        List<Map<String, Object>> configs = (List<Map<String, Object>>) server.state().taskConfigs("ORG001").get(0).get("statusconfig");
        configs.remove(1);

        press();
        // The refused step leaves a single group, and that group has status 5.
        waitFor("the refused step", () -> groups().size() == 1 && groups().get(0).getStatus() == 5);
        // Later passes of the queue leave the refused group alone.
        Robolectric.buildService(RequestQueueService.class).create().startCommand(0, 2);
        // Nothing is expected to change, so a fixed pause and an idle take the place of a wait.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(5, groups().get(0).getStatus());
        // Status 1000 and a single update call show the refused step was neither applied nor
        // retried.
        assertEquals(1000, TaskState.status(task));
        assertEquals(1, count("zpt.mobileapi.updatestatus"));
    }

    @Test
    public void refusingANewTaskHandsItBackAndClosesTheScreen() throws Exception {
        openTrunkTask();

        screen.findViewById(R.id.task_deny).performClick();
        // Confirms the deny dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();

        waitFor("the screen closed", () -> screen.isFinishing());
        // The server no longer has the task, and neither does the local database.
        assertNull(tasks().task((String) task.get("taskid")));
        assertNull(OrmDBUtil.getTaskInfoById(helper(), (String) task.get("taskid")));
    }

    @Test
    public void refusingAStartedTaskKeepsItUnderReview() throws Exception {
        ((List<Map<String, Object>>) server.state().taskConfigs("ORG001").get(0).get("statusconfig")).get(1).put("refusebutton", 1);
        // The config change above comes before the task opens, so the screen reads it.
        openTrunkTask();
        step("出发", 2000);

        screen.findViewById(R.id.task_deny).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();

        waitFor("the screen closed", () -> screen.isFinishing());
        // The task stays with the server, marked with resetting 1 there and in the local database.
        assertEquals(1, task.get("resetting"));
        assertEquals(1, OrmDBUtil.getTaskInfoById(helper(), (String) task.get("taskid")).getResetting());
    }
}
