/*
 * Loading indicator made of a frame animation plus a message whose trailing dots cycle. startAnim
 * starts the frame animation and a Handler message loop that rewrites the dots every 500 ms for as
 * long as mIsStart is true. stopAnim ends both and replaces the image with a theme-dependent "no
 * task" picture. Attaching to and detaching from a window pause and resume the dot loop without
 * changing mIsStart.
 */
package com.bratavik.cmt.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.util.ThemeManager;

public class LoadingView extends LinearLayout {
	/**
	 * Delay in milliseconds between dot updates.
	 */
	private static final long ANIM_INTERVAL_TIME = 500;
	private static final int WHAT_CHANGE_SPOT = 0;
	/**
	 * Number of dots after which the text starts over empty.
	 */
	private static final int MAX_SPOTS = 3;
	private Context mContext;
	private View mBg;
	private ImageView mLoadingImg;
	private TextView mLoadingText;
	private TextView mLoadingTextSpot;
	private AnimationDrawable mAnim;
	private boolean mIsStart = false;
	/**
	 * Starts with two dots, so the first update after startAnim shows three.
	 */
	private StringBuilder mSpot = new StringBuilder("..");
	private Handler mHandler;
	private View mMsgView;
	
	public LoadingView(Context context) {
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		inflate(context, R.layout.loading_view, this);
		mBg = findViewById(R.id.loading_bg);
		mLoadingImg = (ImageView) findViewById(R.id.load_view);
		mLoadingText = (TextView) findViewById(R.id.loading_text);
		mLoadingTextSpot = (TextView) findViewById(R.id.loading_text_spot);
		mMsgView = findViewById(R.id.text_view);
		initData();
	}
	
	private void initData() {
		// Created with the default constructor, so its messages run on the looper of the thread
		// that builds the view.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == WHAT_CHANGE_SPOT) {
					changeTextSpot();
				}
			}
		};
	}
	
	/**
	 * Cycles the dots: ".." becomes "...", then "", then ".", then ".." again. It reposts itself
	 * only while mIsStart is set, so the loop ends once the flag is cleared.
	 */
	private void changeTextSpot() {
		if (mSpot.length() < MAX_SPOTS) {
			mSpot.append(".");
		} else {
			mSpot.setLength(0);
		}
		
		mLoadingTextSpot.setText(mSpot.toString());
		
		if (mIsStart) {
			mHandler.sendEmptyMessageDelayed(WHAT_CHANGE_SPOT, ANIM_INTERVAL_TIME);
		}
	}

	public void startAnim() {
		if (mAnim != null && mAnim.isRunning()) {
			mAnim.stop();
		}
		if (!TextUtils.isEmpty(mLoadingText.getText())) {
			mMsgView.setVisibility(View.VISIBLE);
		}
		
		// The cast below relies on this resource being an AnimationDrawable.
		mLoadingImg.setImageResource(R.drawable.anim_refreshing_day);
		
		mAnim = (AnimationDrawable) mLoadingImg.getDrawable();
		mAnim.start();
		mIsStart = true;
		// Sent without delay, so the first dot change happens at once.
		mHandler.sendEmptyMessage(WHAT_CHANGE_SPOT);
	}

	public void stopAnim() {
		if (mAnim != null) {
			mAnim.stop();
		}
		mMsgView.setVisibility(View.INVISIBLE);
		// Day mode and night mode each have their own picture.
		mLoadingImg.setImageResource(ThemeManager.getInstance(mContext).isDayModel() ? R.drawable.pic_notask
				: R.drawable.pic_notask_ngt);
		mIsStart = false;
		mHandler.removeMessages(WHAT_CHANGE_SPOT);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mIsStart) {
			// Clears any pending tick first, so resuming on attach does not start a second loop.
			mHandler.removeMessages(WHAT_CHANGE_SPOT);
			mHandler.sendEmptyMessage(WHAT_CHANGE_SPOT);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops pending ticks so no message runs while the view is detached; mIsStart stays set so
		// that onAttachedToWindow can resume.
		mHandler.removeMessages(WHAT_CHANGE_SPOT);
		super.onDetachedFromWindow();
	}

	public void setImage(Drawable img) {
		mLoadingImg.setImageDrawable(img);
	}

	public void setBgVisible(int visible) {
		mBg.setVisibility(visible);
	}

	public void setLoadingText(String text) {
		mLoadingText.setText(text);
		// Redraws the current dots next to the new text so they stay in step with the loop.
		mLoadingTextSpot.setText(mSpot.toString());
		mMsgView.setVisibility(View.VISIBLE);
	}
}
