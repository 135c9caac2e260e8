/*
 * Registers through the screen opened from login. fillIn types phone, password and code, then taps
 * register. A good SMS code creates the user in OPEN_ORG, after which it can log in. A wrong code,
 * an expired code or a phone already in use gets its hint. A bad phone or password is refused
 * locally, with no request.
 */
package com.bratavik.cmt.ui.account;

import android.app.Activity;
import android.content.Intent;

import com.bratavik.cmt.R;
import com.bratavik.cmt.ui.LoginActivity;
import com.bratavik.cmt.ui.PersonalMainActivity;
import com.bratavik.cmt.ui.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import cmtserver.AccountMethods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class RegisterTest extends AccountTestBase {

    /**
     * Not a user on the server at the start. The refused test checks it never becomes one.
     */
    private static final String NEW_PHONE = "13900000002";

    private RegisterActivity openRegister() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register).performClick();
        return launch(nextStarted("the register screen"));
    }

    private void fillIn(Activity register, String phone, String code) {
        // The default password, abc123, is long enough to pass the local check.
        fillIn(register, phone, "abc123", code);
    }

    private void fillIn(Activity register, String phone, String password, String code) {
        type(register, R.id.user_name, phone);
        type(register, R.id.user_pwd, password);
        type(register, R.id.verification_code_input, code);
        register.findViewById(R.id.register_btn).performClick();
    }

    @Test
    public void aNewDriverRegistersWithTheSmsCodeAndLogsIn() throws Exception {
        RegisterActivity register = openRegister();
        type(register, R.id.user_name, NEW_PHONE);
        register.findViewById(R.id.get_verification_code_btn).performClick();
        fillIn(register, NEW_PHONE, smsCode(NEW_PHONE));

        Intent login = nextStarted("the login screen");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // New users are placed in the open org.
        assertEquals(OPEN_ORG, server.state().user(NEW_PHONE).orgroot);
        typeLogin(launch(login), NEW_PHONE, "abc123");
        assertEquals(PersonalMainActivity.class.getName(), nextStarted("the main screen").getComponent().getClassName());
    }

    @Test
    public void refusedRegistrationsShowTheHintOfTheirCode() throws Exception {
        RegisterActivity register = openRegister();
        // A code sent before any was issued gets verify_error.
        fillIn(register, NEW_PHONE, "123456");
        assertHint(register.getString(R.string.verify_error));

        register.findViewById(R.id.get_verification_code_btn).performClick();
        String code = smsCode(NEW_PHONE);
        // Setting the send time to 0 makes the issued code old enough to count as expired.
        server.state().area(AccountMethods.AccountState.class).codeSentAt.put(NEW_PHONE, 0L);
        fillIn(register, NEW_PHONE, code);
        assertHint(register.getString(R.string.verify_code_expired));

        // The seed phone is already registered, so the server answers with repeat_register.
        fillIn(register, SEED_PHONE, "123456");
        assertHint(register.getString(R.string.repeat_register));
        assertNull(server.state().user(NEW_PHONE));
    }

    @Test
    public void aBadPhoneOrPasswordIsRefusedBeforeAnythingIsSent() throws Exception {
        RegisterActivity register = openRegister();
        int calls = server.calls().size();
        // A seven-digit phone, a blank password and a three-character password each get their own
        // toast, and the call count stays the same.
        fillIn(register, "1390000", "abc123", "123456");
        assertEquals(register.getString(R.string.invalid_phone_number), toastText());
        fillIn(register, NEW_PHONE, "   ", "123456");
        assertEquals(register.getString(R.string.login_pwd_nut_null), toastText());
        fillIn(register, NEW_PHONE, "abc", "123456");
        assertEquals(register.getString(R.string.password_length_hint), toastText());
        assertEquals(calls, server.calls().size());
    }
}
