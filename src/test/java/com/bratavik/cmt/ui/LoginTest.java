/*
 * Robolectric tests of the login flow against the test server set up by AppTestBase. One test
 * checks that a good login stores the user, the event configs and the org list and opens the main
 * screen. Another checks that a wrong password shows a failure dialog and stores nothing. A third
 * checks that a forced login is finished with an SMS code. The server answers asynchronously, so
 * each step after typing the login is polled with waitFor rather than checked at once.
 */
package com.bratavik.cmt.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.bratavik.cmt.AppTestBase;
import com.bratavik.cmt.R;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.EventConfigManager;
import com.bratavik.cmt.util.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    @Test
    public void loggingInStoresUserAndConfigsAndOpensTheMainScreen() throws Exception {
        // The seed user gets an extra org before logging in, so the org-list check further down
        // has a known entry to find.
        server.state().user(SEED_PHONE).orglist.add("ORG002");
        Intent main = logIn();

        assertEquals(PersonalMainActivity.class.getName(), main.getComponent().getClassName());
        android.content.Context app = RuntimeEnvironment.getApplication();
        assertEquals(server.state().user(SEED_PHONE).uid, EntityManager.getUser(app).getUserId());
        // The flag's key ends with the org root, so it only matches a task-status save done for
        // this user's org.
        assertTrue(PrefUtils.getBooleanPreferences(app, "cmt_prefs",
                "save_task_status_success" + EntityManager.getOrgRoot(app), false));
        assertFalse(EventConfigManager.getEventTypes(app).isEmpty());
        // The user's org list is found again once the app restarts with the user only in storage.
        EntityManager.setUser(null);
        assertTrue(EntityManager.getOrgList(app).contains("ORG002"));
        // Launching the main screen from the login's intent checks that it starts from the stored
        // state alone.
        assertNotNull(launch(main));
    }

    @Test
    public void aWrongPasswordShowsTheFailureDialogAndStaysOnLogin() throws Exception {
        final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(login, SEED_PHONE, "wrong");

        // The failure dialog is recognised by having an R.id.content view.
        waitFor("the failure dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.content) != null;
            }
        });
        // Nothing was started, the login screen stays open and no user was stored.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertNull(EntityManager.getUser(login));
    }

    @Test
    public void forceLoginAsksForAnSmsCodeAndLogsInWithIt() throws Exception {
        // With this flag set, the server answers a correct password by asking for an SMS code.
        server.state().user(SEED_PHONE).forceLogin = true;
        final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(login, SEED_PHONE, SEED_PASSWORD);

        waitFor("the SMS code dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // The SMS dialog is told apart from other dialogs by its send button.
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.send_btn) != null;
            }
        });
        final Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.send_btn).performClick();
        // The server records the code once the send request arrives, so the test reads the code
        // back rather than knowing it.
        waitFor("the code sent by the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.state().smsCode(SEED_PHONE) != null;
            }
        });
        ((EditText) dialog.findViewById(R.id.input_verify_code)).setText(server.state().smsCode(SEED_PHONE));
        // R.id.right submits the typed code and completes the login.
        dialog.findViewById(R.id.right).performClick();
        assertEquals(PersonalMainActivity.class.getName(),
                nextStarted("the main screen").getComponent().getClassName());
    }
}
