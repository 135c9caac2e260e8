/*
 * Runs the background service against a local MQTT broker and the test server. The service is
 * started with the same intent the main screen started, which openMain finds. A Paho MqttService
 * built by Robolectric is bound in-process, so the app's MQTT client reaches the broker that
 * startBroker runs next to the test server. The tests check that fixes are throttled, batched,
 * published and then removed from the database. They also check that the poll stores and announces
 * new tasks, and that a fix after the user data is cleared leaves the service running.
 */
package com.bratavik.cmt.messages;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.bratavik.cmt.AppTestBase;
import com.bratavik.cmt.R;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.entity.UserInfoEntity;
import com.bratavik.cmt.services.CoreService;
import com.bratavik.cmt.ui.PersonalMainActivity;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.Utility;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import cmtserver.TaskState;
import io.moquette.broker.Server;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class CoreServiceTest extends AppTestBase {

    /**
     * The Robolectric application, through which the location, notification and bind-service
     * shadows are reached.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Server broker;
    private PersonalMainActivity main;

    /**
     * Runs after every test, but only the first test starts a broker.
     */
    @After
    public void stopBroker() {
        if (broker != null) {
            broker.stopServer();
        }
    }

    @Test
    public void aFixIsStoredAndPublishedInABatchToTheBrokerAndTheNextWithin30sIsNot() throws Exception {
        String mqtt = startBroker();
        // Filled on the MQTT client's thread and read on the test thread, hence a copy-on-write
        // list.
        List<String> batches = new CopyOnWriteArrayList<String>();
        MqttClient subscriber = new MqttClient(mqtt, "subscriber", new MemoryPersistence());
        subscriber.connect();
        // Subscribes before the service starts, so the first batch cannot be missed.
        subscriber.subscribe("g7up/gpsmsg/2101", (topic, message) ->
                batches.add(new String(message.getPayload(), StandardCharsets.UTF_8)));

        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        MqttService paho = Robolectric.buildService(MqttService.class).create().get();
        // Binding to MqttService now returns this in-process service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                paho.onBind(new Intent()));
        // Uses the intent the main screen started, so the service gets its extras, with start id
        // 1.
        Robolectric.buildService(CoreService.class, openMain()).create().startCommand(0, 1);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        fix.setSpeed(10f);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Copies the first fix, time included, and changes only the latitude, so it falls within
        // 30 s of it.
        Location soon = new Location(fix);
        soon.setLatitude(40.5);
        // within 30 s of the first: not stored
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(soon);

        waitFor("the published batch", () -> !batches.isEmpty());
        JsonNode batch = new ObjectMapper().readTree(batches.get(0));
        assertEquals("batch-gps", batch.get("cmd").getTextValue());
        assertEquals(SEED_PHONE, batch.get("deviceno").getTextValue());
        // Exactly one point is in the batch, so the second fix was not stored.
        assertEquals(1, batch.get("body").get("datas").size());
        JsonNode point = batch.get("body").get("datas").get(0);
        // The point sent is the fix given (the client's GCJ-02 fix converted back), to within metres.
        assertEquals(39.9087, point.get("lat").getDoubleValue(), 0.0001);
        assertEquals(116.3975, point.get("lng").getDoubleValue(), 0.0001);
        // The 10 m/s speed set on the fix comes out as 36, the same speed in km/h.
        assertEquals(36, point.get("speed").getIntValue());
        OrmDBHelper helper = OpenHelperManager.getHelper(app, OrmDBHelper.class);
        // After publishing, the sent fixes are deleted, so querying with a count of -1 must return
        // nothing.
        waitFor("the sent fixes removed", () -> OrmDBUtil.queryLocationByCount(helper, -1).isEmpty());
        subscriber.disconnect();
    }

    @Test
    public void thePollStoresNewTasksAndNotifies() throws Exception {
        Intent core = openMain();
        PullToRefreshListView list = (PullToRefreshListView) main.getTaskListFragment().getView().findViewById(R.id.task_list);
        // Waits for the first load of three tasks plus two extra rows to finish, so the task added
        // next can reach the app only through the service's poll.
        waitFor("the task list loaded", () -> list.getRefreshableView().getCount() == 3 + 2 && !list.isRefreshing());
        Map<String, Object> task = new HashMap<String, Object>();
        task.put("taskid", "T88001");
        server.state().area(TaskState.class).addTask(server.state().user(SEED_PHONE), task);
        Robolectric.buildService(CoreService.class, core).create().startCommand(0, 1);

        OrmDBHelper helper = OpenHelperManager.getHelper(app, OrmDBHelper.class);
        waitFor("the new task stored", () -> OrmDBUtil.getTaskInfoById(helper, "T88001") != null);
        // The notice is looked up with a null tag and id 1001.
        waitFor("the new-task notice", () -> shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification(null, 1001) != null);
    }

    @Test
    public void aFixArrivingWhenTheUserDataWasClearedLeavesTheServiceRunning() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Intent core = openMain();
        UserInfoEntity loggedIn = EntityManager.getUser(app);
        CoreService service = Robolectric.buildService(CoreService.class, core).create().startCommand(0, 1).get();
        // The service's sync stores the user again; clear it only after that.
        waitFor("the user synced", () -> EntityManager.getUser(app) != loggedIn);
        Utility.clearUserData();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Runs the queued main-looper work so the location listener gets the fix before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // The service kept the fix even though no user is stored.
        assertNotNull(service.mLocation);
    }

    /** Logs in, opens the main screen and returns the intent of the CoreService it starts. */
    private Intent openMain() throws Exception {
        main = launch(logIn());
        Intent core = shadowOf(app).getNextStartedService();
        // Started services come out one per call in start order, and the loop skips them until it
        // reaches CoreService, which must be among them.
        while (!CoreService.class.getName().equals(core.getComponent().getClassName())) {
            core = shadowOf(app).getNextStartedService();
        }
        return core;
    }

    /** A broker at the address the app derives from the server setting; returns it. */
    private String startBroker() throws Exception {
        URI http = URI.create(server.url());
        Properties config = new Properties();
        config.setProperty("host", http.getHost());
        config.setProperty("port", String.valueOf(http.getPort() + 1));
        config.setProperty("allow_anonymous", "true");
        // Persistence and telemetry are off, so each test's broker starts empty and writes nothing
        // to disk.
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        broker = new Server();
        broker.startServer(config);
        return "tcp://" + http.getHost() + ":" + (http.getPort() + 1);
    }
}
