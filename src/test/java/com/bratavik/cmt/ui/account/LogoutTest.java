/*
 * Logs out from the settings screen, reached from the Mine tab, by confirming the dialog. A
 * success ends the server session, clears the stored user and opens login. A refusal keeps the
 * user.
 */
package com.bratavik.cmt.ui.account;

import com.bratavik.cmt.R;
import com.bratavik.cmt.ui.LoginActivity;
import com.bratavik.cmt.ui.SettingActivity;
import com.bratavik.cmt.util.EntityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class LogoutTest extends AccountTestBase {

    private static void confirmLogout(SettingActivity setting) {
        setting.findViewById(R.id.logout).performClick();
        // The right button of the latest dialog confirms. This fails with a null dialog if none
        // was shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
    }

    @Test
    public void loggingOutEndsTheSessionClearsTheUserAndOpensLogin() throws Exception {
        SettingActivity setting = openRow(openMineTab(false), R.id.setting);
        confirmLogout(setting);

        assertEquals(LoginActivity.class.getName(), nextStarted("the login screen").getComponent().getClassName());
        assertNull(EntityManager.getUser(setting));
        // A null token on the server means the session was ended there.
        assertNull(server.state().user(SEED_PHONE).token);
    }

    @Test
    public void aLogoutTheServerRefusesKeepsTheUser() throws Exception {
        SettingActivity setting = openRow(openMineTab(false), R.id.setting);
        // The server's token no longer matches the app's, so the server refuses the logout.
        server.state().user(SEED_PHONE).token = "expired";
        confirmLogout(setting);

        waitFor("the failure toast", () -> setting.getString(R.string.logout_fail).equals(toastText()));
        assertNotNull(EntityManager.getUser(setting));
    }
}
