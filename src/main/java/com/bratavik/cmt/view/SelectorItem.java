/*
 * Presents one choice row with a text label, a check mark image and a themed background, and
 * implements Checkable so containers can read and flip its state through isChecked, setChecked and
 * toggle. The check mark is visible only while checked, and setCheckViewVisibility(View.GONE)
 * freezes the checked state.
 */
package com.bratavik.cmt.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.util.ThemeManager;

/**
 * 单选，复选View
 * 
 * 
 */
public class SelectorItem extends LinearLayout implements Checkable {
    private boolean mIsChecked;
    private TextView mContent;
    private Context mContext;
    private ImageView mCheck;
    /**
     * 控制该选择View的选择框是否显示
     */
    private int mSetVisibility;

    private View mItemView;

    public SelectorItem(Context context) {
        super(context);
        mContext = context;
        inflate(context, R.layout.item_choice_view, this);
        mContent = (TextView) findViewById(R.id.item_text);
        mCheck = (ImageView) findViewById(R.id.checked_view);
        mItemView = findViewById(R.id.item_background);
    }

    /**
     * Only swaps the background between a pressed-state selector and a flat color for the current
     * theme; it does not change whether the view handles clicks.
     */
    public void setIsItemClickable(boolean isClickable) {
        if (isClickable) {
            mItemView.setBackgroundResource(ThemeManager.getInstance(mContext).isDayModel() ? R.drawable.task_item_selector
                    : R.drawable.ngt_task_item_selector);
        } else {
            mItemView.setBackgroundResource(ThemeManager.getInstance(mContext).isDayModel() ? R.color.c8_d2
                    : R.color.c8_n2);
        }
    }

    /**
     * 判断该选项是否被选中
     */
    @Override
    public boolean isChecked() {
        return mIsChecked;
    }

    /**
     * 设置选中状态
     */
    @Override
    public void setChecked(boolean checked) {
        // Returns early when the check box is set to GONE or the state would not change, so the
        // check image is left as it is.
        if (mSetVisibility == View.GONE || mIsChecked == checked) {
            return;
        }
        mIsChecked = checked;
        mCheck.setVisibility(mIsChecked ? View.VISIBLE : View.INVISIBLE);
    }

    public void setCheckViewVisibility(int visibility) {
        mSetVisibility = visibility;
    }

    public void setTextGravity(int textGravity) {
        mContent.setGravity(textGravity);
        if (textGravity == Gravity.LEFT) {
            // Padding is in raw pixels and is applied only for left gravity; other gravities keep
            // the existing padding.
            mContent.setPadding(18, 8, 18, 8);
        }
    }

    /**
     * 改变该选项的选择状态
     * 
     * @see Checkable#toggle()
     */
    @Override
    public void toggle() {
        setChecked(!mIsChecked);
    }

    public void setContent(String text) {
        mContent.setText(text);
    }
}
