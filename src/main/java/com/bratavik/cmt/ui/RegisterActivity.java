/*
 * Registers a new account from a phone number, a password and a six-digit SMS code. onCreate
 * inflates the layout, resumes any verification countdown saved in preferences, and wires the
 * fields so the register button is enabled only while phone and code are non-empty. Requesting a
 * code stores a deadline 60 seconds ahead and schedules a CountTask that is given mHandler and
 * runs every second. Registering validates all three fields, posts a RegisterEntity as JSON, and
 * on success shows a dialog that moves to the login screen after three seconds. finish() stops the
 * timers and pending messages so none outlive the screen.
 */
package com.bratavik.cmt.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.entity.RegisterEntity;
import com.bratavik.cmt.entity.ResultEntity;
import com.bratavik.cmt.net.BaseAsyncHttpHandler;
import com.bratavik.cmt.util.AlertDialogManager;
import com.bratavik.cmt.util.CountTask;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.NetWorkDetectionUtils;
import com.bratavik.cmt.util.OpenRequestUtils;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.ThemeManager;
import com.bratavik.cmt.util.Utility;
import com.bratavik.cmt.view.ClearEditText;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * 短信验证码注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for a phone number; it is read here to prefill the phone field and written
     * when opening ResetPwdActivity, so both screens share it.
     */
    public static final String EXTRA_STR_PHONE_NUM = "ExtraPhoneNum";

    /**
     * Preference key under "cmt_prefs" holding the epoch-millisecond time until which the code
     * button stays locked; reads default to 0 when it was never set.
     */
    private static final String KEY_REGISTER_VERIFY = "KeyRegisterVerify";

    private ClearEditText mPhoneNum;
    private ClearEditText mPwd;
    private ClearEditText mVerifyCode;
    private TextView mGetVerify;

    private Button mRegisterBtn;

    private View mUserNameBottomLine;

    private View mPwdBottomLine;

    private View mVerifyBottomLine;

    /**
     * Trimmed field values stored by the check methods; register() builds its request from these,
     * so each check must run before its value is used.
     */
    private String mPhoneNumStr;
    private String mPwdStr;
    private String mVerifyStr;

    /**
     * Countdown timer for the verify-code button: created in initData, replaced in
     * requestVerifyCode, and cancelled by the handler's what 1 message and in finish().
     */
    private Timer mTimer;

    private Dialog mDialog;

    /**
     * Delays the move to login after success; it stays null until registerSuccess runs, which is
     * why finish() checks it.
     */
    private Timer mDialogTimer;

    private View mMainView;

    private static final String TAG = "RegisterActivity";

    /**
     * Created on the main thread, so its messages are handled on the UI thread even though the
     * CountTask timers run on a Timer thread; what 0 formats arg1 into the countdown label, what 1
     * stops the timer and restores the button.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mGetVerify.setText(getString(R.string.counting_text, msg.arg1));
                    break;
                case 1:
                    mTimer.cancel();
                    mGetVerify.setEnabled(true);
                    mGetVerify.setText(R.string.send_verification_code);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainView = LayoutInflater.from(this).inflate(R.layout.activity_register, null);
        setContentView(mMainView);
        // initData runs before initView, yet the countdown only reaches mGetVerify through queued
        // main-thread messages, which are handled after onCreate returns and initView has set the
        // view.
        initData();
        initView();
    }

    private void initData() {
        mTimer = new Timer();
        // Resumes a countdown saved by an earlier visit: the stored deadline (0 if none) goes to
        // CountTask, which first runs immediately and then every 1000 ms.
        mTimer.schedule(new CountTask(mHandler, PrefUtils.getLongPreferences(RegisterActivity.this, "cmt_prefs", KEY_REGISTER_VERIFY, 0)), 0, 1000);
        mPhoneNumStr = getIntent().getStringExtra(EXTRA_STR_PHONE_NUM);
    }

    private void initView() {
        mPhoneNum = (ClearEditText) findViewById(R.id.user_name);
        mPhoneNum.setInputType(InputType.TYPE_CLASS_NUMBER);
        mPhoneNum.setMaxLength(11);
        mPwd = (ClearEditText) findViewById(R.id.user_pwd);

        mVerifyCode = (ClearEditText) findViewById(R.id.verification_code_input);
        // With at most 6 characters here and checkVerify rejecting fewer than 6, only a code of
        // exactly 6 characters is accepted.
        mVerifyCode.setMaxLength(6);
        mVerifyCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        mVerifyCode.setHint(getString(R.string.verification_code));
        mGetVerify = (TextView) findViewById(R.id.get_verification_code_btn);
        // Keeps the button locked while the saved deadline is still ahead; for example, a code
        // requested 20 s ago leaves it disabled for the remaining 40 s.
        if (PrefUtils.getLongPreferences(this, "cmt_prefs", KEY_REGISTER_VERIFY, 0L)
                > System.currentTimeMillis()) {
            mGetVerify.setEnabled(false);
        }

        mPhoneNum.setHint(getString(R.string.phone_num));
        mPwd.setHint(getString(R.string.set_pwd));
        mPwd.setMaxLength(20);

        // Prefills only when the caller passed a non-empty number, so an absent extra leaves the
        // hint showing.
        if(!TextUtils.isEmpty(mPhoneNumStr)) {
            mPhoneNum.setText(mPhoneNumStr);
        }

        mGetVerify.setOnClickListener(this);

        mUserNameBottomLine = findViewById(R.id.register_user_bottom_line);

        mPwdBottomLine = findViewById(R.id.register_pwd_bottom_line);

        mVerifyBottomLine = findViewById(R.id.register_verify_bottom_line);

        mRegisterBtn = (Button) findViewById(R.id.register_btn);
        mRegisterBtn.setOnClickListener(this);

        findViewById(R.id.find_pwd).setOnClickListener(this);

        setListener();

        // Sets the initial enabled state and background here, because the prefill above happened
        // before setListener attached the text listeners.
        enableBtn();
    }

    /**
     * Each of the three focus listeners marks only the focused field's bottom line as pressed and
     * resets the other two. It shows that field's delete button only while the field has focus and
     * holds text.
     */
    private void setListener() {
        mPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mUserNameBottomLine.setBackgroundResource(R.drawable.login_input_lin_normal);
                    mPwdBottomLine.setBackgroundResource(R.drawable.login_input_lin_pressed);
                    mVerifyBottomLine.setBackgroundResource(R.drawable.login_input_lin_normal);
                    if (!TextUtils.isEmpty(mPwd.getText())) {
                        mPwd.getDeleteButton().setVisibility(View.VISIBLE);
                    }
                } else {
                    mPwd.getDeleteButton().setVisibility(View.INVISIBLE);
                }
            }

        });

        mPhoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mPwdBottomLine.setBackgroundResource(R.drawable.login_input_lin_normal);
                    mUserNameBottomLine.setBackgroundResource(R.drawable.login_input_lin_pressed);
                    mVerifyBottomLine.setBackgroundResource(R.drawable.login_input_lin_normal);
                    if (!TextUtils.isEmpty(mPhoneNum.getText())) {
                        mPhoneNum.getDeleteButton().setVisibility(View.VISIBLE);
                    }
                } else {
                    mPhoneNum.getDeleteButton().setVisibility(View.INVISIBLE);
                }
            }

        });

        mVerifyCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mPwdBottomLine.setBackgroundResource(R.drawable.login_input_lin_normal);
                    mUserNameBottomLine.setBackgroundResource(R.drawable.login_input_lin_normal);
                    mVerifyBottomLine.setBackgroundResource(R.drawable.login_input_lin_pressed);
                    if (!TextUtils.isEmpty(mVerifyCode.getText())) {
                        mVerifyCode.getDeleteButton().setVisibility(View.VISIBLE);
                    }
                } else {
                    mVerifyCode.getDeleteButton().setVisibility(View.INVISIBLE);
                }
            }
        });

        // Only phone and code are watched, matching enableBtn, which ignores the password; the
        // password rules apply when register() runs checkPwd.
        ClearEditText.OnInputTextChangedListener onInputTextChangedListener = new ClearEditText.OnInputTextChangedListener() {
            @Override
            public void onInputTextChanged(CharSequence text) {
                enableBtn();
            }
        };
        mPhoneNum.setOnInputTextChangedListener(onInputTextChangedListener);
        mVerifyCode.setOnInputTextChangedListener(onInputTextChangedListener);
    }

    /**
     * The button is enabled only when both phone and code are non-empty. Its background comes from
     * the day or night drawables chosen by the current ThemeManager mode.
     */
    private void enableBtn() {
        boolean enable = !TextUtils.isEmpty(mPhoneNum.getText()) && !TextUtils.isEmpty(mVerifyCode.getText());
        mRegisterBtn.setEnabled(enable);
        int disableBg = ThemeManager.getInstance(this).isDayModel() ? R.drawable.btn_common_disable
                : R.drawable.ngt_btn_common_disable;
        int normalBg = ThemeManager.getInstance(this).isDayModel() ? R.drawable.btn_common_day
                : R.drawable.btn_common_night;
        mRegisterBtn.setBackgroundResource(enable ? normalBg : disableBg);
    }

    @Override
    protected String getCurrentTitleName() {
        return getString(R.string.register);
    }

    @Override
    protected void titleLeftBtnOnClick() {
        onBackPressed();
    }

    @Override
    protected void titleRightBtnOnClick() {
    }

    @Override
    protected ActionBarActivity getContext() {
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_verification_code_btn:
                requestVerifyCode();
                break;
            case R.id.register_btn:
                register();
                break;
            case R.id.find_pwd:
                Intent intent = new Intent(this, ResetPwdActivity.class);
                // Reads the field afresh and forwards the number only if it is valid, so the reset
                // screen is never prefilled with a malformed one; mPhoneNumStr is overwritten
                // either way.
                mPhoneNumStr = mPhoneNum.getText().trim();
                if (Utility.isValidPhoneNumber(mPhoneNumStr)) { // 如果手机号正确
                    intent.putExtra(EXTRA_STR_PHONE_NUM, mPhoneNumStr);
                }
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private boolean checkVerify() {
        mVerifyStr = mVerifyCode.getText().trim();
        // The value is trimmed first, so spaces don't count toward the six characters.
        if (TextUtils.isEmpty(mVerifyStr) || mVerifyStr.length() < 6){
            Utility.showToast(this, getString(R.string.invalid_verification_code));
            return false;
        }
        return true;
    }

    private void register() {
        // Short-circuit order matters: each check stores its trimmed value in a field and shows
        // its own toast, so only the first failing field is reported, and the entity below reads
        // the values set here.
        if (checkPhoneNum() && checkPwd() && checkVerify()) {
            if (!NetWorkDetectionUtils.isNetworkConnected(this)) {
                Utility.showToast(this, R.string.network_invalid);
            }  else {
                showLoadingDialog();
                try {
                    RegisterEntity entity = new RegisterEntity();
                    entity.setPhone(mPhoneNumStr);
                    entity.setPasswd(mPwdStr);
                    entity.setSmscode(mVerifyStr);
                    // Disabled for the duration of the request to stop duplicate submissions; both
                    // callbacks enable it again.
                    mRegisterBtn.setEnabled(false);
                    RequestUtils.register(this, JsonUtils.toString(entity), new BaseAsyncHttpHandler() {

                        @Override
                        public void onExtSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            super.onExtSuccess(statusCode, headers, responseBody);
                            mRegisterBtn.setEnabled(true);
                            dismissDialog();
                            // Decoded with the handler's charset, then parsed into ResultEntity;
                            // any non-zero code is treated as a failure.
                            String responseStr = JsonHttpResponseHandler.getResponseString(responseBody, getCharset());
                            try {
                                ResultEntity resultEntity = JsonUtils.parse(responseStr, ResultEntity.class);
                                if (resultEntity.getCode() != 0) {
                                    LogUtils.e(TAG, responseStr);
                                    String hintStr = getString(R.string.register_fail);
                                    // code 50: the phone number is already registered
                                    if (resultEntity.getCode() == RequestUtils.CODE_USER_EXIST) {
                                        hintStr = getString(R.string.repeat_register);
                                    }
                                    // The shown message is left to errorCodeHint, given the server
                                    // code and the fallback hint chosen above.
                                    OpenRequestUtils.errorCodeHint(RegisterActivity.this, resultEntity.getCode(), hintStr);
                                } else {
                                    registerSuccess();
                                }
                            } catch (IOException e) {
                                // A body that cannot be parsed is only logged; the dialog is
                                // already gone and the button enabled again, so the user can
                                // retry.
                                LogUtils.e(TAG, "catch exception when parse json", e);
                            }
                        }

                        @Override
                        public void onExtFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            super.onExtFailure(statusCode, headers, responseBody, error);
                            mRegisterBtn.setEnabled(true);
                            dismissDialog();
                            // Every transport failure is reported as a network problem, whatever
                            // the status code.
                            Utility.showToast(RegisterActivity.this, R.string.network_invalid);
                        }
                    });
                } catch (JsonGenerationException e) {
                    LogUtils.e(TAG, "got JsonGenerationException when add phone", e);
                } catch (JsonMappingException e) {
                    LogUtils.e(TAG, "got JsonMappingException when add phone", e);
                } catch (IOException e) {
                    LogUtils.e(TAG, "got IOException when add phone", e);
                }
            }
        }
    }

    private void showLoadingDialog() {
        // Created once and reused on later attempts; it is not shown while the activity is
        // finishing, so nothing appears over a closing screen.
        if (mDialog == null) {
            mDialog = Utility.createLoadingDialog(RegisterActivity.this, getString(R.string.registering), false);
        }
        if (!isFinishing()) {
            mDialog.show();
        }
    }

    private void registerSuccess() {
        final Dialog finishDialog = AlertDialogManager.showFinishDialog(RegisterActivity.this, getString(R.string.register_success));
        // Not cancelable, so the user cannot dismiss it before the 3000 ms timer closes it and
        // opens login.
        finishDialog.setCancelable(false);
        mDialogTimer = new Timer();
        mDialogTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread 3 s after success; finish() cancels this timer if the
                // screen closes first.
                finishDialog.cancel();
                login();
            }
        }, 3000);
    }

    private void login() {
        startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
        // Finishing takes registration off the back stack, so Back from login does not return
        // here.
        finish();
    }

    private boolean checkPwd() {
        mPwdStr = mPwd.getText().trim();
        // An empty value after trimming gets the not-null message, and fewer than 6 characters
        // fails. With the 20-character limit, passwords of 6 to 20 characters pass; for example,
        // "abc12" (5) fails.
        if (TextUtils.isEmpty(mPwdStr)) {
            Utility.showCustomerToast(this, getString(R.string.login_pwd_nut_null));
            return false;
        } else if (mPwdStr.length() == 0) {
            Utility.showCustomerToast(this, getString(R.string.password_invalid_space));
            mPwd.setText("");
            return false;
        } else if (mPwdStr.length() < 6) {
            Utility.showCustomerToast(this, getString(R.string.password_length_hint));
            return false;
        }
        return true;
    }

    private void requestVerifyCode() {
        if (checkPhoneNum()) {
            // The deadline is 60 s ahead; for example, now = 1,000,000 ms gives 1,060,000. Saving
            // it lets initData and initView restore the lock after the activity is recreated.
            long time = System.currentTimeMillis() + 60 * 1000;
            PrefUtils.setLongPreferences(RegisterActivity.this, "cmt_prefs", KEY_REGISTER_VERIFY, time);
            mGetVerify.setEnabled(false);
            mTimer = new Timer();
            mTimer.schedule(new CountTask(mHandler, time), 0, 1000);
            // Sent after the countdown starts and with no listener, so the outcome of this request
            // is not shown on this screen.
            OpenRequestUtils.requestCommonVerifyInJava(this, mPhoneNumStr, null);
        }
    }

    /**
     * register() and requestVerifyCode() both rely on the trimmed number this stores in
     * mPhoneNumStr.
     */
    private boolean checkPhoneNum() {
        mPhoneNumStr = mPhoneNum.getText().trim();
        if (!Utility.isValidPhoneNumber(mPhoneNumStr)) {
            Utility.showToast(this, R.string.invalid_phone_number);
            return false;
        }
        return true;
    }

    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        // Drops queued countdown messages and stops both timers before closing, so no callback
        // touches views or starts login afterwards; mTimer is non-null because initData always
        // creates it.
        mHandler.removeMessages(1);
        mHandler.removeMessages(0);
        mTimer.cancel();
        if (mDialogTimer != null) {
            mDialogTimer.cancel();
        }
        // Hides the keyboard and any loading dialog so neither is left attached to the closed
        // window.
        Utility.showSoftInput(this, mMainView, false);
        dismissDialog();
        super.finish();
    }
}
