/*
 * Runs the login screen: it reads a numeric account and a password, enables the login button only
 * while both are filled, and posts the credentials as JSON. A successful reply stores the user and
 * starts two requests side by side. The base config request refreshes cached settings. The
 * task-status config request, once saved, posts a handler message that fetches the project event
 * config, and startMainActivity opens PersonalMainActivity only after at least one event config
 * entry is saved. A reply code of 1105 opens a force-login dialog whose verification code goes
 * back through login, and one loading dialog spans the whole chain.
 */
package com.bratavik.cmt.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavik.cmt.CmtApplication;
import com.bratavik.cmt.R;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.entity.BaseConfigEntity;
import com.bratavik.cmt.entity.BaseConfigResponseEntity;
import com.bratavik.cmt.entity.CheckResponseEntity;
import com.bratavik.cmt.entity.EventConfigEntity;
import com.bratavik.cmt.entity.ProjectEventConfigEntity;
import com.bratavik.cmt.entity.ProjectEventConfigResponseEntity;
import com.bratavik.cmt.entity.TaskConfigResponseEntity;
import com.bratavik.cmt.entity.UserInfoEntity;
import com.bratavik.cmt.entity.UserInfoResponseEntity;
import com.bratavik.cmt.entity.UserLoginEntity;
import com.bratavik.cmt.util.AlertDialogManager;
import com.bratavik.cmt.util.ConfigsUtil;
import com.bratavik.cmt.util.CountTask;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.EventConfigManager;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.NetWorkDetectionUtils;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.SaveTaskUtil;
import com.bratavik.cmt.util.ThemeManager;
import com.bratavik.cmt.util.UmengUtils;
import com.bratavik.cmt.util.Utility;
import com.bratavik.cmt.view.ClearEditText;
import com.bratavik.cmt.view.ClearEditText.OnInputTextChangedListener;
import com.bratavik.cmt.view.CustomAlertDialog;
import com.bratavik.cmt.view.ForceLoginHintView;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Timer;

import org.apache.http.Header;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * Extends the ORMLite base activity so that getHelper supplies the OrmDBHelper used to set the
 * current user and to save task config.
 */
public class LoginActivity extends OrmLiteBaseActivity<OrmDBHelper> implements OnClickListener {

    private static final String TAG = "LoginActivity";

    /**
     * Vertical offset in pixels from which the top layout slides up into place, ending at y=0.
     */
    private static final int ANIMATION_DISTANCE = 80;

    private ClearEditText mUserNameEditText;
    private ClearEditText mUserPasswordEditText;
    private TextView mCallCustomer;
    private CheckBox mCheckBox;
    private Button mLoginBtn;
    /**
     * Loading dialog shown for the whole login chain. dismissDialog nulls it, so repeated calls do
     * nothing until login creates a new one.
     */
    private Dialog mLoginDialog;
    private View mUserNameBottomLine;
    private View mPwdBottomLine;

    /**
     * Kept in a field because the dialog's own cancel button dismisses it through this reference.
     */
    private CustomAlertDialog mForceLoginDialog;
    private OrmDBHelper mHelper;
    /** 开场动画 */
    private LinearLayout mAnimation;
    private LinearLayout mTranslateAnimation;
    private final float mStartAnimation = 0f;
    /**
     * The slide takes 1800 ms and the form's fade-in takes 2500 ms, so the fade ends 700 ms after
     * the slide.
     */
    private final long mTranslateAnimationTime = 1800L;
    private final long mAnimationTime = 2500L;

    private ImageView mLogoImg;

    /**
     * Filled by getInputData on each attempt. The name is trimmed only after checkDataIsOk accepts
     * it, and the same value is reused for the verification-code request.
     */
    private String mUserName;
    private String mUserPassword;

    /**
     * Message codes handled by the handler field below; getTaskConfig sends -1 when the reply
     * carries no config and 1 once the config is saved.
     */
    private static final int SAVE_TASK_STATUS_CONFIG_DATA_ERROR = -1;
    /** 保存任务状态配置成功 */
    private static final int GET_TASK_STATUS_CONFIG_SUCCESS = 1;

    /**
     * True when preferences record a saved task-status config for the current org root. It lets a
     * failed task config request continue with event config instead of ending the login.
     */
    public boolean mIsHasTaskConfig = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout uses the current day or
        // night no-title theme.
        setTheme(ThemeManager.getInstance(this).getCurrentNoTitleTheme());
        setContentView(R.layout.login_activity);

        // 获取mIsHasTaskConfig变量
        String taskConfigSaveSuccessKey =
                "save_task_status_success" + EntityManager.getOrgRoot(this);
        // The key carries the org root, so a config saved under one org root does not count for
        // another; for org root "X" the key is "save_task_status_successX".
        mIsHasTaskConfig = PrefUtils.getBooleanPreferences(this, "cmt_prefs", taskConfigSaveSuccessKey, false);

        // Order matters: initView binds the views that initData, setListener and startAnimation
        // all use.
        initView();
        initData();
        setListener();
        startAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtils.startViewStatistics(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtils.finishViewStatistics(this);
    }

    private void initData() {
        mHelper = getHelper();
        // Uses the logo from the cached base config when one exists and the bundled drawable
        // otherwise. A SQLException from setCurrentUserUN is only logged, so the screen still
        // opens.
        BaseConfigEntity baseConfig = EntityManager.getBaseConfig(this);
        if (baseConfig != null) {
            ImageLoader.getInstance().displayImage(baseConfig.getAppLogo(), mLogoImg,
                    CmtApplication.getLogoOptions());
        } else {
            mLogoImg.setImageResource(R.drawable.app_logo);
        }
        try {
            Utility.setCurrentUserUN(mHelper);
        } catch (SQLException e) {
            LogUtils.e(TAG, "got SQLException where clearLoginData-", e);
        }
    }

    /**
     * 开场动画
     */
    private void startAnimation() {
        // Both X values are 0, so the only motion is vertical: the layout starts 80 px below its
        // place and rises to 0.
        TranslateAnimation ta =
                new TranslateAnimation(mStartAnimation, mStartAnimation, ANIMATION_DISTANCE, 0f);
        ta.setDuration(mTranslateAnimationTime);
        ta.setRepeatMode(Animation.REVERSE);
        Animation alphaAnim = new AlphaAnimation(0, 1);
        alphaAnim.setDuration(mAnimationTime);
        // setAnimation attaches each animation without starting it at once; each one runs when its
        // view is first drawn.
        mAnimation.setAnimation(alphaAnim);
        mTranslateAnimation.setAnimation(ta);
    }

    private void initView() {
        mLogoImg = (ImageView) findViewById(R.id.login_logo);
        mCheckBox = (CheckBox) findViewById(R.id.login_is_show_pwd);
        mTranslateAnimation = (LinearLayout) findViewById(R.id.login_top_lay);
        mAnimation = (LinearLayout) findViewById(R.id.login_lay);
        mCallCustomer = (TextView) findViewById(R.id.call_customer);
        mLoginBtn = (Button) findViewById(R.id.login_bt);
        mUserNameEditText = (ClearEditText) findViewById(R.id.user_name);
        mUserNameEditText.setHint(getStringData(R.string.account));
        // The account is limited to 11 characters with a numeric keyboard, and the password below
        // is limited to 20.
        mUserNameEditText.setMaxLength(11);
        mUserNameEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        mUserPasswordEditText = (ClearEditText) findViewById(R.id.user_pwd);
        mUserPasswordEditText.setHint(getStringData(R.string.password));
        mUserPasswordEditText.setMaxLength(20);
        mUserNameBottomLine = findViewById(R.id.login_user_bottom_line);
        mPwdBottomLine = findViewById(R.id.login_pwd_bottom_line);

        // Register and forget-password go to this activity's own onClick; the other buttons get
        // their own listeners in setListener.
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.forget_pwd).setOnClickListener(this);
        // Run once here so the button starts disabled while the fields are still empty.
        enableBtn();
    }

    private void setListener() {
        mCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showOrHiddenPwd(isChecked);
            }
        });

        mCallCustomer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UmengUtils.eventStatistics(LoginActivity.this, "login_contact_service");
                callCustomerService();
            }
        });

        mLoginBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                checkLoginInput();
            }
        });
        // On focus, the password underline switches to the pressed drawable and the name underline
        // to normal. The clear button appears only if the field already has text and is hidden
        // when focus leaves.
        mUserPasswordEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mUserNameBottomLine.setBackgroundResource(R.drawable.login_input_lin_normal);
                    mPwdBottomLine.setBackgroundResource(R.drawable.login_input_lin_pressed);
                    String pwd = mUserPasswordEditText.getText();
                    if (!TextUtils.isEmpty(pwd)) {
                        mUserPasswordEditText.getDeleteButton().setVisibility(View.VISIBLE);
                    }
                } else {
                    mUserPasswordEditText.getDeleteButton().setVisibility(View.INVISIBLE);
                }
            }
        });
        // Mirror of the password listener: the account field's underline is highlighted and its
        // clear button shown only when text is present.
        mUserNameEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mPwdBottomLine.setBackgroundResource(R.drawable.login_input_lin_normal);
                    mUserNameBottomLine.setBackgroundResource(R.drawable.login_input_lin_pressed);
                    String userName = mUserNameEditText.getText();
                    if (!TextUtils.isEmpty(userName)) {
                        mUserNameEditText.getDeleteButton().setVisibility(View.VISIBLE);
                    }
                } else {
                    mUserNameEditText.getDeleteButton().setVisibility(View.INVISIBLE);
                }
            }
        });

        // One listener is shared by both fields so that every edit re-checks whether the login
        // button may be enabled.
        OnInputTextChangedListener listener = new OnInputTextChangedListener() {

            @Override
            public void onInputTextChanged(CharSequence s) {
                enableBtn();
            }
        };

        mUserPasswordEditText.setOnInputTextChangedListener(listener);
        mUserNameEditText.setOnInputTextChangedListener(listener);

    }

    /**
     * Enabled only when both fields are non-empty; for example, a filled name with an empty
     * password leaves it disabled. When enabled, the background is btn_common_day or
     * btn_common_night by theme, otherwise the day or night disabled drawable.
     */
    private void enableBtn() {
        String userPassword = mUserPasswordEditText.getText();
        String useName = mUserNameEditText.getText();
        boolean isEnable = false;
        if (!TextUtils.isEmpty(userPassword) && !TextUtils.isEmpty(useName)) {
            isEnable = true;
        } else {
            isEnable = false;
        }
        mLoginBtn.setEnabled(isEnable);
        int enable;
        if (ThemeManager.getInstance(this).isDayModel()) {
            enable = R.drawable.btn_common_disable;
        } else {
            enable = R.drawable.ngt_btn_common_disable;
        }

        int disable;
        if (ThemeManager.getInstance(this).isDayModel()) {
            disable = R.drawable.btn_common_day;
        } else {
            disable = R.drawable.btn_common_night;
        }

        mLoginBtn.setBackgroundResource(isEnable ? disable : enable);
    }

    public void showOrHiddenPwd(boolean isShow) {
        mUserPasswordEditText.setOnShowPwdClick();
        if (isShow) {
            UmengUtils.eventStatistics(this, "show_secret");
            mUserPasswordEditText.getInputEditText().setTransformationMethod(
                    HideReturnsTransformationMethod.getInstance());
        } else {
            mUserPasswordEditText.getInputEditText().setTransformationMethod(
                    PasswordTransformationMethod.getInstance());
        }

        // Changing the transformation method is followed by moving the cursor to the end of any
        // existing text, so typing continues after it.
        String pwd = mUserPasswordEditText.getText();
        if (!TextUtils.isEmpty(pwd)) {
            mUserPasswordEditText.getInputEditText().setSelection(pwd.length());
        }
    }

    private void callCustomerService() {
        // The hotline number is stored by parseBaseConfig from a base config reply. The fallback
        // number is used until such a reply has been saved.
        String phoneNum =
                PrefUtils.getStringPreferences(this, "PHONE_NUMBER",
                        "PHONE_NUMBER_KEY", "4001234567");
        Utility.callCustomerService(this, phoneNum);
    }

    /**
     * 检查输入合法性
     */
    public void checkLoginInput() {
        // The button is disabled before the request so repeated taps send no duplicate logins. It
        // is re-enabled in the request's onFinish, or at once when there is no network.
        getInputData();
        if (checkDataIsOk()) {
            mLoginBtn.setEnabled(false);
            if (NetWorkDetectionUtils.isNetworkConnected(this)) {
                login(null);
            } else {
                showLoginErrorToast();
                mLoginBtn.setEnabled(true);
            }
        }
    }

    private void getInputData() {
        mUserName = mUserNameEditText.getText();
        mUserPassword = mUserPasswordEditText.getText();
    }

    /**
     * 检查输入合法性
     *
     * @return true 合法 false 不合法
     */
    private boolean checkDataIsOk() {
        boolean isValid = false;

        // Checks run in order and stop at the first failure. A password of three spaces passes
        // isEmpty but trims to length 0, so the user sees the space warning and the field is
        // cleared. The password itself is sent untrimmed.
        if (TextUtils.isEmpty(mUserName)) {
            Utility.showCustomerToast(this, getStringData(R.string.login_username_nut_null));
        } else if (TextUtils.isEmpty(mUserPassword)) {
            Utility.showCustomerToast(this, getStringData(R.string.login_pwd_nut_null));
        } else if (mUserPassword.trim().length() == 0) {
            Utility.showCustomerToast(this, getStringData(R.string.password_invalid_space));
            mUserPasswordEditText.setText("");
        } else {
            isValid = true;
            mUserName = mUserName.trim();
        }

        return isValid;
    }

    /**
     * 登录
     *
     * @param verifyCode 验证码，可为null
     */
    private void login(String verifyCode) {
        // Not cancelable, and shown only while the activity is not finishing, since showing a
        // dialog on a finishing activity can fail.
        mLoginDialog =
                Utility.createLoadingDialog(this,
                        getResources().getString(R.string.Please_wait), false);
        if (!isFinishing() && mLoginDialog != null) {
            mLoginDialog.show();
        }

        UserLoginEntity entity = new UserLoginEntity();
        String pushId =
                PrefUtils.getStringPreferences(this, "BAIDU_KEY_SETTING",
                        "BAIDU_KEY_SETTING_ID", null);
        // The push id is attached only when one was stored. An empty IMEI is sent as null.
        if (!TextUtils.isEmpty(pushId)) {
            entity.setPushId(pushId);
        }

        String imei = Utility.getImei(this);
        if (TextUtils.isEmpty(imei)) {
            imei = null;
        }

        entity.setImei(imei);
        entity.setUserName(mUserName);
        entity.setPassword(mUserPassword);
        // The coordinates are always sent as "0.0".
        entity.setLatitude(String.valueOf(0.0));
        entity.setLongitude(String.valueOf(0.0));
        // Null for a normal login. The force-login dialog calls login again with the code the user
        // typed.
        entity.setVerifyCode(verifyCode);

        try {
            String data = JsonUtils.toString(entity);
            RequestUtils.userLogin(this, data,  new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Replies that arrive after the activity starts finishing are ignored.
                    if (!isFinishing()) {
                        if (responseBody != null) {
                            String json = new String(responseBody);

                            resolveUserData(json);
                        } else {
                            showLoginErrorToast();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        byte[] responseBody, Throwable error) {
                    // When the request fails but a user is already stored locally, the chain
                    // continues with getTaskConfig. With no stored user it ends with the error
                    // toast.
                    UserInfoEntity user = EntityManager.getUser(LoginActivity.this);
                    if (user == null) {
                        showLoginErrorToast();
                    } else {
                        getTaskConfig();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after both success and failure, so the button comes back in
                    // either case. The loading dialog stays open while the chain continues.
                    mLoginBtn.setEnabled(true);
                }
            });
        } catch (IOException e) {
            LogUtils.e(TAG, "got IOException when gen user login params", e);
            showLoginErrorToast();
        }
    }

    /**
     * 关闭对话框
     */
    private void dismissDialog() {
        if (!isFinishing() && mLoginDialog != null) {
            mLoginDialog.dismiss();
            mLoginDialog = null;
        }
    }

    private void getTaskConfig() {
        // The reply body is parsed twice: first as CheckResponseEntity to read the code, then as
        // TaskConfigResponseEntity for the data. Code 0 with data saves it and posts 1, code 0
        // without data posts -1, and any other code shows the error toast.
        RequestUtils.getTaskConfig(this, 10000, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(final int statusCode, Header[] headers,
                    byte[] responseBody) {
                if (responseBody == null) {
                    showLoginErrorToast();
                } else {
                    try {
                        String data = new String(responseBody);
                        CheckResponseEntity response = JsonUtils.parse(data, CheckResponseEntity.class);
                        if (response.getCode() == 0) {
                            TaskConfigResponseEntity configDataEntity = JsonUtils.parse(data, TaskConfigResponseEntity.class);
                            if (configDataEntity != null && configDataEntity.getData() != null) {
                                ConfigsUtil.saveTaskStatusConfig(LoginActivity.this, configDataEntity.getData(), getHelper(), new SaveTaskUtil.OnConfigSaveFinishedListener() {

                                    @Override
                                    public void onSaveFinish(Object obj) {
                                        // Posting through the handler runs
                                        // getEventConfigForProject on the handler's thread, the
                                        // main thread where the activity was built, whatever
                                        // thread invokes this listener.
                                        handler.sendEmptyMessage(1);
                                    }
                                });
                            } else {// 保存错误 configDataEntity is null
                                handler.sendEmptyMessage(-1);
                            }
                        } else {// 网络请求错误 response.code is not 0
                            showLoginErrorToast();
                        }

                    } catch (IOException e1) {
                        LogUtils.e(TAG, "got IOException when parse taskConfig", e1);
                        showLoginErrorToast();
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error) {
                LogUtils.e(TAG, " get task status data fail");

                // With a task config already saved for this org root, the login carries on with
                // that config. Without one it ends with the error toast.
                if (!mIsHasTaskConfig) {
                    showLoginErrorToast();
                } else {
                    getEventConfigForProject();
                }
            }
        });
    }

    /*
     * 获取json 字符串中的user 数据，并判断login 是否成功
     */
    private void resolveUserData(String json) {
        try {
            UserInfoResponseEntity userData = JsonUtils.parse(json, UserInfoResponseEntity.class);

            // Code 0 means success: the user, the login name and the login time are stored. Then
            // task config and base config are requested together, and only the task config path
            // leads to the main screen.
            if (userData != null && userData.getCode() == 0) {
                EntityManager.saveUserInfo(this, userData.getUserInfo(), 1);
                PrefUtils.setStringPreferences(this, "BAIDU_KEY_SETTING",
                        "BAIDU_KEY_SETTING_USERNAME", mUserName);
                PrefUtils.setStringPreferences(this, "BAIDU_KEY_SETTING",
                        "BAIDU_KEY_SETTING_PASSWORD", mUserPassword);
                PrefUtils.setLongPreferences(this, "login_time_out", "login_time_out_key",
                        System.currentTimeMillis());

                getTaskConfig();
                getBaseConfigData();
            } else
            // 强制登录
            if (userData != null && userData.getCode() == 1105) {
                dismissDialog();
                showForeLoginDialog();
            } else
            // 验证码错误或已经失效
            if (userData != null
                    && (userData.getCode() == 1106 || userData.getCode() == 1104)) {
                dismissDialog();
                Utility.showToast(this, getString(R.string.verify_code_error_or_expired));
            } else {
                // A null parse result or any other code shows a dialog offering a call to customer
                // service.
                dismissDialog();
                alertDialog();
            }
        } catch (JsonParseException e) {
            LogUtils.e(TAG, "got JsonParseException when parse user data", e);
            showLoginErrorToast();
        } catch (JsonMappingException e) {
            LogUtils.e(TAG, "got JsonMappingException when parse user data", e);
            showLoginErrorToast();
        } catch (IOException e) {
            LogUtils.e(TAG, "got IOException when parse user data", e);
            showLoginErrorToast();
        } catch (SQLException e) {
            LogUtils.e(TAG, "got SQLException when get user data", e);
            showLoginErrorToast();
        } catch (Exception e) {
            LogUtils.e(TAG, "got Exception when get user data", e);
            showLoginErrorToast();
        }
        // Reported after every reply, whichever branch was taken.
        UmengUtils.userLogin(mUserName);
    }

    private void showForeLoginDialog() {
        // The dialog's cancel button only closes it. Its confirm button resends the login with the
        // typed code, and an empty code shows a toast and leaves the dialog open.
        final ForceLoginHintView customView = new ForceLoginHintView(LoginActivity.this);
        final TextView getCodeBtn = customView.getCodeBtn();
        mForceLoginDialog = AlertDialogManager.showOwnerDialog(LoginActivity.this, R.string.login_fail, customView,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mForceLoginDialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String code = customView.getVerifyCode();
                        if (TextUtils.isEmpty(code)) {
                            Utility.showToast(LoginActivity.this,
                                    R.string.invalid_verification_code);
                        } else {
                            login(code);
                        }
                    }
                });
        customView.setGetCodeBtnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button stays disabled during the countdown. The timer runs CountTask
                // immediately and then every 1000 ms toward a deadline 60000 ms ahead. The handler
                // updates the label on message 0, and on message 1 cancels the timer and restores
                // the button.
                getCodeBtn.setEnabled(false);
                final Timer timer = new Timer();
                final Handler handler = new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 1:
                                // 倒计时结束
                                timer.cancel();
                                getCodeBtn.setEnabled(true);
                                getCodeBtn.setText(R.string.send_verification_code);
                                break;
                            case 0:
                                // 倒计时中，arg1为剩余秒数
                                getCodeBtn.setText(getString(R.string.counting_text, msg.arg1));
                                break;
                            default:
                                break;
                        }
                    }

                };
                long timeLong = System.currentTimeMillis() + 60000L;
                timer.schedule(new CountTask(handler, timeLong), 0, 1000);
                // The code is requested for the account from the last login attempt. A reply code
                // other than 0 shows the server's message, and 0 shows the success toast.
                RequestUtils.getLoginVerifyCode(LoginActivity.this, mUserName, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String json = new String(responseBody);
                        try {
                            CheckResponseEntity entity = JsonUtils.parse(json, CheckResponseEntity.class);
                            if (entity.getCode() != 0) {
                                Utility.showToast(LoginActivity.this, entity.getMessage());
                            } else {
                                Utility.showToast(LoginActivity.this, R.string.add_success);
                            }
                        } catch (IOException e) {
                            LogUtils.e(TAG, "got IOException when parse CheckResponseEntity", e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Utility.showToast(LoginActivity.this, R.string.net_exception);
                    }
                });
            }
        });

        // Not cancelable, so only the two buttons close the dialog.
        mForceLoginDialog.setLeftText(R.string.cancel);
        mForceLoginDialog.setRightText(R.string.force_login);
        mForceLoginDialog.setCancelable(false);
    }

    /**
     * The flag is re-read from preferences so that a save recorded since onCreate counts. Both a
     * stored user and the flag are needed before the loading dialog closes, the main screen opens
     * and this activity finishes; otherwise the error toast is shown.
     */
    private void startMainActivity() {
        UserInfoEntity user = EntityManager.getUser(this);
        String taskConfigSaveSuccessKey =
                "save_task_status_success" + EntityManager.getOrgRoot(this);
        mIsHasTaskConfig = PrefUtils.getBooleanPreferences(LoginActivity.this,
                "cmt_prefs", taskConfigSaveSuccessKey, false);
        if (user != null && mIsHasTaskConfig) {
            dismissDialog();
            startActivity(new Intent(this, PersonalMainActivity.class));
            finish();
        } else {
            showLoginErrorToast();
        }
    }

    private void alertDialog() {
        // The confirm button dials the hotline, and the left button is relabelled as the customer
        // service call.
        CustomAlertDialog dialog = AlertDialogManager.showConfirmDialog(this,
                R.string.login_fail_content, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callCustomerService();
                    }
                }, null);

        dialog.setLeftText(R.string.call_customer_service);
    }

    private void getBaseConfigData() {
        // The md5 of the cached base config goes with the request, and an empty md5 is sent as
        // null. A failed request is only logged and does not stop the login.
        String md5 = null;

        BaseConfigEntity entity = EntityManager.getBaseConfig(this);
        if (entity != null) {
            md5 = entity.getMd5();

            if (TextUtils.isEmpty(md5)) {
                md5 = null;
            }
        }

        RequestUtils.getBaseConfig(this, md5, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error) {
                LogUtils.e(TAG, " get base config data fail", error);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null) {
                    String data = new String(responseBody);
                    parseBaseConfig(data);
                }
            }
        });
    }

    private void parseBaseConfig(String data) {
        // Skipped once the activity is finishing. On code 0 it updates the in-memory config and
        // stores the raw JSON, its md5 and the hotline read by callCustomerService.
        if (!isFinishing()) {
            try {
                BaseConfigResponseEntity config = JsonUtils.parse(data, BaseConfigResponseEntity.class);

                if (config != null && config.getCode() == 0) {
                    EntityManager.setBaseConfig(config.getBaseConfig());
                    PrefUtils.setStringPreferences(this, "cmt_prefs",
                            "key_cmt_config_json", data);
                    PrefUtils.setStringPreferences(this, "cmt_prefs",
                            "task_config_md5", config.getBaseConfig().getMd5());
                    PrefUtils.setStringPreferences(this, "PHONE_NUMBER",
                            "PHONE_NUMBER_KEY", config.getBaseConfig().getHotLine());
                }
            } catch (JsonParseException e) {
                LogUtils.e(TAG, "got JsonParseException when parse baseConfig data", e);
            } catch (JsonMappingException e) {
                LogUtils.e(TAG, "got JsonMappingException when parse baseConfig data", e);
            } catch (IOException e) {
                LogUtils.e(TAG, "got IOException when parse baseConfig data", e);
            } catch (Exception e) {
                LogUtils.e(TAG, "got Exception when parse baseConfig data", e);
            }
        }
    }

    /**
     * Shorthand for reading a string resource, used for the hints and toasts.
     */
    public String getStringData(int resId) {
        return getResources().getString(resId);
    }

    private void getEventConfigForProject() {
        // Requests the event config for the current org root. Before saving, the stored configs
        // for the org root named in the reply are cleared.
        RequestUtils.getProjectEventConfig(this, null, EntityManager.getOrgRoot(this),
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (!isFinishing() && responseBody != null) {
                            boolean isSavedEventConfig = false;
                            String json = new String(responseBody);
                            try {
                                ProjectEventConfigResponseEntity response = JsonUtils.parse(json,
                                        ProjectEventConfigResponseEntity.class);
                                // Only entries whose own list is non-null are saved. If there are
                                // two entries, the first with a null list and the second with a
                                // list, only the second is saved and the flag becomes true.
                                if (response != null && response.getData() != null && response.getData().getEventConfig() != null) {
                                    List<ProjectEventConfigEntity> configIdList = response.getData().getEventConfig();
                                    EventConfigManager.clearEventConfig(LoginActivity.this, response.getData().getOrgRoot());
                                    for (ProjectEventConfigEntity configId : configIdList) {
                                        List<EventConfigEntity> list = configId.getEventConfig();
                                        if (list != null) {
                                            EventConfigManager.saveProjectConfig(LoginActivity.this, configId);
                                            isSavedEventConfig = true;
                                        }
                                    }
                                }

                            } catch (IOException e) {
                                LogUtils.e(TAG, "catch IOException in getEventConfigForProject", e);
                            }
                            // If nothing was saved, including an empty or unparsable reply, the
                            // user sees the config toast and the loading dialog closes. Otherwise
                            // startMainActivity makes the final check.
                            if (!isSavedEventConfig) {
                                Toast.makeText(LoginActivity.this, R.string.get_config_failed, Toast.LENGTH_SHORT)
                                        .show();
                                dismissDialog();
                            } else {
                                startMainActivity();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        LogUtils.e(TAG, "failure network when get eventConfig", error);
                        // A failed request ends the chain the same way as a reply that saved
                        // nothing.
                        Toast.makeText(LoginActivity.this, R.string.get_config_failed, Toast.LENGTH_SHORT).show();
                        dismissDialog();
                    }
                });
    }

    /**
     * Always closes the loading dialog before showing the network error toast, so every failure
     * path that ends here leaves no spinner.
     */
    private void showLoginErrorToast() {
        dismissDialog();
        Utility.showCustomerToast(LoginActivity.this, getStringData(R.string.login_bad_net));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog as the activity goes away.
        dismissDialog();
    }

    /**
     * Receives the codes posted by getTaskConfig: -1 ends the login with the error toast, and 1
     * moves on to the event config request.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case SAVE_TASK_STATUS_CONFIG_DATA_ERROR:
                showLoginErrorToast();
                break;
            case GET_TASK_STATUS_CONFIG_SUCCESS:
                getEventConfigForProject();
                break;
            default:
                break;
            }

        }
    };

    @Override
    public void onClick(View v) {
    	// The account text is read before the switch and passed on as the phone extra only when
    	// isValidPhoneNumber accepts it. Otherwise the target screen opens with no number.
    	String phone = mUserNameEditText.getText().trim();
        switch (v.getId()) {
            case R.id.register:
                Intent intentRegister = new Intent(this, RegisterActivity.class);
                if (Utility.isValidPhoneNumber(phone)) {
                    intentRegister.putExtra("ExtraPhoneNum", phone);
                }
                startActivity(intentRegister);
                break;
            case R.id.forget_pwd:
                UmengUtils.eventStatistics(this, "get_back_pwd");
                Intent intent = new Intent(this, ResetPwdActivity.class);
                if (Utility.isValidPhoneNumber(phone)) {
                    intent.putExtra("ExtraPhoneNum", phone);
                }
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
