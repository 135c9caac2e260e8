package com.bratavik.cmt.messages;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.bratavik.cmt.AppTestBase;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.services.CoreService;
import com.j256.ormlite.android.apptools.OpenHelperManager;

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
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LocationUploadTest extends AppTestBase {

    private Server broker;

    @After
    public void stopBroker() {
        if (broker != null) {
            broker.stopServer();
        }
    }

    @Test
    public void aFixIsStoredAndPublishedInABatchToTheBroker() throws Exception {
        String mqtt = startBroker();
        List<String> batches = new CopyOnWriteArrayList<String>();
        MqttClient subscriber = new MqttClient(mqtt, "subscriber", new MemoryPersistence());
        subscriber.connect();
        subscriber.subscribe("g7up/gpsmsg/2101", (topic, message) ->
                batches.add(new String(message.getPayload(), StandardCharsets.UTF_8)));

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        launch(logIn());
        Intent core = shadowOf(app).getNextStartedService();
        while (!CoreService.class.getName().equals(core.getComponent().getClassName())) {
            core = shadowOf(app).getNextStartedService();
        }
        MqttService paho = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                paho.onBind(new Intent()));
        Robolectric.buildService(CoreService.class, core).create();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        fix.setSpeed(10f);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        waitFor("the published batch", () -> !batches.isEmpty());
        JsonNode batch = new ObjectMapper().readTree(batches.get(0));
        assertEquals("batch-gps", batch.get("cmd").getTextValue());
        assertEquals(SEED_PHONE, batch.get("deviceno").getTextValue());
        JsonNode point = batch.get("body").get("datas").get(0);
        assertEquals(39.9087, point.get("lat").getDoubleValue(), 0.01);
        assertEquals(36, point.get("speed").getIntValue());
        OrmDBHelper helper = OpenHelperManager.getHelper(app, OrmDBHelper.class);
        waitFor("the sent fixes removed", () -> OrmDBUtil.queryLocationByCount(helper, -1).isEmpty());
        subscriber.disconnect();
    }

    /** A broker at the address the app derives from the server setting; returns it. */
    private String startBroker() throws Exception {
        URI http = URI.create(server.url());
        Properties config = new Properties();
        config.setProperty("host", http.getHost());
        config.setProperty("port", String.valueOf(http.getPort() + 1));
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        broker = new Server();
        broker.startServer(config);
        return "tcp://" + http.getHost() + ":" + (http.getPort() + 1);
    }
}
