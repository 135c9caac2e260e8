/*
 * Wraps a LoadingView together with an empty-state text, a hint and an update button in one
 * full-size layout. The constructor inflates the layout and starts the loading animation, so the
 * view shows loading as soon as it exists. Callers then stop the animation and switch the texts
 * and visibilities to show an empty or error state. Most methods forward directly to one child
 * view.
 */
package com.bratavik.cmt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavik.cmt.R;

public class LoadingLayout extends LinearLayout {

    private LoadingView mLoadingAnim;

    private TextView mEmptyText;

    private TextView mHint;

    private TextView mUpdateBtn;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a parent and then added with MATCH_PARENT in both directions, so it
        // fills this layout whatever root layout params the file declares.
        View view = LayoutInflater.from(context).inflate(R.layout.empty_view,
                null);
        mLoadingAnim = (LoadingView) view.findViewById(R.id.loading_anim);
        mEmptyText = (TextView) view.findViewById(R.id.empty_text);
        mHint = (TextView) view.findViewById(R.id.hint_contact_boss);
        // The empty layout is forced visible in code, whatever the layout file sets.
        view.findViewById(R.id.empty_layout).setVisibility(VISIBLE);
        mUpdateBtn = (TextView) view.findViewById(R.id.update_btn);
        mLoadingAnim.startAnim();// 初始状态 Loading
        addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    public void startLoading() {
        mLoadingAnim.startAnim();
    }

    public void stopLoading() {
        mLoadingAnim.stopAnim();
    }

    public void setHintText(int id) {
        mHint.setText(id);
    }

    public void setHintText(String hintText) {
        mHint.setText(hintText);
    }

    public void setAnimText(String text) {
        mLoadingAnim.setLoadingText(text);
    }

    /**
     * Swaps the loading area to a plain background: it sets the resource on the LoadingView,
     * clears its image and hides its own background view. A later startAnim sets the animation
     * image again.
     */
    public void setTireBackgroudRes(int res) {
        mLoadingAnim.setBackgroundResource(res);
        mLoadingAnim.setImage(null);
        mLoadingAnim.setBgVisible(View.GONE);
    }

    public void setEmptyText(int id) {
        mEmptyText.setText(id);
    }

    public void setEmptyText(String text) {
        mEmptyText.setText(text);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE and applies it to the whole LoadingView.
     */
    public void setLoadingImageVisibility(int visibility) {
        mLoadingAnim.setVisibility(visibility);
    }

    public void setHintVisibility(int visibility) {
        mHint.setVisibility(visibility);
    }

    public void setEmptyVisibility(int visibility) {
        mEmptyText.setVisibility(visibility);
    }

    public void setUpdateBtnVisibility(int visibility) {
        mUpdateBtn.setVisibility(visibility);
    }
}
