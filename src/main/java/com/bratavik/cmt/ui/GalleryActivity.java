/*
 * Lets the user pick photos from one album, shown in a three-column grid, with a limit set by the
 * caller. The selection is a map keyed by string. It is filled from saved state or the starting
 * intent and passed by reference to GalleryGridAdapter, which changes it on each tap. Images load
 * on a background thread, and the main handler then gives them to the adapter. Back and the left
 * title button open GalleryBucketActivity to pick another album. Confirm returns the selected keys
 * as a string list.
 */
package com.bratavik.cmt.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.adapter.GalleryGridAdapter;
import com.bratavik.cmt.adapter.ImageItem;
import com.bratavik.cmt.util.GalleryDataHelper;
import com.bratavik.cmt.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GalleryActivity extends BaseActivity implements View.OnClickListener {

	private GalleryDataHelper mGalleryDataHelper;
	private List<ImageItem> mDataList;
	private GridView mGridView;
	private GalleryGridAdapter mGalleryGridAdapter;
	private Button mButtonOK;
	public static final String INTENT_BUCKET_ID = "bucket_id";
	public static final String INTENT_PHOTO_COUNT = "photo_count";
	public static final String INTENT_PHOTO_DATA = "photo_data";
	public static final String INTENT_PHOTO_TYPE = "photo_type";
	private static final int REQUEST_CODE_BUCKET = 1122;
	/**
	 * Final, and the same instance is given to the adapter, so selections the adapter makes show
	 * up here and in the returned list.
	 */
	private final Map<String, ImageItem> mSelectImageMap = new HashMap<String, ImageItem>();
	/**
	 * Defaults to 0 when the extra is missing, and is passed on to the adapter's onItemSelect.
	 */
	private int mMaxPictureCount;
	private String mBucketId;
	private String mBucketName;
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views; it is skipped while the activity is finishing.
	 */
	private Handler mMainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!GalleryActivity.this.isFinishing()) {
				mGalleryGridAdapter.setDataList(mDataList);

				if (!TextUtils.isEmpty(mBucketName)) {
					setTitleName(mBucketName);
				}

				// An empty album, or one that failed to load, ends with a "no photos" toast.
				if (mGalleryGridAdapter.getCount() == 0) {
					Utility.showToast(GalleryActivity.this, R.string.no_photos);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBucketId = getIntent().getStringExtra(INTENT_BUCKET_ID);
		mMaxPictureCount = getIntent().getIntExtra(INTENT_PHOTO_COUNT, 0);
		setContentView(R.layout.activity_gallery);

		// Saved state wins over the intent extra, so the selection survives the activity being
		// recreated.
		if (savedInstanceState != null) {
			Map<String, ImageItem> selectedList = (Map<String, ImageItem>) savedInstanceState
					.getSerializable(INTENT_PHOTO_DATA);
			if (selectedList != null) {
				mSelectImageMap.putAll(selectedList);
			}
		} else {
			Map<String, ImageItem> selectMap = (Map<String, ImageItem>) getIntent()
					.getSerializableExtra(INTENT_PHOTO_DATA);
			if (selectMap != null) {
				mSelectImageMap.putAll(selectMap);
			}
		}

		mGalleryDataHelper = GalleryDataHelper.getHelper();
		mGalleryDataHelper.init(this);
		// With no album id given, the helper's default album is shown.
		if (TextUtils.isEmpty(mBucketId)) {
			mBucketId = mGalleryDataHelper.getDefaultBucketID();
		}

		// initView must run first: it creates the adapter that the handler uses when the load
		// ends.
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		// Drops a pending load-finished message so it is not handled after destroy.
		mMainHandler.removeMessages(0);
		super.onDestroy();
	}

	@Override
	protected String getCurrentTitleName() {
		return getString(R.string.album);
	}

	@Override
	protected void titleLeftBtnOnClick() {
		openPhotoList();
	}

	private void openPhotoList() {
		Intent intent = new Intent();
		intent.setClass(this, GalleryBucketActivity.class);
		startActivityForResult(intent, REQUEST_CODE_BUCKET);
	}

	@Override
	protected void titleRightBtnOnClick() {
		finish();
	}

	/**
	 * Back does not close the screen; it opens the album list. A cancel there then closes this
	 * activity through onActivityResult.
	 */
	@Override
	public void onBackPressed() {
		openPhotoList();
	}

	@Override
	protected ActionBarActivity getContext() {
		return this;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The cast is needed because putSerializable takes a Serializable and the field is typed
		// as Map.
		outState.putSerializable(INTENT_PHOTO_DATA, (HashMap) mSelectImageMap);
	}

	/**
	 * Example: a 1080 px screen with 6 dp equal to 18 px gives (1080 - 4 × 18) / 3 = 336 px per
	 * cell. This also sets the grid spacing, so mGridView must already be assigned.
	 */
	private int getGridItemWidth() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int screenWidth = metric.widthPixels;
		int spacing = Utility.dip2px(this, 6);
		mGridView.setHorizontalSpacing(spacing);
		mGridView.setVerticalSpacing(spacing);
		int num = 3;
		return (screenWidth - (num + 1) * spacing) / num;
	}

	private void initData() {
		new LoadImageThread().start();
	}

	private void updateButtonStr() {
		String str = getString(R.string.confirm);
		// Shows the count only when something is selected, for example the confirm text followed
		// by "(2)".
		if (!mSelectImageMap.isEmpty()) {
			str += "(" + String.valueOf(mSelectImageMap.size()) + ")";
		}
		mButtonOK.setText(str);
	}

	private void initView() {
		setLeftBtnText(getString(R.string.album));
		setTitleRightBtnEnable(true);
		setTitleRightBtnText(getString(R.string.cancel));
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGalleryGridAdapter = new GalleryGridAdapter(this, mSelectImageMap, getGridItemWidth());
		mGridView.setAdapter(mGalleryGridAdapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter toggles the tapped item within the max count, then the button text
				// is refreshed.
				mGalleryGridAdapter.onItemSelect(view, mMaxPictureCount);
				updateButtonStr();
			}
		});

		mButtonOK = (Button) findViewById(R.id.buttonSend);
		updateButtonStr();
		mButtonOK.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.buttonSend : {
				Intent data = new Intent();
				ArrayList<String> images = new ArrayList<String>();
				// Only the map keys are returned, in the map's iteration order.
				Iterator<Map.Entry<String, ImageItem>> iter = mSelectImageMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, ImageItem> entry = iter.next();
					String key = entry.getKey();
					images.add(key);
				}

				data.putStringArrayListExtra("photo_data", images);
				setResult(Activity.RESULT_OK, data);
				finish();
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 and 0 are RESULT_OK and RESULT_CANCELED. An album pick reloads the grid, and a cancel
		// in the album list closes this screen too.
		if (resultCode == -1 && requestCode == REQUEST_CODE_BUCKET) {
			String bucketID = data.getStringExtra(INTENT_BUCKET_ID);
			showBucket(bucketID);
		} else if (resultCode == 0) {
			finish();
		}
	}

	private void showBucket(String bucketId) {
		// Clears the grid before the new album loads.
		mGalleryGridAdapter.setDataList(null);
		mBucketId = bucketId;
		initData();
	}

	private class LoadImageThread extends Thread {
		@Override
		public void run() {
			// Refreshes the album list before reading the chosen one. If the bucket is null,
			// mDataList and mBucketName keep their earlier values, and the handler message is
			// still sent.
			mGalleryDataHelper.updateBucketList();
			GalleryDataHelper.ImageBucket imageBucket = mGalleryDataHelper.loadImageBucketsListById(
					mBucketId, true);
			if (imageBucket != null) {
				mDataList = imageBucket.mImageList;
				mBucketName = imageBucket.mBucketName;
			}
			mMainHandler.sendEmptyMessage(0);
		}
	}

}
