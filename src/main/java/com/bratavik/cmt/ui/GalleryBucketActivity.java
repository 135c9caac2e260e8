/*
 * Lists the photo albums for GalleryActivity and returns the one picked. The list loads on a
 * background thread, and the main handler passes it to the adapter. Tapping an album returns its
 * id with RESULT_OK. Back and the right title button return RESULT_CANCELED, and GalleryActivity
 * then finishes as well. The left title button is hidden.
 */
package com.bratavik.cmt.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.adapter.ImageBucketAdapter;
import com.bratavik.cmt.util.GalleryDataHelper;

import java.util.List;

public class GalleryBucketActivity extends BaseActivity {

	private GalleryDataHelper mGalleryDataHelper;
	private List<GalleryDataHelper.ImageBucket> mImageBucketList;
	private ListView mListView;
	private ImageBucketAdapter mImageBucketAdapter;
	/**
	 * Created on the main thread, so it updates the adapter there once LoadBucketThread has set
	 * mImageBucketList.
	 */
	private Handler mMainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!GalleryBucketActivity.this.isFinishing()) {
				mImageBucketAdapter.setImageBucketList(mImageBucketList);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_bucket);
		mGalleryDataHelper = GalleryDataHelper.getHelper();
		mGalleryDataHelper.init(this);
		initView();
		initData();
	}

	private void initData() {
		new LoadBucketThread().start();
	}

	private void initView() {
		setLeftBtnVisibility(View.GONE);
		setTitleRightBtnEnable(true);
		setTitleRightBtnText(getString(R.string.cancel));

		mListView = (ListView) findViewById(R.id.gallery_listview);
		mImageBucketAdapter = new ImageBucketAdapter(this);
		mListView.setAdapter(mImageBucketAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexes the list the thread stored, which matches the rows the adapter was
				// given.
				Intent data = new Intent();
				data.putExtra(GalleryActivity.INTENT_BUCKET_ID,
						mImageBucketList.get(position).mBucketId);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Drops a pending load-finished message so the adapter is not touched after destroy.
		mMainHandler.removeMessages(0);
		super.onDestroy();
	}

	@Override
	protected String getCurrentTitleName() {
		return getString(R.string.album);
	}

	@Override
	protected void titleLeftBtnOnClick() {
		onBackPressed();
	}

	@Override
	protected void titleRightBtnOnClick() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// GalleryActivity treats this result as cancel and closes itself.
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	protected ActionBarActivity getContext() {
		return this;
	}

	private class LoadBucketThread extends Thread {
		@Override
		public void run() {
			mImageBucketList = mGalleryDataHelper.getImagesBucketList(false);
			mMainHandler.sendEmptyMessage(0);
		}
	}

}
