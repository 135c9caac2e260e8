/*
 * A delete/cancel menu that lays itself over an activity's whole content area once init() adds it.
 * show() and hide() slide the button container 468 px up or down over 200 ms, set the showing flag
 * and enable or disable both buttons to match. Button clicks are only forwarded to the listener;
 * the menu never hides itself, so the caller must call hide(). The context must be an Activity.
 */
package com.bratavik.cmt.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.bratavik.cmt.R;

public class DeleteMenu extends LinearLayout implements View.OnClickListener {

    private OnButtonClickedListener mListener;

    private LinearLayout mContainer;

    private View mDelete;
    private View mCancel;
    private Activity mActivity;
    private boolean mIsShowing;

    public DeleteMenu(Context context) {
        super(context);
        // The cast throws ClassCastException for any context that is not an Activity.
        mActivity = (Activity) context;
        LayoutInflater.from(context).inflate(R.layout.delete_menu_layout, this);

        mContainer = (LinearLayout) findViewById(R.id.menu_container);
        mDelete = findViewById(R.id.menu_btn_delete);
        mCancel = findViewById(R.id.menu_btn_cancel);
        mDelete.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_btn_delete:
                if (mListener != null) {
                    mListener.onDeleteButtonClicked();
                }
                break;
            case R.id.menu_btn_cancel:
                if (mListener != null) {
                    mListener.onCancelButtonClicked();
                }
                break;
        }
    }

    public DeleteMenu init() {
        // Call this once before show(); the menu is added at MATCH_PARENT on top of the activity's
        // existing content.
        mActivity.addContentView(this, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        return this;
    }

    public void show() {
        // The container starts 468 px below its resting place and slides up to 0.
        TranslateAnimation step1 = new TranslateAnimation(0, 0, 468, 0);
        step1.setDuration(200);
        step1.setInterpolator(new AccelerateInterpolator());
        mContainer.setAnimation(step1);
        mContainer.setVisibility(View.VISIBLE);
        mIsShowing = true;
        // Enabling the buttons only while shown keeps them from firing while hidden.
        mDelete.setEnabled(true);
        mCancel.setEnabled(true);
    }

    public void hide() {
        // The reverse slide, from 0 down to 468 px.
        TranslateAnimation step1 = new TranslateAnimation(0, 0, 0, 468);
        step1.setDuration(200);
        step1.setInterpolator(new AccelerateInterpolator());
        mContainer.setAnimation(step1);
        mContainer.setVisibility(View.GONE);
        mIsShowing = false;
        mDelete.setEnabled(false);
        mCancel.setEnabled(false);
    }

    /**
     * Reflects the last show() or hide() call, not the animation's progress; it is false before
     * the first show().
     */
    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * Returns this for chaining, for example new
     * DeleteMenu(activity).init().setOnButtonClickedListener(listener).
     */
    public DeleteMenu setOnButtonClickedListener(OnButtonClickedListener listener) {
        mListener = listener;
        return this;
    }

    public interface OnButtonClickedListener {

        void onDeleteButtonClicked();

        void onCancelButtonClicked();
    }

}
