/*
 * Publishes stored GPS locations in batches over one shared MQTT client. connect creates the
 * client once, attaches sCallback and stores the database helper, and once the asynchronous
 * connect succeeds it calls upload. upload reads up to LOCATION_COUNT rows and remembers them in
 * sUploadedLocation. It wraps them in a batch-gps MqttMsgEntity and publishes it, and when the
 * broker confirms delivery, sCallback deletes those remembered rows. upload relies on connect
 * having already set sClient and mHelper.
 */
package com.bratavik.cmt.mqtt;

import android.content.Context;
import android.util.Log;

import com.bratavik.cmt.database.LocationInfo;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.entity.UserInfoEntity;
import com.bratavik.cmt.infoCollcetor.InfoCollector;
import com.bratavik.cmt.net.Urls;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.Utility;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttUtils {

    private static final String TAG = "MqttUtils";

    /**
     * Upper bound on the rows read from the database for a single published message.
     */
    public static final int LOCATION_COUNT = 20;

    /**
     * Created on the first connect and reused afterwards, so the server address and client id
     * chosen by that first call stay in effect for every later connect.
     */
    private static MqttAndroidClient sClient;

    /**
     * Holds the rows sent by the latest upload; deliveryComplete deletes exactly this list, so a
     * newer upload replaces what a pending confirmation will delete.
     */
    private static List<LocationInfo> sUploadedLocation;

    private static final String USER_NAME = "mqtt_user";
    private static final String PWD = "MQTT_PASSWORD_PLACEHOLDER";

    private static final String TOPIC = "g7up/gpsmsg/2101";

    private static MqttCallback sCallback = new MqttCallback() {

        @Override
        public void connectionLost(Throwable cause) {
            Log.i(TAG, "mqtt connectionLost");
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            Log.i(TAG, "mqtt deliveryComplete");
            // mHelper stays null until connect has run, and in that case nothing is deleted.
            if (mHelper != null) {
                OrmDBUtil.deleteLocationInfos(mHelper, sUploadedLocation);
            }
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
        }

    };

    private static OrmLiteSqliteOpenHelper mHelper;

    public static void connect(final Context context, OrmLiteSqliteOpenHelper helper) {
        if (sClient == null) {
            sClient = new MqttAndroidClient(context, Urls.onMqttServer("tcp://mqtt.example:884"),
                    MqttClient.generateClientId());
        }
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(USER_NAME);
        options.setPassword(PWD.toCharArray());
        // The callback is attached on every connect so that delivery confirmations reach
        // sCallback.
        sClient.setCallback(sCallback);
        mHelper = helper;
        try {
            sClient.connect(options, context, new IMqttActionListener() {

                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.i(TAG, "mqtt connect success");
                    // Every successful connect triggers one upload, which is what sends the stored
                    // rows.
                    upload(context);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.i(TAG, "mqtt connect failed");
                    Utility.saveCollectedInfo(exception, "connect Mqtt failed",
                            InfoCollector.INFO_TYPE_SERVICE_ERROR);
                }
            });
        } catch (MqttException e) {
            // A synchronous failure is recorded as a custom event, while the asynchronous
            // onFailure above records a service error.
            Utility.saveCollectedInfo(e, "got MqttException when connect",
                    InfoCollector.INFO_TYPE_CUSTOM_EVENT);
            LogUtils.e(TAG, "got MqttException when connect", e);
        }
    }

    public static boolean isConnected() {
        // Reports false when connect has never been called.
        return sClient == null ? false : sClient.isConnected();
    }

    public static void upload(Context context) {
        UserInfoEntity entity = EntityManager.getUser(context);

        try {
            List<LocationInfo> locationInfos = OrmDBUtil.queryLocationByCount(mHelper, LOCATION_COUNT);
            Log.i(TAG, "locationInfos size = " + locationInfos.size());
            // Stored even when the list is empty, so a later delivery confirmation acts on the
            // newest query result.
            sUploadedLocation = locationInfos;
            ArrayList<MqttLocEntity> datas = new ArrayList<MqttLocEntity>();
            // With no rows, nothing is built or published.
            if (locationInfos != null && locationInfos.size() > 0) {
                for (LocationInfo info : locationInfos) {
                    MqttLocEntity loc = info.toEntity();
                    datas.add(loc);
                }

                MqttMsgEntity entity2 = new MqttMsgEntity();
                entity2.setCmd("batch-gps");
                entity2.setDeviceNo(entity.getPhone());
                entity2.setMode(2);
                entity2.setFactoryCode(2101);
                MqttBodyEntity body = new MqttBodyEntity();
                body.setDatas(datas);
                entity2.setBody(body);
                try {
                    String data = JsonUtils.toString(entity2);
                    MqttMessage m = new MqttMessage();
                    m.setPayload(data.getBytes());
                    // With QoS 2, deliveryComplete fires only after the broker finishes its
                    // exactly-once handshake, so rows are deleted only once the broker holds the
                    // message; retained false keeps the broker from storing it for later
                    // subscribers.
                    m.setQos(2);
                    m.setRetained(false);
                    try {
                        // On a publish failure the error is only logged, and the rows are not
                        // deleted here.
                        sClient.publish(TOPIC, m);
                    } catch (MqttException e) {
                        Log.i(TAG, "MqttException");
                        LogUtils.e(TAG, "got MqttException when publish", e);
                    }
                } catch (IOException e) {
                    LogUtils.e(TAG, "got IOException when gen data", e);
                }

            }
        } catch (SQLException e) {
            LogUtils.e(TAG, "got SQLException when load location from db", e);
        }

    }
}
