/*
 * Date-and-time row: tapping the time text opens a picker dialog. The pick is committed to the
 * visible text only when the dialog's right button is pressed. mSelectTime holds the pending
 * choice while the dialog is open. The displayed text is the value the form reads, so a cancelled
 * pick leaves the row unchanged.
 */
package com.bratavik.cmt.view.createtask;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.entity.CreateTaskField;
import com.bratavik.cmt.util.AlertDialogManager;
import com.bratavik.cmt.util.TimeUtils;
import com.bratavik.cmt.view.CustomAlertDialog;
import com.bratavik.cmt.view.SelectTimeView;

public class DateView extends BaseCreateView implements View.OnClickListener {

	private TextView mLabel;
	private TextView mTimeView;
	/**
	 * Reused buffer for composing the picked value, cleared before each use.
	 */
	private StringBuilder mSelectTimeSb = new StringBuilder();

	private Context mContext;
	private String mSelectTime;

	private CreateTaskField mField;

	public DateView(Context context) {
		this(context, null, null);
	}

	public DateView(Context context, CreateTaskField field) {
		this(context, null, field);
	}

	public DateView(Context context, AttributeSet attrs) {
		this(context, attrs, null);
	}

	public DateView(Context context, AttributeSet attrs, CreateTaskField field) {
		super(context, attrs);
		mContext = context;
		inflate(context, R.layout.view_create_date, this);
		mField = field;
		initView();
	}

	private void initView() {
		mLabel = (TextView) findViewById(R.id.label);
		mTimeView = (TextView) findViewById(R.id.select_time);
		mLabel.setText(mField.getAliasName());
		findViewById(R.id.select_time).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_time:
			selectTime();
			break;
		default:
			break;
		}
	}

	/**
	 * 选择时间
	 */
	private void selectTime() {
		// The dialog opens at the last committed time, because mSelectTime is reset to the
		// displayed text on each dismiss.
		long currentTime = TimeUtils.str2Long(TimeUtils.SDF_YMDHM,
				mSelectTime);
		final CustomAlertDialog timeDialog = AlertDialogManager
				.showSelectTimeDialog(mContext, mField.getAliasName(),
						currentTime, new SelectTimeView.onSelectTimeListener() {
							@Override
							public void selectDate(String date, int hour,
									int minute) {
								// Each pick overwrites the pending value as "date hour:minute".
								// Hour and minute are each formatted through the double_data
								// string resource. Nothing is shown yet.
								mSelectTimeSb.setLength(0);
								mSelectTimeSb.append(date)
										.append(" ")
										.append(String
												.format(mContext.getString(R.string.double_data),
														hour))
										.append(":")
										.append(String
												.format(mContext
														.getString(R.string.double_data), minute));
								mSelectTime = mSelectTimeSb.toString();
							}
						}, null);

		// Only this button copies the pending value into the visible text, which makes it the
		// row's input.
		timeDialog.setOnRightListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				timeDialog.setHoldAfterClick(false);
				mTimeView.setText(mSelectTime);
			}
		});

		timeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Resets the pending value to the displayed text on every dismiss. A pick made
				// without confirming is dropped, and the next open starts from the committed time.
				mSelectTime = mTimeView.getText().toString().trim();
			}
		});
	}

	@Override
	public String getInputValue() {
		return mTimeView.getText().toString().trim();
	}

	@Override
	protected CreateTaskField getCreateField() {
		return mField;
	}
}
