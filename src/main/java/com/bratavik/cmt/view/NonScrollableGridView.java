/*
 * Makes a GridView measure to the height of all its rows, so an enclosing scrolling or paging
 * parent sizes it and does the scrolling; width measuring is left unchanged.
 */
package com.bratavik.cmt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that is as tall as all its rows, for use inside a scrolling or paging parent. It never
 * scrolls by itself.
 */
public class NonScrollableGridView extends GridView {

    public NonScrollableGridView(Context context) {
        super(context);
    }

    public NonScrollableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge bound makes GridView measure every row instead of only the first.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Shifting right by two keeps the value inside the size bits of a MeasureSpec, whose top
        // two bits hold the mode.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
