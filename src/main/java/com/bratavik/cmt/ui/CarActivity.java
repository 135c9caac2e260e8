/*
 * Shows the user's plate number and, in the open version, lets them edit it and submit it to the
 * server. The other version makes the field read-only and hides the submit button. Submitting
 * checks the network and validates the plate, then shows a loading dialog and posts an
 * AddCarEntity through RequestUtils.addTruck. On a zero result code the local user record gets the
 * new plate, and a finish dialog is shown for three seconds before the activity closes. finish()
 * dismisses the loading dialog and cancels that timer, however the screen is left.
 */
package com.bratavik.cmt.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.bratavik.cmt.R;
import com.bratavik.cmt.entity.AddCarEntity;
import com.bratavik.cmt.entity.ResultEntity;
import com.bratavik.cmt.entity.UserInfoEntity;
import com.bratavik.cmt.net.BaseAsyncHttpHandler;
import com.bratavik.cmt.util.AlertDialogManager;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.NetWorkDetectionUtils;
import com.bratavik.cmt.util.OpenRequestUtils;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.UmengUtils;
import com.bratavik.cmt.util.Utility;
import com.bratavik.cmt.view.ClearableEditText;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * Description：车辆信息
 */
public class CarActivity extends BaseActivity {
    private static final String TAG = "CarActivity";

    private ClearableEditText mInputView;
    /**
     * This stays null if no local user exists, and the request is then sent without a user id.
     */
    private String mUid;
    /**
     * Set only by isValidCarNum when the input passes validation, and then sent to the server and
     * saved locally after success.
     */
    private String mCarNum;
    private Dialog mDialog;
    private Timer mDialogTimer;

    @Override
    protected ActionBarActivity getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car);
        initView();
    }

    private void initView() {
        setRightBtnVisibility(View.VISIBLE);
        setTitleRightBtnText(getString(R.string.trunk_status_code_finish));
        mInputView = (ClearableEditText) findViewById(R.id.plate_number);
        // Entered text is upper-cased, and isValidCarNum upper-cases again before validating.
        mInputView.setTextUpper();
        if (Utility.isOpenVersion(this)) {
            mInputView.setEtImeOptions(EditorInfo.IME_ACTION_DONE);
            mInputView.stopSpaces();
        } else {
            mInputView.setInputEnable(false);
            setRightBtnVisibility(View.GONE);
            mInputView.setIsShowDeleteBtn(false);
        }
        UserInfoEntity user = EntityManager.getUser(this);
        if (user != null) {
            mUid = user.getUserId();
            if (!TextUtils.isEmpty(user.getCarNum())) {
                mInputView.setText(user.getCarNum());
            }
        }

        setListener();
    }

    private void setListener() {
        mInputView.setOnInputTextChangedListener(new ClearableEditText.OnInputTextChangedListener() {
            @Override
            public void onInputTextChanged(CharSequence text) {
                // Submit is enabled only while the field has text, so an empty plate cannot be
                // submitted.
                setTitleRightBtnEnable(!TextUtils.isEmpty(mInputView.getText()));
            }
        });
    }

    @Override
    protected String getCurrentTitleName() {
        return getString(R.string.my_car);
    }

    @Override
    protected void titleLeftBtnOnClick() {
        onBackPressed();
    }

    @Override
    protected void titleRightBtnOnClick() {
        UmengUtils.eventStatistics(this, "add_car");
        // The connection is checked here before validation, so an offline user gets the network
        // message instead of a format error. save() checks again with a different message.
        if (!NetWorkDetectionUtils.isNetworkConnected(this)) {
            Utility.showToast(this, getString(R.string.net_exception));
            return;
        }
        if (isValidCarNum()) {
            save();
        }
    }

    private void save() {
        if (!NetWorkDetectionUtils.isNetworkConnected(CarActivity.this)) {
            Utility.showToast(CarActivity.this, R.string.network_invalid);
            return;
        }
        // The dialog stays up until the response handler dismisses it on success or failure.
        showLoadingDialog();
        try {
            AddCarEntity addCarEntity = new AddCarEntity();
            addCarEntity.setUid(mUid);
            addCarEntity.setCarnum(mCarNum);
            RequestUtils.addTruck(CarActivity.this, JsonUtils.toString(addCarEntity), new BaseAsyncHttpHandler() {

                @Override
                public void onExtSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    super.onExtSuccess(statusCode, headers, responseBody);
                    // The loading dialog is dismissed before parsing, so it closes whether the
                    // code is zero, non-zero or unparsable.
                    dismissDialog();
                    String result;
                    result = JsonHttpResponseHandler.getResponseString(responseBody, getCharset());
                    try {
                        ResultEntity re = JsonUtils.parse(result,
                                ResultEntity.class);
                        // Only code 0 counts as success. Other codes go to
                        // OpenRequestUtils.errorCodeHint with "submit failed" as the fallback
                        // text.
                        if (re.getCode() == 0) {
                            addCarSuccess();
                        } else {
                            LogUtils.e(TAG, result);
                            OpenRequestUtils.errorCodeHint(CarActivity.this, re.getCode(),
                                    getString(R.string.submit_fail));
                        }
                    } catch (IOException e) {
                        // A response that cannot be parsed is only logged, and the user sees no
                        // message.
                        LogUtils.e(TAG, "catch exception when parse json", e);
                    }
                }

                @Override
                public void onExtFailure(int statusCode, Header[] headers, byte[] responseBody,
                        Throwable error) {
                    dismissDialog();
                    Utility.showToast(CarActivity.this, R.string.network_invalid);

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

    /**
     * One dialog is created on first use and reused on later submits. It is not shown once the
     * activity is finishing, because its window would no longer be valid.
     */
    private void showLoadingDialog() {
        if (mDialog == null) {
            mDialog = Utility.createLoadingDialog(this, getString(R.string.resetting), false);
        }

        if (!isFinishing()) {
            mDialog.show();
        }
    }

    private void addCarSuccess() {
        updateUserInfo();
        // The dialog cannot be cancelled by the user, so the timer below is what closes it.
        final Dialog dialog = AlertDialogManager.showFinishDialog(CarActivity.this,
                getString(R.string.add_success));
        dialog.setCancelable(false);
        mDialogTimer = new Timer();
        // After 3000 ms the dialog is cancelled and the activity finishes. If the user leaves
        // first, finish() cancels this timer.
        mDialogTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.cancel();
                CarActivity.this.finish();
            }
        }, 3000);
    }

    /**
     * Runs only after the server accepts the plate, so initView shows the new number the next time
     * the screen opens.
     */
    private void updateUserInfo() {
        UserInfoEntity entity = EntityManager.getUser(this);
        if (entity != null) {
            entity.setCarNum(mCarNum);
            try {
                EntityManager.updateCurrentUser(this, entity);
            } catch (SQLException e) {
                LogUtils.e(TAG, "got SQLException when save user", e);
            }
        }
    }

    private boolean isValidCarNum() {
        String input = mInputView.getText().toUpperCase();
        // Input made only of spaces clears the field, but the spaces are still passed to
        // carNumIsValid below. mCarNum keeps its old value when validation fails.
        if (!TextUtils.isEmpty(input) && input.length() != 0 && input.trim().length() == 0) {
            mInputView.clearText();
        }
        if (Utility.carNumIsValid(input)) {
            mCarNum = input;
            return true;
        } else {
            Utility.showToast(CarActivity.this, getString(R.string.input_car_num_hint));
            return false;
        }
    }

    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
        dismissDialog();
        if (mDialogTimer != null) {
            mDialogTimer.cancel();
        }
    }
}
