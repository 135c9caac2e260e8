/*
 * Shows one message's title, content and creation time, all read from the starting intent's
 * extras. The time is reformatted only when it has the full 19-character form.
 */
package com.bratavik.cmt.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.util.TimeUtils;

/**
 * 消息中心： 显示消息详情
 */
public class MessageActivity extends BaseActivity {
	/**
	 * Length of the full date-time form: ten date characters, a space and eight time characters.
	 */
	private final static int TIME_LENGTH = 19;
	public static final String EXTRA_STRING_TITLE = "title";
	public static final String EXTRA_STRING_CREATE_TIME = "createtime";
	public static final String EXTRA_STRING_CONTENT = "content";
	// 消息标题
	private String mTitle;
	// 消息创建时间
	private String mCreatetime;
	// 消息内容
	private String mContent;

	private TextView mTvMsgTitle;
	private TextView mTvMsgDate;
	private TextView mTvMsgDetail;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.message_activity);
		// initData must run first, because initView writes the fields it reads into the views.
		initData();
		initView();
	}

	private void initData() {
		mTitle = getIntent().getStringExtra(EXTRA_STRING_TITLE);
		mCreatetime = getIntent().getStringExtra(EXTRA_STRING_CREATE_TIME);
		mContent = getIntent().getStringExtra(EXTRA_STRING_CONTENT);
	}

	@Override
	protected String getCurrentTitleName() {
		return getString(R.string.msg_details);
	}

	@Override
	protected void titleLeftBtnOnClick() {
		finish();
	}

	/**
	 * The right title button has no action on this screen.
	 */
	@Override
	protected void titleRightBtnOnClick() {
	}

	@Override
	protected ActionBarActivity getContext() {
		return this;
	}

	private void initView() {
		mTvMsgTitle = (TextView) findViewById(R.id.msg_title);
		mTvMsgDate = (TextView) findViewById(R.id.msg_date);
		mTvMsgDetail = (TextView) findViewById(R.id.msg_detail);

		mTvMsgTitle.setText(mTitle);
		mTvMsgDetail.setText(mContent);
		// 时间格式如：2010-07-27 16:49:47
		if (mCreatetime != null && mCreatetime.length() == TIME_LENGTH) {
			// A missing time, or one of any other length, leaves the date view unset.
			mTvMsgDate.setText(TimeUtils.getTime(TimeUtils.SDF_YMDHM_CN, mCreatetime));
		}
	}
}
