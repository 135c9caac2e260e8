/*
 * Drives the app's push receivers by broadcasting Baidu and JPush message intents after the seed
 * user logs in, then checks what each push left behind: task rows and push messages in the local
 * database, notifications posted under a tag and id, the new-message count preference and calls
 * reaching the server. The baidu and jpush helpers idle the main looper after each broadcast, so
 * main-thread work of the receiver is done before the next step, while stored tasks that depend on
 * a server reply are awaited with waitFor.
 */
package com.bratavik.cmt.messages;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.bratavik.cmt.AppTestBase;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.PushMsgInfo;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.receiver.JPushMsgReceiver;
import com.bratavik.cmt.util.PrefUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import cmtserver.TaskState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class PushReceiverTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void baiduTaskPushesFetchTheTaskTheirTitleAsksForSaveItAndNotify() throws Exception {
        logIn();
        Map<String, Object> task = new HashMap<String, Object>();
        task.put("taskid", "T77001");
        // The test later changes this same map in place and expects the next detail fetch to
        // return status 2000 from it.
        server.state().area(TaskState.class).addTask(server.state().user(SEED_PHONE), task);

        // A change push for a task not stored yet comes first; only the release that follows
        // fetches and stores it and posts the new-task notice with no tag and id 1001.
        baidu("{\"title\":\"taskChange\",\"taskid\":\"T77001\"}");
        baidu("{\"title\":\"releasePush\",\"taskid\":\"T77001\"}");
        waitFor("the released task stored", () -> stored("T77001") != null);
        waitFor("the new-task notice", () -> notification(null, 1001) != null);

        // Now the order is reversed: the release of a stored task fetches nothing, and the change
        // push fetches the detail, updates the stored status and posts notice 1007 tagged with the
        // task id.
        task.put("currstatus", 2000);
        baidu("{\"title\":\"releasePush\",\"taskid\":\"T77001\"}");
        baidu("{\"title\":\"taskChange\",\"taskid\":\"T77001\"}");
        waitFor("the change stored", () -> stored("T77001").getCurrStatus() == 2000);
        waitFor("the change notice", () -> notification("T77001", 1007) != null);
        // a change of an unknown task and a release of a known one fetch nothing
        assertEquals(2, Collections.frequency(server.calls(), "zpt.mobileapi.gettaskdetail"));

        baidu("{\"title\":\"taskReset\",\"taskid\":\"T77001\"}");
        // Checked with no wait: the reset notice must be posted by the time the broadcast's looper
        // idle returns.
        assertNotNull(notification("T77001", 1004));
    }

    @Test
    public void baiduMessagePushIsStoredAndNotified() throws Exception {
        logIn();
        baidu("{\"title\":\"messagePush\",\"msgid\":\"P1\",\"msgtitle\":\"调度通知\",\"msgtime\":\"2026-01-01 08:00:00\"}");
        assertEquals("调度通知", messages().get("P1").getMsgTitle());
        assertNotNull(notification(null, 1006));
    }

    @Test
    public void jpushGrabOrderAndMessagePushesAreStoredCountedAndNotified() throws Exception {
        logIn();
        int[] heard = {0};
        // The base class clears the receiver's listener list before each test, so heard counts
        // only these two pushes.
        JPushMsgReceiver.registerPushMsgListener(() -> heard[0]++);
        jpush("{\"title\":\"taskRobOrder\",\"msgid\":\"P2\",\"taskcode\":\"QD9\",\"taskid\":\"T77002\"}");
        jpush("{\"title\":\"messagePush\",\"msgid\":\"P3\",\"msgtitle\":\"调度通知\"}");

        assertEquals("QD9", messages().get("P2").getTaskCode());
        assertEquals("调度通知", messages().get("P3").getMsgTitle());
        // The grab-order push is tagged with its title and id 1007, the message push has no tag
        // and id 1006; together they raise the stored count to 2.
        assertNotNull(notification("taskRobOrder", 1007));
        assertNotNull(notification(null, 1006));
        assertEquals(2, PrefUtils.getIntPreferences(app, "cmt_prefs", "new_msg_count", 0));
        assertEquals(2, heard[0]);
    }

    /** Its name sorts it last in this class, so the retries sent 30 s later reach no other test. */
    @Test
    public void pushedTaskDetailsTheServerCannotGiveAreAskedForAgainOnlyAfterAWait() throws Exception {
        logIn();
        // Every request now gets 503 with an empty body; asked counts only requests whose body
        // contains gettaskdetail.
        AtomicInteger asked = answeringServer("gettaskdetail", 503, "");
        baidu("{\"title\":\"releasePush\",\"taskid\":\"T77003\"}");
        jpush("{\"title\":\"releasePush\",\"msgid\":\"P4\",\"taskid\":\"T77004\"}");
        waitFor("both fetches failed", () -> asked.get() >= 2);
        // Two failed fetches must not lead straight to another try: half a second later the count
        // is still 2.
        long end = System.currentTimeMillis() + 500;
        waitFor("a while", () -> System.currentTimeMillis() > end);
        assertEquals(2, asked.get());
    }

    /**
     * Sends the message to this app's package only, then idles the main looper so the receiver has
     * run before returning.
     */
    private void baidu(String message) {
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    private void jpush(String message) {
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(app.getPackageName())
                .putExtra(JPushMsgReceiver.EXT_STR_MSG, message));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    private TaskInfo stored(String taskid) throws Exception {
        return OrmDBUtil.getTaskInfoById(OpenHelperManager.getHelper(app, OrmDBHelper.class), taskid);
    }

    private Map<String, PushMsgInfo> messages() throws Exception {
        Map<String, PushMsgInfo> byId = new HashMap<String, PushMsgInfo>();
        for (PushMsgInfo info : OrmDBUtil.getPushMsgInfoList(OpenHelperManager.getHelper(app, OrmDBHelper.class), 10)) {
            byId.put(info.getMsgId(), info);
        }
        return byId;
    }

    /**
     * Robolectric's notification manager shadow returns null when nothing was posted under this
     * tag and id pair.
     */
    private Notification notification(String tag, int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(tag, id);
    }
}
