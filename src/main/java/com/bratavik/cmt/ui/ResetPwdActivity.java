/*
 * Runs a password-reset screen: the user enters a phone number, a new password and an SMS code,
 * requests the code, then submits all three as JSON to the server. A 60-second resend deadline is
 * stored in preferences under one key, so the countdown on the send-code control resumes when the
 * screen is reopened. mHandler is handed to each CountTask and redraws that control. Focus
 * listeners recolour the underline of the focused field, and text listeners keep the submit button
 * enabled only while phone and code are non-empty. On a zero result code a finish dialog shows for
 * three seconds, user data is cleared and the screen closes.
 */
package com.bratavik.cmt.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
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
import com.bratavik.cmt.util.UmengUtils;
import com.bratavik.cmt.util.Utility;
import com.bratavik.cmt.view.ClearEditText;
import com.bratavik.cmt.view.ClearEditText.OnInputTextChangedListener;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * The lint suppression covers the anonymous Handler below, which keeps a reference to this
 * activity.
 */
@SuppressLint("HandlerLeak")
public class ResetPwdActivity extends BaseActivity implements OnClickListener {

    private static final String TAG = "ResetPwdActivity";

    /**
     * Optional phone number used to prefill the phone field; it is ignored unless
     * Utility.isValidPhoneNumber accepts it.
     */
    public static final String EXTRA_STR_PHONE_NUM = "ExtraPhoneNum";

    /**
     * In modify mode a valid phone extra locks the phone field and shows its masked form; the flag
     * is also passed to the reset request.
     */
    public static final String EXTRA_BOOL_IS_MODIFY = "ExtraIsModify";

    /**
     * Preference key holding the absolute time in milliseconds until which another code may not be
     * requested.
     */
    private static final String KEY_REGISTER_VERIFY = "KeyResetPwdVerify";

    private ClearEditText mPhoneNumView;

    private ClearEditText mPwd;

    private ClearEditText mVerifyCode;

    private TextView mGetVerify;

    private Button mVerifyBtn;

    /**
     * Countdown timer; requestVerifyCode replaces it, and the handler's end message and finish()
     * cancel whichever one the field holds.
     */
    private Timer mTimer;

    /**
     * Starts as the intent extra; checkPhoneNum may overwrite it with the trimmed field text.
     */
    private String mPhoneNum;

    private boolean mIsModify;

    /**
     * Filled by checkPwd, and mVerifyStr by checkVerify, just before reset() copies both into the
     * request entity.
     */
    private String mPwdStr;

    private String mVerifyStr;

    private View mPwdBottomLine;

    private View mVerifyBottomLine;

    private View mUserNameBottomLine;

    private View mMainView;

    private Dialog mDialog;

    /**
     * Delays closing after a successful reset; it stays null until resetSuccess runs, hence the
     * null check in finish().
     */
    private Timer mDialogTimer;

    /**
     * Message 0 shows the remaining count from arg1 on the send-code control; message 1 ends the
     * countdown, stops the timer and restores the control to its clickable default label.
     */
    private Handler mHandler = new Handler() {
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
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view is kept so finish() can hide the soft keyboard through it.
        mMainView = LayoutInflater.from(this).inflate(R.layout.activity_reset, null);
        setContentView(mMainView);
        // initData must run first because initView reads mPhoneNum and mIsModify.
        initData();
        initView();
    }

    private void initData() {
        mTimer = new Timer();
        // Ticks every second from now against the stored deadline, or 0L when none was saved. For
        // example, if a code was requested at T and the screen is reopened at T+20000, the count
        // continues with about 40 seconds left.
        mTimer.schedule(
                new CountTask(mHandler, PrefUtils.getLongPreferences(this, "cmt_prefs",
                        KEY_REGISTER_VERIFY, 0L)), 0, 1000);
        mPhoneNum = getIntent().getStringExtra(EXTRA_STR_PHONE_NUM);
        mIsModify = getIntent().getBooleanExtra(EXTRA_BOOL_IS_MODIFY, false);
    }

    private void initView() {
        mPhoneNumView = (ClearEditText) findViewById(R.id.user_phone);
        mPhoneNumView.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Phone input is limited to 11 digits.
        mPhoneNumView.setMaxLength(11);
        mPhoneNumView.setHint(getString(R.string.phone_num));
        mPwd = (ClearEditText) findViewById(R.id.user_pwd);
        mVerifyCode = (ClearEditText) findViewById(R.id.verification_code_input);
        mVerifyCode.setMaxLength(6);
        mVerifyCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        mVerifyCode.setHint(getString(R.string.verification_code));
        mGetVerify = (TextView) findViewById(R.id.get_verification_code_btn);
        // While the stored deadline is still in the future the send-code control starts disabled;
        // the handler's end message re-enables it.
        if (PrefUtils.getLongPreferences(this, "cmt_prefs", KEY_REGISTER_VERIFY, 0L)
                > System.currentTimeMillis()) {
            mGetVerify.setEnabled(false);
        }
        // A missing or invalid extra leaves the phone field empty and editable.
        if (Utility.isValidPhoneNumber(mPhoneNum)) {
            mPhoneNumView.setText(mPhoneNum);
            // The field shows only the masked number, so checkPhoneNum keeps using the plain
            // number in mPhoneNum instead of reading the field.
            if (mIsModify) {
                mPhoneNumView.setEnable(false);
                mPhoneNumView.setText(Utility.getHidePhone(mPhoneNum));
                mPhoneNumView.getDeleteButton().setVisibility(View.INVISIBLE);
            }
        }
        mPwd.setHint(getString(R.string.set_pwd));
        mPwd.setMaxLength(20);
        mGetVerify.setOnClickListener(this);
        mUserNameBottomLine = findViewById(R.id.register_user_bottom_line);
        mPwdBottomLine = findViewById(R.id.register_pwd_bottom_line);
        mVerifyBottomLine = findViewById(R.id.register_verify_bottom_line);
        mVerifyBtn = (Button) findViewById(R.id.reset_btn);
        mVerifyBtn.setOnClickListener(this);
        setListener();
        // Sets the initial button state; with the fields empty at this point it starts disabled.
        enableBtn();
    }

    private void setListener() {
        // Theme type 0 selects the day colours for the focused and unfocused underlines; anything
        // else selects the night ones.
        final int theme = ThemeManager.getInstance(this).getCurrentThemeType();
        // theme type 0 is the day theme
        int themeColor = theme == 0 ? getResources().getColor(R.color.c1_d3)
                : getResources().getColor(R.color.c1_n3);
        int bottomLineColor = theme == 0 ? getResources().getColor(
                R.color.c7_d1) : getResources().getColor(R.color.c7_n1);
        final int selectedLineColor = themeColor;
        final int unselectedLineColor = bottomLineColor;
        mPwd.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mUserNameBottomLine.setBackgroundColor(unselectedLineColor);
                    mPwdBottomLine.setBackgroundColor(selectedLineColor);
                    mVerifyBottomLine.setBackgroundColor(unselectedLineColor);
                    String pwd = mPwd.getText();
                    if (!TextUtils.isEmpty(pwd)) {
                        mPwd.getDeleteButton().setVisibility(View.VISIBLE);
                    }
                } else {
                    mPwd.getDeleteButton().setVisibility(View.INVISIBLE);
                }
            }
        });

        mPhoneNumView.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mPwdBottomLine.setBackgroundColor(unselectedLineColor);
                    mUserNameBottomLine.setBackgroundColor(selectedLineColor);
                    mVerifyBottomLine.setBackgroundColor(unselectedLineColor);
                    String userName = mPhoneNumView.getText();
                    // In modify mode the phone field is locked, so its delete button stays hidden
                    // even when text is present.
                    if (!TextUtils.isEmpty(userName) && !mIsModify) {
                        mPhoneNumView.getDeleteButton().setVisibility(View.VISIBLE);
                    }
                } else {
                    mPhoneNumView.getDeleteButton().setVisibility(View.INVISIBLE);
                }
            }
        });

        mVerifyCode.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mPwdBottomLine.setBackgroundColor(unselectedLineColor);
                    mUserNameBottomLine.setBackgroundColor(unselectedLineColor);
                    mVerifyBottomLine.setBackgroundColor(selectedLineColor);
                    String verify = mVerifyCode.getText();
                    if (!TextUtils.isEmpty(verify)) {
                        mVerifyCode.getDeleteButton().setVisibility(View.VISIBLE);
                    }
                } else {
                    mVerifyCode.getDeleteButton().setVisibility(View.INVISIBLE);
                }
            }
        });
        // Only the phone and code fields report text changes; edits to the password field do not
        // re-run enableBtn.
        OnInputTextChangedListener textChangedListener = new OnInputTextChangedListener() {

            @Override
            public void onInputTextChanged(CharSequence s) {
                enableBtn();
            }
        };
        mPhoneNumView.setOnInputTextChangedListener(textChangedListener);
        mVerifyCode.setOnInputTextChangedListener(textChangedListener);
    }

    /**
     * Enables submit when both the phone and code fields are non-empty, and picks the matching day
     * or night background for the state. The password is checked only at submit time by checkPwd.
     */
    private void enableBtn() {
        boolean enable = !TextUtils.isEmpty(mPhoneNumView.getText())
                && !TextUtils.isEmpty(mVerifyCode.getText());
        mVerifyBtn.setEnabled(enable);
        int disableBg = ThemeManager.getInstance(this).isDayModel() ? R.drawable.btn_common_disable
                : R.drawable.ngt_btn_common_disable;
        int enableBg = ThemeManager.getInstance(this).isDayModel() ? R.drawable.btn_common_day
                : R.drawable.btn_common_night;
        mVerifyBtn.setBackgroundResource(enable ? enableBg : disableBg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the phone is prefilled and locked, focus goes straight to the code field.
        if (mIsModify && Utility.isValidPhoneNumber(mPhoneNum)) {
            mVerifyCode.requestFocus();
        }
    }

    @Override
    protected String getCurrentTitleName() {
        return getString(R.string.reset_pwd);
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
            case R.id.reset_btn:
                // The statistics event is logged on every press, before validation, so failed
                // attempts are counted too.
                UmengUtils.eventStatistics(this, "change_pwd");
                reset();
                break;
        }
    }

    private boolean checkVerify() {
        // Since the field caps input at six characters, the length rule below means exactly six
        // once trimmed.
        mVerifyStr = mVerifyCode.getText().trim();
        boolean result = !TextUtils.isEmpty(mVerifyStr) && mVerifyStr.length() >= 6;
        if (!result) {
            Utility.showToast(this, getString(R.string.invalid_verification_code));
        }
        return result;
    }

    private void reset() {
        // The checks short-circuit in the order phone, password, code, so only the first failure
        // shows a toast. Each passing check stores the value that the entity below uses.
        if (checkPhoneNum() && checkPwd() && checkVerify()) {
            if (!NetWorkDetectionUtils.isNetworkConnected(this)) {
                Utility.showToast(this, R.string.network_invalid);
                return;
            } else {
                showLoadingDialog();
            }
            try {
                RegisterEntity resetPwdEntity = new RegisterEntity();
                resetPwdEntity.setPhone(mPhoneNum);
                resetPwdEntity.setPasswd(mPwdStr);
                resetPwdEntity.setSmscode(mVerifyStr);
                // Blocks repeat submissions while the request is in flight; both callbacks enable
                // the button again.
                mVerifyBtn.setEnabled(false);
                RequestUtils.resetPwd(this, JsonUtils.toString(resetPwdEntity), mIsModify,
                        new BaseAsyncHttpHandler() {
                            @Override
                            public void onExtSuccess(int statusCode, Header[] headers,
                                    byte[] responseBody) {
                                super.onExtSuccess(statusCode, headers, responseBody);
                                mVerifyBtn.setEnabled(true);
                                dismissDialog();
                                // The body is decoded with the charset of the response handler
                                // before it is parsed as JSON.
                                String response = JsonHttpResponseHandler.getResponseString(
                                        responseBody, getCharset());
                                try {
                                    ResultEntity resultEntity = JsonUtils.parse(response,
                                            ResultEntity.class);
                                    // Code 0 means success; any other code goes to errorCodeHint
                                    // with reset_fail as the fallback text. A parse error is only
                                    // logged, after the dialog has already been dismissed.
                                    if (resultEntity.getCode() != 0) {
                                        LogUtils.e(TAG, response);
                                        OpenRequestUtils.errorCodeHint(ResetPwdActivity.this,
                                                resultEntity.getCode(),
                                                getString(R.string.reset_fail));
                                    } else {
                                        resetSuccess();
                                    }
                                } catch (IOException e) {
                                    LogUtils.e(TAG, "catch exception when parse json", e);
                                }

                            }

                            @Override
                            public void onExtFailure(int statusCode, Header[] headers,
                                    byte[] responseBody, Throwable error) {
                                super.onExtFailure(statusCode, headers, responseBody, error);
                                mVerifyBtn.setEnabled(true);
                                dismissDialog();
                                Utility.showToast(ResetPwdActivity.this, R.string.network_invalid);
                            }
                        });

            } catch (JsonGenerationException e) {
                // Serialisation errors are thrown by JsonUtils.toString before resetPwd is called,
                // so no request is sent in these cases.
                LogUtils.e(TAG, "got JsonGenerationException when add phone", e);
            } catch (JsonMappingException e) {
                LogUtils.e(TAG, "got JsonMappingException when add phone", e);
            } catch (IOException e) {
                LogUtils.e(TAG, "got IOException when add phone", e);
            }

        }
    }

    /**
     * The loading dialog is created once and reused, and it is not shown if the activity is
     * already finishing.
     */
    private void showLoadingDialog() {
        if (mDialog == null) {
            mDialog = Utility.createLoadingDialog(this, getString(R.string.resetting), false);
        }
        if (!isFinishing()) {
            mDialog.show();
        }
    }

    /**
     * Shows a non-cancellable finish dialog, then after 3000 ms a timer task cancels it and calls
     * login().
     */
    private void resetSuccess() {
        final Dialog dialog = AlertDialogManager.showFinishDialog(this,
                getString(R.string.reset_success));
        dialog.setCancelable(false);
        mDialogTimer = new Timer();
        mDialogTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                dialog.cancel();
                login();
            }
        }, 3000);
    }

    /**
     * Clears the stored user data and closes this screen; no other screen is opened here.
     */
    private void login() {
        Utility.clearUserData();
        finish();
    }

    private boolean checkPwd() {
        // The input is trimmed first, so "  abc12 " becomes "abc12" and, at five characters, fails
        // the six-character minimum below.
        mPwdStr = mPwd.getText().trim();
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

    /**
     * The deadline of now plus 60000 ms is saved before the request, so leaving and reopening the
     * screen keeps the resend lock. mPhoneNum was just set by checkPhoneNum, so the code goes to
     * the number that passed validation.
     */
    private void requestVerifyCode() {
        if (checkPhoneNum()) {
            // count down for 60 seconds
            long baseTime = System.currentTimeMillis() + 60000L;
            PrefUtils.setLongPreferences(this, "cmt_prefs", KEY_REGISTER_VERIFY, baseTime);
            mGetVerify.setEnabled(false);
            mTimer = new Timer();
            mTimer.schedule(new CountTask(mHandler, baseTime), 0, 1000);
            OpenRequestUtils.requestCommonVerify(this, mPhoneNum);
        }
    }

    /**
     * Reads the field unless modify mode holds a valid number, because in that case the field
     * shows only the masked form.
     */
    private boolean checkPhoneNum() {
        if (!mIsModify || !Utility.isValidPhoneNumber(mPhoneNum)) {
            mPhoneNum = mPhoneNumView.getText().trim();
        }
        if (!Utility.isValidPhoneNumber(mPhoneNum)) {
            Utility.showCustomerToast(this, getString(R.string.invalid_phone_number));
            return false;
        }
        return true;
    }

    /**
     * Checks for null and for a dialog not on screen, so it can be called from any callback or
     * from finish().
     */
    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Pending tick and end messages are removed so none update the views after closing. The timers
     * are then cancelled, the keyboard is hidden and any loading dialog is dismissed before the
     * activity finishes.
     */
    @Override
    public void finish() {
        mHandler.removeMessages(1);
        mHandler.removeMessages(0);
        mTimer.cancel();
        if (mDialogTimer != null) {
            mDialogTimer.cancel();
        }
        Utility.showSoftInput(ResetPwdActivity.this, mMainView, false);
        dismissDialog();
        super.finish();
    }
}
