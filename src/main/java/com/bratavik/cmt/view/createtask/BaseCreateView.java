/*
 * Abstract base for one input row of the task-creation form: each subclass supplies its
 * CreateTaskField and its current input text, and this class derives the field's name and alias
 * from them and gives a default validity rule.
 */
package com.bratavik.cmt.view.createtask;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bratavik.cmt.entity.CreateTaskField;
import com.bratavik.cmt.interfaces.OnCreateTaskListener;

/**
 * 配置项基本父类
 */
public abstract class BaseCreateView extends LinearLayout implements OnCreateTaskListener {

	public BaseCreateView(Context context) {
		super(context);

	}

	public BaseCreateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 暴露一个接口，得到CreateTaskField
	 * 
	 * @return
	 */
	protected abstract CreateTaskField getCreateField();

	/**
	 * Returns an empty string, not null, when the subclass holds no field, so the name can still
	 * serve as a map key or be compared.
	 */
	public String getFieldName() {
		String name = "";
		CreateTaskField field = getCreateField();
		if (field != null) {
			name = field.getName();
		}
		return name;
	}

	public String getFieldAliasName() {
		String name = "";
		CreateTaskField field = getCreateField();
		if (field != null) {
			name = field.getAliasName();
		}
		return name;
	}

	/**
	 * Default rule: a row is valid only when its input value is non-empty. Subclasses with other
	 * kinds of input can override it.
	 */
	@Override
	public boolean isInputValid() {
		return !TextUtils.isEmpty(getInputValue());
	}

}
