/*
 * Builds a new task from field configurations passed in the launching intent. initView wires the
 * next button, and initData hands the fields to CreateConfigTaskView. On next, the view validates
 * its input and, if that passes, its JSON values go to TaskPreviewActivity.
 */
package com.bratavik.cmt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.bratavik.cmt.R;
import com.bratavik.cmt.entity.CreateTaskField;
import com.bratavik.cmt.view.createtask.CreateConfigTaskView;

import java.util.ArrayList;

public class CreateTaskActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Key of the parcelable CreateTaskField list that the caller must put in the intent.
	 */
	public final static String EXTRA_LIST_FIELD_CONFIG = "ExtraFieldConfigList";
	private CreateConfigTaskView mCreateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_task);
		initView();
		initData();
	}

	private void initView() {
		setTitleRightBtnText(getString(R.string.see));
		mCreateView = (CreateConfigTaskView) findViewById(R.id.create_list);
		findViewById(R.id.task_next).setOnClickListener(this);
	}

	private void initData() {
		// The list is passed to the view as read. If the extra is absent, the view receives null.
		ArrayList<CreateTaskField> fields = this.getIntent()
				.getParcelableArrayListExtra(EXTRA_LIST_FIELD_CONFIG);
		mCreateView.setCreateTaskFields(fields);
	}

	@Override
	protected String getCurrentTitleName() {
		return getString(R.string.create_task);
	}

	@Override
	protected void titleLeftBtnOnClick() {
		onBackPressed();
	}

	@Override
	protected void titleRightBtnOnClick() {
		// The title bar's right button, labeled with R.string.see, opens the task list screen.
		startActivity(new Intent(this, CreateTaskListActivity.class));
	}

	@Override
	protected ActionBarActivity getContext() {
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.task_next:
			next();
			break;
		default:
			break;
		}
	}

	private void next() {
		// Preview opens only if checkData passes; otherwise the screen stays as it is.
		if (mCreateView.checkData(this)) {
			Intent intent = new Intent(this, TaskPreviewActivity.class);
			intent.putExtra("ExtraCreateTaskEntity",
					mCreateView.getCreateTaskJson());
			intent.putExtra("ExtraCreateTaskAliasValue",
					mCreateView.getCreateTaskAliasJson());
			startActivity(intent);
		}
	}
}
