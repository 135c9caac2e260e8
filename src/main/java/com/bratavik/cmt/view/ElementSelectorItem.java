/*
 * Checkable list row that shows an option text and a tick image. setChecked is the only place that
 * changes the state: it shows or hides the tick and picks the text colour from the current theme,
 * and toggle goes through it.
 */
package com.bratavik.cmt.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.util.ThemeManager;

public class ElementSelectorItem extends LinearLayout implements Checkable {

    private Context mContext;
    private TextView mContent;
    private ImageView mTick;

    /**
     * Starts false, so setChecked(false) on a new item changes nothing and the tick keeps whatever
     * visibility the layout gives it.
     */
    private boolean mIsChecked;

    public ElementSelectorItem(Context context) {
        super(context);
        mContext = context;

        LayoutInflater.from(context).inflate(R.layout.event_content_option_item, this);

        mContent = (TextView) findViewById(R.id.tv_event_element_content);
        mTick = (ImageView) findViewById(R.id.img_event_element_tick);
    }

    @Override
    public boolean isChecked() {
        return mIsChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        if (mIsChecked != checked) {
            mIsChecked = checked;
            // INVISIBLE rather than GONE keeps the tick's space, so the text does not shift when
            // the item is checked.
            mTick.setVisibility(mIsChecked ? View.VISIBLE : View.INVISIBLE);

            // The day theme uses green for checked text and black for unchecked; any other theme
            // uses c1_n1 and c2_n.
            if (ThemeManager.getInstance(mContext).getCurrentTheme() == R.style.Theme_cmt_day) {
                mContent.setTextColor(mIsChecked ? getResources().getColor(R.color.text_green)
                        : getResources().getColor(R.color.black));
            } else {
                mContent.setTextColor(mIsChecked ? getResources().getColor(R.color.c1_n1)
                        : getResources().getColor(R.color.c2_n));
            }
        }
    }

    @Override
    public void toggle() {
        setChecked(!mIsChecked);
    }

    public void setContent(String str) {
        mContent.setText(str);
    }
}
