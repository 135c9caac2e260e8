/*
 * A CharView for integer fields: it limits input to MAX_NUM_LENGTH characters and asks for a
 * digits-only keyboard.
 */
package com.bratavik.cmt.view.createtask;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import com.bratavik.cmt.entity.CreateTaskField;

/**
 * 数字("int"类型的配置项)：只能输入整数，最多MAX_NUM_LENGTH位
 */
public class NumberView extends CharView {

	public NumberView(Context context, CreateTaskField field) {
		this(context, null, field);
	}

	public NumberView(Context context, AttributeSet attrs, CreateTaskField field) {
		super(context, attrs, field);
		setMaxLength(MAX_NUM_LENGTH);
		// TYPE_CLASS_NUMBER has no signed or decimal flag, so a minus sign and decimal point are
		// not offered.
		setInputType(InputType.TYPE_CLASS_NUMBER);
	}
}
