/*
 * Builds the task-creation form from a list of field configurations and then validates it and
 * serializes it. The field list is sorted into groups by CreateTaskFieldManager. Each group
 * becomes a block of rows, and the point list sits between the site group and the receiver group.
 * Each row is kept in mCreateViews, and that list is the only source for checkData,
 * getCreateTaskJson and getCreateTaskAliasJson. setCreateTaskFields must run first; before that
 * the list is empty, so validation passes and the JSON maps are empty.
 */
package com.bratavik.cmt.view.createtask;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bratavik.cmt.R;
import com.bratavik.cmt.entity.CreateTaskField;
import com.bratavik.cmt.util.CreateTaskFieldManager;
import com.bratavik.cmt.util.CreateViewFactory;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.ThemeManager;
import com.bratavik.cmt.util.TimeUtils;
import com.bratavik.cmt.util.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通过配置项，添加创建任务view，并进行验证
 */
public class CreateConfigTaskView extends LinearLayout {

	private static final String TAG = "CreateConfigTaskView";
	private Context mContext;

	/** 保存view，获取内容，进行输入验证 */
	private ArrayList<BaseCreateView> mCreateViews = new ArrayList<BaseCreateView>();

	private int mLineLeftMargin;
	private int mLineRightMargin;

	private ArrayList<CreateTaskField> mFields = new ArrayList<CreateTaskField>();

	/** 处理配置项，将配置项分类 */
	private CreateTaskFieldManager mFieldManager;

	public CreateConfigTaskView(Context context) {
		this(context, null);
	}

	public CreateConfigTaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// 设置父类布局
		setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(ThemeManager.getInstance(context).isDayModel() ? R.color.c8_d1 : R.color.c8_n1);

		mLineLeftMargin = Utility.dip2px(context, 14);
		mLineRightMargin = Utility.dip2px(context, 14);

	}

	/**
	 * A null list is ignored and keeps the current form. A non-null list rebuilds every row from
	 * scratch.
	 */
	public void setCreateTaskFields(ArrayList<CreateTaskField> fields) {
		if (fields != null) {
			mFields = fields;
			mFieldManager = new CreateTaskFieldManager(mFields);
			addViews();
		}
	}

	/**
	 * 添加View到父类Layout中
	 */
	private void addViews() {
		// Clearing both the child views and mCreateViews keeps them in step. Without the clear, a
		// second call would validate and serialize the rows of the first call as well.
		removeAllViews();
		mCreateViews.clear();
		addFieldView(mFieldManager.getNumFields());
		addFieldView(mFieldManager.getDateFields());
		addFieldView(mFieldManager.getSiteFields());
		//点列表
		addPointView(mFieldManager.getPointCreateField());
		addFieldView(mFieldManager.getReceiverFields());
		addFieldView(mFieldManager.getSenderFields());
		addFieldView(mFieldManager.getDrylineFields());
	}

	/*
	 * 添加点View
	 */
	private void addPointView(CreateTaskField field) {
		if (field != null) {
			addView(CreateViewFactory.createLine(mContext));
			//开始添加view
			BaseCreateView pointView = CreateViewFactory
					.createPointView(mContext, field);
			addView(pointView);
			mCreateViews.add(pointView);
		}
	}

	/**
	 * 添加基本的FieldView
	 */
	private void addFieldView(ArrayList<CreateTaskField> fields) {
		// An empty group adds nothing, not even separators. For a group of 3 fields the layout is:
		// space, full line, row, inset line, row, inset line, row, full line. The inset lines are
		// 1 unit thick with 14dp margins.
		if (fields.size() != 0) {
			addView(CreateViewFactory.createSpace(mContext));
			addView(CreateViewFactory.createLine(mContext));
			for (int i = 0; i < fields.size(); i ++) {
				CreateTaskField field = fields.get(i);
				BaseCreateView localView = CreateViewFactory.createView(mContext, field);
				addView(localView);
				mCreateViews.add(localView);
				if (i != fields.size() - 1) {
					// 在相邻的View之间添加线条
					addView(CreateViewFactory.createLine(mContext, 1, mLineLeftMargin, mLineRightMargin));	
				}
			}
			addView(CreateViewFactory.createLine(mContext));
		}
	}

	/**
	 * 进行输入验证
	 * 
	 * @param context
	 * @return
	 */
	public boolean checkData(Context context) {
		// The time-order check runs first, and its failure shows only its own toast. Otherwise the
		// first invalid row stops the scan and one generic toast appears.
		if (!checkTime(context)) {
			return false;
		} else {
			boolean isValid = true;
			for (BaseCreateView view : mCreateViews) {
				if (!view.isInputValid()) {
					isValid = false;
					break;
				}
			}
			if (!isValid) {
				Utility.showToast(context,
						context.getString(R.string.input_all_task_info));
			}
			return isValid;
		}
	}

	/**
	 * 结束时间不早于开始时间
	 * 
	 * @param context
	 * @return
	 */
	private boolean checkTime(Context context) {
		boolean isValid = true;
		String startTime = null;
		String endTime = null;
		// Rows are matched by field name. If several rows share a name, the last one's value wins.
		for (BaseCreateView view : mCreateViews) {
			String name = view.getFieldName();
			if ("starttime".equals(name)) {
				startTime = view.getInputValue();
			}
			if ("endtime".equals(name)) {
				endTime = view.getInputValue();
			}
		}

		// The order is compared only when both times are filled. If either is missing, isValid
		// stays true and this check passes, and empty rows are then caught by checkData's per-row
		// scan. Equal times count as valid.
		if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
			long startLong = TimeUtils.str2Long(TimeUtils.SDF_YMDHM, startTime);
			long endLong = TimeUtils.str2Long(TimeUtils.SDF_YMDHM, endTime);

			if (endLong >= startLong) {
				isValid = true;
			} else {
				isValid = false;
			}
		}

		if (!isValid) {
			Utility.showToast(context, context.getString(R.string.time_select_hint));
		}
		return isValid;
	}

	/**
	 * String 返回一个HashMap<String, String> map的Json串
	 * 
	 * @return
	 */
	public String getCreateTaskJson() {
		HashMap<String, String> params = new HashMap<String, String>();
		for (BaseCreateView view : mCreateViews) {
			// Keys are field names, so rows with the same name collapse to the last one's value.
			params.put(view.getFieldName(), view.getInputValue());
		}
		String json = "";
		try {
			json = JsonUtils.toString(params);
		} catch (IOException e) {
			LogUtils.e(TAG, "got IOException to string params", e);
		}
		return json;
	}
	
	/**
	 * String 返回一个HashMap<String, String> map的别名json串，用于展示任务信息
	 * @return
	 */
	public String getCreateTaskAliasJson(){
		HashMap<String, String> params = new HashMap<String, String>();
		for (BaseCreateView view : mCreateViews) {
			// Point rows give their readable point names here instead of the JSON that
			// getInputValue returns. This makes the alias map suitable for display.
			if (view instanceof PointView) {
				params.put(view.getFieldAliasName(), ((PointView) view).getPointsNames());
			} else {
				params.put(view.getFieldAliasName(), view.getInputValue());
			}
		}
		String json = "";
		try {
			json = JsonUtils.toString(params);
		} catch (IOException e) {
			LogUtils.e(TAG, "got IOException to string params", e);
		}
		return json;
	}
}
