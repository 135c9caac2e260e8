/*
 * Lets the user confirm a signer's phone number with a verification code for one task, or skip the
 * check after repeated attempts. Intent extras fill the name, phone and task code and decide which
 * fields can be edited. Each code request stores a per-task send count and a countdown end time in
 * "cmt_prefs", keyed by the task id, and starts a 1-second Timer whose CountTask posts to
 * mHandler. A rejected or failed request sends message 1 to end the countdown early. After at
 * least three sends, the end of a countdown reveals the pass button. A successful verification or
 * a confirmed skip returns RESULT_OK with the original intent.
 */
package com.bratavik.cmt.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.entity.ResultEntity;
import com.bratavik.cmt.entity.VerifyMmsCodeEntity;
import com.bratavik.cmt.net.BaseAsyncHttpHandler;
import com.bratavik.cmt.util.AlertDialogManager;
import com.bratavik.cmt.util.CountTask;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.Utility;
import com.bratavik.cmt.view.ClearableEditText;
import com.bratavik.cmt.view.CustomAlertDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.util.Timer;

import org.apache.http.Header;

public class MmsVerificationActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "MmsVerificationActivity";

	public static final String EXTRA_STR_TASK_CODE = "task_code";
	public static final String EXTRA_STR_SIGNER_PHONE = "signer_phone";
	public static final String EXTRA_STR_SIGNER_NAME = "signer_name";
	public static final String EXTRA_INT_CAN_CHANGE_PHONE = "can_change_phone";
	public static final String EXTRA_STR_TASK_ID = "task_id";
	public static final String PREF_VERIFICATION_CODE_TIMER = "verification_timer";
	/**
	 * Both preference keys are prefixed with the task id, so each task keeps its own count and
	 * timer.
	 */
	public static final String PREF_VERIFICATION_TIMES = "verification_time";

	private EditText mName;
	private EditText mPhoneNumber;
	private EditText mVerificationCode;
	private TextView mGetCodeBtn;
	private TextView mPassVerifyBtn;
	private ImageView mPhoneEditIcon;
	private ImageView mNameEditIcon;

	private TextView mTaskCodeView;

	private String mTaskId;
	private Timer mTimer;

	// what: 0 = countdown tick, 1 = countdown finished
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// arg1 carries the number shown in the counting_text string.
				mGetCodeBtn.setText(getString(R.string.counting_text, msg.arg1));
				break;
			case 1:
				// Stops the ticking timer, so the button keeps its reset text.
				mTimer.cancel();
				mGetCodeBtn.setEnabled(true);
				mGetCodeBtn.setText(R.string.send_verification_code);
				int verificationTimes = PrefUtils.getIntPreferences(
						MmsVerificationActivity.this,
						"cmt_prefs",
						mTaskId + PREF_VERIFICATION_TIMES, 0);
				// After three or more sends, the user may skip verification.
				if (verificationTimes >= 3) {
					mPassVerifyBtn.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mms_verification);

		setTitleRightBtnEnable(false);

		mGetCodeBtn = (TextView) findViewById(R.id.get_verification_code_btn);
		mName = (EditText) findViewById(R.id.signer_name_input);
		mPhoneNumber = (EditText) findViewById(R.id.signer_phone_input);
		mVerificationCode = (EditText) findViewById(R.id.verification_code_input);
		mPassVerifyBtn = (TextView) findViewById(R.id.pass_verify);
		mNameEditIcon = (ImageView) findViewById(R.id.signer_name_edit_icon);
		mPhoneEditIcon = (ImageView) findViewById(R.id.signer_phone_edit_icon);
		mTaskCodeView = (TextView) findViewById(R.id.task_id_text);

		mGetCodeBtn.setOnClickListener(this);
		mPassVerifyBtn.setOnClickListener(this);
		// Must run before the timer below, because it sets mTaskId, which the preference keys use.
		initEditStatus();

		mTimer = new Timer();
		// Starts a timer at once with the stored end time for this task, or 0 when none was saved,
		// ticking every 1000 ms.
		mTimer.schedule(new CountTask(mHandler, PrefUtils.getLongPreferences(
				MmsVerificationActivity.this, "cmt_prefs",
				mTaskId + PREF_VERIFICATION_CODE_TIMER, 0)), 0, 1000);
		// The button stays disabled only while the stored end time is still in the future.
		if (PrefUtils.getLongPreferences(this, "cmt_prefs", mTaskId + PREF_VERIFICATION_CODE_TIMER, 0)
				> System.currentTimeMillis()) {
			mGetCodeBtn.setEnabled(false);
		}

		// Emoji filtering is attached only to the name field.
		mName.addTextChangedListener(new InputListener(mName));
	}

	@Override
	protected String getCurrentTitleName() {
		return getString(R.string.mms_verification);
	}

	@Override
	protected void titleLeftBtnOnClick() {
		onBackPressed();
	}

	@Override
	protected void titleRightBtnOnClick() {
	    // do nothing here
	}

	@Override
	protected ActionBarActivity getContext() {
		return this;
	}

	/**
	 * Code 0 leaves the countdown running. Any other code shows the server message and ends the
	 * countdown through message 1, so another code can be requested at once.
	 */
	class MmsRequestHandler extends AsyncHttpResponseHandler {
		Context mContext;

		public MmsRequestHandler(Context context) {
			mContext = context;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			try {
				// Decodes the body with the platform default charset.
				String result = new String(responseBody);
				ResultEntity resultEntity = JsonUtils.parse(result,
						ResultEntity.class);

				switch (resultEntity.getCode()) {
				case 0:
					break;
				default:
					Utility.showToast(mContext, resultEntity.getMessage());
					mHandler.sendEmptyMessage(1);
					break;
				}
			} catch (IOException e) {
				LogUtils.e(TAG, "catch exception when parse json", e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			LogUtils.d(TAG, "network failed when requestMms");
			Utility.showToast(mContext, R.string.network_invalid);
			// A network failure also ends the countdown, so the button is enabled again.
			mHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Undoes any edit that brings in emoji by restoring the last value that had none, and moves
	 * the cursor to the end.
	 */
	class InputListener implements TextWatcher {
		private String mLastValidValue = null;
		private EditText mEditText;

		public InputListener(EditText editText) {
			this.mEditText = editText;
			// The text present when the listener is attached is the first accepted value.
			mLastValidValue = mEditText.getText().toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!TextUtils.isEmpty(s)) {
				if (ClearableEditText.containsEmoji(s.toString())) {
					// setText fires onTextChanged again with the restored, emoji-free value, which
					// is then simply stored again.
					mEditText.setText(mLastValidValue);
					mEditText.setSelection(mLastValidValue.length());
				} else {
					mLastValidValue = s.toString();
				}
			} else {
				mLastValidValue = s.toString();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// do nothing here
		}

		@Override
		public void afterTextChanged(Editable s) {
			// do nothing here
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_verification_code_btn:
			startCountTask();
			break;
		case R.id.verification_confirm:
			verify();
			break;
		case R.id.pass_verify:
			showPassVerifyDialog();
			break;
		}
	}

	private void initEditStatus() {
		// The phone can be changed only when the extra equals 1; if it is missing, the default is
		// 0.
		boolean isPhoneEditable = getIntent().getIntExtra(
				EXTRA_INT_CAN_CHANGE_PHONE, 0) == 1;
		mTaskId = getIntent().getStringExtra(EXTRA_STR_TASK_ID);
		String name = getIntent().getStringExtra(EXTRA_STR_SIGNER_NAME);
		String phone = getIntent().getStringExtra(EXTRA_STR_SIGNER_PHONE);

		mName.setText(name);
		mPhoneNumber.setText(phone);
		mTaskCodeView.setText(getString(R.string.trunk_status_order_code)
				+ getIntent().getStringExtra(EXTRA_STR_TASK_CODE));

		// A field is editable when changes are allowed or its intent value is empty; for example,
		// flag 0 and an empty name leave the name editable but lock a given phone.
		mNameEditIcon
				.setVisibility(isPhoneEditable || TextUtils.isEmpty(name) ? View.VISIBLE
						: View.GONE);
		mName.setEnabled(isPhoneEditable || TextUtils.isEmpty(name));
		mName.setSelection(mName.getText().toString().length());

		mPhoneEditIcon
				.setVisibility(isPhoneEditable || TextUtils.isEmpty(phone) ? View.VISIBLE
						: View.GONE);
		mPhoneNumber.setEnabled(isPhoneEditable || TextUtils.isEmpty(phone));
		mPhoneNumber.setSelection(mPhoneNumber.getText().toString().length());
	}

	private void startCountTask() {
		// The count and timer change only after the phone number is checked.
		if (!Utility.isValidPhoneNumber(mPhoneNumber.getText().toString())) {
			Utility.showToast(this, R.string.invalid_phone_number);
		} else {
			// The count goes up before the request is sent; going from 2 to 3 means the next
			// countdown end shows the pass button.
			int verificationTimes = PrefUtils.getIntPreferences(this,
					"cmt_prefs", mTaskId
							+ PREF_VERIFICATION_TIMES, 0);
			PrefUtils.setIntPreferences(this, "cmt_prefs",
					mTaskId + PREF_VERIFICATION_TIMES, verificationTimes + 1);
			// Code requests are blocked for 60 000 ms, that is, 60 seconds.
			long endTime = System.currentTimeMillis() + 60000L;
			PrefUtils.setLongPreferences(this, "cmt_prefs",
					mTaskId + PREF_VERIFICATION_CODE_TIMER, endTime);

			mGetCodeBtn.setEnabled(false);
			// A new Timer is made because a cancelled java.util.Timer cannot schedule further
			// tasks.
			mTimer = new Timer();
			mTimer.schedule(new CountTask(mHandler, endTime), 0, 1000);
			RequestUtils.requestMms(this, mTaskId, mPhoneNumber.getText()
					.toString(), new MmsRequestHandler(this));
		}
	}

	private void showPassVerifyDialog() {
		DialogInterface.OnClickListener rightListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				setResult(RESULT_OK, getIntent());
				finish();
			}
		};

		// The left "no" button has no listener and only closes the dialog; "yes" returns RESULT_OK
		// and finishes.
		CustomAlertDialog dialog = AlertDialogManager.showDoubleBtnDialog(this,
				R.string.pass_mms_verify, R.string.pass_mms_verify_remind,
				null, rightListener);
		dialog.setLeftText(R.string.no);
		dialog.setRightText(R.string.yes);
	}

	private void verify() {
		String code = mVerificationCode.getText().toString();

		// The name and phone must not be blank after trimming, and the code must be exactly 6
		// characters, before any request is made.
		if (TextUtils.isEmpty(mName.getText())
				|| TextUtils.isEmpty(mName.getText().toString().trim())) {
			Utility.showToast(MmsVerificationActivity.this,
					R.string.invalid_signer_name);
		} else if (TextUtils.isEmpty(mPhoneNumber.getText())
				|| TextUtils.isEmpty(mPhoneNumber.getText().toString().trim())) {
			Utility.showToast(MmsVerificationActivity.this,
					R.string.invalid_phone_number);
		} else if (code.length() != 6) {
			Utility.showToast(MmsVerificationActivity.this,
					R.string.invalid_verification_code);
		} else {
			try {
				VerifyMmsCodeEntity entity = new VerifyMmsCodeEntity();
				entity.setCode(code);
				entity.setTaskId(mTaskId);
				// Sends the code and task id as JSON; an IOException from serializing is caught
				// below.
				String requestData = JsonUtils.toString(entity);

				RequestUtils.verifyMmsCode(this, requestData,
						new BaseAsyncHttpHandler() {

							@Override
							public void onExtSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								try {
									String result = new String(responseBody);
									ResultEntity resultEntity = JsonUtils
											.parse(result, ResultEntity.class);
									// Code 0 ends the screen with RESULT_OK. Code 1224 shows the
									// local verify_failed text, and any other code shows the
									// server's message.
									if (resultEntity.getCode() == 0) {
										setResult(RESULT_OK, getIntent());
										finish();
									} else {
										switch (resultEntity.getCode()) {
										case 1224:
											Utility.showToast(
													MmsVerificationActivity.this,
													R.string.verify_failed);
											break;
										default:
											Utility.showToast(
													MmsVerificationActivity.this,
													resultEntity.getMessage());
											break;
										}
									}
								} catch (IOException e) {
									LogUtils.e(TAG,
											"catch exception when parse json", e);
								}
							}

							@Override
							public void onExtFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								LogUtils.d(TAG, "network failed when verify");
								Utility.showToast(
										MmsVerificationActivity.this,
										R.string.network_invalid);
							}
						});
			} catch (IOException e) {
				LogUtils.e(TAG, "catch exception in requestMms", e);
			}
		}
	}

	@Override
	public void finish() {
		// Clears pending countdown messages and stops the timer, so no tick updates the views
		// after the activity finishes.
		mHandler.removeMessages(0);
		mHandler.removeMessages(1);
		mTimer.cancel();
		super.finish();
	}
}
