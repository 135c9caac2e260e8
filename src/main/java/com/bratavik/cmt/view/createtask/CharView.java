/*
 * Single-line text row: a label shows the field's alias and a clearable edit box takes the value.
 * The edit box is set up with a length cap, a text input type and a hint that names the field. The
 * trimmed text is what the form reads back and checks.
 */
package com.bratavik.cmt.view.createtask;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.entity.CreateTaskField;
import com.bratavik.cmt.view.ClearableEditText;

/**
 * 文字
 *
 */
public class CharView extends BaseCreateView {

	/** 允许输入的最大字符长度(中文，英文) */
	protected static final int MAX_CHAR_LENGTH = 30;

	/** 允许输入的最大字符长度(数字, 字母，符号) */
	protected static final int MAX_NUM_LENGTH = 20;

	private TextView mLabel;
	private ClearableEditText mInputValue;

	private CreateTaskField mField;

	public CharView(Context context) {
		this(context, null, null);
	}

	public CharView(Context context, CreateTaskField field) {
		this(context, null, field);
	}

	public CharView(Context context, AttributeSet attrs) {
		this(context, attrs, null);
	}

	public CharView(Context context, AttributeSet attrs, CreateTaskField field) {
		super(context, attrs);
		inflate(context, R.layout.view_create_char, this);
		mField = field;
		initView(context);
	}

	/**
	 * Runs after inflation so the views found here exist. The field must already be assigned
	 * because its alias fills the label and the hint.
	 */
	private void initView(Context context) {
		mInputValue = (ClearableEditText) findViewById(R.id.input_value);
		mInputValue.stopSpaces();
		mLabel = (TextView) findViewById(R.id.label);
		// Defaults are a 30-character cap and plain text. The public setters below let a caller
		// tighten or change these after construction.
		setMaxLength(MAX_CHAR_LENGTH);
		setInputType(InputType.TYPE_CLASS_TEXT);
		mLabel.setText(mField.getAliasName());
		mInputValue.setHint(String.format(context.getString(R.string.please_input), mField.getAliasName()));
	}

	public void setMaxLength(int maxLength) {
		mInputValue.setMaxLength(maxLength);
	}

	public void setInputType(int type) {
		mInputValue.setInputType(type);
	}

	@Override
	public String getInputValue() {
		// Trimming makes input of only spaces read as empty, so the base validity rule rejects it.
		return mInputValue.getText().trim();
	}

	@Override
	protected CreateTaskField getCreateField() {
		return mField;
	}
}
