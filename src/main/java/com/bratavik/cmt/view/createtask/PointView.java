package com.bratavik.cmt.view.createtask;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.adapter.CreatePointAdapter;
import com.bratavik.cmt.entity.CreateTaskField;
import com.bratavik.cmt.util.Utility;

/**
 * Row holding a growing list of points, shown in a ListView backed by CreatePointAdapter. A button
 * appends empty point entries up to a cap of 8. The ListView height is re-measured after each add
 * or change so the whole list shows inside the form. Validity, the JSON value and the display
 * names all come from the adapter.
 */
public class PointView extends BaseCreateView implements View.OnClickListener {

	/** 最多添加8个点 */
	private static final int MAX_CREATE_POINT_SIZE = 8;

	private Context mContext;

	private ListView mPointListView;
	private CreatePointAdapter mPointAdapter;

	private CreateTaskField mField;

	public PointView(Context context) {
		this(context, null, null);
	}

	public PointView(Context context, CreateTaskField field) {
		this(context, null, field);
	}

	public PointView(Context context, AttributeSet attrs) {
		this(context, attrs, null);
	}

	public PointView(Context context, AttributeSet attrs, CreateTaskField field) {
		super(context, attrs);
		mContext = context;
		mField = field;
		inflate(context, R.layout.view_create_point, this);
		initView();
	}

	/**
	 * 初始化，注册监听，设置adapter
	 */
	private void initView() {
		mPointListView = (ListView) findViewById(R.id.choice_list_view);
		mPointAdapter = new CreatePointAdapter(mContext);
		mPointListView.setAdapter(mPointAdapter);
		findViewById(R.id.create_point).setOnClickListener(this);
		// Edits inside the adapter can change row sizes or count, so the list height is measured
		// again.
		mPointAdapter.setOnChangeListener(new CreatePointAdapter.OnPointChangeListener() {

			@Override
			public void onPointChanged() {

				Utility.measureListViewHeight(mPointListView);

			}
		});
	}

	public void setField(CreateTaskField field){
		mField = field;
	}
	
	public String getPointsNames() {
		return mPointAdapter.getPointNames();
	}

	@Override
	public String getInputValue() {
		return mPointAdapter.getPointsJson();
	}

	@Override
	protected CreateTaskField getCreateField() {
		return mField;
	}

	/**
	 * Replaces the base non-empty rule: the adapter decides whether every point entry is complete.
	 */
	@Override
	public boolean isInputValid() {
		return mPointAdapter.isAllInputValid();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_point:
			addPoint();
			break;
		default:
			break;
		}
	}

	/**
	 * 添加点
	 */
	private void addPoint() {
		// The count is checked before adding. With 7 points one more is added, making 8; at 8 a
		// toast naming the limit appears and nothing is added.
		if (mPointAdapter.getCount() >= MAX_CREATE_POINT_SIZE) {
			Utility.showToast(mContext, String.format(mContext.getString(R.string.max_point_hint),MAX_CREATE_POINT_SIZE));
		} else {
			mPointAdapter.addNullPoint();
			Utility.measureListViewHeight(mPointListView);
		}
	}
	
	

}
