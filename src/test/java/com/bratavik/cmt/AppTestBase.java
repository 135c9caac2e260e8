package com.bratavik.cmt;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import com.bratavik.cmt.ui.LoginActivity;
import com.bratavik.cmt.view.ClearEditText;
import com.sun.net.httpserver.HttpServer;

import cmtserver.CmtServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the replacement server on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String SEED_PHONE = "13800000001";
    protected static final String SEED_PASSWORD = "123456";

    protected CmtServer server;

    /** The stand-in server of answeringServer, if a test started one. */
    private HttpServer answering;

    /** Singletons and caches that live as long as the app's process; each test starts a new one. */
    private static final String[] PROCESS_STATE = {
            "com.bratavik.cmt.util.ThemeManager#mInstance", "com.bratavik.cmt.util.UpgradeOperations#mInstance",
            "com.bratavik.cmt.util.GalleryDataHelper#sInstance", "com.bratavik.cmt.util.Utility#mToast",
            "com.bratavik.cmt.util.ConfigsUtil#sDaoMap", "com.bratavik.cmt.util.AlertDialogManager#sIsTaskRestDialogShow",
            "com.bratavik.cmt.util.EntityManager#sUser", "com.bratavik.cmt.util.EntityManager#sAppConfig",
            "com.bratavik.cmt.util.EntityManager#sBaseConfig", "com.bratavik.cmt.util.TaskUtils#instance",
            "com.bratavik.cmt.util.NavigationManager#sInstance", "com.bratavik.cmt.util.EventConfigManager#mContext",
            "com.bratavik.cmt.util.GroupRequestQueue#sInstance", "com.bratavik.cmt.util.LoadingDialogManager#sLoadingDialog",
            "com.bratavik.cmt.net.ResponseCodeHandler#sKeys", "com.bratavik.cmt.ui.PushMsgActivity#sOrmDBHelper",
            "com.bratavik.cmt.ui.fragments.TaskListFragment#sInstance", "com.bratavik.cmt.mqtt.MqttUtils#sClient",
            "com.bratavik.cmt.mqtt.MqttUtils#sUploadedLocation", "com.bratavik.cmt.mqtt.MqttUtils#mHelper",
            "com.bratavik.cmt.control.FragmentsController#sInstance", "com.bratavik.cmt.control.TrunkTaskConfigManager#sInstance",
            "com.bratavik.cmt.receiver.JPushMsgReceiver#mReceiveListenerList", "com.bratavik.cmt.CmtApplication#sTempLocation",
            "com.bratavik.cmt.ui.MessageListFragment#mOrmDBHelper", "com.bratavik.cmt.ui.FineListFragment#mOrmDBHelper",
            "com.j256.ormlite.android.apptools.OpenHelperManager#helper",
            "com.j256.ormlite.android.apptools.OpenHelperManager#instanceCount"};

    @Before
    public void resetProcessState() throws Exception {
        for (String entry : PROCESS_STATE) {
            String[] parts = entry.split("#");
            Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else {
                field.set(null, field.getType() == int.class ? (Object) 0 : null);
            }
        }
    }

    @Before
    public void startServer() {
        server = CmtServer.start(0);
        System.setProperty("cmt.server", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("cmt.server");
        server.stop();
        if (answering != null) {
            answering.stop(0);
        }
    }

    /**
     * Points the app, until the test ends, at a stand-in server that answers every call with the
     * given status and body. Returns the count of the calls of one method.
     */
    protected AtomicInteger answeringServer(String method, int status, String body) throws IOException {
        AtomicInteger calls = new AtomicInteger();
        answering = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        answering.createContext("/", exchange -> {
            if (new String(exchange.getRequestBody().readAllBytes()).contains(method)) {
                calls.incrementAndGet();
            }
            exchange.sendResponseHeaders(status, body.isEmpty() ? -1 : body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        answering.start();
        System.setProperty("cmt.server", "http://127.0.0.1:" + answering.getAddress().getPort());
        return calls;
    }

    /** Runs the main looper until the condition holds, as the app's background replies arrive. */
    protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the next activity the app starts and returns its intent. */
    protected Intent nextStarted(String what) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Types the phone and password on the login screen and taps login. */
    protected void typeLogin(Activity login, String phone, String password) {
        ((ClearEditText) login.findViewById(R.id.user_name)).setText(phone);
        ((ClearEditText) login.findViewById(R.id.user_pwd)).setText(password);
        login.findViewById(R.id.login_bt).performClick();
    }

    /** Logs the seed user in from the login screen and returns the intent of the screen it opens. */
    protected Intent logIn() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(login, SEED_PHONE, SEED_PASSWORD);
        return nextStarted("the screen after login");
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch(Intent intent) throws Exception {
        assertNotNull(intent.getComponent());
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }
}
