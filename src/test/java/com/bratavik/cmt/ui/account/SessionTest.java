/*
 * Robolectric tests of what happens after login. The core service that the main screen starts is
 * expected to re-save the user from the server, send the push ids and upload queued log lines. A
 * push id the server refuses must not be sent again within a short wait. A sync the server refuses
 * must log the user out. Each test checks its outcome in the server's AccountState, or through the
 * started activity, by polling with waitFor.
 */
package com.bratavik.cmt.ui.account;

import android.app.Application;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.bratavik.cmt.services.CoreService;
import com.bratavik.cmt.ui.LoginActivity;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.SLog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import cmtserver.AccountMethods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SessionTest extends AccountTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Logs in, opens the main screen and runs the core service it starts. */
    private void runCoreService(Runnable beforeStart) throws Exception {
        launch(logIn());
        Intent core;
        // Launching the main screen can start other services, so started intents are drained until
        // the core service's intent appears.
        do {
            core = shadowOf(app).getNextStartedService();
        } while (!CoreService.class.getName().equals(core.getComponent().getClassName()));
        // The hook runs after login but before the service is created, so server changes and
        // queued log lines are in place for its first run.
        beforeStart.run();
        Robolectric.buildService(CoreService.class, core).create().startCommand(0, 1);
    }

    @Test
    public void theCoreServiceResavesTheUserAndSendsThePushIdsAndTheLog() throws Exception {
        runCoreService(() -> {
            server.state().user(SEED_PHONE).carnum = "京C00001";
            SLog.i("SessionTest", "queued line");
        });
        // This area holds what the server received: push ids by uid and uploaded feedback.
        AccountMethods.AccountState kept = server.state().area(AccountMethods.AccountState.class);
        String uid = server.state().user(SEED_PHONE).uid;
        waitFor("the user re-saved", () -> "京C00001".equals(EntityManager.getUser(app).getCarNum()));
        waitFor("the JPush id", () -> kept.jpushIds.get(uid) != null);
        waitFor("the log upload", () -> !kept.feedback.isEmpty());
        assertTrue(kept.feedback.get(0).get("feedback").contains("SessionTest:queued line"));

        // The broadcast stands in for the push library reporting a bind with user id "bd-7", which
        // the app is expected to send to the server.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND)
                .putExtra(PushMessageReceiver.EXTRA_USER_ID, "bd-7"));
        waitFor("the Baidu push id", () -> "bd-7".equals(kept.pushIds.get(uid)));
    }

    @Test
    public void aPushIdTheServerRefusesIsSentAgainOnlyAfterAWait() throws Exception {
        logIn();
        // The syncpushid call is answered with status 200 and code 1, which counts as a refusal,
        // and the returned counter tracks how many requests arrived.
        AtomicInteger sent = answeringServer("syncpushid", 200, "{\"code\":1}");
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND)
                .putExtra(PushMessageReceiver.EXTRA_USER_ID, "bd-8"));
        waitFor("the refused sync", () -> sent.get() >= 1);
        // After the first request, 500 ms of wall-clock time pass; a second request in that window
        // would make the count 2 and fail the test.
        long end = System.currentTimeMillis() + 500;
        waitFor("a while", () -> System.currentTimeMillis() > end);
        assertEquals(1, sent.get());
    }

    @Test
    public void aSyncTheServerRefusesLogsTheUserOut() throws Exception {
        // An expired token makes the server refuse the service's sync, which should send the app
        // back to the login screen and clear the stored user.
        runCoreService(() -> server.state().user(SEED_PHONE).token = "expired");

        assertEquals(LoginActivity.class.getName(), nextStarted("the login screen").getComponent().getClassName());
        assertNull(EntityManager.getUser(app));
    }
}
