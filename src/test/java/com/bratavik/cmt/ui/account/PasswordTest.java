/*
 * Covers password reset. The change from the Mine tab logs the user out and the new password then
 * logs in. The forgot-password path for an unknown phone ends in a hint dialog.
 */
package com.bratavik.cmt.ui.account;

import android.app.Activity;
import android.content.Intent;

import com.bratavik.cmt.R;
import com.bratavik.cmt.ui.LoginActivity;
import com.bratavik.cmt.ui.PersonalMainActivity;
import com.bratavik.cmt.ui.ResetPwdActivity;
import com.bratavik.cmt.view.ClearEditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class PasswordTest extends AccountTestBase {

    @Test
    public void changingThePasswordFromTheMineTabLogsOutAndTheNewOneLogsIn() throws Exception {
        // The password row is used with the user moved to the open org.
        ResetPwdActivity reset = openRow(openMineTab(true), R.id.change_pwd);
        // The phone is shown masked, with its middle four digits hidden.
        assertEquals("138****0001", ((ClearEditText) reset.findViewById(R.id.user_phone)).getText());
        // The code must be requested before smsCode, which waits for the server to issue it.
        reset.findViewById(R.id.get_verification_code_btn).performClick();
        type(reset, R.id.user_pwd, "newpass1");
        type(reset, R.id.verification_code_input, smsCode(SEED_PHONE));
        reset.findViewById(R.id.reset_btn).performClick();

        assertEquals(LoginActivity.class.getName(), nextStarted("the login screen").getComponent().getClassName());
        assertEquals("newpass1", server.state().user(SEED_PHONE).password);
        // Logging in again through the real login screen shows the server accepts the new
        // password.
        Intent main = logIn(SEED_PHONE, "newpass1");
        assertEquals(PersonalMainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void forgettingThePasswordOfAnUnknownPhoneShowsItsHint() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The phone typed on login carries over to the reset screen. Requesting a code for it gets
        // the no_phone_exist hint.
        type(login, R.id.user_name, "13900000009");
        login.findViewById(R.id.forget_pwd).performClick();
        ResetPwdActivity reset = launch(nextStarted("the reset screen"));
        reset.findViewById(R.id.get_verification_code_btn).performClick();
        assertHint(reset.getString(R.string.no_phone_exist));
    }
}
