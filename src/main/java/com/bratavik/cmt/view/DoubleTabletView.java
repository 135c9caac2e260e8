/*
 * Two-option tab switch: it inflates a layout with a left and a right text tab, treats a click on
 * either as selecting index 0 or 1, and keeps the chosen index in mIndex. Both clicks and callers
 * select through setItemSelected, which records the index, notifies the optional listener and then
 * swaps selected state and text colours between the tabs. The XML constructor also takes the two
 * tab labels from the view's styled attributes.
 */
package com.bratavik.cmt.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavik.cmt.R;

public class DoubleTabletView extends LinearLayout implements View.OnClickListener {
    private Context mContext;

    private TextView mLeftBtn;
    private TextView mRightBtn;

    /**
     * Currently selected tab; it is 0 after construction because initView selects the left tab.
     */
    private int mIndex;

    private OnItemChangedListener mListener;

    public DoubleTabletView(Context context) {
        super(context);
        mContext = context;

        initView();
    }

    public DoubleTabletView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();

        // Labels are read by position in the styleable array: entry 0 becomes the left tab's text
        // and entry 1 the right tab's.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.DoubleTabletView);
        String leftText = a.getString(0);
        String rightText = a.getString(1);
        mLeftBtn.setText(leftText);
        mRightBtn.setText(rightText);
    }

    /**
     * Enables or disables both tabs together and leaves the selection unchanged.
     */
    public void setTabEnable(boolean isEnable) {
        mLeftBtn.setEnabled(isEnable);
        mRightBtn.setEnabled(isEnable);
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.double_tablet_view, this);

        mLeftBtn = (TextView) findViewById(R.id.left_tablet);
        mRightBtn = (TextView) findViewById(R.id.right_tablet);

        // This runs before any listener can be registered, so the initial selection notifies
        // nobody.
        setItemSelected(0);

        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_tablet:
            setItemSelected(0);
            break;
        case R.id.right_tablet:
            setItemSelected(1);
            break;
        default:
            break;
        }
    }

    /**
     * The listener fires on every call, even when index equals the current one, and before the
     * tabs' look changes. Any index other than 0 or 1 is stored and reported but leaves both tabs
     * looking as they were.
     */
    public void setItemSelected(int index) {
        mIndex = index;
        if (mListener != null) {
            mListener.onItemChanged(index);
        }
        switch (index) {
        case 0:
            mLeftBtn.setSelected(true);
            // The selected tab gets colour c9_d and the other gets c1_d1; case 1 mirrors this.
            mLeftBtn.setTextColor(mContext.getResources().getColor(
                    R.color.c9_d));
            mRightBtn.setSelected(false);
            mRightBtn.setTextColor(mContext.getResources().getColor(
                    R.color.c1_d1));
            break;
        case 1:
            mRightBtn.setSelected(true);
            mRightBtn.setTextColor(mContext.getResources().getColor(
                    R.color.c9_d));
            mLeftBtn.setSelected(false);
            mLeftBtn.setTextColor(mContext.getResources().getColor(
                    R.color.c1_d1));
            break;
        default:
            break;
        }
    }

    public int getCurrentIndex() {
        return mIndex;
    }

    public void setOnItemChangedListener(OnItemChangedListener l) {
        mListener = l;
    }

    public interface OnItemChangedListener {
        public void onItemChanged(int index);
    }
}
